package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;
import java.io.FilenameFilter;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Runs once when no earlier version of this app is known, which is also every fresh install. The
 * old app's tour zips are useless to this one, so they are deleted; with nothing old there this
 * does nothing.
 */
public class MYTUpgradeFromOldAppJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        File folder = MYTFileUtil.getTourStorageFolderLegacy();
        // listFiles gives null when the folder is missing or not a directory.
        File[] zips = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".zip");
            }
        });

        // A missing folder, as on a fresh install, skips the loop.
        if (zips != null) {
            for (File zip : zips) {
                // The delete result is only logged; a file that stays does not stop the loop or
                // change the result.
                Log.i("MYT", "Deleting old tour file " + zip.getName() + ": " + zip.delete());
            }
        }

        // True even if some deletes failed.
        return true;
    }

    @Override
    public Boolean handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return false;
    }
}
