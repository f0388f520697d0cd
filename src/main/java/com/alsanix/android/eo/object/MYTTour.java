/*
 * Represents a tour or a group of tours. It is filled from JSON by Jackson, with a few map fields
 * from XML through Simple. ORMLite stores it as one row of TOUR_TABLE, and Java serialization or
 * an Android Parcel carries it between components. Sub-tours, stops and polylines come from
 * foreign collections, and the getters copy them once into cached lists. The tour's state is
 * worked out on each call from the price, a purchase lookup, in-memory download flags and whether
 * a partial download file exists on disk. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order.
 */
package com.alsanix.android.eo.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.util.MYTTourUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.meldavia.android.proguard.JSAKeep;
import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, Simple XML ignores elements that have no mapping, so only the zoom and
 * map-type fields are read from the XML.
 */
@DatabaseTable(tableName = "TOUR_TABLE")
@Root(strict = false, name = "tour")
public class MYTTour implements Serializable, Parcelable, Comparable<MYTTour> {

	/**
	 * Changing this value stops previously serialized MYTTour objects from being deserialized,
	 * because Java serialization checks it.
	 */
	private static final long serialVersionUID = 8036160321670998470L;
	/**
	 * isGroup and isTour compare mType against these exact strings, case-sensitively.
	 */
	public final static String TYPE_GROUP = "group";
	public final static String TYPE_TOUR = "tour";

	/**
	 * Column names used by the DatabaseField annotations below; queries can reuse them so the
	 * names stay in one place.
	 */
	public final static String PRIMARY_KEY_COLUMN = "primary_key";
	public final static String ID_COLUMN = "id";
	public final static String VERSION_GROUP_ID_COLUMN = "version_group_id";
	public final static String TYPE_COLUMN = "type";
	public final static String NAME_COLUMN = "name";
	public final static String DESCRIPTION_COLUMN = "description";
	public final static String LENGTH_MINUTES_COLUMN = "length_minutes";
	public final static String LENGTH_HOURS_COLUMN = "length_hours";
	public final static String LENGTH_DAYS_COLUMN = "length_days";
	public final static String POINT_COUNT_COLUMN = "point_count";
	public final static String HAS_AUDIO_COLUMN = "has_audio";
	public final static String LATEST_VERSION_COLUMN = "latest_version";
	public final static String LATITUDE_COLUMN = "latitude";
	public final static String LONGITUDE_COLUMN = "longitude";
	public final static String PRICE_COLUMN = "price";
	public final static String POSITION_COLUMN = "position";
	public final static String SIZE_COLUMN = "size";
	public final static String UPDATE_SIZE_COLUMN = "update_size";
	public final static String CURRENT_VERSION_COLUMN = "current_version";
	public final static String CURRENT_SIZE_COLUMN = "current_size";
	public final static String DOWNLOADED_COLUMN = "downloaded";
	public final static String THUMB_IMAGE_SMALL_COLUMN = "thumb_image_small_column";
	public final static String THUMB_IMAGE_MEDIUM_COLUMN = "thumb_image_medium_column";
	public final static String THUMB_IMAGE_LARGE_COLUMN = "thumb_image_large_column";
	public final static String HEADER_IMAGE_PORTRAIT_COLUMN = "header_image_portrait_column";
	public final static String HEADER_IMAGE_LANDSCAPE_COLUMN = "header_image_landscape_column";
	public final static String HEADER_IMAGE_PHONE_COLUMN = "header_image_phone_column";
	public final static String PREVIEW_MAP_URL_COLUMN = "preview_map_url";
	public final static String ZOOM_MIN_COLUMN = "zoom_min";
	public final static String ZOOM_MAX_COLUMN = "zoom_max";
	public final static String MAP_TYPE_COLUMN = "map_type";
	public final static String TILE_FILE_EXTENSION = "tile_file_extension";
	public final static String PARENT_TOUR_COLUMN = "parent_tour";
	public final static String PARENT_TOUR_ID_COLUMN = "parent_tour_id";
	public final static String AUDIO_COUNT_COLUMN = "audio_attachment_count";
	public final static String VIDEO_COUNT_COLUMN = "video_and_youtube_attachment_count";
	public final static String RELATED_STOPS_COLUMN = "related_stops";
	public final static String RELATED_POLYLINES_COLUMN = "related_polylines";
	public final static String RELATED_TOURS_COLUMN = "related_tours";
	public final static String LANGUAGE_RTL_COLUMN = "language_rtl";

