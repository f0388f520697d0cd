/*
 * Displays a swipeable set of images and videos with a page indicator, caption, attribution text
 * and a video button. setPhotos refills the single image list shared by this view and its
 * MYTImagePagerAdapter, then notifyDataSetChanged refreshes the pager, the indicator and the text
 * for the current page. Page changes reach onPageSelected through the indicator and call
 * updateView again. The video button dispatches on the current item's type to a YouTube intent, or
 * to the hosting MYTImageGalleryActivity for local and collection videos. onMeasure keeps the
 * pager at a fixed width-to-height ratio when the height is not fixed by the parent.
 */
package com.alsanix.android.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTPagerImage;
import com.alsanix.android.eo.database.model.MYTDbMediaObject;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.ui.MYTImageGalleryActivity;
import com.alsanix.android.ui.imagegallery.MYTImageGalleryViewPager;
import com.alsanix.android.util.MYTRaygunUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.util.JSALogUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MYTImagePager extends RelativeLayout implements ViewPager.OnPageChangeListener
{
  private Context mContext;

  private MYTImageGalleryViewPager mViewPager;
  private MYTImagePagerAdapter mPagerAdapter;
  private TextView mInfoTextView;
  private TextView mAttributionTextView;
  private CirclePageIndicator mPhotoPagerIndicator;
  private ImageView mVideoButton;
  /**
   * One list object is shared with the adapter, so setPhotos changes its contents in place instead
   * of replacing it.
   */
  private ArrayList<MYTPagerImage> mImages = new ArrayList<MYTPagerImage>();
  private MYTTourStop mTourStop;

  public MYTImagePager(Context context)
  {
    super(context);

    setup(context);
  }

  public MYTImagePager(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    setup(context);
  }

  public MYTImagePager(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    setup(context);
  }

  /**
   * Every constructor routes here; the inflated layout must contain every id looked up below, and
   * child index 2 is used by onMeasure.
   */
  private void setup(Context context)
  {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.image_pager_layout, this);

    mContext = context;

    mViewPager = (MYTImageGalleryViewPager) this.findViewById(R.id.photo_viewpager);
    mInfoTextView = (TextView) this.findViewById(R.id.info_textview);
    mAttributionTextView = (TextView) this.findViewById(R.id.attribution_textview);

    mPhotoPagerIndicator = (CirclePageIndicator) this.findViewById(R.id.photo_pager_indicator);

    mVideoButton = (ImageView) findViewById(R.id.video_imageview);
    mVideoButton.setOnClickListener(new OnClickListener()
    {
      @Override public void onClick(View v)
      {
        showVideo();
      }
    });

    int padding = JSADimensionUtil.getPixelsForDips(8.f, context);
    mPhotoPagerIndicator.setPadding(0, padding, 0, padding);
    // The indicator does not save and restore its own state.
    mPhotoPagerIndicator.setSaveEnabled(false);
    // mTourStop is still null at this point; setPhotos hands the stop to the adapter later.
    mPagerAdapter = new MYTImagePagerAdapter(context, mImages, mTourStop);
    mViewPager.setAdapter(mPagerAdapter);
    mPhotoPagerIndicator.setViewPager(mViewPager);
    mPhotoPagerIndicator.setOnPageChangeListener(this);
  }

  /**
   * The tour stop is passed to the adapter before the list is refilled and the pager notified,
   * because the adapter needs it to build paths for attachment pages.
   */
  public void setPhotos(ArrayList<? extends MYTPagerImage> photos, int position, MYTTourStop tourStop)
  {
    mTourStop = tourStop;
    mPagerAdapter.setTourStop(tourStop);
    mImages.clear();
    mImages.addAll(photos);
    // The indicator is made INVISIBLE rather than GONE, so it keeps its space even for a single
    // image.
    mPhotoPagerIndicator.setVisibility((mImages.size() > 1) ? View.VISIBLE : View.INVISIBLE);
    notifyDataSetChanged();

    // The page is set after notifying so that the adapter's count already includes the new images.
    mViewPager.setCurrentItem(position);
  }

  public void notifyDataSetChanged()
  {
    mPagerAdapter.notifyDataSetChanged();
    mPhotoPagerIndicator.notifyDataSetChanged();
    updateView();
  }

  @Override public void onPageScrollStateChanged(int state) { }
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

  @Override public void onPageSelected(int position)
  {
    updateView();
  }

  /**
   * Only MYTTourStopAttachment items update the caption and attribution; other image types just
   * set the video button.
   */
  private void updateView()
  {
    if(MYTApplication.isDebugging())
    {
      JSALogUtil.currentMethod();
    }
    if(!mImages.isEmpty())
    {
      final MYTPagerImage image =  mImages.get(mViewPager.getCurrentItem());

      if(image != null)
      {
        mVideoButton.setVisibility(image.isVideo() ? View.VISIBLE : View.GONE);

        if(image instanceof MYTTourStopAttachment)
        {
          final MYTTourStopAttachment attachment = (MYTTourStopAttachment) image;

          mInfoTextView.setText(attachment.getCaption());
          mInfoTextView.setVisibility(TextUtils.isEmpty(attachment.getCaption()) ? GONE : VISIBLE);
          // The attribution view stays visible whenever attributes exist, showing empty text while
          // the flag is off, so tapping it can toggle the attributes back on.
          mAttributionTextView.setText(attachment.shouldShowAttribution() ? attachment.getImageAttributes() : "");
          mAttributionTextView.setVisibility(!TextUtils.isEmpty(attachment.getImageAttributes()) ? VISIBLE : GONE);

          // A new listener replaces the previous one on each update, so a tap always toggles the
          // attachment currently shown.
          mAttributionTextView.setOnClickListener(new View.OnClickListener()
          {
            @Override public void onClick(View v)
            {
              attachment.setShouldShowAttribution(!attachment.shouldShowAttribution());
              updateView();
            }
          });
        }
      }
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int mode = MeasureSpec.getMode(heightMeasureSpec);
    // When the parent fixes the height exactly, the default measurement stands.
    if(mode != MeasureSpec.EXACTLY)
    {
      int measuredWidth = getMeasuredWidth();

      if(getChildCount() > 0)
      {
        View view = getChildAt(0);
        // Total height is the width times the ratio plus the measured height of child index 2. For
        // example, a width of 1000 gives 666 plus that child's height.
        int measuredHeight = (int) (measuredWidth * 0.66612905f) + getChildAt(2).getMeasuredHeight();

        int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        setMeasuredDimension(measuredWidth, measuredHeight);

        // The children are measured again against the exact sizes, and then the first child is
        // narrowed to just the image area, 666 in the same example.
        super.onMeasure(widthSpec, heightSpec);

        int height = (int) (measuredWidth * 0.66612905f);
        measureChild(view, widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      }
    }
  }

  /**
   * Attachments go to the local or YouTube player depending on their flags, collection media go to
   * the gallery activity, and any other item does nothing.
   */
  private void showVideo()
  {
    MYTPagerImage image =  mImages.get(mViewPager.getCurrentItem());

    if(image instanceof MYTTourStopAttachment)
    {
      MYTTourStopAttachment attachment = (MYTTourStopAttachment) image;

      if(attachment.isLocalVideo())
      {
        showLocalVideo(attachment);
      }
      else if(attachment.isYoutubeVideo())
      {
        showYouTubeVideo(attachment);
      }
    }
    else if(image instanceof MYTDbMediaObject)
    {
      showCollectionVideo((MYTDbMediaObject) image);
    }
  }

  /**
   * Any failure to start the viewing intent, such as no matching app, is printed and reported
   * through MYTRaygunUtil instead of propagating.
   */
  private void showYouTubeVideo(MYTTourStopAttachment attachment)
  {
    try
    {
      String strYouTubeURL = "http://www.youtube.com/watch?v=" + attachment.getYouTubeId();
      Intent intentYouTube = new Intent(Intent.ACTION_VIEW, Uri.parse(strYouTubeURL));

      mContext.startActivity(intentYouTube);
    }
    catch(Exception e)
    {
      e.printStackTrace();

      MYTRaygunUtil.sendException(e);
    }
  }

  /**
   * Requires the context to be a MYTImageGalleryActivity and setPhotos to have supplied a tour
   * stop; otherwise the exception is caught and reported.
   */
  private void showLocalVideo(MYTTourStopAttachment attachment)
  {
    try
    {
      MYTImageGalleryActivity activity = (MYTImageGalleryActivity) getContext();
      assert(activity != null);

      activity.startVideo(attachment, mTourStop.getTourVersionGroupId(), mTourStop.getVersionGroupId());
    }
    catch(Exception e)
    {
      e.printStackTrace();

      MYTRaygunUtil.sendException(e);
    }
  }

  private void showCollectionVideo(MYTDbMediaObject mediaObject)
  {
    try
    {
      MYTImageGalleryActivity activity = (MYTImageGalleryActivity) getContext();
      activity.startVideo(mediaObject);
    }
    catch(Exception e)
    {
      e.printStackTrace();

      MYTRaygunUtil.sendException(e);
    }
  }

  /**
   * Creates one zoomable PhotoView per page and loads its image asynchronously through the
   * application's image loader.
   */
  public static class MYTImagePagerAdapter extends PagerAdapter
  {
    private final Context mContext;
    private final DisplayImageOptions mDefaultOptions;
    private final ImageLoader mImageLoader;
    private final ArrayList<MYTPagerImage> mImages;

    private MYTTourStop mTourStop;

    public MYTImagePagerAdapter(Context context, ArrayList<MYTPagerImage> images, MYTTourStop tourStop)
    {
      mContext = context;
      mImages = images;
      mTourStop = tourStop;

      mImageLoader = MYTApplication.getImageLoader();
      mDefaultOptions = new DisplayImageOptions.Builder().build();
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)object);
    }

    @Override public int getCount()
    {
      return mImages.size();
    }

    @Override public Object instantiateItem(ViewGroup view, final int position)
    {
      final PhotoView imageView = new PhotoView(mContext);

      // While a page is zoomed in beyond scale 1, swiping is turned off so that panning the image
      // does not change the page.
      imageView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener()
      {
        @Override public void onMatrixChanged(RectF rect)
        {
          MYTImageGalleryViewPager viewPager = (MYTImageGalleryViewPager) imageView.getParent();
          if(imageView.getScale() > 1.0f)
          {
            viewPager.setPagingEnabled(false);
          }
          else
          {
            viewPager.setPagingEnabled(true);
          }
        }
      });

      view.addView(imageView);

      MYTPagerImage image = mImages.get(position);

      // An item that is neither an attachment nor a media object is passed to the loader with a
      // null path.
      String file = null;

      if(image instanceof MYTTourStopAttachment)
      {
        MYTTourStopAttachment attachment = (MYTTourStopAttachment) image;

        file = mTourStop.getFilePathUIL(attachment);
      }
      else if(image instanceof MYTDbMediaObject)
      {
        file = ((MYTDbMediaObject) image).getGalleryBrowseUrl();
      }

      mImageLoader.displayImage(file, imageView, mDefaultOptions);

      return imageView;
    }

    /**
     * instantiateItem returns the page view itself, so the key object and the view are the same.
     */
    @Override public boolean isViewFromObject(View view, Object object)
    {
      return view.equals(object);
    }

    public void setTourStop(MYTTourStop tourStop)
    {
      mTourStop = tourStop;
    }
  }
}
