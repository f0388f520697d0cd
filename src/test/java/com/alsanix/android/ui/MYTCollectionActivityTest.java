/*
 * These tests cover the Collections tab and a collection's map screen, against the test server
 * obtained once for the class. Each test launches the app first. showCollections switches
 * AsyncTasks to inline execution, reaches the home screen and selects the tab. openCollection
 * builds on it: it checks that the one listed collection has id 5 and keeps the activity and its
 * map in fields. markerTitles zooms the camera in to level 19 so that every item has its own
 * marker, then returns their titles sorted, which makes the checks independent of marker order.
 */
package com.alsanix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.server.MYTTestServer;
import com.alsanix.android.ui.collectionmap.MYTCollectionMapFragment;
import com.alsanix.android.ui.dialog.MYTMapCollectionItemSelectionDialogFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MYTCollectionActivityTest {

    private final MYTAppHost mHost = new MYTAppHost();
    /**
     * mActivity and mMap are set only by openCollection, so they stay null in tests that never
     * open a collection.
     */
    private MYTCollectionActivity mActivity;
    private GoogleMap mMap;

    /**
     * The server is obtained before any test launches the app, so startup and updates reach it
     * from the first request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        MYTTestServer.get();
    }

    /**
     * From the home screen, shows the Collections tab and returns its list. AsyncTasks run at once
     * from here on.
     */
    private View showCollections() {
        // AsyncTasks run inline from this point on, so the tab's list and the collection's items
        // are loaded by the time runUntil returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MYTHomeActivity home = mHost.runUntil(MYTHomeActivity.class);
        // The tab is found by its visible label, taken from the string resource so the lookup
        // follows the app's own wording.
        MYTAppHost.tap(home.getWindow().getDecorView(), home.getString(R.string.collections));
        // Runs the host a second time so the tab switch and its list load complete before the list
        // is read.
        mHost.runUntil(MYTHomeActivity.class);
        return home.findViewById(android.R.id.list);
    }

    /** The Collections tab lists the one collection; a tap opens it. */
    private void openCollection() {
        View list = showCollections();
        // The test server offers exactly one collection, so the list shows a single row.
        assertEquals(Arrays.asList("Museums and Cafes"), MYTAppHost.texts(list));
        MYTAppHost.tap(list, "Museums and Cafes");
        mActivity = mHost.runUntil(MYTCollectionActivity.class);
        // Id 5 is the same collection id the loading test puts into the parsing list.
        assertEquals(5, mActivity.getCollectionId());
        // The map comes from the fragment in R.id.map_container, which holds the markers the tests
        // click.
        mMap = ((MYTCollectionMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    @Test
    public void aCollectionBeingLoadedShowsSoAndATapMovesItUpTheQueue() {
        mHost.launch();
        View list = showCollections();
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        // Marks collection 5 as still being parsed. The runUntil call that follows redraws the
        // list, which adds a "Loading…" line under the collection's name.
        model.setParsingCollections(Collections.singletonList(5));
        model.setIsParsingCollectionItems(true);
        mHost.runUntil(MYTHomeActivity.class);

        assertEquals(Arrays.asList("Museums and Cafes", "Loading…"), MYTAppHost.texts(list));
        // A tap on a collection still being loaded puts it in the parsing queue and shows a toast.
        // No activity is started, so peekNextStartedActivity returns null.
        MYTAppHost.tap(list, "Museums and Cafes");
        assertTrue(model.getCollectionParsingQueue().contains(5));
        assertEquals("Collections are being loaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void mapShowsTheItemsNarrowedByCategoryAndSearch() {
        mHost.launch();
        openCollection();
        // At zoom 19 all three items of the collection have their own markers.
        assertEquals(Arrays.asList("Harbour Cafe", "Te Papa", "Wellington Museum"), markerTitles());

        Spinner categories = (Spinner) mActivity.findViewById(R.id.category_spinner);
        // Position 0 is the catch-all entry, and positions 1 and 2 are the collection's two
        // categories.
        assertEquals(Arrays.asList("All categories", "Cafes", "Museums"), Arrays.asList(
                categories.getItemAtPosition(0), categories.getItemAtPosition(1), categories.getItemAtPosition(2)));
        // Choosing Cafes leaves one of the three markers.
        categories.setSelection(1);
        mHost.runUntil(MYTCollectionActivity.class);
        assertEquals(Arrays.asList("Harbour Cafe"), markerTitles());

        // Category and search text apply together. Of the museums, only the one whose name
        // contains "papa" stays, so the match ignores case.
        categories.setSelection(2);
        ((EditText) mActivity.findViewById(R.id.search_edittext)).setText("papa");
        mHost.runUntil(MYTCollectionActivity.class);
        assertEquals(Arrays.asList("Te Papa"), markerTitles());
    }

    @Test
    public void clusterDialogAndMarkerOpenAnItemWithItsDetails() {
        mHost.launch();
        openCollection();
        // At zoom 2 the three items merge into one cluster, which is therefore the first and only
        // marker.
        zoom(2);
        Marker cluster = mMap.getMarkers().get(0);
        mMap.clickMarker(cluster);
        // Clicking the cluster's info window opens the item selection dialog. Unlike markerTitles,
        // the dialog lists the items in its own order, not sorted.
        mMap.clickInfoWindow(cluster);
        mHost.runUntil(MYTCollectionActivity.class);
        View dialog = ((MYTMapCollectionItemSelectionDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(MYTMapCollectionItemSelectionDialogFragment.TAG)).getView();
        assertEquals(Arrays.asList("Select an item", "Te Papa", "Harbour Cafe", "Wellington Museum"), MYTAppHost.texts(dialog));
        MYTAppHost.tap(dialog, "Te Papa");
        mHost.runUntil(MYTCollectionActivity.class);

        View detail = mActivity.findViewById(R.id.item_detail);
        // The detail texts are trimmed because the shown strings carry surrounding whitespace.
        assertEquals(Arrays.asList("Te Papa", "Te Papa in the city centre.", "Website"), trimmed(MYTAppHost.texts(detail)));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.item_imagepager).getVisibility());
        // For this item only the facebook and twitter buttons are VISIBLE; the email, phone and
        // web buttons are GONE.
        for (int id : new int[] {R.id.email_button, R.id.phone_button, R.id.web_button, R.id.facebook_button, R.id.twitter_button}) {
            boolean shown = id == R.id.facebook_button || id == R.id.twitter_button;
            assertEquals(shown ? View.VISIBLE : View.GONE, mActivity.findViewById(id).getVisibility());
        }
        MYTAppHost.tap(detail, "Website");
        // Tapping the detail's Website text starts an activity whose data is the item's web
        // address.
        assertEquals("https://www.example.com/101", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Back hides the open detail panel instead of leaving the activity, so the same detail
        // view can be checked afterwards.
        mActivity.onBackPressed();
        assertEquals(View.GONE, detail.getVisibility());

        zoom(19);
        // The loop keeps the last marker titled Harbour Cafe. At zoom 19 there is one, so cafe is
        // never null.
        Marker cafe = null;
        for (Marker marker : mMap.getMarkers()) {
            cafe = "Harbour Cafe".equals(marker.getTitle()) ? marker : cafe;
        }
        mMap.clickMarker(cafe);
        mMap.clickInfoWindow(cafe);
        mHost.runUntil(MYTCollectionActivity.class);
        // Tapping a single marker's info window opens the same detail view that the dialog opened.
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Harbour Cafe", ((TextView) mActivity.findViewById(R.id.name_textview)).getText().toString());
    }

    @Test
    public void checkForUpdatesAddsChangesAndDeletesItems() {
        mHost.launch();
        MYTHomeActivity home = mHost.runUntil(MYTHomeActivity.class);
        // The update check runs from the settings screen. openCollection then returns to the home
        // screen and opens the updated collection.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        MYTSettingsActivity settings = mHost.runUntil(MYTSettingsActivity.class);
        MYTAppHost.tap(settings.getWindow().getDecorView(), settings.getString(R.string.check_for_updates));
        openCollection();

        // Compared with the three names at first launch, these four reflect the items the update
        // added, changed and deleted.
        assertEquals(Arrays.asList("City Gallery", "Cuba Street Cafe", "Museum of Wellington", "Te Papa"), markerTitles());
    }

    /**
     * The sorted names of the items on the map, zoomed in so far that none are clustered.
     */
    private List<String> markerTitles() {
        // Zoom 19 undoes all clustering. getMarkers gives no set order, so the titles are sorted
        // before return.
        zoom(19);
        List<String> titles = new ArrayList<>();
        for (Marker marker : mMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private void zoom(float zoom) {
        // Only the zoom changes between calls; the camera is always centred on the collection's
        // area.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.29, 174.78), zoom));
    }

    /**
     * Returns a new list with each text trimmed and the order kept.
     */
    private static List<String> trimmed(List<String> texts) {
        List<String> trimmed = new ArrayList<>();
        for (String text : texts) {
            trimmed.add(text.trim());
        }
        return trimmed;
    }
}
