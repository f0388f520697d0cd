/*
 * Reads a light view of all collections: each returned row has only its id, updated time and
 * display order filled in, with the other columns null and the items empty.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads the collections with only their id, update time and display order, in display order.
 */
public class MYTGetCollectionIdsDbJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTDbCollection>> {

    @Override
    public List<MYTDbCollection> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        return execute();
    }

    /**
     * Never null and never throws; an error gives an empty list.
     */
    public static List<MYTDbCollection> execute() {
        try {
            // selectColumns limits the SQL to these three columns, so name, description and image
            // URL come back null.
            return MYTApplication.getDbHelper().getTable(MYTDbCollection.class).queryBuilder()
                    .selectColumns(MYTDbCollection.ID_COLUMN, MYTDbCollection.UPDATED_AT_COLUMN, MYTDbCollection.DISPLAY_ORDER_COLUMN)
                    .orderBy(MYTDbCollection.DISPLAY_ORDER_COLUMN, true)
                    .query();
        } catch (Exception e) {
            MYTRaygunUtil.sendException(e);
            // A fresh empty list rather than null, so callers can loop over the result without a
            // null check.
            return new ArrayList<>();
        }
    }
}
