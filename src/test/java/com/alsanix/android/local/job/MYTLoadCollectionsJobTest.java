/*
 * Runs the collections load job on the app data packaged in assets and checks the copied
 * collection file, the model's flags, the stored collection and categories, and the map query with
 * and without a category and a search term. Without app data on the model, the job returns false.
 */
package com.alsanix.android.local.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.ui.collectionmap.MYTMapCollectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MYTLoadCollectionsJobTest {

    /**
     * Fetches map items of collection 5; a null category or search term leaves that filter off, so
     * the query with both null returns all three items.
     */
    private static List<MYTMapCollectionItem> mapItems(MYTDbCategory category, String searchTerm) throws Exception {
        return new MYTGetCollectionItemsForMapDbJob().execute(MYTApplication.getContext(),
                MYTGetCollectionItemsForMapDbJob.buildBundle(5, category, searchTerm), null, null);
    }

    @Test
    public void firstLaunchParsesThePackagedCollectionsForTheMap() throws Exception {
        Context context = MYTApplication.getContext();
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        model.setAppData(MYTApplication.getJsonMapper().readValue(context.getAssets().open("app.json"), MYTAppData.class));

        assertTrue(new MYTLoadCollectionsJob().execute(context, MYTLoadCollectionsJob.buildBundle(true, true), null, null));

        assertTrue(new File(context.getFilesDir(), "collection_5_1.json").exists());
        assertTrue(model.hasCollections());
        assertFalse(model.isFirstCollectionsLaunch());
        List<MYTDbCollection> collections = new MYTGetCollectionsDbJob().execute(context, null, null, null);
        assertEquals("Museums and Cafes", collections.get(0).getName());

        List<MYTDbCategory> categories = new MYTGetCategoriesDbJob().execute(context, MYTGetCategoriesDbJob.buildBundle(5), null, null);
        assertEquals(2, categories.size());
        // Index 1 relies on the order the categories job returns, in which Museums comes second of
        // the two.
        MYTDbCategory museums = categories.get(1);
        assertEquals("Museums", museums.getName());

        assertEquals(3, mapItems(null, null).size());
        assertEquals(2, mapItems(museums, null).size());
        // "PAPA" finds "Te Papa", so the name search ignores case, while "Cafe" finds nothing
        // because the search runs only within the Museums category.
        List<MYTMapCollectionItem> found = mapItems(museums, "PAPA");
        assertEquals(1, found.size());
        assertEquals("Te Papa", found.get(0).name);
        assertEquals(-41.2905, found.get(0).latitude, 0);
        assertEquals(0, mapItems(museums, "Cafe").size());
    }

    @Test
    public void aLoadWithoutAppDataReportsFailure() throws Exception {
        assertFalse(new MYTLoadCollectionsJob().execute(MYTApplication.getContext(), MYTLoadCollectionsJob.buildBundle(true, false), null, null));
    }
}
