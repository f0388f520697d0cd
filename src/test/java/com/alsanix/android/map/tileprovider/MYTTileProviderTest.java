/*
 * Starts the test content server and checks that a tile provider built with a null tour returns
 * the bytes of the file under stubs/server/content/tiles laid out as zoom/x/y. For coordinates
 * with no such file, it returns NO_TILE.
 */
package com.alsanix.android.map.tileprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.alsanix.android.server.MYTTestServer;
import com.google.android.gms.maps.model.TileProvider;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYTTileProviderTest {

    @Test
    public void withoutATourTilesComeFromTheContentServer() throws Exception {
        MYTTestServer.get();
        MYTTileProvider provider = new MYTTileProvider(null);

        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/tiles/15/32293/20517.png")),
                provider.getTile(32293, 20517, 15).data);
        assertSame(TileProvider.NO_TILE, provider.getTile(0, 0, 1));
    }
}
