package com.alsanix.android.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsanix.android.R;
import com.alsanix.android.ui.collectionlist.MYTCollectionsListFragment;
import com.alsanix.android.ui.information.MYTInformationListFragment;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;

/**
 * The tablet home tab: holds the list of its tab (the tours, shown as a grid on tablets, the
 * collections or the information pages) as a child fragment.
 */
public class MYTHomeFragment extends Fragment {
    /** Arguments */
    private static final String TAB_NAME_EXTRA = "tab_name_extra";

    /**
     * tabName should be one of the tab strings. Tours and collections get their own lists, and any
     * other value gets the information list. A null name fails when the child is first added.
     */
    public static MYTHomeFragment newInstance(final String tabName) {
        Bundle args = new Bundle();
        args.putString(TAB_NAME_EXTRA, tabName);

        MYTHomeFragment fragment = new MYTHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The container is built in code. The child fragment is added under this id and found
        // again by it.
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(R.id.fragment_container);
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child is kept by the child fragment manager across detach and re-creation.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // Only read when there is no child yet, so a restored child is kept as it was.
            String tabName = getArguments().getString(TAB_NAME_EXTRA);
            Fragment fragment;
            if (tabName.equals(getString(R.string.tours))) {
                // A null parent lists the top-level tours.
                fragment = MYTTourListFragment.newInstance(null);
            } else if (tabName.equals(getString(R.string.collections))) {
                fragment = MYTCollectionsListFragment.newInstance();
            } else {
                fragment = MYTInformationListFragment.newInstance();
            }
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
