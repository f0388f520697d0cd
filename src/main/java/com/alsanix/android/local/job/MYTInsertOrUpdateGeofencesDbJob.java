package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Saves a batch of geofences through MYTInsertOrUpdateGeofenceDbJob, without its per-fence events.
 */
public class MYTInsertOrUpdateGeofencesDbJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    public static final String EXTRA_GEOFENCES = "EXTRA_GEOFENCES";

    public static Bundle buildBundle(ArrayList<MYTDbGeoFence> geofences) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_GEOFENCES, geofences);
        return bundle;
    }

    @Override
    public Boolean execute(Context context, Bundle extras, Handler handler, JSAStoppableProcess stoppableProcess) throws Exception {
        // Only this bundle route can throw before the loop, and handleException turns that into
        // false.
        ArrayList<MYTDbGeoFence> geofences = extras.getParcelableArrayList(EXTRA_GEOFENCES);
        return execute(geofences);
    }

    /**
     * Never throws. True only when every fence is saved; a failing fence does not stop the rest.
     */
    public static Boolean execute(ArrayList<MYTDbGeoFence> geofences) {
        // An empty list counts as success.
        boolean isSuccess = true;
        for (MYTDbGeoFence geofence : geofences) {
            // Unlike &&, &= always evaluates the right side, so later fences are still saved after
            // one fails.
            isSuccess &= MYTInsertOrUpdateGeofenceDbJob.execute(geofence);
        }
        return isSuccess;
    }

    @Override
    public Boolean handleException(Context context, Bundle extras, Exception e, Handler handler, JSAStoppableProcess stoppableProcess) {
        // Reached only from the bundle route, since the static execute is called directly
        // elsewhere.
        MYTRaygunUtil.sendException(e);
        return false;
    }
}
