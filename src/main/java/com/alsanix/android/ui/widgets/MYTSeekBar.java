package com.alsanix.android.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that keeps its thumb drawable, since getThumb() only exists from API 16.
 */
public class MYTSeekBar extends SeekBar {

    // No initialiser: the super constructor sets the thumb before field initialisers would run.
    private Drawable mThumb;

    public MYTSeekBar(Context context) {
        super(context);
    }

    public MYTSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MYTSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Stored after super, so getSeekBarThumb returns the drawable the bar was last given.
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        // Includes the thumb the super constructor sets from the style.
        return mThumb;
    }
}
