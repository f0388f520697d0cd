package com.alsanix.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.server.MYTTestServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The steps the tour tests share: from launch to the tours of the City Walks group, and the free
 * Waterfront Walk downloaded and opened from its row.
 */
public final class MYTTourSteps {
    /**
     * The tour is found by this row text in every step.
     */
    public static final String TOUR = "Waterfront Walk";

    private MYTTourSteps() {}

    public static MYTAppHost toTourList() throws IOException {
        // Started before the app launches.
        MYTTestServer.get();
        MYTAppHost host = new MYTAppHost();
        host.launch();
        MYTAppHost.tap(list(host), "City Walks");
        return host;
    }

    public static View list(MYTAppHost host) {
        // Each call runs the looper until home is shown, so it also waits out the work queued by a
        // tap.
        return host.runUntil(MYTHomeActivity.class).findViewById(R.id.parent_container);
    }

    /** Taps the tour's row to download it; the row is left showing the downloaded tour. */
    public static void download(MYTAppHost host) {
        MYTAppHost.tap(list(host), TOUR);
        // Runs again so the download finishes and the row shows the downloaded tour before it is
        // tapped again.
        list(host);
    }

    /** Taps the downloaded tour's row and waits until the stop screen has loaded the tour. */
    public static MYTTourStopActivity open(MYTAppHost host) throws Exception {
        MYTAppHost.tap(list(host), TOUR);
        return loaded(host);
    }

    /** Waits until the stop screen has loaded its tour. */
    public static MYTTourStopActivity loaded(MYTAppHost host) throws Exception {
        final MYTTourStopActivity activity = host.runUntil(MYTTourStopActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tour loads off the main thread; getTour stays null until that is done.
                return activity.getTour() != null;
            }
        });
        // Runs once more so the views set up after loading are in place.
        return host.runUntil(MYTTourStopActivity.class);
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s, checking every 20 ms; the main looper is idled between checks so
        // results posted from background threads get delivered.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
