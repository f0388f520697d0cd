/*
 * These tests cover the tour stop screen with the downloaded Waterfront Walk. Before each test,
 * MYTTourSteps reaches the tour list, downloads the tour and opens it, leaving mActivity on a
 * loaded first stop. Tests act through tap(), which taps text on the visible page and runs the
 * host until the stop screen settles. They check results through title() and page(), which show
 * either the pager's current stop or a sub stop laid over it. Other tests cover audio, the image
 * gallery, the map's result, palette changes, a recreated screen and actions taken before the tour
 * loads.
 */
package com.alsanix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.ui.dialog.MYTMapTourSelectionDialogFragment;
import com.alsanix.android.ui.tourstopmap.MYTTourStopMapFragment;
import com.alsanix.android.util.MYTColorPalette;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.app.JSAFragmentPagerAdapter;

/** The Waterfront Walk: Civic Square (image, audio, sub stop City Gallery), Frank Kitts Park, Te Papa. */
@RunWith(RobolectricTestRunner.class)
public class MYTTourStopActivityTest {

    private MYTAppHost mHost;
    /**
     * This field is replaced whenever a test recreates the activity, because recreate() yields a
     * new instance.
     */
    private MYTTourStopActivity mActivity;

    @Before
    public void openTour() throws Exception {
        mHost = MYTTourSteps.toTourList();
        MYTTourSteps.download(mHost);
        mActivity = MYTTourSteps.open(mHost);
    }

    @Test
    public void stepsThroughTheStopsAndIntoASubStop() {
        // Stops are counted from 1, and the tour has 3.
        assertEquals("Stop 1 of 3", title());
        assertTrue(MYTAppHost.texts(page()).contains("Civic Square"));

        tap("Next");
        assertEquals("Stop 2 of 3", title());
        assertTrue(MYTAppHost.texts(page()).contains("Frank Kitts Park"));

        // Going back to stop 1 reaches its City Gallery sub stop row.
        tap("Previous");
        tap("City Gallery");
        // A sub stop has its own title counter, separate from the stop count.
        assertEquals("Additional section 1 of 1", title());
        assertTrue(MYTAppHost.texts(page()).contains("Inside Civic Square"));

        // Back removes the sub stop and returns to the parent stop without leaving the activity.
        mActivity.onBackPressed();
        mHost.runUntil(MYTTourStopActivity.class);
        assertEquals("Stop 1 of 3", title());
        assertTrue(MYTAppHost.texts(page()).contains("Civic Square"));
    }

    @Test
    public void audioPlaysPausesAndShowsItsTranscript() {
        // Every audio source is reported as 10000 ms long with no preparation delay, so play can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
        // The audio view is taken once, and the same play button both starts and pauses playback.
        View audio = page().findViewById(R.id.stop_audioview);

        audio.findViewById(R.id.play_button).performClick();
        mHost.runUntil(MYTTourStopActivity.class);
        // The player belongs to the application's media player mixin, not to the page.
        MediaPlayer player = MYTApplication.getMediaPlayerMixin().getMediaPlayer();
        assertTrue(player.isPlaying());

        audio.findViewById(R.id.play_button).performClick();
        mHost.runUntil(MYTTourStopActivity.class);
        assertFalse(player.isPlaying());

        audio.findViewById(R.id.transcripts_button).performClick();
        mHost.runUntil(MYTTourStopActivity.class);
        // The transcript opens as a fragment found by this tag.
        Fragment transcript = mActivity.getSupportFragmentManager().findFragmentByTag("audio_transcript_audio_tag");
        assertTrue(MYTAppHost.texts(transcript.getView()).contains("Welcome to Civic Square."));
    }

