/*
 * Exercises actions on a tour row: deleting a downloaded tour, updating it to a newer version, and
 * tapping a priced tour that was not bought. The private helpers show the list through
 * MYTTourSteps.list, find a row by tour name, and read the MYTTour the adapter holds at that
 * position. Assertions read both the in-memory application model and the database tables.
 */
package com.alsanix.android.ui.tourlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.server.MYTTestServer;
import com.alsanix.android.ui.MYTHomeActivity;
import com.alsanix.android.ui.MYTTourSteps;
import com.alsanix.android.util.MYTFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MYTTourRowActionsTest {

    @Test
    public void aLongPressDeletesADownloadedTour() throws Exception {
        MYTAppHost host = MYTTourSteps.toTourList();
        MYTTourSteps.download(host);
        final int versionGroupId = row(host, MYTTourSteps.TOUR).mVersionGroupID;
        assertEquals(MYTTour.TourState.STARTABLE, MYTApplication.getApplicationModel().getTour(versionGroupId).getCurrentState());

        ListView list = list(host);
        int position = position(list, MYTTourSteps.TOUR);
        // The long-press listener is invoked directly instead of through a simulated touch; true
        // means the list consumed the press, and the state change is then awaited with waitFor.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position)));
        MYTTourSteps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MYTApplication.getApplicationModel().getTour(versionGroupId).getCurrentState() == MYTTour.TourState.DOWNLOADABLE;
            }
        });
        // the stops, attachments, polylines and files go; the row stays, not downloaded
        assertEquals(0, count(MYTTourStop.class) + count(MYTTourStopAttachment.class) + count(MYTPolyline.class));
        assertFalse(MYTFileUtil.getTourStorageFolder(versionGroupId).exists());
        // The tour is read back from its database table rather than from the model, so the check
        // covers what the deletion saved.
        MYTTour stored = MYTApplication.getDbHelper().getTable(MYTTour.class).queryForEq(MYTTour.VERSION_GROUP_ID_COLUMN, versionGroupId).get(0);
        assertFalse(stored.mDownloaded);
        // The zero third argument is a tolerance, so the values are compared as floating-point
        // numbers and must match exactly.
        assertEquals(0, stored.mCurrentVersion, 0);
    }

    @Test
    public void anUpdateReplacesTheInstalledVersionsStops() throws Exception {
        MYTAppHost host = MYTTourSteps.toTourList();
        MYTTourSteps.download(host);
        // as when the server publishes a newer version
        MYTTour tour = row(host, MYTTourSteps.TOUR);
        // The in-memory row and then its database copy both carry the raised latest version before
        // the second download runs.
        tour.mLatestVersion = tour.mCurrentVersion + 1;
        MYTApplication.getDbHelper().getTable(MYTTour.class).update(tour);

        MYTTourSteps.download(host);

        assertEquals(tour.mLatestVersion, MYTApplication.getApplicationModel().getTour(tour.mVersionGroupID).mCurrentVersion, 0);
        // Four stops remain after the second download; if the old version's stops were kept beside
        // the new ones, the count would exceed four.
        assertEquals(4, count(MYTTourStop.class));
    }

    @Test
    public void aPricedTourNotPurchasedIsNotDownloaded() throws Exception {
        MYTAppHost host = MYTTourSteps.toTourList();
        // The log's size before the tap marks where this test's own requests begin, so the subList
        // below covers only requests made after it.
        int requests = MYTTestServer.get().getRequestLog().size();

        MYTAppHost.tap(MYTTourSteps.list(host), "Parliament Precinct");
        MYTTourSteps.list(host);

        assertEquals(MYTTour.TourState.PURCHASABLE, row(host, "Parliament Precinct").getCurrentState());
        // toString joins all logged requests after the mark, so contains finds download in any one
        // of them.
        assertFalse(MYTTestServer.get().getRequestLog().subList(requests, MYTTestServer.get().getRequestLog().size()).toString().contains("download"));
    }

    private static long count(Class<?> table) throws Exception {
        return MYTApplication.getDbHelper().getTable(table).countOf();
    }

    private static ListView list(MYTAppHost host) {
        return (ListView) ((MYTHomeActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.parent_container).getView();
    }

    /**
     * Scans rows in order and returns the first whose tour name matches; a missing name fails the
     * test with an AssertionError instead of returning -1.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((MYTTour) list.getItemAtPosition(i)).mName)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Lists first so the row comes from the list now on screen, then returns the adapter's MYTTour
     * at the matched position.
     */
    private static MYTTour row(MYTAppHost host, String name) {
        MYTTourSteps.list(host);
        ListView list = list(host);
        return (MYTTour) list.getItemAtPosition(position(list, name));
    }
}
