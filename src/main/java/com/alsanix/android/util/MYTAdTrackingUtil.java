/*
 * Reports app-start conversions to ad-tracking libraries, using build attributes parsed from the
 * app data JSON. Each tracker returns early in debug builds, when the attributes are null, or when
 * the fields it needs are empty or turned off, so callers can invoke all of them unconditionally.
 */
package com.alsanix.android.util;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.moblin.pxl.MoblinTracker;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppData;

public class MYTAdTrackingUtil
{
    public static void trackFacebookConversion(BuildAttributes buildAttributes)
    {
        if (MYTApplication.isDebugging()) return;

        if (buildAttributes == null)
        {
            return;
        }

        // An empty id, or the literal placeholder id, is skipped so that unconfigured builds
        // report nothing.
        if (TextUtils.isEmpty(buildAttributes.facebook_app_id) || buildAttributes.facebook_app_id.equals("YOUR_FACEBOOK_APP_ID"))
        {
            //this id is never tracked to Facebook
            return;
        }

        AppEventsLogger.activateApp(MYTApplication.getContext(), buildAttributes.facebook_app_id);
    }

    public static void trackGoogleConversion(BuildAttributes buildAttributes)
    {
        if (MYTApplication.isDebugging()) return;

        if (buildAttributes == null)
        {
            return;
        }

        if (TextUtils.isEmpty(buildAttributes.google_conversion_id) || TextUtils.isEmpty(buildAttributes.google_conversion_label))
        {
            return;
        }

        // Reports the conversion with value "1"; the final false marks it as not repeatable.
        AdWordsConversionReporter.reportWithConversionId(MYTApplication.getContext(),
                                                         buildAttributes.google_conversion_id,
                                                         buildAttributes.google_conversion_label,
                                                         "1",
                                                         false);
    }

    public static void trackMoblinConversion(BuildAttributes buildAttributes, Activity metaInfoProvider)
    {
        if (MYTApplication.isDebugging()) return;

        if (buildAttributes == null)
        {
            return;
        }

        // The flag is a nullable Boolean, so a missing JSON key leaves it null; it is checked
        // before unboxing to avoid a NullPointerException.
        if (buildAttributes.moblin_sdk == null)
        {
            return;
        }

        if (!buildAttributes.moblin_sdk)
        {
            return;
        }

        MoblinTracker.trackAppStart(metaInfoProvider, false, false);
    }

    /**
     * Returns null when the model has no app data; Gson also returns null when the JSON string
     * itself is null.
     */
    public static BuildAttributes getBuildAttributes()
    {
        MYTAppData appData = MYTApplication.getApplicationModel().getAppData();

        if (appData == null)
        {
            return null;
        }

        Gson gson = new Gson();
        BuildAttributes buildAttributes = gson.fromJson(appData.mBuildAttributes, new TypeToken<BuildAttributes>()
        {
        }.getType());

        return buildAttributes;
    }

    /**
     * Field names match the JSON keys that Gson binds. The last two fields are not read in this
     * class.
     */
    public class BuildAttributes
    {
        public String facebook_app_id;
        public String google_conversion_id;
        public String google_conversion_label;
        public Boolean moblin_sdk;
        public String collections_title;
        public String disable_maps;
    }
}
