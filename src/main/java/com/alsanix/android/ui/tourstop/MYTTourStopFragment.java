/*
 * Shows one tour stop, read from the parceled argument in onCreate, with its views found in
 * onCreateView and filled in onActivityCreated: texts, palette colours, image strip, audio, sub
 * stop rows and navigation. Every navigation and media action is handed to the host activity
 * through FragmentListener, which is taken only when the activity implements it. On tablets the
 * image strip and audio fields are set to null, and the later steps skip any part whose field is
 * null. updateView runs at the end of onActivityCreated and again through onTourLoaded, showing
 * previous/next only once the listener gives a tour and a non-empty stop list.
 */
package com.alsanix.android.ui.tourstop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTUtil;

import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

import org.lucasr.twowayview.TwoWayView;

/**
 * Shows one stop or sub stop: its texts, its additional sections and previous/next. On phones it
 * also has the stop's image strip and audio player; on tablets the activity holds those.
 */
public class MYTTourStopFragment extends Fragment {
    /**
     * Key under which newInstance parcels the stop into the arguments; onCreate reads it back
     * under the same key.
     */
    private static final String TOURSTOP_EXTRA = "tourstop_extra";

    /**
     * Stays null when the host activity does not implement FragmentListener; updateView then hides
     * the navigation bar.
     */
    private FragmentListener mFragmentListener;
    private MYTTourStop mTourStop;

    private View mParentView;
    private TwoWayView mImageListView;
    private MYTTourStopAudioView mAudioView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mDirectionsTextView;
    private TextView mDescriptionTextView;
    private LinearLayout mSectionsContainer;
    private View mNavigationBar;
    private Button mPreviousButton;
    private Button mNextButton;

    /**
     * The stop goes into the arguments rather than a field, so a fragment the framework re-creates
     * gets it back in onCreate.
     */
    public static MYTTourStopFragment newInstance(final MYTTourStop tourStop) {
        final Bundle bundle = new Bundle();
        final MYTTourStopFragment fragment = new MYTTourStopFragment();
        bundle.putParcelable(TOURSTOP_EXTRA, tourStop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTourStop = getArguments().getParcelable(TOURSTOP_EXTRA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.tourstop_fragment, container, false);
        mImageListView = (TwoWayView) mParentView.findViewById(R.id.stop_imagelist);
        mAudioView = (MYTTourStopAudioView) mParentView.findViewById(R.id.stop_audioview);
        mTitleTextView = (TextView) mParentView.findViewById(R.id.title_textview);
        mSubtitleTextView = (TextView) mParentView.findViewById(R.id.subtitle_textview);
        mDirectionsTextView = (TextView) mParentView.findViewById(R.id.directions_textview);
        mDescriptionTextView = (TextView) mParentView.findViewById(R.id.description_textview);
        mSectionsContainer = (LinearLayout) mParentView.findViewById(R.id.sections_container);
        mNavigationBar = mParentView.findViewById(R.id.stop_navigation_bar);
        mPreviousButton = (Button) mParentView.findViewById(R.id.previous_button);
        mNextButton = (Button) mParentView.findViewById(R.id.next_button);

        // Tablets show the images and audio of the current stop in the activity.
        if (MYTUtil.isTablet()) {
            mImageListView.setVisibility(View.GONE);
            // Setting these to null, not just hiding them, makes onActivityCreated skip the image
            // and audio setup, and makes getAudioView return null on tablets.
            mImageListView = null;
            mAudioView = null;
        }

        return mParentView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) getActivity();
        }

        setHtmlText(mTitleTextView, mTourStop.getName());
        setHtmlText(mSubtitleTextView, mTourStop.getSubtitle());
        setHtmlText(mDirectionsTextView, mTourStop.getDirections());
        setHtmlText(mDescriptionTextView, mTourStop.getPointDescription());
        // Without a LinkMovementMethod, links from Html.fromHtml in the description would show but
        // not respond to taps.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
        if (colorPalette != null) {
            // Sub stops are added over their parent, so the page must not be see-through.
            mParentView.setBackgroundColor(colorPalette.getBackgroundColor());
            mTitleTextView.setTextColor(colorPalette.getTextColor());
            mSubtitleTextView.setTextColor(colorPalette.getTextColor());
            mDirectionsTextView.setTextColor(colorPalette.getTextColor());
            mDescriptionTextView.setTextColor(colorPalette.getTextColor());
            mDescriptionTextView.setLinkTextColor(colorPalette.getLinkColor());
        }

