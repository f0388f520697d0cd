/*
 * Holds app-wide state for the application: preference-backed flags and timestamps read and
 * written through the base model's preference helpers; persistent properties holding app data,
 * pages, colour palettes, the tour tree and the current tour; and runtime-only state such as
 * billing inventories, collection download and parse sets, download percentages and the user's
 * location. Several boolean setters dispatch an event only when the value actually changes, so
 * listeners see transitions rather than repeats. Tour lookups walk the nested tour tree
 * depth-first, descending into groups and stopping at the first match.
 */
package com.alsanix.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTAppPage;
import com.alsanix.android.eo.object.MYTAppPageParent;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.local.job.MYTLoadConfigJob;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.billing.Inventory;
import com.alsanix.android.util.billing.Purchase;
import com.alsanix.android.util.billing.SkuDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

public class MYTApplicationModel extends JSAModel {

	/**
	 * Preference keys; renaming any of these strings leaves values already stored under the old
	 * key unread, so they fall back to their defaults.
	 */
	public static final transient String								IS_FIRST_LAUNCH_PREF	= "IS_FIRST_LAUNCH_PREF";
	public static final transient String								IS_FIRST_COLLECTIONS_LAUNCH_PREF	= "IS_FIRST_COLLECTIONS_LAUNCH_PREF";
	public static final transient String								HAS_COLLECTIONS_PREF	= "HAS_COLLECTIONS_PREF";
	public static final transient String								HAS_TOURS_PREF	= "HAS_TOURS_PREF";
	public static final transient String								USE_MAPS_ONLINE_PREF	= "USE_MAPS_ONLINE_PREF";
	public static final transient String								HAS_GEOFENCES_PREF	= "HAS_GEOFENCES_PREF";
	public static final transient String								APP_VERSION_PREF		= "APP_VERSION_PREF";
	public static final transient String								IMAGES_PRE_CACHED		= "IMAGES_PRE_CACHED";
	public static final transient String								LAST_UPDATE_TIME		= "last_update_time";
	public static final transient String								LAST_UPDATE_TIME_COLLECTIONS = "last_update_time_collections";

	public static final transient String								EVENT_CHECKING_FOR_UPDATES	= "event_checking_for_updates";

	/**
	 * These event names double as the keys for the persistent properties read and written below,
	 * so renaming one changes both the event and where that value is stored.
	 */
	public static final transient String								EVENT_APP_DATA_LOADED		= "event_app_data_loaded";
	public static final transient String								EVENT_APP_PAGES_LOADED		= "event_app_pages_loaded";
	public static final transient String								EVENT_APP_COLORS_LOADED		= "event_app_colors_loaded";
	public static final transient String								EVENT_TOUR_COLORS_LOADED		= "event_tour_colors_loaded";
	
	public static final transient String								EVENT_TOURS_LOADED			= "event_tours_loaded";
	public static final transient String								EVENT_TOUR_UPDATED			= "event_tour_updated";
	public static final transient String 								EVENT_INVENTORY_UPDATED 	= "event_inventory_updated";
	
	public static final transient String								EVENT_GEOFENCE_UPDATED	= "EVENT_GEOFENCE_UPDATED";
	public static final transient String								EVENT_WIFI_CONNECTED	= "EVENT_WIFI_CONNECTED";

	public static final transient String								INITIALISATION_EVENT		= "initialisation_event";
	public static final transient String								INITIALISATION_MESSAGE	= "initialisation_message";
	
	public static final transient String								LANGUAGE_PREF			= "language_preference";

	/**
	 * Returned by the update-time getters when nothing has been stored yet.
	 */
	public static final transient long									DEFAULT_LAST_UPDATE_TIME	= 0;
	
	public static final transient String								CURRENT_TOUR = "current_tour";
	public static final transient String								EVENT_DELETED_TOUR = "event_deleted_tour";
	public static final transient String								EVENT_DOWNLOADED_TOUR = "event_downloaded_tour";
	public static final transient String								EVENT_DOWNLOADING_TOUR = "event_downloading_tour";
	public static final transient String								EVENT_DOWNLOAD_PERCENTAGE = "download_percentage";
	
