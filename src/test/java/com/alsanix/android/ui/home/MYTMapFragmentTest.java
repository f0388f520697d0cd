/*
 * Drives the app from the tour list, through downloading a tour, to the map tab. It then checks
 * that the info window of a clustered marker offers a tour picker, and that picking one loads that
 * tour. Each UI step is followed by host.runUntil, so queued work settles before the next view or
 * fragment lookup.
 */
package com.alsanix.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.ui.MYTHomeActivity;
import com.alsanix.android.ui.MYTTourSteps;
import com.alsanix.android.ui.dialog.MYTMapTourSelectionDialogFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MYTMapFragmentTest {

    @Test
    public void aTourChosenFromAClusterOpens() throws Exception {
        MYTAppHost host = MYTTourSteps.toTourList();
        MYTTourSteps.download(host);
        MYTHomeActivity home = host.runUntil(MYTHomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_map);
        host.runUntil(MYTHomeActivity.class);

        // Zoomed out, the two tours make one cluster.
        GoogleMap map = ((MYTMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.parent_container)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.28, 174.78), 3));
        Marker cluster = map.getMarkers().get(0);
        // A marker click alone is not what the test relies on; it goes on to click the same
        // marker's info window, and expects that second click to bring up the selection dialog.
        map.clickMarker(cluster);
        map.clickInfoWindow(cluster);
        host.runUntil(MYTHomeActivity.class);

        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(MYTMapTourSelectionDialogFragment.TAG);
        // The dialog's texts must be exactly its title followed by both tours in this order, so
        // any extra or reordered text view in the dialog fails the equality.
        assertEquals(Arrays.asList("Select a tour", "Waterfront Walk", "Parliament Precinct"), MYTAppHost.texts(dialog.getView()));
        MYTAppHost.tap(dialog.getView(), MYTTourSteps.TOUR);
        assertEquals(MYTTourSteps.TOUR, MYTTourSteps.loaded(host).getTour().mName);
    }
}
