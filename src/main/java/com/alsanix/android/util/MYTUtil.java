/*
 * Static helpers for showing dialog fragments, choosing and applying the app's language, launching
 * browser, email and dialer screens, and converting collection timestamps. The language methods
 * read the stored preference from the application model, where "_" means no preference, and fall
 * back to the device locale. setAppLanguage builds its locale from getPreferredMenuLanguage,
 * applies it to the shared resources and then broadcasts the change. The intent launchers and the
 * string parser log and report failures through MYTRaygunUtil instead of throwing.
 */
package com.alsanix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.core.MYTConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.meldavia.android.broadcast.JSABroadcastSender;

/**
 * MYTUtil
 * <p/>
 * Util functions that are specific to this project
 */
public class MYTUtil {

    public static final String DEFAULT_FRAGMENT_TAG = "dialog";
    public static final SimpleDateFormat COLLECTION_DATE_FORMATTER;

    static
    {
        // No locale or time zone is given, so the default ones are used; the trailing Z writes a
        // numeric offset such as +1200.
        COLLECTION_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    /**
     * Shows a {@link DialogFragment} with the default tag.
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialogFragment) {
        showDialogFragment(activity, dialogFragment, DEFAULT_FRAGMENT_TAG);
    }

    /**
     * Shows a {@link DialogFragment} with a custom tag.
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, tag);
        // Unlike commit(), this does not throw IllegalStateException after the activity has saved
        // its state, but the added dialog may then be missing when that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Whether or not the device is in a Right to Left language
     */
    @Deprecated
    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Whether or not the provided {@link Locale} is in a Right to Left language
     */
    @Deprecated
    public static boolean isRTL(Locale locale) {
        // Judges by the first character of the locale's display name, which is rendered in the
        // default locale; a name whose first letter is Hebrew or Arabic yields true.
        return Character.getDirectionality(locale.getDisplayName().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT;
    }

    /**
     * Get preferred language for menu item translations
     */
    public static String getPreferredMenuLanguage() {
        String preferredLanguageCode = MYTApplication.getApplicationModel().getPreferredLanguageCode();
        // With no preference, or one not in SUPPORTED_LANGUAGE_CODES, the raw device language code
        // is returned (for example "en"), without the mapping done in getDeviceLanguage.
        if (!preferredLanguageCode.equals("_")) {
            boolean foundMatchForSupportedLanguage = false;
            for (String languageCode : MYTConstants.SUPPORTED_LANGUAGE_CODES) {
                if (languageCode.equals(preferredLanguageCode)) {
                    foundMatchForSupportedLanguage = true;
                    break;
                }
            }

            if (foundMatchForSupportedLanguage) {
                return preferredLanguageCode;
            } else {
                return Locale.getDefault().getLanguage();
            }
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    /**
     * Get preferred language code
     */
    public static String getPreferredInfoPageLanguage() {
        String preferredLanguageCode = MYTApplication.getApplicationModel().getPreferredLanguageCode();
        if (preferredLanguageCode.equals("_")) {
            return getDeviceLanguage();
        } else {
            // Matching uses the app data's supported languages, and an unmatched preference yields
            // the app data's primary language rather than the device language. The device language
            // is used only when app data is not yet loaded.
            if (MYTApplication.getApplicationModel().getAppData() != null) {
                for (String languageCode : MYTApplication.getApplicationModel().getAppData().getSupportedLanguages()) {
                    if (languageCode.equals(preferredLanguageCode)) {
                        return preferredLanguageCode;
                    }
                }

                return MYTApplication.getApplicationModel().getAppData().mPrimaryLanguage;
            } else {
                return getDeviceLanguage();
            }
        }
    }

    /**
     * Sets the app's language.
     */
    public static void setAppLanguage() {
        String languageCode = getPreferredMenuLanguage();
        String countryCode = "";
        // Plain "zh" takes the device's country, so on a zh_TW device it stays Traditional.
        // "zh-Hans" and "zh-Hant" become zh with CN or TW, and any other code gets an empty
        // country.
        if (languageCode.equals("zh")) {
            countryCode = Locale.getDefault().getCountry();
        } else {
            switch (languageCode) {
                case "zh-Hans": // Simplified Chinese
                    languageCode = "zh";
                    countryCode = "CN";
                    break;
                case "zh-Hant": // Traditional Chinese
                    languageCode = "zh";
                    countryCode = "TW";
                    break;
            }
        }

        Locale newLocale = new Locale(languageCode, countryCode);
        Resources res = MYTApplication.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        // New language sets locale for String and Resource files
        Configuration conf = res.getConfiguration();
        // The shared Resources configuration is changed in place and then applied. Afterwards,
        // receivers of the LANGUAGE_PREF broadcast are told that the language changed.
        conf.locale = newLocale; // Locale assigned to locale object
        res.updateConfiguration(conf, dm);

        // Notify recipients that language preference has changed
        JSABroadcastSender.sendBroadcast(MYTApplication.getContext(), MYTApplicationModel.LANGUAGE_PREF);
    }

    private static String getDeviceLanguage() {
        String default_language = Locale.getDefault().getLanguage();
        // Java reports Hebrew under the legacy code "iw", so it is rewritten to "he".
        if (default_language.equals("iw")) {
            default_language = "he";
        }

        String locale = Locale.getDefault().toString();
        // Locale.toString gives forms such as "zh_TW". These map to "zh-Hans" or "zh-Hant", the
        // codes that setAppLanguage turns back into a language and a country. Other Chinese
        // variants keep "zh".
        switch (locale) {
            case "zh":
            case "zh_CN":
            case "zh_SG":
            case "zh_Hans":
            case "zh_Hans_CN":
            case "zh_Hans_HK":
            case "zh_Hans_MO":
            case "zh_Hans_SG":
                default_language = "zh-Hans";
                break;
            case "zh_TW":
            case "zh_HK":
            case "zh_MO":
            case "zh_Hant":
            case "zh_Hant_TW":
            case "zh_Hant_HK":
            case "zh_Hant_MO":
                default_language = "zh-Hant";
                break;
        }

        return default_language;
    }

    /**
     * Open a URI in the user's browser.
     */
    public static void openUrlInBrowser(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The activity is started from the application context rather than an activity, which
            // requires FLAG_ACTIVITY_NEW_TASK. The email and dialer launchers below do the same.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MYTApplication.getContext().startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }
    }

    /**
     * Open a mail intent to the specified email address.
     */
    public static void startEmailIntent(String emailAddress) {
        try {
            // fromParts puts the address in the scheme-specific part, giving a URI like
            // "mailto:address".
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MYTApplication.getContext().startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }
    }

    /**
     * Open a dialer intent with the entered telephone number.
     */
    public static void startPhoneIntent(String telePhoneNumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telePhoneNumber, null));
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MYTApplication.getContext().startActivity(phoneIntent);
        } catch (Exception e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }
    }

    public static boolean isTablet() {
        Context context = MYTApplication.getContext();
        return MYTApplication.getIsTablet(context);
    }

    public static String formatTime(long time) {
        // The long is boxed and formatted as epoch milliseconds, for example 0 becomes
        // 1970-01-01T00:00:00.000 shifted to the default time zone.
        return COLLECTION_DATE_FORMATTER.format(time);
    }

    public static long formatTime(String time) {
        // If parsing fails, the result stays 0, the same value as the epoch itself.
        long timeInLong = 0;
        try {
            Date date = COLLECTION_DATE_FORMATTER.parse(time);
            timeInLong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }

        return timeInLong;
    }

}
