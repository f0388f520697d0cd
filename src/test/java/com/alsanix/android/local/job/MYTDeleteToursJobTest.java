package com.alsanix.android.local.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourPackageTest;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.util.MYTFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MYTDeleteToursJobTest {

    private static long count(Class<?> table) throws Exception {
        return MYTApplication.getDbHelper().getTable(table).countOf();
    }

    private static MYTTour getTour(int versionGroupId) throws Exception {
        return new MYTGetTourFromDBJob().execute(MYTApplication.getContext(), MYTGetTourFromDBJob.buildBundle(versionGroupId), null, null);
    }

    @Test
    public void getTourFromDbReturnsTheDownloadedTourWithItsStopsLoaded() throws Exception {
        MYTTour notDownloaded = new MYTTour();
        notDownloaded.mVersionGroupID = 31;
        notDownloaded.mType = MYTTour.TYPE_TOUR;
        MYTApplication.getDbHelper().getTable(MYTTour.class).create(notDownloaded);
        MYTTourPackageTest.installTour();

        MYTTour tour = getTour(31);

        assertEquals(21, tour.mID);
        assertEquals(3, tour.getTourStops().size());
        MYTTourStop first = tour.getTourStops().get(0);
        assertEquals("Civic Square", first.getName());
        assertEquals("City Gallery", first.getSubStops().get(0).getName());
        assertEquals(2, first.getTourStopAttachments().size());
        assertEquals(1, tour.getPolylines().size());
        // an unknown tour comes back empty
        assertTrue(getTour(99).getTourStops().isEmpty());
    }

    @Test
    public void deletingADownloadedTourRemovesItsRowsAndFiles() throws Exception {
        MYTTour tour = MYTTourPackageTest.installTour();
        assertEquals(4, count(MYTTourStop.class));

        assertTrue(MYTDeleteToursJob.execute(new ArrayList<>(Collections.singletonList(tour)), false));

        assertEquals(0, count(MYTTourStop.class));
        assertEquals(0, count(MYTTourStopAttachment.class));
        assertEquals(0, count(MYTPolyline.class));
        assertFalse(MYTFileUtil.getTourStorageFolder(31).exists());
        // the row stays, not downloaded, and the model has it
        assertFalse(MYTApplication.getApplicationModel().getTour(31).isDownloaded());
    }
}
