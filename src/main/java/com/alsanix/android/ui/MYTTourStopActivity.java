/*
 * Shows the stops of one tour, loaded asynchronously from the local database by tour id, and lets
 * the user move between top-level stops and their sub stops. Two layouts are handled: with a view
 * pager, each top-level stop is a pager page; without one, a single fragment container is replaced
 * for each stop. A sub stop is added on top of the current stop as one back-stack entry, and a
 * non-null mParentStop marks that state. The indices mCurrentStopNumber and mCurrentSubStopNumber
 * drive the title, image strip, audio view and menu through updateView, which does nothing until
 * the tour has loaded. Colours come from the application model's tour palette and are reapplied
 * when the model reports them loaded.
 */
package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.ui.dialog.MYTAudioTranscriptDialogFragment;
import com.alsanix.android.ui.dialog.MYTShareSelectionDialogFragment;
import com.alsanix.android.ui.tourstop.MYTTourStopAudioView;
import com.alsanix.android.ui.tourstop.MYTTourStopFragment;
import com.alsanix.android.ui.tourstop.MYTTourStopImageScrollerAdapter;
import com.alsanix.android.ui.tourstop.MYTTourStopNavigationFragment;
import com.alsanix.android.ui.widgets.MYTMediaMixin;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;
import com.alsanix.android.util.MYTRaygunUtil;
import com.alsanix.android.util.MYTUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.app.JSAFragmentPagerAdapter;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.util.JSALogUtil;

import org.lucasr.twowayview.TwoWayView;

/**
 * Acts as listener for the stop fragments, the navigation fragment, the pager's page changes and
 * application model property events; the model listener is registered only between onStart and
 * onStop.
 */
public class MYTTourStopActivity extends MYTAbstractActivity implements MYTTourStopFragment.FragmentListener, MYTTourStopNavigationFragment.FragmentListener, ViewPager.OnPageChangeListener, JSAOnEventListener<JSAPropertyChangeEvent> {
    /** Extras */
    private static final String TOURID_EXTRA = "tourid_extra";
    /**
     * Key under which returnToPreviousStopActivity puts the parent stop index into the result
     * intent.
     */
    private static final String SELECTED_TOP_LEVEL_STOP_INDEX = "selected_top_level_stop_index";
    private static final String PARENT_STOPID_EXTRA = "parent_stopid_extra";
    private static final String SELECTED_SUBSTOP_INDEX_EXTRA = "selected_substop_index_extra";

    /** Fragments */
    private static final String SUB_STOP_TAG = "sub_stop_tag";
    private static final String AUDIO_TRANSCRIPT_DIALOG_TAG = "audio_transcript_audio_tag";
    private static final String SHARE_SELECTION_DIALOG_TAG = "SHARE_SELECTION_DIALOG_TAG";

    private static final int SELECTED_TOP_LEVEL_STOP_REQUEST_CODE = 999;
    /**
     * Request code used by startActivityForResult, so the caller can recognise the results set by
     * backToTourList and returnToPreviousStopActivity.
     */
    public static final int BACK_TO_TOUR_LIST_REQUEST_CODE = 998;

