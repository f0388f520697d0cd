/*
 * Opens the settings screen from the home menu and checks two effects. Choosing a language
 * recreates the activities in that language. Checking for updates goes back through the splash
 * screen and reloads the config from the test server. mHost is a field, and JUnit builds a fresh
 * test instance for each test, so the two tests never share a host.
 */
package com.alsanix.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.server.MYTTestServer;
import com.alsanix.android.ui.MYTHomeActivity;
import com.alsanix.android.ui.MYTSettingsActivity;
import com.alsanix.android.ui.MYTSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYTSettingsFragmentTest {

    private MYTAppHost mHost = new MYTAppHost();

    /**
     * Launches the app, waits for home, clicks the settings menu item and waits until the settings
     * activity is on top; each test calls it once before acting.
     */
    private MYTSettingsActivity openSettings() {
        mHost.launch();
        shadowOf(mHost.runUntil(MYTHomeActivity.class)).clickMenuItem(R.id.menu_settings);
        return mHost.runUntil(MYTSettingsActivity.class);
    }

    @Test
    public void changingTheLanguageRestartsInTheNewLanguage() {
        MYTSettingsActivity settings = openSettings();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("language_preference")).setValue("de");

        // A different settings instance from the one opened above shows that the value change
        // recreated the activity rather than only storing the new value.
        assertNotSame(settings, mHost.runUntil(MYTSettingsActivity.class));
        // the restarted home's info pages are the German ones
        mHost.top().onBackPressed();
        MYTHomeActivity home = mHost.runUntil(MYTHomeActivity.class);
        MYTAppHost.tap(home.getWindow().getDecorView(), "Information");
        mHost.runUntil(MYTHomeActivity.class);
        assertTrue(MYTAppHost.texts(home.getWindow().getDecorView()).contains("Über uns"));
    }

    @Test
    public void checkForUpdatesGoesThroughTheSplashAndLoadsTheStandInsConfig() throws Exception {
        MYTSettingsActivity settings = openSettings();
        MYTAppHost.tap(settings.getWindow().getDecorView(), "Check for updates");
        // peekNextStartedActivity leaves the intent in the shadow's queue, unlike
        // getNextStartedActivity, which would remove it.
        assertEquals(MYTSplashActivity.class.getName(), shadowOf(settings).peekNextStartedActivity().getComponent().getClassName());
        mHost.runUntil(MYTHomeActivity.class);

        // the stand-in names its own address in the config it serves
        assertTrue(MYTApplication.getApplicationModel().getTours().get(0).mThumbImageSmall.startsWith(MYTTestServer.get().getUrl()));
    }
}
