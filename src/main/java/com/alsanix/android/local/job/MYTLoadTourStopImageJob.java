package com.alsanix.android.local.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Makes a mutable copy of the current stop image, so the caller can work on it without touching
 * the image on screen.
 */
public class MYTLoadTourStopImageJob extends JSABackgroundJob.SimpleBackgroundJob<Bitmap> {

    public static final String EXTRA_STOP_IMAGE = "EXTRA_STOP_IMAGE";

    public static Bundle buildBundle(Bitmap currentStopImage) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_STOP_IMAGE, currentStopImage);
        return bundle;
    }

    @Override
    public Bitmap execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        Bitmap stopImage = bundle.getParcelable(EXTRA_STOP_IMAGE);
        // The copy is mutable ARGB_8888 whatever the source config, so the caller can draw on it
        // without touching the source bitmap.
        return stopImage.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public Bitmap handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        // Callers get null on any failure, including a missing image in the bundle.
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
