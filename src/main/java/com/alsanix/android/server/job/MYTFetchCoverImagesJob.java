package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Fetches the cover and header images of every tour, groups included, into the image loader's
 * caches, then marks the images pre-cached so the model stops asking for this job.
 */
public class MYTFetchCoverImagesJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    private static final String EXTRA_TOURS = "EXTRA_TOURS";

    public static Bundle buildBundle(List<MYTTour> tours) {
        Bundle bundle = new Bundle();
        // Copied because the bundle needs an ArrayList, and any List is accepted.
        bundle.putParcelableArrayList(EXTRA_TOURS, new ArrayList<>(tours));
        return bundle;
    }

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        List<MYTTour> tours = bundle.getParcelableArrayList(EXTRA_TOURS);
        preCacheImages(tours);

        // Runs only after every image was attempted; an exception above skips it, so the model
        // still asks for the job.
        MYTApplication.getApplicationModel().clearImagesPreCached();
        return true;
    }

    private static void preCacheImages(List<MYTTour> tours) {
        for (MYTTour tour : tours) {
            // Each call catches its own failures, so one bad url does not stop the rest.
            MYTDownloadAppImagesJob.preCacheImage(tour.mThumbImageSmall);
            MYTDownloadAppImagesJob.preCacheImage(tour.mThumbImageMedium);
            MYTDownloadAppImagesJob.preCacheImage(tour.mThumbImageLarge);
            MYTDownloadAppImagesJob.preCacheImage(tour.mHeaderImagePortrait);
            MYTDownloadAppImagesJob.preCacheImage(tour.mHeaderImageLandscape);
            MYTDownloadAppImagesJob.preCacheImage(tour.mHeaderImagePhone);
            // Recurses into the tours of a group, so nested tours are fetched too.
            preCacheImages(tour.getTours());
        }
    }

    @Override
    public Boolean handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return false;
    }
}
