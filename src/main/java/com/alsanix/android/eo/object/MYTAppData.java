package com.alsanix.android.eo.object;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsanix.android.server.model.MYTJsonCollectionInfo;
import com.alsanix.android.server.model.MYTJsonGeoFence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.proguard.JSAKeep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 *  Class to hold data for the App as returned by the remote server
 */
@Root(name = "app", strict = false)
public class MYTAppData implements Serializable {

    // Constants
    private static final long serialVersionUID = 8693460409229162154L;

    // Members
    @Element(name = "id", required = false)
    @JsonProperty("id")
    public Integer mAppId;
    @Element(name = "account-id", required = false)
    @JsonProperty("account-id")
    public Integer mAccountId;
    @Element(name = "name", required = false)
    @JsonProperty("name")
    public String mName;
    @Element(name = "description", required = false)
    @JsonProperty("description")
    public String mDescription;
    @Element(name = "title-bar-color", required = false)
    @JsonProperty("title-bar-color")
    public String mTitleBarColor;
    @Element(name = "page-background-color", required = false)
    @JsonProperty("page-background-color")
    public String mPageBackgroundColor;
    @Element(name = "text-color", required = false)
    @JsonProperty("text-color")
    public String mTextColor;
    @Element(name = "accent-color", required = false)
    @JsonProperty("accent-color")
    public String mAccentColor;
    @Element(name = "start-button-color", required = false)
    @JsonProperty("start-button-color")
    public String mStartButtonColor;
    @Element(name = "download-button-color", required = false)
    @JsonProperty("download-button-color")
    public String mDownloadButtonColor;
    @Element(name = "delete-button-color", required = false)
    @JsonProperty("delete-button-color")
    public String mDeleteButtonColor;
    /**
     * The XML and JSON names differ: primary-language-code versus language.
     */
    @Element(name = "primary-language-code", required = false)
    @JsonProperty("language")
    public String mPrimaryLanguage;
    /**
     * In XML the codes sit as inline additional-language-code entries inside an
     * additional-language-codes element. In JSON they come from the supported_languages array.
     */
    @ElementList(entry = "additional-language-code", type = String.class, inline = true, required = false)
    @Path("additional-language-codes")
    @JsonProperty("supported_languages")
    public List<String> mSupportedLanguages;
    /**
     * XML only. No JSON key maps to this field, so for JSON data it is set only through
     * copyValues.
     */
    @Element(name = "forced-languages", required = false)
    public String mForcedLanguage;
    @Element(name = "token", required = false)
    @JsonProperty("token")
    public String mToken;
    @Element(name = "build-attributes", required = false)
    @JsonProperty("build_attributes")
    public String mBuildAttributes;
    @Element(name = "language-start-from-right", required = false)
    @JsonProperty("language_start_from_right")
    public Boolean mLanguageStartFromRight;
    // Flag to indicate if the location should be hidden
    @Element(name = "hide-location", required = false)
    @JsonProperty("hide_location")
    public Boolean mHideLocation;
    @Element(name = "custom-stop-css", required = false)
    @JsonProperty("custom_stop_css")
    public String mCustomStopCSS;
    @Element(name = "updated-at", required = false)
    @JsonProperty("updated_at")
    public String mUpdatedAt;

    /**
     * JSON-only members: no XML mapping exists for these lists, so XML parsing leaves them null,
     * and the getters return empty lists.
     */
    @JsonProperty("collections")
    public List<MYTJsonCollectionInfo> mCollections;
    @JsonProperty("tours")
    public List<MYTTour> mTours;
    @JsonProperty("pages")
    public List<MYTAppPage> mPages;
    @JsonProperty("geofences")
    public List<MYTJsonGeoFence> mGeoFences;
    // Collection licence key
    @JsonProperty("licence")
    public String mLicenceKey;

    // Allow direct assignment of sub json objects
    @JsonProperty("colors")
    public ColorsData mColorsData;
    /**
     * Holds the nested JSON images object. No XML mapping exists for it, so XML parsing leaves it
     * null.
     */
    @JsonProperty("images")
    public ImagesData mImagesData;

    /**
     * MYTJson Constructor
     */
    @JSAKeep
    public MYTAppData() {
        /* Required empty JSA constructor */
    }

    /**
     * Get the app pages or create a new array to return if the real data is null
     * @return a list of {@link MYTAppPage} pages if not null or an empty array
     */
    public List<MYTAppPage> getPages() {
        // The created list is stored back in the field, so items a caller adds to the returned
        // list stay on this object.
        if (null == mPages) {
            mPages = new ArrayList<>();
        }

        return mPages;
    }

