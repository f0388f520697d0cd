/*
 * Loads a single collection item by its id, passed in the bundle that buildBundle makes, as a
 * background job. Any exception is passed to MYTRaygunUtil.sendException and the job gives null,
 * the same result as when no row matches, so null alone does not tell the two cases apart.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads one collection item with its media objects, potential actions and categories.
 */
public class MYTGetCollectionItemDbJob extends JSABackgroundJob.SimpleBackgroundJob<MYTDbCollectionItem> {

    public static final String EXTRA_COLLECTION_ITEM_ID = "EXTRA_COLLECTION_ITEM_ID";

    public static Bundle buildBundle(int collectionItemId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLLECTION_ITEM_ID, collectionItemId);
        return bundle;
    }

    /**
     * Null when no item has that id.
     */
    @Override
    public MYTDbCollectionItem execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // A bundle without the key reads as id 0, which looks up the row with id 0.
        return MYTApplication.getDbHelper().getTable(MYTDbCollectionItem.class).queryForId(bundle.getInt(EXTRA_COLLECTION_ITEM_ID));
    }

    @Override
    public MYTDbCollectionItem handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
