/*
 * Removes background work from the caller by pairing each job in the job package with a ready-made
 * runner. Jobs whose typed result the caller wants get a JSABackgroundJobAsyncTask subclass: its
 * constructor creates the job and packs the inputs with that job's own buildBundle. The other jobs
 * get an intent service subclass: its no-argument constructor names the job class, and its static
 * startService launches that service. Every intent service here extends
 * LoggedBackgroundJobIntentService, which sets the extra constructor arguments given to the
 * library base class.
 */
package com.alsanix.android.local;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.local.job.MYTGetCategoriesDbJob;
import com.alsanix.android.local.job.MYTGetCollectionItemDbJob;
import com.alsanix.android.local.job.MYTGetCollectionItemsForMapDbJob;
import com.alsanix.android.local.job.MYTGetCollectionsDbJob;
import com.alsanix.android.local.job.MYTGetTourFromDBJob;
import com.alsanix.android.local.job.MYTImportImageJob;
import com.alsanix.android.local.job.MYTLoadCollectionsJob;
import com.alsanix.android.local.job.MYTLoadConfigJob;
import com.alsanix.android.local.job.MYTLoadTourStopImageJob;
import com.alsanix.android.local.job.MYTLoadToursFromDBJob;
import com.alsanix.android.local.job.MYTMonitorGeofencesJob;
import com.alsanix.android.local.job.MYTParseAppDataJobOld;
import com.alsanix.android.local.job.MYTParseAppPagesJob;
import com.alsanix.android.local.job.MYTUpdateToursWithInventoryPricesJob;
import com.alsanix.android.local.job.MYTUpgradeFromOldAppJob;
import com.alsanix.android.ui.collectionmap.MYTMapCollectionItem;

import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.background.JSABackgroundJobAsyncTask;
import nz.co.meldavia.android.background.JSABackgroundJobIntentService;

/**
 * Only a holder for the nested runner classes; it has no fields or methods of its own.
 */
public class MYTLocalJobUtil {

    public static class ImportImageAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {

        /**
         * The width, height and density flag go unchanged into the import job's bundle, so their
         * meaning and valid ranges are whatever MYTImportImageJob reads back.
         */
        public ImportImageAsyncTask(Context context, Uri imageUri, String destinationPath, int requiredWidth, int requiredHeight, boolean isRequiredDensityDpi) {
            super(new MYTImportImageJob(), context, MYTImportImageJob.buildBundle(imageUri, destinationPath, requiredWidth, requiredHeight, isRequiredDensityDpi));
        }

    }

    public static class LoadTourStopImageAsyncTask extends JSABackgroundJobAsyncTask<Bitmap> {

        public LoadTourStopImageAsyncTask(Context context, Bitmap currentStopImage) {
            super(new MYTLoadTourStopImageJob(), context, MYTLoadTourStopImageJob.buildBundle(currentStopImage));
        }

    }

    /**
     * versionGroupID is the only input, so the tour is looked up by version group, not by row id.
     */
    public static class GetTourFromDBAsyncTask extends JSABackgroundJobAsyncTask<MYTTour> {

        public GetTourFromDBAsyncTask(Context context, int versionGroupID) {
            super(new MYTGetTourFromDBJob(), context, MYTGetTourFromDBJob.buildBundle(versionGroupID));
        }

    }

    public static class GetCollectionItemAsyncTask extends JSABackgroundJobAsyncTask<MYTDbCollectionItem> {

        /**
         * Unlike the tasks above, this one takes no Context from the caller and always uses the
         * application context from MYTApplication, so it holds no reference to an activity.
         */
        public GetCollectionItemAsyncTask(int collectionItemId) {
            super(new MYTGetCollectionItemDbJob(), MYTApplication.getContext(), MYTGetCollectionItemDbJob.buildBundle(collectionItemId));
        }

        @Override
        protected void onPostExecute(MYTDbCollectionItem collectionItem) {
            super.onPostExecute(collectionItem);
        }
    }


    public static class GetCollectionItemsForMapAsyncTask extends JSABackgroundJobAsyncTask<List<MYTMapCollectionItem>> {

        /**
         * The category and search term are handed to the job's buildBundle as given; any filtering
         * on them happens inside MYTGetCollectionItemsForMapDbJob.
         */
        public GetCollectionItemsForMapAsyncTask(int collectionId, MYTDbCategory filteredCategory, String searchTerm) {
            super(new MYTGetCollectionItemsForMapDbJob(), MYTApplication.getContext(), MYTGetCollectionItemsForMapDbJob.buildBundle(collectionId, filteredCategory, searchTerm));
        }

        @Override
        protected void onPostExecute(List<MYTMapCollectionItem> mapCollectionItems) {
            super.onPostExecute(mapCollectionItems);

            // A boxed Integer lets the debug line print "null" when the job produced no list,
            // which reads differently from a count of 0.
            Integer numItems = null;
            if (mapCollectionItems != null) {
                numItems = mapCollectionItems.size();
            }

            // The count is worked out even when not debugging; only the log call depends on the
            // flag.
            if (MYTApplication.isDebugging()) {
                Log.d("MYT", "GetCollectionItemsForMapAsyncTask: " + numItems);
            }
        }
    }


    public static class GetCategoriesAsyncTask extends JSABackgroundJobAsyncTask<List<MYTDbCategory>> {

        public GetCategoriesAsyncTask(int collectionId) {
            super(new MYTGetCategoriesDbJob(), MYTApplication.getContext(), MYTGetCategoriesDbJob.buildBundle(collectionId));
        }

