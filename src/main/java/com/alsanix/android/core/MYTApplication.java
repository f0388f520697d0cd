/*
 * Holds the app's process-wide singletons and startup work. On creation it sets up crash
 * reporting, the image loader and its fade-in options, the tablet check, a crash-flag hook and the
 * in-app billing helper. Most other shared objects (mappers, database helper, trackers, location
 * client, geofence helper) are built lazily behind synchronized getters. Billing runs through
 * callbacks: a successful setup calls refreshPurchases, whose result lands in
 * onQueryInventoryFinished, while refreshInventory pages through every SKU and fills the
 * application model. A refreshing flag in the model stops these queries from overlapping, and the
 * static getters depend on the constructor having stored the instance.
 */
package com.alsanix.android.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.alsanix.android.R;
import com.alsanix.android.eo.MYTDbHelper;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.service.MYTWifiConnectedBroadcastReceiver;
import com.alsanix.android.ui.widgets.MYTMediaMixin;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTGeoFenceUtil;
import com.alsanix.android.util.MYTRaygunUtil;
import com.alsanix.android.util.MYTUtil;
import com.alsanix.android.util.billing.IabHelper;
import com.alsanix.android.util.billing.IabResult;
import com.alsanix.android.util.billing.Inventory;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nz.co.meldavia.android.app.JSAApplication;
import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.util.JSAActionBarUtil;
import nz.co.meldavia.android.util.JSALogUtil;

import org.simpleframework.xml.core.Persister;

/**
 * Serves as its own billing-setup listener, inventory listener and location-client connection
 * callbacks, so all of these callbacks land on this single instance.
 */
