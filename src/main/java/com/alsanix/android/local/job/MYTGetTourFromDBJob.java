package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads a tour by version group id, preferring a downloaded row, with its stops, sub-stops,
 * attachments and polylines loaded here rather than on the caller's thread. It never returns null:
 * a missing tour comes back empty, without stops, which the tour stop screen reports.
 */
public class MYTGetTourFromDBJob extends JSABackgroundJob.SimpleBackgroundJob<MYTTour> {

    public static final String EXTRA_VERSION_GROUP_ID = "EXTRA_VERSION_GROUP_ID";

    public static Bundle buildBundle(int versionGroupID) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_VERSION_GROUP_ID, versionGroupID);
        return bundle;
    }

    @Override
    public MYTTour execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // Sorting the downloaded flag descending puts a downloaded row ahead of an online row with
        // the same version group id, and queryForFirst keeps only that one. Rows of other types
        // are never returned.
        MYTTour tour = MYTApplication.getDbHelper().getTable(MYTTour.class).queryBuilder()
                .orderBy(MYTTour.DOWNLOADED_COLUMN, false)
                .where().eq(MYTTour.VERSION_GROUP_ID_COLUMN, bundle.getInt(EXTRA_VERSION_GROUP_ID))
                .and().eq(MYTTour.TYPE_COLUMN, MYTTour.TYPE_TOUR)
                .queryForFirst();
        if (tour == null) {
            return new MYTTour();
        }

        // the related stops and polylines are lazy, so they are read now
        for (MYTTourStop stop : tour.getTourStops()) {
            // The returned lists are dropped; the calls only make them load on this background
            // thread.
            stop.getSubStops();
            stop.getTourStopAttachments();
        }
        // Polylines load here as well, for the same reason.
        tour.getPolylines();

        return tour;
    }

    /**
     * Errors give the same empty tour as a missing one, so callers never get null.
     */
    @Override
    public MYTTour handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return new MYTTour();
    }
}
