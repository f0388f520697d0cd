package com.alsanix.android.ui.imagegallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so a zoomed PhotoView can be panned.
 */
public class MYTImageGalleryViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public MYTImageGalleryViewPager(Context context) {
        super(context);
    }

    public MYTImageGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    /**
     * A wrap_content height is the width times the ratio MYTImagePager gives its images, so the
     * views it places below the pager stay on screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY height from the parent is kept. AT_MOST and UNSPECIFIED are replaced by
        // the ratio height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The cast truncates. For example, a width of 1080 gives 1080 * 0.66612905 = 719.42,
            // so the height is 719.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 0.66612905f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mPagingEnabled) {
            // Returning false lets the child, such as a zoomed PhotoView, keep the touch stream.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // PhotoView's multi-touch can hand the pager a pointer index it no longer tracks.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While paging is off the event is not consumed, so it goes back up to the parent.
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