	public final static String PAGE_BACKGROUND_COLOR_COLUMN = "page_background_color_column";
	public final static String TITLE_BAR_COLOR_COLUMN = "title_bar_color_column";
	public final static String TEXT_COLOR_COLUMN = "text_color_column";
	public final static String ACCENT_COLOR_COLUMN = "accent_color_column";
	public final static String DOWNLOAD_BUTTON_COLOR_COLUMN = "download_button_color_column";
	public final static String START_BUTTON_COLOR_COLUMN = "start_button_color_column";
	public final static String DELETE_BUTTON_COLOR_COLUMN = "delete_button_color_column";

	/**
	 * The database assigns this local key when the row is inserted. It is separate from mID, which
	 * comes from the JSON.
	 */
	@DatabaseField(columnName = PRIMARY_KEY_COLUMN, generatedId = true)
	public int mPrimaryKey;

	@JsonProperty("id")
	@DatabaseField(columnName = ID_COLUMN)
	public int mID;

	@JsonProperty("version_group_id")
	@DatabaseField(columnName = VERSION_GROUP_ID_COLUMN)
	public int mVersionGroupID;

	@JsonProperty("type")
	@DatabaseField(columnName = TYPE_COLUMN)
	public String mType;

	@JsonProperty("name")
	@DatabaseField(columnName = NAME_COLUMN)
	public String mName;

	@JsonProperty("formatted_description")
	@DatabaseField(columnName = DESCRIPTION_COLUMN)
	public String mDescription;

	@JsonProperty("length_minutes")
	@DatabaseField(columnName = LENGTH_MINUTES_COLUMN)
	public int mLengthMinutes;

	@JsonProperty("length_hours")
	@DatabaseField(columnName = LENGTH_HOURS_COLUMN)
	public int mLengthHours;

	@JsonProperty("length_days")
	@DatabaseField(columnName = LENGTH_DAYS_COLUMN)
	public int mLengthDays;

	@JsonProperty("point_count")
	@DatabaseField(columnName = POINT_COUNT_COLUMN)
	public int mPointCount;

	@JsonProperty("has_audio")
	@DatabaseField(columnName = HAS_AUDIO_COLUMN)
	public boolean mHasAudio;

	/**
	 * Has no JSON mapping. isUpdateAvailable compares it with mLatestVersion, which comes from the
	 * JSON "version" key.
	 */
	@DatabaseField(columnName = CURRENT_VERSION_COLUMN)
	public double mCurrentVersion;

	@JsonProperty("version")
	@DatabaseField(columnName = LATEST_VERSION_COLUMN)
	public double mLatestVersion;

	@JsonProperty("latitude")
	@DatabaseField(columnName = LATITUDE_COLUMN)
	public double mLatitude;

	@JsonProperty("longitude")
	@DatabaseField(columnName = LONGITUDE_COLUMN)
	public double mLongitude;
	
	@JsonProperty("language_start_from_right")
	@DatabaseField(columnName = LANGUAGE_RTL_COLUMN)
	public boolean mLanguageRTL;

	/**
	 * Kept as a string because the value may be a plain number such as "4.99" or a string that is
	 * already formatted; isFree and getFormattedPrice handle both forms.
	 */
	@JsonProperty("price")
	@DatabaseField(columnName = PRICE_COLUMN)
	public String mPrice;

