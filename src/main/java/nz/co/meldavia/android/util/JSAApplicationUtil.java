/*
 * Looks up this app's own package info and version name from the package manager, returning null
 * instead of throwing when the lookup fails.
 */
package nz.co.meldavia.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class JSAApplicationUtil {

    private JSAApplicationUtil() {
    }

    /**
     * This app's package info, or null when the package manager cannot give it.
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            // Flag 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            JSALogUtil.e("Unable to get the package info: " + e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getAppPackageInfo(context);
        // A failed lookup gives null here too.
        return packageInfo != null ? packageInfo.versionName : null;
    }
}
