/*
 * Checks that the database job, asked for a tour id with no stored row, returns a tour whose stop
 * list is empty instead of failing.
 */
package com.alsanix.android.local.job;

import static org.junit.Assert.assertTrue;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYTGetTourFromDBJobTest {

    @Test
    public void anUnknownTourComesBackEmpty() throws Exception {
        MYTTour tour = new MYTGetTourFromDBJob().execute(MYTApplication.getContext(), MYTGetTourFromDBJob.buildBundle(99), null, null);

        assertTrue(tour.getTourStops().isEmpty());
    }
}
