package com.alsanix.android.eo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class MYTDatabaseUtilTest {

    @Test
    public void triggeredGeofenceIsSavedByItsServiceAndTheModelTellsItsListenersOnTheMainThread() throws Exception {
        MYTDbGeoFence fence = new MYTDbGeoFence(7, "Te Papa", "Museum", "You are near Te Papa", -41.29, 174.78, 100);
        MYTApplication.getDbHelper().getTable(MYTDbGeoFence.class).create(fence);
        final List<Object> updated = new ArrayList<>();
        MYTApplication.getApplicationModel().registerListener(new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                if (event.getPropertyName().equals(MYTApplicationModel.EVENT_GEOFENCE_UPDATED)) {
                    updated.add(Looper.myLooper() == Looper.getMainLooper() ? event.getValue() : "off the main thread");
                }
            }
        });

        // as MYTGeofenceIntentService starts it, then run on the service's own worker thread
        MYTDatabaseUtil.InsertOrUpdateGeofenceIntentService.startService(fence.setTriggered(true));
        Intent intent;
        do {
            intent = shadowOf(MYTApplication.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().endsWith("InsertOrUpdateGeofenceIntentService"));
        Robolectric.buildIntentService(MYTDatabaseUtil.InsertOrUpdateGeofenceIntentService.class, intent).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; updated.isEmpty(); ) {
            assertTrue("no event", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(Collections.singletonList(7), updated);
        assertTrue(MYTApplication.getDbHelper().getTable(MYTDbGeoFence.class).queryForId(7).isTriggered());
    }

    @Test
    public void deleteTourFileTaskClearsTheDownloadAndDeliversTrue() throws Exception {
        MYTTour tour = new MYTTour();
        tour.mType = MYTTour.TYPE_TOUR;
        tour.mID = 21;
        tour.mVersionGroupID = 31;
        tour.mName = "Waterfront Walk";
        tour.mDownloaded = true;
        tour.mCurrentVersion = 3;
        MYTApplication.getDbHelper().getTable(MYTTour.class).create(tour);
        File folder = MYTFileUtil.getTourStorageFolder(31);
        assertTrue(new File(folder, "stops").mkdirs());

        final List<Boolean> results = new ArrayList<>();
        MYTDatabaseUtil.DeleteTourFileAsyncTask task = new MYTDatabaseUtil.DeleteTourFileAsyncTask(MYTApplication.getContext(), tour, false) {
            @Override
            protected void onPostExecute(Boolean result) {
                results.add(result);
            }
        };
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertFalse(folder.exists());
        MYTTour stored = MYTApplication.getDbHelper().getTable(MYTTour.class).queryForId(tour.mPrimaryKey);
        assertFalse(stored.mDownloaded);
        assertEquals(0, stored.mCurrentVersion, 0);
        assertFalse(MYTApplication.getApplicationModel().getTour(31).isDownloaded());
    }
}
