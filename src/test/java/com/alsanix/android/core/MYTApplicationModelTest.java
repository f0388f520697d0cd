package com.alsanix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class MYTApplicationModelTest {

    @Test
    public void persistentPropertyFiresItsEventAndSurvivesANewModel() {
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        final List<String> events = new ArrayList<>();
        JSAOnEventListener<JSAPropertyChangeEvent> listener = new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                events.add(event.getPropertyName());
            }
        };
        model.registerListener(listener);
        model.registerListener(listener);
        model.setHasCollections(true);
        ShadowLooper.idleMainLooper();

        assertEquals(1, events.size());
        assertTrue(new MYTApplicationModel(MYTApplication.getContext()).hasCollections());
    }
}
