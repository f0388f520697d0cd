/*
 * Registers the geofences stored in the database with the location API. It connects with a
 * blocking call that waits at most two seconds, removes every registered fence, then adds the
 * stored ones. The client is disconnected on each return path.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.util.MYTGeoFenceUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;

/**
 * Registers the geofences stored in the database with the location API.
 */
public class MYTMonitorGeofencesJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    public static final String TAG = MYTMonitorGeofencesJob.class.getSimpleName();

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess jsaStoppableProcess) throws Exception {
        return execute();
    }

    /**
     * Returns false only when the connection succeeds and no fences are stored, which leaves none
     * registered. A failed connect skips registration and still returns true.
     */
    private static Boolean execute() {
        GoogleApiClient googleApiClient = MYTApplication.getApplication().getGoogleApiClient();
        ConnectionResult result = googleApiClient.blockingConnect(2, TimeUnit.SECONDS);

        if (result.isSuccess()) {
            MYTGeoFenceUtil.removeAllGeoFences(); // always ensure only our latest geofences are registered with location API

            List<MYTDbGeoFence> geofences = MYTGetGeofencesDbJob.execute(); // Could be empty/null
            if (!JSAArrayUtil.isEmpty(geofences)) {
                MYTGeoFenceUtil.addGeoFences(geofences);
            } else { // No geofences, so cancel monitoring completely
                googleApiClient.disconnect();
                return false;
            }
        }

        googleApiClient.disconnect(); // prevent memory leaks

        return true;
    }

    @Override
    public Boolean handleException(Context context, Bundle bundle, Exception e, Handler respondOn, JSAStoppableProcess parent) {
        // Reports the error and returns false, the same result as the no-fence case.
        MYTRaygunUtil.sendException(e);

        return false;
    }
}
