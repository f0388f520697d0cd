/*
 * Persists a parcelled array of tours into the local tour table, first merging it with the stored
 * root tours so that per-device state survives a refresh. Callers build the bundle with
 * buildBundle, and execute reads it back. When stored tours exist, each new tour is matched to a
 * stored one, group tours by id and leaf tours by version group id. A matched tour inherits the
 * primary key and download state, takes over the stored polylines and stops, and has stale zip
 * files and cached images removed; unmatched stored tours are reconciled or deleted. The new tours
 * are then sorted and written, recursing into groups.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.util.MYTRaygunUtil;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Class responsible for persisting the given tours into the local database.
 */
public class MYTSaveConfigDBJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean>
{
	// --------------------
	// CONSTANTS
	// --------------------

	private static final String TOURS_EXTRA = "tours_extra";

	// --------------------
	// STATIC METHODS
	// --------------------

	/**
	 * Static method for building a {@link Bundle} containing all the {@link MYTTour} objects that need to be persisted.
	 * 
	 * @param tours - the list of {@link MYTTour} objects to persist
	 * 
	 * @return {@link Bundle} - the Bundle containing the {@link MYTTour} objects to persist
	 */
	public static Bundle buildBundle(List<MYTTour> tours)
	{
		Bundle b = new Bundle();
		// The tours go in as an array under TOURS_EXTRA, the same key execute reads back.
		b.putParcelableArray(TOURS_EXTRA, tours.toArray(new MYTTour[0]));

		return b;
	}

	// --------------------
	// SimpleBackgroundJob METHODS
	// --------------------

	@Override
	public Boolean execute(Context context, Bundle bundle, Handler taskHandler, JSAStoppableProcess stoppableProcess) throws Exception
	{
		boolean finalResult = true;

		MYTTour[] toursArray = (MYTTour[]) bundle.getParcelableArray(TOURS_EXTRA);
		List<MYTTour> newTours;
		// A bundle without the extra yields false and leaves the database untouched.
		if (toursArray == null)
		{
			finalResult = false;
		}
		else
		{
			// Arrays.asList gives a fixed-size view, so the merge may change tour fields and the
			// sort may reorder them, but nothing may add or remove tours from this list.
			newTours = Arrays.asList(toursArray);
			Dao<MYTTour, Integer> table = MYTApplication.getDbHelper().getTable(MYTTour.class);

			// Only root tours, those with no parent, are loaded; nested tours are reached through
			// each group's children during the merge.
			List<MYTTour> existingTours = table.queryBuilder().orderBy(MYTTour.POSITION_COLUMN, true)
					.where().isNull(MYTTour.PARENT_TOUR_COLUMN)
					.query();

			if (MYTApplication.isDebugging())
				JSALogUtil.currentMethod("Tours in database? " + !JSAArrayUtil.isEmpty(existingTours));

			// With no stored tours there is nothing to preserve, so the new tours are written
			// exactly as received.
			if (!JSAArrayUtil.isEmpty(existingTours))
			{
				mergeTourData(existingTours, newTours);
			}

			Collections.sort(newTours);

			// ORMLite's createOrUpdate looks up the primary key copied in during the merge, so
			// matched tours update their existing rows instead of inserting duplicates.
			insertOrUpdateTours(newTours, table);
		}

		return finalResult;
	}

	@Override
	public Boolean handleException(Context context, Bundle bundle, Exception exception, Handler taskHandler, JSAStoppableProcess stoppableProcess)
	{
		MYTRaygunUtil.sendException(exception);

		// Returns null rather than false, so callers must treat null as the failure result.
		return null;
	}

