/*
 * Finds, through two nested subqueries, the categories attached to any item of one collection and
 * returns them sorted by name ascending. The items of the collection give item ids, those ids
 * select join rows, and the category column of those rows gives the category ids that categories
 * are matched against. A failure is passed to MYTRaygunUtil.sendException and yields null, while a
 * collection with no categorised items yields an empty list.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.database.model.MYTDbCollectionItemCategoryJoin;
import com.alsanix.android.util.MYTRaygunUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads the categories used by the items of one collection, by name.
 */
public class MYTGetCategoriesDbJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTDbCategory>> {

    public static final String EXTRA_COLLECTION_ID = "EXTRA_COLLECTION_ID";

    public static Bundle buildBundle(int collectionId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLLECTION_ID, collectionId);
        return bundle;
    }

    @Override
    public List<MYTDbCategory> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        QueryBuilder<MYTDbCollectionItem, Integer> itemIds = MYTApplication.getDbHelper().getTable(MYTDbCollectionItem.class).queryBuilder();
        itemIds.selectColumns(MYTDbCollectionItem.ID_COLUMN)
                .where().eq(MYTDbCollectionItem.COLLECTION_COLUMN, bundle.getInt(EXTRA_COLLECTION_ID));

        QueryBuilder<MYTDbCollectionItemCategoryJoin, Integer> categoryIds = MYTApplication.getDbHelper()
                .getTable(MYTDbCollectionItemCategoryJoin.class).queryBuilder();
        categoryIds.selectColumns(MYTDbCollectionItemCategoryJoin.CATEGORY_COLUMN)
                .where().in(MYTDbCollectionItemCategoryJoin.COLLECTION_ITEM_COLUMN, itemIds);

        return MYTApplication.getDbHelper().getTable(MYTDbCategory.class).queryBuilder()
                .orderBy(MYTDbCategory.NAME_COLUMN, true)
                .where().in(MYTDbCategory.ID_COLUMN, categoryIds)
                .query();
    }

    @Override
    public List<MYTDbCategory> handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        // Null here, unlike the empty list of a collection with no categories, marks a failed
        // load.
        return null;
    }
}
