/*
 * Runs the config load job with no active network, so it works from the packaged app data. It
 * checks the language file, tours, info pages, colour palette, geofences and the collections
 * service the load starts. Further runs show a second launch reading tours from the database, and
 * an update keeping the download and geofence state of earlier rows while dropping a tour no
 * longer listed. A last case shows a page without a position sorting first.
 */
package com.alsanix.android.local.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.eo.object.MYTAppPageParent;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class MYTLoadConfigJobTest {

    private Context mContext;
    private MYTApplicationModel mModel;
    private Dao<MYTTour, Integer> mTourTable;

    /**
     * Clearing the active network info makes every load in these tests run offline.
     */
    @Before
    public void setUp() {
        mContext = MYTApplication.getContext();
        mModel = MYTApplication.getApplicationModel();
        mTourTable = MYTApplication.getDbHelper().getTable(MYTTour.class);
        // no network
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Idling the main looper after execute lets anything the job posted to the handler run before
     * the test reads the model.
     */
    private List<MYTTour> loadConfig() throws Exception {
        List<MYTTour> tours = new MYTLoadConfigJob().execute(mContext, MYTLoadConfigJob.buildBundle(true), new Handler(Looper.getMainLooper()), null);
        ShadowLooper.idleMainLooper();
        return tours;
    }

    @Test
    public void firstLaunchWithoutNetworkLoadsThePackagedConfigAndALaterLaunchTheDatabase() throws Exception {
        List<MYTTour> tours = loadConfig();

        assertTrue(new File(mContext.getFilesDir(), "app_de.json").exists());
        assertFalse(mModel.isFirstLaunch());
        // a group of two tours, saved and read back with the cover images set up
        assertEquals(3, mTourTable.countOf());
        assertEquals(1, tours.size());
        assertEquals(tours, mModel.getTours());
        assertTrue(mModel.hasTours());
        // getTour looks tours up by version group ID; the walk's own ID is 21, as the rows in the
        // update test show.
        MYTTour walk = mModel.getTour(31);
        assertEquals("Waterfront Walk", walk.mName);
        assertEquals("assets://images/tour_21.png", walk.mThumbImageLarge);

        List<MYTAppPageParent> pages = mModel.getAppPages();
        assertEquals(2, pages.size());
        assertEquals("de", pages.get(1).mLanguage);
        assertEquals("Über uns", pages.get(1).mPages.get(0).mTitle);
        assertEquals("#1E5A8C", mModel.getColorPalette().mTitleBar);

        assertTrue(mModel.hasGeoFences());
        List<MYTDbGeoFence> geofences = MYTGetGeofencesDbJob.execute();
        assertEquals(1, geofences.size());
        assertEquals("You are near Te Papa", geofences.get(0).getNotificationText());

        // the collections load follows
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains every queued service start; the test only asserts that the collections load
        // service is among them.
        while ((intent = shadowOf(MYTApplication.getApplication()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(MYTLocalJobUtil.LoadCollectionsIntentService.class.getName()));

        // a later launch takes the tours from the database
        walk.mDownloaded = true;
        mTourTable.update(walk);
        final List<Object> states = new ArrayList<>();
        mModel.registerListener(new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                if (MYTApplicationModel.INITIALISATION_EVENT.equals(event.getPropertyName())) {
                    states.add(event.getValue());
                }
            }
        });
        // The listener is registered after the first load, so states holds only this run's events.
        loadConfig();
        assertEquals(Arrays.asList(MYTLoadConfigJob.State.APP_STARTED, MYTLoadConfigJob.State.IS_FIRST_TIME,
                MYTLoadConfigJob.State.LOAD_CONFIG_DB), states);
        assertTrue(mModel.getTour(31).isDownloaded());
    }

    @Test
    public void anAppUpdateKeepsTheDownloadedTourAndTriggeredGeofenceAndDropsRemovedTours() throws Exception {
        // With the first-launch preference cleared, the load runs over the rows already in the
        // table.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(MYTApplicationModel.IS_FIRST_LAUNCH_PREF, false).commit();
        // the rows an earlier version left
        MYTTour group = tour(20, 0, MYTTour.TYPE_GROUP, null);
        MYTTour walk = tour(21, 31, MYTTour.TYPE_TOUR, group);
        walk.mDownloaded = true;
        walk.mCurrentVersion = 1;
        mTourTable.update(walk);
        // Tour 29 under version group 39 is not in the packaged config; the count of three after
        // the load, the same as a clean first launch, shows it was dropped.
        tour(29, 39, MYTTour.TYPE_TOUR, null);
        // The triggered flag survives the load, while the notification text comes from the
        // packaged config.
        MYTInsertOrUpdateGeofenceDbJob.execute(new MYTDbGeoFence(1, "Te Papa", null, null, 0d, 0d, 10).setTriggered(true));

        loadConfig();

        assertFalse(mModel.hasAppUpdated());
        assertEquals(3, mTourTable.countOf());
        MYTTour updated = mModel.getTour(31);
        // The same primary key shows that the existing row was updated rather than replaced.
        assertEquals(walk.mPrimaryKey, updated.mPrimaryKey);
        assertEquals("Waterfront Walk", updated.mName);
        assertTrue(updated.isDownloaded());
        // A delta of 0 compares the stored version as a number: version 1, set before the load, is
        // kept.
        assertEquals(1, updated.mCurrentVersion, 0);
        MYTDbGeoFence geofence = MYTGetGeofencesDbJob.execute().get(0);
        assertTrue(geofence.isTriggered());
        assertEquals("You are near Te Papa", geofence.getNotificationText());
    }

    @Test
    public void anInfoPageWithoutAPositionComesFirst() throws Exception {
        // The first load writes app.json to the files dir; the edit removes the first page's
        // position before the second load reads the file again.
        loadConfig();
        File appJson = new File(mContext.getFilesDir(), "app.json");
        ObjectNode json = (ObjectNode) MYTApplication.getJsonMapper().readTree(appJson);
        ((ObjectNode) json.get("pages").get(0)).remove("position");
        MYTApplication.getJsonMapper().writeValue(appJson, json);

        loadConfig();

        assertEquals("About", mModel.getAppPages().get(0).mPages.get(0).mTitle);
    }

    /**
     * Creates a tour row whose position equals its ID and whose five image fields all hold the
     * same old URL.
     */
    private MYTTour tour(int id, int versionGroupId, String type, MYTTour parent) throws Exception {
        MYTTour tour = new MYTTour();
        tour.mID = id;
        tour.mVersionGroupID = versionGroupId;
        tour.mType = type;
        tour.mPosition = id;
        tour.mParentTour = parent;
        tour.mThumbImageSmall = tour.mThumbImageLarge = tour.mHeaderImagePhone = tour.mHeaderImagePortrait
                = tour.mHeaderImageLandscape = "http://old/" + id + ".png";
        mTourTable.create(tour);
        return tour;
    }
}