    /**
     * Get the app tours or create a new array to return if the real data is null
     * @return a list of {@link MYTTour} tours if not null or an empty array
     */
    public List<MYTTour> getTours() {
        if (null == mTours) {
            mTours = new ArrayList<>();
        }

        return mTours;
    }

    /**
     * Get the supported languages or create a new array to return if the real data is null
     * @return a list of language codes if not null or an empty array
     */
    public List<String> getSupportedLanguages() {
        if (null == mSupportedLanguages) {
            mSupportedLanguages = new ArrayList<>();
        }

        return mSupportedLanguages;
    }

    /**
     * Same lazy rule as the other getters: never returns null, and the created list is kept in the
     * field.
     */
    public List<MYTJsonGeoFence> getGeoFences() {
        if (null == mGeoFences) {
            mGeoFences = new ArrayList<>();
        }

        return mGeoFences;
    }

    /**
     * Clear the pages, tours and geofences lists
     */
    public void clearLists() {
        // Nulling rather than clearing means the lists are released. The next getter call then
        // creates a fresh empty list.
        mPages = null;
        mTours = null;
        mGeoFences = null;
    }

    /**
     * Copy the token and forced language from another app data object, and any colors that are empty here
     * @param appData the source of the values to copy
     */
    public void copyValues(MYTAppData appData) {
        // The token and forced language are always overwritten, even when the source holds null,
        // unlike the colors below.
        mToken = appData.mToken;
        mForcedLanguage = appData.mForcedLanguage;

        // TextUtils.isEmpty treats both null and "" as unset, so a color set here is never
        // replaced, while an unset one takes the source's value, which may itself be null.
        if (TextUtils.isEmpty(mTitleBarColor)) {
            mTitleBarColor = appData.mTitleBarColor;
        }
        if (TextUtils.isEmpty(mPageBackgroundColor)) {
            mPageBackgroundColor = appData.mPageBackgroundColor;
        }
        if (TextUtils.isEmpty(mTextColor)) {
            mTextColor = appData.mTextColor;
        }
        if (TextUtils.isEmpty(mAccentColor)) {
            mAccentColor = appData.mAccentColor;
        }
        if (TextUtils.isEmpty(mDownloadButtonColor)) {
            mDownloadButtonColor = appData.mDownloadButtonColor;
        }
        if (TextUtils.isEmpty(mDeleteButtonColor)) {
            mDeleteButtonColor = appData.mDeleteButtonColor;
        }
        if (TextUtils.isEmpty(mStartButtonColor)) {
            mStartButtonColor = appData.mStartButtonColor;
        }
    }

    /**
     * Assign colors to the specific attributes from the multi colors data node
     */
    public void copyColorValues() {
        // When the colors node is present, all seven colors are replaced, including with null for
        // any key missing from that node. When it is absent, the flat color fields stay as they
        // were.
        if (null != mColorsData) {
            mTitleBarColor = mColorsData.mTitleBarColor;
            mPageBackgroundColor = mColorsData.mPageBackgroundColor;
            mTextColor = mColorsData.mTextColor;
            mAccentColor = mColorsData.mAccentColor;
            mDownloadButtonColor = mColorsData.mDownloadButtonColor;
            mDeleteButtonColor = mColorsData.mDeleteButtonColor;
            mStartButtonColor = mColorsData.mStartButtonColor;
        }
    }

    /**
     * Class representing the colors included in the app node
     */
    public static class ColorsData implements Serializable {

        // Constants
        private static final long serialVersionUID = 3564056771713645703L;

        // Members
        @JsonProperty("title_bar")
        public String mTitleBarColor;
        /**
         * Keys of the nested JSON colors object. They map one-to-one onto the flat color fields
         * through copyColorValues.
         */
        @JsonProperty("page_background")
        public String mPageBackgroundColor;
        @JsonProperty("text")
        public String mTextColor;
        @JsonProperty("accent")
        public String mAccentColor;
        @JsonProperty("start_button")
        public String mStartButtonColor;
        @JsonProperty("download_button")
        public String mDownloadButtonColor;
        @JsonProperty("delete_button")
        public String mDeleteButtonColor;

    }

    /**
     * Class representing the images included in the app node
     */
    public static class ImagesData implements Serializable {

        // Constants
        private static final long serialVersionUID = -5471095397274807282L;

        // Members
        @JsonProperty("loading_phone_portrait")
        public String mLoadingPhonePortrait;
        /**
         * Image values are kept as the raw strings given in the images node.
         */
        @JsonProperty("loading_tablet_portrait")
        public String mLoadingTabletPortrait;
        @JsonProperty("loading_tablet_landscape")
        public String mLoadingTabletLandscape;
        @JsonProperty("header_portrait")
        public String mHeaderPortrait;
        @JsonProperty("header_landscape")
        public String mHeaderLandscape;

    }

}
