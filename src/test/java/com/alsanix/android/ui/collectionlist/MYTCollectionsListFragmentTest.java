package com.alsanix.android.ui.collectionlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.ui.MYTCollectionActivity;
import com.alsanix.android.ui.MYTHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MYTCollectionsListFragmentTest {

    private final MYTAppHost mHost = new MYTAppHost();

    @Test
    public void collectionsTabListsThePackagedCollectionAndATapOpensIt() {
        mHost.launch();

        assertEquals(5, openCollection(mHost).getCollectionId());
    }

    @Test
    public void aCollectionBeingLoadedShowsSoAndATapMovesItUpTheQueue() {
        mHost.launch();
        View list = showCollections(mHost);
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        model.setParsingCollections(Collections.singletonList(5));
        model.setIsParsingCollectionItems(true);
        mHost.runUntil(MYTHomeActivity.class);

        assertEquals(Arrays.asList("Museums and Cafes", "Loading…"), MYTAppHost.texts(list));
        MYTAppHost.tap(list, "Museums and Cafes");
        assertTrue(model.getCollectionParsingQueue().contains(5));
        assertEquals("Collections are being loaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * From the home screen the host reaches, shows the Collections tab and returns its list. AsyncTasks
     * run at once from here on.
     */
    public static View showCollections(MYTAppHost host) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MYTHomeActivity home = host.runUntil(MYTHomeActivity.class);
        MYTAppHost.tap(home.getWindow().getDecorView(), home.getString(R.string.collections));
        host.runUntil(MYTHomeActivity.class);
        return home.findViewById(android.R.id.list);
    }

    /**
     * Checks that the Collections tab lists the one collection, taps it and returns the collection
     * screen that opens.
     */
    public static MYTCollectionActivity openCollection(MYTAppHost host) {
        View list = showCollections(host);
        assertEquals(Arrays.asList("Museums and Cafes"), MYTAppHost.texts(list));
        MYTAppHost.tap(list, "Museums and Cafes");
        return host.runUntil(MYTCollectionActivity.class);
    }
}
