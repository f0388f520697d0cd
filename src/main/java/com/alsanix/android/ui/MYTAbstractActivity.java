/*
 * Provides a base activity that colours the support action bar and its title from the application
 * model's colour palette. Phones are locked to portrait, while tablets keep any orientation.
 * Between onStart and onStop the activity listens to the application model and recolours when app
 * or tour colours finish loading. If the palette or action bar is missing when a recolour runs, it
 * only logs in debug builds and waits for a later event. Each resume also sends a Facebook
 * conversion through MYTAdTrackingUtil.
 */
package com.alsanix.android.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.util.MYTAdTrackingUtil;
import com.alsanix.android.util.MYTColorPalette;

import nz.co.meldavia.android.appcompat.app.JSAActionBarActivity;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSALogUtil;

public class MYTAbstractActivity extends JSAActionBarActivity implements JSAOnEventListener<JSAPropertyChangeEvent> {

    /*************/
    /** Members **/
    /*************/

    private boolean mActionBarColored;

    /*********************/
    /**   Activity      **/
    /*********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock screen orientation for smaller screens - portrait only.
        setRequestedOrientation(MYTApplication.getIsTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop keeps colour events limited to
        // visible activities. Recolouring right away covers a palette that loaded before this
        // activity started.
        super.onStart();
        // Listen for color palette loaded events
        MYTApplication.getApplicationModel().registerListener(this);

        recolorActionBar();
        recolorActionBarText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the model holds no listener to a stopped
        // activity.
        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Facebook tracking
        MYTAdTrackingUtil.trackFacebookConversion(MYTAdTrackingUtil.getBuildAttributes());
    }
    /*******************/
    /** Event Methods **/
    /*******************/

    @Override
    public void onEvent(JSAPropertyChangeEvent event) {
        // Property change events with any other name are ignored.
        if (event.getPropertyName().equals(MYTApplicationModel.EVENT_APP_COLORS_LOADED)
                || event.getPropertyName().equals(MYTApplicationModel.EVENT_TOUR_COLORS_LOADED)) {
            if (MYTApplication.isDebugging())
                JSALogUtil.e("MYTAbstractActivity - onEvent " + event);
            recolorActionBar();
            recolorActionBarText();
        }
    }

    /*************/
    /** Headers **/
    /*************/

    protected void recolorActionBar(MYTColorPalette colorPalette) {
        if (MYTApplication.isDebugging())
            JSALogUtil.currentMethod();

        // Both the action bar and the palette are required. An activity without an action bar, or
        // one started before colours load, only logs here.
        if (getSupportActionBar() != null && colorPalette != null) {
            // The background colours are applied once per activity instance, because the flag is
            // never cleared. Later palette events therefore leave the bar colour unchanged, while
            // the title colour, which has no such guard, is reapplied on every event.
            if (!mActionBarColored) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPalette.getTitleBarColor()));
                getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(colorPalette.getActionBarTabColor()));
                getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(colorPalette.getActionBarSplitColor()));
                mActionBarColored = true;
            }
        } else {
            if (MYTApplication.isDebugging())
                JSALogUtil.e("MYTAbstractActivity.recolorActionBar | getSupportActionBar() : " + getSupportActionBar() + " | colorPalette = " + colorPalette);
        }
    }

    /**
     * Reads the current palette from the application model on each call; it may still be null
     * before the colours load.
     */
    protected void recolorActionBar() {
        recolorActionBar(MYTApplication.getApplicationModel().getColorPalette());
    }

    protected void recolorActionBarText(MYTColorPalette colorPalette) {
        if (MYTApplication.isDebugging())
            JSALogUtil.currentMethod();

        // Uses the same guard as recolorActionBar, so a null palette skips recolouring until a
        // load event arrives.
        if (getSupportActionBar() != null && colorPalette != null) {
            // The support action bar is drawn by appcompat's Toolbar, whose title colour stays
            // set when the title text changes later.
            Toolbar actionBarToolbar = (Toolbar) findViewById(android.support.v7.appcompat.R.id.action_bar);

            // Only the title colour is changed; the palette's other colours are applied in
            // recolorActionBar.
            int actionBarTextColor = colorPalette.getActionBarTextColor();
            actionBarToolbar.setTitleTextColor(actionBarTextColor);

        } else {
            if (MYTApplication.isDebugging())
                JSALogUtil.e("MYTAbstractActivity.recolorActionBarText | getSupportActionBar() : " + getSupportActionBar() + " | colorPalette = " + colorPalette);
        }
    }

    protected void recolorActionBarText() {
        recolorActionBarText(MYTApplication.getApplicationModel().getColorPalette());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Passes the base context through unchanged, so no context wrapping is applied here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
}
