/*
 * Checks that the application's first start queues the old-app upgrade service, that running that
 * service deletes a legacy tour zip, and that calling onCreate again queues no upgrade.
 */
package com.alsanix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.util.MYTFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MYTApplicationTest {

    @Test
    public void firstStartRunsTheOldAppUpgradeThroughItsServiceAndARestartDoesNot() throws Exception {
        MYTApplication app = MYTApplication.getApplication();
        Intent upgrade = startedService(app, MYTLocalJobUtil.UpgradeFromOldAppIntentService.class);
        assertNotNull(upgrade);
        File oldZip = new File(MYTFileUtil.getTourStorageFolderLegacy(), "tour_21.zip");
        assertTrue(oldZip.createNewFile());

        // on the service's own worker thread, as the system runs it
        Robolectric.buildIntentService(MYTLocalJobUtil.UpgradeFromOldAppIntentService.class, upgrade).create().startCommand(0, 1);
        // startCommand returns before the worker thread is done, so this polls every 10 ms and
        // fails if the zip still exists after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; oldZip.exists(); ) {
            assertTrue("old zip not deleted", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }

        // a restart finds the version stored
        ShadowLooper.idleMainLooper();
        app.onCreate();
        assertEquals(null, startedService(app, MYTLocalJobUtil.UpgradeFromOldAppIntentService.class));
    }

    /**
     * Drains the whole started-service queue and returns the last intent for the class, or null;
     * because the queue is emptied, the check after onCreate sees only services started by that
     * call.
     */
    private static Intent startedService(MYTApplication app, Class<?> serviceClass) {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())) {
                found = intent;
            }
        }
        return found;
    }
}
