/*
 * Checks two empty cases in MYTMapUtil. A location is not within the bounds of a list whose only
 * stop is freshly constructed. Points that all lie at 0,0 give null bounds.
 */
package com.alsanix.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.alsanix.android.eo.object.MYTTourStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MYTMapUtilTest {

    @Test
    public void aTourWithNoStopOnTheMapHasNoLocationInItsBounds() {
        Location location = new Location("test");
        location.setLatitude(-41.2905);
        location.setLongitude(174.7822);

        assertFalse(MYTMapUtil.isLocationInTourBounds(location, Collections.singletonList(new MYTTourStop())));
    }

    @Test
    public void pointsWithNoPositionHaveNoBounds() {
        // Two identical points at 0,0 are the input here, and null rather than a zero-size box is
        // the expected result.
        assertNull(MYTMapUtil.getMapBoundsForPoints(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(0, 0))));
    }
}
