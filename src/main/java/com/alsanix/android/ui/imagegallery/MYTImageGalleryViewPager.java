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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mPagingEnabled) {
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
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
