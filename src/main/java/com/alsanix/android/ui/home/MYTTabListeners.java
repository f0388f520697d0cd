package com.alsanix.android.ui.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.alsanix.android.R;
import com.alsanix.android.ui.collectionlist.MYTCollectionsListFragment;
import com.alsanix.android.ui.information.MYTInformationListFragment;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;

/**
 * Action bar tab listeners that add, attach and detach one fragment per tab, using the tab name as
 * the fragment tag.
 */
public class MYTTabListeners {

    /**
     * Phone tabs map each tab name to its own list fragment.
     */
    public static class PhoneTabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final String mTabName;
        private final ActionBarActivity mActivity;
        private final String mTours;
        private final String mCollections;
        private final String mInformation;

        /**
         * Constructor used each time a new tab is created.
         *
         * @param tabName  The name of the tab, specified to the action bar.
         * @param activity The host activity; used for instantiating fragments.
         */
        public PhoneTabListener(String tabName, ActionBarActivity activity) {
            mTabName = tabName;
            mActivity = activity;

            // Tab names are compared against these localised strings, so the names given to tabs
            // must come from the same resources.
            mTours = mActivity.getString(R.string.tours);
            mCollections = mActivity.getString(R.string.collections);
            mInformation = mActivity.getString(R.string.information);
        }

        /**
         * The following are each of the ActionBar.TabListener callbacks
         */

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Check if the fragment is already initialised
            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTabName);

            // A fragment is created only once per tag; later selections re-attach the existing one
            // and keep its state.
            if (mFragment == null) {
                if (mTabName.equals(mTours)) {
                    mFragment = MYTTourListFragment.newInstance(null);
                } else if (mTabName.equals(mCollections)) {
                    mFragment = MYTCollectionsListFragment.newInstance();
                } else if (mTabName.equals(mInformation)) {
                    mFragment = MYTInformationListFragment.newInstance();
                } else {
                    // Any tab name other than the three known ones is a programming error and
                    // fails at once.
                    throw new IllegalStateException("No suitable Tab found");
                }
                ft.add(R.id.parent_container, mFragment, mTabName);
            } else {
                ft.attach(mFragment);
            }

            sendGAScreen(mTabName, mActivity);
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                // Detach the fragment, because another one is being attached
                final Fragment currentFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.parent_container);
                // A map pushed on the back stack over the tab's list is popped first, so it is not
                // left showing under the next tab.
                if (currentFragment instanceof MYTMapFragment) {
                    // Pop the Map fragment back stack
                    mActivity.getSupportFragmentManager().popBackStack();
                }
                ft.detach(mFragment);
            }
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // User selected the already selected tab. Do nothing.
        }
    }

    /**
     * Tablet tabs all use one home fragment, which is given the tab name to choose its content.
     */
    public static class TabletTabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final String mTabName;
        private final ActionBarActivity mActivity;

        /**
         * Constructor used each time a new tab is created.
         *
         * @param tabName  The name of the tab, specified to the action bar.
         * @param activity The host Activity; used for instantiating the fragment when the tab is first selected.
         */
        public TabletTabListener(String tabName, ActionBarActivity activity) {
            mTabName = tabName;
            mActivity = activity;
        }

        /**
         * The following are each of the ActionBar.TabListener callbacks
         */

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Check if the fragment is already initialised
            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTabName);

            if (mFragment == null) {
                mFragment = MYTHomeFragment.newInstance(mTabName);
                ft.add(R.id.parent_container, mFragment, mTabName);
            } else {
                // If it exists, simply attach it in order to show it
                ft.attach(mFragment);
            }

            sendGAScreen(mTabName, mActivity);
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                // Detach the fragment, because another one is being attached
                ft.detach(mFragment);
            }
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // User selected the already selected tab. Do nothing.
        }
    }

    /**
     * Sends an analytics screen path built from the app ID, e.g. "/app/<app_id>/tour_list";
     * unknown tab names send nothing.
     */
    private static void sendGAScreen(final String tabName, Context context) {
        if (tabName.equals(context.getString(R.string.tours))) {
            final String screenName = String.format(MYTGoogleAnalyticsUtil.TOUR_LIST, context.getString(R.string.app_id));
            MYTGoogleAnalyticsUtil.sendScreen(screenName);
        } else if (tabName.equals(context.getString(R.string.information))) {
            final String screenName = String.format(MYTGoogleAnalyticsUtil.INFO_PAGE_LIST, context.getString(R.string.app_id));
            MYTGoogleAnalyticsUtil.sendScreen(screenName);
        } else if (tabName.equals(context.getString(R.string.collections))) {
            final String screenName = String.format(MYTGoogleAnalyticsUtil.COLLECTIONS_LIST, context.getString(R.string.app_id));
            MYTGoogleAnalyticsUtil.sendScreen(screenName);
        }
    }

}
