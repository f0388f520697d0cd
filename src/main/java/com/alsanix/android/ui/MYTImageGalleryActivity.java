/*
 * Shows a tour stop's images full screen in one MYTImagePager. The tour stop and start position
 * come through the intent, and the window and action bar take the tour colour palette. Both public
 * startVideo methods end in playVideo, which plays the video in a full-screen dialog. One plays a
 * local attachment file; the other plays a media object's content URL. Only the attachment path
 * passes a label, so only it sends analytics events.
 */
package com.alsanix.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbMediaObject;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.ui.widgets.MYTImagePager;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images of one tour stop full screen, starting at the tapped one; a video attachment
 * plays over it.
 */
public class MYTImageGalleryActivity extends MYTAbstractActivity {
    private static final String TOURSTOP_EXTRA = "tourstop_extra";
    private static final String POSITION_EXTRA = "position_extra";

    private MYTTourStop mTourStop;

    public static void startActivity(final Activity startingActivity, final MYTTourStop tourStop, final int position) {
        Intent i = new Intent(startingActivity, MYTImageGalleryActivity.class);

        // The cast selects the Parcelable overload of putExtra; onCreate reads the stop back with
        // getParcelableExtra.
        i.putExtra(TOURSTOP_EXTRA, (Parcelable) tourStop);
        i.putExtra(POSITION_EXTRA, position);

        startingActivity.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTourStop = getIntent().getParcelableExtra(TOURSTOP_EXTRA);
        setTitle(mTourStop.getName());

        // The pager measures its own height from its width, so it is centred rather than
        // stretched.
        MYTImagePager imagePager = new MYTImagePager(this);
        setContentView(imagePager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // A missing position extra starts at index 0, the first image.
        imagePager.setPhotos(new ArrayList<>(mTourStop.getTourStopImages()), getIntent().getIntExtra(POSITION_EXTRA, 0), mTourStop);

        MYTColorPalette tourColors = MYTApplication.getApplicationModel().getTourColorPalette();
        // With no tour palette, the window keeps its theme background.
        if (tourColors != null) {
            getWindow().getDecorView().setBackgroundColor(tourColors.getBackgroundColor());
        }

        // The screen name fills the TOUR_IMAGES format with the app id and the tour version group
        // id.
        MYTGoogleAnalyticsUtil.sendScreen(String.format(MYTGoogleAnalyticsUtil.TOUR_IMAGES, getString(R.string.app_id), mTourStop.getTourVersionGroupId()));
    }

    /**
     * The label fills MEDIA_LABEL with the app id, tour and stop ids, so both analytics events
     * from this video carry them.
     */
    public void startVideo(final MYTTourStopAttachment attachment, final int tourVersionGroupId, final int stopVersionGroupId) {
        // getFilePath gives a local video's thumbnail; the video itself is the attachment file.
        playVideo(Uri.fromFile(new File(mTourStop.getAbsoluteFilePath(attachment))),
                String.format(MYTGoogleAnalyticsUtil.MEDIA_LABEL, getString(R.string.app_id), tourVersionGroupId, stopVersionGroupId));
    }

    /**
     * Passes no label, so playVideo sends no analytics events for remote media objects.
     */
    public void startVideo(final MYTDbMediaObject mediaObject) {
        playVideo(Uri.parse(mediaObject.getContentUrl()), null);
    }

    /**
     * Plays the video in a full screen dialog, which back closes. A label sends the start and
     * completion events.
     */
    private void playVideo(final Uri uri, final String label) {
        // The black full-screen theme covers the gallery; the dialog closes on completion or on
        // back.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView videoView = new VideoView(this);

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (label != null) {
                    // getDuration is in milliseconds, and integer division gives whole seconds, so
                    // 95500 becomes 95.
                    MYTGoogleAnalyticsUtil.sendEvent(MYTGoogleAnalyticsUtil.MEDIA_CATEGORY, MYTGoogleAnalyticsUtil.DLVIDEO_ACTION_COMPLETED, label, mediaPlayer.getDuration() / 1000);
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(videoView);
        dialog.show();
        // Playback starts once the dialog is showing, and the start event follows with value 0.
        videoView.start();

        if (label != null) {
            MYTGoogleAnalyticsUtil.sendEvent(MYTGoogleAnalyticsUtil.MEDIA_CATEGORY, MYTGoogleAnalyticsUtil.DLVIDEO_ACTION_START, label, 0);
        }
    }

    /**
     * Both overrides take the tour palette rather than the default, matching the window background
     * set in onCreate.
     */
    @Override
    protected void recolorActionBar() {
        recolorActionBar(MYTApplication.getApplicationModel().getTourColorPalette());
    }

    @Override
    protected void recolorActionBarText() {
        recolorActionBarText(MYTApplication.getApplicationModel().getTourColorPalette());
    }
}
