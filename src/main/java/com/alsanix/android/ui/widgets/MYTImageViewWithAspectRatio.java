package com.alsanix.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a fixed ratio once one is set.
 */
public class MYTImageViewWithAspectRatio extends ImageView {

    /** Height to width of the large tour thumbnails, the same ratio MYTImagePager uses. */
    private static final float THUMB_LARGE_RATIO = 0.66612905f;

    /**
     * 0 until setThumbLargeRatio is called. While it is 0, the view measures like a plain
     * ImageView.
     */
    private float mRatio;

    public MYTImageViewWithAspectRatio(Context context) {
        super(context);
    }

    public MYTImageViewWithAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MYTImageViewWithAspectRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setThumbLargeRatio() {
        mRatio = THUMB_LARGE_RATIO;
        // Re-measures so the new height takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mRatio > 0) {
            int width = getMeasuredWidth();
            // Height follows the measured width and ignores heightMeasureSpec. A width of 1000
            // gives a height of 666.
            setMeasuredDimension(width, (int) (width * mRatio));
        }
    }
}
