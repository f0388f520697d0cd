package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.Collections;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Reloads the top-level tours from the database into the model, in position order.
 */
public class MYTLoadToursFromDBJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTTour>> {

    @Override
    public List<MYTTour> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // Only rows with no parent tour are loaded; child tours are not in this list.
        List<MYTTour> tours = MYTApplication.getDbHelper().getTable(MYTTour.class).queryBuilder()
                .orderBy(MYTTour.POSITION_COLUMN, true).where().isNull(MYTTour.PARENT_TOUR_COLUMN).query();
        // Collections.sort is stable, so tours that compare equal keep the position order from the
        // query.
        Collections.sort(tours);

        // The model is updated only after both the query and the sort succeed.
        MYTApplication.getApplicationModel().setTours(tours, true);
        // An empty result sets the flag to false.
        MYTApplication.getApplicationModel().setHasTours(!tours.isEmpty());

        return tours;
    }

    @Override
    public List<MYTTour> handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        // The model keeps its previous tours, and the caller gets null.
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
