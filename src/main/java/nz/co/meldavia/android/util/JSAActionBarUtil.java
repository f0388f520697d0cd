package nz.co.meldavia.android.util;

import android.content.Context;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

public final class JSAActionBarUtil {

    private JSAActionBarUtil() {
    }

    /**
     * Makes the action bar show its overflow button on devices with a menu key. Where the
     * platform does not allow it, nothing changes.
     */
    public static void forceActionBarOverflow(Context context) {
        try {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // Reflects on a private platform field. Where it is absent or inaccessible, the
            // exception is only logged.
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            field.setAccessible(true);
            field.setBoolean(configuration, false);
        } catch (Exception e) {
            JSALogUtil.d("Unable to force the action bar overflow: " + e);
        }
    }
}