	public static final transient String 								EVENT_DOWNLOADING_COLLECTIONS = "event_downloading_collections";
	public static final transient String 								EVENT_PARSING_COLLECTION_ITEMS = "event_parsing_collection_items";
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long											serialVersionUID =-3752560823045997670L;
	
	private transient Inventory 										mInventory;
	/**
	 * Accumulates inventory results across several setPartialInventory calls until
	 * clearPartialInventory resets it.
	 */
	private transient Inventory											mPartialInventory;
	private transient Location 											mUserLocation;
	
	private transient boolean 											mGeoFencesAdded;
	private transient boolean 											mIsRefreshingInventory;
	
	/**
	 * Collection IDs held as sets, so adding the same ID twice keeps a single entry.
	 */
	private transient HashSet<Integer>									mDownloadingCollections = new HashSet<>();
	private transient HashSet<Integer>									mParsingCollections = new HashSet<>();
	private transient HashSet<Integer>									mCollectionParsingQueue = new HashSet<>();
	
	private transient boolean mIsDownloadingCollections;
	private transient boolean mIsParsingCollectionItems;
	
	/**
	 * The setter is the path that dispatches EVENT_CHECKING_FOR_UPDATES; writing this public field
	 * directly changes the value without any event.
	 */
	public transient boolean											mIsCheckingForUpdates;
	/**
	 * The only non-transient instance field, so it is the only instance state Java serialization
	 * keeps; clearAppUpdated sets it.
	 */
	private int															mAppVersion;

	/**
	 * Keyed by a tour's mVersionGroupID, with values kept between 0 and 100 by
	 * setDownloadPercentage.
	 */
	public transient Map<Integer, Integer> downloadPercentages = new HashMap<>();

	public MYTApplicationModel(Context context) {
		super(context);
	}

	@Override
    protected SharedPreferences getSharedPreferences() {
        // Uses the application context's default preferences file, so every instance reads and
        // writes the same store.
        return PreferenceManager.getDefaultSharedPreferences(MYTApplication.getContext());
    }

	public boolean isFirstLaunch() {
		// Defaults to true, so a launch counts as the first until clearFirstLaunch writes false.
		return getCachedBooleanSharedPreference(IS_FIRST_LAUNCH_PREF, true);
	}

	public void clearFirstLaunch() {
		setSharedPreference(IS_FIRST_LAUNCH_PREF, false);
	}

	public boolean isFirstCollectionsLaunch() {
		return getCachedBooleanSharedPreference(IS_FIRST_COLLECTIONS_LAUNCH_PREF, true);
	}

	public void clearFirstCollectionsLaunch() {
		setSharedPreference(IS_FIRST_COLLECTIONS_LAUNCH_PREF, false);
	}

	public boolean hasCollections() {
		return getCachedBooleanSharedPreference(HAS_COLLECTIONS_PREF, false);
	}

	public void setHasCollections(boolean hasCollections) {
		setSharedPreference(HAS_COLLECTIONS_PREF, hasCollections);
	}

	public boolean imagesPreCached() {
		return getCachedBooleanSharedPreference(IMAGES_PRE_CACHED, false);
	}

	/**
	 * Writes true, which is the state that makes setTours skip starting the cover image fetch;
	 * resetImagesPreCached writes false so the fetch can run again.
	 */
	public void clearImagesPreCached() {
		setSharedPreference(IMAGES_PRE_CACHED, true);
	}
	
	public void resetImagesPreCached() {
		setSharedPreference(IMAGES_PRE_CACHED, false);
	}

	public boolean useMapsOnline() {
		return getCachedBooleanSharedPreference(USE_MAPS_ONLINE_PREF, false);
	}

	public void setUseMapsOnline(boolean useMapsOnline) {
		setSharedPreference(USE_MAPS_ONLINE_PREF, useMapsOnline);
	}

	public String getPreferredLanguageCode() {
		// Returns "_" when no language has been stored.
		return getStringSharedPreference(LANGUAGE_PREF, "_");
	}

