package com.alsanix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTColorPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class MYTApplicationModelTest {

    @Test
    public void dataSetOffTheMainThreadReachesAListenerOnceOnItAndComesBackInANewModel() throws Exception {
        final MYTApplicationModel model = MYTApplication.getApplicationModel();
        ShadowLooper.idleMainLooper();
        final List<String> events = new ArrayList<>();
        JSAOnEventListener<JSAPropertyChangeEvent> listener = new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                events.add(event.getPropertyName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        };
        model.registerListener(listener);
        model.registerListener(listener);

        final MYTAppData appData = new MYTAppData();
        appData.mName = "City Guide";
        final MYTColorPalette palette = new MYTColorPalette();
        palette.mTitleBar = "#1E5A8C";
        MYTTour tour = new MYTTour();
        tour.mType = MYTTour.TYPE_TOUR;
        tour.mVersionGroupID = 31;
        tour.mName = "Waterfront Walk";
        final List<MYTTour> tours = new ArrayList<>(Collections.singletonList(tour));
        Thread worker = new Thread(() -> {
            model.setAppData(appData);
            model.setColorPalette(palette);
            model.setTours(tours, false);
        });
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(MYTApplicationModel.EVENT_APP_DATA_LOADED, MYTApplicationModel.EVENT_APP_COLORS_LOADED,
                MYTApplicationModel.EVENT_TOURS_LOADED), events);

        // as on a restart of the process; the model saves in the background
        MYTApplicationModel restarted = new MYTApplicationModel(MYTApplication.getContext());
        for (long end = System.currentTimeMillis() + 10000; restarted.getTours() == null; ) {
            assertTrue("model not saved", System.currentTimeMillis() < end);
            Thread.sleep(10);
            restarted = new MYTApplicationModel(MYTApplication.getContext());
        }
        assertEquals("City Guide", restarted.getAppData().mName);
        assertEquals("#1E5A8C", restarted.getColorPalette().mTitleBar);
        assertEquals("Waterfront Walk", restarted.getTour(31).mName);
    }
}