    /**
     * Bundle keys for state kept across recreation; onCreate reads them, and gotTourFromDB acts on
     * them once the tour has arrived again.
     */
    private static final String CURRENT_STOP = "current_stop";
    private static final String CURRENT_SUBSTOP = "current_substop";
    private static final String WAS_SHOWING_SUBSTOP = "was_showing_substop";
    /** Models */
    private MYTTour mTour;
    /**
     * Top-level stops of the loaded tour. The same list instance is held by the pager adapter and
     * returned by getTourStops, so it is cleared and refilled in place rather than replaced.
     */
    private final List<MYTTourStop> mTourStops = new ArrayList<MYTTourStop>();
    /**
     * Index into mTourStops of the top-level stop shown; it is not the stop's displayed number,
     * which the title takes from getStopNumber.
     */
    private int mCurrentStopNumber;
    /**
     * Parent whose sub stop is on top of the back stack, or null when a top-level stop is shown;
     * isShowingSubStops tests only this field.
     */
    private MYTTourStop mParentStop;
    /**
     * Index into mParentStop's sub stop list; it has meaning only while mParentStop is set.
     */
    private int mCurrentSubStopNumber;
    /**
     * Set after onCreate has looked up the views, so recolorViews does nothing if it runs before
     * they exist.
     */
    private boolean mViewsInitialised;
    /**
     * Stop index chosen on the map while the tour was still loading; gotTourFromDB goes there
     * instead of the saved index.
     */
    private Integer mGoToStopFromMap;
    /**
     * Restored flag that tells gotTourFromDB to rebuild the sub stop selection after recreation.
     */
    private boolean mWasShowingSubstops;
    /**
     * True after recreation from saved state; in the container layout, goToStop then skips one
     * fragment replace, because the fragment manager has already restored the fragment, and clears
     * the flag.
     */
    private boolean mDeviceRotated;
    /** Data */
    private int mTourId;
    /**
     * Backing list of the image strip adapter, refilled in place for the stop being shown.
     */
    private List<MYTTourStopAttachment> mImageAdapterAttachments = new ArrayList<MYTTourStopAttachment>();
    /**
     * Shared media player helper from the application; attachAudioView hands it the audio view of
     * the stop on screen.
     */
    private MYTMediaMixin mMediaPlayerMixin;
    /** Controllers */
    private MYTTourStopImageScrollerAdapter mImageAdapter;
    /**
     * Captured when the options menu is created and null before then; hideMenuItems checks
     * mMenuMap and treats both items as set together.
     */
    private MenuItem mMenuMap;
    private MenuItem mMenuShare;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created only when the layout contains a view pager.
     */
    private TourStopPagerAdapter mPagerAdapter;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private GetTourFromDBAsyncTask mGetTourFromDBAsyncTask;
    /** Handler */
    private final Handler mDrawerHandler = new Handler();
    /** Views */
    private ViewPager mViewPager;
    private FrameLayout mViewPagerParent;
    /**
     * Null in layouts without a drawer.
     */
    private DrawerLayout mDrawerLayout;
    private FrameLayout mImageListViewParent;
    /**
     * Horizontal image strip, present only in some layouts; updateView calls setImages only when
     * it exists.
     */
    private TwoWayView mImageListView;
    /**
     * Audio view in the activity layout; when it is absent, the audio view is taken from the
     * current stop fragment instead.
     */
    private MYTTourStopAudioView mAudioView;
    private View mLeftDivider;
    /**
     * Found by id in onCreate and used without null checks once the tour has loaded.
     */
    private MYTTourStopNavigationFragment mNavigationList;

    /**
     * Launches this activity for the given tour with BACK_TO_TOUR_LIST_REQUEST_CODE, so the
     * caller's onActivityResult receives whatever result this activity sets before finishing. The
     * returned intent is the one already started.
     */
    public static Intent startActivityForResult(final Activity startingActivity, final int tourId) {
        Intent i = new Intent(startingActivity, MYTTourStopActivity.class);

        i.putExtra(TOURID_EXTRA, tourId);

        startingActivity.startActivityForResult(i, BACK_TO_TOUR_LIST_REQUEST_CODE);

        return i;
    }

