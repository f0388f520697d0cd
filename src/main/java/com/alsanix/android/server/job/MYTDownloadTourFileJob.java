/*
 * Downloads a tour's archive, unzips it, parses the unpacked XML files into tour settings,
 * polylines, stops and attachments, saves them through ORMLite DAOs and publishes each state
 * change on the shared application model. The background-job entry point looks up the model tour
 * from the bundle's id, runs the static pipeline and broadcasts only when it succeeds. While bytes
 * arrive, a listener copies progress into the model's download percentage and stops the downloader
 * once the job is stopped. The model tour's flags move from downloading to installing to
 * downloaded in that order. Stops must be parsed and linked before attachments, because each
 * attachment finds its stop in the parsed stop list.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.local.job.MYTDeleteToursJob;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;
import com.alsanix.android.util.MYTRaygunUtil;
import com.alsanix.android.util.MYTTourUtil;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLException;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.broadcast.JSABroadcastSender;
import nz.co.meldavia.android.download.JSAFileDownloader;
import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAFileUtil;
import nz.co.meldavia.android.util.JSALogUtil;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Runs as a background job whose result is whether the tour was downloaded and installed.
 */
public class MYTDownloadTourFileJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean>
{
    /**
     * Bundle key for the tour's version group id; both buildBundle overloads write it and execute
     * reads it back.
     */
    private static final String EXTRA_TOURID = "extra_tourid";
    private static final String EXTRA_IS_FOR_UPDATE = "extra_is_for_update";

    /**
     * Passed to the downloader's constructor; 15000 ms is 15 seconds.
     */
    private static final int TIMEOUT_IN_MILLIS = 15000;

    /**
     * Throws IllegalStateException when the model has no tour for the id, so a missing tour
     * surfaces as a job failure rather than a false result.
     */
    @Override
    public Boolean execute(Context context, Bundle extras, Handler uiThreadHandler, JSAStoppableProcess stoppable) throws Exception
    {
        // Bundle.getInt returns 0 when the key is absent, so a bundle not built by buildBundle
        // looks up tour 0.
        int tourID = extras.getInt(EXTRA_TOURID);
        MYTTour tour = MYTApplication.getApplicationModel().getTour(tourID);

        if(tour == null)
        {
            throw new IllegalStateException("Cannot start MYTDownloadTourFileJob with null tour from model");
        }

        // The result is false when the download returns false, unzipping fails or any step inside
        // the pipeline throws.
        boolean result = execute(tour, stoppable);

        if(result)
        {
            JSABroadcastSender.sendBroadcast(context, MYTApplicationModel.EVENT_DOWNLOADED_TOUR);
        }

        return result;

    }


