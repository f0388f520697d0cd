package com.alsanix.android.util;

import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.job.MYTBaseServerJob;

import java.io.File;
import java.io.IOException;

/**
 * Where a tour package is downloaded from and to.
 */
public final class MYTTourUtil {

    private MYTTourUtil() {}

    /**
     * The zip the tour package downloads into, "<tours folder>/<version group id>.zip". The name
     * has no version, so a partial download of an old version is the file an update replaces.
     */
    public static File latestNormativeTourFile(MYTTour tour) throws IOException {
        // For example, version group 42 gives "<tours folder>/42.zip", beside the folder 42 it
        // unzips into.
        return new File(MYTFileUtil.getTourStorageFolderLegacy(), tour.mVersionGroupID + ".zip");
    }

    public static String getDownloadUrl(MYTTour tour) {
        // Built from mID, while the file name uses mVersionGroupID. Every version of a group
        // downloads into the same file.
        return MYTBaseServerJob.BASE_URL + "/api/v2/tours/" + tour.mID + "/download";
    }
}
