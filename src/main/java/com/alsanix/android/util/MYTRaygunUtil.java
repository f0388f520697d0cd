package com.alsanix.android.util;

import android.util.Log;

import java.util.List;

/**
 * Error reporting. No crash service is attached: each exception is logged with its tags.
 */
public final class MYTRaygunUtil {

    private static final String LOG_TAG = "MYTRaygun";

    private MYTRaygunUtil() {}

    /**
     * Nothing to set up while exceptions only go to the log.
     */
    public static void configure() {
    }

    public static void sendException(Throwable throwable) {
        // Logged without tags.
        sendException(throwable, null);
    }

    public static void sendException(Throwable throwable, List<String> tags) {
        // Tags are printed with List.toString, for example "Exception [download, tour]".
        Log.e(LOG_TAG, tags != null ? "Exception " + tags : "Exception", throwable);
    }
}
