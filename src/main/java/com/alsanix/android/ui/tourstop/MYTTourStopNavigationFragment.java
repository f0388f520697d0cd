package com.alsanix.android.ui.tourstop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.util.MYTColorPalette;

import java.util.List;

/**
 * The list of a tour's stops, in the drawer on phones and the left pane on tablets. The selected
 * stop's sub stops are listed under it.
 */
public class MYTTourStopNavigationFragment extends Fragment implements AdapterView.OnItemClickListener {

    private FragmentListener mFragmentListener;
    private ListView mListView;
    private MYTTourStopNavigationAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is only set when the activity implements FragmentListener. onItemClick uses
        // it unchecked, so a clickable list needs such an activity.
        if (getActivity() instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) getActivity();
        }

        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
        if (colorPalette != null) {
            mListView.setBackgroundColor(colorPalette.getBackgroundColor());
            mListView.setDivider(colorPalette.getDividerStyle());
            // Set after setDivider, because setDivider resets the height to the drawable's own
            // height.
            mListView.setDividerHeight(1);
        }
    }

    /**
     * The adapter keeps this list, which the activity only ever refills.
     */
    public void setStops(final List<MYTTourStop> stops) {
        // The adapter casts its context to the stop activity, so it is given the activity.
        mAdapter = new MYTTourStopNavigationAdapter(getActivity(), stops);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Does nothing until setStops has given the list an adapter.
     */
    public void setSelected(final int index) {
        if (mAdapter != null) {
            mAdapter.setSelectedIndex(index);
        }
    }

    public void setSelectedSubStop(final MYTTourStop subStop) {
        if (mAdapter != null) {
            mAdapter.setSelectedSubStop(subStop);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Read before dispatching. With the selected stop at row 2, row 4 is sub stop 4 - 2 - 1 =
        // 1.
        int selectedIndex = mAdapter.getSelectedIndex();

        if (mAdapter.checkIfSubStopClicked(position) != null) {
            // Sub stop rows follow the selected stop's row.
            mFragmentListener.goToSubStop(mAdapter.getItem(selectedIndex), position - selectedIndex - 1);
        } else {
            mFragmentListener.goToStop(mAdapter.calculateSelectedIndex(position));
        }
    }

    public interface FragmentListener {
        void goToStop(int index);

        void goToSubStop(MYTTourStop parentStop, int index);
    }
}
