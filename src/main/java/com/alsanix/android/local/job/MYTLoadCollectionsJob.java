/*
 * Loads the app's collections in the background by running a small state machine that chooses
 * among copying packaged files, turning the app data into collection rows, downloading item pages
 * and parsing items for each collection. The public execute stores the two input flags in static
 * fields, then the private execute runs a loop in which each process method returns the next State
 * until SUCCESS or ERROR is reached. As it goes, the shared application model receives splash
 * messages, busy flags, the lists of ids being downloaded or parsed, the last sync time and
 * whether any collections exist. The progress, completed and cancel notification calls all use the
 * same id, so each one replaces or removes the one before.
 */
package com.alsanix.android.local.job;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.server.job.MYTDownloadCollectionItemsJob;
import com.alsanix.android.server.model.MYTJsonCollectionMeta;
import com.alsanix.android.util.MYTRaygunUtil;
import com.alsanix.android.util.MYTUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * The Boolean result is true only when the state machine ends in SUCCESS; handleException returns
 * null instead, which is neither true nor false.
 */
public class MYTLoadCollectionsJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean>
{
    // input params
    public static final String EXTRA_CHECK_FOR_UPDATES = "EXTRA_CHECK_FOR_UPDATES";
    /**
     * Keys written by buildBundle and read by execute; a missing key reads as false.
     */
    public static final String EXTRA_HAS_APP_UPDATED   = "EXTRA_HAS_APP_UPDATED";

    // local vars
    private static boolean mCheckForUpdates;
    /**
     * Static copies of the input flags; they must be set before the state loop, because
     * processFirstTime and processParseAppData read them.
     */
    private static boolean mHasAppUpdated;

    // state
    public enum State
    {
        /**
         * Transitions: APP_STARTED to IS_FIRST_TIME; IS_FIRST_TIME to SUCCESS, PARSE_APP_DATA or
         * COPY_PACKAGED_FILES; COPY_PACKAGED_FILES to PARSE_APP_DATA or ERROR; PARSE_APP_DATA to
         * SUCCESS, DOWNLOAD_ITEMS, PARSE_ITEMS or ERROR; DOWNLOAD_ITEMS to PARSE_ITEMS or ERROR;
         * PARSE_ITEMS to SUCCESS or ERROR.
         */
        APP_STARTED,
        IS_FIRST_TIME,
        COPY_PACKAGED_FILES,
        DOWNLOAD_ITEMS,
        PARSE_APP_DATA,
        PARSE_ITEMS,
        /**
         * ERROR and SUCCESS are terminal: the loop stops as soon as a handler returns either one.
         */
        ERROR,
        SUCCESS
    }

    /**
     * Builds the input params bundle
     */
    public static Bundle buildBundle(boolean checkForUpdates, boolean hasAppUpdated)
    {
        // With both flags false, a run on a launch that is not the first, after no app update,
        // ends at SUCCESS without doing any work.
        Bundle data = new Bundle();
        data.putBoolean(EXTRA_CHECK_FOR_UPDATES, checkForUpdates);
        data.putBoolean(EXTRA_HAS_APP_UPDATED, hasAppUpdated);

        return data;
    }

    @Override
    public Boolean execute(Context context, Bundle inputData, Handler resultHandler, JSAStoppableProcess process) throws Exception
    {
        // parse input params
        mCheckForUpdates = inputData.getBoolean(EXTRA_CHECK_FOR_UPDATES);
        // Bundle.getBoolean returns false for an absent key, so a bundle not built by buildBundle
        // behaves as if both flags were false.
        mHasAppUpdated = inputData.getBoolean(EXTRA_HAS_APP_UPDATED);

        // execute
        return execute(context);
    }

