/*
 * Drives the config, collections and tour download jobs against the shared content server and
 * checks both what they store and the requests the server logged. Each test reads only the log
 * entries added since setUp, because the server is shared and its log keeps growing. Cases cover
 * the config download with its language request, paged collection item updates, a resumed tour
 * download that unpacks into the tour's storage folder, stopped and corrupt downloads, and a 401
 * answer that leaves nothing saved.
 */
package com.alsanix.android.server.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.local.job.MYTLoadCollectionsJob;
import com.alsanix.android.local.job.MYTLoadConfigJob;
import com.alsanix.android.server.MYTTestServer;
import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTTourUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ContentServer;

/**
 * The server jobs against the content server stand-in, run the way the app's load jobs and
 * download service run them.
 */
@RunWith(RobolectricTestRunner.class)
public class MYTServerJobsTest {

    /**
     * Reports the process as running, so each job goes on to completion.
     */
    private static final JSAStoppableProcess RUNNING = new JSAStoppableProcess() {
        @Override
        public boolean isStopped() {
            return false;
        }
    };

    private ContentServer mServer;
    /**
     * Size of the request log when the test began; requests() returns only the entries after it.
     */
    private int mLogStart;
    private Context mContext;
    private MYTApplicationModel mModel;

    @Before
    public void setUp() throws Exception {
        mServer = MYTTestServer.get();
        mLogStart = mServer.getRequestLog().size();
        mContext = MYTApplication.getContext();
        mModel = MYTApplication.getApplicationModel();
    }

    private List<String> requests() {
        List<String> log = mServer.getRequestLog();
        // Each entry reads as "METHOD path -> status", optionally with a Range header, which is
        // the form the patterns below match.
        return log.subList(mLogStart, log.size());
    }

    /**
     * With false, the job makes no request, as the collections test shows by finding none before
     * its second run.
     */
    private void loadConfig(boolean checkForUpdates) throws Exception {
        new MYTLoadConfigJob().execute(mContext, MYTLoadConfigJob.buildBundle(checkForUpdates), new Handler(Looper.getMainLooper()), RUNNING);
    }

