/*
 * Fetches a single stored geofence by id as a background job, with the id carried in a bundle from
 * buildBundle and any failure turned into null after being reported.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads one geofence; null when no fence has that id.
 */
public class MYTGetGeofenceDbJob extends JSABackgroundJob.SimpleBackgroundJob<MYTDbGeoFence> {

    public static final String EXTRA_GEOFENCE_ID = "EXTRA_GEOFENCE_ID";

    public static Bundle buildBundle(Integer geofenceId) {
        Bundle bundle = new Bundle();
        // putInt unboxes the Integer, so geofenceId must not be null here.
        bundle.putInt(EXTRA_GEOFENCE_ID, geofenceId);
        return bundle;
    }

    @Override
    public MYTDbGeoFence execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // queryForId returns null when no row matches; a bundle without the key looks up id 0.
        return MYTApplication.getDbHelper().getTable(MYTDbGeoFence.class).queryForId(bundle.getInt(EXTRA_GEOFENCE_ID));
    }

    @Override
    public MYTDbGeoFence handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
