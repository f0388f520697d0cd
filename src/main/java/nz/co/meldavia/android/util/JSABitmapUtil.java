package nz.co.meldavia.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public final class JSABitmapUtil {

    private JSABitmapUtil() {
    }

    /**
     * Draws a view that has no parent into a bitmap of the view's own measured size. The view gets
     * wrap-content layout params, which a TextView needs to take a new text after it was drawn.
     */
    public static Bitmap loadUnparentedBitmapFromView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // UNSPECIFIED lets the view take its natural size, with no limit from a parent.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // At least 1 pixel each way, as createBitmap rejects a zero width or height.
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
