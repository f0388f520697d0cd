package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.server.model.MYTJsonCollectionInfo;
import com.alsanix.android.server.model.MYTJsonCollectionItem;
import com.alsanix.android.server.model.MYTJsonCollectionMeta;
import com.alsanix.android.util.MYTRaygunUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Parses the saved item pages of one collection, "collection_<id>_<page>.json", each holding a
 * "meta", a "collection" and an "items" node. The files stay in place.
 */
public class MYTParseCollectionItemsJob extends JSABackgroundJob.SimpleBackgroundJob<MYTDbCollection> {

    public static final String EXTRA_COLLECTION_ID = "EXTRA_COLLECTION_ID";

    public static Bundle buildBundle(int collectionId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLLECTION_ID, collectionId);
        return bundle;
    }

    @Override
    public MYTDbCollection execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        return execute(context, bundle.getInt(EXTRA_COLLECTION_ID));
    }

    /**
     * Collection 12, page 3 gives "collection_12_3.json".
     */
    public static String constructFileName(int collectionId, int page) {
        return constructFileNameMatcher(collectionId) + page + ".json";
    }

    /**
     * The trailing "_" keeps collection 1 apart from collection 12.
     */
    public static String constructFileNameMatcher(Integer collectionId) {
        return "collection_" + collectionId + "_";
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    public static MYTJsonCollectionMeta parseCollectionMeta(Context context, String fileName) {
        // Only the "meta" node is mapped; the rest of the page is read but ignored.
        try {
            ObjectMapper mapper = MYTApplication.getJsonMapper();
            JsonNode page = mapper.readTree(new File(context.getFilesDir(), fileName));
            return mapper.treeToValue(page.get("meta"), MYTJsonCollectionMeta.class);
        } catch (Exception e) {
            // A failure is logged and reported, then shows as null.
            Log.e("MYT", "Error parsing collection meta: " + fileName, e);
            MYTRaygunUtil.sendException(e);
            return null;
        }
    }

    /**
     * Never throws. Returns null for a null id, when no page file exists or on error. Without a
     * "collection" node the stored row is used, so saving keeps its name and dates.
     */
    public static MYTDbCollection execute(Context context, Integer collectionId) {
        // The id is an Integer so callers can pass a nullable value straight through.
        if (collectionId == null) {
            return null;
        }

        try {
            // pages in page order
            String matcher = constructFileNameMatcher(collectionId);
            // Keys are numbers, so page 10 sorts after page 9, not after page 1 as string order
            // would.
            TreeMap<Integer, File> pageFiles = new TreeMap<>();
            for (String fileName : context.getFilesDir().list()) {
                if (fileName.startsWith(matcher) && fileName.endsWith(".json")) {
                    // For "collection_12_3.json" the part between "collection_12_" and ".json" is
                    // "3". A part that is not a number throws, and the whole call then returns
                    // null.
                    int page = Integer.parseInt(fileName.substring(matcher.length(), fileName.length() - ".json".length()));
                    // A duplicate page number keeps the file listed last.
                    pageFiles.put(page, new File(context.getFilesDir(), fileName));
                }
            }
            if (pageFiles.isEmpty()) {
                return null;
            }

            ObjectMapper mapper = MYTApplication.getJsonMapper();
            MYTDbCollection collection = null;
            List<MYTDbCollectionItem> items = new ArrayList<>();
            // Items come out in page order, then in the order of each page's array.
            for (File pageFile : pageFiles.values()) {
                JsonNode page = mapper.readTree(pageFile);
                // The first page with a non-null "collection" node wins, and later ones are
                // ignored.
                if (collection == null && page.hasNonNull("collection")) {
                    collection = new MYTDbCollection(mapper.treeToValue(page.get("collection"), MYTJsonCollectionInfo.class));
                }
                if (page.has("items")) {
                    for (JsonNode item : page.get("items")) {
                        items.add(new MYTDbCollectionItem(mapper.treeToValue(item, MYTJsonCollectionItem.class)));
                    }
                }
            }

            if (collection == null) {
                // When neither a page nor the database has the collection, the parsed items are
                // dropped and null is returned.
                collection = MYTApplication.getDbHelper().getTable(MYTDbCollection.class).queryForId(collectionId);
            }
            if (collection != null) {
                // The parsed items replace any items on the row.
                collection.setItems(items);
            }
            return collection;

        } catch (Exception e) {
            Log.e("MYT", "Error parsing collection items: " + collectionId, e);
            MYTRaygunUtil.sendException(e);
            return null;
        }
    }

    @Override
    public MYTDbCollection handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