	/**
	 * Each tour is written on its own: a failing row is logged and reported, and the loop
	 * continues. Group tours then recurse, so sub tours are stored after their parent.
	 */
	public void insertOrUpdateTours(Collection<MYTTour> tours, Dao<MYTTour, Integer> toursTable)
	{
		for (MYTTour tour : tours)
		{
			try
			{
				toursTable.createOrUpdate(tour);
			}
			catch (Exception e)
			{
				Log.e("MYT", "Unable to insert new tour (" + tour.mName + ":" + tour.mID + ") into database.", e);
				MYTRaygunUtil.sendException(e);
			}

			if (tour.isGroup())
			{
				if (!JSAArrayUtil.isEmpty(tour.mRelatedSubTours))
					insertOrUpdateTours(tour.mRelatedSubTours, toursTable);
			}
		}
	}

	// --------------------
	// OTHER METHODS
	// --------------------

	private void mergeTourData(List<MYTTour> existingTours, List<MYTTour> newTours)
	{
		long start = System.currentTimeMillis();

		if (MYTApplication.isDebugging())
			JSALogUtil.currentMethod("Starting merge");
		try
		{
			MYTTour foundTour;

			for (MYTTour newTour : newTours)
			{
				// Leaf tours are matched on mVersionGroupID, so a leaf whose mID changed between
				// versions still finds its stored record.
				if (newTour.isGroup())
					foundTour = findGroupTour(newTour.mID, existingTours);
				else
					foundTour = findLeafTour(newTour.mVersionGroupID, existingTours);

				if (foundTour != null)
				{
					// Copy over all the fields we don't want to overwrite.
					newTour.mPrimaryKey = foundTour.mPrimaryKey;
					newTour.mDownloaded = foundTour.mDownloaded;
					newTour.mCurrentVersion = foundTour.mCurrentVersion;
					newTour.mCurrentSize = foundTour.mCurrentSize;

					// This check runs after the download fields have been copied from the stored
					// tour.
					if (newTour.isDownloaded())
					{
						newTour.mZoomMin = foundTour.mZoomMin;
						newTour.mZoomMax = foundTour.mZoomMax;
						newTour.mMapType = foundTour.mMapType;
						newTour.mTileFileExtension = foundTour.mTileFileExtension;

						List<MYTPolyline> foundPolylines = foundTour.getPolylines();

						// Update polylines with new tour id (if required)
						updatePolylinesData(newTour, foundPolylines);

						List<MYTTourStop> foundTourStops = foundTour.getTourStops();

						// Update tour stops with new tour id (if required)
						Dao<MYTTourStop, Integer> tourStopsTable = MYTApplication.getDbHelper().getTable(MYTTourStop.class);
						updateTourStopData(newTour, foundTourStops, tourStopsTable);
					}

					// If an updated zip file is available then remove the old version.
					if (newTour.canResumeDownload() && (foundTour.mLatestVersion < newTour.mLatestVersion))
					{
						foundTour.deleteExistingZipFile();
					}

					removeOldImagesFromCache(newTour, foundTour);

					if (newTour.isGroup())
					{
						// Children are merged only when both sides have some; the recursive call
						// removes matches from the list returned by foundTour.getTours() and
						// handles that group's leftovers itself.
						if (!JSAArrayUtil.isEmpty(newTour.mRelatedSubTours) && !JSAArrayUtil.isEmpty(foundTour.mRelatedSubTours))
							mergeTourData(foundTour.getTours(), newTour.getTours());
					}

					// Removing each match leaves existingTours holding only stored tours with no
					// counterpart, which is the input handleLeftOverTours relies on.
					existingTours.remove(foundTour);
				}
			}

			if (MYTApplication.isDebugging())
				JSALogUtil.currentMethod("Remaining tours : " + existingTours.size());
			handleLeftOverTours(existingTours, newTours);
		}
		catch (Exception e)
		{
			// An exception stops the merge midway; tours already merged keep their copied fields,
			// and execute still sorts and saves everything.
			e.printStackTrace();
			MYTRaygunUtil.sendException(e);
		}

		if (MYTApplication.isDebugging())
			JSALogUtil.currentMethod("Finished merge : " + (System.currentTimeMillis() - start));
	}