    /**
     * No handler returns its own state and the transitions never loop back, so at most five
     * handlers run, for example APP_STARTED, IS_FIRST_TIME, PARSE_APP_DATA, DOWNLOAD_ITEMS,
     * PARSE_ITEMS.
     */
    private static Boolean execute(Context context) throws Exception
    {
        State state = State.APP_STARTED;
        while (state != State.SUCCESS && state != State.ERROR)
        {
            if (MYTApplication.isDebugging())
            {
                JSALogUtil.i(MYTLoadCollectionsJob.class.getSimpleName() + ".State = " + state);
            }

            // update dialog message
            updateSplashMessage(context.getString(R.string.loading_collections));

            // process current state
            switch (state)
            {
            case APP_STARTED:
                state = processAppStarted();
                break;

            case IS_FIRST_TIME:
                state = processFirstTime();
                break;

            case COPY_PACKAGED_FILES:
                state = processCopyAssets(context);
                break;

            case PARSE_APP_DATA:
                state = processParseAppData();
                break;

            case DOWNLOAD_ITEMS:
                state = processDownloadItems(context);
                break;

            case PARSE_ITEMS:
                state = processParseItems(context);
                break;

            // These cases are never reached inside the loop because the while condition excludes
            // them; they only make the switch cover every value.
            case SUCCESS:
            case ERROR:
                // complete, return
                break;
            }
        }
        if (MYTApplication.isDebugging())
        {
            JSALogUtil.i(MYTLoadCollectionsJob.class.getSimpleName() + ".State (FINISHED) = " + state);
        }

        // The first-launch flag is cleared only on success, so a failed first run still reports a
        // first launch next time and copies the packaged files again.
        if (state == State.SUCCESS)
        {
            // if successful, we're not first time anymore
            if (MYTApplication.getApplicationModel().isFirstCollectionsLaunch())
            {
                MYTApplication.getApplicationModel().clearFirstCollectionsLaunch();
            }
        }
        else if (state == State.ERROR)
        {
            // On ERROR the ongoing progress notification is cancelled; on SUCCESS any completed
            // notification shown by parseCollectionItems stays.
            removeParsingCollectionsNotification(context);
        }

        // check for collections
        Boolean hasCollections = MYTGetHasCollectionsDbJob.execute();
        // Recomputed after the loop whatever the outcome, so the model matches the database even
        // after an ERROR.
        MYTApplication.getApplicationModel().setHasCollections(hasCollections);

        // cleanup
        finishLoadingScreen();

        return state == State.SUCCESS;
    }

    /**
     * Called at the start of PARSE_ITEMS and again at the end of execute, so the
     * checking-for-updates flag clears before item parsing begins and also on paths that skip
     * parsing.
     */
    private static void finishLoadingScreen()
    {
        // finish loading screen
        MYTApplication.getApplicationModel().setIsCheckingForUpdates(false);
    }

    /**
     * Reports the exception to Raygun and cancels the progress notification; the null return is
     * distinct from the false given for an ERROR end state.
     */
    @Override
    public Boolean handleException(Context context, Bundle inputData, Exception e, Handler resultHandler, JSAStoppableProcess process)
    {
        // log exception
        e.printStackTrace();
        MYTRaygunUtil.sendException(e);

        // cleanup
        removeParsingCollectionsNotification(context);

        return null;
    }

    private static State processAppStarted()
    {
        return State.IS_FIRST_TIME;
    }

    /**
     * Example: first launch false, updated false, check false gives SUCCESS; the same with check
     * true gives PARSE_APP_DATA; a first launch or an app update gives COPY_PACKAGED_FILES
     * whatever the check flag is.
     */
    private static State processFirstTime()
    {
        if (!MYTApplication.getApplicationModel().isFirstCollectionsLaunch() && !mHasAppUpdated)
        {
            // not first collections launch, normal flow
            if (!mCheckForUpdates)
            {
                // nothing to do
                return State.SUCCESS;
            }
            else
            {
                // parse app data
                return State.PARSE_APP_DATA;
            }
        }
        else
        {
            // first launch, copy package assets
            return State.COPY_PACKAGED_FILES;
        }
    }

    private static State processCopyAssets(Context context)
    {
        // copy asset files
        boolean result = copyAssets(context);

        // Copying failure ends the run; success always continues into parsing the app data.
        return result ? State.PARSE_APP_DATA : State.ERROR;
    }

