/*
 * Binds tours and tour groups to grid cells using two row layouts: getItemViewType picks the group
 * layout for groups and the tour layout for everything else. Each RowWrapper finds its views once,
 * colors them from the palette and puts each count icon on the left or right to match the inflated
 * layout. updateRow clears what a recycled cell may still show and starts the thumbnail load
 * through the shared image loader. It then fills either the group's tour count or the tour's
 * counts, duration, price and downloaded badge.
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
import com.alsanix.android.ui.widgets.MYTImageViewWithAspectRatio;
import com.alsanix.android.util.MYTColorPalette;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

public class MYTTourGridAdapter extends JSACustomArrayAdapter<MYTTour, MYTTourGridAdapter.RowWrapper>
{	
	/**
	 * Loader, fade-in options and palette are read once when the adapter is built and reused for
	 * every row.
	 */
	private final ImageLoader mImageLoader = MYTApplication.getImageLoader();
	private final DisplayImageOptions mFadeInOptions = MYTApplication.getFadeInImageLoaderOptions();
	private final MYTColorPalette mColorPalette = MYTApplication.getApplicationModel().getColorPalette();
	private final int mRotationY;
	
	public MYTTourGridAdapter(Context context, List<? extends MYTTour> objects, int rotationY)
	{
		// Both layouts are registered with the base adapter; getItemViewType maps an item to the
		// position of its layout in the base class's id list.
		super(RowWrapper.class, context, new int[] {R.layout.tourgrid_tour_row, R.layout.tourgrid_group_row} ,objects);
		mRotationY = rotationY;
	}

	@Override
	protected void updateRow(RowWrapper rowWrapper, MYTTour tour)
	{
		rowWrapper.getTourNameTextView().setText(tour.mName);
		// A recycled cell still holds the previous tour's bitmap, background and foreground;
		// clearing them first keeps that picture from showing while, or instead of, the new image
		// loads.
		rowWrapper.getTourImageView().setImageBitmap(null);
		rowWrapper.getTourImageView().setBackgroundColor(Color.TRANSPARENT);
		rowWrapper.getTourFrameLayout().setForeground(null);
		// A load still pending for this recycled row is cancelled, so it cannot show the previous
		// tour's image here.
		mImageLoader.cancelDisplayTask(rowWrapper.getTourImageView());
		// Only tours with a large thumbnail get an image and the foreground selector; others stay
		// blank.
		if(tour.mThumbImageLarge != null)
		{
			mImageLoader.displayImage(tour.mThumbImageLarge, rowWrapper.getTourImageView(), mFadeInOptions);
			rowWrapper.getTourFrameLayout().setForeground(mColorPalette.getImageViewForegroundSelector());
		}
		
		if(tour.isGroup())
		{
			// Group cells show only a count, such as 3 Tours for a group of three.
			rowWrapper.getTourCountTextView().setText(tour.getTours().size()+" Tours");
		}
		else if(tour.isTour())
		{
			rowWrapper.getPointCountTextView().setText(String.valueOf(tour.mPointCount));
			String formattedTourDuration = tour.getFormattedTourDuration();
			rowWrapper.getDurationTextView().setText(formattedTourDuration);
			// An empty formatted duration hides the view instead of leaving a blank gap.
			rowWrapper.getDurationTextView().setVisibility((formattedTourDuration.equals("") ? View.GONE : View.VISIBLE));
			rowWrapper.getSoundCountTextView().setVisibility((tour.mHasAudio ? View.VISIBLE : View.GONE));
			rowWrapper.getSoundCountTextView().setText(Integer.toString(tour.mAudioCount));
			rowWrapper.getVideoCountTextView().setVisibility((tour.mVideoCount > 0 ? View.VISIBLE : View.GONE));
			rowWrapper.getVideoCountTextView().setText(Integer.toString(tour.mVideoCount));
			rowWrapper.getPriceTextView().setText(tour.getFormattedPrice());
			// The price shows only when there is a price other than the exact string 0.0 and the
			// tour is neither downloaded nor purchased. A downloaded tour therefore never shows
			// both price and badge.
			rowWrapper.getPriceTextView().setVisibility((tour.mPrice != null && !tour.mPrice.equals("0.0") && !tour.isDownloaded() && !tour.isPurchased()) ? View.VISIBLE : View.GONE);
			rowWrapper.getDownloadedImageView().setVisibility(tour.isDownloaded() ? View.VISIBLE : View.GONE);
			
			// The frame is shown while either child is visible, so it disappears when a tour has
			// neither a price to show nor the downloaded badge.
			rowWrapper.getPriceFrameLayout().setVisibility(rowWrapper.getDownloadedImageView().getVisibility() != View.GONE || rowWrapper.getPriceTextView().getVisibility() != View.GONE ? View.VISIBLE : View.GONE);

		}
	}  

	@Override
	public int getItemViewType(int position)
	{
		MYTTour tour = getItem(position);
		// The returned value must match the layout order given to the base adapter, so groups get
		// the group row and every other item the tour row.
		return tour.isGroup() ? getItemViewTypeIds().indexOf(R.layout.tourgrid_group_row) : getItemViewTypeIds().indexOf(R.layout.tourgrid_tour_row);
	}
	
	public static class RowWrapper extends JSACustomRowWrapper
	{
		/**
		 * These initializers run after the superclass constructor returns, so getRow() already
		 * holds the row they search.
		 */
		private TextView mTourNameTextView = (TextView)getRow().findViewById(R.id.tour_name_textview);
		private FrameLayout mTourFrameLayout = (FrameLayout)getRow().findViewById(R.id.tour_framelayout);
		private MYTImageViewWithAspectRatio mTourImageView = (MYTImageViewWithAspectRatio)getRow().findViewById(R.id.tour_imageview);
		
		//Tour
		private TextView mPointCountTextView;
		private TextView mSoundCountTextView;
		private TextView mVideoCountTextView;
		private TextView mDurationTextView;
		private FrameLayout mPriceFrameLayout;
		private TextView mPriceTextView;
		private ImageView mDownloadedImageView;
		
		//Tour Group
		private TextView mTourCountTextView;
		
		@SuppressWarnings("deprecation")
		public RowWrapper(View row) 
		{
			super(row);
			
			mTourImageView.setThumbLargeRatio();
			
			//Tour
			mPointCountTextView = (TextView)getRow().findViewById(R.id.point_count_textview);
			mSoundCountTextView = (TextView)getRow().findViewById(R.id.audio_count_textview);
			mVideoCountTextView = (TextView)getRow().findViewById(R.id.video_count_textview);
			mDurationTextView = (TextView)getRow().findViewById(R.id.duration_textview);
			mPriceFrameLayout = (FrameLayout)getRow().findViewById(R.id.tour_price_framelayout);
			mPriceTextView = (TextView)getRow().findViewById(R.id.tour_price_textview);
			mDownloadedImageView = (ImageView)getRow().findViewById(R.id.tour_downloaded_imageview);

			//Tour Group
			mTourCountTextView = (TextView)getRow().findViewById(R.id.tour_count_textview);

			
			MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
			mTourNameTextView.setTextColor(colorPalette.getTextColor());
			// setBackgroundDrawable is deprecated, which is why the constructor suppresses that
			// warning.
			row.setBackgroundDrawable(colorPalette.getDefaultBackgroundColorSelector());		
			int pixels = JSADimensionUtil.getPixelsForDips(16, MYTApplication.getContext());	
			row.setPadding(pixels, pixels, pixels, pixels);
			
			// The icon side is taken from the layout: if the point-count view already has a
			// right-hand compound drawable (index 2 is the right slot), every count icon goes on
			// the right, otherwise on the left. Without a point-count view the flag stays false.
			boolean isRTL = false;
			if (mPointCountTextView != null)
			{
				if ((mPointCountTextView.getCompoundDrawables()[2]) != null)
				{
					isRTL = true;
				}
				else 
				{
					isRTL = false;
				}
				
				if (isRTL)
				{
					// The palette icon replaces the layout's own compound drawables, on the same
					// side and at its intrinsic size.
					mPointCountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, colorPalette.getPointCountIcon(), null);
				}
				else
				{
					mPointCountTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getPointCountIcon(), null, null, null);
				}
				mPointCountTextView.setTextColor(colorPalette.getSecondaryColor());

			}
			
			if (mSoundCountTextView != null)
			{
				 if (isRTL)
				{
					mSoundCountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, colorPalette.getAudioCountIcon(), null);
				}
				else
				{
					mSoundCountTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getAudioCountIcon(), null, null, null);
				}
				mSoundCountTextView.setTextColor(colorPalette.getSecondaryColor());

			}
			
			if (mVideoCountTextView != null)
			{
				 if (isRTL)
				{
					mVideoCountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, colorPalette.getVideoCountIcon(), null);
				}
				else
				{
					mVideoCountTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getVideoCountIcon(), null, null, null);
				}
				 mVideoCountTextView.setTextColor(colorPalette.getSecondaryColor());
			}
			
			if (mDurationTextView != null)
			{
				 if (isRTL)
				{
					mDurationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, colorPalette.getDurationIcon(), null);
				}
				else
				{
					mDurationTextView.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getDurationIcon(), null, null, null);
				}
				 mDurationTextView.setTextColor(colorPalette.getSecondaryColor());
			}
			
			if (mDownloadedImageView != null)
			{
				mDownloadedImageView.setImageDrawable(colorPalette.getTourDownloadedIcon());
			}
			
			if (mPriceTextView != null)
			{
				 mPriceTextView.setTextColor(colorPalette.getSecondaryColor());
			}

			// The group count view is styled only when the inflated layout supplied it.
			if(mTourCountTextView != null)
			{
				mTourCountTextView.setTextColor(colorPalette.getSecondaryColor());
			}
		}
		
		/**
		 * Each getter looks its view up again when the field is null, so a view missing from the
		 * layout is searched for on every call and still returns null. updateRow calls the tour
		 * getters only when isTour() holds.
		 */
		public TextView getTourNameTextView()
		{
			if(mTourNameTextView == null)
			{
				mTourNameTextView = (TextView)getRow().findViewById(R.id.tour_name_textview);
			}
			return mTourNameTextView;
		}

		public ImageView getTourImageView()
		{
			if(mTourImageView == null)
			{
				mTourImageView = (MYTImageViewWithAspectRatio)getRow().findViewById(R.id.tour_imageview);
			}
			return mTourImageView;
		}

		public FrameLayout getTourFrameLayout()
		{
			if(mTourFrameLayout == null)
			{
				mTourFrameLayout = (FrameLayout)getRow().findViewById(R.id.tour_framelayout);
			}
			return mTourFrameLayout;
		}

		public TextView getPointCountTextView()
		{
			if(mPointCountTextView == null)
			{
				mPointCountTextView = (TextView)getRow().findViewById(R.id.point_count_textview);
			}
			return mPointCountTextView;
		}

		public TextView getVideoCountTextView()
		{
			if(mVideoCountTextView == null)
			{
				mVideoCountTextView = (TextView)getRow().findViewById(R.id.video_count_textview);
			}
			return mVideoCountTextView;
		}

		public TextView getSoundCountTextView()
		{
			if(mSoundCountTextView == null)
			{
				mSoundCountTextView = (TextView)getRow().findViewById(R.id.audio_count_textview);
			}
			return mSoundCountTextView;
		}

		public TextView getDurationTextView()
		{
			if(mDurationTextView == null)
			{
				mDurationTextView = (TextView)getRow().findViewById(R.id.duration_textview);
			}
			return mDurationTextView;
		}
		
		public ImageView getDownloadedImageView()
		{
			if(mDownloadedImageView == null)
			{
				mDownloadedImageView = (ImageView)getRow().findViewById(R.id.tour_downloaded_imageview);
			}
			return mDownloadedImageView;
		}
		
		public TextView getPriceTextView()
		{
			if(mPriceTextView == null)
			{
				mPriceTextView = (TextView)getRow().findViewById(R.id.tour_price_textview);
			}
			return mPriceTextView;
		}
		
		public FrameLayout getPriceFrameLayout()
		{
			if(mPriceFrameLayout == null)
			{
				mPriceFrameLayout = (FrameLayout)getRow().findViewById(R.id.tour_price_framelayout);
			}
			return mPriceFrameLayout;
		}

		/**
		 * updateRow uses this only for groups, whose cells use the group row.
		 */
		public TextView getTourCountTextView()
		{
			if(mTourCountTextView == null)
			{
				mTourCountTextView = (TextView)getRow().findViewById(R.id.tour_count_textview);
			}
			return mTourCountTextView;
		}
		
		
	}
}
