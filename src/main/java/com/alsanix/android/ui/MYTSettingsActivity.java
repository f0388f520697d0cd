package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.alsanix.android.R;
import com.alsanix.android.ui.settings.MYTSettingsFragment;

/**
 * Hosts the (framework) settings fragment.
 */
public class MYTSettingsActivity extends MYTAbstractActivity {

    /**
     * Rebuilds the home screen and the settings on top of it, so both show the new language.
     */
    public static void restartActivity(final Activity activity) {
        // Home goes at the bottom and settings on top, so back from the new settings reaches a
        // home screen in the new language. The builder's first intent clears the existing task.
        TaskStackBuilder.create(activity)
                .addNextIntent(new Intent(activity, MYTHomeActivity.class))
                .addNextIntent(new Intent(activity, MYTSettingsActivity.class))
                .startActivities();
        // Finishes the calling screen, which still shows the old language.
        activity.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);

        // MYTSettingsFragment is a framework PreferenceFragment, so it needs the framework manager.
        if (savedInstanceState == null) {
            // On recreation, the framework manager restores the fragment itself, so adding it
            // again would give two.
            getFragmentManager().beginTransaction().replace(android.R.id.content, MYTSettingsFragment.newInstance()).commit();
        }
    }
}
