/* Stand-in for Google Play services' MapsInitializer (Play services are not served here): nothing to initialise. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
