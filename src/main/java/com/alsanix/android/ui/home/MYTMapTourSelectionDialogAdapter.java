/*
 * Turns MYTMapUtil.MyItem entries into list rows, each with a title and an image, for the map
 * selection dialog. The constructor stores the isTours flag in a static field. Each RowWrapper
 * reads that field when it builds a row, to choose the app palette or the tour palette. Because
 * the field is static, every adapter shares it, and new rows take the value of the most recently
 * constructed adapter. updateRow then sets each row's text and either loads the item's image or
 * fills the slot with a default colour.
 */
package com.alsanix.android.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTMapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

public class MYTMapTourSelectionDialogAdapter extends JSACustomArrayAdapter<MYTMapUtil.MyItem, MYTMapTourSelectionDialogAdapter.RowWrapper> {

    // shared image options for tourstops

    private static boolean mIsTours = false;
    private final ImageLoader mImageLoader = MYTApplication.getImageLoader();
    private final DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder().build();

    public MYTMapTourSelectionDialogAdapter(Context context, List<MYTMapUtil.MyItem> items, boolean isTours) {
        super(RowWrapper.class, context, R.layout.dialog_tour_selection_row, items);
        // RowWrapper is a static class and can read only static state, which is why the flag is
        // kept here rather than per instance.
        mIsTours = isTours;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void updateRow(RowWrapper wrapper, MYTMapUtil.MyItem item) {
        wrapper.mTitleTextView.setText(item.mName);
        // Clears the image and background first, so a row that showed an earlier item keeps none
        // of its picture or colour.
        wrapper.mImageView.setImageDrawable(null);
        wrapper.mImageView.setBackgroundColor(Color.TRANSPARENT);

        if (item.mImageURL != null) {
            wrapper.mImageView.setImageBitmap(null);
            // Tour items load with the image loader's default options; other items use
            // mDefaultOptions, which is built with no settings of its own.
            if (item.isTourItem()) {
                mImageLoader.displayImage(item.mImageURL, wrapper.mImageView);
            } else {
                mImageLoader.displayImage(item.mImageURL, wrapper.mImageView, mDefaultOptions);
            }
        } else {
            // With no URL, the image slot shows a solid default colour instead of a picture.
            int color = getContext().getResources().getColor(R.color.default_image_color);
            wrapper.mImageView.setBackgroundColor(color);
        }
    }

    public static class RowWrapper extends JSACustomRowWrapper {

        private final ImageView mImageView;
        private final TextView mTitleTextView;

        public RowWrapper(View row) {
            super(row);
            mImageView = (ImageView) row.findViewById(R.id.imageview);
            mTitleTextView = (TextView) row.findViewById(R.id.title);

            // Chosen by the static flag as it stands when this row is built, not when it is later
            // filled.
            MYTColorPalette colorPalette;
            if (mIsTours) {
                colorPalette = MYTApplication.getApplicationModel().getColorPalette();
            } else {
                colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
            }

            @SuppressWarnings("deprecation")
            Drawable defaultBackgroundDrawable = colorPalette.getDefaultBackgroundColorSelector();
            row.setBackgroundDrawable(defaultBackgroundDrawable);

            // setPadding takes pixels, so the 16dp horizontal and 8dp vertical padding are
            // converted first.
            int default16dp = JSADimensionUtil.getPixelsForDips(16f, MYTApplication.getContext());
            int default8dp = JSADimensionUtil.getPixelsForDips(8f, MYTApplication.getContext());
            row.setPadding(default16dp, default8dp, default16dp, default8dp);

            mTitleTextView.setTextColor(colorPalette.getTextColor());
        }
    }
}
