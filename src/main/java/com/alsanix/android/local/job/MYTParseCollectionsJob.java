package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Turns the collections listed in the app data into database collections without items.
 */
public class MYTParseCollectionsJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTDbCollection>> {

    @Override
    public List<MYTDbCollection> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // A null app data throws inside the static execute's try, so this gives an empty list.
        return execute(MYTApplication.getApplicationModel().getAppData());
    }

    /**
     * Never null and never throws. A collection without a display order takes its list position.
     */
    public static List<MYTDbCollection> execute(MYTAppData appData) {
        List<MYTDbCollection> collections = new ArrayList<>();

        try {
            if (appData.mCollections != null) {
                // The index is zero-based, so the third entry without an order gets 2.
                for (int i = 0; i < appData.mCollections.size(); i++) {
                    MYTDbCollection collection = new MYTDbCollection(appData.mCollections.get(i));
                    // A display order the data already gives is kept, even if it clashes with
                    // another entry's index.
                    if (collection.getDisplayOrder() == null) {
                        collection.setDisplayOrder(i);
                    }
                    collections.add(collection);
                }
            }
        } catch (Exception e) {
            MYTRaygunUtil.sendException(e);
        }

        return collections;
    }
}