	/**
	 * Used by compareTo and as the order column of mRelatedSubTours, so sub-tours load in
	 * ascending position.
	 */
	@JsonProperty("position")
	@DatabaseField(columnName = POSITION_COLUMN)
	public int mPosition;

	/**
	 * Total size in bytes. getFormattedDownloadSize shows it, and getUpdateSize subtracts
	 * mCurrentSize from it.
	 */
	@DatabaseField(columnName = SIZE_COLUMN)
	public long mSize;

	@DatabaseField(columnName = UPDATE_SIZE_COLUMN)
	public long mUpdateSize;

	@DatabaseField(columnName = CURRENT_SIZE_COLUMN)
	public long mCurrentSize;

	/**
	 * Defaults to false. When true, getDownloadedState reports STARTABLE, and getPolylines may
	 * include the related polylines.
	 */
	@DatabaseField(columnName = DOWNLOADED_COLUMN)
	public boolean mDownloaded = false;

	/**
	 * Foreign reference to the parent row. It is transient, so Java serialization skips it; the
	 * parent's int id is also kept in its own column, mParentTourId.
	 */
	@DatabaseField(columnName = PARENT_TOUR_COLUMN, foreign = true)
	public transient MYTTour mParentTour;

	@DatabaseField(columnName = PARENT_TOUR_ID_COLUMN)
	public int mParentTourId;

	@DatabaseField(columnName = THUMB_IMAGE_SMALL_COLUMN)
	@JsonProperty("image_square")
	public String mThumbImageSmall;

	@JsonProperty("cover_image_small_url")
	@DatabaseField(columnName = THUMB_IMAGE_MEDIUM_COLUMN)
	public String mThumbImageMedium;

	@JsonProperty("image_large")
	@DatabaseField(columnName = THUMB_IMAGE_LARGE_COLUMN)
	public String mThumbImageLarge;

	@DatabaseField(columnName = HEADER_IMAGE_PORTRAIT_COLUMN)
	public String mHeaderImagePortrait;

	@DatabaseField(columnName = HEADER_IMAGE_LANDSCAPE_COLUMN)
	public String mHeaderImageLandscape;

	@DatabaseField(columnName = HEADER_IMAGE_PHONE_COLUMN)
	public String mHeaderImagePhone;

	@DatabaseField(columnName = PREVIEW_MAP_URL_COLUMN)
	public String mPreviewMapUrl;

	/**
	 * These flags have no DatabaseField, so they live only in memory. They are not transient, so
	 * Java serialization keeps them, and the Parcel code copies them as well.
	 */
	private boolean mDownloading;
	private boolean mInitialisingDownload;
	private boolean mInstalling;

	/**
	 * Optional XML elements; when absent, the int fields keep 0 and mMapType stays null.
	 */
	@DatabaseField(columnName = ZOOM_MIN_COLUMN)
	@Element(required = false, name = "zoom-min")
	public int mZoomMin;

	@DatabaseField(columnName = ZOOM_MAX_COLUMN)
	@Element(required = false, name = "zoom-max")
	public int mZoomMax;

	@DatabaseField(columnName = MAP_TYPE_COLUMN)
	@Element(required = false, name = "map-type")
	public String mMapType;

	@DatabaseField(columnName = TILE_FILE_EXTENSION)
	public String mTileFileExtension;

	@JsonProperty("audio_attachment_count")
	@DatabaseField(columnName = AUDIO_COUNT_COLUMN)
	public int mAudioCount;

	@JsonProperty("video_and_youtube_attachment_count")
	@DatabaseField(columnName = VIDEO_COUNT_COLUMN)
	public int mVideoCount;

	/**
	 * Filled from the JSON "items" array, or loaded eagerly from the database in position order.
	 * readObject and the Parcel constructor also replace it.
	 */
	@JsonProperty("items")
	@ForeignCollectionField(eager = true, orderColumnName = POSITION_COLUMN, columnName = RELATED_TOURS_COLUMN)
	public Collection<MYTTour> mRelatedSubTours;