    @Test
    public void theGalleryOpensAtTheTappedImage() {
        TwoWayView strip = (TwoWayView) page().findViewById(R.id.stop_imagelist);
        // Clicking position 0 opens the gallery at that image. The stop has one image, so the
        // pager holds a single page at index 0.
        strip.performItemClick(strip.getChildAt(0), 0, strip.getItemIdAtPosition(0));

        MYTImageGalleryActivity gallery = mHost.runUntil(MYTImageGalleryActivity.class);
        assertEquals("Civic Square", gallery.getTitle().toString());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.photo_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // the caption under the image is on screen
        assertTrue(MYTAppHost.find(gallery.getWindow().getDecorView(), "Photo of Civic Square").getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void theStopChosenOnTheMapOpens() {
        // The map menu item starts the stop map activity.
        shadowOf(mActivity).clickMenuItem(R.id.menu_map);
        MYTTourStopMapActivity mapActivity = mHost.runUntil(MYTTourStopMapActivity.class);
        GoogleMap map = ((MYTTourStopMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
        // Zoomed out, the stops make one cluster, whose list shows a placeholder for Te Papa's missing image.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.29, 174.78), 3));
        // At zoom 3 the single marker is the cluster of all three stops. Clicking its info window
        // opens the stop selection dialog.
        Marker cluster = map.getMarkers().get(0);
        map.clickMarker(cluster);
        map.clickInfoWindow(cluster);
        mHost.runUntil(MYTTourStopMapActivity.class);
        DialogFragment dialog = (DialogFragment) mapActivity.getSupportFragmentManager().findFragmentByTag(MYTMapTourSelectionDialogFragment.TAG);
        // The parent of the "Te Papa" text is that stop's row.
        View row = (View) MYTAppHost.find(dialog.getView(), "Te Papa").getParent();
        // With no image, the row shows a plain background in default_image_color.
        assertEquals(mActivity.getResources().getColor(R.color.default_image_color), ((ColorDrawable) row.findViewById(R.id.imageview).getBackground()).getColor());
        dialog.dismiss();
        // Zoom 15 separates the markers so each stop can be clicked alone.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.29, 174.78), 15));

        Marker tePapa = null;
        for (Marker marker : map.getMarkers()) {
            tePapa = "Te Papa".equals(marker.getTitle()) ? marker : tePapa;
        }
        map.clickMarker(tePapa);
        // Clicking a stop's info window sets the map activity's result.
        map.clickInfoWindow(tePapa);

        // The host doesn't hand results back; the stop screen gets the map's as Android gives it.
        Intent result = shadowOf(mapActivity).getResultIntent();
        // The code and intent are read from the map activity's shadow before the host moves on.
        int resultCode = shadowOf(mapActivity).getResultCode();
        mHost.runUntil(MYTTourStopActivity.class);
        // The request intent names the map activity. Passing the map's code and intent makes the
        // stop screen jump to the chosen stop, the third.
        shadowOf(mActivity).receiveResult(new Intent(mActivity, MYTTourStopMapActivity.class), resultCode, result);
        mHost.runUntil(MYTTourStopActivity.class);
        assertEquals("Stop 3 of 3", title());
        assertTrue(MYTAppHost.texts(page()).contains("Te Papa"));
    }

    @Test
    public void tourColoursLoadedWhileTheStopIsShownRecolourIt() {
        // A new palette is set on the model while the stop is on screen. Running the host lets the
        // screen apply it to the window background.
        MYTColorPalette colours = new MYTColorPalette();
        MYTApplication.getApplicationModel().setTourColorPalette(colours);
        mHost.runUntil(MYTTourStopActivity.class);
        assertEquals(colours.getBackgroundColor(), ((ColorDrawable) mActivity.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void opensWithoutTourColours() throws Exception {
        // With no tour palette, recreating must still load the tour. The first stop's page then
        // lists its City Gallery sub stop.
        MYTApplication.getApplicationModel().setTourColorPalette(null);
        mActivity.recreate();
        mActivity = MYTTourSteps.loaded(mHost);
        assertEquals("Stop 1 of 3", title());
        assertTrue(MYTAppHost.texts(page()).contains("City Gallery"));
    }

    @Test
    public void theDrawerAndMapWaitUntilTheTourIsLoaded() throws Exception {
        final List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued and not run, so the recreated screen has no tour while the drawer
        // is opened and closed and the map item is clicked. These actions must not fail.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        mActivity.recreate();
        // runUntil returns the new activity instance after recreate.
        mActivity = mHost.runUntil(MYTTourStopActivity.class);
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(mActivity).clickMenuItem(R.id.menu_map);

        // Runs the held-back tasks, then waits for the tour to finish loading on the background
        // threads.
        loads.forEach(Runnable::run);
        mActivity = MYTTourSteps.loaded(mHost);
        assertEquals("Stop 1 of 3", title());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void onATabletNextLeavesTheSubStopForTheNextStop() {
        // With tablet qualifiers, the sub stop sits in fragment_container over the stop. Tapping
        // Next there moves on to stop 2 and leaves the sub stop.
        tap("City Gallery");
        assertEquals("Additional section 1 of 1", title());

        // the stop's own buttons lie under the sub stop
        MYTAppHost.tap(mActivity.findViewById(R.id.fragment_container), "Next");
        mHost.runUntil(MYTTourStopActivity.class);
        assertEquals("Stop 2 of 3", title());
        assertTrue(MYTAppHost.texts(page()).contains("Frank Kitts Park"));
    }

    private String title() {
        return mActivity.getSupportActionBar().getTitle().toString();
    }

    /** The view of the stop on screen: a sub stop over the pager, or the pager's page. */
    private View page() {
        // A sub stop in fragment_container takes precedence over the pager's page.
        Fragment subStop = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (subStop != null) {
            return subStop.getView();
        }
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.viewPager);
        // The current page's view comes from the adapter's fragment at the pager's current index.
        return ((JSAFragmentPagerAdapter) pager.getAdapter()).findFragmentByIndex(pager.getCurrentItem()).getView();
    }

    /**
     * Taps text on the visible page, then runs the host so the screen updates before the next
     * check.
     */
    private void tap(String text) {
        MYTAppHost.tap(page(), text);
        mHost.runUntil(MYTTourStopActivity.class);
    }
}