    @Test
    public void appDataAndItsLanguagesDownloadAndParse() throws Exception {
        final List<Object> states = new ArrayList<>();
        mModel.registerListener(new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                if (MYTApplicationModel.INITIALISATION_EVENT.equals(event.getPropertyName())) {
                    states.add(event.getValue());
                }
            }
        });

        // Idling the main looper after execute delivers the state events the job posted through
        // the handler.
        loadConfig(true);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(MYTLoadConfigJob.State.APP_STARTED, MYTLoadConfigJob.State.DOWNLOAD_CONFIG,
                MYTLoadConfigJob.State.LOAD_CONFIG_FILE, MYTLoadConfigJob.State.SAVE_CONFIG_DB), states);
        List<String> requests = requests();
        // Three requests are logged; only the first, the app data for android, and the third, the
        // German language request, are matched by pattern.
        assertEquals(3, requests.size());
        assertTrue(requests.get(0), requests.get(0).matches("GET /api/v2/app\\?device_platform=android\\S* -> 200"));
        assertTrue(requests.get(2), requests.get(2).matches("GET /api/v2/app\\?\\S*&language=de -> 200"));
        assertTrue(mModel.getLastUpdateTime() > 0);
        assertEquals("Über uns", mModel.getAppPages("de").get(0).mTitle);
        assertEquals("Parliament Precinct", mModel.getTour(32).mName);
    }

    @Test
    public void collectionItemsDownloadSinceTheCollectionUpdateInPages() throws Exception {
        loadConfig(false);
        MYTLoadCollectionsJob collectionsJob = new MYTLoadCollectionsJob();
        // the first launch parses the packaged items, the next run checks for updates
        collectionsJob.execute(mContext, MYTLoadCollectionsJob.buildBundle(false, false), null, RUNNING);
        // The first collections run, with false, adds no request either.
        assertEquals(0, requests().size());
        collectionsJob.execute(mContext, MYTLoadCollectionsJob.buildBundle(true, false), null, RUNNING);

        // items updated after the collection's updated_at + 1s: 102 to 105; two a page
        List<String> requests = requests();
        assertEquals(2, requests.size());
        // Each page request carries its page number and a since parameter, with pages 1 and 2 in
        // that order.
        for (int page = 1; page <= 2; page++) {
            String request = requests.get(page - 1);
            assertTrue(request, request.matches("GET /api/v2/collections/5/items\\?\\S*&page=" + page + "&since=\\S+ -> 200"));
        }
        assertTrue(mModel.getLastCollectionsUpdateTime() > 0);
        for (int id : new int[] {104, 105}) {
            assertNotNull("item " + id, MYTApplication.getDbHelper().getTable(MYTDbCollectionItem.class).queryForId(id));
        }
    }

    @Test
    public void tourDownloadResumesThenUnzipsParsesAndMarksTheTourDownloaded() throws Exception {
        loadConfig(false);
        MYTTour tour = mModel.getTour(31);
        // Builds the tour archive from the tour's folder and writes its first half to the file the
        // download job resumes from.
        byte[] zip = ContentServer.zipTour(new File("stubs/server/content/tours/21"));
        File tourFile = MYTTourUtil.latestNormativeTourFile(tour);
        try (FileOutputStream out = new FileOutputStream(tourFile)) {
            out.write(zip, 0, zip.length / 2);
        }

        assertTrue(new MYTDownloadTourFileJob().execute(mContext, MYTDownloadTourFileJob.buildBundle(tour), null, RUNNING));

        // The single request asks for the range from half the length onward, and the server
        // answers 206 Partial Content; for example, a 10,000-byte archive gives "Range:
        // bytes=5000-".
        assertEquals(Arrays.asList("GET /api/v2/tours/21/download Range: bytes=" + zip.length / 2 + "- -> 206"), requests());
        assertFalse(tourFile.exists());
        MYTTour downloaded = mModel.getTour(31);
        assertTrue(downloaded.isDownloaded());
        assertFalse(downloaded.isInstalling());
        assertEquals(".png", downloaded.mTileFileExtension);
        assertEquals(15, downloaded.mZoomMax);
        assertEquals(1, downloaded.getPolylines().size());
        List<MYTTourStop> stops = downloaded.getTourStops();
        assertEquals(3, stops.size());
        MYTTourStop first = stops.get(0);
        assertEquals("Civic Square", first.getName());
        assertEquals(2, first.getTourStopAttachments().size());
        assertEquals("City Gallery", first.getSubStops().get(0).getName());
        assertTrue(new File(first.getAbsoluteFilePath(first.getTourStopImages().get(0))).isFile());
        // Tiles are stored under names of the form map_image_z{zoom}x{x}y{y} with the tour's .png
        // extension.
        assertTrue(new File(MYTFileUtil.getTourStorageFolder(31), "tiles/map_image_z15x32293y20517.png").isFile());
    }

    @Test
    public void aStoppedDownloadIsNoLongerDownloadingAndACorruptArchiveIsNotInstalled() throws Exception {
        loadConfig(false);
        MYTTour tour = mModel.getTour(31);
        JSAStoppableProcess stopped = new JSAStoppableProcess() {
            @Override
            public boolean isStopped() {
                return true;
            }
        };

        // With the process already reported as stopped, the job returns false and the tour is not
        // left downloading.
        assertFalse(new MYTDownloadTourFileJob().execute(mContext, MYTDownloadTourFileJob.buildBundle(tour), null, stopped));
        assertFalse(mModel.getTour(31).isDownloading());

        // a partial file whose second quarter is spoilt
        byte[] zip = ContentServer.zipTour(new File("stubs/server/content/tours/21"));
        // Zeroes the second quarter: for a 1,000-byte archive, bytes 250 to 499, which lie inside
        // the half written to disk, so the resumed archive cannot be unpacked.
        Arrays.fill(zip, zip.length / 4, zip.length / 2, (byte) 0);
        File tourFile = MYTTourUtil.latestNormativeTourFile(tour);
        try (FileOutputStream out = new FileOutputStream(tourFile)) {
            out.write(zip, 0, zip.length / 2);
        }

        assertFalse(new MYTDownloadTourFileJob().execute(mContext, MYTDownloadTourFileJob.buildBundle(tour), null, RUNNING));

        // The bad archive is removed, and neither the model's tour nor the stored row is marked
        // downloaded.
        assertFalse(tourFile.exists());
        MYTTour failed = mModel.getTour(31);
        assertFalse(failed.isDownloaded() || failed.isInstalling());
        assertFalse(MYTApplication.getDbHelper().getTable(MYTTour.class).queryForSameId(failed).isDownloaded());
    }

    @Test
    public void anAnswerOtherThan200FailsTheJobsAndSavesNothing() throws Exception {
        loadConfig(false);
        // Setting the model's token to a value the server rejects makes both following requests
        // answer 401.
        mModel.getAppData().mToken = "wrong";
        MYTTour tour = mModel.getTour(31);
        File appJson = new File(mContext.getFilesDir(), "app.json");
        long appJsonLength = appJson.length();

        assertFalse(new MYTDownloadAppDataFileJob().execute(mContext, null, null, RUNNING));
        assertFalse(new MYTDownloadTourFileJob().execute(mContext, MYTDownloadTourFileJob.buildBundle(tour), null, RUNNING));

        List<String> requests = requests();
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).endsWith(" -> 401"));
        // The tour request carries no Range header because no partial file exists here, unlike in
        // the resume test.
        assertEquals("GET /api/v2/tours/21/download -> 401", requests.get(1));
        assertFalse(tour.isDownloaded() || tour.isDownloading() || tour.isInitialisingDownload());
        assertEquals(null, mModel.getDownloadPercentage(tour));
        // app.json keeps its length, so the failed download did not overwrite it, and no storage
        // folder for tour 31 was created.
        assertEquals(appJsonLength, appJson.length());
        assertFalse(MYTFileUtil.getTourStorageFolder(31).exists());
    }
}