	@DatabaseField(columnName = PAGE_BACKGROUND_COLOR_COLUMN)
	public String mPageBackgroundColor;

	@DatabaseField(columnName = TITLE_BAR_COLOR_COLUMN)
	public String mTitleBarColor;

	@DatabaseField(columnName = TEXT_COLOR_COLUMN)
	public String mTextColor;

	@DatabaseField(columnName = ACCENT_COLOR_COLUMN)
	public String mAccentColor;

	@DatabaseField(columnName = DOWNLOAD_BUTTON_COLOR_COLUMN)
	public String mDownloadButtonColor;

	@DatabaseField(columnName = START_BUTTON_COLOR_COLUMN)
	public String mStartButtonColor;

	@DatabaseField(columnName = DELETE_BUTTON_COLOR_COLUMN)
	public String mDeleteButtonColor;

	/**
	 * Nested fields for the colors
	 */

	@JsonProperty("colors")
	public ColorsData mColorsData;

	// Constructors

	@JSAKeep
	public MYTTour() {

	}

	/**
	 * JSON-only holder for the nested "colors" object. It has no database columns; the tour's flat
	 * color fields are the ones that get stored.
	 */
	public static class ColorsData implements Serializable {

		private static final long serialVersionUID = 8501677358490764568L;

		@JsonProperty("page_background")
		public String mPageBackgroundColor;

		@JsonProperty("title_bar")
		public String mTitleBarColor;

		@JsonProperty("text")
		public String mTextColor;

		@JsonProperty("accent")
		public String mAccentColor;

		@JsonProperty("download_button")
		public String mDownloadButtonColor;

		@JsonProperty("start_button")
		public String mStartButtonColor;

		@JsonProperty("delete_button")
		public String mDeleteButtonColor;

	}

	/**
	 * Nested fields for the images (sent as JSON object when decoded from the tour JSON)
	 */

	@JsonProperty("images")
	public ImagesData mImagesData;

	/**
	 * Nested fields for the Android-specific data (sent as JSON object when decoded from the tour JSON)
	 */

	@JsonProperty("android")
	public PlatformData mPlatformData;

	/**
	 * Caches built on the first call to each getter. They are transient, so after deserialization
	 * they are null and get rebuilt from the related collections.
	 */
	private transient List<MYTTourStop> mTourStops;
	private transient List<MYTTour> mTours;
	private transient List<MYTPolyline> mPolylines;

	/**
	 * Loaded lazily and ordered by the stop's position column. It is transient, so it is not part
	 * of Java serialization.
	 */
	@ForeignCollectionField(columnName = RELATED_STOPS_COLUMN, eager = false, orderColumnName = MYTTourStop.POSITION_COLUMN)
	public transient Collection<MYTTourStop> mRelatedTourStops;

	@ForeignCollectionField(columnName = RELATED_POLYLINES_COLUMN, eager = false)
	public transient Collection<MYTPolyline> mRelatedPolylines;

	// Custom getters and setters

	public List<MYTTourStop> getTourStops() {
		// Built only once; after that the cached list is returned unchanged, so later changes to
		// mRelatedTourStops do not appear in it. Stops where isSubStop returns true are left out:
		// three related stops, one of them a sub-stop, give a list of two.
		if (mTourStops == null) {
			mTourStops = new ArrayList<>();
			if (!JSAArrayUtil.isEmpty(mRelatedTourStops)) {
				for (MYTTourStop stop : mRelatedTourStops) {
					if (!stop.isSubStop()) {
						mTourStops.add(stop);
					}
				}
			}
		}
		return mTourStops;
	}

