/*
 * Builds Google Analytics screen-view and event hits, with path templates and event names kept as
 * public constants that callers format and pass in. The public sendScreen and sendEvent first
 * check MYTApplication.isDebugging(). When it is true they only log the hit through JSALogUtil.
 * When it is false they send the hit to the app tracker, and also to the flavor tracker if a
 * flavor tracking id is configured. Every hit built here carries the app_id string resource as
 * custom dimension 1.
 */
package com.alsanix.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;

import nz.co.meldavia.android.util.JSALogUtil;

public class MYTGoogleAnalyticsUtil {

    // Constant values for categories and labels

    // Settings event labels
    public static final String SETTINGS_CHECK_UPDATES_LABEL = "/app/%s/settings/check_for_updates";
    public static final String SETTINGS_LANGUAGE_LABEL = "/app/%s/settings/change_language";
    public static final String SETTINGS_RESTORE_PURCHASES_LABEL = "/app/%s/settings/restore_purchases";
    public static final String SETTINGS_TEXTSIZE_LABEL = "/app/%s/settings/text_size";

    // Screen names and event labels
    public static final String TOUR_LIST = "/app/%s/tour_list";
    public static final String COLLECTIONS_LIST = "/app/%s/collections_list";
    public static final String INFO_PAGE_LIST = "/app/%s/info_page_list";
    /**
     * These are String.format patterns, so the arguments must match the placeholders: INFO_PAGE
     * and GEOFENCE_VIEW take two values, TOUR_STOP takes three and TOUR_SUB_STOP takes four, and
     * too few arguments make String.format throw.
     */
    public static final String INFO_PAGE = "/app/%s/info_page/%s";
    public static final String GEOFENCE_LIST = "/app/%s/geofence_list";
    public static final String GEOFENCE_VIEW = "/app/%s/geofence/%s";

    public static final String TOUR_OVERVIEW = "/app/%s/tour/%s/tour_overview";

    public static final String TOUR_STOP = "/app/%s/tour/%s/point/%s";
    public static final String TOUR_SUB_STOP = "/app/%s/tour/%s/point/%s/nested/%s";
    public static final String MEDIA_LABEL = "/app/%s/tour/%s/stop/%s/media";
    public static final String TOUR_MAP = "/app/%s/tour/%s/map";
    public static final String TOUR_IMAGES = "/app/%s/tour/%s/image_browser";
    public static final String TOUR_DOWNLOAD_LABEL = "/app/%s/tour/%s/download";

    // Event categories, actions and values
    public static final String SETTINGS_CATEGORY = "app_settings";
    public static final String SETTINGS_CHECK_UPDATES_ACTION = "settings_check_for_updates";
    public static final String SETTINGS_LANGUAGE_ACTION = "settings_change_language";
    public static final String SETTINGS_RESTORE_PURCHASES_ACTION = "settings_restore_purchases";
    public static final String SETTINGS_TEXTSIZE_ACTION = "settings_text_size";

    public static final String TOUR_DOWNLOAD_CATEGORY = "tour_download";
    public static final String TOUR_DOWNLOAD_VALUE = "[size_in_mb]";
    public static final String TOUR_DOWNLOAD_ACTION_START = "start_tourdl";
    public static final String TOUR_DOWNLOAD_ACTION_PAUSE = "pause_tourdl";
    public static final String TOUR_DOWNLOAD_ACTION_RESUME = "resume_tourdl";
    public static final String TOUR_DOWNLOAD_ACTION_INSTALL = "install_tourdl";

    public static final String MEDIA_CATEGORY = "tour_media";
    public static final String MEDIA_VALUE = "[point_in_secs]";

    public static final String AUDIO_ACTION_START = "start_audio";
    public static final String AUDIO_ACTION_PAUSE = "pause_audio";
    public static final String YOUTUBE_ACTION_START = "start_youtube";
    public static final String YOUTUBE_ACTION_PAUSE = "pause_youtube";
    public static final String DLVIDEO_ACTION_START = "start_dlvideo";
    public static final String DLVIDEO_ACTION_PAUSE = "pause_dlvideo";

