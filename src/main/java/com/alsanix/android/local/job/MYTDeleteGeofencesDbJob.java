/*
 * Clears the geofence table, either as a background job or through a direct static call; both give
 * true on success and false on failure.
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
 * Deletes every stored geofence.
 */
public class MYTDeleteGeofencesDbJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        return execute();
    }

    /**
     * Never throws; an error gives false.
     */
    public static Boolean execute() {
        try {
            // A delete builder with no where clause removes every row of the table.
            MYTApplication.getDbHelper().getTable(MYTDbGeoFence.class).deleteBuilder().delete();
            return true;
        } catch (Exception e) {
            // The failure is passed to MYTRaygunUtil.sendException before false is returned.
            MYTRaygunUtil.sendException(e);
            return false;
        }
    }
}
