/*
 * A first launch goes from the splash screen to the home screen, which lists the packaged "City
 * Walks" group and applies the model's colour palette to the action bar. The bar's background
 * colours are read from private drawable fields by reflection.
 */
package com.alsanix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.util.MYTColorPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MYTSplashActivityTest {

    @Test
    public void firstLaunchEndsOnHomeWithThePackagedToursAndThePaletteOnTheBar() throws Exception {
        MYTAppHost host = new MYTAppHost();
        // launch returns the first activity, which must be the splash screen.
        assertTrue(host.launch() instanceof MYTSplashActivity);
        MYTHomeActivity home = host.runUntil(MYTHomeActivity.class);

        assertTrue(MYTAppHost.texts(home.findViewById(R.id.parent_container)).contains("City Walks"));

        MYTColorPalette palette = MYTApplication.getApplicationModel().getColorPalette();
        View bar = home.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // mBackground holds the title bar colour and mStackedBackground holds the tab colour.
        assertEquals(palette.getTitleBarColor(), color(bar, "mBackground"));
        assertEquals(palette.getActionBarTabColor(), color(bar, "mStackedBackground"));
        // The title view is found by the activity's own title text.
        TextView title = (TextView) MYTAppHost.find(home.findViewById(android.support.v7.appcompat.R.id.action_bar), home.getTitle());
        assertEquals(palette.getActionBarTextColor(), title.getCurrentTextColor());
    }

    /** The colour of the ColorDrawable in the field of the view. */
    private static int color(View view, String field) throws Exception {
        // Only the view's own class is searched, so a field declared in a superclass is not found.
        // The field must hold a ColorDrawable, or the cast fails.
        Field drawable = view.getClass().getDeclaredField(field);
        drawable.setAccessible(true);
        return ((ColorDrawable) drawable.get(view)).getColor();
    }
}
