/*
 * Refreshes the collection page JSON files in the app's internal files directory from the ones
 * packaged in the assets. It first deletes each internal file that isCollectionPage accepts, then
 * copies each matching entry at the root of the assets through MYTFileUtil, so a page dropped from
 * the assets does not linger. The Boolean result is true only when no exception is thrown and
 * every copy reports success.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.util.MYTFileUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;
import java.io.FilenameFilter;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

public class MYTCopyPackagedCollectionsJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    @Override
    public Boolean execute(Context context, Bundle unneeded, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // The bundle, handler and stoppable are ignored, so the static overload can be called
        // directly with only a Context.
        return execute(context);
    }

    public static Boolean execute(Context context) {
        // Starts true and is ANDed with each copy result, so a single failed copy makes the whole
        // result false.
        boolean success = true;

        try {
            // delete previous files
            File files = new File(context.getFilesDir().getPath());
            // listFiles returns null if the directory cannot be read; the loop would then throw,
            // and the catch returns false.
            File[] fileList = files.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return isCollectionPage(name);
                }
            });
            int numFilesDeleted = 0;
            for (File f : fileList) {
                // A file that fails to delete is only left out of the count; it does not set
                // success to false.
                if (f.delete()) {
                    numFilesDeleted++;
                }
            }
            if (MYTApplication.isDebugging()) {
                Log.d("tag", "Deleted " + numFilesDeleted + " collection files");
            }

            // list("") returns only the names at the root of the assets, so pages in asset
            // subfolders are not copied.
            String[] jsonFiles = context.getAssets().list("");
            for (int i = 0; i < jsonFiles.length; i++) {
                String pageFileName = jsonFiles[i];
                if (isCollectionPage(pageFileName)) {
                    // Using &= keeps copying after a failure: with three pages where the second
                    // fails, success goes true, true, false, false, and all three copies are still
                    // attempted.
                    success &= MYTFileUtil.copyFileFromAssets(context, pageFileName);
                }
            }

        } catch (Exception e) {
            Log.e("MYT", "Exception copying collection file", e);
            // Any exception stops the rest of the deletes or copies at that point, and the job
            // reports false.
            success = false;

            MYTRaygunUtil.sendException(e);
        }

        if (MYTApplication.isDebugging()) {
            Log.d("MYT", MYTCopyPackagedCollectionsJob.class.getSimpleName() + " copied assets: " + success);
        }
        return success;
    }

    @Override
    public Boolean handleException(Context context, Bundle inputs, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        e.printStackTrace();
        MYTRaygunUtil.sendException(e);
        return false;
    }

    private static boolean isCollectionPage(@NonNull String fileName) {
        // The match is case-sensitive on both ends: "collection_1.json" matches, while
        // "my_collection.json" and "collections.txt" do not.
        return fileName.startsWith("collection") && fileName.endsWith(".json");
    }

}
