/*
 * Saves a parcelled collection and its nested items into the local ORMLite database, or deletes it
 * when it carries a non-empty deletedAt value. The job entry unpacks the bundle made by
 * buildBundle and passes it to the static execute, which turns any exception into false and
 * reports it through MYTRaygunUtil with the collection id as a tag. Saving works top-down: each
 * live item is written, then its potential actions, media objects and category joins are deleted
 * and written again from the incoming lists, and the collection row comes last. Deletion clears
 * each item's children and then the item, before removing the collection row; category rows left
 * with no joins are removed too. Only the write or delete of the collection row decides the
 * result; failures in child rows are printed and skipped.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.database.model.MYTDbCollectionItemCategoryJoin;
import com.alsanix.android.eo.database.model.MYTDbMediaObject;
import com.alsanix.android.eo.database.model.MYTDbPotentialAction;
import com.alsanix.android.util.MYTRaygunUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;

/**
 * Runs as a background job that yields a Boolean, and its static execute can also be called
 * directly outside the job framework.
 */
public class MYTInsertOrUpdateCollectionDbJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    /**
     * Bundle key shared by buildBundle and execute, so both must keep using this same constant.
     */
    public static final String EXTRA_COLLECTION = "EXTRA_COLLECTION";

    public static Bundle buildBundle(MYTDbCollection collection) {
        Bundle bundle = new Bundle();

        bundle.putParcelable(EXTRA_COLLECTION, collection);

        return bundle;
    }

    @Override
    public Boolean execute(Context context, Bundle extras, Handler handler, JSAStoppableProcess stoppableProcess) throws Exception {

        // A missing bundle or key throws instead of returning false, so a wrongly built job fails
        // loudly.
        if(extras == null || !extras.containsKey(EXTRA_COLLECTION)) {
            throw new IllegalArgumentException("No bundle");
        }

        // If a null collection was stored under the key, the later save throws
        // NullPointerException, which the static execute catches and turns into false.
        MYTDbCollection collection = extras.getParcelable(EXTRA_COLLECTION);

        return execute(collection);
    }

    /**
     * Never throws: any exception from saving or deleting is logged, sent with a tag such as
     * "CollectionID: 12" (or "CollectionID: null" for a null collection), and the method returns
     * false.
     */
    public static Boolean execute(MYTDbCollection collection) {

        // Starts false so that the exception path returns failure.
        Boolean isSuccess = false;

        try {
            isSuccess = insertOrUpdateCollection(collection);

        } catch (Exception e) {
            Log.e("MYT", "Error saving collection to database", e);

            ArrayList<String> tags = new ArrayList<>();
            tags.add("CollectionID: " + (collection != null ? collection.getId() : null));

            MYTRaygunUtil.sendException(e, tags);
        }

        return isSuccess;
    }


    /**
     * Sends the exception without the collection tag and makes false the job's result.
     */
    @Override
    public Boolean handleException(Context context, Bundle extras, Exception e, Handler handler, JSAStoppableProcess stoppableProcess) {
        MYTRaygunUtil.sendException(e);

        return false;
    }

    /**
     * A non-empty deletedAt sends the whole collection to deletion; otherwise items are written
     * first and the collection row last. Success needs exactly one changed line from
     * createOrUpdate, so inserting a new row (1 line) or updating an existing one (1 line) gives
     * true.
     */
    private static boolean insertOrUpdateCollection(MYTDbCollection collection) {
        boolean isSuccess = true;

        if(!TextUtils.isEmpty(collection.getDeletedAt())) {

            isSuccess = deleteCollection(collection.getId());

        } else {

            // Item failures are swallowed inside this call, so they never change the returned
            // flag.
            insertOrUpdateCollectionItems(collection);

            try {
                Dao<MYTDbCollection, Integer> collectionTable = MYTApplication.getDbHelper().getTable(MYTDbCollection.class);

                Dao.CreateOrUpdateStatus status = collectionTable.createOrUpdate(collection);
                Log.d("tag", "collection created: "+ status.isCreated()+" updated: "+status.isUpdated());

                // Zero changed lines means neither an insert nor an update touched a row, which
                // counts as failure.
                if(status.getNumLinesChanged() != 1) {
                    isSuccess = false;
                }

            } catch (SQLException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * Finds the collection's item ids, deletes each item with its children, then deletes the
     * collection row. A failed item query is only printed and the collection row is still deleted;
     * the result is true only when deleteById removes exactly one row, so an id not in the table
     * returns false.
     */
    private static boolean deleteCollection(int collectionId) {
        boolean isSuccess = true;

        try {
            Dao<MYTDbCollectionItem, Integer> collectionItemTable = MYTApplication.getDbHelper().getTable(
                    MYTDbCollectionItem.class);

            // Loads only the id column; the other fields of these objects stay unset, which is
            // enough because only getId is read.
            List<MYTDbCollectionItem> collectionItems = collectionItemTable.queryBuilder()
                    .selectColumns(MYTDbCollectionItem.ID_COLUMN)
                    .where()
                    .eq(MYTDbCollectionItem.COLLECTION_COLUMN, collectionId)
                    .query();

            for(MYTDbCollectionItem collectionItem : collectionItems) {
                deleteCollectionItem(collectionItem.getId());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }


        try {
            Dao<MYTDbCollection, Integer> collectionTable = MYTApplication.getDbHelper().getTable(
                    MYTDbCollection.class);

            int result = collectionTable.deleteById(collectionId);

            if (result != 1) {
                isSuccess = false;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * A null item list makes the loop throw NullPointerException, which escapes to execute and
     * yields false.
     */
    private static void insertOrUpdateCollectionItems(MYTDbCollection collection) {
        Dao<MYTDbCollectionItem, Integer> collectionItemTable = MYTApplication.getDbHelper().getTable(
                MYTDbCollectionItem.class);

        List<MYTDbCollectionItem> collectionItems = collection.getItems();
        for(MYTDbCollectionItem collectionItem : collectionItems) {
            // The try is per item, so one failing item does not stop the rest from being saved.
            try {
                if(!TextUtils.isEmpty(collectionItem.getDeletedAt())) {

                    deleteCollectionItem(collectionItem.getId());

                } else {

                    // Points the item at its parent before writing so the stored row refers to
                    // this collection.
                    collectionItem.setCollection(collection);

                    collectionItemTable.createOrUpdate(collectionItem);

                    // Children are rewritten after the item row is saved, so they refer to an item
                    // that is already in the table.
                    insertOrUpdatePotentialActions(collectionItem);
                    insertOrUpdateMediaObjects(collectionItem);
                    insertOrUpdateCategories(collectionItem);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Children go before the item row so none are left referring to a removed item; each step
     * catches its own SQLException, so a failure in one does not stop the others.
     */
    private static void deleteCollectionItem(int collectionItemId) {
        deletePotentialActions(collectionItemId);
        deleteMediaObjects(collectionItemId);
        deleteCategories(collectionItemId);

        try {
            Dao<MYTDbCollectionItem, Integer> collectionItemTable = MYTApplication.getDbHelper().getTable(
                    MYTDbCollectionItem.class);

            collectionItemTable.deleteById(collectionItemId);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replace rather than merge: every stored action for the item is deleted, then each incoming
     * one is written, so an action missing from the new list disappears from the table.
     */
    private static void insertOrUpdatePotentialActions(MYTDbCollectionItem collectionItem) {
        Dao<MYTDbPotentialAction, Integer> potentialActionTable = MYTApplication.getDbHelper().getTable(
                MYTDbPotentialAction.class);

        // delete existing potential actions
        deletePotentialActions(collectionItem.getId());

        List<MYTDbPotentialAction> potentialActions = collectionItem.getPotentialActions();
        for(MYTDbPotentialAction potentialAction : potentialActions) {
            try {
                potentialAction.setCollectionItem(collectionItem);

                potentialActionTable.createOrUpdate(potentialAction);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries only ids and deletes each matching row; an SQLException abandons the remaining
     * deletes for this item.
     */
    private static void deletePotentialActions(int collectionItemId) {
        Dao<MYTDbPotentialAction, Integer> potentialActionTable = MYTApplication.getDbHelper().getTable(
                MYTDbPotentialAction.class);

        try {
            List<MYTDbPotentialAction> existingPotentialActions = potentialActionTable.queryBuilder()
                    .selectColumns(MYTDbPotentialAction.ID_COLUMN)
                    .where()
                    .eq(MYTDbPotentialAction.COLLECTION_ITEM_COLUMN, collectionItemId)
                    .query();

            for(MYTDbPotentialAction existingPotentialAction: existingPotentialActions) {
                // delete existing potential action
                potentialActionTable.delete(existingPotentialAction);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-rewrite pattern as potential actions, keyed by the item id.
     */
    private static void insertOrUpdateMediaObjects(MYTDbCollectionItem collectionItem) {
        Dao<MYTDbMediaObject, Integer> mediaObjectTable = MYTApplication.getDbHelper().getTable(
                MYTDbMediaObject.class);

        deleteMediaObjects(collectionItem.getId());

        List<MYTDbMediaObject> mediaObjects = collectionItem.getMediaObjects();
        for(MYTDbMediaObject mediaObject : mediaObjects) {
            try {
                mediaObject.setCollectionItem(collectionItem);

                mediaObjectTable.createOrUpdate(mediaObject);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only ids are loaded, which is all delete needs to find the row; an SQLException stops the
     * remaining deletes.
     */
    private static void deleteMediaObjects(int collectionItemId) {
        Dao<MYTDbMediaObject, Integer> mediaObjectTable = MYTApplication.getDbHelper().getTable(
                MYTDbMediaObject.class);

        try {
            List<MYTDbMediaObject> existingMediaObjects = mediaObjectTable.queryBuilder()
                    .selectColumns(MYTDbMediaObject.ID_COLUMN)
                    .where()
                    .eq(MYTDbMediaObject.COLLECTION_ITEM_COLUMN, collectionItemId)
                    .query();

            for(MYTDbMediaObject existingMediaObject: existingMediaObjects) {
                // delete existing media object
                mediaObjectTable.delete(existingMediaObject);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Categories are shared by name: if a row with the incoming name exists, the incoming category
     * takes its id so the join points at that row; otherwise the category is inserted. For two
     * items both tagged "News", the first inserts the category and the second reuses its id.
     */
    private static void insertOrUpdateCategories(MYTDbCollectionItem collectionItem) {
        Dao<MYTDbCollectionItemCategoryJoin, Integer> categoryJoinsTable = MYTApplication.getDbHelper().getTable(
                MYTDbCollectionItemCategoryJoin.class);
        Dao<MYTDbCategory, Integer> categoryTable = MYTApplication.getDbHelper().getTable(
                MYTDbCategory.class);

        // Clearing the old joins first may also delete categories only this item used; the loop
        // below recreates them if they are still listed.
        deleteCategories(collectionItem.getId());

        List<MYTDbCollectionItemCategoryJoin> categoryJoins = collectionItem.getCategories();
        for(MYTDbCollectionItemCategoryJoin categoryJoin : categoryJoins) {
            try {
                MYTDbCategory category = categoryJoin.getCategory();
                List<MYTDbCategory> existingCategories = categoryTable.queryBuilder()
                        .where()
                        .eq(MYTDbCategory.NAME_COLUMN, category.getName())
                        .query();

                if(!JSAArrayUtil.isEmpty(existingCategories)) {
                    // If several rows share the name, the first returned is used.
                    MYTDbCategory existingCategory = existingCategories.get(0);
                    category.setId(existingCategory.getId());

                } else {
                    categoryTable.createOrUpdate(category);
                }

                // Written after the category has an id, so the join refers to a stored category
                // row.
                categoryJoinsTable.createOrUpdate(categoryJoin);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two passes: delete this item's joins while remembering their category ids, then delete each
     * of those categories that no join from any item still uses. With category 5 joined to items 1
     * and 2, clearing item 1 keeps 5; clearing item 2 later deletes it.
     */
    private static void deleteCategories(int collectionItemId) {
        Dao<MYTDbCollectionItemCategoryJoin, Integer> categoryJoinsTable = MYTApplication.getDbHelper().getTable(
                MYTDbCollectionItemCategoryJoin.class);

        List<Integer> deletedCategoryIds = new ArrayList<>();
        try {
            List<MYTDbCollectionItemCategoryJoin> existingCategoryJoins = categoryJoinsTable.queryBuilder()
                    .where()
                    .eq(MYTDbCollectionItemCategoryJoin.COLLECTION_ITEM_COLUMN, collectionItemId)
                    .query();

            for(MYTDbCollectionItemCategoryJoin existingCategoryJoin: existingCategoryJoins) {
                categoryJoinsTable.delete(existingCategoryJoin);

                // The join was queried with all columns, so its category reference supplies the
                // id.
                Integer categoryId = existingCategoryJoin.getCategory().getId();
                deletedCategoryIds.add(categoryId);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // need to remove any categories which are no longer associated with any collection items
        Dao<MYTDbCategory, Integer> categoryTable = MYTApplication.getDbHelper().getTable(
                MYTDbCategory.class);
        // One try wraps the whole loop, so a failure stops the checks for any remaining
        // categories.
        try {
            for(Integer deletedCategoryId : deletedCategoryIds) {
                List<MYTDbCollectionItemCategoryJoin> existingCategoryJoins = categoryJoinsTable.queryBuilder()
                        .selectColumns(MYTDbCollectionItemCategoryJoin.ID_COLUMN)
                        .where()
                        .eq(MYTDbCollectionItemCategoryJoin.CATEGORY_COLUMN, deletedCategoryId)
                        .query();

                if(JSAArrayUtil.isEmpty(existingCategoryJoins)) {
                    int numRows = categoryTable.deleteById(deletedCategoryId);

                    // numRows==1 in the log shows whether the category row was actually there to
                    // delete.
                    if(MYTApplication.isDebugging()) {
                        Log.i("tag", "deleted unused category "+deletedCategoryId+" "+(numRows==1));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
