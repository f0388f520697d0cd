/*
 * Handles geofence transition Intents from Google Play services location on the IntentService
 * worker thread. For each entered geofence, it loads the stored fence by its request id, posts a
 * notification that opens MYTGeoFenceActivity, and passes the fence, marked triggered, to
 * MYTDatabaseUtil.InsertOrUpdateGeofenceIntentService. The database lookup runs synchronously
 * through GetGeofenceDetailsTask.executeHere, so it finishes before onHandleIntent returns. Error
 * events, transitions other than enter, unparseable ids and missing fences are logged and reported
 * through MYTRaygunUtil.
 */
package com.alsanix.android.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTGeoFence;
import com.alsanix.android.eo.database.MYTDatabaseUtil;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.ui.MYTGeoFenceActivity;
import com.alsanix.android.util.MYTGeoFenceUtil;
import com.alsanix.android.util.MYTGeoFenceUtil.MYTGeoFenceException;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.List;

public class MYTGeofenceIntentService extends IntentService {

    /**
     * Used both as the worker thread name and as the log tag.
     */
    protected static final String TAG = MYTGeofenceIntentService.class.getSimpleName();

    /*******************/
    /** Constructor(s)**/
    /*******************/

    public MYTGeofenceIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /****************/
    /** Intent Work**/
    /****************/

    /**
     * Called when a geofence transition is detected.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (MYTApplication.isDebugging())
            Log.e(TAG, "MYTGeofenceIntentService.onHandleIntent");

        // On an error event no geofences are read. The numeric code is turned into text by
        // MYTGeoFenceUtil.getErrorString and reported.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            String errorMessage = MYTGeoFenceUtil.getErrorString(errorCode);
            Log.e(TAG, errorMessage);
            MYTGeoFenceException geoFenceException = new MYTGeoFenceException(errorMessage);
            MYTRaygunUtil.sendException(geoFenceException);
            return;
        }

        // Get the transition type.
        int geoFenceTransition = geofencingEvent.getGeofenceTransition();

        // Only enter transitions produce notifications. Exit or dwell events fall to the else
        // branch and are reported as errors.
        if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // The catch sits inside the loop, so one unparseable request id skips only that fence
            // and the others are still handled.
            for (Geofence geoFence : triggeringGeofences) {

                if (MYTApplication.isDebugging())
                    Log.i(TAG, "GeoFence Triggered: " + geoFenceTransition + " " + geoFence);

                // Look up the stored geofence; the notification is sent once it is loaded.
                try {
                    // The request id string is parsed as the fence's database id. For example,
                    // "42" becomes 42, while "fence-42" throws NumberFormatException, which is
                    // reported and that fence is skipped.
                    Integer id = Integer.valueOf(geoFence.getRequestId());
                    // Looks the fence up and sends the notification on this worker thread, so both
                    // are done before the service stops.
                    getGeofence(id);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    MYTRaygunUtil.sendException(nfe);
                }
            }
        } else {
            // Log the error.
            String errorMessage = "Geofence transition error: invalid transition type " + geoFenceTransition;
            Log.e(TAG, errorMessage);
            MYTGeoFenceException geoFenceException = new MYTGeoFenceException(errorMessage);
            MYTRaygunUtil.sendException(geoFenceException);
        }
    }

    /**
     * Builds and posts the notification for one stored fence. Tapping it opens MYTGeoFenceActivity
     * with the fence as an extra.
     */
    private void sendNotification(MYTGeoFence geoFence) {

        Intent notificationIntent = new Intent(getApplicationContext(), MYTGeoFenceActivity.class);

        MYTGeoFenceActivity.buildIntent(notificationIntent, geoFence);

        // The fence id is the request code, so each fence gets its own PendingIntent. Intents that
        // differ only in extras would otherwise share one. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing PendingIntent for the same id.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), geoFence.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_notification_geofence)
                .setContentTitle(geoFence.getTitle())
                .setContentText(geoFence.getNotificationText())
                .setContentIntent(notificationPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(geoFence.getNotificationText()));

        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        int id = geoFence.getId();
        // Posting again for the same fence id replaces its earlier notification instead of adding
        // a second one.
        mNotificationManager.notify(id, mBuilder.build());
    }

    /*********************/
    /** Database Access **/
    /*********************/

    private void getGeofence(Integer geoFenceId) {
        // Loads the fence and handles the result before returning, via executeHere.
        GetGeofenceDetailsTask getDetailsTask = new GetGeofenceDetailsTask(geoFenceId);
        getDetailsTask.executeHere();
    }

    /**
     * Passes the id to the parent database task and keeps its own copy so the not-found message
     * can name it.
     */
    private class GetGeofenceDetailsTask extends MYTDatabaseUtil.GetGeofenceAsyncTask {

        private final Integer mGeofenceId;

        public GetGeofenceDetailsTask(Integer geoFenceId) {
            super(geoFenceId);
            mGeofenceId = geoFenceId;
        }

        /**
         * Runs the lookup and its result on the calling thread: the service stops when
         * onHandleIntent returns, which would lose a result still to come.
         */
        void executeHere() {
            // Calling both steps directly bypasses AsyncTask's background thread, so the
            // notification is posted before getGeofence returns.
            onPostExecute(doInBackground());
        }

        @Override
        protected void onPostExecute(@Nullable MYTDbGeoFence geoFence) {
            // The parent's result handling runs before this class's own handling.
            super.onPostExecute(geoFence);
            // A null result means no stored fence has this id; it is reported and no notification
            // is posted.
            if (geoFence == null) {
                String errorMessage = "Geofence not found in database for id: " + mGeofenceId;
                Log.e(TAG, errorMessage);
                MYTGeoFenceException geoFenceException = new MYTGeoFenceException(errorMessage);
                MYTRaygunUtil.sendException(geoFenceException);
            } else {
                // The flag is set before the hand-off, so the copy given to the insert-or-update
                // service carries triggered = true.
                geoFence.setTriggered(true);
                sendNotification(geoFence);
                MYTDatabaseUtil.InsertOrUpdateGeofenceIntentService.startService(geoFence);
            }
        }
    }
}