    /**
     * Inserts the basic collection rows, then routes on whether the database now holds any
     * collections and on the same flags used by processFirstTime.
     */
    private static State processParseAppData()
    {
        // parse app data
        boolean result = parseAppDataCollections();

        // check for collections
        Boolean hasCollections = MYTGetHasCollectionsDbJob.execute();
        MYTApplication.getApplicationModel().setHasCollections(hasCollections);
        if (MYTApplication.isDebugging())
        {
            JSALogUtil.i("processParseAppData hasCollections " + hasCollections);
        }

        // hasCollections is stored on the model even when parsing failed, but a failed parse
        // always leads to ERROR here.
        if (result)
        {
            // With no collections there is nothing to download or parse, so the run ends at
            // SUCCESS.
            if (!hasCollections)
            {
                // no collections, return success
                return State.SUCCESS;
            }
            else if (!MYTApplication.getApplicationModel().isFirstCollectionsLaunch() && !mHasAppUpdated)
            {
                if (!mCheckForUpdates)
                {
                    // On a normal launch without an update check, downloading is skipped and the
                    // run goes straight to item parsing.
                    return State.PARSE_ITEMS;
                }
                else
                {
                    // go to download items state
                    return State.DOWNLOAD_ITEMS;
                }
            }
            else
            {
                // go to parse items state
                return State.PARSE_ITEMS;
            }
        }
        return State.ERROR;
    }

    /**
     * The downloading flag is raised only around the download call so the model shows the download
     * phase.
     */
    private static State processDownloadItems(Context context)
    {
        // download collection items
        MYTApplication.getApplicationModel().setIsDownloadingCollections(true);
        boolean result = downloadCollectionItems(context);
        MYTApplication.getApplicationModel().setIsDownloadingCollections(false);
        if (result)
        {
            // set last sync time
            long time = System.currentTimeMillis();
            // The sync time is recorded only when every page of every collection downloaded, and
            // downloadCollectionItems uses it as the since-time on the next run.
            MYTApplication.getApplicationModel().setLastCollectionsUpdateTime(time);

            // go to parse items state
            return State.PARSE_ITEMS;
        }
        return State.ERROR;
    }

    /**
     * The loading screen is released before item parsing, and progress from then on is also shown
     * in a notification.
     */
    private static State processParseItems(Context context)
    {
        // hide loading screen
        finishLoadingScreen();

        // parse collection items
        MYTApplication.getApplicationModel().setIsParsingCollectionItems(true);
        boolean result = parseCollectionItems(context);
        MYTApplication.getApplicationModel().setIsParsingCollectionItems(false);

        return result ? State.SUCCESS : State.ERROR;
    }

    private static void updateSplashMessage(String message)
    {
        // dispatch SPLASH loading message
        MYTApplication.getApplicationModel().dispatchInitialisationMessage(message);
    }

    private static boolean copyAssets(Context context)
    {
        // copy packaged files
        return MYTCopyPackagedCollectionsJob.execute(context);
    }

    /**
     * Parse app data collections
     */
    private static boolean parseAppDataCollections()
    {
        // parse data collections
        MYTAppData appData = MYTApplication.getApplicationModel().getAppData();
        // Without app data there is nothing to parse; the error is reported and false sends the
        // machine to ERROR.
        if (appData == null)
        {
            IllegalStateException e = new IllegalStateException("App Data not available on model");
            MYTRaygunUtil.sendException(e);
            return false;
        }

        // parse json collections
        List<MYTDbCollection> collections = MYTParseCollectionsJob.execute(appData);
        // Each insert result is only logged; a failed insert does not change the true return.
        for (MYTDbCollection collection : collections)
        {
            Boolean result = MYTInsertOrUpdateCollectionDbJob.execute(collection);
            if (MYTApplication.isDebugging())
            {
                Log.d("MYT", "Inserted basic collection info: " + collection.getId() + " > " + result);
            }
        }

        return true;
    }

