/*
 * Binds tours and tour groups to list rows, picking one of two row layouts per item through
 * getItemViewType. The constructor gives both layout ids and the RowWrapper class to the base
 * adapter, and takes the shared image loader, fade-in options and colour palette from the
 * application. RowWrapper finds a row's views once and styles them from the palette when the row
 * is created. updateRow then refills those views for each item bound to the row, resetting the
 * image state first because a row can be reused for another item.
 */
package com.alsanix.android.ui.tourlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTColorPalette;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

/**
 * Adapter to setup the tour list
 */
public class MYTTourListAdapter
		extends JSACustomArrayAdapter<MYTTour, MYTTourListAdapter.RowWrapper>
{
	/**
	 * Shared application image loader; updateRow both cancels and starts thumbnail loads on a
	 * row's image view through it.
	 */
	private final ImageLoader 			mImageLoader;
	private final DisplayImageOptions 	mFadeInOptions;
	private final MYTColorPalette		mColorPalette;
	
    public MYTTourListAdapter(Context context, List<? extends MYTTour> tours)
    {
        // Both layouts are registered with the base adapter so it can create either row type, and
        // getItemViewType looks these ids up again to pick one per item.
        super(
        		MYTTourListAdapter.RowWrapper.class,
        		context,
                new int[]
				{
					R.layout.tourlist_tour_row,
					R.layout.tourlist_group_row
				},
                tours);

       this.mImageLoader = MYTApplication.getImageLoader();
       this.mFadeInOptions = MYTApplication.getFadeInImageLoaderOptions();
       this.mColorPalette = MYTApplication.getApplicationModel().getColorPalette();
    }
    
    @Override
    protected void updateRow(RowWrapper wrapper, MYTTour tour)
    {
        wrapper.getTourNameTextView().setText(tour.mName);
        
        // Rows are reused, so the previous item's bitmap, background and frame foreground are
        // cleared before anything is loaded; without this, a row for a tour with no thumbnail
        // would keep showing the last one.
        wrapper.getTourImageView().setImageBitmap(null);
        wrapper.getTourImageView().setBackgroundColor(Color.TRANSPARENT);
        wrapper.getTourFrameLayout().setForeground(null);
        // A load still pending for this recycled row is cancelled, so it cannot finish later.
        this.mImageLoader.cancelDisplayTask(wrapper.getTourImageView());
        // The image and its pressed-state foreground selector are set only when the tour has a
        // small thumbnail; otherwise the row stays blank from the reset above.
        if (tour.mThumbImageSmall != null)
        {
        	this.mImageLoader.displayImage(tour.mThumbImageSmall, wrapper.getTourImageView(), this.mFadeInOptions);
        	wrapper.getTourFrameLayout().setForeground(mColorPalette.getImageViewForegroundSelector());
        }
        
        // Group rows show how many tours they contain, so a group holding 3 tours reads "3 Tours".
        if (tour.isGroup())
        {
        	wrapper.getTourCountTextView().setText(tour.getTours().size() + " Tours");
        }
        
        // Only items reporting isTour reach these getters, so views that exist only in the tour
        // layout are never asked for on other items.
        if (tour.isTour())
        {
	        wrapper.getPointCountTextView().setText(String.valueOf(tour.mPointCount));

	        String tourDuration = tour.getFormattedTourDuration();
	        wrapper.getDurationTextView().setText(tourDuration);
	        // An empty formatted duration hides the duration view rather than leaving its icon
	        // with no text.
	        wrapper.getDurationTextView().setVisibility((tourDuration.equals("")) ? View.GONE : View.VISIBLE);
	        
	        // Audio visibility follows the mHasAudio flag rather than mAudioCount, while video
	        // visibility below depends on mVideoCount being above zero.
	        wrapper.getSoundCountTextView().setVisibility((tour.mHasAudio) ? View.VISIBLE : View.GONE);
	        wrapper.getSoundCountTextView().setText(Integer.toString(tour.mAudioCount)); 
	        
	        wrapper.getVideoCountTextView().setVisibility((tour.mVideoCount > 0) ? View.VISIBLE : View.GONE);
	        wrapper.getVideoCountTextView().setText(Integer.toString(tour.mVideoCount)); 
			
	        wrapper.getPriceTextView().setText(tour.getFormattedPrice());
	        // The price shows only for a tour that is neither downloaded nor purchased and has a
	        // non-null price other than the exact string "0.0". A price of "4.99" on such a tour
	        // shows; null, "0.0", downloaded or purchased all hide it.
	        wrapper.getPriceTextView().setVisibility(
	        		(tour.mPrice != null && tour.mPrice.equals("0.0") == false && tour.isDownloaded() == false && tour.isPurchased() == false) ?
	        		View.VISIBLE : View.GONE);
	        
	        wrapper.getDownloadedImageView().setVisibility((tour.isDownloaded()) ? View.VISIBLE : View.GONE);
	        
	        // The container's visibility is computed from its two children after they are set, so
	        // it hides only when both the downloaded icon and the price are gone; this line must
	        // stay after the two above.
	        wrapper.getPriceFrameLayout().setVisibility((wrapper.getDownloadedImageView().getVisibility() != View.GONE || wrapper.getPriceTextView().getVisibility() != View.GONE) ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public int getItemViewType(int position)
    {
    	MYTTour tour = this.getItem(position);
    	// Returns the index of the matching layout id in the base adapter's view-type id list, so
    	// the type lines up with the layouts given to the constructor; any item that is not a
    	// group gets the tour row.
    	if (tour.isGroup())
    	{
    		return this.getItemViewTypeIds().indexOf(R.layout.tourlist_group_row);
    	}
    	else
    	{
    		return this.getItemViewTypeIds().indexOf(R.layout.tourlist_tour_row);
    	}
    }

	/**
	 * Holds the views of one row, found once per inflated row and styled from the application
	 * colour palette; each getter looks its view up again when the field is null.
	 */
	public static class RowWrapper extends JSACustomRowWrapper
	{
		/**
		 * These four are found in field initializers, which run just after super(row) returns and
		 * before the rest of the constructor body.
		 */
		private TextView		mTourNameTextView = (TextView) this.getRow().findViewById(R.id.tour_name_textview);
		private TextView		mTourCountTextView = (TextView) this.getRow().findViewById(R.id.tour_count_textview);
		private ImageView		mTourImageView = (ImageView) this.getRow().findViewById(R.id.tour_imageview);
		private FrameLayout		mTourFrameLayout = (FrameLayout) this.getRow().findViewById(R.id.tour_framelayout);
		private ImageView		mRightImageView;
		private TextView		mPointCountTextView;
		private TextView		mSoundCountTextView;

		private TextView		mVideoCountTextView;

		private TextView		mDurationTextView;

		private FrameLayout	 	mPriceFrameLayout;

		private TextView		mPriceTextView;

		private ImageView		mDownloadedImageView;
		
		public RowWrapper(View row)
		{
			super(row);
			
			this.mTourCountTextView = (TextView) this.getRow().findViewById(R.id.tour_count_textview);
			mRightImageView = (ImageView) row.findViewById(R.id.right_imageview);
			this.mPointCountTextView = (TextView) this.getRow().findViewById(R.id.point_count_textview);
			this.mSoundCountTextView = (TextView) this.getRow().findViewById(R.id.audio_count_textview);
			this.mVideoCountTextView = (TextView) this.getRow().findViewById(R.id.video_count_textview);
			this.mDurationTextView = (TextView) this.getRow().findViewById(R.id.duration_textview);
			this.mPriceFrameLayout = (FrameLayout) this.getRow().findViewById(R.id.tour_price_framelayout);
			this.mPriceTextView = (TextView) this.getRow().findViewById(R.id.tour_price_textview);
			this.mDownloadedImageView = (ImageView) this.getRow().findViewById(R.id.tour_downloaded_imageview);
			
			// Styling is applied once here when the row is created, not in updateRow, because it
			// depends only on the palette and not on the item.
			MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
			this.mTourNameTextView.setTextColor(colorPalette.getTextColor());
			row.setBackgroundDrawable(colorPalette.getDefaultBackgroundColorSelector());
			// Padding of 16 density-independent pixels, converted to pixels for the current
			// screen, on all four sides.
			int paddingForDips = JSADimensionUtil.getPixelsForDips(16, MYTApplication.getContext());
			row.setPadding(paddingForDips, paddingForDips, paddingForDips, paddingForDips);
			
			// A view missing from a given layout comes back null from findViewById, so each
			// optional view is checked; the group and tour layouts need not contain the same
			// views.
			if(this.mTourCountTextView != null)
				this.mTourCountTextView.setTextColor(colorPalette.getSecondaryColor());
			
			if (this.mRightImageView != null)
				this.mRightImageView.setImageDrawable(colorPalette.getRightArrowIcon());
			
			// The icon side is read from the point-count view. If the layout put a drawable on its
			// right side (index 2 of left, top, right, bottom), every count icon below goes on the
			// right; otherwise it goes on the left, as it does when there is no point-count view.
			final boolean isRTL;
			
			if (this.mPointCountTextView != null)
			{
				isRTL = this.mPointCountTextView.getCompoundDrawables()[2] != null;
				
				if (isRTL)
					this.mPointCountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							colorPalette.getPointCountIcon(), null);
				
				else
					this.mPointCountTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getPointCountIcon(), null,
						null, null);
				
				this.mPointCountTextView.setTextColor(colorPalette.getSecondaryColor());
			}
			else isRTL = false;
			
			if (this.mSoundCountTextView != null)
			{
				if (isRTL)
					this.mSoundCountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							colorPalette.getAudioCountIcon(), null);
				
				else
					this.mSoundCountTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getAudioCountIcon(), null,
						null, null);
				
				this.mSoundCountTextView.setTextColor(colorPalette.getSecondaryColor());
			}
			
			if (this.mVideoCountTextView != null)
			{
				if (isRTL)
					this.mVideoCountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							colorPalette.getVideoCountIcon(), null);
				else
					this.mVideoCountTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getVideoCountIcon(), null,
						null, null);
				
				this.mVideoCountTextView.setTextColor(colorPalette.getSecondaryColor());
			}
			
			if (this.mDurationTextView != null)
			{
				if (isRTL)
					this.mDurationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							colorPalette.getDurationIcon(), null);
				
				else
					this.mDurationTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getDurationIcon(), null,
						null, null);
				
				this.mDurationTextView.setTextColor(colorPalette.getSecondaryColor());
			}
			
			if (this.mDownloadedImageView != null)
				this.mDownloadedImageView.setImageDrawable(colorPalette.getTourDownloadedIcon());
			
			if (this.mPriceTextView != null)
				this.mPriceTextView.setTextColor(colorPalette.getSecondaryColor());
		}
		
		/**
		 * Returns the cached view, or looks it up again when the field is null; the result is
		 * still null if the row's layout has no such view. The other getters below follow the same
		 * pattern.
		 */
		public TextView getTourNameTextView()
		{
			if (this.mTourNameTextView == null)
			{
				this.mTourNameTextView = (TextView) this.getRow().findViewById(R.id.tour_name_textview);
			}
			return this.mTourNameTextView;
		}
		
		public ImageView getTourImageView()
		{
			if (this.mTourImageView == null)
			{
				this.mTourImageView = (ImageView) this.getRow().findViewById(R.id.tour_imageview);
			}
			return this.mTourImageView;
		}
		
		public FrameLayout getTourFrameLayout()
		{
			if (this.mTourFrameLayout == null)
			{
				this.mTourFrameLayout = (FrameLayout) this.getRow().findViewById(R.id.tour_framelayout);
			}
			return this.mTourFrameLayout;
		}
		
		public TextView getTourCountTextView()
		{
			if (this.mTourCountTextView == null)
			{
				this.mTourCountTextView = (TextView) this.getRow().findViewById(R.id.tour_count_textview);
			}
			return this.mTourCountTextView;
		}
		
		public TextView getPointCountTextView()
		{
			if (this.mPointCountTextView == null)
			{
				this.mPointCountTextView = (TextView) this.getRow().findViewById(R.id.point_count_textview);
			}
			return this.mPointCountTextView;
		}
		
		public TextView getVideoCountTextView()
		{
			if (this.mVideoCountTextView == null)
			{
				this.mVideoCountTextView = (TextView) this.getRow().findViewById(R.id.video_count_textview);
			}
			return this.mVideoCountTextView;
		}
		
		public TextView getSoundCountTextView()
		{
			if (this.mSoundCountTextView == null)
			{
				this.mSoundCountTextView = (TextView) this.getRow().findViewById(R.id.audio_count_textview);
			}
			return this.mSoundCountTextView;
		}
		
		public TextView getDurationTextView()
		{
			if (this.mDurationTextView == null)
			{
				this.mDurationTextView = (TextView) this.getRow().findViewById(R.id.duration_textview);
			}
			return this.mDurationTextView;
		}
		
		public ImageView getDownloadedImageView()
		{
			if (this.mDownloadedImageView == null)
			{
				this.mDownloadedImageView = (ImageView) this.getRow().findViewById(R.id.tour_downloaded_imageview);
			}
			return this.mDownloadedImageView;
		}
		
		public TextView getPriceTextView()
		{
			if (this.mPriceTextView == null)
			{
				this.mPriceTextView = (TextView) this.getRow().findViewById(R.id.tour_price_textview);
			}
			return this.mPriceTextView;
		}
		
		public FrameLayout getPriceFrameLayout()
		{
			if (this.mPriceFrameLayout == null)
			{
				this.mPriceFrameLayout = (FrameLayout) this.getRow().findViewById(R.id.tour_price_framelayout);
			}
			return this.mPriceFrameLayout;
		}
	}
}
