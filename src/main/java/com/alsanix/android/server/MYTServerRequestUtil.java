/*
 * Builds the request metadata (device pairs, the User-Agent string and the basic-auth header) from
 * application-wide state in MYTApplication, and declares the service and task entry points that
 * run the server jobs in the background. Each nested intent service wraps one job instance. Its
 * static startService helper packs that job's bundle and hands it to the inherited startService
 * together with the service class. The async task runs the tour file job with the same bundle,
 * outside the service path.
 */
package com.alsanix.android.server;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.job.MYTDownloadAppImagesJob;
import com.alsanix.android.server.job.MYTDownloadTourFileJob;
import com.alsanix.android.server.job.MYTFetchCoverImagesJob;
import com.alsanix.android.server.job.MYTGetUserLocationJob;

import java.util.List;
import java.util.Locale;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.background.JSABackgroundJobAsyncTask;
import nz.co.meldavia.android.background.JSABackgroundJobIntentService;
import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.playservices.android.background.job.JSAGetUserFuseLocationJob;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicNameValuePair;

public class MYTServerRequestUtil {
    public static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    public static final String GZIP = "gzip";
    public static final String USER_AGENT_HEADER = "User-Agent";

    // Builds name value pairs of app specific content
    public static NameValuePair[] getAppValuePairs() {
        NameValuePair[] nameValuePairs = { new BasicNameValuePair("device_platform",
                "android"), new BasicNameValuePair("device_udid", Settings.Secure.getString(MYTApplication.getContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID)) };
        return nameValuePairs;
    }

    public static String buildUserAgentString(final MYTTour tour) {
        // Produces, for example, with app id 12, tour id 34, version name "2.1", SDK 23 and locale
        // en_US: "app_12_tour_34 2.1 (Android; 23; en_US)".
        return "app_" + MYTApplication.getApplicationModel().getAppData().mAppId + "_tour_" + tour.mID + " "
                + JSAApplicationUtil.getAppVersionName(MYTApplication.getContext()) + " (Android; "
                + Build.VERSION.SDK_INT + "; " + Locale.getDefault().toString() + ")";
    }

    public static Header constructBasicAuthHeader() {
        // The username is the app id as a string and the password is the app token, encoded as
        // UTF-8. The last argument false makes BasicScheme return a server Authorization header
        // rather than a proxy one.
        return BasicScheme.authenticate(new UsernamePasswordCredentials(String.valueOf(MYTApplication
                .getApplicationModel().getAppData().mAppId), MYTApplication.getApplicationModel().getAppData().mToken), "UTF-8",
                false);
    }

    // Intent Services
    private static class LoggedBackgroundJobIntentService extends JSABackgroundJobIntentService {
        /**
         * The one-argument form fixes the thread count at 1. Both forms pass 30000 as the last
         * argument while debugging and 0 otherwise.
         */
        LoggedBackgroundJobIntentService(final JSABackgroundJob<?> backgroundJob) {
            super(backgroundJob, 1, MYTApplication.isDebugging() ? 30000 : 0);
        }

        LoggedBackgroundJobIntentService(final JSABackgroundJob<?> backgroundJob, final int maxThreads) {
            super(backgroundJob, maxThreads, MYTApplication.isDebugging() ? 30000 : 0);
        }
    }

    /**
     * Intent Service (for Download Tour File).
     */
    public static class DownloadTourFileIntentService extends LoggedBackgroundJobIntentService {
        /**
         * Nested services need public no-argument constructors because the platform creates them;
         * the job is fixed here.
         */
        public DownloadTourFileIntentService() {
            super(new MYTDownloadTourFileJob());
        }

        public static void startService(final Context context, final MYTTour tour) {
            // The job is keyed by the tour's version group id, not its tour id.
            startService(context, DownloadTourFileIntentService.class, MYTDownloadTourFileJob.buildBundle(tour.mVersionGroupID));

            // Marks the tour as initialising only after the start request is made, then notifies
            // the application model so listeners see the change.
            tour.setInitialisingDownload(true);
            MYTApplication.getApplicationModel().tourUpdated(tour);
        }
    }

    /**
     * Intent Service (for fetching app images).
     */
    public static class FetchAppImagesIntentService extends LoggedBackgroundJobIntentService {
        public FetchAppImagesIntentService() {
            super(new MYTDownloadAppImagesJob());
        }

        public static void startService(final Context context, final MYTAppData.ImagesData imagesData) {
            startService(context, FetchAppImagesIntentService.class, MYTDownloadAppImagesJob.buildBundle(imagesData));
        }
    }

    /**
     * Intent Service (for fetching user location)
     */
    public static class FetchUserLocationIntentService extends LoggedBackgroundJobIntentService {
        public FetchUserLocationIntentService() {
            super(new MYTGetUserLocationJob());
        }

        public static void startService(final Context context) {
            // Asks the job for the last known location and accepts null when none is available.
            startService(context, FetchUserLocationIntentService.class, JSAGetUserFuseLocationJob
                    .buildBundle(JSAGetUserFuseLocationJob.LastLocationMode.LAST_LOCATION_OR_NULL));
        }
    }

    /**
     * Intent Service (for fetching cover images for tours)
     */
    public static class FetchCoverImagesIntentService extends LoggedBackgroundJobIntentService {
        public FetchCoverImagesIntentService() {
            super(new MYTFetchCoverImagesJob());
        }

        public static void startService(final Context context, final List<MYTTour> tours) {
            // The whole tour list goes into one bundle, so one service run handles every cover
            // image.
            startService(context, FetchCoverImagesIntentService.class, MYTFetchCoverImagesJob.buildBundle(tours));
        }
    }

    /**
     * Async Task (for downloading a tour file)
     */
    public static class DownloadTourFileAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {
        public DownloadTourFileAsyncTask(final Context context, final MYTTour tour) {
            // Runs the same job and bundle as DownloadTourFileIntentService, but it does not set
            // the tour's initialising flag or notify the model.
            super(new MYTDownloadTourFileJob(), context, MYTDownloadTourFileJob.buildBundle(tour.mVersionGroupID));
        }
    }
}
