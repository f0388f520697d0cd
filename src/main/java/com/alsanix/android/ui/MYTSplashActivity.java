package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.util.MYTAdTrackingUtil;

import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * The launcher. Loads the config (and checks for updates when asked to), shows the initialisation
 * messages the jobs dispatch, and opens the home screen once checking for updates turns false.
 */
public class MYTSplashActivity extends MYTAbstractActivity {
    /** Extras */
    private static final String CHECK_FOR_UPDATES_EXTRA = "check_for_updates_extra";

    /** Views */
    private TextView mMessageTextView;

    /**
     * Reloads the config with an update check. The old task is cleared, so the home screen opened
     * afterwards shows the new data.
     */
    public static void startActivityForUpdates(final Activity startingActivity) {
        Intent i = new Intent(startingActivity, MYTSplashActivity.class);
        i.putExtra(CHECK_FOR_UPDATES_EXTRA, true);
        // Clears the old task, so no screen built from the previous data stays behind.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startingActivity.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMessageTextView = new TextView(this);
        mMessageTextView.setGravity(Gravity.CENTER);
        setContentView(mMessageTextView);

        // A recreated splash (e.g. after rotation) keeps waiting for the load it already started.
        if (savedInstanceState == null) {
            // The flag is set before onStart runs, so a false value left from an earlier load
            // cannot open the home screen at once.
            MYTApplication.getApplicationModel().setIsCheckingForUpdates(true);
            // A plain launch has no extra and loads the config without checking for updates.
            MYTLocalJobUtil.LoadConfigIntentService.startService(this, getIntent().getBooleanExtra(CHECK_FOR_UPDATES_EXTRA, false));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The load may have finished while this screen was stopped, when no event reached it.
        if (!MYTApplication.getApplicationModel().isCheckingForUpdates()) {
            openHome();
        }
    }

    @Override
    public void onEvent(final JSAPropertyChangeEvent event) {
        super.onEvent(event);

        switch (event.getPropertyName()) {
            case MYTApplicationModel.INITIALISATION_MESSAGE:
                // The message event's value must be a String.
                mMessageTextView.setText((String) event.getValue());
                break;
            case MYTApplicationModel.EVENT_CHECKING_FOR_UPDATES:
                // The value is unboxed here, so this event must carry a non-null Boolean.
                if (!(Boolean) event.getValue()) {
                    openHome();
                }
                break;
        }
    }

    private void openHome() {
        // The app start is a conversion for the ad trackers that the loaded config's build
        // attributes name.
        MYTAdTrackingUtil.BuildAttributes buildAttributes = MYTAdTrackingUtil.getBuildAttributes();
        MYTAdTrackingUtil.trackGoogleConversion(buildAttributes);
        MYTAdTrackingUtil.trackMoblinConversion(buildAttributes, this);
        startActivity(new Intent(this, MYTHomeActivity.class));
        // Finishes the splash, so back from the home screen does not return to it.
        finish();
    }
}
