package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads every stored geofence. It takes no bundle.
 */
public class MYTGetGeofencesDbJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTDbGeoFence>> {

    @Override
    public List<MYTDbGeoFence> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // The bundle, handler and stop signal are unused, so the job and the static call behave
        // the same.
        return execute();
    }

    /**
     * Never null and never throws; an error gives an empty list.
     */
    public static List<MYTDbGeoFence> execute() {
        try {
            // Row order is whatever the database returns, since no ordering is set.
            return MYTApplication.getDbHelper().getTable(MYTDbGeoFence.class).queryForAll();
        } catch (Exception e) {
            // A database failure is reported, and the caller sees it only as an empty list.
            MYTRaygunUtil.sendException(e);
            return new ArrayList<>();
        }
    }
}
