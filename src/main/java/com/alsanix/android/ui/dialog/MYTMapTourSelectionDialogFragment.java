/*
 * Lets the user pick one entry from a list of map items, either a tour or a stop, and reports the
 * pick to a listener. newInstance packs the items and the isTours flag into the arguments, which
 * onCreate reads back. The caller must call setFragmentListener before onActivityCreated runs,
 * because that callback wires the list only when a listener is present. On a click, the item's
 * tour or stop position goes to the listener and the dialog closes. onStart's updateView colours
 * the header and dividers from the app palette for tours or the tour palette for stops.
 */
package com.alsanix.android.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.ui.home.MYTMapTourSelectionDialogAdapter;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTMapUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;

public class MYTMapTourSelectionDialogFragment extends MYTBaseDialog {

    public final static String TAG = MYTMapTourSelectionDialogFragment.class.getSimpleName();
    public final static String ISTOURS_EXTRA = "istours_extra";
    private static final String MYITEM_EXTRA = "myitem_extra";

    private View mParentContainer;
    private TextView mHeaderTextView;
    private View mHeaderDivider;
    private ListView mListView;

    private ArrayList<MYTMapUtil.MyItem> mItems;
    private boolean mIsTours;

    private boolean mViewsInitialised;
    private FragmentListener mFragmentListener;

    public static MYTMapTourSelectionDialogFragment newInstance(ArrayList<MYTMapUtil.MyItem> items, boolean isTours) {
        final Bundle bundle = new Bundle();
        final MYTMapTourSelectionDialogFragment fragment = new MYTMapTourSelectionDialogFragment();
        // The items must be Parcelable to travel in the arguments Bundle.
        bundle.putParcelableArrayList(MYITEM_EXTRA, items);
        bundle.putBoolean(ISTOURS_EXTRA, isTours);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_tour_selection_dialog, container, false);
        mParentContainer = view.findViewById(R.id.parent_container);
        mHeaderTextView = (TextView) view.findViewById(R.id.title_textview);
        mHeaderDivider = view.findViewById(R.id.titleDivider);
        mListView = (ListView) view.findViewById(R.id.listview);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = getArguments().getParcelableArrayList(MYITEM_EXTRA);
        mIsTours = getArguments().getBoolean(ISTOURS_EXTRA);
        // Clears the mResizeDialog flag inherited from MYTBaseDialog. Retaining the instance also
        // keeps mFragmentListener, which is not in the arguments, across configuration changes.
        mResizeDialog = false;
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a listener the error is reported through MYTRaygunUtil and the dialog closes.
        // mViewsInitialised stays false, so updateView then does nothing.
        if (mFragmentListener == null) {
            MYTRaygunUtil.sendException(new IllegalStateException("MapTourSelectionDialog - mFragmentListener cannot be null"));
            dismiss();
        } else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes mItems directly; the adapter below is given the same list.
                    final MYTMapUtil.MyItem item = mItems.get(position);
                    // mIsTours decides which field of the item matters: the tour for tours, the
                    // stop position otherwise.
                    if (mIsTours) {
                        mFragmentListener.tourSelected(item.mTour);
                    } else {
                        mFragmentListener.stopSelected(item.mStopPosition);
                    }
                    // Dismissing after the callback closes the dialog on every pick.
                    dismiss();
                }
            });

            final MYTMapTourSelectionDialogAdapter dialogAdapter =
                    new MYTMapTourSelectionDialogAdapter(getActivity(), mItems, mIsTours);
            mListView.setAdapter(dialogAdapter);

            mViewsInitialised = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateView();
    }

    private void updateView() {
        if (isAdded() && mViewsInitialised) {
            MYTColorPalette colorPalette;
            // Tours use the app-wide palette and stops use the palette of the current tour; the
            // adapter's rows pick theirs the same way.
            if (mIsTours) {
                colorPalette = MYTApplication.getApplicationModel().getColorPalette();
            } else {
                colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
            }

            mHeaderTextView.setText(mIsTours ? getString(R.string.select_a_tour) : getString(R.string.select_a_stop));
            mParentContainer.setBackgroundColor(colorPalette.getBackgroundColor());
            mHeaderTextView.setTextColor(colorPalette.getTextColor());

            mHeaderDivider.setBackgroundColor(colorPalette.getDividerColor());
            mListView.setDivider(colorPalette.getDividerStyle());
            // setDividerHeight takes pixels, so the list dividers are one pixel tall on any screen
            // density.
            mListView.setDividerHeight(1);

        }
    }

    /**
     * Must be called before the dialog's activity is created; see onActivityCreated.
     */
    public void setFragmentListener(final FragmentListener fragmentListener) {
        mFragmentListener = fragmentListener;
    }

    /**
     * Implemented by the caller to receive the selection. Only one of the two methods fires per
     * click, chosen by the isTours flag.
     */
    public interface FragmentListener {

        void stopSelected(final int position);

        void tourSelected(final MYTTour tour);
    }
}
