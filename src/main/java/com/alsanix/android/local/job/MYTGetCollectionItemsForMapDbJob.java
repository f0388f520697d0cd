/*
 * Builds one query over the collection item table for the map and turns each matching row into a
 * slim MYTMapCollectionItem with id, name, coordinates and list image URL. Rows must have both
 * coordinates. A category from the bundle adds an IN subquery over the join table, and a non-empty
 * search term adds a LIKE on the name, all joined by AND. Results come in whatever order SQLite
 * returns them, and any failure gives null after being passed to MYTRaygunUtil.sendException.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.database.model.MYTDbCollectionItemCategoryJoin;
import com.alsanix.android.ui.collectionmap.MYTMapCollectionItem;
import com.alsanix.android.util.MYTRaygunUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Loads the located items of a collection for the map, optionally only those of one category and
 * those whose name contains a search term.
 */
public class MYTGetCollectionItemsForMapDbJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTMapCollectionItem>> {

    public static final String EXTRA_COLLECTION_ID = "EXTRA_COLLECTION_ID";
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String EXTRA_SEARCH_TERM = "EXTRA_SEARCH_TERM";

    public static Bundle buildBundle(int collectionId, MYTDbCategory filteredCategory, String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLLECTION_ID, collectionId);
        bundle.putParcelable(EXTRA_CATEGORY, filteredCategory);
        bundle.putString(EXTRA_SEARCH_TERM, searchTerm);
        return bundle;
    }

    @Override
    public List<MYTMapCollectionItem> execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // Null when no category was chosen, which turns the category filter off.
        MYTDbCategory category = bundle.getParcelable(EXTRA_CATEGORY);
        String searchTerm = bundle.getString(EXTRA_SEARCH_TERM);

        QueryBuilder<MYTDbCollectionItem, Integer> query = MYTApplication.getDbHelper().getTable(MYTDbCollectionItem.class).queryBuilder();
        Where<MYTDbCollectionItem, Integer> where = query.where()
                .eq(MYTDbCollectionItem.COLLECTION_COLUMN, bundle.getInt(EXTRA_COLLECTION_ID))
                .and().isNotNull(MYTDbCollectionItem.LATITUDE_COLUMN)
                .and().isNotNull(MYTDbCollectionItem.LONGITUDE_COLUMN);
        if (category != null) {
            QueryBuilder<MYTDbCollectionItemCategoryJoin, Integer> itemIds = MYTApplication.getDbHelper()
                    .getTable(MYTDbCollectionItemCategoryJoin.class).queryBuilder();
            itemIds.selectColumns(MYTDbCollectionItemCategoryJoin.COLLECTION_ITEM_COLUMN)
                    .where().eq(MYTDbCollectionItemCategoryJoin.CATEGORY_COLUMN, category.getId());
            where.and().in(MYTDbCollectionItem.ID_COLUMN, itemIds);
        }
        // TextUtils.isEmpty treats null and "" alike, so either one means no name filter.
        if (!TextUtils.isEmpty(searchTerm)) {
            where.and().like(MYTDbCollectionItem.NAME_COLUMN, new SelectArg("%" + searchTerm + "%"));
        }

        List<MYTMapCollectionItem> mapItems = new ArrayList<>();
        for (MYTDbCollectionItem item : query.query()) {
            MYTMapCollectionItem mapItem = new MYTMapCollectionItem();
            mapItem.id = item.getId();
            mapItem.name = item.getName();
            mapItem.latitude = item.getLatitude();
            mapItem.longitude = item.getLongitude();
            mapItem.imageUrl = item.getCollectionListImageUrl();
            mapItems.add(mapItem);
        }
        return mapItems;
    }

    @Override
    public List<MYTMapCollectionItem> handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
