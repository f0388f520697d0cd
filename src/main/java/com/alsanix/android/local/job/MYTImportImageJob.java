package com.alsanix.android.local.job;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

import com.alsanix.android.util.MYTRaygunUtil;

import java.io.FileOutputStream;
import java.io.InputStream;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Imports an image from a content or file Uri: it is decoded no larger than needed, scaled to fit
 * the required size, turned upright and written as a JPEG to the destination path.
 */
public class MYTImportImageJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    public static final String EXTRA_DESTINATION_PATH = "EXTRA_DESTINATION_PATH";
    public static final String EXTRA_REQUIRED_WIDTH = "EXTRA_REQUIRED_WIDTH";
    public static final String EXTRA_REQUIRED_HEIGHT = "EXTRA_REQUIRED_HEIGHT";
    public static final String EXTRA_IS_REQUIRED_DENSITY_DPI = "EXTRA_IS_REQUIRED_DENSITY_DPI";

    /**
     * With isRequiredDensityDpi the required size is in dips and is scaled by the display density.
     */
    public static Bundle buildBundle(Uri imageUri, String destinationPath, int requiredWidth, int requiredHeight, boolean isRequiredDensityDpi) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_IMAGE_URI, imageUri);
        bundle.putString(EXTRA_DESTINATION_PATH, destinationPath);
        bundle.putInt(EXTRA_REQUIRED_WIDTH, requiredWidth);
        bundle.putInt(EXTRA_REQUIRED_HEIGHT, requiredHeight);
        bundle.putBoolean(EXTRA_IS_REQUIRED_DENSITY_DPI, isRequiredDensityDpi);
        return bundle;
    }

    @Override
    public Boolean execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        Uri imageUri = bundle.getParcelable(EXTRA_IMAGE_URI);
        // Density 2.0 with 100 by 50 dips gives 200 by 100 pixels; without the flag the sizes are
        // pixels.
        float scale = bundle.getBoolean(EXTRA_IS_REQUIRED_DENSITY_DPI) ? context.getResources().getDisplayMetrics().density : 1f;
        // The cast truncates, so 101 dips at density 1.5 becomes 151 pixels.
        int requiredWidth = (int) (bundle.getInt(EXTRA_REQUIRED_WIDTH) * scale);
        int requiredHeight = (int) (bundle.getInt(EXTRA_REQUIRED_HEIGHT) * scale);
        ContentResolver resolver = context.getContentResolver();

        // Read before the size check, because a sideways photo must be measured against swapped
        // sizes.
        int rotation = getRotation(resolver, imageUri);
        // For 90 or 270 degrees, a required 800 by 600 becomes 600 by 800, matching the image as
        // stored before rotation.
        if (rotation % 180 != 0) { // the required size is for the upright image
            int width = requiredWidth;
            requiredWidth = requiredHeight;
            requiredHeight = width;
        }

        // read the size only, then decode at the largest power of two reduction that still
        // covers the required size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This stream is used up by the bounds pass, so a fresh one is opened for the real decode.
        InputStream in = resolver.openInputStream(imageUri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        // A 4000 by 3000 image with a required 1000 by 700 stops at 4, giving 1000 by 750; a
        // factor of 8 would give 500 by 375, below the required size.
        while (options.outWidth / (options.inSampleSize * 2) >= requiredWidth
                && options.outHeight / (options.inSampleSize * 2) >= requiredHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();

        // Only ever shrinks, keeping the aspect ratio: 1000 by 750 into 1000 by 700 gives a factor
        // of 0.933, about 933 by 700. An image already smaller stays as it is.
        float fit = Math.min(1f, Math.min((float) requiredWidth / bitmap.getWidth(), (float) requiredHeight / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        // Rotation comes after scaling, so the upright result fits the size that was asked for.
        matrix.postRotate(rotation);
        // Filtering smooths the downscale.
        Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        FileOutputStream out = new FileOutputStream(bundle.getString(EXTRA_DESTINATION_PATH));
        // JPEG at quality 90 whatever the source format; the result is false if compress fails.
        boolean isSaved = image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        return isSaved;
    }

    /**
     * The orientation the media store recorded from the photo's EXIF data; 0 for other Uris.
     */
    private static int getRotation(ContentResolver resolver, Uri imageUri) {
        Cursor cursor = null;
        try {
            // A plain file Uri either throws here or gives no row, and both cases end in 0.
            cursor = resolver.query(imageUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The media store gives the orientation in degrees: 0, 90, 180 or 270.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            // not a media store image
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Any failure, such as an unreadable Uri or a bad path, gives false.
     */
    @Override
    public Boolean handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        MYTRaygunUtil.sendException(e);
        return false;
    }
}