    /**
     * Compares the installed versionCode with the one last stored by clearAppUpdated. On a fresh
     * install nothing is stored, so with an installed version of 12 the check is 12 - 0, which is
     * not 0, and the method returns true.
     */
    public boolean hasAppUpdated() {
        PackageInfo pInfo;
        try {
            pInfo = MYTApplication.getContext().getPackageManager().getPackageInfo(MYTApplication.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MYT", "Unable to get package name for app update status.", e);
            // Treats being unable to read package info as an update, so callers run their update
            // path rather than skip it.
            return true;
        }
        int currentVersion = pInfo.versionCode;
        int preferenceVersion = getCachedIntSharedPreference(APP_VERSION_PREF, 0);
        
        JSALogUtil.e("has app updated - current:"+currentVersion + " pref:"+preferenceVersion);

        return (currentVersion - preferenceVersion != 0);
    }

    /**
     * Stores the installed versionCode so that hasAppUpdated returns false until the versionCode
     * changes again; if package info cannot be read, nothing is written.
     */
    public void clearAppUpdated() {
        PackageInfo pInfo;
        try {
            pInfo = MYTApplication.getContext().getPackageManager().getPackageInfo(MYTApplication.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MYT", "Unable to get package name for app update status.", e);
            return;
        }
        int currentVersion = pInfo.versionCode;
        
		mAppVersion = currentVersion;
        setSharedPreference(APP_VERSION_PREF, currentVersion);
    }

    public boolean isCheckingForUpdates() {
    	return mIsCheckingForUpdates;
    }

    public void setIsCheckingForUpdates(boolean isCheckingForUpdates) {
		// Only a real change dispatches, so setting the same value twice fires a single event.
		if(mIsCheckingForUpdates != isCheckingForUpdates) {
	    	mIsCheckingForUpdates = isCheckingForUpdates;
	    	dispatchEvent(EVENT_CHECKING_FOR_UPDATES, mIsCheckingForUpdates, true);
		}
    }

	public void dispatchInitialisationEvent(final MYTLoadConfigJob.State state) {
		dispatchEvent(INITIALISATION_EVENT, state, true);
	}

	public void dispatchInitialisationMessage(final String message) {
		dispatchEvent(INITIALISATION_MESSAGE, message, true);
	}
	
	public long getLastUpdateTime() {
		return getCachedLongSharedPreference(LAST_UPDATE_TIME, DEFAULT_LAST_UPDATE_TIME);
	}

	public void setLastUpdateTime(long time) {
		setSharedPreference(LAST_UPDATE_TIME, time);
	}

	public long getLastCollectionsUpdateTime() {
		return getCachedLongSharedPreference(LAST_UPDATE_TIME_COLLECTIONS, DEFAULT_LAST_UPDATE_TIME);
	}

	public void setLastCollectionsUpdateTime(long time) {
		setSharedPreference(LAST_UPDATE_TIME_COLLECTIONS, time);
	}
	
	public boolean isDownloadingCollections() {
		return mIsDownloadingCollections;
	}
	
	public void setIsDownloadingCollections(boolean isDownloadingCollections) {
		if(mIsDownloadingCollections != isDownloadingCollections) {
			mIsDownloadingCollections = isDownloadingCollections;
			dispatchEvent(EVENT_DOWNLOADING_COLLECTIONS, mIsDownloadingCollections, true);
		}
	}
	
	public void setDownloadingCollections(@NonNull List<Integer> downloadingCollections) {
		// Replaces the whole set rather than merging into it; duplicate IDs in the list collapse
		// to a single entry.
		mDownloadingCollections.clear();
		mDownloadingCollections.addAll(downloadingCollections);
	}

	public void removeDownloadedCollection(@NonNull Integer collectionId) {
		mDownloadingCollections.remove(collectionId);
	}
	
	public boolean isCollectionBeingDownloaded(@NonNull Integer collectionId) {
		return mDownloadingCollections.contains(collectionId);
	}
	
	public boolean isParsingCollectionItems() {
		return mIsParsingCollectionItems;
	}
	
	public void setIsParsingCollectionItems(boolean isParsingCollectionItems) {
		if(mIsParsingCollectionItems != isParsingCollectionItems) {
			mIsParsingCollectionItems = isParsingCollectionItems;
			dispatchEvent(EVENT_PARSING_COLLECTION_ITEMS, mIsParsingCollectionItems, true);
		}
	}
	
	public void setParsingCollections(@NonNull List<Integer> parsingCollections) {
		mParsingCollections.clear();
		mParsingCollections.addAll(parsingCollections);
	}
	
	public void removeParsedCollection(@NonNull Integer collectionId) {
		mParsingCollections.remove(collectionId);
		
		if(MYTApplication.isDebugging()) {
			Log.d("model", "removeParsedCollection " + collectionId);
		}
	}
	
	public boolean isCollectionBeingParsed(@NonNull Integer collectionId) {
		return mParsingCollections.contains(collectionId);
	}
	
	/**
	 * Returns the model's own set, so callers that add to or remove from it change the queue held
	 * here.
	 */
	public HashSet<Integer> getCollectionParsingQueue() {
		return mCollectionParsingQueue;
	}
	
	public void addToCollectionParsingQueue(Integer collectionId) {
		mCollectionParsingQueue.add(collectionId);
	}
	
	public MYTAppData getAppData() {
		return (MYTAppData)getPersistentProperty(EVENT_APP_DATA_LOADED);
	}

	public void setAppData(MYTAppData appData) {
		if(MYTApplication.isDebugging())
			JSALogUtil.e("MYTApplicationModel - setAppData");
		setPersistentProperty(EVENT_APP_DATA_LOADED, appData);
	}

	public List<MYTAppPageParent> getAppPages() {
		return (List<MYTAppPageParent>)getPersistentProperty(EVENT_APP_PAGES_LOADED);
	}

	public void setAppPages(List<MYTAppPageParent> appPages) {
		if(MYTApplication.isDebugging())
			JSALogUtil.e("MYTApplicationModel - setAppPages");
		setPersistentProperty(EVENT_APP_PAGES_LOADED, (Serializable) appPages);
	}
	
	/**
	 * Finds the first page group whose language starts with the requested code; for example, a
	 * request for "en" matches a group tagged "en_GB". If nothing matches, it retries once with
	 * the primary language. When the requested code already is the primary language it returns an
	 * empty list instead, which is what stops the recursion. Both getAppPages() and getAppData()
	 * must be non-null.
	 */
	public List<MYTAppPage> getAppPages(String language){
		List<MYTAppPageParent> pages = getAppPages();
		for(MYTAppPageParent page : pages){
			if(page.mLanguage.startsWith(language)){
				return page.mPages;
			}
		}
		//fallback to primary language
		if(getAppData().mPrimaryLanguage.equals(language)){
			//no pages at all!
			return new ArrayList<>();
		}
		else{
			return getAppPages(getAppData().mPrimaryLanguage);
		}

	}
	
	/**
	 * Writing true starts the geofence monitoring service on every call; writing false only stores
	 * the flag.
	 */
	public void setHasGeofences(boolean hasGeofences) {
		setSharedPreference(HAS_GEOFENCES_PREF, hasGeofences);
		
		if(hasGeofences) {
			MYTLocalJobUtil.StartMonitoringGeofencesIntentService.startService(getContext());
		}
	}
	
	public boolean hasGeoFences() {
		return getCachedBooleanSharedPreference(HAS_GEOFENCES_PREF, false);
	}

	/**
	 * Runtime-only flag, unlike the stored hasGeoFences preference, so it starts as false on each
	 * new instance.
	 */
	public void setGeoFencesAdded(boolean geoFencesAdded) {
		mGeoFencesAdded = geoFencesAdded;
	}
	
	public boolean hasGeofencesBeenAdded() {
		return mGeoFencesAdded;
	}
	
	public void dispatchGeofenceUpdatedEvent(Integer id) {
		dispatchEvent(EVENT_GEOFENCE_UPDATED, id, true);
	}

	public MYTColorPalette getColorPalette() {
		return (MYTColorPalette)getPersistentProperty(EVENT_APP_COLORS_LOADED);
	}

	public void setColorPalette(MYTColorPalette colorPalette) {
		if(MYTApplication.isDebugging())
			JSALogUtil.e("MYTApplicationModel - setColorPalette");
		setPersistentProperty(EVENT_APP_COLORS_LOADED, colorPalette);
	}
	
	public MYTColorPalette getTourColorPalette() {
		return (MYTColorPalette)getPersistentProperty(EVENT_TOUR_COLORS_LOADED);
	}

	public void setTourColorPalette(MYTColorPalette colorPalette) {
		if(MYTApplication.isDebugging())
			JSALogUtil.e("MYTApplicationModel - setTourColorPalette");
		setPersistentProperty(EVENT_TOUR_COLORS_LOADED, colorPalette);
	}

	public void setTours(List<MYTTour> tours, boolean refreshInventory) {
		if(MYTApplication.isDebugging())
			JSALogUtil.e("MYTApplicationModel - setTours");
		setPersistentProperty(EVENT_TOURS_LOADED, (Serializable) tours);

		// The cover image fetch starts only while images are not marked as pre-cached and the list
		// has at least one tour.
		if(!imagesPreCached() && !JSAArrayUtil.isEmpty(tours)) {
			MYTServerRequestUtil.FetchCoverImagesIntentService.startService(MYTApplication.getApplication().getApplicationContext(), tours);
		}
	}
	
	public List<MYTTour> getTours() {
		return (List<MYTTour>)getPersistentProperty(EVENT_TOURS_LOADED);
	}

	/**
	 * If parent tour is null, the top-level list of tours will be returned.
	 * Otherwise, the children of the parent will be returned.
	 */
	public List<MYTTour> getTours(MYTTour parentTour) {
		List<MYTTour> list;

		// With no parent this returns the stored list, which may be null. With a parent it returns
		// null when no tour in the tree matches. Any exception, including iterating a null stored
		// list, yields an empty list instead.
		try {
			if(parentTour == null) {
				list = getTours();
			} else {
				list = getToursRecursive(getTours(), parentTour);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Depth-first search that matches on mID and returns the matched tour's children. A group
	 * whose subtree has no match leaves the result null, so the loop moves on to the next sibling.
	 */
	private List<MYTTour> getToursRecursive(List<MYTTour> tours, MYTTour parentTour) {
		List<MYTTour> result = null;

		for(MYTTour current: tours) {
			if(current.mID == parentTour.mID) {
				result = current.getTours();
			} else if(current.isGroup()){
				result = getToursRecursive(current.getTours(), parentTour);
			}
			
			if(result != null) {
				break;
			}
		}
		return result;
	}

	public MYTTour getTour(int tourId) {
		// IDs -1 and 0 return null without searching the tree.
		if (tourId == -1 || tourId == 0) {
			return null;
		}

		// Matches on mVersionGroupID, not on mID as the children lookup above does.
		return getTourRecursive(getTours(), tourId);
	}

	/**
	 * Null-tolerant depth-first search that returns the first tour with a matching
	 * mVersionGroupID; a group is itself returned if its own mVersionGroupID matches.
	 */
	private MYTTour getTourRecursive(List<MYTTour> tours, int tourId) {
		MYTTour result = null;
		
		if(tours != null) {
		
			for(MYTTour current: tours) {
				if(current.mVersionGroupID == tourId) {
					result = current;
				} else if(current.isGroup()){
					result = getTourRecursive(current.getTours(), tourId);
				}
				
				if(result != null) {
					break;
				}
			}
		}
		return result;
	}
	
	public MYTTour getTour(String sku) {
		return getTourRecursive(getTours(), sku);
	}
	
	/**
	 * Null-tolerant like the ID search. It only matches leaf tours (isTour), so a group's SKU is
	 * never compared.
	 */
	private MYTTour getTourRecursive(List<MYTTour> tours, String sku) {
		MYTTour result = null;

		if(tours == null) {
			return result;
		}

		for(MYTTour current: tours) {
			if(current.isTour() && current.getSku().equals(sku)) {
				result = current;
			} else if(current.isGroup()){
				result = getTourRecursive(current.getTours(), sku);
			}
			
			if(result != null) {
				break;
			}
		}
		return result;
	}

	public boolean hasTours() {
		return getCachedBooleanSharedPreference(HAS_TOURS_PREF, false);
	}

	public void setHasTours(boolean hasTours) {
		setSharedPreference(HAS_TOURS_PREF, hasTours);
	}

	public MYTTour getCurrentTour() {
		return (MYTTour)getPersistentProperty(CURRENT_TOUR);
	}

	public void setCurrentTour(MYTTour currentTour) {
		setPersistentProperty(CURRENT_TOUR, currentTour);
	}
	
	public Integer getDownloadPercentage(MYTTour tour){
		// Returns null when no percentage has been recorded for the tour.
		return downloadPercentages.get(tour.mVersionGroupID);
	}

	public void setDownloadPercentage(int downloadPercentage, MYTTour tour) {
		// Values from 0 to 100 are stored and announced with an event. Anything outside that
		// range, for example -1 or 101, removes any stored entry and dispatches no event.
		if (downloadPercentage <= 100 && downloadPercentage >= 0) {
			downloadPercentages.put(tour.mVersionGroupID, downloadPercentage);
			dispatchEvent(EVENT_DOWNLOAD_PERCENTAGE, tour);
		} else if (downloadPercentages.containsKey(tour.mVersionGroupID)) {
			downloadPercentages.remove(tour.mVersionGroupID);
		}
	}
	
	public void tourUpdated(MYTTour tour) {
		if(MYTApplication.isDebugging()) {
			JSALogUtil.currentMethod("MYTApplicationModel - Tour updated: " +tour.mName+tour.mVersionGroupID, "MYT");
		}
		
		dispatchEvent(EVENT_TOUR_UPDATED, tour, true);
	}

	public boolean isRefreshingInventory() {
		return mIsRefreshingInventory;
	}

	public void setRefreshingInventory(boolean state) {
		mIsRefreshingInventory = state;
	}
	
	public Inventory getInventory() {
		return mInventory;
	}
	
	/**
	 * Dispatches EVENT_INVENTORY_UPDATED on every call, even when the same or a null inventory is
	 * passed.
	 */
	public void setInventory(Inventory inventory) {
		mInventory = inventory;
		
		dispatchEvent(EVENT_INVENTORY_UPDATED);
	}

	/**
	 * The first call keeps the passed object itself. Later calls copy each SKU detail and purchase
	 * of the new inventory into that first object, so after calls with A and then B, A holds the
	 * merged contents.
	 */
	public void setPartialInventory(Inventory inventory) {
		
		if(mPartialInventory == null) {
			mPartialInventory = inventory;
		} else {
			
			List<SkuDetails> allSkuDetails = inventory.getAllSkuDetails();
			
			for(SkuDetails skuDetails: allSkuDetails) {
				mPartialInventory.addSkuDetails(skuDetails);
			}
			
			List<Purchase> allPurchases = inventory.getAllPurchases();
			
			for(Purchase purchase: allPurchases) {
				mPartialInventory.addPurchase(purchase);
			}
			
		}
	}
	
	public Inventory getPartialInventory() {
		return mPartialInventory;
	}
	
	/**
	 * Lets the next setPartialInventory call start a fresh accumulation.
	 */
	public void clearPartialInventory() {
		mPartialInventory = null;
	}
	
	public boolean isTourPurchased(MYTTour tour) {
		// Reports false while no full inventory has been set.
		return mInventory == null ? false : mInventory.hasPurchase(tour.getSku());
	}

	/**
	 * Returns an empty list when no tours are stored; otherwise it gathers leaf SKUs in tree
	 * order.
	 */
	public List<String> getAllSkus() {
		
		List<String> allSkus = new ArrayList<String>();
		
		List<MYTTour> toursOffModel = getTours();

		if(toursOffModel != null) {
			getAllSkusRecursive(allSkus, toursOffModel);
		}
		
		return allSkus;
	}
	
	public void getAllSkusRecursive(List<String> allSkus, List<MYTTour> tours) {
		
		for(MYTTour tour: tours) {
			// Anything that is not a tour is treated as a group and recursed into, whether or not
			// it reports isGroup.
			if(tour.isTour()) {
				allSkus.add(tour.getSku());
			} else {
				getAllSkusRecursive(allSkus, tour.getTours());
			}
		}
	}

	public void wifiConnected() {
		if(MYTApplication.isDebugging()) {
			JSALogUtil.currentMethod("MYTApplicationModel | wifiConnected");
		}
		
		// Dispatches the event with a payload of true each time it is called; no connection state
		// is stored here.
		dispatchEvent(EVENT_WIFI_CONNECTED, true, true);
	}

	public void setUserLocation(Location userLocation) {
		mUserLocation = userLocation;
	}

	public Location getUserLocation() {
		return mUserLocation;
	}
}
