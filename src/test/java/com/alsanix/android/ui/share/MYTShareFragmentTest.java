/*
 * Shares a downloaded tour stop and then a whole tour, checking the intent each share starts. The
 * first test registers a composer activity under MYTShareActivity.TWITTER_PACKAGE, so the stop
 * share goes out as ACTION_SEND to that package with text and an image stream. The second test
 * registers nothing, and reads the text and url from the data URI of the intent that gets started.
 */
package com.alsanix.android.ui.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alsanix.android.MYTAppHost;
import com.alsanix.android.R;
import com.alsanix.android.ui.MYTShareActivity;
import com.alsanix.android.ui.MYTTourStopActivity;
import com.alsanix.android.ui.MYTTourSteps;
import com.alsanix.android.ui.dialog.MYTShareSelectionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MYTShareFragmentTest {

    @Test
    public void aStopIsSharedToTwitterWithTheMessageLinkAndChosenImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName twitter = new ComponentName(MYTShareActivity.TWITTER_PACKAGE, "com.twitter.Composer");
        // The filter accepts ACTION_SEND in the default category for any image type, which is the
        // shape of an image share intent, so a query aimed at that package can resolve to the
        // composer.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The activity must be known to the shadow package manager before a filter is attached to
        // it, hence addActivityIfNotPresent comes first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, filter);

        // Any AsyncTask the app starts then runs at once on the calling thread, so its result is
        // already in place when the following steps read it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MYTAppHost host = MYTTourSteps.toTourList();
        MYTTourSteps.download(host);
        MYTTourStopActivity stop = MYTTourSteps.open(host);

        shadowOf(stop).clickMenuItem(R.id.menu_share);
        host.runUntil(MYTTourStopActivity.class);
        // The tag is a plain string literal here, so a different tag in the app would make this
        // lookup return null.
        DialogFragment dialog = (DialogFragment) stop.getSupportFragmentManager().findFragmentByTag("SHARE_SELECTION_DIALOG_TAG");
        MYTAppHost.tap(dialog.getView(), "Twitter");
        MYTShareActivity share = host.runUntil(MYTShareActivity.class);

        ((EditText) share.findViewById(R.id.message_edittext)).setText("Lovely square");
        AdapterView<?> images = (AdapterView<?>) share.findViewById(R.id.imagelist);
        // Clicking position 0, with a null view and id 0, selects the first image: the same one
        // the stream check below compares against.
        images.performItemClick(null, 0, 0);
        share.findViewById(R.id.share_button).performClick();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(MYTShareActivity.TWITTER_PACKAGE, sent.getPackage());
        // Message and link are joined by one space, and the link's query names the share source,
        // medium and a campaign of stop.
        assertEquals("Lovely square http://app.guidebook.example/viewer/apps/351/tours/31/points/6101"
                + "?utm_source=twitter&utm_medium=share&utm_campaign=stop", sent.getStringExtra(Intent.EXTRA_TEXT));
        // the stream is a Media Store copy of the stop's first image
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        File photo = new File(share.getTourStop().getFilePath(share.getTourStop().getTourStopImages().get(0)));
        assertEquals("civic_square_display.jpg", photo.getName());
        // Reading the content URI through the resolver and comparing every byte checks that the
        // stream is an exact copy of the stop's first image file, not merely that some image was
        // attached.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aWholeTourIsSharedWithItsLink() throws Exception {
        MYTAppHost host = MYTTourSteps.toTourList();
        MYTTourSteps.download(host);
        MYTTourStopActivity stop = MYTTourSteps.open(host);

        // Starting the share screen directly with the tour, instead of through the menu dialog,
        // gives the tour-level share, so the screen is titled for a tour.
        MYTShareActivity.startActivity(stop, stop.getTour(), new MYTShareSelectionDialogFragment.ShareItem(MYTShareActivity.TWITTER, "Twitter", R.drawable.ic_twitter_logo_blue));
        MYTShareActivity share = host.runUntil(MYTShareActivity.class);
        assertEquals("Share tour", share.getSupportActionBar().getTitle().toString());

        ((EditText) share.findViewById(R.id.message_edittext)).setText("Lovely walk");
        share.findViewById(R.id.share_button).performClick();

        // without the Twitter app the tweet opens on the web
        Uri tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("Lovely walk", tweet.getQueryParameter("text"));
        // The campaign here is tour where the stop share used stop, and getQueryParameter hands
        // back the url already decoded.
        assertEquals("http://app.guidebook.example/viewer/apps/351/tours/31?utm_source=twitter&utm_medium=share&utm_campaign=tour", tweet.getQueryParameter("url"));
    }
}