	/**
	 * Synchronized because the model's background save also builds the list, through writeObject.
	 */
	public synchronized List<MYTTour> getTours() {
		// Copies mRelatedSubTours into a new list the first time; with no related sub-tours the
		// result is an empty list, never null.
		if (mTours == null) {
			mTours = new ArrayList<MYTTour>();
			if (!JSAArrayUtil.isEmpty(mRelatedSubTours)) {
				mTours.addAll(mRelatedSubTours);
			}
		}
		return mTours;
	}

	public List<MYTPolyline> getPolylines() {
		// The isDownloaded check is made only when the list is first built. If this is called
		// before download, the cached empty list stays empty after mDownloaded becomes true.
		if (mPolylines == null) {
			mPolylines = new ArrayList<>();
			if (isDownloaded() && !JSAArrayUtil.isEmpty(mRelatedPolylines)) {
				mPolylines.addAll(mRelatedPolylines);
			}
		}
		return mPolylines;
	}

	// Custom methods

	@Override
	public int compareTo(MYTTour another) {
		// Sorts by ascending mPosition: positions 2 and 5 give -3, so position 2 comes first.
		return mPosition - another.mPosition;
	}

	public boolean isUpdateAvailable() {
		// For example, current 1.0 and latest 1.2 returns true. A fresh object whose current
		// version is still the default 0.0 reports an update whenever the latest version is above
		// zero.
		return mCurrentVersion < mLatestVersion;
	}

	public long getUpdateSize() {
		// Returns 0 when there is no update. Otherwise it returns the byte difference: a size of
		// 50,000,000 and a current size of 42,000,000 give 8,000,000.
		if (!isUpdateAvailable()) {
			return 0;
		}
		return mSize - mCurrentSize;
	}

	public String getFormattedDownloadSize() {
		// Android's Formatter turns the byte count into a short string with units, such as "50
		// MB", using the application context.
		return Formatter.formatFileSize(MYTApplication.getContext(), mSize);
	}