    public static final String AUDIO_ACTION_COMPLETED = "completed_audio";
    public static final String YOUTUBE_ACTION_COMPLETED = "completed_youtube";
    public static final String DLVIDEO_ACTION_COMPLETED = "completed_dlvideo";

    /**
     * Each takes an integer through %d, so formatting AUDIO_ACTION_CHECKPOINT with 25 gives
     * "audio_complete_25".
     */
    public static final String AUDIO_ACTION_CHECKPOINT = "audio_complete_%d";
    public static final String DLVIDEO_ACTION_CHECKPOINT = "video_complete_%d";

    /**
     * Ascending order from 1 to 95.
     */
    public static final int[] AUDIO_VIDEO_PERCENTAGE_CHECKPOINTS = new int[]{1, 5, 10, 25, 50, 75, 95};

    /**
     * The log call and the sends test the same flag, so a debug build logs the path but sends
     * nothing, and a release build sends without logging.
     */
    public static void sendScreen(String pathName) {
        if (MYTApplication.isDebugging()) {
            JSALogUtil.e("Send Google Analytics SCREEN : " + pathName);
        }
        if (!MYTApplication.isDebugging()) {
            Tracker appTracker = MYTApplication.getTracker(MYTApplication.TrackerName.APP_TRACKER);
            sendScreen(appTracker, pathName);

            if (hasFlavorTracker()) {
                Tracker flavorTracker = MYTApplication.getTracker(MYTApplication.TrackerName.FLAVOR_TRACKER);
                sendScreen(flavorTracker, pathName);
            }
        }
    }

    /**
     * The screen name is set on the tracker before sending so the AppView hit reports pathName,
     * and the tracker keeps that name for its later hits.
     */
    private static void sendScreen(Tracker tracker, String pathName) {
        tracker.setScreenName(pathName);

        // The app id is read from resources on every hit rather than cached.
        String appId = MYTApplication.getContext().getString(R.string.app_id);
        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(1, appId)
                .build());
    }

    /**
     * Follows the same gating as sendScreen; in debug builds the four fields are logged through
     * eventToString instead of being sent.
     */
    public static void sendEvent(String category, String action, String label, long value) {
        if (MYTApplication.isDebugging()) {
            JSALogUtil.e("Send Google Analytics EVENT: " + eventToString(category, action, label, value));
        }
        if (!MYTApplication.isDebugging()) {
            Tracker appTracker = MYTApplication.getTracker(MYTApplication.TrackerName.APP_TRACKER);
            sendEvent(appTracker, category, action, label, value);

            if (hasFlavorTracker()) {
                Tracker flavorTracker = MYTApplication.getTracker(MYTApplication.TrackerName.FLAVOR_TRACKER);
                sendEvent(flavorTracker, category, action, label, value);
            }
        }
    }

    /**
     * This overload is public, so calling it directly skips both the debug check and the flavor
     * tracker and sends only to the given tracker.
     */
    public static void sendEvent(Tracker tracker, String category, String action, String label, long value) {
        String appId = MYTApplication.getContext().getString(R.string.app_id);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .setCustomDimension(1, appId)
                .build());
    }

    /**
     * value is typed as Object, so the long from sendEvent is boxed and printed as its decimal
     * text.
     */
    private static String eventToString(String category, String action, String label, Object value) {
        return " Category: " + category + " Action: " + action + " Label: " + label + " Value: " + value;
    }

    // A flavor tracker exists when a flavor-specific tracking id is configured
    private static boolean hasFlavorTracker() {
        // Reads the resource on every call; TextUtils.isEmpty treats null and "" alike, so with an
        // empty ga_tracking_id only the app tracker receives hits.
        Context ctx = MYTApplication.getContext();
        final String flavorId = ctx.getString(R.string.ga_tracking_id);
        return !TextUtils.isEmpty(flavorId);
    }
}
