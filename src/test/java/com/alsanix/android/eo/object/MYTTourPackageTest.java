package com.alsanix.android.eo.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.server.job.MYTDownloadTourFileJob;
import com.alsanix.android.util.MYTFileUtil;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MYTTourPackageTest {

    private static final File PACKAGE = new File("stubs/server/content/tours/21");

    /**
     * Stores tour 21 (version group 31) as downloaded and installs its package as
     * MYTDownloadTourFileJob does after unzipping: the XML files read with its serializer, sub-stops
     * and attachments linked to their stops, every row saved.
     */
    public static MYTTour installTour() throws Exception {
        MYTTour tour = new MYTTour();
        tour.mID = 21;
        tour.mVersionGroupID = 31;
        tour.mType = MYTTour.TYPE_TOUR;
        tour.mDownloaded = true;
        MYTApplication.getDbHelper().getTable(MYTTour.class).create(tour);

        File folder = MYTFileUtil.getTourStorageFolder(tour.mVersionGroupID);
        try (Stream<Path> paths = Files.walk(PACKAGE.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = folder.toPath().resolve(PACKAGE.toPath().relativize(path).toString());
                if (!Files.isDirectory(target)) {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        Serializer serializer = serializer();
        for (File file : folder.listFiles(new MYTFileUtil.PolylineFilenameFilter())) {
            MYTPolyline polyline = serializer.read(MYTPolyline.class, file);
            polyline.setTour(tour);
            MYTApplication.getDbHelper().getTable(MYTPolyline.class).create(polyline);
        }
        List<MYTTourStop> stops = new ArrayList<>();
        for (File file : folder.listFiles(new MYTFileUtil.PointFilenameFilter())) {
            MYTTourStop stop = serializer.read(MYTTourStop.class, file);
            stop.setTour(tour);
            stop.setTourVersionGroupId(tour.mVersionGroupID);
            stops.add(stop);
        }
        Collections.sort(stops);
        for (MYTTourStop stop : stops) {
            if (stop.hasParentStop()) {
                stop.setParentStop(find(stops, stop.getParentStopId()));
            }
        }
        Dao<MYTTourStop, Integer> stopTable = MYTApplication.getDbHelper().getTable(MYTTourStop.class);
        for (MYTTourStop stop : stops) {
            stopTable.create(stop);
        }
        for (File file : folder.listFiles(new MYTFileUtil.AttachmentFilenameFilter())) {
            MYTTourStopAttachment attachment = serializer.read(MYTTourStopAttachment.class, file);
            attachment.setTourStop(find(stops, attachment.getTourStopId()));
            MYTApplication.getDbHelper().getTable(MYTTourStopAttachment.class).create(attachment);
        }
        return tour;
    }

    private static Serializer serializer() {
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new MYTDownloadTourFileJob.DateFormatTransformer(MYTTourStop.DATE_FORMAT));
        return new Persister(matcher);
    }

    private static MYTTourStop find(List<MYTTourStop> stops, long id) {
        for (MYTTourStop stop : stops) {
            if (stop.getId() == id) {
                return stop;
            }
        }
        return null;
    }

    @Test
    public void packageFilesAreReadAndSavedAsTheDownloadJobDoes() throws Exception {
        MYTTour header = serializer().read(MYTTour.class, new File(PACKAGE, "tour.xml"));
        assertEquals(14, header.mZoomMin);
        assertEquals(15, header.mZoomMax);
        assertEquals("offline", header.mMapType);

        installTour();

        MYTPolyline polyline = MYTApplication.getDbHelper().getTable(MYTPolyline.class).queryForAll().get(0);
        assertEquals(4101, polyline.mID);
        List<LatLng> points = polyline.toLatLngList();
        assertEquals(3, points.size());
        assertEquals(174.7822, points.get(2).longitude, 0);

        Dao<MYTTourStop, Integer> stopTable = MYTApplication.getDbHelper().getTable(MYTTourStop.class);
        MYTTourStop civic = stopTable.queryForEq(MYTTourStop.ID_COLUMN, 2101).get(0);
        assertEquals("Civic Square", civic.getName());
        assertEquals(-41.2889, civic.getLatitude(), 0);
        assertEquals(MYTTourStop.DATE_FORMAT.parse("2016-04-20T09:00:00"), civic.getCreatedAt());
        assertEquals("Welcome to Civic Square.", civic.getAudioTranscript());
        assertEquals(31, civic.getTourVersionGroupId());

        // the sub-stop and the attachments come back with their stop
        assertEquals(1, civic.getSubStops().size());
        assertEquals("Inside Civic Square", civic.getSubStops().get(0).getSubtitle());
        assertEquals(2, civic.getTourStopAttachments().size());
        MYTTourStopAttachment photo = civic.getTourStopImages().get(0);
        assertEquals("Photo of Civic Square", photo.getCaption());
        String photoPath = civic.getFilePath(photo);
        assertTrue(photoPath, photoPath.endsWith("tours/31/attachments/3101/civic_square_display.jpg"));
        assertTrue(new File(photoPath).exists());
        assertTrue(new File(civic.getFilePath(civic.getTourStopAudio())).exists());
    }
}
