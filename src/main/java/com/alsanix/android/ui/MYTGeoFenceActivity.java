/*
 * Shows one geofence in the geofence_activity layout. It reads the fence from a Parcelable Intent
 * extra and hands it to MYTGeoFenceFragment through FragmentListener.getGeoFence. The Intent comes
 * either from startActivity, called by another activity, or from buildIntent, used for the
 * notification path, which adds flags for launching from outside an activity.
 */
package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsanix.android.R;
import com.alsanix.android.data.MYTGeoFence;
import com.alsanix.android.ui.geofences.MYTGeoFenceFragment;

public class MYTGeoFenceActivity extends MYTAbstractActivity implements MYTGeoFenceFragment.FragmentListener {

    /***************/
    /** Constants **/
    /***************/

    private static final String GEO_FENCE_EXTRA = "geo_fence_extra";

    /*************/
    /** Members **/
    /*************/

    private MYTGeoFence mGeoFence;

    /*******************/
    /** Intent Helper **/
    /*******************/

    public static Intent startActivity(Activity callingActivity, MYTGeoFence geoFence) {
        // The fence is written into the extra and the activity is started. The same Intent is
        // returned to the caller.
        Intent intent = new Intent(callingActivity, MYTGeoFenceActivity.class);
        intent.putExtra(GEO_FENCE_EXTRA, geoFence);
        callingActivity.startActivity(intent);
        return intent;
    }

    public static Intent buildIntent(Intent intent, MYTGeoFence geoFence) {
        // Adds the extra and flags to the given Intent and returns it. NEW_TASK allows a launch
        // from a non-activity context such as a notification PendingIntent, and CLEAR_TASK with it
        // clears the existing task so this activity becomes its root.
        return intent.putExtra(GEO_FENCE_EXTRA, geoFence)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /*********************/
    /** Activity Stuffs **/
    /*********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_activity);

        // The extra is rebuilt through the CREATOR of whichever class was stored, such as
        // MYTJsonGeoFence or the database model.
        mGeoFence = getIntent().getParcelableExtra(GEO_FENCE_EXTRA);
        // Without a fence the screen has nothing to show, so startup fails right away with a clear
        // message.
        if (mGeoFence == null) {
            throw new IllegalStateException("Cannot start MYTGeoFenceActivity without a geo fence");
        }

        // Relies on the theme providing a support action bar; otherwise getSupportActionBar
        // returns null here.
        getSupportActionBar().setTitle(mGeoFence.getTitle());
    }

    /*****************************/
    /** FragmentListener method **/
    /*****************************/

    @Override
    public MYTGeoFence getGeoFence() {
        // Returns the fence read in onCreate, so the fragment can ask for it once the activity is
        // created.
        return mGeoFence;
    }
}
