package com.alsanix.android.map.tileprovider;

import android.util.Log;

import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.job.MYTBaseServerJob;
import com.alsanix.android.util.MYTFileUtil;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Map tiles of a downloaded tour, from its "tiles" folder (named as in MYTMapUtil.MyTileSource);
 * with no tour, the online tiles of the content server.
 */
public class MYTTileProvider implements TileProvider {

    private static final String LOG_TAG = "MYTTileProvider";
    /**
     * Tiles are sent as 256 by 256, the Maps tile size.
     */
    private static final int TILE_SIZE = 256;

    private final MYTTour mTour;

    public MYTTileProvider(MYTTour tour) {
        mTour = tour;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        try {
            InputStream in;
            if (mTour != null) {
                // Locale.US keeps the numbers in ASCII digits, so zoom 15, x 100 and y 200 give
                // "map_image_z15x100y200" followed by the tour's tile extension.
                File file = new File(MYTFileUtil.getTourStorageFolder(mTour.mVersionGroupID), "tiles" + File.separator
                        + String.format(Locale.US, "map_image_z%1$dx%2$dy%3$d", zoom, x, y) + mTour.mTileFileExtension);
                // A downloaded tour never falls back to online tiles; a missing file is simply no
                // tile.
                if (!file.exists()) {
                    return NO_TILE;
                }
                in = new FileInputStream(file);
            } else {
                in = new URL(MYTBaseServerJob.BASE_URL + "/tiles/" + zoom + "/" + x + "/" + y + ".png").openStream();
            }
            // readBytes closes the stream for both sources.
            return new Tile(TILE_SIZE, TILE_SIZE, readBytes(in));
        } catch (IOException e) {
            Log.w(LOG_TAG, "No tile z" + zoom + " x" + x + " y" + y, e);
            return NO_TILE;
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads until end of stream, so the whole tile is in memory before the Tile is built.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