    /**
     * Runs exactly collections.size() rounds; each round takes the first id in the model's
     * priority queue that is not yet done, otherwise the first undone id in database order.
     * Example: ids [3,5,7] and a queue of {7} parse 7, then 3, then 5.
     */
    private static boolean parseCollectionItems(Context context)
    {
        // get collections to parse
        List<MYTDbCollection> collections = MYTGetCollectionIdsDbJob.execute();

        // collect ids
        ArrayList<Integer> collectionIds = JSAArrayUtil.map(collections, new JSAArrayUtil.MapFunction<MYTDbCollection, Integer>()
        {
            @Override
            public Integer map(MYTDbCollection collection)
            {
                return collection.getId();
            }
        });

        // update parsing collection ids
        MYTApplication.getApplicationModel().setParsingCollections(collectionIds);

        int totalCollections = collections.size();
        HashSet<Integer> doneCollections = new HashSet<>();

        for (int i = 1; i <= totalCollections; i++)
        {
            if (MYTApplication.isDebugging())
            {
                Log.d("tag", i + " collection completed: " + doneCollections.toString());
            }

            // get next in queue
            Integer nextInQueue = null;
            // first check what is next in queue
            HashSet<Integer> currentQueue = MYTApplication.getApplicationModel().getCollectionParsingQueue();
            if (MYTApplication.isDebugging())
            {
                Log.d("tag", i + " collection queue: " + currentQueue.toString());
            }
            // return the next collection in parsing queue
            for (Integer collectionId : currentQueue)
            {
                // Ids can be queued while parsing runs, so the queue is read again each round and
                // ids already handled are skipped.
                if (!doneCollections.contains(collectionId))
                {
                    nextInQueue = collectionId;
                    break;
                }
            }
            if (nextInQueue == null)
            {
                // if no collection in parsing queue then parse the first one not parsed yet
                for (Integer collectionId : collectionIds)
                {
                    if (!doneCollections.contains(collectionId))
                    {
                        nextInQueue = collectionId;
                        break;
                    }
                }
            }
            if (MYTApplication.isDebugging())
            {
                Log.d("tag", i + " next collection: " + nextInQueue);
            }

            // update progress
            updateSplashMessage(String.format(context.getString(R.string.loading_collection_x_of_y), i, totalCollections));
            // Progress is shown both as a splash message and as a notification; for example round
            // 2 of 5 shows "2 of 5" with the bar at 2/5.
            showParsingCollectionNotification(context, String.valueOf(nextInQueue), totalCollections, i);

            // parse collection items
            MYTDbCollection collectionWithItems = MYTParseCollectionItemsJob.execute(context, nextInQueue);
            // A null result saves nothing, but the collection is still counted as done below, so a
            // failed collection is not retried in this run.
            if (collectionWithItems != null)
            {
                // find a display order in collections
                for (MYTDbCollection collection : collections)
                {
                    // The display order is taken from the basic row inserted from the app data, so
                    // saving the parsed collection keeps that order.
                    if (collection.getId().equals(nextInQueue))
                    {
                        Integer displayOrder = collection.getDisplayOrder();
                        collectionWithItems.setDisplayOrder(displayOrder);
                        break;
                    }
                }

                // save to database
                Boolean result = MYTInsertOrUpdateCollectionDbJob.execute(collectionWithItems);
                if (MYTApplication.isDebugging())
                {
                    Log.d("tag", "Inserted collection with items: " + nextInQueue + " > " + result);
                }
            }

            // update model
            MYTApplication.getApplicationModel().removeParsedCollection(nextInQueue);
            // Marking the id done and removing it from the model keeps it from being chosen again
            // by either the queue or the fallback search.
            doneCollections.add(nextInQueue);
        }

        // display collections loading completed notification
        if (totalCollections > 0)
        {
            // With zero collections no completed notification is shown.
            showParsingCollectionsCompleteNotification(context);
        }

        // Always true: per-collection parse or save failures do not fail the state.
        return true;
    }

    /**
     * Skipped when the app is marked as having crashed; the bar is determinate, with
     * collectionSerialNo as progress and collections as maximum.
     */
    private static void showParsingCollectionNotification(Context context, String collectionId, int collections, int collectionSerialNo)
    {
         if (!MYTApplication.didAppCrash())
        {
            // determine notification id
            int notificationId = -1;

            // build description
            String description = String.format(context.getString(R.string.loading_collection_x_of_y), collectionSerialNo, collections);

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.loading_collections))
                    .setContentText(description)
                    .setProgress(collections, collectionSerialNo, false)
                    .setOngoing(true)
                    .setSmallIcon(android.R.drawable.ic_popup_sync);

