/*
 * Opens a map of the current tour's stops for a result and hands the picked stop back to the
 * caller. startActivity puts the tour id and current stop index in the intent and starts this
 * screen for GO_TO_STOP_REQUEST_CODE. onCreate adds the map fragment with that stop index on first
 * creation. The fragment calls goToStop, which sets the result and finishes. The action bar is
 * coloured from the model's tour palette, not the app palette.
 */
package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.ui.tourstopmap.MYTTourStopMapFragment;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;

/**
 * The stops of the current tour on a map. A chosen stop goes back to the stop screen as its
 * top-level index in "go_to_stop_extra".
 */
public class MYTTourStopMapActivity extends MYTAbstractActivity implements MYTTourStopMapFragment.FragmentListener {
    /** The request code MYTTourStopActivity.onActivityResult handles. */
    static final int GO_TO_STOP_REQUEST_CODE = 1000;
    static final String GO_TO_STOP_EXTRA = "go_to_stop_extra";
    private static final String TOURID_EXTRA = "tourid_extra";
    private static final String CURRENT_STOP_EXTRA = "current_stop_extra";

    /**
     * Takes an Activity rather than a Context because the result can only come back through the
     * starting activity's onActivityResult.
     */
    public static void startActivity(final Activity startingActivity, final int tourId, final int currentStopIndex) {
        Intent i = new Intent(startingActivity, MYTTourStopMapActivity.class);

        i.putExtra(TOURID_EXTRA, tourId);
        i.putExtra(CURRENT_STOP_EXTRA, currentStopIndex);

        startingActivity.startActivityForResult(i, GO_TO_STOP_REQUEST_CODE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the model's current tour, not from the tour id extra, so the model
        // must already hold a current tour.
        setTitle(MYTApplication.getApplicationModel().getCurrentTour().mName);

        // On a restore the fragment manager re-adds the existing fragment, so adding here as well
        // would stack a second map.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MYTTourStopMapFragment.newInstance(getIntent().getIntExtra(CURRENT_STOP_EXTRA, 0)))
                    .commit();
        }

        // Without the extra the tour id in the screen name is 0; the format takes the app id, then
        // the tour id.
        MYTGoogleAnalyticsUtil.sendScreen(String.format(MYTGoogleAnalyticsUtil.TOUR_MAP, getString(R.string.app_id), getIntent().getIntExtra(TOURID_EXTRA, 0)));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up sets no result, so the caller sees RESULT_CANCELED and stays on its stop.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void goToStop(final int stopPosition) {
        // The caller reads the index from GO_TO_STOP_EXTRA only when the result is RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra(GO_TO_STOP_EXTRA, stopPosition));
        finish();
    }

    @Override
    protected void recolorActionBar() {
        recolorActionBar(MYTApplication.getApplicationModel().getTourColorPalette());
    }

    @Override
    protected void recolorActionBarText() {
        recolorActionBarText(MYTApplication.getApplicationModel().getTourColorPalette());
    }
}