public final class MYTApplication extends JSAApplication implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * These constants are handed back to the base class through isDebugProxy and
     * onDebugRegisterActivityCreationReloadModel to steer its debug behaviour.
     */
    public static final boolean DEBUG_PROXY = false;
    public static final boolean DEBUG_CREATE_ACTIVITY_RELOAD_MODEL = false;
    public static final boolean DEBUG_INITIALISE_DATABASE = true;

    private static MYTApplication sInstance;
    private static MYTApplicationModel sApplicationModel;
    private static ObjectMapper sJsonMapper;
    private static Persister sXmlMapper;
    private static MYTDbHelper sDbHelper;
    /**
     * Null until setupIsTablet has run; after that it holds the cached answer.
     */
    private static Boolean sIsTablet;
    private static MYTColorPalette sColorPalette;

    /**
     * Android creates the application object before other components, so storing it here makes the
     * static getters usable from then on.
     */
    public MYTApplication() {
        sInstance = this;
    }

    public static MYTApplication getApplication() {
        return sInstance;
    }

    /**
     * Returns false instead of failing when no instance exists yet, so static code can call it at
     * any time.
     */
    public static boolean isDebugging() {
        return sInstance != null ? sInstance.isDebug() : false;
    }

    /**
     * Needs the constructor to have run first; with no instance stored this throws a
     * NullPointerException.
     */
    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    public enum TrackerName {
        APP_TRACKER, FLAVOR_TRACKER, DEBUG_TRACKER
    }

    /**
     * One tracker per enum value, created on demand; it is only touched inside the synchronized
     * getTracker.
     */
    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Returns null while no instance exists. Otherwise it builds the helper once from the
     * application context and reuses it until onTerminate clears it.
     */
    public static synchronized MYTDbHelper getDbHelper() {
        if (sDbHelper == null && sInstance != null) {
            sDbHelper = new MYTDbHelper(sInstance.getApplicationContext());
        }
        return sDbHelper;
    }

    /**
     * Unknown JSON fields are ignored rather than rejected. Dates are read and written as local
     * date-times with no zone, using the default locale.
     */
    public static synchronized ObjectMapper getJsonMapper() {
        if (sJsonMapper == null) {
            sJsonMapper = new ObjectMapper();
            sJsonMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            sJsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()));
        }

        return sJsonMapper;
    }

    public static synchronized Persister getXmlMapper() {
        if (sXmlMapper == null) {
            sXmlMapper = new Persister();
        }

        return sXmlMapper;
    }

    private static ImageLoader sImageLoader;
    private static DisplayImageOptions sFadeInImageOptions;
    private static DisplayImageOptions.Builder defaultOptionsBuilder;

    /**
     * Null until onCreate has initialised the loader.
     */
    public static synchronized ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public static synchronized DisplayImageOptions getFadeInImageLoaderOptions() {
        return sFadeInImageOptions;
    }

    /**
     * This is the same builder onCreate used, and it already carries the fade-in displayer. Any
     * change a caller makes to it affects every later build from it.
     */
    public static synchronized DisplayImageOptions.Builder getFadeInImageLoaderOptionsBuilder() {
        return defaultOptionsBuilder;
    }

    private static MYTMediaMixin sMediaPlayerMixin;

    public static synchronized MYTMediaMixin getMediaPlayerMixin() {
        if (sMediaPlayerMixin == null) {
            sMediaPlayerMixin = new MYTMediaMixin();
        }

        return sMediaPlayerMixin;
    }

    /**
     * Computed once and cached, so the context passed on later calls is ignored.
     */
    public static synchronized Boolean getIsTablet(@NonNull Context context) {
        if (sIsTablet == null) {
            setupIsTablet(context);
        }

        return sIsTablet;
    }

    /**
     * Works out the screen diagonal in inches as sqrt((width/dpi)^2 + (height/dpi)^2) and calls
     * anything over 6 a tablet. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0, about 4.59
     * inches, so not a tablet; 1600x2560 at 320 dpi gives 5 and 8, about 9.43 inches, so a tablet.
     */
    private static void setupIsTablet(@NonNull Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        double x = 0;
        double y = 0;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        x = Math.pow(wi, 2);
        y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        sIsTablet = screenInches > 6;// inches
    }

    /**
     * Creates each tracker on first request and returns the cached one afterwards. FLAVOR_TRACKER
     * reads its ID from a string resource, while the other two use fixed IDs.
     */
    public static synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(MYTApplication.getContext());
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-00000000-1");
            } else if (trackerId == TrackerName.FLAVOR_TRACKER) {
                String stringId = MYTApplication.getContext().getString(R.string.ga_tracking_id);
                t = analytics.newTracker(stringId);
            } else {
                t = analytics.newTracker("UA-00000000-2");
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public static MYTApplicationModel getApplicationModel() {
        return (MYTApplicationModel)sInstance.getModel();
    }

    /**
     * A separate mapper with Jackson defaults, so unlike getJsonMapper it fails on unknown
     * properties.
     */
    public static synchronized ObjectMapper getObjectMapper() {
        if (sObjectMapper == null) {
            sObjectMapper = new ObjectMapper();
        }

        return sObjectMapper;
    }

    /**
     * Posts the action to the main-thread handler when called from another thread, and runs it at
     * once otherwise. Both the handler and the thread ID are set in onCreate, so calls must come
     * after that.
     */
    public static final void runOnUiThread(Runnable action) {
        if (Thread.currentThread().getId() != sUiThreadId) {
            sUiThreadHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Set by the crash handler and never reset, so it stays true for the rest of the process.
     */
    private static boolean sCrashOccurred;
    private static NotificationManager sNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        MYTRaygunUtil.configure();

        // Created during onCreate, which runs on the main thread, so the handler is bound to that
        // thread's looper. The recorded ID is what runOnUiThread compares against.
        sUiThreadHandler = new Handler();
        sUiThreadId = Thread.currentThread().getId();

        // Create a default options builder.
        defaultOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565);
        // Get a cache for the disk storage.
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // The loader is initialised before the fade displayer is added, so loads without explicit
        // options do not fade in. Memory use is capped at 13 percent with weak references and one
        // size per image, while the disk cache in the app cache folder has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptionsBuilder.build()).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13).discCache(new UnlimitedDiscCache(cacheDir)).build();
        sImageLoader = ImageLoader.getInstance();
        sImageLoader.init(config);

        // Create a fadein dispaly handler and apply to default options, then save the options.
        defaultOptionsBuilder.displayer(new FadeInBitmapDisplayer(1000, true, true, false));
        // Fades over 1000 ms when the image comes from the network or disk, but not when it comes
        // from memory.
        sFadeInImageOptions = defaultOptionsBuilder.build();

        /* Show the action bar overflow */
        JSAActionBarUtil.forceActionBarOverflow(this);

        /* Create the singleton media mixin. */
        sMediaPlayerMixin = new MYTMediaMixin();

        /* Setup the isTablet global */
        setupIsTablet(this);

        sNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // The previous default handler is captured so the new handler can chain to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler appHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable ex) {
                // Marks the crash and clears every notification, then passes the exception on so
                // normal crash handling still happens.
                sCrashOccurred = true;
                sNotificationManager.cancelAll();
                defaultHandler.uncaughtException(thread, ex);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(appHandler);

        // Setup is asynchronous, and its outcome arrives in onIabSetupFinished.
        sIabHelper = new IabHelper(this, base64EncodedPublicKey);
        sIabHelper.startSetup(this);
    }

    public static boolean didAppCrash() {
        return sCrashOccurred;
    }

    @Override
    public void onTerminate() {
        // The database helper is closed and cleared, so a later getDbHelper call would build a new
        // one. After that, billing is disposed and the media mixin is stopped.
        super.onTerminate();
        /* Clean up resources */
        getDbHelper().close();
        sDbHelper = null;
        if (sIabHelper != null) {
            sIabHelper.dispose();
        }
        sIabHelper = null;

        if (sMediaPlayerMixin != null) {
            sMediaPlayerMixin.stop();
        }

        sMediaPlayerMixin = null;
    }

    @Override
    protected JSAModel constructModel() {
        return new MYTApplicationModel(this);
    }

    @Override
    public boolean isDebugProxy() {
        return DEBUG_PROXY;
    }

    @Override
    protected String getDebugProxyHost() {
        return "192.168.6.9";
    }

    @Override
    protected int getDebugProxyHostPort() {
        return 8888;
    }

    @Override
    protected boolean onDebugRegisterActivityCreationReloadModel(Activity activity) {
        return DEBUG_CREATE_ACTIVITY_RELOAD_MODEL;
    }

    protected static ObjectMapper sObjectMapper;
    protected static Handler sUiThreadHandler;
    protected static long sUiThreadId;

    @Override
    protected void initialiseApplication() {
        super.initialiseApplication();
        // Register to wifi changed

        IntentFilter filter = new IntentFilter();
        // Listens for any connectivity change, and the receiver stays registered for the
        // application's lifetime.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        MYTWifiConnectedBroadcastReceiver wifiConnectedBroadcastReceiver = new MYTWifiConnectedBroadcastReceiver();
        registerReceiver(wifiConnectedBroadcastReceiver, filter);
        // Set the app language
        MYTUtil.setAppLanguage();
    }

    private static IabHelper sIabHelper;

    public static IabHelper getIabHelper() {
        return sIabHelper;
    }

    private String base64EncodedPublicKey;

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            if (isDebugging()) {
                JSALogUtil.d("Problem setting up In-app Billing: " + result);
            }

            // These two response codes are only logged. Every other failure is sent to crash
            // reporting, tagged with the response code and message.
            if (result.getResponse() == 3 ||
                    result.getResponse() == -1001) {
                /* These responses are not reported */
            } else {
                IllegalStateException exception = new IllegalStateException("Problem setting up In-app Billing");
                ArrayList<String> tags = new ArrayList<>();
                tags.add("IabResult response : " + result.getResponse());
                tags.add("IabResult message : " + result.getMessage());
                MYTRaygunUtil.sendException(exception, tags);
            }
        } else {
            refreshPurchases();
        }// Hooray, IAB is fully set up!
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // The flag is cleared before the result is checked, so a new refresh can start even after
        // a failure.
        getApplicationModel().setRefreshingInventory(false);
        if (result.isFailure()) {
        }
        else {
            getApplicationModel().setInventory(inv);
            MYTLocalJobUtil.UpdateToursWithInventoryPrices.startService(getContext());
        }
    }

    /**
     * Does nothing while a refresh is already running. It needs the billing helper that onCreate
     * creates, and its result returns to onQueryInventoryFinished.
     */
    public static void refreshPurchases() {
        if (!getApplicationModel().isRefreshingInventory()) {
            getApplicationModel().setRefreshingInventory(true);
            sIabHelper.queryInventoryAsync(getApplication());
        }
    }

    /**
     * Pages through every SKU in batches of up to 20 on the main thread, collecting results into
     * the model's partial inventory. The full inventory is published only after the last batch.
     * For example, 45 SKUs are queried as 20, 20 and then 5.
     */
    public static void refreshInventory() {
        if (!getApplicationModel().isRefreshingInventory()) {
            getApplicationModel().setRefreshingInventory(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The batches are taken by removing entries from this list, so it shrinks as
                    // the queries proceed. If it starts empty, one query is still made with an
                    // empty batch.
                    final List<String> allSkus = getApplicationModel().getAllSkus();

                    List<String> batchSkus = new ArrayList<>();
                    int i = 0;

                    while ((i < 20) && (allSkus.size() != 0)) {
                        batchSkus.add(allSkus.remove(0));
                        i++;
                    }

                    if (isDebugging()) {
                        JSALogUtil.d("Querying for " + batchSkus.size() + " skus");
                    }

                    // The listener passes itself into each follow-up query, so one instance
                    // handles the whole chain of batches.
                    sIabHelper.queryInventoryAsync(true, batchSkus, new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isFailure()) {
                                if (isDebugging()) {
                                    JSALogUtil.d("Problem getting all the tours from the inventory: " + result);
                                }
                                // A failure in any batch ends the refresh, and batches already
                                // merged stay in the partial inventory.
                                getApplicationModel().setRefreshingInventory(false);
                            }
                            else {
                                if (isDebugging()) {
                                    JSALogUtil.d("Got inventory...");
                                }

                                getApplicationModel().setPartialInventory(inv);
                                // Ensure the allSkus aren't empty
                                if (!allSkus.isEmpty()) {
                                    List<String> batchSkus = new ArrayList<>();
                                    int i = 0;

                                    while ((i < 20) && (allSkus.size() != 0)) {
                                        batchSkus.add(allSkus.remove(0));
                                        i++;
                                    }

                                    if (isDebugging()) {
                                        JSALogUtil.d("Querying for " + batchSkus.size() + " skus");
                                    }

                                    // querying for another batch of skus
                                    sIabHelper.queryInventoryAsync(true, batchSkus, this);
                                }
                                else {
                                    getApplicationModel().setRefreshingInventory(false);
                                    if (isDebugging()) {
                                        JSALogUtil.d("INV done refreshing inventory completely!");
                                    }
                                    // we are done, store the inventory in the application model
                                    Inventory partialInventory = getApplicationModel().getPartialInventory();
                                    getApplicationModel().setInventory(partialInventory);
                                    getApplicationModel().clearPartialInventory();
                                    MYTLocalJobUtil.UpdateToursWithInventoryPrices.startService(MYTApplication.getContext());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected boolean isCheckOnUpgrade() {
        return true;
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        if (isDebugging()) {
            JSALogUtil.e("onUpgrade | oldVersion : " + oldVersion + " | newVersion : " + newVersion);
        }

        // Migrate from the old app.
        if (oldVersion == -1) {
            // An old version of -1 triggers a migration job in the background.
            MYTLocalJobUtil.UpgradeFromOldAppIntentService.startService(getContext());
        }

        // Upgrades from versions 0 to 78 inclusive delete the .zip files left in the legacy tour
        // folder. Any exception is printed, and the upgrade goes on.
        if (oldVersion > -1 && oldVersion <= 78) {
            /* Clean up the zip files in the store */
            try {
                File folder = MYTFileUtil.getTourStorageFolderLegacy();
                String[] zips = folder.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".zip");
                    }
                });

                for (String zip : zips) {
                    new File(folder, zip).delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static GoogleApiClient sGoogleApiClient;

    /**
     * Built once with the location API, and its connection callbacks only log. Building the client
     * does not connect it, so callers must connect it themselves.
     */
    public synchronized GoogleApiClient getGoogleApiClient() {

        if (sGoogleApiClient == null) {
            sGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        return sGoogleApiClient;

    }

    @Override
    public void onConnected(Bundle bundle) {
        if (isDebugging()) {
            JSALogUtil.d("GoogleApiClient onConnected");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (isDebugging()) {
            JSALogUtil.d("GoogleApiClient onConnectionSuspended");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (isDebugging()) {
            JSALogUtil.d("GoogleApiClient onConnectionFailed");
        }
    }

    private MYTGeoFenceUtil.MYTGeoFenceHelper mGeoFenceHelper;

    /**
     * Creates one helper per application instance on first use.
     */
    public synchronized MYTGeoFenceUtil.MYTGeoFenceHelper getGeoFenceHelper() {
        if (mGeoFenceHelper == null) {
            mGeoFenceHelper = new MYTGeoFenceUtil.MYTGeoFenceHelper();
        }

        return mGeoFenceHelper;
    }
}
