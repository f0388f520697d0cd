/*
 * These tests cover geofence handling. Each test starts the app with the mock location at (0, 0),
 * so the fence is registered without being entered. It then moves the location to the fence's
 * coordinates and runs the host until the home screen settles, which lets the transition service
 * run. The tests check four things: the fence is saved as triggered, a notification posted under
 * id 1 opens the fence screen, a fence deleted from the database posts nothing and is logged under
 * the MYTRaygun tag, and restarting monitoring with no stored fence clears the model's added flag.
 * The mock location on the application's GoogleApiClient is state shared with the app.
 */
package com.alsanix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.local.job.MYTDeleteGeofencesDbJob;
import com.alsanix.android.local.job.MYTGetGeofencesDbJob;
import com.alsanix.android.ui.MYTGeoFenceActivity;
import com.alsanix.android.ui.MYTHomeActivity;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * The config's fence (Te Papa) is monitored once the app has started; moving the stand-in's
 * location into it fires the transition.
 */
@RunWith(RobolectricTestRunner.class)
public class MYTGeofenceIntentServiceTest {

    private final MYTAppHost mHost = new MYTAppHost();
    private NotificationManager mNotifications;

    @Before
    public void startApp() {
        // away from the fence, so registering it triggers nothing
        moveTo(0, 0);
        // Every AsyncTask now runs inline on the thread that executes it, so database jobs the app
        // queues are finished when the host returns. It is set before launch so that startup's own
        // tasks are covered too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mHost.launch();
        mHost.runUntil(MYTHomeActivity.class);
        // Fetched after launch from the application context, so the shadow sees what the app
        // posts.
        mNotifications = (NotificationManager) MYTApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The stand-in outlives the test: leave its location outside the fence for the next app. */
    @After
    public void leaveFence() {
        moveTo(0, 0);
    }

    @Test
    public void enteringAFencePostsANotificationThatOpensTheFence() throws Exception {
        // Holds one entry per EVENT_GEOFENCE_UPDATED event: the event's value when it arrived on
        // the main looper, otherwise a marker string. Comparing it as a set collapses repeats, but
        // any delivery off the main thread shows up as an extra element.
        final List<Object> updated = new ArrayList<>();
        MYTApplication.getApplicationModel().registerListener(new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                if (event.getPropertyName().equals(MYTApplicationModel.EVENT_GEOFENCE_UPDATED)) {
                    updated.add(Looper.myLooper() == Looper.getMainLooper() ? event.getValue() : "off the main thread");
                }
            }
        });
        // These coordinates lie inside the configured fence, so the mock location change fires an
        // enter transition for fence id 1.
        moveTo(-41.2905, 174.7822);
        mHost.runUntil(MYTHomeActivity.class);

        // the fence is saved as triggered on the service's worker thread; listeners hear of it on the main thread
        assertEquals(Collections.singleton(1), new HashSet<>(updated));
        // The database holds only the one fence, so element 0 is the fence that was entered.
        assertTrue(MYTGetGeofencesDbJob.execute().get(0).isTriggered());

        // The notification id is 1, the same as the fence id that the next test's error message
        // names.
        Notification notification = shadowOf(mNotifications).getNotification(1);
        assertEquals("Te Papa", shadowOf(notification).getContentTitle().toString());
        assertEquals("You are near Te Papa", shadowOf(notification).getContentText().toString());
        // Sending the content PendingIntent starts the fence activity, and runUntil waits for it
        // to appear.
        notification.contentIntent.send();
        MYTGeoFenceActivity fence = mHost.runUntil(MYTGeoFenceActivity.class);
        assertEquals(Arrays.asList("Te Papa", "Te Papa is close by.\n\n"),
                MYTAppHost.texts((View) fence.findViewById(R.id.title_textview).getParent()));
    }

    @Test
    public void enteringAFenceNoLongerStoredPostsNothingAndIsReported() throws Exception {
        // The count is taken first, so the assertion checks that nothing new was posted, whatever
        // startup already posted.
        int posted = shadowOf(mNotifications).size();
        // The rows are deleted but the fence stays monitored, so the transition still arrives for
        // id 1 and finds no row.
        MYTDeleteGeofencesDbJob.execute();
        moveTo(-41.2905, 174.7822);
        mHost.runUntil(MYTHomeActivity.class);

        assertEquals(posted, shadowOf(mNotifications).size());
        boolean reported = false;
        // Passes if any log item under the tag carries a throwable with exactly this message. Each
        // item read here must have a throwable, or the loop throws.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MYTRaygun")) {
            reported |= item.throwable.getMessage().equals("Geofence not found in database for id: 1");
        }
        assertTrue(reported);
    }

    @Test
    public void monitoringWithNoFenceStoredLeavesNoneAdded() {
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        // Precondition: startup already added the stored fence, so the flag starts true.
        assertTrue(model.hasGeofencesBeenAdded());
        MYTDeleteGeofencesDbJob.execute();
        // Monitoring is restarted after the deletion. With nothing stored, the service leaves the
        // model's flag false.
        MYTLocalJobUtil.StartMonitoringGeofencesIntentService.startService(MYTApplication.getContext());
        mHost.runUntil(MYTHomeActivity.class);

        assertFalse(model.hasGeofencesBeenAdded());
    }

    @Test
    public void theEnteredFenceIsNotifiedBeforeTheServiceStops() {
        moveTo(-41.2905, 174.7822);
        // The mock move makes the app start the transition service, which the shadow only records.
        // That intent is then handed directly to a service built by hand.
        Intent transition = shadowOf(MYTApplication.getApplication()).getNextStartedService();
        // the main looper doesn't run between onHandleIntent's return and the service's stop
        Robolectric.buildIntentService(MYTGeofenceIntentService.class, transition).create().get().onHandleIntent(transition);

        // Passing here means the notification was posted inside onHandleIntent itself, not in work
        // queued for later on the main looper.
        assertNotNull(shadowOf(mNotifications).getNotification(1));
    }

    /**
     * Builds a Location for the "test" provider with only latitude and longitude set, and makes it
     * the mock location on the app's GoogleApiClient, where the geofence monitoring reads it.
     */
    private static void moveTo(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationServices.FusedLocationApi.setMockLocation(MYTApplication.getApplication().getGoogleApiClient(), location);
    }
}
