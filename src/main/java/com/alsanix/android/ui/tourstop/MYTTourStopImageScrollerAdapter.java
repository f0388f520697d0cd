/*
 * Fills a horizontal scroller with a tour stop's image attachments, giving each cell the same
 * fixed height and a width that keeps the image's aspect ratio. File paths come from the current
 * tour stop, which setTourStop can replace for rows bound later. A play overlay marks attachments
 * that are videos.
 */
package com.alsanix.android.ui.tourstop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

import org.lucasr.twowayview.TwoWayView;

public class MYTTourStopImageScrollerAdapter
	extends JSACustomArrayAdapter<MYTTourStopAttachment, MYTTourStopImageScrollerAdapter.ImageWrapper>
{
	private MYTTourStop mTourStop;
	private final ImageLoader mImageLoader;
	
	public MYTTourStopImageScrollerAdapter(Context context, List<MYTTourStopAttachment> images, MYTTourStop tourStop)
    {
        super(
        		ImageWrapper.class,
        		context,
                R.layout.tourstop_image_row,
                images);

        this.mTourStop = tourStop;
        this.mImageLoader = MYTApplication.getImageLoader();
    }

	@Override
	protected void updateRow(ImageWrapper wrapper, MYTTourStopAttachment image)
	{
		if (MYTApplication.isDebugging())
			JSALogUtil.i("MYTTourStopImageScrollerAdapter.updateRow");

		float height = image.getHeight();
        float width = image.getWidth();
        // Width follows the image's aspect ratio; an image whose height is not known yet gets a
        // square cell.
        float ratio = height > 0 ? width / height : 1;

        // The height comes from a dimension resource and the width is that height times the ratio,
        // truncated: an 800 by 600 image with a 200 px height gets 200 * 1.333 = 266 px.
        int modHeight = (int) getContext().getResources().getDimension(R.dimen.tour_coverimageview_height);
        int modWidth = (int) (modHeight * ratio);

        wrapper.mImageView.setImageBitmap(null);
        // The size is set on the row's root through TwoWayView layout params, and layout is
        // requested again so that a recycled cell resizes for its new image.
        TwoWayView.LayoutParams layoutParams = new TwoWayView.LayoutParams(modWidth, modHeight);
        wrapper.mParentView.setLayoutParams(layoutParams);
        wrapper.mParentView.requestLayout();
        
        String filePath = this.mTourStop.getFilePathUIL(image);
        this.mImageLoader.displayImage(filePath, wrapper.mImageView);
        // The play overlay shows for both local and YouTube videos and is hidden for every other
        // attachment.
        wrapper.mPlayVideoImageView.setVisibility((image.isLocalVideo() == true || image.isYoutubeVideo() == true) ? View.VISIBLE : View.GONE);
    }

	public void setTourStop(MYTTourStop tourStop)
	{
		this.mTourStop = tourStop;
	}

	public static class ImageWrapper extends JSACustomRowWrapper
	{
		private final FrameLayout	mParentView;
		private final ImageView		mImageView;
		private final ImageView		mPlayVideoImageView;

		public ImageWrapper(View row)
		{
			super(row);

			// The row's root view must itself be a FrameLayout, since it is cast here and later
			// resized by updateRow.
			this.mParentView = (FrameLayout) row;			
			this.mImageView = (ImageView) row.findViewById(R.id.imageview);
			this.mPlayVideoImageView = (ImageView) row.findViewById(R.id.play_video_imageview);
		}
	}
}
