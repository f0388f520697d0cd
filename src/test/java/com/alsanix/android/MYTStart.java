package com.alsanix.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alsanix.android.server.MYTTestServer;
import com.alsanix.android.ui.MYTHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (README, "Start the app"): the content server stand-in serves
 * stubs/server/content at the app's base.url, and the app runs from its launcher activity until
 * the home screen shows. Each screen reached is printed (activity, title, texts shown) and saved
 * as target/start-<screen>.png.
 * Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MYTStart {
    @Test
    public void start() throws Exception {
        // Each screen is captured just before another covers it or it is destroyed, so screens
        // passed on the way to home are saved too.
        MYTAppHost host = new MYTAppHost() {
            @Override
            protected void onLeave(Activity activity) {
                show(activity);
            }
        };
        System.out.println("Content server stand-in: " + MYTTestServer.get().getUrl());
        host.launch();
        show(host.runUntil(MYTHomeActivity.class));
    }

    private static void show(Activity activity) {
        // For example, MYTHomeActivity gives "home" and target/start-home.png. A screen reached
        // twice overwrites its own file.
        String screen = activity.getClass().getSimpleName().replaceFirst("^MYT", "").replaceFirst("Activity$", "").toLowerCase();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("  title: " + activity.getTitle());
        System.out.println("  shows: " + String.join(" | ", MYTAppHost.texts(decor)));

        // The decor must already be laid out: Bitmap.createBitmap throws when the width or height
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + screen + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("  screenshot: " + file.getPath());
    }
}
