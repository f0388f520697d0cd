/*
 * Binds a tour stop's sub-stops to rows of a single layout, each showing the sub-stop's name and,
 * when it has images, its first image as a thumbnail. The constructor takes the tour colour
 * palette, falling back to a default palette when none is set, and SectionWrapper styles each new
 * row from the same palette.
 */
package com.alsanix.android.ui.tourstop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.util.MYTColorPalette;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

public class MYTTourStopAdditionalSectionsAdapter
	extends JSACustomArrayAdapter<MYTTourStop, MYTTourStopAdditionalSectionsAdapter.SectionWrapper>
{
	private final ImageLoader 			mImageLoader;
	private final DisplayImageOptions	mDefaultOptions;
	private MYTColorPalette 			mColorPalette;
	
	public MYTTourStopAdditionalSectionsAdapter(Context context, List<MYTTourStop> subStops)
    {
        super(SectionWrapper.class, context, R.layout.tourstop_sections_row, subStops);
 
        this.mImageLoader = MYTApplication.getImageLoader();
        // Options built with no settings, so thumbnails here use the builder's defaults rather
        // than the fade-in options the tour list uses.
        this.mDefaultOptions = new DisplayImageOptions.Builder().build();
        this.mColorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
        
        if (this.mColorPalette == null)
        {
        	this.mColorPalette = new MYTColorPalette();
        }
    }

	@Override
	protected void updateRow(SectionWrapper wrapper, MYTTourStop subStop)
	{
		wrapper.mTextView.setText(subStop.getName());
		
		// The recycled row's image, background and foreground are cleared, and any pending load on
		// its image view is cancelled before a new one starts, so an earlier sub-stop's image does
		// not land in this row.
		wrapper.mImageView.setImageDrawable(null);
		wrapper.mImageView.setBackgroundColor(Color.TRANSPARENT);
		wrapper.mFrameLayout.setForeground(null);
		
		this.mImageLoader.cancelDisplayTask(wrapper.mImageView);
        // Only the first image in the sub-stop's list is shown; when the list is empty the row
        // keeps no image and no foreground selector.
        if (JSAArrayUtil.isEmpty(subStop.getTourStopImages()) == false)
        {
        	MYTTourStopAttachment attachment = subStop.getTourStopImages().get(0);
        	String url = subStop.getFilePathUIL(attachment);
    		this.mImageLoader.displayImage(url, wrapper.mImageView, this.mDefaultOptions);
    		wrapper.mFrameLayout.setForeground(this.mColorPalette.getImageViewForegroundSelector());
        }
	}
	
	/**
	 * Holds the text, image and frame views of one section row, found once when the row is
	 * created, and applies the text colour, background selector and 16 dp padding.
	 */
	public static class SectionWrapper extends JSACustomRowWrapper
	{
		private TextView 				mTextView;
		private ImageView 				mImageView;
		private FrameLayout				mFrameLayout;
		
		public SectionWrapper(View row)
		{
			super(row);
			
	        this.mTextView = (TextView) row.findViewById(R.id.sections_textview);
	        this.mImageView = (ImageView) row.findViewById(R.id.sections_left_imageview);
	        this.mFrameLayout = (FrameLayout) row.findViewById(R.id.sections_framelayout);
	        
	        // Falls back to a default palette when no tour palette is set, as the adapter does.
	        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
	        if (colorPalette == null)
	        {
	        	colorPalette = new MYTColorPalette();
	        }
	        this.mTextView.setTextColor(colorPalette.getTextColor());
	        row.setBackgroundDrawable(colorPalette.getDefaultBackgroundColorSelector());
	        int paddingForDips = JSADimensionUtil.getPixelsForDips(16, MYTApplication.getContext());
	        row.setPadding(paddingForDips, paddingForDips, paddingForDips, paddingForDips);
		}
	}
}
