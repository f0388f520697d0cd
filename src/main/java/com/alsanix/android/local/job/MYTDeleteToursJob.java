/*
 * Removes the downloaded content of one or more tours while keeping each tour's own row. For each
 * tour in turn, inside a SQLite transaction, it reloads the tour and deletes its stops'
 * attachments, its polylines and its stops. It then resets the download fields on the tour row and
 * deletes the tour's storage folder. Last it pushes the refreshed top-level tour list and the
 * updated tour into the application model. Playback stops first if the playing stop belongs to one
 * of the tours, and EVENT_DELETED_TOUR is broadcast once the static execute returns true.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.ui.widgets.MYTMediaMixin;
import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.broadcast.JSABroadcastSender;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAFileUtil;
import nz.co.meldavia.android.util.JSALogUtil;

public class MYTDeleteToursJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    private static final String TOURS_EXTRA = "tours_extra";
    private static final String WAS_FOR_UPDATE_EXTRA = "was_for_update_extra";
    private static final String TOUR_IDS_EXTRA = "tour_ids_extra";

    @Override
    public Boolean execute(Context context, Bundle inputs, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // Both buildBundle methods set this list; a bundle without it gives null, and the tour
        // loop below would then throw.
        ArrayList<MYTTour> tours = inputs.getParcelableArrayList(TOURS_EXTRA);
        boolean forUpdate = inputs.getBoolean(WAS_FOR_UPDATE_EXTRA, false);

        // The static execute only ever returns true, so the broadcast is sent unless it throws; a
        // thrown exception goes to handleException instead, which returns false.
        Boolean result = execute(tours, forUpdate);
        if (result) {
            JSABroadcastSender.sendBroadcast(context, MYTApplicationModel.EVENT_DELETED_TOUR);
        }
        return result;
    }

    public static Boolean execute(ArrayList<MYTTour> tours, boolean forUpdate) {
        MYTMediaMixin mediaPlayerMixin = MYTApplication.getMediaPlayerMixin();
        // Compares by version group id, so playback stops whichever version of a tour is playing;
        // stop() is called once for each matching tour in the list.
        if (mediaPlayerMixin.getTourStopPlaying() != null) {
            for (MYTTour tour : tours) {
                if (tour.mVersionGroupID == mediaPlayerMixin.getTourStopPlaying().getVersionGroupId()) {
                    // deleting playing tour, stop service
                    mediaPlayerMixin.stop();
                }
            }
        }

        Dao<MYTTourStop, Integer> tourStopDao = MYTApplication.getDbHelper().getTable(MYTTourStop.class);
        Dao<MYTTourStopAttachment, Integer> attachmentDao = MYTApplication.getDbHelper().getTable(MYTTourStopAttachment.class);
        Dao<MYTTour, Integer> tourDao = MYTApplication.getDbHelper().getTable(MYTTour.class);
        Dao<MYTPolyline, Integer> polylineDao = MYTApplication.getDbHelper().getTable(MYTPolyline.class);
        SQLiteDatabase database = MYTApplication.getDbHelper().getWritableDatabase();
        for (MYTTour tour : tours) {
            if (MYTApplication.isDebugging())
                JSALogUtil.currentMethod("~ Deleting tour ~ " + tour.mName);

            long startTime = System.currentTimeMillis();
            // One transaction per tour: a failure rolls back only that tour's deletes, and tours
            // already handled stay committed.
            database.beginTransaction();
            try {
                // delete from db
                tour = tourDao.queryForSameId(tour);

                // delete attachments first
                if (MYTApplication.isDebugging()) {
                    JSALogUtil.currentMethod("Deleting attachments");
                }
                startTime = System.currentTimeMillis();

                // Stops are found by version group id, while polylines and stops below are deleted
                // by tour id.
                List<MYTTourStop> tourStops = tourStopDao.queryBuilder().where().eq(MYTTourStop.TOUR_VERSION_GROUP_ID_COLUMN, tour.mVersionGroupID).query();
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("num stops from db [" + tourStops.size() + "]");
                int deleted = 0;
                // Attachments must go before their stops, because each attachment is found through
                // its stop's id, which is gone once the stops are deleted.
                for (MYTTourStop tourStop : tourStops) {
                    if (tourStop.getTourVersionGroupId() == tour.mVersionGroupID) {
                        DeleteBuilder<MYTTourStopAttachment, Integer> deleteBuilder = attachmentDao.deleteBuilder();
                        Where<MYTTourStopAttachment, Integer> where = deleteBuilder.where();
                        where.eq(MYTTourStopAttachment.TOUR_STOP_ID_COLUMN, tourStop.getId());

                        PreparedDelete<MYTTourStopAttachment> delete = deleteBuilder.prepare();
                        // One DELETE per stop, summed, so a tour with 12 stops runs 12 statements.
                        deleted += attachmentDao.delete(delete);
                    }
                }
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("done attachments - [deleted " + deleted + "] [time: " + (System.currentTimeMillis() - startTime) + "]");

                // delete polylines
                startTime = System.currentTimeMillis();
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("Deleting polylines");
                DeleteBuilder<MYTPolyline, Integer> polylineDeleteBuilder = polylineDao.deleteBuilder();
                Where where = polylineDeleteBuilder.where();
                where.eq(MYTPolyline.TOUR_ID_COLUMN, tour.mID);
                PreparedDelete<MYTPolyline> preparedDelete = polylineDeleteBuilder.prepare();
                // deleted is reused and now holds only the polyline row count, not a running
                // total.
                deleted = polylineDao.delete(preparedDelete);
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("done polylines - [deleted " + deleted + "] [time: " + (System.currentTimeMillis() - startTime) + "]");

                // delete stops
                startTime = System.currentTimeMillis();
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("Deleting stops");
                DeleteBuilder<MYTTourStop, Integer> deleteBuilder = tourStopDao.deleteBuilder();
                where = deleteBuilder.where();
                where.eq(MYTTourStop.TOUR_ID_COLUMN, tour.mID);
                PreparedDelete<MYTTourStop> delete = deleteBuilder.prepare();
                deleted = tourStopDao.delete(delete);
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("done stops - [deleted " + deleted + "] [time: " + (System.currentTimeMillis() - startTime) + "]");

                // The tour row stays in place; clearing the downloaded flag and zeroing version
                // and size marks it as not downloaded.
                tour.mDownloaded = false;
                tour.mCurrentVersion = 0;
                tour.mCurrentSize = 0;
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("Updating tour");
                startTime = System.currentTimeMillis();
                deleted = tourDao.update(tour);
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("done tour - [updated rows " + deleted + "] [time: " + (System.currentTimeMillis() - startTime) + "]");

                // Marks the transaction to commit at endTransaction in the finally block; an
                // SQLException from the model refresh below still leaves these deletes committed.
                database.setTransactionSuccessful();

                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("Deleting files and folders");
                startTime = System.currentTimeMillis();
                // Folder deletion runs after the database work, and an IOException is only
                // printed: the database changes are kept even if files remain.
                try {
                    // delete files
                    File tourFilesDestination = MYTFileUtil.getTourStorageFolder(tour.mVersionGroupID);
                    if (tourFilesDestination.exists())
                        JSAFileUtil.deleteFileOrDirectory(tourFilesDestination);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("done deleting files - [time: " + (System.currentTimeMillis() - startTime) + "]");

                // set in model
                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("Finalising");

                startTime = System.currentTimeMillis();
                // Only tours with no parent, sorted by position ascending, are handed to the model
                // as its tour list.
                List<MYTTour> toursUpdated = tourDao.queryBuilder().orderBy(MYTTour.POSITION_COLUMN, true).where().isNull(MYTTour.PARENT_TOUR_COLUMN).query();
                MYTApplication.getApplicationModel().setTours(toursUpdated, true);

                // Queried again so the model receives the tour as stored after the reset.
                tour = tourDao.queryForSameId(tour);
                MYTApplication.getApplicationModel().tourUpdated(tour);

                if (MYTApplication.isDebugging())
                    JSALogUtil.currentMethod("Job done! [time: " + (System.currentTimeMillis() - startTime) + "]");
            } catch (SQLException e) {
                e.printStackTrace();
                MYTRaygunUtil.sendException(e);
            } finally {
                database.endTransaction();
            }
        }

        return true;
    }

    @Override
    public Boolean handleException(Context context, Bundle inputs, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        e.printStackTrace();
        MYTRaygunUtil.sendException(e);
        return false;
    }

    /**
     * Sets no update flag, so execute reads the default false.
     */
    public static Bundle buildBundle(ArrayList<MYTTour> tours) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(TOURS_EXTRA, tours);
        return bundle;
    }

    /**
     * Wraps one tour in a single-item list, so execute handles it the same way as a batch.
     */
    public static Bundle buildBundle(MYTTour tour, boolean forUpdate) {
        Bundle bundle = new Bundle();
        ArrayList<MYTTour> tours = new ArrayList<>(1);
        tours.add(tour);
        bundle.putParcelableArrayList(TOURS_EXTRA, tours);
        bundle.putBoolean(WAS_FOR_UPDATE_EXTRA, forUpdate);
        return bundle;
    }

}
