/*
 * Opens the Information tab from a fresh launch and taps its About entry. It then checks that the
 * dialog shown carries the page body as its message.
 */
package com.alsanix.android.ui.information;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.ui.MYTHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MYTInformationListFragmentTest {

    @Test
    public void anInfoPageOpensWithItsBody() {
        MYTAppHost host = new MYTAppHost();
        host.launch();
        MYTHomeActivity home = host.runUntil(MYTHomeActivity.class);

        MYTAppHost.tap(home.getWindow().getDecorView(), "Information");
        host.runUntil(MYTHomeActivity.class);
        MYTAppHost.tap(home.getWindow().getDecorView(), "About");
        host.runUntil(MYTHomeActivity.class);

        // getLatestDialog returns the most recently shown dialog, so any dialog shown after About
        // would be the one read here; trim drops whitespace around the rendered body.
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("This guide shows the city.", ((TextView) page.findViewById(android.R.id.message)).getText().toString().trim());
    }
}
