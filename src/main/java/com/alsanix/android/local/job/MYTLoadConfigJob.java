/*
 * Runs a state machine at startup that brings up the app's configuration: each state is announced
 * to the application model and handled by one process method, which returns the next state, until
 * SUCCESS or ERROR. Which config is used depends on first launch, app update, network and the
 * check-for-updates flag: a fresh download, the packaged asset copy, or what is already in the
 * database. Loading a config file rebuilds the app data, colour palette, per-language pages,
 * geofences and the tour tree, then saves the tours to the database. The database path restores
 * app data without tours and reads the tours back. Whatever the outcome, the final tour list is
 * sorted and published on the application model, and collection loading is started.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTAppPageParent;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.server.job.MYTDownloadAppDataFileJob;
import com.alsanix.android.server.model.MYTJsonGeoFence;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

/**
 * Job for parsing downloaded config file and setting up database and memory models
 */
public class MYTLoadConfigJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTTour>> {

    /**
     * Bundle key read in execute; when true and the network is up, the job downloads fresh config
     * files before loading anything.
     */
    public static final String EXTRA_CHECK_FOR_UPDATES = "EXTRA_CHECK_FOR_UPDATES";

    /**
     * Top-level tours that the job returns; set by the file, save or database steps, and published
     * to the application model at the end whether or not they were set.
     */
    private List<MYTTour> mTours;
    private boolean mCheckForUpdates;
    /**
     * Set once the packaged asset copy has run, so that a failed parse after that copy ends in
     * ERROR instead of going back to the first-time check.
     */
    private boolean mPackagedConfigCopied;

    /**
     * SUCCESS and ERROR are terminal: the loop in execute exits on them, so neither is passed to a
     * process method or dispatched as an initialisation event from inside the loop.
     */
    public enum State {
        APP_STARTED,
        IS_FIRST_TIME,
        DOWNLOAD_CONFIG,
        COPY_PACKAGED_CONFIG,
        LOAD_CONFIG_FILE,
        SAVE_CONFIG_DB,
        LOAD_CONFIG_DB,
        ERROR,
        SUCCESS
    }

