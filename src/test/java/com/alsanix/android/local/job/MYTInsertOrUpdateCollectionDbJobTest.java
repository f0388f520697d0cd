/*
 * Saves items parsed from JSON through the insert-or-update job and reads one back with the
 * single-item job. Row counts then check that a second save replaces child rows, and that items or
 * collections carrying deleted_at are removed together with their media objects, actions, category
 * joins and any category left unused.
 */
package com.alsanix.android.local.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.database.model.MYTDbCollectionItemCategoryJoin;
import com.alsanix.android.eo.database.model.MYTDbMediaObject;
import com.alsanix.android.eo.database.model.MYTDbPotentialAction;
import com.alsanix.android.server.model.MYTJsonCollectionInfo;
import com.alsanix.android.server.model.MYTJsonCollectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MYTInsertOrUpdateCollectionDbJobTest {

    /**
     * The JSON is written with single quotes and turned into double quotes before Jackson parses
     * it; deletedAt goes in unquoted, so callers pass "null" or a quoted timestamp, and categories
     * is a list of quoted names. Each item gets one image, two contact points and one view action.
     */
    private static MYTDbCollectionItem item(int id, String deletedAt, String categories) throws Exception {
        String json = "{'id':" + id + ",'name':'Item " + id + "','latitude':-41.29,'longitude':174.78,'deleted_at':" + deletedAt
                + ",'media_objects':[{'@type':'ImageObject','collection_list_url':'http://x/" + id + ".png'}]"
                + ",'contact_points':[{'contact_type':'Facebook','url':'http://fb/" + id + "'},{'contact_type':'Email','url':'x'}]"
                + ",'potential_actions':[{'@type':'ViewAction','name':'Website','target':'http://web/" + id + "'}]"
                + ",'categories':[" + categories + "]}";
        return new MYTDbCollectionItem(MYTApplication.getJsonMapper().readValue(json.replace('\'', '"'), MYTJsonCollectionItem.class));
    }

    /**
     * Every save targets collection 5; passing a deletion time with no items is how the last step
     * deletes the whole collection.
     */
    private static boolean save(String deletedAt, MYTDbCollectionItem... items) {
        MYTJsonCollectionInfo info = new MYTJsonCollectionInfo();
        info.mId = 5;
        info.mDeletedAt = deletedAt;
        MYTDbCollection collection = new MYTDbCollection(info);
        collection.setItems(Arrays.asList(items));
        return MYTInsertOrUpdateCollectionDbJob.execute(collection);
    }

    private static long count(Class<?> table) throws Exception {
        return MYTApplication.getDbHelper().getTable(table).countOf();
    }

    @Test
    public void itemFromJsonIsSavedAndReadBackWithItsMediaCategoriesAndActions() throws Exception {
        assertTrue(save(null, item(101, "null", "'Museums','Free'"), item(102, "null", "'Cafes','Free'")));

        MYTDbCollectionItem saved = new MYTGetCollectionItemDbJob().execute(MYTApplication.getContext(),
                MYTGetCollectionItemDbJob.buildBundle(101), null, null);
        assertEquals("Item 101", saved.getName());
        assertEquals("http://x/101.png", saved.getCollectionListImageUrl());
        // Of the item's two contact points, the Facebook one supplies this URL.
        assertEquals("http://fb/101", saved.getFacebookUrl());
        assertEquals("http://web/101", saved.getPotentialActions().get(0).getTarget());
        assertEquals(2, saved.getCategories().size());
        assertEquals("Museums", saved.getCategories().get(0).getCategory().getName());
        assertEquals(3, count(MYTDbCategory.class)); // "Free" is shared

        // Saving again replaces the children; an item with deleted_at goes with its children and
        // the category only it used.
        assertTrue(save(null, item(101, "null", "'Museums','Free'"), item(102, "'2016-06-01T10:00:00.000+0000'", "")));
        assertNull(MYTApplication.getDbHelper().getTable(MYTDbCollectionItem.class).queryForId(102));
        // Item 101 alone remains, with one media object, one action and two category joins; Cafes,
        // used only by item 102, is gone, leaving two categories.
        assertEquals(1, count(MYTDbMediaObject.class));
        assertEquals(1, count(MYTDbPotentialAction.class));
        assertEquals(2, count(MYTDbCollectionItemCategoryJoin.class));
        assertEquals(2, count(MYTDbCategory.class));

        // a deleted collection goes with all it holds
        assertTrue(save("2016-06-01T10:00:00.000+0000"));
        // Summing the six tables checks in one assertion that nothing of collection 5 is left.
        assertEquals(0, count(MYTDbCollection.class) + count(MYTDbCollectionItem.class) + count(MYTDbMediaObject.class)
                + count(MYTDbPotentialAction.class) + count(MYTDbCollectionItemCategoryJoin.class) + count(MYTDbCategory.class));
    }
}
