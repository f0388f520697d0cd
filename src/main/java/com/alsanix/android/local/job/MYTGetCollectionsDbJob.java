/*
 * Loads full collection rows sorted by display order ascending; rows without a display order come
 * first, since SQLite sorts nulls lowest.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads every collection in display order. It takes no bundle.
 */
public class MYTGetCollectionsDbJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTDbCollection>> {

    @Override
    public List<MYTDbCollection> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // Only the columns are loaded; items are not a column, so getItems on each result gives an
        // empty list until items are set.
        return MYTApplication.getDbHelper().getTable(MYTDbCollection.class).queryBuilder()
                .orderBy(MYTDbCollection.DISPLAY_ORDER_COLUMN, true)
                .query();
    }

    @Override
    public List<MYTDbCollection> handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        // Errors are passed to MYTRaygunUtil.sendException and give null, not an empty list.
        return null;
    }
}