    /**
     * Activity Methods
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Debug builds log each method entry.
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tourstop_activity);

        mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
        mViewPagerParent = (FrameLayout) this.findViewById(R.id.content_frame);
        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        mImageListViewParent = (FrameLayout) this.findViewById(R.id.tourstop_imagelist_parent);
        mImageListView = (TwoWayView) this.findViewById(R.id.tourstop_imagelist);
        mAudioView = (MYTTourStopAudioView) this.findViewById(R.id.tourstop_audioview);
        mLeftDivider = this.findViewById(R.id.divider_left);
        mNavigationList = (MYTTourStopNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);

        // A missing extra gives tour id 0, which is still passed to the database load.
        mTourId = getIntent().getIntExtra(TOURID_EXTRA, 0);

        // On recreation the indices are restored now, but the views are only updated once
        // gotTourFromDB has the tour again.
        if (savedInstanceState != null) {
            mDeviceRotated = true;

            mCurrentStopNumber = savedInstanceState.getInt(CURRENT_STOP);
            mCurrentSubStopNumber = savedInstanceState.getInt(CURRENT_SUBSTOP);
            mWasShowingSubstops = savedInstanceState.getBoolean(WAS_SHOWING_SUBSTOP);
        }

        mMediaPlayerMixin = MYTApplication.getMediaPlayerMixin();

        // The adapter wraps mTourStops, which is empty until the tour loads, so the pager starts
        // with no pages.
        if (mViewPager != null) {
            // Initialise the pager
            mPagerAdapter = new TourStopPagerAdapter(getSupportFragmentManager(), mTourStops);

            mViewPager.setAdapter(mPagerAdapter);

            mViewPager.setOnPageChangeListener(this);
        }

        // Layouts without a drawer leave mDrawerToggle null, which onPostCreate,
        // onConfigurationChanged and onOptionsItemSelected check.
        if (mDrawerLayout != null) {
            // Set the display home as a drawer button in the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // ActionBarDrawerToggle handles the interaction between the action bar and drawer
            mDrawerLayout.setFocusableInTouchMode(false);

            mDrawerToggle = new ActionBarDrawerToggle(
                    this,                   /* host Activity */
                    mDrawerLayout,          /* DrawerLayout object */
                    R.drawable.ic_navigation_drawer,  /* nav drawer icon to replace 'Up' caret */
                    R.string.navigation_drawer_open,  /* "open drawer" description */
                    R.string.navigation_drawer_close  /* "close drawer" description */
            ) {
                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Menu visibility and title both depend on whether the drawer is open: while
                    // it is open, the map and share items hide and the title shows the tour name.
                    supportInvalidateOptionsMenu();
                    setActionBarTitle();
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    supportInvalidateOptionsMenu();
                    setActionBarTitle();
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        if (mImageListView != null) {
            // The adapter shares mImageAdapterAttachments, so a later clear and addAll followed by
            // notifyDataSetChanged refreshes the strip.
            mImageAdapter = new MYTTourStopImageScrollerAdapter(this, mImageAdapterAttachments, null);
            mImageListView.setAdapter(mImageAdapter);

            mImageListView.setOnItemClickListener(new ImageScrollerItemClicked());

            mImageListView.setHorizontalScrollBarEnabled(false);
        }

        // Set before the load and the recolouring so that recolorViews applies colours now if a
        // palette is already available.
        mViewsInitialised = true;

        // Load the tour from the DB once the views have been created
        getTourFromDB();

        recolorViews();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The map activity returns the chosen top-level index. If the tour is not loaded yet,
            // the index is kept in mGoToStopFromMap and applied in gotTourFromDB.
            case MYTTourStopMapActivity.GO_TO_STOP_REQUEST_CODE:
                // The user wants to go to a different stop
                if (resultCode == Activity.RESULT_OK) {
                    // Falls back to 0 when the extra is absent.
                    int requestedStop = data.getIntExtra(MYTTourStopMapActivity.GO_TO_STOP_EXTRA, 0);

                    if (MYTApplication.isDebugging()) JSALogUtil.currentMethod(requestedStop);

                    if (mTour != null) {
                        goToStop(requestedStop);
                    } else {
                        mGoToStopFromMap = requestedStop;
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        // Registered here and removed in onStop, so colour events are only received while the
        // activity is started.
        super.onStart();

        //noinspection unchecked
        MYTApplication.getApplicationModel().registerListener(this);
    }

    @Override
    protected void onResume() {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        super.onResume();

        // Refreshes after returning from another screen; updateView does nothing before the tour
        // has loaded.
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();

        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves a sub stop, and only after that finishes
        // the activity.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            // Close menu if opened
            mDrawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pop the fragment backstack to return to the root fragment
            getSupportFragmentManager().popBackStack();

            // popBackStack only schedules the pop, but the state is reset at once so the title,
            // images, audio and menu switch back to the parent stop.
            if (isShowingSubStops()) {
                // Reset parent stop
                mParentStop = null;

                updateView();

                supportInvalidateOptionsMenu();
            }
        } else {
            // With no drawer or back stack left to unwind, back finishes with the default canceled
            // result.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling a running load keeps gotTourFromDB from running for a destroyed activity; a
        // pending or finished task is simply dropped.
        if (mGetTourFromDBAsyncTask != null && mGetTourFromDBAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetTourFromDBAsyncTask.cancel(true);
        }
        mGetTourFromDBAsyncTask = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Pass any configuration change to the drawer toggles
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save out the current stop number to retrieve when Activity restarts
        outState.putInt(CURRENT_STOP, mCurrentStopNumber);
        outState.putInt(CURRENT_SUBSTOP, mCurrentSubStopNumber);
        // Stored as a flag rather than a parent id; on restore, the parent is taken to be the
        // top-level stop at CURRENT_STOP.
        outState.putBoolean(WAS_SHOWING_SUBSTOP, isShowingSubStops());
    }

    /**
     * Reports the stop as a screen view. Sub stops use a format with the tour, parent and stop
     * version group ids; top-level stops use one with the tour and stop ids. Both are prefixed
     * with the app id resource.
     */
    private void sendGAScreen(final MYTTourStop stop) {
        // [ *** Google Analytics *** ] //
        if (stop.isSubStop()) {
            Integer parentStopVersionGroupId = stop.getParentStopVersionGroupId();

            // Only send if the parent stop id is known
            if (parentStopVersionGroupId != null) {
                MYTGoogleAnalyticsUtil.sendScreen(String.format(MYTGoogleAnalyticsUtil.TOUR_SUB_STOP, getString(R.string.app_id), stop.getTourVersionGroupId(), parentStopVersionGroupId, stop.getVersionGroupId()));
            }
        } else {
            MYTGoogleAnalyticsUtil.sendScreen(String.format(MYTGoogleAnalyticsUtil.TOUR_STOP, getString(R.string.app_id), stop.getTourVersionGroupId(), stop.getVersionGroupId()));
        }
    }

    /**
     * Option Menu Methods
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.tourstop, menu);

        // Items are kept so hideMenuItems and recolorMenuIcons can change them later; icons are
        // coloured now in case the palette loaded before the menu was built.
        mMenuMap = menu.findItem(R.id.menu_map);

        mMenuShare = menu.findItem(R.id.menu_share);

        recolorMenuIcons();

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        // Invalidating the menu, as the drawer callbacks and onBackPressed do, comes back here to
        // recompute visibility.
        hideMenuItems();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows as well as hides: the map item appears only for top-level stops, share only when the
     * current stop allows it, and neither appears while the drawer is open.
     */
    private void hideMenuItems() {
        if (mMenuMap != null) {
            boolean canShare = false;

            // Sharing stays off until the tour loads; the current stop is the sub stop when one is
            // shown, else the top-level stop.
            if (mTour != null && !JSAArrayUtil.isEmpty(mTourStops)) {
                MYTTourStop tourStop;
                if (isShowingSubStops()) {
                    tourStop = mParentStop.getSubStops().get(mCurrentSubStopNumber);
                } else {
                    tourStop = mTourStops.get(mCurrentStopNumber);
                }
                canShare = tourStop.canShareStop();
            }

            if (mDrawerLayout != null) {
                boolean drawerOpen = mDrawerLayout.isDrawerOpen(Gravity.START);
                mMenuMap.setVisible(!drawerOpen && !isShowingSubStops());
                mMenuShare.setVisible(!drawerOpen && canShare);
            } else {
                mMenuMap.setVisible(!isShowingSubStops());
                mMenuShare.setVisible(canShare);
            }
        }
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        // When a drawer exists, the toggle gets the item first and handles the home button by
        // toggling the drawer; only unhandled items reach the switch.
        if (mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
            // The menu item wasn't one the Drawer Toggle handled,
            // Handle it manually
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Respond to the action bar's Back/Up button
                    this.finish();
                    break;
                case R.id.menu_map:
                    // The map opens at the current top-level index, once the tour is loaded. Its
                    // selection comes back through onActivityResult.
                    if (mTour != null) {
                        MYTTourStopMapActivity.startActivity(this, mTour.mVersionGroupID, mCurrentStopNumber);
                    }
                    break;
                case R.id.menu_share:
                    if (MYTApplication.isDebugging()) Log.i("MYT", "onOptionsItemSelected - share");

                    MYTTourStop tourStop;

                    // hideMenuItems offers share only when canShareStop is true; this picks the
                    // stop the same way that check did.
                    if (isShowingSubStops()) {
                        tourStop = mParentStop.getSubStops().get(mCurrentSubStopNumber);
                    } else {
                        tourStop = mTourStops.get(mCurrentStopNumber);
                    }

                    MYTShareSelectionDialogFragment std = MYTShareSelectionDialogFragment.newInstance(tourStop);
                    std.show(getSupportFragmentManager(), SHARE_SELECTION_DIALOG_TAG);
                    break;
                default:
                    handled = false;
                    break;
            }
        }

        // false lets the menu event continue for items not handled here.
        return handled;
    }


    /**
     * Methods
     */
    private class GetTourFromDBAsyncTask extends MYTLocalJobUtil.GetTourFromDBAsyncTask {
        public GetTourFromDBAsyncTask(final Context context, final int tourId) {
            super(context, tourId);

            if (MYTApplication.isDebugging()) JSALogUtil.e("starting GetTourFromDBAsyncTask");
        }

        @Override
        protected void onPostExecute(final MYTTour result) {
            if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

            super.onPostExecute(result);

            if (!MYTTourStopActivity.this.isFinishing()) {
                gotTourFromDB(result);
            }
        }
    }

    private void getTourFromDB() {
        // Uses the application context, not this activity, for the load.
        mGetTourFromDBAsyncTask = new GetTourFromDBAsyncTask(MYTApplication.getContext(), mTourId);
        mGetTourFromDBAsyncTask.execute();
    }

    /**
     * Receives the loaded tour and brings every view in line with the restored or default indices.
     * An empty stop list is reported and closes the activity with a message.
     */
    private void gotTourFromDB(final MYTTour tour) {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        mTour = tour;

        mTourStops.clear();
        // Refilled in place because the pager adapter and callers of getTourStops hold this same
        // list.
        mTourStops.addAll(mTour.getTourStops());

        // The tour is published to the application model before the empty check, so other
        // listeners see it either way.
        MYTApplication.getApplicationModel().setCurrentTour(tour);

        if (JSAArrayUtil.isEmpty(mTourStops)) {
            IllegalStateException exception = new IllegalStateException("Tour must have stops");

            MYTRaygunUtil.sendException(exception);

            Toast.makeText(MYTApplication.getContext(), getString(R.string.re_download_tour_error), Toast.LENGTH_SHORT).show();

            //Return to list. Kill this activity
            finish();
        } else {
            if (mPagerAdapter != null) {
                // Tells the pager its page count has gone from zero to the number of stops.
                mPagerAdapter.notifyDataSetChanged();
            }

            if (mImageListView != null) {
                // Uses the restored index, which is 0 on a fresh start.
                MYTTourStop currentTourStop = mTourStops.get(mCurrentStopNumber);

                mImageAdapterAttachments.clear();
                mImageAdapterAttachments.addAll(currentTourStop.getTourStopImages());

                mImageAdapter.notifyDataSetChanged();

                mImageAdapter.setTourStop(currentTourStop);
            }

            mNavigationList.setStops(mTourStops);

            // After recreation only the model and the navigation highlight are rebuilt here; the
            // sub stop fragment returns with the fragment manager's own saved back stack.
            if (mWasShowingSubstops) {
                mParentStop = mTourStops.get(mCurrentStopNumber);

                MYTTourStop subStop = mParentStop.getSubStops().get(mCurrentSubStopNumber);

                mNavigationList.setSelectedSubStop(subStop);
            }

            // Only triggers on Tablets as no fragments on the backstack otherwise
            if (MYTUtil.isTablet()) {
                // A stop fragment created before the tour arrived is told that it can now read it.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    if (fragment instanceof MYTTourStopFragment) {
                        ((MYTTourStopFragment) fragment).onTourLoaded();
                    }
                }
            }

            // Priority goes to a map selection made during loading, then to the saved top-level
            // stop; a restored sub stop only needs a refresh.
            if (mGoToStopFromMap != null) {
                goToStop(mGoToStopFromMap);
            } else if (!isShowingSubStops()) {
                goToStop(mCurrentStopNumber);

                //workaround for tourstop activity
                //phone and on first stop that won't be picked up by onpageselectedlistener, so update ga now
                if (!MYTUtil.isTablet() && mCurrentStopNumber == 0) {
                    sendGAScreen(mTourStops.get(mCurrentStopNumber));
                    updateView();
                }
            } else {
                updateView();
            }

            hideMenuItems();
        }
    }

    /**
     * Single refresh point for the title, navigation selection, image strip, audio view and menu,
     * all driven by the current indices; it returns quietly until the tour has loaded.
     */
    private void updateView() {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        if (mTour != null) {
            setActionBarTitle();
            setListViewSelection();

            if (mImageListView != null) {
                // While a sub stop is shown the sub stop index is passed, because setImages then
                // looks it up in the parent's list.
                setImages(isShowingSubStops() ? mCurrentSubStopNumber : mCurrentStopNumber);
            }

            attachAudioView();

            hideMenuItems();
        }
    }

    /**
     * Applies the tour palette to the audio view, divider and window background; it runs from
     * onCreate and again on the colours-loaded event, because the palette can still be null at
     * creation.
     */
    private void recolorViews() {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        MYTColorPalette tourColors = MYTApplication.getApplicationModel().getTourColorPalette();

        if (tourColors != null && mViewsInitialised) {
            if (mAudioView != null) {
                mAudioView.setColors();
            }

            if (mLeftDivider != null) {
                mLeftDivider.setBackgroundColor(tourColors.getDividerColor());
            }

            getWindow().getDecorView().setBackgroundColor(tourColors.getBackgroundColor());
        }
    }

    /**
     * Either item may not exist yet, so each is checked on its own.
     */
    private void recolorMenuIcons() {
        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();

        if (colorPalette != null) {
            if (mMenuMap != null) {
                mMenuMap.setIcon(colorPalette.getMapMenuIcon());
            }

            if (mMenuShare != null) {
                mMenuShare.setIcon(colorPalette.getShareMenuIcon());
            }
        }
    }

    /**
     * Supplies the tour palette to the base class's action bar colouring; recolorActionBarText
     * below does the same for the title text.
     */
    @Override
    protected void recolorActionBar() {
        recolorActionBar(MYTApplication.getApplicationModel().getTourColorPalette());
    }

    @Override
    protected void recolorActionBarText() {
        recolorActionBarText(MYTApplication.getApplicationModel().getTourColorPalette());
    }

    /**
     * Event Handlers
     */
    @Override
    public void onEvent(JSAPropertyChangeEvent event) {
        // The base recolours the action bar. Only the tour colour event is handled here; other
        // property changes are ignored.
        super.onEvent(event);
        if (event.getPropertyName().equals(MYTApplicationModel.EVENT_TOUR_COLORS_LOADED)) {
            recolorViews();
            recolorMenuIcons();
        }
    }

    /**
     * Action Bar Methods
     */
    private void setActionBarTitle() {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        // The drawer can open and close before the tour and its stops are loaded.
        if (mTour == null || JSAArrayUtil.isEmpty(mTourStops)) { return; }

        String tempTitle;

        // Three cases: with the drawer open the title is the tour name, a sub stop shows its
        // position among its parent's sub stops, and a top-level stop shows its map number. For
        // example, the second of three sub stops has index 1 and gives 2 and 3 to
        // additional_section_x_of_y.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            tempTitle = mTour.mName;
        } else if (isShowingSubStops()) {
            tempTitle = String.format(getString(R.string.additional_section_x_of_y), mCurrentSubStopNumber + 1, mParentStop.getSubStops().size());
        } else {
            MYTTourStop tempStop = mTourStops.get(mCurrentStopNumber);

            // Set the title
            if (tempStop.isPointOnMap()) {
                // The number comes from the stop rather than from mCurrentStopNumber, since stops
                // that are not points on the map sit in the same list; those get a fixed
                // information title instead.
                tempTitle = String.format(getString(R.string.stop_x_of_y), tempStop.getStopNumber(), mTour.getStopCount());
            } else {
                tempTitle = getString(R.string.information);
            }
        }

        getSupportActionBar().setTitle(tempTitle);
    }

    private void setListViewSelection() {
        // Highlights the top-level index, also while a sub stop is shown.
        mNavigationList.setSelected(mCurrentStopNumber);
    }

    /**
     * Implementation methods from FragmentListener for getting tour and tour stops
     */
    @Override
    public MYTTour getTour() {
        return mTour;
    }

    @Override
    public List<MYTTourStop> getTourStops() {
        // Returns the live list, not a copy; it is empty until the tour loads.
        return mTourStops;
    }

    /**
     * Pager implementation
     */
    private class TourStopPagerAdapter extends JSAFragmentPagerAdapter {
        /**
         * Same list object as mTourStops, so notifyDataSetChanged after a refill is enough.
         */
        public List<MYTTourStop> mStops;

        public TourStopPagerAdapter(final FragmentManager fragmentManager, final List<MYTTourStop> tourStops) {
            super(fragmentManager);

            mStops = tourStops;
        }

        @Override
        public Fragment getItem(final int position) {
            // Builds a new fragment for the stop at this pager position.
            return MYTTourStopFragment.newInstance(mStops.get(position));
        }

        @Override
        public int getCount() {
            return mStops.size();
        }
    }

    public boolean isShowingSubStops() {
        return mParentStop != null;
    }

    @Override
    public void onPageSelected(final int position) {
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        // On tablets no analytics screen is sent for page changes.
        if (!MYTUtil.isTablet()) {
            sendGAScreen(mTourStops.get(position));
        }

        // A page position is the same as an index into mTourStops.
        mCurrentStopNumber = position;

        updateView();
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    /**
     * Implementation methods from FragmentListeners
     */
    @Override
    public void previousStop() {
        // Does nothing at the first stop. With a pager, moving the page fires onPageSelected,
        // which updates the index and the views.
        if (mCurrentStopNumber != 0) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            } else {
                // The stop shown is a top-level one, so a sub stop on top is left first, as in
                // goToStop.
                if (isShowingSubStops()) {
                    getSupportFragmentManager().popBackStack();

                    mParentStop = null;
                }

                // Fragments are tagged by stop name, so an existing fragment with that tag is
                // reused instead of being recreated.
                MYTTourStop tourStop = mTourStops.get(mCurrentStopNumber - 1);

                String tag = "MYTTourStopFragment " + tourStop.getName();

                Fragment newFragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (newFragment == null) {
                    newFragment = MYTTourStopFragment.newInstance(tourStop);
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, tag).commit();

                mCurrentStopNumber--;

                updateView();
            }
        }
    }

    @Override
    public void nextStop() {
        // Mirror of previousStop: it does nothing at the last index.
        if (mCurrentStopNumber != mTourStops.size() - 1) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            } else {
                // The stop shown is a top-level one, so a sub stop on top is left first, as in
                // goToStop.
                if (isShowingSubStops()) {
                    getSupportFragmentManager().popBackStack();

                    mParentStop = null;
                }

                MYTTourStop tourStop = mTourStops.get(mCurrentStopNumber + 1);

                String tag = "MYTTourStopFragment " + tourStop.getName();
                Fragment newFragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (newFragment == null) {
                    newFragment = MYTTourStopFragment.newInstance(tourStop);
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, tag).commit();

                // The index changes here only in the container layout; the pager path leaves it to
                // onPageSelected.
                mCurrentStopNumber++;

                updateView();
            }
        }
    }

    @Override
    public void backToTourList() {
        Intent returnIntent = new Intent();

        // Finishes with RESULT_OK and an empty intent, unlike the back button, which finishes with
        // the default canceled result.
        this.setResult(RESULT_OK, returnIntent);

        this.finish();
    }

    @Override
    public void goToStop(final int index) {
        // A sub stop on top is popped first so the chosen top-level stop becomes visible.
        if (isShowingSubStops()) {
            getSupportFragmentManager().popBackStack();

            mParentStop = null;
        }

        if (mViewPager != null) {
            // With the drawer open, the page change waits until the drawer has closed.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                // close drawer and wait for animation to complete before changing view
                closeDrawerThenGoToStop(index);
            } else {
                // onPageSelected then records the index and refreshes the views; selecting the
                // page that is already current does not fire it.
                mViewPager.setCurrentItem(index);
            }
        } else {
            // Same tag scheme and fragment reuse as previousStop and nextStop.
            MYTTourStop tourStop = mTourStops.get(index);

            String tag = "MYTTourStopFragment " + tourStop.getName();
            Fragment newFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (newFragment == null) {
                newFragment = MYTTourStopFragment.newInstance(tourStop);
            }

            // After recreation the restored fragment is already in the container, so the first
            // call skips the replace; clearing the flag lets later calls replace normally.
            if (!mDeviceRotated) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, tag).commit();
            }

            mDeviceRotated = false;

            mCurrentStopNumber = index;

            updateView();

            hideMenuItems();
        }
    }

    /**
     * Removing earlier callbacks means only the latest selection is applied. The delay works out
     * to 285 + 25 = 310ms.
     */
    private void closeDrawerThenGoToStop(final int stopIndex) {
        // close drawer before changing view
        // remove any current callbacks
        mDrawerHandler.removeCallbacksAndMessages(null);

        mDrawerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(stopIndex);
            }
        }, 285 + 25); // Animation duration has to wait for closing drawer animation duration + 25 as this seems to give time to complete
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void goToSubStop(final MYTTourStop parentStop, final int index) {
        // Only one sub stop is ever on the back stack. Picking a different one, of this or another
        // parent, pops the current entry before the new one is added. Picking the same one only
        // closes the drawer.
        if (isShowingSubStops()) {
            //user clicked on the same additional info as the first (top of backstack)
            if (mParentStop.getPosition() == parentStop.getPosition() && mCurrentSubStopNumber == index) {
                closeDrawer();
                return;
            }

            // The state is updated before the old entry is popped, because the later updateView
            // reads the new parent and index.
            mParentStop = parentStop;

            mCurrentSubStopNumber = index;

            getSupportFragmentManager().popBackStack();
        } else {
            mParentStop = parentStop;

            mCurrentSubStopNumber = index;
        }

        // Looks the sub stop up in the passed parent, which is also mParentStop by this point.
        MYTTourStop subStop = parentStop.getSubStops().get(index);

        // The sub stop tag prefix differs from the top-level one; attachAudioView finds this
        // fragment by the same tag.
        String tag = "MYTTourSubStopFragment " + subStop.getName();
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (newFragment == null) {
            newFragment = MYTTourStopFragment.newInstance(subStop);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The same slide animations are used for entering, leaving and back-stack pops.
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right);

        // Added rather than replaced, so the top-level stop fragment stays underneath and shows
        // again when the entry is popped.
        ft.add(R.id.fragment_container, newFragment, tag);
        ft.addToBackStack(tag);
        // Allows the commit after state has been saved, at the cost that the entry can be lost if
        // the activity is then recreated.
        ft.commitAllowingStateLoss();

        // Highlight the sub stop in the navigation list
        mNavigationList.setSelectedSubStop(subStop);

        if (!MYTUtil.isTablet()) {
            sendGAScreen(subStop);
        }

        updateView();

        hideMenuItems();

        closeDrawer();
    }

    @Override
    public void returnToPreviousStopActivity(final int correctPosition) {
        Intent data = new Intent();

        // pass the position back to the previous activity
        // the correct position should be index of parent stop
        data.putExtra(SELECTED_TOP_LEVEL_STOP_INDEX, correctPosition);

        // set the result be RESULT_OK so that we know something happened
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Image bar phone methods
     */
    private void setImages(final int index) {
        // Requires the strip's adapter, which exists only when the strip view does.
        if (mImageAdapter == null || mImageAdapterAttachments == null) {
            throw new IllegalStateException("Must have image adapter");
        }

        mImageAdapterAttachments.clear();
        if (isShowingSubStops()) {
            mImageAdapterAttachments.addAll(mParentStop.getSubStops().get(index).getTourStopImages());
        } else {
            mImageAdapterAttachments.addAll(mTourStops.get(index).getTourStopImages());
        }

        // The strip is hidden when the stop has no images.
        mImageListView.setVisibility(JSAArrayUtil.isEmpty(mImageAdapterAttachments) ? View.GONE : View.VISIBLE);

        // Inform the image adapter that the stop has changed and we need to refresh the images on it
        if (isShowingSubStops()) {
            mImageAdapter.setTourStop(mParentStop.getSubStops().get(index));
        } else {
            mImageAdapter.setTourStop(mTourStops.get(index));
        }

        mImageAdapter.notifyDataSetChanged();

        // The strip width is recomputed for the new image set.
        resizeListViewBasedOnChildren(mImageListView, mImageAdapterAttachments);
    }

    /**
     * Image scroller item click handlers
     */
    private class ImageScrollerItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
            // Opens the gallery at the clicked position for the stop currently shown.
            imageScrollerItemClicked(position);
        }
    }

    @Override
    public void imageScrollerItemClicked(final int position) {
        MYTTourStop tourStop;
        if (isShowingSubStops()) {
            tourStop = mParentStop.getSubStops().get(mCurrentSubStopNumber);
        } else {
            tourStop = mTourStops.get(mCurrentStopNumber);
        }

        MYTImageGalleryActivity.startActivity(this, tourStop, position);
    }

    /**
     * Audio Player Methods
     */
    @Override
    public void attachAudioView() {
        // Without the shared player there is nothing to attach.
        if (mMediaPlayerMixin == null) { return; }

        if (!JSAArrayUtil.isEmpty(mTourStops)) {
            MYTTourStopAudioView tempAudioView;

            // Layouts with an activity-level audio view reuse it for each stop. Otherwise the view
            // comes from the fragment showing the stop: the sub stop fragment by tag, or the
            // pager's current page.
            if (mAudioView != null) {
                mAudioView.setAudioData(isShowingSubStops() ? mParentStop.getSubStops().get(mCurrentSubStopNumber) : mTourStops.get(mCurrentStopNumber));

                tempAudioView = mAudioView;
            } else {
                MYTTourStopFragment currentStopFragment;
                if (mParentStop != null) {
                    currentStopFragment = (MYTTourStopFragment) getSupportFragmentManager().findFragmentByTag("MYTTourSubStopFragment "
                            + mParentStop.getSubStops().get(mCurrentSubStopNumber).getName()
                    );
                } else {
                    currentStopFragment = (MYTTourStopFragment) mPagerAdapter.findFragmentByIndex(mViewPager.getCurrentItem());
                }

                // The fragment may not exist yet, for instance before the pager has created the
                // page; the player is then left without a new view.
                if (currentStopFragment == null) {
                    return;
                } else {
                    tempAudioView = currentStopFragment.getAudioView();
                }
            }

            mMediaPlayerMixin.setAudioView(tempAudioView);
        }
    }

    /**
     * Sets the strip's width to the sum of the scaled image widths while that sum stays below the
     * screen width; otherwise the strip fills its parent.
     */
    @Override
    public void resizeListViewBasedOnChildren(final TwoWayView listView, final List<MYTTourStopAttachment> images) {
        // Change the width of the list view to appear in the center of the screen
        // We only need to alter the width of the list view if the total width of the images doesn't exceed the screen width
        if (!JSAArrayUtil.isEmpty(images)) {
            float screenWidthPx = JSADimensionUtil.getDefaultDisplayWidth(this);

            // Get the desired image height from resources
            // NOTE getDimension() returns the float value in pixels
            int newHeight = (int) getResources().getDimension(R.dimen.tour_coverimageview_height);

            int totalWidth = 0;

            for (MYTTourStopAttachment image : images) {
                // Calculate the aspect ratio for each image relative to the new height
                float height = image.getHeight();
                float width = image.getWidth();

                // Each image is scaled to the fixed strip height, keeping its aspect ratio. For
                // example, with a 200px strip, a 400x300 image gives a scale of 1.33 and a width
                // of 266px. An image whose height is not known yet counts as square, as in the
                // strip's adapter.
                float scale = height > 0 ? width / height : 1;

                // Multiply out to get the width
                int newWidth = (int) (newHeight * scale);

                // The loop stops once the running total passes the screen width, since the result
                // is MATCH_PARENT anyway. Example: on a 720px screen, widths of 266px, 300px and
                // 200px reach 766px at the third image, and the loop stops there.
                totalWidth += newWidth;

                if (totalWidth > screenWidthPx) {
                    break;
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // A total exactly equal to the screen width also falls through to MATCH_PARENT.
            if (totalWidth < screenWidthPx) {
                params.width = totalWidth;
            } else {
                // Fill the parent's width
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            listView.setLayoutParams(params);

            listView.requestLayout();
        }
    }

    /**
     * Shows the transcript dialog for the stop on screen, or a short message when the stop has no
     * transcript.
     */
    public void showAudioTranscript() {
        MYTTourStop stop;

        if (isShowingSubStops()) {
            stop = mParentStop.getSubStops().get(mCurrentSubStopNumber);
        } else {
            stop = mTourStops.get(mCurrentStopNumber);
        }

        if (!stop.hasAudioTranscript()) {
            Toast.makeText(this, R.string.no_audio_transcript, Toast.LENGTH_SHORT).show();
        } else {
            MYTAudioTranscriptDialogFragment newFragment = MYTAudioTranscriptDialogFragment.newInstance(stop);
            newFragment.show(getSupportFragmentManager(), AUDIO_TRANSCRIPT_DIALOG_TAG);
        }
    }

    /**
     * Called after a sub stop is chosen; does nothing in layouts without a drawer or when the
     * drawer is already closed.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Sets a slide-in layout animation, with listeners that only log, on the pager's parent frame;
     * the animation is configured here but not started.
     */
    private void animateViewPager() {
        JSALogUtil.e("animate");
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));

        mViewPagerParent.setLayoutAnimation(layoutAnimationController);

        mViewPagerParent.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                JSALogUtil.e("onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                JSALogUtil.e("onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