    /**
     * Returns true only once every install step has run. Exceptions inside the main try are
     * caught, reported and turned into false, and the finally block runs on every exit, including
     * the early return after an unzip failure.
     */
    public static Boolean execute(final MYTTour tourParam, final JSAStoppableProcess stoppable)
    {
        if(MYTApplication.isDebugging())
        {
            JSALogUtil.currentMethod();
        }

        // Stays false unless the install reaches its final step.
        Boolean success = false;

        final JSAFileDownloader downloader = new JSAFileDownloader(TIMEOUT_IN_MILLIS);
        // A granularity of 0.01 is one hundredth of the progress fraction, the same step as one
        // unit of the integer percentage set below.
        downloader.setEventProgressGranularity(0.01);
        JSAOnEventListener<JSAFileDownloader.DownloadEvent> listener = new JSACompositeEventListener<JSAFileDownloader.DownloadEvent> ()
        {
            @Override
            public void onEvent(JSAFileDownloader.DownloadEvent event)
            {
                // The model tour is fetched again on each event rather than captured once. The
                // fraction is truncated by the int cast, so 0.376 becomes 37 and 0.999 becomes 99.
                // A stop request is only noticed here, at the next progress event.
                if(event.getType().equals(JSAFileDownloader.EVENT_DOWNLOAD_PROGRESS_UPDATE))
                {
                    MYTTour tour = MYTApplication.getApplicationModel().getTour(tourParam.mVersionGroupID);

                    MYTApplication.getApplicationModel().setDownloadPercentage((int)(event.getProgress()*100), tour);

                    // check to see if job has been stopped
                    if(stoppable.isStopped())
                    {
                        downloader.stop();
                        if(MYTApplication.isDebugging())
                        {
                            JSALogUtil.i("Job stopping downloader..");
                        }
                    }
                }

                // The first event clears the initialising flag, marks the model tour as
                // downloading, resets the percentage to 0 and broadcasts, so listeners see the
                // change before any progress arrives.
                if(event.getType().equals(JSAFileDownloader.EVENT_DOWNLOAD_START))
                {
                    MYTTour tour = MYTApplication.getApplicationModel().getTour(tourParam.mVersionGroupID);
                    tour.setInitialisingDownload(false);
                    tour.setDownloading(true);
                    MYTApplication.getApplicationModel().setDownloadPercentage(0,tourParam);
                    JSABroadcastSender.sendBroadcast(MYTApplication.getContext(), MYTApplicationModel.EVENT_DOWNLOADING_TOUR);
                }

                // Sets 100 on completion; the finally block later resets it to -1.
                if(event.getType().equals(JSAFileDownloader.EVENT_DOWNLOAD_COMPLETE))
                {
                    MYTApplication.getApplicationModel().setDownloadPercentage(100,tourParam);
                }
            }
        };
        // Registered before the download starts and unregistered in finally, so the listener does
        // not outlive this call.
        downloader.registerListener(listener);

        try
        {

            File tourFile = MYTTourUtil.latestNormativeTourFile(tourParam);

            List<Header> headers = new ArrayList<Header>();
            // Each request carries a user-agent header built for this tour plus the basic-auth
            // header.
            headers.add(new BasicHeader(MYTServerRequestUtil.USER_AGENT_HEADER, MYTServerRequestUtil.buildUserAgentString(tourParam)));
            headers.add(MYTServerRequestUtil.constructBasicAuthHeader());

            // File.length returns 0 for a missing or empty file, so only bytes left by an earlier
            // attempt make the download resumable; otherwise it starts from the beginning.
            boolean isResumable = (tourFile.length() > 0);

            // When download returns false, the model tour is no longer downloading; the percentage
            // is reset in finally.
            if(downloader.download(MYTTourUtil.getDownloadUrl(tourParam),
                                    tourFile, null, headers, isResumable))
            {
                // From here on the archive is complete on disk and the install phase begins.
                if(MYTApplication.isDebugging())
                {
                    Log.i("MYT", "Downloaded tour file to: " + tourFile.getAbsolutePath());
                }
                // first delete the tour files for the 'updated version'
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Download Finished - deleting old directories");
                }
                // An installed version's rows go too, so the new version's stops don't join them.
                if(MYTApplication.getApplicationModel().getTour(tourParam.mVersionGroupID).isDownloaded())
                {
                    // Collections.singletonList is immutable, so it is copied into an ArrayList
                    // before being handed to the delete job.
                    MYTDeleteToursJob.execute(new ArrayList<>(Collections.singletonList(tourParam)), true);
                }

                // Flags are set on the model's object and published with tourUpdated, so observers
                // of the model see the switch from downloading to installing.
                MYTTour tour = MYTApplication.getApplicationModel().getTour(tourParam.mVersionGroupID);
                tour.setDownloading(false);
                tour.setInstalling(true);
                MYTApplication.getApplicationModel().tourUpdated(tour);

                // Reports the install action with the tour's size converted to MB and its version
                // group id.
                sendGAEvent(MYTGoogleAnalyticsUtil.TOUR_DOWNLOAD_ACTION_INSTALL, MYTFileUtil.getFileSizeInMB(tour.mSize), tour.mVersionGroupID);
                // delete old tour output folder if it exists
                File tourFilesDestination = MYTFileUtil.getTourStorageFolder(tour.mVersionGroupID);
                // Clearing the folder first means the filename filters below only see files from
                // this archive, not leftovers of an earlier version.
                if (tourFilesDestination.exists())
                {
                    JSAFileUtil.deleteFileOrDirectory(tourFilesDestination);
                }

                // then unzip the latest version
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Unzipping");
                }
                // Used only for the debug timing messages.
                long startTime = System.currentTimeMillis();
                try
                {
                    // An unzip failure is reported and ends the install: the archive is deleted,
                    // so the next attempt starts a fresh download, and the tour is not marked
                    // downloaded.
                    MYTFileUtil.unzip(tourFile.getAbsolutePath(), tourFilesDestination);
                }
                catch (Exception e)
                {
                    if(MYTApplication.isDebugging())
                    {
                        JSALogUtil.e("Error Unzipping");
                    }

                    e.printStackTrace();

                    ArrayList<String> extraInfo = new ArrayList<>();
                    extraInfo.add("Error unzipping downloaded tour file");
                    extraInfo.add("Param Tour VersionGroupID: "+tourParam.mVersionGroupID);
                    if(tour != null)
                    {
                        extraInfo.add("Tour Name: "+tour.mName);
                        extraInfo.add("Tour ID: "+tour.mID);
                        extraInfo.add("Tour Latest Version: "+tour.mLatestVersion);
                        extraInfo.add("Tour Current Version: "+tour.mCurrentVersion);
                    }
                    // The failure is reported with the tour's identifying fields. The archive is
                    // removed and installing is cleared before returning false, and the finally
                    // block then resets the percentage.
                    MYTRaygunUtil.sendException(e, extraInfo);
                    tourFile.delete();
                    tour.setInstalling(false);
                    MYTApplication.getApplicationModel().tourUpdated(tour);
                    return false;
                }
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Unzipping finished - " + (System.currentTimeMillis() - startTime));
                }
                // After a successful unzip, the unpacked folder is the only source of data, so the
                // archive is deleted.
                tourFile.delete();
                // Binds every Date field met while reading the XML to the stop date format, in
                // both directions.
                RegistryMatcher matcher = new RegistryMatcher();
                matcher.bind(Date.class, new DateFormatTransformer(MYTTourStop.DATE_FORMAT));
                // One serializer is reused for all four kinds of file below.
                Serializer serializer = new Persister(matcher);

                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Started updating - tour");
                }
                startTime = System.currentTimeMillis();
                // Only zoom limits and map type are taken from the parsed tour; they are written
                // to the database when the tour row is saved at the end.
                for (File file : tourFilesDestination.listFiles(new MYTFileUtil.TourFilenameFilter()))
                {
                    try
                    {
                        MYTTour updatedTour = serializer.read(MYTTour.class, file);

                        // we want to update the min/max zoom level in the database
                        tour.mZoomMin = updatedTour.mZoomMin;
                        tour.mZoomMax = updatedTour.mZoomMax;
                        tour.mMapType = updatedTour.mMapType;

                        // A file is deleted only after it parses, so a file that fails stays in
                        // the folder. Each failure is reported and the loop moves on, so one bad
                        // file does not stop the install.
                        file.delete();
                    } catch (Exception e)
                    {
                        if (MYTApplication.isDebugging())
                        {
                            Log.e("MYT", "There was an error deserializing file: " + file.getAbsoluteFile() + " - " + e.getMessage());
                        }

                        ArrayList<String> extraInfo = new ArrayList<>();
                        extraInfo.add("Error creating UpdatedTour (from tour.xml)");
                        extraInfo.add("Param Tour VersionGroupID: " + tourParam.mVersionGroupID);
                        if (tour != null)
                        {
                            extraInfo.add("Tour Name: " + tour.mName);
                            extraInfo.add("Tour ID: " + tour.mID);
                            extraInfo.add("Tour Latest Version: " + tour.mLatestVersion);
                            extraInfo.add("Tour Current Version: " + tour.mCurrentVersion);
                        }
                        MYTRaygunUtil.sendException(e, extraInfo);
                    }
                }
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Finished updating - tour - " + (System.currentTimeMillis() - startTime));
                }
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Starting creating - polylines");
                }
                startTime = System.currentTimeMillis();

                // create new polylines from the directory
                List<MYTPolyline> polylines = new ArrayList<>();
                // Each polyline is linked to the model tour before it is saved, and all are
                // collected and then saved in one pass.
                for (File file : tourFilesDestination.listFiles(new MYTFileUtil.PolylineFilenameFilter()))
                {
                    MYTPolyline mytPolyline = null;
                    try
                    {
                        mytPolyline = serializer.read(MYTPolyline.class, file);

                        // We need to associate each polyline with a tour
                        mytPolyline.setTour(tour);

                        polylines.add(mytPolyline);

                        file.delete();
                    } catch (Exception e)
                    {
                        if (MYTApplication.isDebugging())
                        {
                            Log.e("MYT", "There was an error deserializing file: " + file.getAbsoluteFile() + " - " + e.getMessage());
                        }
                        ArrayList<String> extraInfo = new ArrayList<>();
                        extraInfo.add("Error creating Polyline");
                        extraInfo.add("Param Tour VersionGroupID: " + tourParam.mVersionGroupID);
                        if (tour != null)
                        {
                            extraInfo.add("Tour Name: " + tour.mName);
                            extraInfo.add("Tour ID: " + tour.mID);
                            extraInfo.add("Tour Latest Version: " + tour.mLatestVersion);
                            extraInfo.add("Tour Current Version: " + tour.mCurrentVersion);
                        }
                        if (mytPolyline != null)
                        {
                            extraInfo.add("Polyline ID: " + mytPolyline.mID);
                        }
                        MYTRaygunUtil.sendException(e, extraInfo);
                    }
                }
                Dao<MYTPolyline, Integer> polylinesTable = MYTApplication.getDbHelper().getTable(MYTPolyline.class);
                // A polyline that fails to save is logged and skipped; the others are still saved.
                insertOrUpdatePolylines(polylines, polylinesTable);
                JSALogUtil.currentMethod("Finished creating - polylines - "+(System.currentTimeMillis()-startTime));

                JSALogUtil.currentMethod("Started creating - stops");
                startTime = System.currentTimeMillis();

                // create new tour stops from the directory
                List<MYTTourStop> tourStops = new ArrayList<>();
                // Each stop is linked to the model tour and tagged with its version group id.
                // Failures are reported per file, and the file is left in place.
                for (File file : tourFilesDestination.listFiles(new MYTFileUtil.PointFilenameFilter()))
                {
                    MYTTourStop tourStop = null;
                    try
                    {
                        tourStop = serializer.read(MYTTourStop.class, file);
                        tourStop.setTour(tour);
                        tourStop.setTourVersionGroupId(tour.mVersionGroupID);
                        tourStops.add(tourStop);

                        file.delete();
                    }
                    catch (Exception e)
                    {
                        if (MYTApplication.isDebugging()) {
                            Log.e("MYT", "There was an error deserializing file: " + file.getAbsoluteFile() + " - " + e.getMessage());
                        }
                        ArrayList<String> extraInfo = new ArrayList<>();
                        extraInfo.add("Error creating TourStop");
                        extraInfo.add("Param Tour VersionGroupID: " + tourParam.mVersionGroupID);
                        if (tour != null)
                        {
                            extraInfo.add("Tour Name: " + tour.mName);
                            extraInfo.add("Tour ID: " + tour.mID);
                            extraInfo.add("Tour Latest Version: " + tour.mLatestVersion);
                            extraInfo.add("Tour Current Version: " + tour.mCurrentVersion);
                        }
                        if (tourStop != null)
                        {
                            extraInfo.add("Stop ID: " + tourStop.getId());
                            extraInfo.add("Stop VersionGroupID: " + tourStop.getVersionGroupId());
                        }

                        MYTRaygunUtil.sendException(e, extraInfo);
                    }
                }

                // File.listFiles gives no guaranteed order, so sorting by the stops' natural
                // ordering fixes the order in which they are linked and saved.
                Collections.sort(tourStops);

                // match up the parent stops
                for (MYTTourStop stop : tourStops)
                {
                    // Parents are looked up in this same parsed list by id. A stop whose parent id
                    // is not found is logged in debug builds and left without a parent object.
                    if (stop.hasParentStop())
                    {
                        // Each lookup is a linear scan, so linking n stops costs up to n×n
                        // comparisons, for example 40,000 for 200 stops.
                        MYTTourStop parentStop = getTourStopForId(stop.getParentStopId(), tourStops);
                        if (parentStop == null)
                        {
                            if (MYTApplication.isDebugging())
                                JSALogUtil.e("MISSING parentStop: " + stop.getParentStopId());
                            continue;
                        }
                        stop.setParentStop(parentStop);
                    }
                }

                Dao<MYTTourStop, Integer> tourStopsTable = MYTApplication.getDbHelper().getTable(MYTTourStop.class);
                // Stops are saved before attachments are parsed; attachments then point at stops
                // that have already been stored.
                insertOrUpdateTourStops(tourStops, tourStopsTable);
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Finished creating - stops - " + (System.currentTimeMillis() - startTime));
                }
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Started creating - attachments");
                }
                startTime = System.currentTimeMillis();

                // create new tour stops attachments from the directory
                List<MYTTourStopAttachment> tourStopAttachments = new ArrayList<>();
                // For each attachment, its stop is resolved from the parsed list, its media file's
                // size or duration is read from the unzipped folder, and it is collected for
                // saving.
                for (File file : tourFilesDestination.listFiles(new MYTFileUtil.AttachmentFilenameFilter()))
                {
                    MYTTourStopAttachment tourStopAttachment = null;
                    try
                    {
                        tourStopAttachment = serializer.read(MYTTourStopAttachment.class, file);

                        // A stop id that is not in tourStops gives null here, and stop.getFilePath
                        // below then throws. That attachment lands in the generic catch and is
                        // reported, and it is not saved.
                        MYTTourStop stop = getTourStopForId(tourStopAttachment.getTourStopId(), tourStops);
                        tourStopAttachment.setTourStop(stop);

                        // The attachment joins the list before its metadata is read, so an
                        // exception while measuring still leaves it to be saved, only without
                        // width, height or duration.
                        String filePath = stop.getFilePath(tourStopAttachment);
                        tourStopAttachments.add(tourStopAttachment);
                        if (tourStopAttachment.isImage() || tourStopAttachment.isLocalVideo())
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decodeFile reads only the dimensions
                            // into outWidth and outHeight and builds no bitmap.
                            options.inJustDecodeBounds = true;
                            BitmapFactoryInstrumentation.decodeFile(filePath, options);
                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;

                            tourStopAttachment.setWidth(imageWidth);
                            tourStopAttachment.setHeight(imageHeight);
                        }
                        else if (tourStopAttachment.isAudio())
                        {
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            try
                            {
                                metaRetriever.setDataSource(filePath);
                                // If no duration metadata comes back, Integer.parseInt(null)
                                // throws NumberFormatException, which is caught by the generic
                                // handler below.
                                int audioDuration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                tourStopAttachment.setAudioDuration(audioDuration);
                            }
                            finally
                            {
                                // Release runs in finally, so the retriever's native resources are
                                // freed even when reading the duration throws.
                                metaRetriever.release();
                            }
                        }

                        // local videos with an .avi extension are renamed to .mp4
                        if(tourStopAttachment.isLocalVideo())
                        {
                            String absoluteFilePath = stop.getAbsoluteFilePath(tourStopAttachment);
                            // Matches ".avi" anywhere in the path, and replace changes every
                            // occurrence, for example clip.avi becomes clip.mp4. The stored
                            // filename is changed the same way so it matches the renamed file.
                            if(absoluteFilePath.contains(".avi"))
                            {
                                File originalFile = new File(absoluteFilePath);
                                File newFile = new File(absoluteFilePath.replace(".avi", ".mp4"));
                                originalFile.renameTo(newFile);

                                tourStopAttachment.setFilename(tourStopAttachment.getFilename().replace(".avi", ".mp4"));
                            }
                        }

                        file.delete();
                    }
                    catch(IOException e)
                    {
                        // An IOException is only printed, not reported, and the loop continues
                        // with the next attachment.
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        // Any other failure is reported with the tour's fields and, when parsing
                        // got that far, the attachment and stop ids.
                        if (MYTApplication.isDebugging()) {
                            Log.e("MYT", "There was an error deserializing file: " + file.getAbsoluteFile() + " - " + e.getMessage());
                        }

                        ArrayList<String> extraInfo = new ArrayList<>();
                        extraInfo.add("Error creating Attachment");
                        extraInfo.add("Param Tour VersionGroupID: " + tourParam.mVersionGroupID);
                        if (tour != null)
                        {
                            extraInfo.add("Tour Name: " + tour.mName);
                            extraInfo.add("Tour ID: " + tour.mID);
                            extraInfo.add("Tour Latest Version: " + tour.mLatestVersion);
                            extraInfo.add("Tour Current Version: " + tour.mCurrentVersion);
                        }
                        if (tourStopAttachment != null)
                        {
                            extraInfo.add("Attachment ID: " + tourStopAttachment.getAttachmentId());
                            extraInfo.add("Attachment StopID: " + tourStopAttachment.getTourStopId());
                        }

                        MYTRaygunUtil.sendException(e, extraInfo);

                    }
                }

                Dao<MYTTourStopAttachment, Integer> tourStopattachmentsTable = MYTApplication.getDbHelper().getTable(MYTTourStopAttachment.class);
                // Saved after the stops, so each attachment's stop row already exists.
                insertOrUpdateTourStopAttachments(tourStopAttachments, tourStopattachmentsTable);
                if(MYTApplication.isDebugging())
                {
                    JSALogUtil.currentMethod("Finished creating - attachments - " + (System.currentTimeMillis() - startTime));
                }

                for(MYTTourStop stop : tourStops)
                {
                    tourStopsTable.queryForSameId(stop);
                }


                // Maps tile file extension - the contents if the tiles folder should all be of the
                // same extension - lets check!
                try
                {
                    // get the map tiles folder
                    File tilesFolder = new File(tourFilesDestination, "tiles");
                    // lets make sure it exists
                    if(tilesFolder.exists() && tilesFolder.isDirectory())
                    {
                        // now get the list of names of folder,file
                        String[] tilesFolderList =  tilesFolder.list();

                        // the 1st tile file - hidden files and folders without a '.' are skipped
                        for (String tileFilename : tilesFolderList)
                        {
                            // An index above 0 skips names that start with a dot (index 0) and
                            // names with no dot (-1). The extension runs from the first dot, so
                            // 12.png gives .png and 3.jpg.bak gives .jpg.bak. Only the first match
                            // in list order is used.
                            if(tileFilename.indexOf(".") > 0)
                            {
                                // now the extension- everything from the first '.'
                                String tileExtension = tileFilename.substring(tileFilename.indexOf("."), tileFilename.length());

                                // set on tour object
                                tour.mTileFileExtension = tileExtension;
                                // Stops after the first usable name, so the extension comes from a
                                // single entry.
                                break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure here is reported but does not stop the install; the tour keeps the
                    // extension it already had.
                    if (MYTApplication.isDebugging())
                    {
                        Log.e("MYT", "There was an error getting tile file extension: " + e.getMessage());
                    }

                    ArrayList<String> extraInfo = new ArrayList<>();
                    extraInfo.add("Error getting tile file extension");
                    extraInfo.add("Param Tour VersionGroupID: " + tourParam.mVersionGroupID);
                    if (tour != null)
                    {
                        extraInfo.add("Tour Name: " + tour.mName);
                        extraInfo.add("Tour ID: " + tour.mID);
                        extraInfo.add("Tour Latest Version: " + tour.mLatestVersion);
                        extraInfo.add("Tour Current Version: " + tour.mCurrentVersion);
                    }
                    MYTRaygunUtil.sendException(e, extraInfo);
                }// end-catch block.



                // done - handle success
                tour.setInstalling(false);
                // Marks the install as finished: the current version and size take the latest
                // values, and the fields set above are stored in one createOrUpdate.
                tour.mDownloaded = true;
                tour.mCurrentVersion = tour.mLatestVersion;
                tour.mCurrentSize = tour.mSize;
                Dao<MYTTour, Integer> toursTable = MYTApplication.getDbHelper().getTable(MYTTour.class);
                toursTable.createOrUpdate(tour);
                // The row is read back from the table, and that fresh object is what tourUpdated
                // publishes.
                final MYTTour newTour = toursTable.queryForSameId(tour);

                // Reloads only top-level tours (those with no parent) in ascending position order
                // and replaces the model's list with them.
                List<MYTTour> tours = toursTable.queryBuilder().orderBy(MYTTour.POSITION_COLUMN, true).where().isNull(MYTTour.PARENT_TOUR_COLUMN).query();
                MYTApplication.getApplicationModel().setTours(tours, true);
                MYTApplication.getApplicationModel().tourUpdated(newTour);

                success = true;
            }
            else
            {
                // Reached when the download returns false, for example after a stop. The partial
                // archive is not deleted here, so the next attempt can resume from its length.
                if(MYTApplication.isDebugging())
                {
                    Log.e("MYT", "The download failed: "+tourParam.mName);
                }
                MYTTour tour = MYTApplication.getApplicationModel().getTour(tourParam.mVersionGroupID);
                tour.setDownloading(false);
                MYTApplication.getApplicationModel().tourUpdated(tour);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(MYTApplication.isDebugging())
            {
                JSALogUtil.e("The download failed: "+tourParam.mName);
            }
            MYTTour tour = MYTApplication.getApplicationModel().getTour(tourParam.mVersionGroupID);

            // HTTP status errors, connect and socket timeouts and SSL errors are not reported.
            // Other exceptions are reported with the model tour's fields, or with the passed
            // tour's fields when the model has none.
            if(e instanceof HttpResponseException
                    || (e instanceof ConnectTimeoutException)
                    || (e instanceof SSLException)
                    || (e instanceof SocketTimeoutException))// don't send raygun for http errors or timeouts
            {
                // do nothing
            }
            else
            {
                ArrayList<String> extraInfo = new ArrayList<>();
                extraInfo.add("Downloading Tour VersionGroupID: " + tourParam.mVersionGroupID);
                if (tour != null)
                {
                    extraInfo.add("Model tour");
                    extraInfo.add("Downloading Tour Name: " + tour.mName);
                    extraInfo.add("Downloading Tour ID: " + tour.mID);
                    extraInfo.add("Downloading Tour Latest Version: " + tour.mLatestVersion);
                    extraInfo.add("Downloading Tour Current Version: " + tour.mCurrentVersion);
                }
                else
                {
                    extraInfo.add("Param tour");
                    extraInfo.add("Downloading Tour Name: " + tourParam.mName);
                    extraInfo.add("Downloading Tour ID: " + tourParam.mID);
                    extraInfo.add("Downloading Tour Latest Version: " + tourParam.mLatestVersion);
                    extraInfo.add("Downloading Tour Current Version: " + tourParam.mCurrentVersion);
                }

                MYTRaygunUtil.sendException(e, extraInfo);
            }

            // The flags are cleared on the passed tour object, then the model's tour is published.
            tourParam.setInitialisingDownload(false);
            tourParam.setDownloading(false);
            MYTApplication.getApplicationModel().tourUpdated(tour);

            success = false;
        }
        finally
        {
            // Runs on every exit path. The percentage is set to -1, outside the 0 to 100 range
            // used during a download.
            downloader.unregisterListener(listener);
            MYTApplication.getApplicationModel().setDownloadPercentage(-1,tourParam);
        }

        return success;
    }


    /**
     * Linear search returning the first stop with a matching id, or null when none matches. Both
     * parent linking and attachment linking depend on this null case.
     */
    private static MYTTourStop getTourStopForId(long tourStopId, List<MYTTourStop> tourStops)
    {
        for(MYTTourStop tourStop : tourStops)
        {
            if(tourStop.getId() == tourStopId)
                return tourStop;
        }

        return null;
    }


    /**
     * Each attachment is saved in its own try, so one failing row is logged and the rest are still
     * saved.
     */
    private static void insertOrUpdateTourStopAttachments(List<MYTTourStopAttachment> tourStopAttachments, Dao<MYTTourStopAttachment, Integer> tourStopattachmentsTable)
    {
        for(MYTTourStopAttachment attachment : tourStopAttachments)
        {
            try
            {
                tourStopattachmentsTable.createOrUpdate(attachment);
            }
            catch(Exception e)
            {
                Log.e("MYT", "Unable to insert new tour stop attachment ("+attachment.getAttachmentId()+":"+attachment.getAttachmentId()+") into database.", e);
            }
        }

    }

    /**
     * A failing stop is logged and skipped, and the others are still saved. Top-level stops are
     * saved first, so a sub-stop's parent has its generated key when the sub-stop is saved.
     */
    private static void insertOrUpdateTourStops(List<MYTTourStop> tourStops, Dao<MYTTourStop, Integer> tourStopsTable)
    {
        // The two-element array drives two passes over the same list: false selects top-level
        // stops and true selects sub-stops.
        for(boolean subStops : new boolean[] {false, true})
        for(MYTTourStop tourStop : tourStops)
        {
            // Each stop passes in exactly one pass. For stops A and B, where A is B's parent, the
            // first pass saves A and the second saves B.
            if(tourStop.hasParentStop() != subStops)
            {
                continue;
            }
            try
            {
                tourStopsTable.createOrUpdate(tourStop);
            }
            catch(Exception e)
            {
                Log.e("MYT", "Unable to insert new tour stop ("+tourStop.getName()+":"+tourStop.getId()+") into database.", e);
            }
        }

    }

    /**
     * Each polyline is saved in its own try; a failure is logged and the remaining polylines are
     * still saved.
     */
    private static void insertOrUpdatePolylines(List<MYTPolyline> polylines, Dao<MYTPolyline, Integer> polylinesTable)
    {
        for(MYTPolyline polyline : polylines)
        {
            try
            {
                polylinesTable.createOrUpdate(polyline);
            }
            catch(Exception e)
            {
                Log.e("MYT", "Unable to insert new polyline ("+polyline.mID+") into database.", e);
            }
        }
    }

    /**
     * Prints and reports the exception, then returns null, which is neither true nor false.
     */
    @Override
    public Boolean handleException(Context context, Bundle extras, Exception exception, Handler uiThreadHandler, JSAStoppableProcess stoppable)
    {
        exception.printStackTrace();

        MYTRaygunUtil.sendException(exception);

        return null;
    }


    /**
     * Stores the tour's version group id, the key execute reads back with getInt.
     */
    public static Bundle buildBundle(MYTTour tour)
    {
        Bundle extras = new Bundle();

        extras.putInt(EXTRA_TOURID, tour.mVersionGroupID);

        return extras;
    }

    /**
     * Same key and value as the tour overload. Unboxing a null Integer here throws
     * NullPointerException.
     */
    public static Bundle buildBundle(Integer tourVersionGroupId)
    {
        Bundle extras = new Bundle();

        extras.putInt(EXTRA_TOURID, tourVersionGroupId);

        return extras;
    }


    /**
     * Adapts a DateFormat to the XML library's Transform interface so Date values convert to and
     * from text with one format.
     */
    public static class DateFormatTransformer implements Transform<Date>
    {
        private DateFormat dateFormat;

        public DateFormatTransformer(DateFormat dateFormat)
        {
            this.dateFormat = dateFormat;
        }

        @Override
        public Date read(String value) throws Exception
        {
            // A ParseException here makes serializer.read fail for that file, so the file is
            // reported and skipped by the caller's catch.
            return dateFormat.parse(value);
        }

        @Override
        public String write(Date value) throws Exception
        {
            return dateFormat.format(value);
        }
    }

    /**
     * Builds the label by formatting the app id and version group id into the download label
     * pattern, then sends it with the download category, the given action and the numeric value.
     */
    private static void sendGAEvent(String action, long value, int tourVersionGroupId)
    {
        String appID = MYTApplication.getContext().getString(R.string.app_id);

        String category = MYTGoogleAnalyticsUtil.TOUR_DOWNLOAD_CATEGORY;
        String label = String.format(MYTGoogleAnalyticsUtil.TOUR_DOWNLOAD_LABEL, appID, tourVersionGroupId);

        MYTGoogleAnalyticsUtil.sendEvent(category,action,label,value);
    }
}
