/*
 * Copies store prices from the billing inventory onto the model's tours and the tour table, then
 * clears stored prices on leaf tours that received none. Finally it reloads the root tours from
 * the database into the model. Nothing happens unless both the inventory and the model's tours are
 * present. A SKU is priced only if it has details whose title does not start with "inactive-". Any
 * other SKU stays out of updatedTours, and updateFreeTours checks against that list.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.j256.ormlite.dao.Dao;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTRaygunUtil;
import com.alsanix.android.util.billing.Inventory;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

public class MYTUpdateToursWithInventoryPricesJob extends JSABackgroundJob.SimpleBackgroundJob<Void>
{
	@Override
	public Void execute(Context context, Bundle args, Handler taskHandler, JSAStoppableProcess stoppableProcess) throws Exception
	{
		List<MYTTour> updatedTours = new ArrayList<MYTTour>();

		Inventory inv = MYTApplication.getApplicationModel().getInventory();

		if (inv != null && MYTApplication.getApplicationModel().getTours() != null)
		{
			MYTTour tour;
			for (String sku : MYTApplication.getApplicationModel().getAllSkus())
			{
				if (inv.getSkuDetails(sku) != null)
				{
					JSALogUtil.d("SKU  : " + sku);
					JSALogUtil.d("Title: " + inv.getSkuDetails(sku).getTitle());
					JSALogUtil.d("Price: " + inv.getSkuDetails(sku).getPrice());
					// SKUs titled "inactive-..." are skipped, so their tours count as free and
					// have their prices cleared below.
					if (!inv.getSkuDetails(sku).getTitle().startsWith("inactive-"))
					{
						// Every SKU with details must map to a model tour; a null here throws out
						// of execute.
						tour = MYTApplication.getApplicationModel().getTour(sku);
						tour.mPrice = inv.getSkuDetails(sku).getPrice();
						updatedTours.add(tour);
						MYTApplication.getApplicationModel().tourUpdated(tour);
					}
				}
			}

			Dao<MYTTour, Integer> toursTable = MYTApplication.getDbHelper().getTable(MYTTour.class);

			if (!JSAArrayUtil.isEmpty(updatedTours))
			{
				for (MYTTour updatedTour : updatedTours)
				{
					// The price is set on a fresh copy read by primary key, so only the price
					// changes, and tours with no stored row are skipped.
					MYTTour dbTour = toursTable.queryForId(updatedTour.mPrimaryKey);
					if (dbTour != null)
					{
						dbTour.mPrice = updatedTour.mPrice;
						toursTable.createOrUpdate(dbTour);
					}
				}
			}
			
			// Matching is by version group id. For example, a priced leaf whose group id appears
			// in no updated tour has its stored price set to null.
			updateFreeTours(MYTApplication.getApplicationModel().getTours(), updatedTours);

			// Root tours are re-read in position order, so the model also picks up the prices
			// cleared in the database above.
			List<MYTTour> toursUpdated = toursTable.queryBuilder().orderBy("position", true).where().isNull("parent_tour").query();

			MYTApplication.getApplicationModel().setTours(toursUpdated, false);
		}

		return null;
	}

	private void updateFreeTours(List<MYTTour> modelTours, List<MYTTour> updatedTours)
	{
		for (MYTTour tour : modelTours)
		{
			// Groups are never priced or cleared here; only their leaves are checked, recursively.
			if (tour.isGroup())
			{
				updateFreeTours(tour.getTours(), updatedTours);
				continue;
			}

			if (tour.mPrice != null)
			{
				//deal with removing prices on free tours
				boolean found = false;
				for (MYTTour updatedTour : updatedTours)
				{
					if (updatedTour.mVersionGroupID == tour.mVersionGroupID)
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					try
					{
						Dao<MYTTour, Integer> toursTable = MYTApplication.getDbHelper().getTable(MYTTour.class);

						MYTTour dbTour = toursTable.queryForId(tour.mPrimaryKey);
						if (dbTour != null)
						{
							dbTour.mPrice = null;
							toursTable.createOrUpdate(dbTour);
						}
					}
					catch (Exception e)
					{
						// A failed clear is only printed, and the loop moves on to the next tour.
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public Void handleException(Context context, Bundle args, Exception exception, Handler taskHandler, JSAStoppableProcess stoppableProcess)
	{
		JSALogUtil.d(exception.getMessage());
		MYTRaygunUtil.sendException(exception);
		return null;
	}
}
