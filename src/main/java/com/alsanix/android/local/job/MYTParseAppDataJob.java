package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Parses the app JSON of one language from the files directory. It leaves the model alone: the
 * callers merge the result and set it themselves.
 */
public class MYTParseAppDataJob extends JSABackgroundJob.SimpleBackgroundJob<MYTAppData> {

    // The key MYTDownloadAppDataFileJob reads, so one bundle serves both jobs.
    private static final String LANGUAGE_EXTRA = "LANGUAGE_EXTRA";

    /**
     * A null code is allowed and selects the primary file.
     */
    public static Bundle buildBundle(String languageCode) {
        Bundle bundle = new Bundle();
        bundle.putString(LANGUAGE_EXTRA, languageCode);
        return bundle;
    }

    /**
     * A null code gives the primary file "app.json", a code gives e.g. "app_fr.json".
     */
    public static String getLanguageAppJsonFilename(String languageCode) {
        // Must give the same name the download job writes, or the parse finds no file.
        return languageCode == null ? "app.json" : "app_" + languageCode + ".json";
    }

    /**
     * A missing or bad file throws, and every caller catches it.
     */
    @Override
    public MYTAppData execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // A null bundle also selects the primary file.
        String languageCode = bundle == null ? null : bundle.getString(LANGUAGE_EXTRA);
        File file = new File(context.getFilesDir(), getLanguageAppJsonFilename(languageCode));
        // The whole file is read and mapped at once; unknown or bad content throws here.
        return MYTApplication.getJsonMapper().readValue(file, MYTAppData.class);
    }

    @Override
    public MYTAppData handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        // A null result means nothing was parsed.
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
