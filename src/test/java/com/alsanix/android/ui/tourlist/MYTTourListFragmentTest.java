/*
 * Checks the group drill-down of the tour list and how the grid adapter treats a recycled cell.
 * The second test binds a cell to tour 0, then rebinds it to tour 1, whose large thumbnail is
 * null. It waits until tour 0's image has loaded through a separate request and gives the main
 * looper a second more. The cell must still show no bitmap.
 */
package com.alsanix.android.ui.tourlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.ui.MYTHomeActivity;
import com.alsanix.android.ui.MYTTourSteps;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MYTTourListFragmentTest {

    @Test
    public void aTappedGroupListsItsTours() {
        MYTAppHost host = new MYTAppHost();
        host.launch();
        View list = host.runUntil(MYTHomeActivity.class).findViewById(R.id.parent_container);

        MYTAppHost.tap(list, "City Walks");
        host.runUntil(MYTHomeActivity.class);

        // containsAll passes whatever other texts the list shows and in any order; only these
        // three must appear somewhere.
        assertTrue(MYTAppHost.texts(list).containsAll(Arrays.asList("Waterfront Walk", "Parliament Precinct", "$2.99")));
        // the free tour shows no price
        assertFalse(MYTAppHost.texts(list).toString().contains("$0"));
    }

    @Test
    public void aRecycledGridCellDropsTheImageStillLoadingForItsLastTour() throws Exception {
        MYTAppHost host = new MYTAppHost();
        host.launch();
        MYTHomeActivity home = host.runUntil(MYTHomeActivity.class);
        List<MYTTour> tours = MYTApplication.getApplicationModel().getTours().get(0).getTours();
        // With no large thumbnail, rebinding the cell to tour 1 starts no image load of its own,
        // so a bitmap seen in the cell later could only come from tour 0's load.
        tours.get(1).mThumbImageLarge = null;
        MYTTourGridAdapter adapter = new MYTTourGridAdapter(home, tours, 0);
        GridView grid = new GridView(home);

        // Universal Image Loader sets a cached bitmap directly during display, so clearing the
        // memory cache makes tour 0's image load asynchronously instead.
        ImageLoader.getInstance().clearMemoryCache();
        View cell = adapter.getView(0, null, grid);
        adapter.getView(1, cell, grid);
        // once the image has loaded elsewhere, the cell's own load is given a second to end
        final boolean[] loaded = new boolean[1];
        ImageLoader.getInstance().displayImage(tours.get(0).mThumbImageLarge, new ImageView(home), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded[0] = true;
            }
        });
        MYTTourSteps.waitFor(() -> loaded[0]);
        // Idles the main looper every 20 ms for about one second, so callbacks posted to it late
        // still run before the assertion.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.tour_imageview)).getDrawable()).getBitmap());
    }
}
