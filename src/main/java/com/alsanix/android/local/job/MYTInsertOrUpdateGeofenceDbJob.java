/*
 * Saves one parcelled geofence into the local ORMLite table as a background job and, after a
 * successful write, signals the change both through the application model and by a broadcast. The
 * static execute does the write alone, can be called directly, and returns false instead of
 * throwing.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.broadcast.JSABroadcastSender;
import nz.co.meldavia.android.service.JSAStoppableProcess;

public class MYTInsertOrUpdateGeofenceDbJob  extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    /**
     * Bundle key shared by buildBundle and execute.
     */
    public static final String EXTRA_GEOFENCE = "EXTRA_GEOFENCE";

    public static Bundle buildBundle(MYTDbGeoFence geofence) {
        Bundle bundle = new Bundle();

        bundle.putParcelable(EXTRA_GEOFENCE, geofence);

        return bundle;
    }

    @Override
    public Boolean execute(Context context, Bundle extras, Handler handler, JSAStoppableProcess stoppableProcess) throws Exception {

        // A missing bundle or key throws instead of returning false.
        if(extras == null || !extras.containsKey(EXTRA_GEOFENCE)) {
            throw new IllegalArgumentException("No bundle");
        }

        MYTDbGeoFence geofence = extras.getParcelable(EXTRA_GEOFENCE);

        // Only a successful write fires the event and broadcast, so listeners are never told about
        // a failed save.
        Boolean isSuccess = execute(geofence);

        if(isSuccess) {
            MYTApplication.getApplicationModel().dispatchGeofenceUpdatedEvent(geofence.getId());

            JSABroadcastSender.sendBroadcast(context, MYTApplicationModel.EVENT_GEOFENCE_UPDATED);
        }

        return isSuccess;
    }

    /**
     * True only when createOrUpdate changes exactly one line; any exception is printed, reported,
     * and leaves the result false.
     */
    public static Boolean execute(@NonNull MYTDbGeoFence geofence) {

        Boolean isSuccess = false;

        try {

            Dao<MYTDbGeoFence, Integer> geofenceTable = MYTApplication.getDbHelper().getTable(
                    MYTDbGeoFence.class);

            Dao.CreateOrUpdateStatus status = geofenceTable.createOrUpdate(geofence);

            if (MYTApplication.isDebugging()) {
                Log.d("tag", "geofence created: " + status.isCreated() + " updated: " + status.isUpdated());
            }

            if (status.getNumLinesChanged() != 1) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }

        } catch (Exception e) {

            e.printStackTrace();

            MYTRaygunUtil.sendException(e);
        }

        return isSuccess;
    }

    @Override
    public Boolean handleException(Context context, Bundle extras, Exception e, Handler handler, JSAStoppableProcess stoppableProcess) {
        MYTRaygunUtil.sendException(e);

        return false;
    }
}
