package com.alsanix.android.ui.tourlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.MYTDatabaseUtil;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.ui.MYTTourStopActivity;
import com.alsanix.android.util.MYTColorPalette;

import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * Lists the top-level tours, or the tours of one group. Tablets show them as a grid.
 */
public class MYTTourListFragment extends Fragment implements AdapterView.OnItemClickListener, JSAOnEventListener<JSAPropertyChangeEvent> {
    /** Arguments */
    private static final String PARENT_TOUR_EXTRA = "parent_tour_extra";

    private MYTTour mParentTour;
    /** The list the adapter was built on; the model hands out a new one when tours are reloaded. */
    private List<MYTTour> mTours;
    private AbsListView mListView;

    /**
     * @param parentTour the group whose tours are listed, or null for the top-level tours.
     */
    public static MYTTourListFragment newInstance(final MYTTour parentTour) {
        Bundle args = new Bundle();
        // A null parent is stored as-is and read back as null in onCreate.
        args.putParcelable(PARENT_TOUR_EXTRA, parentTour);

        MYTTourListFragment fragment = new MYTTourListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentTour = getArguments().getParcelable(PARENT_TOUR_EXTRA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Tablets get a grid, which updateView then gives the grid adapter.
        mListView = MYTApplication.getIsTablet(getActivity()) ? new GridView(getActivity()) : new ListView(getActivity());
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A long press deletes a downloaded tour.
                MYTTour tour = (MYTTour) parent.getItemAtPosition(position);
                // Only downloaded tours react. Returning false leaves the long press unhandled.
                if (tour.isTour() && tour.isDownloaded()) {
                    new MYTDatabaseUtil.DeleteTourFileAsyncTask(getActivity(), tour, false).execute();
                    return true;
                }
                return false;
            }
        });
        // A new view has no adapter yet, so the next updateView must build one even if the model's
        // list is unchanged.
        mTours = null;
        return mListView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tours may have changed while stopped, when no event reached this fragment.
        MYTApplication.getApplicationModel().registerListener(this);
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    @Override
    public void onEvent(final JSAPropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case MYTApplicationModel.EVENT_APP_COLORS_LOADED:
                // The adapters read the palette when they are built, so a new one is needed.
                mTours = null;
            // There is no break above: a palette change falls through to updateView with mTours
            // cleared.
            case MYTApplicationModel.EVENT_TOURS_LOADED:
            case MYTApplicationModel.EVENT_TOUR_UPDATED:
            case MYTApplicationModel.EVENT_INVENTORY_UPDATED:
            case MYTApplicationModel.EVENT_DOWNLOAD_PERCENTAGE:
                updateView();
                break;
        }
    }

    /**
     * Builds the adapter on a new tour list and otherwise redraws the rows, keeping the scroll
     * position. Nothing is shown before both the tours and the palette are loaded.
     */
    private void updateView() {
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        List<MYTTour> tours = model.getTours(mParentTour);

        // A fresh view stays empty until both are loaded; a later event or onStart fills it.
        if (tours == null || model.getColorPalette() == null) {
            return;
        }
        // This compares references, not contents. The same list only gets its rows redrawn, for
        // progress and state, which keeps the scroll position.
        if (tours != mTours) {
            mTours = tours;
            mListView.setAdapter(mListView instanceof GridView ? new MYTTourGridAdapter(getActivity(), tours, 0) : new MYTTourListAdapter(getActivity(), tours));
        } else {
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        onTourClicked(getActivity(), (MYTTour) parent.getItemAtPosition(position));
    }

    /**
     * A group opens a list of its tours over the home screen. A tour is acted on by its state: a
     * downloaded one opens with its own palette, unless a newer version is out, which is
     * downloaded; one not downloaded, or partly, is downloaded; a paid one not bought and one
     * being downloaded are left. The home map acts on a chosen tour the same way.
     */
    public static void onTourClicked(final FragmentActivity activity, final MYTTour tour) {
        if (tour.isGroup()) {
            // Replaces the activity's parent container. Back pops to the previous list.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.parent_container, newInstance(tour))
                    .addToBackStack(null)
                    .commit();
            return;
        }

        MYTTour.TourState state = tour.getCurrentState();
        // The tour's palette is set before the stop screen starts so that it opens in those
        // colours. The tour is identified by mVersionGroupID. Any other state does nothing.
        if (state == MYTTour.TourState.STARTABLE && !tour.isUpdateAvailable()) {
            MYTApplicationModel model = MYTApplication.getApplicationModel();
            model.setTourColorPalette(new MYTColorPalette(tour, model.getAppData()));
            MYTTourStopActivity.startActivityForResult(activity, tour.mVersionGroupID);
        } else if (state == MYTTour.TourState.STARTABLE || state == MYTTour.TourState.DOWNLOADABLE || state == MYTTour.TourState.RESUME_DOWNLOAD) {
            // The download job resumes a partly downloaded file and replaces an older version.
            MYTServerRequestUtil.DownloadTourFileIntentService.startService(activity, tour);
        }
    }
}
