/*
 * Checks MYTColorPalette's light-theme decision for an app title bar given as eight-digit hex and
 * for a tour title bar given as a colour name, plus the tab colour derived from the app title bar.
 */
package com.alsanix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTTour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYTColorPaletteTest {

    @Test
    public void appDataWithALightEightDigitTitleBarGivesALightThemeAndItsTabColour() {
        MYTAppData appData = new MYTAppData();
        appData.mTitleBarColor = "#FFF4F0E4";
        MYTColorPalette palette = new MYTColorPalette(appData);

        assertFalse(palette.isDarkTheme());
        // The expected tab colour keeps the title bar's RGB, F4F0E4, and replaces its alpha of FF
        // with CC.
        assertEquals(0xCCF4F0E4, palette.getActionBarTabColor());
    }

    @Test
    public void aTourWithALightTitleBarGivesALightTheme() {
        MYTTour tour = new MYTTour();
        tour.mTitleBarColor = "white";

        assertFalse(new MYTColorPalette(tour, null).isDarkTheme());
    }
}
