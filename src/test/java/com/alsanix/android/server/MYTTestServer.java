package com.alsanix.android.server;

import com.alsanix.android.server.job.MYTBaseServerJob;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import server.ContentServer;

/**
 * The content server stand-in for the tests, at the base.url the build sets. Robolectric runs test
 * classes of the same config in one sandbox, where MYTBaseServerJob reads base.url once, so every
 * test that talks to the server takes this one and it is never stopped.
 */
public final class MYTTestServer {

    /**
     * One per sandbox, shared by every test class in it.
     */
    private static ContentServer sServer;

    private MYTTestServer() {}

    /**
     * Synchronized, so concurrent first calls start a single server. The server starts lazily, so
     * classes that never call get() start none.
     */
    public static synchronized ContentServer get() throws IOException {
        if (sServer == null) {
            // The build reserves the port and gives it to every test JVM as base.url.
            sServer = ContentServer.start(new File("stubs/server/content"), URI.create(MYTBaseServerJob.BASE_URL).getPort());
        }
        return sServer;
    }
}
