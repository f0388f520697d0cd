/*
 * Builds view intents for a web address and a map location, and checks whether any activity can
 * handle an intent.
 */
package nz.co.meldavia.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class JSAIntentUtil {

    private JSAIntentUtil() {
    }

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
        // startActivity requires.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent getBrowserIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A map view centred on latitude,longitude that marks queryLatitude,queryLongitude with the
     * label.
     */
    public static Intent getMapsIntent(Context context, double latitude, double longitude, double queryLatitude, double queryLongitude, String label) {
        // Example: centre -41.3,174.8 and label "Shop A" give
        // geo:-41.3,174.8?q=-41.3,174.8(Shop%20A); encoding keeps the label from breaking the URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + queryLatitude + "," + queryLongitude + "(" + Uri.encode(label) + ")"));
    }
}
