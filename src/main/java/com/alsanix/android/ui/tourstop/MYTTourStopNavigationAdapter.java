/*
 * Shows a navigable list of tour stops in which the sub stops of the currently selected stop are
 * spliced in right after it. The base adapter's selected index drives the splice: getCount and
 * getItem map each list position either to a top-level stop or to a sub stop, and
 * calculateSelectedIndex turns a position back into a top-level index. checkIfSubStopClicked and
 * setSelectedSubStop record which sub stop is current. updateRow then shows the name, the first
 * image and a dot on that sub stop while the hosting MYTTourStopActivity reports that sub stops
 * are shown. SectionWrapper looks up and styles each row's views.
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
import com.alsanix.android.ui.MYTTourStopActivity;
import com.alsanix.android.util.MYTColorPalette;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

public class MYTTourStopNavigationAdapter extends JSACustomArrayAdapter<MYTTourStop, MYTTourStopNavigationAdapter.SectionWrapper>
{
  /**
   * Top-level stops use the first layout and sub stops the second; getItemViewType returns the
   * position of the matching layout in this list.
   */
  private static final int[] ITEM_VIEW_TYPES = {R.layout.tourstop_navigation_row, R.layout.tourstop_navigation_sub_row};

  private List<MYTTourStop> mStops;
  /**
   * The sub stop whose row shows the dot, matched by name in updateRow; null means no row shows
   * it.
   */
  private MYTTourStop mSelectedSubStop;

  private final ImageLoader mImageLoader;
  private MYTColorPalette mColorPalette;

  public MYTTourStopNavigationAdapter(Context context, List<MYTTourStop> sections)
  {
    super(SectionWrapper.class, context, ITEM_VIEW_TYPES, sections);
    mStops = sections;

    mImageLoader = MYTApplication.getImageLoader();

    mColorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
    // A default palette stands in when the application model has no tour palette, so updateRow can
    // always read a foreground selector.
    if(mColorPalette == null) mColorPalette = new MYTColorPalette();
  }

  @Override protected void updateRow(SectionWrapper wrapper, MYTTourStop tourStop)
  {
    JSALogUtil.e("MYTTourStopNavigationAdapter.updateRow - " + tourStop.getName());

    // set text
    wrapper.getStopNameTextView().setText(tourStop.getName());

    // set image view
    wrapper.getStopImageView().setImageDrawable(null);
    // Image, background and overlay are reset before anything is loaded, so a reused row for a
    // stop without images does not keep an earlier stop's picture or overlay.
    wrapper.getStopImageView().setBackgroundColor(Color.TRANSPARENT);
    wrapper.getTourFrameLayout().setForeground(null);

    // Only the first image attachment is shown, and the overlay is added only when there is an
    // image to cover.
    if(!JSAArrayUtil.isEmpty(tourStop.getTourStopImages()))
    {
      MYTTourStopAttachment imageAttachment = tourStop.getTourStopImages().get(0);

      String imageURL = tourStop.getFilePathUIL(imageAttachment);
      mImageLoader.displayImage(imageURL, wrapper.getStopImageView());
      wrapper.getTourFrameLayout().setForeground(mColorPalette.getImageViewForegroundSelector());
    }

    if(tourStop.isSubStop())
    {
      // A sub stop's dot is hidden by default and shown only for the one matching
      // mSelectedSubStop.
      wrapper.getStopDotImage().setVisibility(View.GONE);
      if(mSelectedSubStop != null && mSelectedSubStop.getName().equals(tourStop.getName()))
      {
        // This cast requires the adapter to have been built with a MYTTourStopActivity as its
        // context.
        MYTTourStopActivity activity = (MYTTourStopActivity) getContext();

        boolean showImage = activity.isShowingSubStops();
        wrapper.getStopDotImage().setVisibility((showImage) ? View.VISIBLE : View.GONE);
      }
    }
  }

  @Override public int getItemViewType(int position)
  {
    MYTTourStop tourStop = getItem(position);

    return tourStop.isSubStop() ? getItemViewTypeIds().indexOf(R.layout.tourstop_navigation_sub_row) : getItemViewTypeIds().indexOf(R.layout.tourstop_navigation_row);
  }

  /**
   * Translates a displayed position into a stop, given the selected index s and its n sub stops:
   * positions up to s come straight from the base list, s+1 to s+n are sub stops, and later ones
   * are shifted back by n. For example, with s = 2 and n = 3, position 4 gives sub stop 1 and
   * position 6 gives base item 3.
   */
  @Override public MYTTourStop getItem(int location)
  {
    MYTTourStop item;

    int stopIndex = getSelectedIndex();
    if(stopIndex < 0) return super.getItem(location);

    MYTTourStop stop = mStops.get(stopIndex);
    if(location > stopIndex && location <= stopIndex + stop.getSubStops().size())
    {
      item = stop.getSubStops().get(location - stopIndex - 1);
    }
    else if(location > stopIndex)
    {
      item = super.getItem(location - stop.getSubStops().size());
    }
    else
    {
      item = super.getItem(location);
    }

    return item;
  }

  @Override public int getCount()
  {
    // With no selection (negative index) the count is the plain number of top-level stops;
    // otherwise the selected stop's sub stops are added, for example 5 stops plus 3 sub stops
    // gives 8 rows.
    int baseCount = super.getCount();

    int stopIndex = getSelectedIndex();
    if(stopIndex < 0) return baseCount;

    MYTTourStop stop = mStops.get(stopIndex);

    return baseCount + ((stop != null) ? stop.getSubStops().size() : 0);
  }

  /**
   * Maps a clicked position to a top-level index by removing the inserted sub stop rows when the
   * click lies after the selected stop. For example, with selected index 2 holding 3 sub stops,
   * position 6 becomes 3, while positions 0 to 2 are returned unchanged.
   */
  public int calculateSelectedIndex(int position)
  {
    int selectedIndex = getSelectedIndex();

    JSALogUtil.currentMethod("NavigationAdapter: Current index: [" + selectedIndex + "]   New index: [" + position  + "]");

    if(selectedIndex >= 0 && position > selectedIndex)
    {
      MYTTourStop stop = mStops.get(selectedIndex);
      position -= stop.getSubStops().size();

      JSALogUtil.currentMethod("next top level stop selected:" + position);
    }

    return position;
  }

  /**
   * Returns the sub stop at the clicked position, or null, and updates mSelectedSubStop to match.
   * With selected index 2 and 3 sub stops, position 4 gives index 2 and so sub stop 1; position 2
   * (the stop itself) or 6 gives null. With no selection the current sub stop is left as it was.
   */
  public MYTTourStop checkIfSubStopClicked(int position)
  {
    MYTTourStop subStop = null;
    int selectedIndex = getSelectedIndex();

    if(selectedIndex >= 0)
    {
      MYTTourStop stop = mStops.get(selectedIndex);

      List<MYTTourStop> subStops = stop.getSubStops();

      if(subStops.size() == 0)
      {
        mSelectedSubStop = null;
      }
      else
      {
        // minus one because selected index shouldn't count when calculating if it is a sub stop or not
        int index = position - selectedIndex;
        if(index > 0 && index <= stop.getSubStops().size())
        {
          subStop = subStops.get(index - 1);
          mSelectedSubStop = subStop;
        }
        else
        {
          mSelectedSubStop = null;
        }
      }
    }

    return subStop;
  }

  /**
   * Sets the dot's sub stop directly; rows show the change only once they are redrawn through
   * updateRow.
   */
  public void setSelectedSubStop(MYTTourStop stop)
  {
    mSelectedSubStop = stop;
  }

  /**
   * Holds one row's views, found by id once, and applies the tour palette's background selector,
   * 16dp padding on every side and text colour when the row is created.
   */
  public static class SectionWrapper extends JSACustomRowWrapper
  {
    private TextView mStopNameTextView;
    private ImageView mStopImageView;
    private ImageView mStopImageDot;
    private FrameLayout mStopFrameLayout;

    public SectionWrapper(View row)
    {
      super(row);
      mStopNameTextView = (TextView) getRow().findViewById(R.id.navigation_textview);
      mStopImageView = (ImageView) getRow().findViewById(R.id.navigation_imageview);
      mStopImageDot = (ImageView) getRow().findViewById(R.id.navigation_dot);
      mStopFrameLayout = (FrameLayout) getRow().findViewById(R.id.tour_framelayout);

      MYTColorPalette palette = MYTApplication.getApplicationModel().getTourColorPalette();
      if(palette == null) palette = new MYTColorPalette();
      row.setBackgroundDrawable(palette.getDefaultBackgroundColorSelector());

      int paddingPixels = JSADimensionUtil.getPixelsForDips(16, MYTApplication.getContext());
      row.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);

      mStopNameTextView.setTextColor(palette.getTextColor());

      // The dot is only styled when the row's layout has a dot view.
      if(mStopImageDot != null)
      {
        mStopImageDot.setImageDrawable(palette.getCurrentSubStopDot());
      }
    }

    /**
     * Each getter repeats its view lookup if the cached reference is null.
     */
    public TextView getStopNameTextView()
    {
      if(mStopNameTextView == null) mStopNameTextView = (TextView) getRow().findViewById(R.id.navigation_textview);

      return mStopNameTextView;
    }

    public ImageView getStopImageView()
    {
      if(mStopImageView == null) mStopImageView = (ImageView) getRow().findViewById(R.id.navigation_imageview);

      return mStopImageView;
    }

    public FrameLayout getTourFrameLayout()
    {
      if(mStopFrameLayout == null) mStopFrameLayout = (FrameLayout) getRow().findViewById(R.id.navigation_framelayout);

      return mStopFrameLayout;
    }

    public ImageView getStopDotImage()
    {
      if(mStopImageDot == null) mStopImageDot = (ImageView) getRow().findViewById(R.id.navigation_dot);

      return mStopImageDot;
    }
  }
}