        if (mImageListView != null) {
            List<MYTTourStopAttachment> images = mTourStop.getTourStopImages();
            // A stop with no images hides the strip instead of showing an empty scroller.
            if (JSAArrayUtil.isEmpty(images)) {
                mImageListView.setVisibility(View.GONE);
            } else {
                mImageListView.setAdapter(new MYTTourStopImageScrollerAdapter(getActivity(), images, mTourStop));
                mImageListView.setHorizontalScrollBarEnabled(false);
                mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mFragmentListener.imageScrollerItemClicked(position);
                    }
                });
                // The activity sizes the horizontal strip from the images, since the strip does
                // not size itself to its children here.
                mFragmentListener.resizeListViewBasedOnChildren(mImageListView, images);
            }
        }

        if (mAudioView != null) {
            mAudioView.setAudioData(mTourStop);
            // setColors is only called once a palette is loaded, as the audio view takes its
            // colours from it.
            if (colorPalette != null) {
                mAudioView.setColors();
            }
            // The activity binds the player to the audio view of the stop on screen.
            mFragmentListener.attachAudioView();
        }

        // The sub stop rows are added once per view, before updateView sets up navigation.
        addSections();

        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentListener.previousStop();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last stop this button is labelled finish by updateView and returns to the
                // tour list instead of moving on.
                if (isLastStop()) {
                    mFragmentListener.backToTourList();
                } else {
                    mFragmentListener.nextStop();
                }
            }
        });

        updateView();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a stop with no subtitle or directions hides that
     * view and leaves no blank gap.
     */
    private void setHtmlText(final TextView textView, final String text) {
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
    }

    /**
     * The rows are added to a plain layout rather than a list, so they scroll with the stop text.
     */
    private void addSections() {
        // One row is built for each sub stop the adapter reports, in the adapter's order.
        final MYTTourStopAdditionalSectionsAdapter adapter = new MYTTourStopAdditionalSectionsAdapter(getActivity(), mTourStop.getSubStops());

        for (int i = 0; i < adapter.getCount(); i++) {
            // The anonymous listener needs a final copy of the loop index; for example, the third
            // row passes index 2 to goToSubStop.
            final int index = i;
            // No view is reused, since every row stays in the container; each call builds a new
            // row.
            View row = adapter.getView(i, null, mSectionsContainer);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentListener.goToSubStop(mTourStop, index);
                }
            });
            mSectionsContainer.addView(row);
        }
    }

    /**
     * Called by the activity on tablets, where a restored fragment can be shown before the tour
     * has loaded.
     */
    public void onTourLoaded() {
        // Rebuilds only the navigation bar, as the other parts come from the stop itself and were
        // already filled.
        updateView();
    }

    public MYTTourStopAudioView getAudioView() {
        return mAudioView;
    }

    /**
     * Previous/next are for top-level stops only; a sub stop is left with back.
     */
    private void updateView() {
        // The tour is null with no listener, and also while the listener has not loaded it.
        MYTTour tour = mFragmentListener == null ? null : mFragmentListener.getTour();

        if (tour == null || mTourStop.isSubStop() || JSAArrayUtil.isEmpty(mFragmentListener.getTourStops())) {
            mNavigationBar.setVisibility(View.GONE);
        } else {
            // Stops are matched by position, as MYTTour.isLastStop does.
            boolean isFirstStop = mFragmentListener.getTourStops().get(0).getPosition() == mTourStop.getPosition();

            mNavigationBar.setVisibility(View.VISIBLE);
            mPreviousButton.setVisibility(isFirstStop ? View.INVISIBLE : View.VISIBLE);
            // The label follows the same test the Next click uses, so finish is shown exactly
            // where the click returns to the tour list.
            mNextButton.setText(isLastStop() ? R.string.tourstop_finish : R.string.tourstop_next);
        }
    }

    private boolean isLastStop() {
        // Asks the listener for the tour on every call, so it reflects the tour as loaded at click
        // time rather than at creation.
        return mFragmentListener.getTour().isLastStop(mTourStop);
    }

    /**
     * Implemented by the host activity, which owns the tour, the stop list, the audio player and
     * moving between stops; this fragment only forwards user actions to it.
     */
    public interface FragmentListener {
        MYTTour getTour();

        List<MYTTourStop> getTourStops();

        void previousStop();

        void nextStop();

        void backToTourList();

        void goToSubStop(MYTTourStop parentStop, int index);

        void returnToPreviousStopActivity(int correctPosition);

        void imageScrollerItemClicked(int position);

        void attachAudioView();

        void resizeListViewBasedOnChildren(TwoWayView listView, List<MYTTourStopAttachment> images);
    }
}