	private void handleLeftOverTours(List<MYTTour> existingTours, List<MYTTour> newTours)
	{
		for (MYTTour existingTourLeftOver : existingTours)
		{
			MYTTour tourToUse, tourToDelete = existingTourLeftOver;

			// Each leftover is searched for again across the whole new tree, including nested
			// groups, so a tour found under a different parent is still paired.
			if (existingTourLeftOver.isGroup())
				tourToUse = findGroupTour(existingTourLeftOver.mID, newTours);
			else
				tourToUse = findLeafTour(existingTourLeftOver.mVersionGroupID, newTours);

			if (tourToUse != null)
			{
				// If the stored leftover has a higher latest version, the roles swap. For example,
				// stored 5 against new 4 keeps the stored object and deletes the row keyed by the
				// new tour's primary key.
				if (existingTourLeftOver.mLatestVersion > tourToUse.mLatestVersion)
				{
					tourToDelete = tourToUse;
					tourToUse = existingTourLeftOver;
				}

				// Whichever tour is kept is marked not downloaded and loses its zip file.
				tourToUse.mDownloaded = false;
				tourToUse.deleteExistingZipFile();

				deleteTour(tourToDelete);
			}
			else
			{
				// Tour no longer exists, so delete.
				existingTourLeftOver.deleteExistingZipFile();
				deleteTour(tourToDelete);
			}
		}
	}

	private void deleteTour(MYTTour tour)
	{
		if (MYTApplication.isDebugging())
			JSALogUtil.currentMethod("deleteTour " + tour.mID);

		Dao<MYTTour, Integer> tourTable = MYTApplication.getDbHelper().getTable(MYTTour.class);

		try
		{
			// deleteById returns the number of rows removed, which is 0 when no row has that key;
			// SQL errors are reported and not rethrown.
			int deleted = tourTable.deleteById(tour.mPrimaryKey);
			if (MYTApplication.isDebugging())
				JSALogUtil.currentMethod("deleted? " + deleted);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			MYTRaygunUtil.sendException(e);
		}
	}

	private void updatePolylinesData(MYTTour newTour, List<MYTPolyline> existingPolylines)
	{
		Dao<MYTPolyline, Integer> polylinesTable = MYTApplication.getDbHelper().getTable(MYTPolyline.class);

		for (MYTPolyline polyline : existingPolylines)
		{
			// Each polyline is repointed to the new tour id and updated separately, so one failing
			// row does not stop the rest.
			polyline.setTourID(newTour.mID);

			try
			{
				polylinesTable.update(polyline);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				MYTRaygunUtil.sendException(e);
			}
		}
	}

	@SuppressWarnings("unused")
	private void updatePolylines(MYTTour newTour, MYTTour existingTour, List<MYTPolyline> existingPolylines)
	{
		Dao<MYTPolyline, Integer> polylinesTable = MYTApplication.getDbHelper().getTable(MYTPolyline.class);

		try
		{
			UpdateBuilder<MYTPolyline, Integer> polylinesUpdateBuilder = polylinesTable.updateBuilder();
			polylinesUpdateBuilder.updateColumnValue(MYTPolyline.TOUR_ID_COLUMN, newTour.mID).where().eq(MYTPolyline.TOUR_ID_COLUMN, existingTour.mID).query();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			MYTRaygunUtil.sendException(e);
		}
	}

	private void updateTourStopData(MYTTour newTour, List<MYTTourStop> tourStops, Dao<MYTTourStop, Integer> tourStopsTable)
	{
		for (MYTTourStop tourStop : tourStops)
		{
			tourStop.setTourId(newTour.mID);

			try
			{
				tourStopsTable.update(tourStop);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				MYTRaygunUtil.sendException(e);
			}

			// Sub stops are repointed recursively, so the whole stop tree follows the new tour id.
			if (tourStop.hasSubStops())
			{
				updateTourStopData(newTour, tourStop.getSubStops(), tourStopsTable);
			}
		}
	}