        @Override
        protected void onPostExecute(List<MYTDbCategory> categories) {
            super.onPostExecute(categories);

            // null means no result, and 0 means an empty list.
            Integer numCategories = null;
            if (categories != null) {
                numCategories = categories.size();
            }

            if (MYTApplication.isDebugging()) {
                Log.d("MYT", "GetCategoriesAsyncTask: " + numCategories);
            }
        }
    }


    public static class GetAllCollectionsAsyncTask extends JSABackgroundJobAsyncTask<List<MYTDbCollection>> {

        public GetAllCollectionsAsyncTask() {
            // The collections job needs no inputs, so the two-argument base constructor is used
            // and no bundle is built.
            super(new MYTGetCollectionsDbJob(), MYTApplication.getContext());
        }

        @Override
        protected void onPostExecute(List<MYTDbCollection> result) {
            super.onPostExecute(result);

            // Same null-versus-empty handling as the other list tasks, so a missing result logs as
            // "null".
            Integer numCollections = null;
            if (result != null) {
                numCollections = result.size();
            }

            if (MYTApplication.isDebugging()) {
                Log.d("MYT", "GetAllCollectionsAsyncTask: " + numCollections);
            }
        }
    }


    /**
     * The public no-argument constructor is the form Android needs to create a service; callers
     * start it through the static startService, which hands this class to the inherited launcher.
     */
    public static class LoadToursFromDBIntentService extends LoggedBackgroundJobIntentService {

        public LoadToursFromDBIntentService() {
            super(MYTLoadToursFromDBJob.class);
        }

        public static void startService(Context context) {
            startService(context, LoadToursFromDBIntentService.class);
        }

    }


    /**
     * Runs the same MYTParseAppDataJobOld as LoadAppDataAsyncTask below; this form has no typed
     * result for the caller, while the async task yields a Boolean.
     */
    public static class LoadAppDataIntentService extends LoggedBackgroundJobIntentService {

        public LoadAppDataIntentService() {
            super(MYTParseAppDataJobOld.class);
        }

        public static void startService(Context context) {
            startService(context, LoadAppDataIntentService.class);
        }

    }


    public static class LoadAppDataAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {

        public LoadAppDataAsyncTask(Context context) {
            super(new MYTParseAppDataJobOld(), context);
        }

    }


    /**
     * An intent service despite its name, started the same way as the others through its static
     * startService.
     */
    public static class UpdateToursWithInventoryPrices extends LoggedBackgroundJobIntentService {

        public UpdateToursWithInventoryPrices() {
            super(MYTUpdateToursWithInventoryPricesJob.class);
        }

        public static void startService(Context context) {
            startService(context, UpdateToursWithInventoryPrices.class);
        }

    }


    public static class UpgradeFromOldAppIntentService extends LoggedBackgroundJobIntentService {

        public UpgradeFromOldAppIntentService() {
            super(MYTUpgradeFromOldAppJob.class);
        }

        public static void startService(Context context) {
            startService(context, UpgradeFromOldAppIntentService.class);
        }

    }


    public static class StartMonitoringGeofencesIntentService extends LoggedBackgroundJobIntentService {

        public StartMonitoringGeofencesIntentService() {
            super(MYTMonitorGeofencesJob.class);
        }

        public static void startService(Context context) {
            startService(context, StartMonitoringGeofencesIntentService.class);
        }

    }


    public static class LoadAppPagesIntentService extends LoggedBackgroundJobIntentService {

        public LoadAppPagesIntentService() {
            super(MYTParseAppPagesJob.class);
        }

        public static void startService(Context context) {
            startService(context, LoadAppPagesIntentService.class);
        }

    }


    public static class LoadConfigIntentService extends LoggedBackgroundJobIntentService {

        public LoadConfigIntentService() {
            super(MYTLoadConfigJob.class);
        }

        /**
         * Services that need inputs pass a bundle to the three-argument inherited startService;
         * here the one flag is packed by MYTLoadConfigJob.buildBundle.
         */
        public static void startService(Context context, boolean forceRetrieve) {
            startService(context, LoadConfigIntentService.class, MYTLoadConfigJob.buildBundle(forceRetrieve));
        }

    }


    public static class LoadCollectionsIntentService extends LoggedBackgroundJobIntentService {

        public LoadCollectionsIntentService() {
            super(MYTLoadCollectionsJob.class);
        }

        public static void startService(Context context, boolean forceRetrieve, boolean hasAppUpdated) {
            // Both flags travel in one bundle built by the job, so their order must match
            // MYTLoadCollectionsJob.buildBundle.
            startService(context, LoadCollectionsIntentService.class, MYTLoadCollectionsJob.buildBundle(forceRetrieve, hasAppUpdated));
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);

            // cancel notifications on task removal
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll clears every notification this app has posted, not only those raised by
            // the collections job.
            manager.cancelAll();
        }
    }


    /**
     * Private, so it can only be extended inside this class; each public intent service above goes
     * through it, not straight to JSABackgroundJobIntentService.
     */
    private static class LoggedBackgroundJobIntentService extends JSABackgroundJobIntentService {

        LoggedBackgroundJobIntentService(Class<? extends JSABackgroundJob<?>> jobClass) {
            // Passes 1 as the second argument and, as the third, 30000L when
            // MYTApplication.isDebugging() is true or 0L otherwise; the flag is read once, when
            // the service is created.
            super(jobClass, 1, MYTApplication.isDebugging() ? 30000L : 0L);
        }

        LoggedBackgroundJobIntentService(Class<? extends JSABackgroundJob<?>> jobClass, int threadGroupsCount) {
            // Same as above but with a caller-chosen second argument in place of 1.
            super(jobClass, threadGroupsCount, MYTApplication.isDebugging() ? 30000L : 0L);
        }
    }

}
