package com.alsanix.android.ui.tourlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.ui.MYTHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MYTTourListFragmentTest {

    @Test
    public void aTappedGroupListsItsTours() {
        MYTAppHost host = new MYTAppHost();
        host.launch();
        View list = host.runUntil(MYTHomeActivity.class).findViewById(R.id.parent_container);

        MYTAppHost.tap(list, "City Walks");
        host.runUntil(MYTHomeActivity.class);

        assertTrue(MYTAppHost.texts(list).containsAll(Arrays.asList("Waterfront Walk", "Parliament Precinct", "$2.99")));
        // the free tour shows no price
        assertFalse(MYTAppHost.texts(list).toString().contains("$0"));
    }
}
