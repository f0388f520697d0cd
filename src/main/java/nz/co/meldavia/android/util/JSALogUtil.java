/*
 * Writes debug, error and info messages to the Android log under one fixed tag unless another is
 * given, turning any object, null included, into text.
 */
package nz.co.meldavia.android.util;

import android.util.Log;

public final class JSALogUtil {

    private static final String LOG_TAG = "JSA";

    private JSALogUtil() {
    }

    public static void d(Object message) {
        Log.d(LOG_TAG, String.valueOf(message));
    }

    public static void e(Object message) {
        Log.e(LOG_TAG, String.valueOf(message));
    }

    public static void i(Object message) {
        Log.i(LOG_TAG, String.valueOf(message));
    }

    public static void i(Object message, String tag) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Logs the calling class and method, followed by the given messages.
     */
    public static void currentMethod(Object... messages) {
        // Index 0 is this method, so index 1 is its caller; example: a call from app.Foo.bar with
        // "a" and 2 logs Foo.bar | a | 2.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        StringBuilder text = new StringBuilder(className.substring(className.lastIndexOf('.') + 1)).append('.').append(caller.getMethodName());
        for (Object message : messages) {
            text.append(" | ").append(message);
        }
        Log.d(LOG_TAG, text.toString());
    }
}