            // Show the notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id -1 is shared with the completed and cancel methods, so each new progress step
            // replaces the previous notification instead of stacking.
            notificationManager.notify(notificationId, builder.build());
        }
    }

    private static void showParsingCollectionsCompleteNotification(Context context)
    {
        if (!MYTApplication.didAppCrash())
        {
            // determine notification id
            int notificationId = -1;

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.collections_loaded))
                    .setContentText(context.getString(R.string.collections_loaded_message))
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setSmallIcon(android.R.drawable.stat_notify_sync_noanim);

            // Show the notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as the progress notification, so this replaces it; setOngoing(false) lets
            // the user dismiss it.
            notificationManager.notify(notificationId, builder.build());
        }
    }

    private static void removeParsingCollectionsNotification(Context context)
    {
        int notificationId = -1;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels whichever notification is currently shown under id -1.
        notificationManager.cancel(notificationId);
    }

    /**
     * For each collection: delete its old JSON files, download page 1, read the total page count
     * from page 1's metadata, then download pages 2 to N. Failures are ANDed into the result, so
     * one failed page returns false while the remaining downloads still run.
     */
    private static boolean downloadCollectionItems(Context context)
    {
        // get collections to download
        List<MYTDbCollection> collections = MYTGetCollectionIdsDbJob.execute();

        // collect ids
        ArrayList<Integer> collectionIds = JSAArrayUtil.map(collections, new JSAArrayUtil.MapFunction<MYTDbCollection, Integer>()
        {
            @Override
            public Integer map(MYTDbCollection collection)
            {
                return collection.getId();
            }
        });

        // update downloading collection ids
        MYTApplication.getApplicationModel().setDownloadingCollections(collectionIds);

        boolean result = true;
        int i = 1;
        int totalCollections = collections.size();
        for (MYTDbCollection collection : collections)
        {
            // delete existing json files
            MYTDownloadCollectionItemsJob.deleteFiles(context, collection.getId());

            // update progress
            updateSplashMessage(String.format(context.getString(R.string.downloading_collection_x_of_y), i, totalCollections));

            // download collection items json file
            MYTDownloadCollectionItemsJob task = new MYTDownloadCollectionItemsJob();
            Boolean downloadResult;
            long lastUpdateTime = MYTApplication.getApplicationModel().getLastCollectionsUpdateTime();
            String lastSync;
            // A stored time of 0 means no earlier sync, so each collection syncs from its own
            // updatedAt time plus one second.
            if (lastUpdateTime == 0)
            {
                // first collections data update, sync since collection's updated at time + 1 sec
                String collectionUpdatedAt = collection.getUpdatedAt();
                long updatedAtTime = MYTUtil.formatTime(collectionUpdatedAt);
                // TimeUnit converts 1 second to 1000 ms; for example an updatedAt of T is sent as
                // T + 1000 ms after formatting.
                updatedAtTime = updatedAtTime + TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
                lastSync = MYTUtil.formatTime(updatedAtTime);
            }
            else
            {
                // not first launch, normal update
                lastSync = MYTUtil.formatTime(lastUpdateTime);
            }
            // Page numbers are passed as strings, starting at "1".
            downloadResult = task.execute(context, String.valueOf(collection.getId()), lastSync, "1", null);
            result &= downloadResult;
            if (MYTApplication.isDebugging())
            {
                Log.d("MYT", "Downloaded collection items [page 1] for id " + collection.getId() + " since " + lastSync + " > " + downloadResult);
            }

            // The page count is read only when page 1 downloaded; otherwise the loop moves on to
            // the next collection.
            if (downloadResult)
            {
                // get total pages from the first page file
                String fileName = MYTParseCollectionItemsJob.constructFileName(collection.getId(), 1);
                MYTJsonCollectionMeta model = MYTParseCollectionItemsJob.parseCollectionMeta(context, fileName);
                if (model != null)
                {
                    // get total pages
                    Integer totalPages = model.getTotalPages();
                    // A total of 1 or less means page 1 holds everything, so no more requests are
                    // made.
                    if (totalPages > 1)
                    {
                        // get next item files (if necessary)
                        for (int j = 2; j <= model.getTotalPages(); j++)
                        {
                            // A new task object is created for each page request.
                            task = new MYTDownloadCollectionItemsJob();
                            downloadResult = task.execute(context, String.valueOf(collection.getId()), lastSync, String.valueOf(j), null);
                            result &= downloadResult;
                            if (MYTApplication.isDebugging())
                            {
                                Log.d("MYT", "Downloaded collection items [page " + j + "] for id " + collection.getId() + " > " + downloadResult);
                            }
                        }
                    }
                }
            }

            // i is the one-based position used in the "x of y" splash message.
            i++;
        }

        return result;
    }
}
