/* Stand-in for the Moblin tracking SDK (not served here): logs the app start instead of reporting it. */
package com.moblin.pxl;

import android.app.Activity;
import android.util.Log;

public class MoblinTracker {

    public static void trackAppStart(Activity activity, boolean flag1, boolean flag2) {
        Log.i("MoblinTracker", "app start from " + activity + " (" + flag1 + ", " + flag2 + ")");
    }
}