    /**
     * Packs the only option that execute reads from its bundle.
     */
    public static Bundle buildBundle(boolean checkForUpdates){
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_CHECK_FOR_UPDATES, checkForUpdates);
        return bundle;
    }

    @Override
    public List<MYTTour> execute(Context context, Bundle bundle, Handler respondOn, JSAStoppableProcess parent) throws Exception {
        MYTFileUtil.createNoMediaFile();
        mCheckForUpdates = bundle.getBoolean(EXTRA_CHECK_FOR_UPDATES);
        // Reset on each run, so the ERROR-or-retry choice in processLoadAppDataFile only sees a
        // copy made during this run.
        mPackagedConfigCopied = false;
        State state = State.APP_STARTED;
        // Example with no network on a normal launch: APP_STARTED, IS_FIRST_TIME, LOAD_CONFIG_DB,
        // SUCCESS. After an update, with network and the check flag set: APP_STARTED,
        // DOWNLOAD_CONFIG, LOAD_CONFIG_FILE, SAVE_CONFIG_DB, SUCCESS. Retries pass through
        // IS_FIRST_TIME, and a failed file load after a packaged copy goes to ERROR, so the loop
        // ends.
        while (state != State.SUCCESS && state != State.ERROR) {
            if (MYTApplication.isDebugging()) {
                JSALogUtil.i("MYTLoadConfigJob.State = " + state);
            }
            // Listeners on the application model see each non-terminal state before it is handled.
            MYTApplication.getApplicationModel().dispatchInitialisationEvent(state);
            switch (state) {
                case APP_STARTED:
                    state = processAppStarted(context, respondOn, parent);
                    break;
                case IS_FIRST_TIME:
                    state = processIsFirstTime();
                    break;
                case DOWNLOAD_CONFIG:
                    state = processDownloadAppData(context, respondOn, parent);
                    break;
                case COPY_PACKAGED_CONFIG:
                    state = processCopyPackagedAppData(context);
                    break;
                case LOAD_CONFIG_FILE:
                    state = processLoadAppDataFile(context, respondOn, parent);
                    break;
                case SAVE_CONFIG_DB:
                    state = processSaveToursToDatabase(context, respondOn, parent);
                    break;
                case LOAD_CONFIG_DB:
                    // This step logs its own exceptions and does not rethrow them, so the tour
                    // query below alone decides between SUCCESS and ERROR.
                    loadAppDataWithoutTours(context, respondOn, parent); // restore app data (images, colours, pages etc.) without the tours
                    state = processLoadToursFromDatabase();
                    break;
                default:
                    break;
            }
        }
        if (MYTApplication.isDebugging()) {
            JSALogUtil.i("MYTLoadConfigJob.State (JOB FINISHED) = " + state);
        }

        // read the app update flag before it is cleared below
        boolean isAppUpdated = MYTApplication.getApplicationModel().hasAppUpdated();

        // Launch flags are cleared only on SUCCESS. A failed run therefore takes the first-launch
        // or update path again next time, because processAppStarted and processIsFirstTime check
        // these flags.
        if (state == State.SUCCESS) {
            if (MYTApplication.getApplicationModel().isFirstLaunch()) {
                MYTApplication.getApplicationModel().clearFirstLaunch();
                MYTApplication.getApplicationModel().clearAppUpdated();
            }
            else if (MYTApplication.getApplicationModel().hasAppUpdated())
            {
                MYTApplication.getApplicationModel().clearAppUpdated();
            }
        }

        if (mTours != null) {
            Collections.sort(mTours); // Sort top-level Tours
        }
        // Published on every outcome, including the list left after an ERROR.
        MYTApplication.getApplicationModel().setTours(mTours, true);
        MYTApplication.getApplicationModel().setHasTours(!JSAArrayUtil.isEmpty(mTours));

        // Collection loading starts on every outcome and gets the update flag as it was read
        // before clearing.
        MYTLocalJobUtil.LoadCollectionsIntentService.startService(context, mCheckForUpdates, isAppUpdated);

        return mTours;
    }

    /**
     * Makes sure app data exists before choosing between download and local config. When
     * MYTParseAppDataJobOld is needed, an exception or a false result from it ends the job in
     * ERROR.
     */
    private State processAppStarted(Context context, final Handler respondOn, JSAStoppableProcess parent) {
        if (MYTApplication.getApplicationModel().getAppData() == null
                || MYTApplication.getApplicationModel().isFirstLaunch()
                || MYTApplication.getApplicationModel().hasAppUpdated()) {//no app data yet, first launch or app update
            //MYTParseAppDataJobOld will run on current thread, no need to create a new one
            boolean isSaved = false;
            try {
                MYTParseAppDataJobOld parseAppDataJob = new MYTParseAppDataJobOld();
                isSaved = parseAppDataJob.execute(context, null, respondOn, parent);
            } catch (Exception e) {
                Log.e("MYT", "Exception MYTParseAppDataJobOld: ", e);
                MYTRaygunUtil.sendException(e);
            }
            if (!isSaved) { // Couldn't parse initial config file
                return State.ERROR;
            }
        }

        // DOWNLOAD_CONFIG is reached only with both a network connection and the check flag; every
        // other case goes to IS_FIRST_TIME.
        if (JSANetworkUtil.isNetworkConnected(context)) {
            if (mCheckForUpdates) {
                if (MYTApplication.isDebugging()) {
                    JSALogUtil.currentMethod("Checking for updated app.json");
                }
                return State.DOWNLOAD_CONFIG;
            } else {
                return State.IS_FIRST_TIME; // No need to check for app.json file update, go straight to try load existing file or database
            }
        } else { // No network, check if first launch or app update then exit or try load existing file from disk or database
            return State.IS_FIRST_TIME;
        }
    }

    /**
     * Picks the local source: the packaged asset after a first launch or an update, otherwise the
     * tours already saved in the database.
     */
    private State processIsFirstTime() {
        if (MYTApplication.getApplicationModel().isFirstLaunch() ||
                MYTApplication.getApplicationModel().hasAppUpdated()) {//first launch, copy initial app.json from assets
            return State.COPY_PACKAGED_CONFIG;
        }
        else {
            return State.LOAD_CONFIG_DB;
        }
    }

    //try to download app.json from server
    private State processDownloadAppData(Context context, final Handler respondOn, JSAStoppableProcess parent) {
        boolean isDownloaded = false;
        try {
            MYTDownloadAppDataFileJob downloadConfigJob = new MYTDownloadAppDataFileJob();
            isDownloaded = downloadConfigJob.execute(context, null, respondOn, parent);
        } catch (Exception e) {
            Log.e("MYT", "Exception MYTDownloadConfigFileJob processDownloadAppData", e);
            MYTRaygunUtil.sendException(e);
        }
        if (isDownloaded) {//success, set last sync time and continue to parse downloaded app.json
            // The update time is recorded as soon as the primary file downloads, before any
            // language file is tried.
            MYTApplication.getApplicationModel().setLastUpdateTime(System.currentTimeMillis());
            return processDownloadSupportedLanguagesAppData(context, respondOn, parent);
        }
        else { //failed, try load existing app.json file from disk
            return State.IS_FIRST_TIME;
        }
    }

    //try to download app.json files from server for each supported language
    private State processDownloadSupportedLanguagesAppData(Context context, final Handler respondOn, JSAStoppableProcess parent) {
        // Parses the just-downloaded primary file only to learn which languages to fetch; a parse
        // exception falls back to local config.
        MYTParseAppDataJob primaryAppJsonJob = new MYTParseAppDataJob();
        MYTAppData primaryAppData = null;
        try {
            primaryAppData = primaryAppJsonJob.execute(context, null, respondOn, parent);
        } catch (Exception e) {
            return State.IS_FIRST_TIME;
        }

        List<String> supportedLanguages = primaryAppData.getSupportedLanguages();
        boolean isLanguageDownloaded = true; // If any one app.json file download fails, fall back to the existing config
        // Every language is tried even after one fails. Example: languages [en, fr] with fr
        // failing gives true & false = false, so IS_FIRST_TIME; an empty list keeps true and goes
        // to LOAD_CONFIG_FILE.
        for (String lang : supportedLanguages) {
            MYTDownloadAppDataFileJob downloadConfigJob;
            try {
                downloadConfigJob = new MYTDownloadAppDataFileJob();
                // The results are joined with &=, so one false keeps the result false.
                isLanguageDownloaded &= downloadConfigJob.execute(context,
                        MYTParseAppDataJob.buildBundle(lang),
                        respondOn,
                        parent);
            } catch (Exception e) {
                Log.e("MYT", "Exception MYTDownloadConfigFileJob [language : " + lang + "]", e);
                // An exception counts as a failed download for that language.
                isLanguageDownloaded = false;
                ArrayList<String> extraInfo = new ArrayList<>();
                extraInfo.add("AppPage Language : " + lang);
                MYTRaygunUtil.sendException(e, extraInfo);
            }
        }
        return isLanguageDownloaded ? State.LOAD_CONFIG_FILE : State.IS_FIRST_TIME;
    }

    /**
     * Copies config assets from the root of the assets folder into internal storage, then hands
     * over to LOAD_CONFIG_FILE on success.
     */
    private State processCopyPackagedAppData(Context context) {
        boolean isCopied = false;
        try {
            String[] files = context.getAssets().list("");
            for (int i = 0; i < files.length; i++) {
                // Matching is by substring, so any asset whose name contains both "app" and "json"
                // is copied. isCopied keeps the result of the last match, and no match leaves it
                // false, which leads to ERROR.
                if (files[i].contains("app") && files[i].contains("json")) {
                    isCopied = copyAppDataFromAssets(context, files[i]);
                }
            }
        } catch (Exception e) {
            Log.e("MYT", "Exception copying APP_JSON_FILE file: ", e);
            MYTRaygunUtil.sendException(e);
        }

        mPackagedConfigCopied = isCopied;
        return isCopied ? State.LOAD_CONFIG_FILE : State.ERROR;
    }

    /**
     * Builds the whole in-memory model from the parsed config file: carries values over from the
     * previous app data, starts image fetching, then sets the colour palette, language pages and
     * geofences. It then takes the tours and links them to their parents.
     */
    private State processLoadAppDataFile(Context context, final Handler respondOn, JSAStoppableProcess parent) {
        try {
            MYTAppData oldAppData = MYTApplication.getApplicationModel().getAppData(); // Will be null on initial creation
            MYTParseAppDataJob parseAppJsonJob = new MYTParseAppDataJob();
            MYTAppData appData = parseAppJsonJob.execute(context, null, respondOn, parent);
            appData.copyColorValues();
            // Runs before setAppData at the end of this method, so oldAppData is still the
            // previous model here.
            appData.copyValues(oldAppData);
            MYTServerRequestUtil.FetchAppImagesIntentService.startService(context, appData.mImagesData);
            MYTColorPalette colorPalette = new MYTColorPalette(appData);
            MYTApplication.getApplicationModel().setColorPalette(colorPalette);
            setupAppPages(appData, context, respondOn, parent);
            parseGeoFences(appData, context,  respondOn, parent);

            // Tours are taken from appData before clearLists is called on it and before the new
            // app data is stored.
            mTours = appData.mTours;
            MYTApplication.getApplicationModel().resetImagesPreCached();
            appData.clearLists();
            MYTApplication.getApplicationModel().setAppData(appData);

            if (mTours != null) {
                // Top-level tours get a null parent; only nested sub-tours get a parent id.
                configureTours(mTours, /* parentTour */ null);
            }
        } catch (Exception e) {
            // Any failure above is only logged; the return below decides the next state from
            // whether mTours was set.
            Log.e("MYT", "Exception loading file: ", e);
            MYTRaygunUtil.sendException(e);
        }

        // With no tours, the first launch or the packaged config ends in ERROR. Otherwise it goes
        // back to the first-time check, which then loads from the database, or copies the
        // packaged config after an update.
        return mTours != null ? State.SAVE_CONFIG_DB : MYTApplication.getApplicationModel().isFirstLaunch() || mPackagedConfigCopied ? State.ERROR : State.IS_FIRST_TIME;
    }

    /**
     * Builds one page set per language, primary first, and stores the list on the application
     * model. Example: primary en with supported [en, fr, de] gives en, fr, de; if the fr file
     * fails to parse, it is logged and the list is en, de.
     */
    private void setupAppPages(MYTAppData appData, Context context, final Handler respondOn, JSAStoppableProcess parent) {
        Collections.sort(appData.getPages());
        MYTAppPageParent appPageParentPrimary = new MYTAppPageParent(appData.mPrimaryLanguage, appData.getPages());
        ArrayList<MYTAppPageParent> appPagesArray = new ArrayList<>();
        appPagesArray.add(appPageParentPrimary);

        for (String lang : appData.getSupportedLanguages()) {
            try {
                if (!lang.equals(appData.mPrimaryLanguage)) { // no need to reload primary language page
                    MYTParseAppDataJob parseAppJsonJob = new MYTParseAppDataJob();
                    // Reassigning the parameter changes only this method's reference; the caller's
                    // appData object stays as it was.
                    appData = parseAppJsonJob.execute(context, MYTParseAppDataJob.buildBundle(lang), respondOn, parent);
                    Collections.sort(appData.getPages());
                    MYTAppPageParent appPageParent = new MYTAppPageParent(lang, appData.getPages());
                    appPagesArray.add(appPageParent);
                }
            } catch (Exception e) {
                Log.e("MYT", "Exception loading AppJson file [language: "+lang+"]", e);
                ArrayList<String> extraInfo = new ArrayList<>();
                extraInfo.add("AppPage Language : "+lang);
                MYTRaygunUtil.sendException(e, extraInfo);
            }
        }

        MYTApplication.getApplicationModel().setAppPages(appPagesArray);
    }

    /**
     * Rebuilds the stored geofences from the config and keeps each fence's triggered flag when a
     * fence with the same id was already stored. Example: stored a (triggered) and c, config a and
     * b, gives stored a (triggered) and b (not triggered); c is dropped.
     */
    private void parseGeoFences(MYTAppData appData, Context context, final Handler respondOn, JSAStoppableProcess parent) {
        List<MYTJsonGeoFence> jsonGeofences = appData.getGeoFences();
        ArrayList<MYTDbGeoFence> currentDbGeofences = getGeoFencesFromDatabase();

        ArrayList<MYTDbGeoFence> newDbGeofences = JSAArrayUtil.map(jsonGeofences, new JSAArrayUtil.MapFunction<MYTJsonGeoFence, MYTDbGeoFence>() {
            @Override
            public MYTDbGeoFence map(MYTJsonGeoFence jsonGeoFence) {
                boolean isTriggered = false;
                // Linear search for each fence, so the cost grows with config fences times stored
                // fences.
                for (MYTDbGeoFence currentDbGeofence : currentDbGeofences) {
                    if (currentDbGeofence.getId().equals(jsonGeoFence.getId())) {
                        isTriggered = currentDbGeofence.isTriggered();
                        break;
                    }
                }
                return new MYTDbGeoFence(jsonGeoFence).setTriggered(isTriggered);
            }
        });

        updateGeofencesInDatabase(newDbGeofences);

        boolean hasGeofences = !JSAArrayUtil.isEmpty(newDbGeofences);
        MYTApplication.getApplicationModel().setHasGeofences(hasGeofences);
    }

    private ArrayList<MYTDbGeoFence> getGeoFencesFromDatabase() {
        ArrayList<MYTDbGeoFence> geofences = new ArrayList<>();
        List<MYTDbGeoFence> dbGeofences = MYTGetGeofencesDbJob.execute();
        geofences.addAll(dbGeofences);

        return geofences;
    }

    /**
     * Deletes every stored fence before inserting, so the table ends with exactly the given list;
     * parseGeoFences does not use the returned insert result.
     */
    private Boolean updateGeofencesInDatabase(ArrayList<MYTDbGeoFence> newDbGeofences) {
        MYTDeleteGeofencesDbJob.execute(); // remove old collection
        return MYTInsertOrUpdateGeofencesDbJob.execute(newDbGeofences);
    }

    /**
     * Saves the parsed tour tree, then replaces mTours with the top-level rows read back from the
     * database, in ascending position order. The next state depends only on the save result: if
     * the save succeeded and the read-back throws, mTours stays the parsed list and the state is
     * still SUCCESS.
     */
    private State processSaveToursToDatabase(Context context, final Handler respondOn, JSAStoppableProcess parent) {
        boolean isSaved = false;
        try {
            MYTSaveConfigDBJob saveconfigJob = new MYTSaveConfigDBJob();
            isSaved = saveconfigJob.execute(context, MYTSaveConfigDBJob.buildBundle(mTours), respondOn, parent);

            // reload the top-level tours from the database ordered by position
            Dao<MYTTour, Integer> dao = MYTApplication.getDbHelper().getTable(MYTTour.class);
            QueryBuilder<MYTTour, Integer> query = dao.queryBuilder().orderBy(MYTTour.POSITION_COLUMN, true);
            query.where().isNull(MYTTour.PARENT_TOUR_COLUMN);
            mTours = query.query();
        } catch (Exception e) {
            Log.e("MYT", "Exception saving tours to database: ", e);
            MYTRaygunUtil.sendException(e);
        }
        return isSaved ? State.SUCCESS : State.ERROR;
    }

    /**
     * Reads top-level tours (no parent) in ascending position order. An empty result still counts
     * as SUCCESS; ERROR comes only when mTours is still null after the query.
     */
    private State processLoadToursFromDatabase() {
        try {
            Dao<MYTTour, Integer> dao = MYTApplication.getDbHelper().getTable(MYTTour.class);
            QueryBuilder<MYTTour, Integer> query = dao.queryBuilder().orderBy(MYTTour.POSITION_COLUMN, true); // reload with order by on position
            query.where().isNull(MYTTour.PARENT_TOUR_COLUMN);
            mTours = query.query();
        } catch (Exception e) {
            Log.e("MYT", "Exception loading tours from database: ", e);
            MYTRaygunUtil.sendException(e);
        }

        return mTours != null ? State.SUCCESS : State.ERROR;
    }

    /**
     * Same app-data setup as processLoadAppDataFile, without tours and without rewriting
     * geofences; the geofence flag comes from the fences already stored.
     */
    private void loadAppDataWithoutTours(Context context, final Handler respondOn, JSAStoppableProcess parent) {
        try {
            MYTAppData oldAppData = MYTApplication.getApplicationModel().getAppData(); // Will be null on initial creation
            MYTParseAppDataJob parseAppJsonJob = new MYTParseAppDataJob();
            MYTAppData appData = parseAppJsonJob.execute(context, null, respondOn, parent);
            appData.copyColorValues();
            appData.copyValues(oldAppData);
            MYTServerRequestUtil.FetchAppImagesIntentService.startService(context, appData.mImagesData);
            MYTColorPalette colorPalette = new MYTColorPalette(appData);
            MYTApplication.getApplicationModel().setColorPalette(colorPalette);
            setupAppPages(appData, context, respondOn, parent);

            ArrayList<MYTDbGeoFence> geofences = getGeoFencesFromDatabase();
            boolean hasGeofences = !JSAArrayUtil.isEmpty(geofences);
            MYTApplication.getApplicationModel().setHasGeofences(hasGeofences);

            appData.clearLists();
            MYTApplication.getApplicationModel().setAppData(appData);
        } catch (Exception e) {
            Log.e("MYT", "Exception loading config file: ", e);
            MYTRaygunUtil.sendException(e);
        }
    }

    /**
     * Called for exceptions that escape execute; the error is reported and the tour list returned
     * is null.
     */
    @Override
    public List<MYTTour> handleException(Context context, Bundle bundle, Exception e, Handler respondOn, JSAStoppableProcess parent) {
        Log.e("MYT", "Exception loading config file: ", e);
        MYTRaygunUtil.sendException(e);
        return null;
    }

    /**
     * Copies one asset into the app's internal files folder under the same name, replacing any
     * earlier copy. Errors while opening or copying return false. An IOException while closing in
     * finally reaches processCopyPackagedAppData, which logs it and leaves isCopied unchanged.
     */
    private boolean copyAppDataFromAssets(Context context, String fileName) throws IOException {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fileName);
            File outFile = new File(context.getFilesDir(), fileName);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            return true;
        } catch (IOException e) {
            Log.e("tag", "Failed to move file from assets to local storage: " + fileName, e);
            MYTRaygunUtil.sendException(e);
            return false;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Streams in 1024-byte chunks until read returns -1 and writes only the bytes read in each
     * pass, so the last partial chunk is not padded.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Walks the tour tree: each tour gets its parent link, entries of type "tour" get display
     * fields, and other entries with sub-tours recurse with themselves as the parent.
     */
    private void configureTours(Collection<MYTTour> tours, /*nullable*/ MYTTour parentTour) {
        for (MYTTour tour : tours) {
            tour.mParentTour = parentTour;
            if (parentTour != null) {
                tour.mParentTourId = parentTour.mID;
            }

            if (tour.mType.equals("tour")) {
                tour.mSize = tour.mPlatformData.mSize;
                tour.mUpdateSize = tour.mPlatformData.mUpdateSize;
                tour.mPreviewMapUrl = tour.mPlatformData.mPreviewMapUrl;

                // Platform cover images are the defaults, and non-empty image data below overrides
                // them. Example: with only mHeaderPortrait set, the portrait and phone headers use
                // it and landscape keeps the large cover URL.
                tour.mThumbImageSmall = tour.mPlatformData.mCoverImageSmallUrl;
                tour.mThumbImageLarge = tour.mPlatformData.mCoverImageLargeUrl;

                tour.mHeaderImagePortrait = tour.mPlatformData.mCoverImageLargeUrl;
                tour.mHeaderImageLandscape = tour.mPlatformData.mCoverImageLargeUrl;
                tour.mHeaderImagePhone = tour.mPlatformData.mCoverImageLargeUrl;

                if (tour.mImagesData != null) {
                    if (!TextUtils.isEmpty(tour.mImagesData.mThumbSmall)) {
                        tour.mThumbImageSmall = tour.mImagesData.mThumbSmall;
                    }
                    if (!TextUtils.isEmpty(tour.mImagesData.mThumbLarge)) {
                        tour.mThumbImageLarge = tour.mImagesData.mThumbLarge;
                    }
                    if (!TextUtils.isEmpty(tour.mImagesData.mHeaderPortrait)) {
                        tour.mHeaderImagePortrait = tour.mImagesData.mHeaderPortrait;
                        tour.mHeaderImagePhone = tour.mImagesData.mHeaderPortrait;
                    }
                    if (!TextUtils.isEmpty(tour.mImagesData.mHeaderLandscape)) {
                        tour.mHeaderImageLandscape = tour.mImagesData.mHeaderLandscape;
                    }
                }

                // Colour fields are copied as they are, with no empty check, whenever colour data
                // exists.
                if (tour.mColorsData != null) {
                    tour.mPageBackgroundColor = tour.mColorsData.mPageBackgroundColor;
                    tour.mTitleBarColor = tour.mColorsData.mTitleBarColor;
                    tour.mTextColor = tour.mColorsData.mTextColor;
                    tour.mAccentColor = tour.mColorsData.mAccentColor;
                    tour.mDownloadButtonColor = tour.mColorsData.mDownloadButtonColor;
                    tour.mStartButtonColor = tour.mColorsData.mStartButtonColor;
                    tour.mDeleteButtonColor = tour.mColorsData.mDeleteButtonColor;
                }
            } else if (!JSAArrayUtil.isEmpty(tour.mRelatedSubTours)) {
                /* Recursive call here to handle when Tour contains ANY sub Tours, no matter how deep */
                configureTours(tour.mRelatedSubTours, tour);
            }
        }
    }

}