	public String getFormattedResumeDownloadSize() {
		try {
			// Builds "downloaded/total", for example "12 MB/50 MB", from the partial download file
			// on disk. It returns an empty string when the file does not exist or the file lookup
			// throws IOException.
			File outputFile = MYTTourUtil.latestNormativeTourFile(this);
			if (outputFile.exists()) {
				String downloadedString = Formatter.formatFileSize(MYTApplication.getContext(), outputFile.length());
				String totalString = getFormattedDownloadSize();
				return downloadedString + "/" + totalString;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public long getDownloadedSize() {
		try {
			// Bytes of the partial download file already on disk; 0 when the file is absent or the
			// lookup fails.
			File outputFile = MYTTourUtil.latestNormativeTourFile(this);
			if (outputFile.exists()) {
				return outputFile.length();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isGroup() {
		// mType must not be null here, since equals is called on it.
		return mType.equals(TYPE_GROUP);
	}

	public boolean isTour() {
		return mType.equals(TYPE_TOUR);
	}

	public boolean isFree() {
		// A null or empty price counts as free. Numeric zero strings such as "0" or "0.00" parse
		// to 0f and also count as free. A formatted string such as "$1.99" fails to parse and
		// falls through to false.
		if (TextUtils.isEmpty(mPrice)) {
			return true;
		}
		try {
			if (Float.valueOf(mPrice).equals(0f)) {
				return true;
			}
		} catch (NumberFormatException f) {
			// Just means the string is not a valid float
			// Typically this happens if the price is presented as a formatted string
		}
		return false;
	}

	public boolean isPurchased() {
		return MYTApplication.getApplicationModel().isTourPurchased(this);
	}

	public String getFormattedPrice() {
		String price = "";
		// Only the exact string "0.0" counts as no price here. A numeric string such as "4.99"
		// becomes "$4.99", and a string that does not parse as a number is returned as it is.
		if (mPrice != null && !mPrice.equals("0.0")) {
			price = mPrice;
			// Check if the price is a number - if so, add a dollar sign - if not, it is probably correctly formatted by the server
			try {
				Double.parseDouble(price);
				price = "$" + price;
			} catch (NumberFormatException f) {
			}
		}
		return price;
	}

	public String getFormattedTourDuration() {
		String formattedDurationString = "";
		// Without days, hours and zero-padded minutes are joined: 1 h 5 min gives "1h 05m", 45 min
		// gives "45m", 2 h 0 min gives "2h " with a trailing space, and all zeros give "". With
		// days, minutes are dropped.
		if (mLengthDays == 0) {
			String hourString = mLengthHours == 0 ? "" : mLengthHours + "h ";
			String minString = mLengthMinutes == 0 ? "" : String.format("%02d", mLengthMinutes) + "m";
			formattedDurationString = hourString + minString;
		} else {
			StringBuilder builder = new StringBuilder();
			// getQuantityString picks the plural form for the count and fills the count into the
			// string, for example 2 days plus 3 hours joined as "2 days, 3 hours".
			builder.append(MYTApplication.getContext().getResources().getQuantityString(R.plurals.d_days, mLengthDays, mLengthDays));
			if (mLengthHours != 0) {
				builder.append(", ").append(MYTApplication.getContext().getResources().getQuantityString(R.plurals.d_hours, mLengthHours, mLengthHours));
			}
			formattedDurationString = builder.toString();
		}
		return formattedDurationString;
	}

	/**
	 * An alternative to mPointCount
	 */
	public int getStopCount() {
		// Counts only the stops from getTourStops, so sub-stops are already excluded, and of those
		// only the ones with a stop number above zero.
		int numStops = 0;
		for (MYTTourStop stop : getTourStops()) {
			if (stop.getStopNumber() > 0) {
				numStops++;
			}
		}
		return numStops;
	}

	public int getPositionCount() {
		return getTourStops().size();
	}

	public MYTTourStop getLastStop() {
		// Requires at least one stop; with an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		return getTourStops().get(getTourStops().size() - 1);
	}

	public boolean isLastStop(MYTTourStop stop) {
		// Matches by position rather than by object identity, so a separate copy of the last stop
		// still matches.
		return stop.getPosition() == getLastStop().getPosition();
	}

	public TourState getCurrentState() {
		// Free tours skip the purchase lookup. A paid tour that has not been purchased is
		// PURCHASABLE whatever its download flags say.
		if (isFree()) {
			return getDownloadedState();
		} else {
			return isPurchased() ? getDownloadedState() : TourState.PURCHASABLE;
		}
	}

	public TourState getDownloadedState() {
		// The order of checks sets precedence: initialising, downloaded, installing, downloading,
		// resumable file, then downloadable. For example, if mDownloaded and mDownloading are both
		// true, the result is STARTABLE.
		return isInitialisingDownload() ? TourState.INITIALISING_DOWNLOAD : isDownloaded() ? TourState.STARTABLE : isInstalling() ? TourState.INSTALLING : isDownloading() ? TourState.DOWNLOADING : canResumeDownload() ? TourState.RESUME_DOWNLOAD : TourState.DOWNLOADABLE;
	}

	public boolean isDownloaded() {
		return mDownloaded;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	/**
	 * Changes only the in-memory flag; getDownloadedState reads it on its next call.
	 */
	public void setDownloading(boolean downloading) {
		mDownloading = downloading;
	}

	public boolean isInitialisingDownload() {
		return mInitialisingDownload;
	}

	public void setInitialisingDownload(boolean initialising) {
		mInitialisingDownload = initialising;
	}

	public boolean isInstalling() {
		return mInstalling;
	}

	public void setInstalling(boolean installing) {
		mInstalling = installing;
	}

	public boolean canResumeDownload() {
		try {
			// Any existing partial download file counts as resumable; any exception during the
			// lookup gives false.
			File outputFile = MYTTourUtil.latestNormativeTourFile(this);
			if (outputFile.exists()) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteExistingZipFile() {
		try {
			// Deletes the partial download file when it exists. This returns false on every path,
			// so the result of File.delete is not reported to the caller.
			File outputFile = MYTTourUtil.latestNormativeTourFile(this);
			if (outputFile.exists()) {
				outputFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getSku() {
		// Joins the app package name, ".tour_" and mVersionGroupID: package "a.b" with group 17
		// gives "a.b.tour_17". Tours that share a version group id therefore share a SKU.
		return JSAApplicationUtil.getAppPackageInfo(MYTApplication.getContext()).packageName + ".tour_" + mVersionGroupID;
	}

	public Pair<Integer, Integer> getZoomLimits() {
		// The first value is the minimum zoom and the second is the maximum.
		return new Pair<Integer, Integer>(mZoomMin, mZoomMax);
	}

	// Serializable

	public static class ImagesData implements Serializable {

		private static final long serialVersionUID = -5471095397274807282L;

		/**
		 * JSON-only holder for the nested "images" object; none of its fields are stored in the
		 * database.
		 */
		@JsonProperty("image_square")
		public String mThumbSmall;

		@JsonProperty("image_large")
		public String mThumbLarge;

		@JsonProperty("header_portrait")
		public String mHeaderPortrait;

		@JsonProperty("header_landscape")
		public String mHeaderLandscape;
	}

	/**
	 * JSON-only holder for the "android" object. Its sizes are ints, while the tour's own size
	 * fields are longs.
	 */
	public static class PlatformData implements Serializable {
		
		private static final long serialVersionUID = 8630841685357075044L;

		@JsonProperty("cover_image_large_url")
		public String mCoverImageLargeUrl;

		@JsonProperty("cover_image_small_url")
		public String mCoverImageSmallUrl;

		@JsonProperty("preview_map_url")
		public String mPreviewMapUrl;

		@JsonProperty("size")
		public int mSize;

		@JsonProperty("update_size")
		public int mUpdateSize;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Writes the non-transient fields first and then appends the getTours() list; readObject
		// reads back in this same order.
		oos.defaultWriteObject();
		oos.writeObject(getTours());
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// The appended list replaces mRelatedSubTours as a plain list. mTours is transient and
		// stays null until getTours rebuilds it from this list.
		mRelatedSubTours = (List<MYTTour>) ois.readObject();
	}

	// Parcelable

	public static Parcelable.Creator<MYTTour> CREATOR = new Parcelable.Creator<MYTTour>() {

		@Override
		public MYTTour createFromParcel(Parcel source) {
			// Hands off to the private constructor, which reads the fields in the order
			// writeToParcel wrote them.
			return new MYTTour(source);
		}

		@Override
		public MYTTour[] newArray(int size) {
			return new MYTTour[size];
		}
	};

	@Override
	public int describeContents() {
		// The parcel carries no file descriptors, so no flags are returned.
		return 0;
	}

	// Whenever any changes are made to this class, the CREATOR constructor must also be updated
	private MYTTour(Parcel in) {

		// Reads must match writeToParcel exactly in order and type. Fields that are not parcelled,
		// such as mParentTour, mParentTourId, the stop and polyline collections and the nested
		// JSON holders, come back null or 0.
		mPrimaryKey = in.readInt();
		mID = in.readInt();
		mType = in.readString();
		mVersionGroupID = in.readInt();
		mName = in.readString();
		mDescription = in.readString();
		mLengthMinutes = in.readInt();
		mLengthHours = in.readInt();
		mLengthDays = in.readInt();
		mPointCount = in.readInt();
		// Booleans travel as single bytes; any nonzero byte reads as true.
		mHasAudio = in.readByte() != 0;
		mCurrentVersion = in.readDouble();
		mLatestVersion = in.readDouble();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mLanguageRTL = in.readByte() != 0;
		mPrice = in.readString();
		mPosition = in.readInt();
		mSize = in.readLong();
		mUpdateSize = in.readLong();
		mCurrentSize = in.readLong();
		mThumbImageSmall = in.readString();
		mThumbImageMedium = in.readString();
		mThumbImageLarge = in.readString();
		mHeaderImagePortrait = in.readString();
		mHeaderImageLandscape = in.readString();
		mHeaderImagePhone = in.readString();
		mPreviewMapUrl = in.readString();
		mDownloaded = in.readByte() != 0;
		mDownloading = in.readByte() != 0;
		mInitialisingDownload = in.readByte() != 0;
		mInstalling = in.readByte() != 0;
		mZoomMin = in.readInt();
		mZoomMax = in.readInt();
		mMapType = in.readString();
		mTileFileExtension = in.readString();
		mAudioCount = in.readInt();
		mVideoCount = in.readInt();
		// Reads the array written by writeArray, loading each sub-tour with this class's loader,
		// and comes back as an ArrayList.
		mRelatedSubTours = in.readArrayList(MYTTour.class.getClassLoader());

		mPageBackgroundColor = in.readString();
		mTitleBarColor = in.readString();
		mTextColor = in.readString();
		mAccentColor = in.readString();
		mDownloadButtonColor = in.readString();
		mStartButtonColor = in.readString();
		mDeleteButtonColor = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Must stay in step with the Parcel constructor; adding, removing or reordering a write
		// here requires the same change there.
		dest.writeInt(mPrimaryKey);
		dest.writeInt(mID);
		dest.writeString(mType);
		dest.writeInt(mVersionGroupID);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeInt(mLengthMinutes);
		dest.writeInt(mLengthHours);
		dest.writeInt(mLengthDays);
		dest.writeInt(mPointCount);
		dest.writeByte((byte) (mHasAudio ? 1 : 0));
		dest.writeDouble(mCurrentVersion);
		dest.writeDouble(mLatestVersion);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeByte((byte) (mLanguageRTL ? 1 : 0));
		dest.writeString(mPrice);
		dest.writeInt(mPosition);
		dest.writeLong(mSize);
		dest.writeLong(mUpdateSize);
		dest.writeLong(mCurrentSize);
		dest.writeString(mThumbImageSmall);
		dest.writeString(mThumbImageMedium);
		dest.writeString(mThumbImageLarge);
		dest.writeString(mHeaderImagePortrait);
		dest.writeString(mHeaderImageLandscape);
		dest.writeString(mHeaderImagePhone);
		dest.writeString(mPreviewMapUrl);
		dest.writeByte((byte) (mDownloaded ? 1 : 0));
		dest.writeByte((byte) (mDownloading ? 1 : 0));
		dest.writeByte((byte) (mInitialisingDownload ? 1 : 0));
		dest.writeByte((byte) (mInstalling ? 1 : 0));
		dest.writeInt(mZoomMin);
		dest.writeInt(mZoomMax);
		dest.writeString(mMapType);
		dest.writeString(mTileFileExtension);
		dest.writeInt(mAudioCount);
		dest.writeInt(mVideoCount);
		// Writes getTours() rather than the raw collection, so the cached list is built if needed.
		// Each sub-tour is written through its own writeToParcel.
		dest.writeArray(getTours().toArray());

		dest.writeString(mPageBackgroundColor);
		dest.writeString(mTitleBarColor);
		dest.writeString(mTextColor);
		dest.writeString(mAccentColor);
		dest.writeString(mDownloadButtonColor);
		dest.writeString(mStartButtonColor);
		dest.writeString(mDeleteButtonColor);

	}

	public static enum TourState {
		/**
		 * The order of the constants here does not matter for precedence; getDownloadedState's
		 * chain of checks decides which state wins.
		 */
		PURCHASABLE, DOWNLOADABLE, INITIALISING_DOWNLOAD, DOWNLOADING, INSTALLING, STARTABLE, RESUME_DOWNLOAD,
	}

}
