/*
 * Converts density-independent pixels to pixels and reads the default display's width.
 */
package nz.co.meldavia.android.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

public final class JSADimensionUtil {

    private JSADimensionUtil() {
    }

    public static int getPixelsForDips(float dips, Context context) {
        // Example: 16 dips at density 2.0 give 32.0; the cast truncates, so 1.5 dips at density
        // 1.5 give 2, not 2.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * The width of the default display, in pixels.
     */
    public static int getDefaultDisplayWidth(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size.x;
    }
}
