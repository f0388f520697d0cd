package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Tells whether the database holds any collection.
 */
public class MYTGetHasCollectionsDbJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // The bundle and stop signal are unused.
        return execute();
    }

    /**
     * Never throws; an error gives false.
     */
    public static Boolean execute() {
        try {
            // Counts every row, with or without items.
            return MYTApplication.getDbHelper().getTable(MYTDbCollection.class).countOf() > 0;
        } catch (Exception e) {
            MYTRaygunUtil.sendException(e);
            // A failed count looks the same as an empty table to the caller.
            return false;
        }
    }
}
