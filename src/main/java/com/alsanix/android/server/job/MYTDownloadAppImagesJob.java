package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Fetches the app's loading and header images into the image loader's caches, so the screens that
 * show them find them there.
 */
public class MYTDownloadAppImagesJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    private static final String EXTRA_IMAGES_DATA = "EXTRA_IMAGES_DATA";

    /**
     * The images data may be null when the app JSON has no images.
     */
    public static Bundle buildBundle(MYTAppData.ImagesData imagesData) {
        Bundle bundle = new Bundle();
        // ImagesData goes in as Serializable; a null value is stored as null.
        bundle.putSerializable(EXTRA_IMAGES_DATA, imagesData);
        return bundle;
    }

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        MYTAppData.ImagesData imagesData = (MYTAppData.ImagesData) bundle.getSerializable(EXTRA_IMAGES_DATA);
        // With no images data, nothing is fetched and the job still succeeds.
        if (imagesData != null) {
            preCacheImage(imagesData.mLoadingPhonePortrait);
            preCacheImage(imagesData.mLoadingTabletPortrait);
            preCacheImage(imagesData.mLoadingTabletLandscape);
            preCacheImage(imagesData.mHeaderPortrait);
            preCacheImage(imagesData.mHeaderLandscape);
        }
        // True even when single images failed, since preCacheImage only logs them.
        return true;
    }

    /**
     * Loads one image into the caches. An empty url is skipped and a failure is only logged, so
     * the other images are still fetched.
     */
    public static void preCacheImage(String url) {
        // Optional image fields arrive as null or "" and are skipped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Blocks until the image is loaded, so this must run off the main thread, as these
            // jobs do.
            MYTApplication.getImageLoader().loadImageSync(url);
        } catch (Exception e) {
            Log.e("MYT", "Error fetching image " + url, e);
        }
    }

    @Override
    public Boolean handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return false;
    }
}