	/**
	 * Depth-first search that descends into groups and returns the first tour with the given
	 * version group id, or null when none matches.
	 */
	private MYTTour findLeafTour(int versionGroupId, Collection<MYTTour> listOfTours)
	{
		MYTTour foundTour = null;

		for (MYTTour tour : listOfTours)
		{
			if (tour.mVersionGroupID == versionGroupId)
				foundTour = tour;
			else if (tour.isGroup())
				foundTour = findLeafTour(versionGroupId, tour.getTours());

			// Breaking on the first hit matters: otherwise a later sibling with no match would
			// overwrite the found tour with null.
			if (foundTour != null)
				break;
		}

		return foundTour;
	}

	private MYTTour findGroupTour(int tourID, Collection<MYTTour> listOfTours)
	{
		MYTTour foundTour = null;

		for (MYTTour tour : listOfTours)
		{
			if (tour.mID == tourID)
				foundTour = tour;
			else if (tour.isGroup())
				foundTour = findGroupTour(tourID, tour.getTours());

			if (foundTour != null)
				break;
		}

		return foundTour;
	}

	/**
	 * Each of the five image fields is checked the same way: when the new URL is non-null and
	 * differs from the stored one, the stored URL's file is deleted from the disk cache and its
	 * entry removed from the memory cache.
	 */
	private void removeOldImagesFromCache(MYTTour newTour, MYTTour existingTour)
	{
		DiscCacheAware discCache = MYTApplication.getImageLoader().getDiscCache();
		MemoryCacheAware<String, Bitmap> memoryCache = MYTApplication.getImageLoader().getMemoryCache();

		try
		{
			/* SMALL THUMB IMAGE */
			if (newTour.mThumbImageSmall != null && !newTour.mThumbImageSmall.equals(existingTour.mThumbImageSmall))
			{
				// Any exception in this block skips all the remaining image checks for this tour.
				File oldSmallImageFile = discCache.get(existingTour.mThumbImageSmall);
				if (oldSmallImageFile.exists())
					oldSmallImageFile.delete();

				memoryCache.remove(existingTour.mThumbImageSmall);
			}

			/* LARGE THUMB IMAGE */
			if (newTour.mThumbImageLarge != null && !newTour.mThumbImageLarge.equals(existingTour.mThumbImageLarge))
			{
				File oldLargeImageFile = discCache.get(existingTour.mThumbImageLarge);
				if (oldLargeImageFile.exists())
					oldLargeImageFile.delete();

				memoryCache.remove(existingTour.mThumbImageLarge);
			}

			/* HEADER IMAGE PHONE */
			if (newTour.mHeaderImagePhone != null && !newTour.mHeaderImagePhone.equals(existingTour.mHeaderImagePhone))
			{
				File oldHeaderImageFile = discCache.get(existingTour.mHeaderImagePhone);
				if (oldHeaderImageFile.exists())
					oldHeaderImageFile.delete();

				memoryCache.remove(existingTour.mHeaderImagePhone);
			}

			/* HEADER IMAGE PORTRAIT */
			if (newTour.mHeaderImagePortrait != null && !newTour.mHeaderImagePortrait.equals(existingTour.mHeaderImagePortrait))
			{
				File oldHeaderImagePortraitFile = discCache.get(existingTour.mHeaderImagePortrait);
				if (oldHeaderImagePortraitFile.exists())
					oldHeaderImagePortraitFile.delete();

				memoryCache.remove(existingTour.mHeaderImagePortrait);
			}

			/* HEADER IMAGE LANDSCAPE */
			if (newTour.mHeaderImageLandscape != null && !newTour.mHeaderImageLandscape.equals(existingTour.mHeaderImageLandscape))
			{
				File oldHeaderImageLandscapeFile = discCache.get(existingTour.mHeaderImageLandscape);
				if (oldHeaderImageLandscapeFile.exists())
					oldHeaderImageLandscapeFile.delete();

				memoryCache.remove(existingTour.mHeaderImageLandscape);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MYTRaygunUtil.sendException(e);
		}
	}
}
