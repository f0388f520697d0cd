/*
 * Binds one shared media player to a tour-stop audio view, and tracks which attachment id is
 * loaded so that a view for any other stop shows a reset state. A play/pause press from the view
 * either toggles the loaded track or loads the view's file. Starts, pauses and completions each
 * send an analytics event labelled with the tour and stop ids. The periodic ticker refreshes the
 * seek bar and fires percentage checkpoint events. A call-state listener is registered only while
 * playing: it pauses on ringing and resumes on idle. Audio focus changes pause, duck, resume, or
 * stop and release the player.
 */
package com.alsanix.android.ui.widgets;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.ui.tourstop.MYTTourStopAudioView;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import nz.co.meldavia.android.media.JSAMediaPlayerMixin;
import nz.co.meldavia.android.util.JSALogUtil;

public class MYTMediaMixin extends JSAMediaPlayerMixin implements AudioManager.OnAudioFocusChangeListener
{
    private MYTTourStopAudioView mAudioView;
    /**
     * Captured when the phone starts ringing and read when the call ends, so playback resumes only
     * if it was running before the call.
     */
    private boolean mWasPlayingBeforeCall;
    /**
     * Attachment id of the loaded track, or -1 when none. It is set only after a load succeeds and
     * is reset on completion.
     */
    private long mCurrentlyPlayingAudio = -1;
    private PhoneStateListener mPhoneStateListener;
    private TelephonyManager mTelephonyManager;
    /**
     * Stop whose audio is loaded. Every analytics label is built from it, and it is null again
     * after completion.
     */
    private MYTTourStop mTourStop;
    /**
     * Checkpoint percentages already sent for the loaded track. It is cleared on each new load and
     * on completion, so a checkpoint is sent at most once per playthrough.
     */
    private ArrayList<Integer> mSentCheckPointEvents = new ArrayList<>();

    /**
     * Builds the call listener and fetches the telephony service, but does not start listening;
     * that happens through listenForCallState(true) once playback starts.
     */
    public MYTMediaMixin()
    {
        super();
        setupPhoneStateListener();
    }

    public MYTTourStop getTourStopPlaying()
    {
        return mTourStop;
    }

    /**
     * Does nothing unless the bound view shows the loaded attachment and the player is running.
     * View updates are skipped while the user holds the seek bar, so the thumb is not moved under
     * their finger.
     */
    @Override
    protected void playTickerTick()
    {
        if (mAudioView == null || mAudioView.getAudioAttachment() == null || mCurrentlyPlayingAudio != this.mAudioView.getAudioAttachment().getAttachmentId() || !mMediaPlayer.isPlaying())
        {
            return;
        }

        if (mSeekBar != null && !mSeekBar.isPressed())
        {
            updateSeekBarProgress();
        }

        if (mAudioView != null && !mSeekBar.isPressed())
        {
            mAudioView.updateView(null);
        }

        //check for checkpoint
        sendGAEventCheckPoint(mMediaPlayer.getCurrentPosition());
    }

    /**
     * The duration is read after the base completion handling, and the event value is whole
     * seconds, e.g. 125400 ms gives 125. The id, stop and checkpoints are then cleared, and call
     * listening stops because nothing is playing.
     */
    @Override
    protected void onMediaCompletion()
    {
        super.onMediaCompletion();

        int duration = getMediaPlayer().getDuration();
        long durationSeconds = convertMilliSecondsToSeconds(duration);
        sendGAEvent(MYTGoogleAnalyticsUtil.AUDIO_ACTION_COMPLETED, durationSeconds, mTourStop);

        mCurrentlyPlayingAudio = -1;
        mTourStop = null;
        mSentCheckPointEvents.clear();

        if (mAudioView != null)
        {
            mAudioView.resetView();
        }
        listenForCallState(false);
    }

    /**
     * The seek bar starts disabled; setAudioView enables it only when the view matches the loaded
     * track. While the user drags, this listener only previews the time in the view, and the
     * actual seek is left to the base touch handlers.
     */
    @Override
    protected void initialise()
    {
        if (mSeekBar != null)
        {
            mSeekBar.setEnabled(false);

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser)
                    {
                        // The progress is scaled to milliseconds, e.g. duration 200000 ms,
                        // progress 250 of max 1000 gives 50000. The product is taken in double, so
                        // long tracks do not overflow it.
                        int millis = (int) ((double) MYTMediaMixin.this.getMediaPlayer().getDuration() * mSeekBar.getProgress() / mSeekBar.getMax());

                        if (mAudioView != null)
                        {
                            mAudioView.updateView(millis);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    seekBarStartTrackingTouchHandler();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    seekBarStopTrackingTouchHandler();
                }
            });
        }
    }

    /**
     * Views can be rebound, so the new view is synced to the player: if it shows the loaded
     * attachment, it gets the live position and an enabled seek bar; otherwise it is reset. A null
     * view is ignored and the previous binding stays.
     */
    public void setAudioView(MYTTourStopAudioView audioView)
    {
        if (audioView != null)
        {
            this.mAudioView = audioView;
            audioView.setMediaMixin(this);
            mSeekBar = mAudioView.getSeekBar();
            initialise();

            if (mAudioView.getAudioAttachment() == null)
            {
                mAudioView.resetView();
                mAudioView.setPlaying(false);
            }
            else
            {
                mAudioView.setPlaying(getMediaPlayer().isPlaying() && mCurrentlyPlayingAudio == mAudioView.getAudioAttachment().getAttachmentId());

                if (mCurrentlyPlayingAudio == mAudioView.getAudioAttachment().getAttachmentId())
                {
                    updateSeekBarProgress();
                    mAudioView.updateView(null);
                    mSeekBar.setEnabled(true);
                }
                else
                {
                    mAudioView.resetView();
                }
            }
        }
    }

    /**
     * Needs a bound view with an attachment. For the loaded track it toggles and reports the
     * position in whole seconds, e.g. 42900 ms gives 42, then listens for calls only if playing.
     * Otherwise it loads the view's file, and the start event carries 0. On an IOException the
     * stack trace is printed and nothing else changes. Both paths end by setting the view's
     * playing flag from the player.
     */
    public void playPausePressed()
    {
        if (mCurrentlyPlayingAudio == mAudioView.getAudioAttachment().getAttachmentId())
        {
            int currentPosition = getMediaPlayer().getCurrentPosition();
            long positionSeconds = convertMilliSecondsToSeconds(currentPosition);

            if (mMediaPlayer.isPlaying())
            {
                pause();
                sendGAEvent(MYTGoogleAnalyticsUtil.AUDIO_ACTION_PAUSE, positionSeconds, mTourStop);
            }
            else
            {
                play();
                sendGAEvent(MYTGoogleAnalyticsUtil.AUDIO_ACTION_START, positionSeconds, mTourStop);
            }
            listenForCallState(mMediaPlayer.isPlaying());
        }
        else
        {
            try
            {
                // The sent checkpoints, id and stop are reset only after play() succeeds. If loading
                // throws, the previous track's state stays intact.
                play(mAudioView.getAudioFilePath());
                mSentCheckPointEvents.clear();
                mCurrentlyPlayingAudio = mAudioView.getAudioAttachment().getAttachmentId();
                mTourStop = mAudioView.getTourStop();
                sendGAEvent(MYTGoogleAnalyticsUtil.AUDIO_ACTION_START, 0, mTourStop);
                listenForCallState(true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        mAudioView.setPlaying(mMediaPlayer.isPlaying());
    }

    private void requestAudioFocus()
    {
        Context context = MYTApplication.getContext();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * GAIN resumes if not playing, resyncs the view through setAudioView, and restores full volume
     * after ducking. LOSS stops and releases the player and clears the field. LOSS_TRANSIENT
     * pauses but keeps the player. CAN_DUCK lowers both channels to a tenth while playback
     * continues.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {

        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) play();
                setAudioView(mAudioView);
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                mAudioView.setPlaying(mMediaPlayer.isPlaying());
                mMediaPlayer.release();
                mMediaPlayer = null;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback but keep the media player
                if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
                mAudioView.setPlaying(mMediaPlayer.isPlaying());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, keep playing
                // at an attenuated level
                if (mMediaPlayer.isPlaying()) mMediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }

    }

    /**
     * Ringing records whether audio was playing and pauses it; idle replays only if that flag was
     * set. Offhook only logs, so a call answered after ringing leaves playback paused until idle.
     */
    private void setupPhoneStateListener()
    {
        mPhoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                // Device State changed

                // Handle incoming call state change
                if (state == TelephonyManager.CALL_STATE_RINGING)
                {
                    if (MYTApplication.isDebugging())
                    {
                        JSALogUtil.i("CALL_STATE_RINGING", "MYT");
                    }
                    // Device is ringing...

                    mWasPlayingBeforeCall = mMediaPlayer.isPlaying();

                    if (mMediaPlayer.isPlaying())
                    {
                        mMediaPlayer.pause();
                    }

                    mAudioView.setPlaying(mMediaPlayer.isPlaying());
                }
                else if (state == TelephonyManager.CALL_STATE_IDLE)
                {
                    // No activity
                    if (MYTApplication.isDebugging())
                    {
                        JSALogUtil.i("CALL_STATE_IDLE", "MYT");
                    }

                    if (mWasPlayingBeforeCall)
                    {
                        play();
                    }

                    mAudioView.setPlaying(mMediaPlayer.isPlaying());
                }
                else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    if (MYTApplication.isDebugging())
                    {
                        JSALogUtil.i("CALL_STATE_OFFHOOK", "MYT");
                    }
                    // A call is in progress
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        mTelephonyManager = (TelephonyManager) MYTApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True registers for call-state changes; false passes LISTEN_NONE, which stops callbacks to
     * this listener. It is a no-op when the telephony service was not obtained.
     */
    private void listenForCallState(boolean value)
    {
        if (mTelephonyManager != null)
        {
            mTelephonyManager.listen(mPhoneStateListener, value ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The label fills MEDIA_LABEL with the app id resource, the tour's version group id and the
     * stop's version group id, so tourStop must be non-null.
     */
    private void sendGAEvent(String action, long value, MYTTourStop tourStop)
    {
        String appId = MYTApplication.getContext().getString(R.string.app_id);
        String category = MYTGoogleAnalyticsUtil.MEDIA_CATEGORY;
        String label = String.format(MYTGoogleAnalyticsUtil.MEDIA_LABEL, appId, tourStop.getTourVersionGroupId(), tourStop.getVersionGroupId());

        MYTGoogleAnalyticsUtil.sendEvent(category, action, label, value);
    }

    /**
     * The percentage is truncated, e.g. position 30500 of 120000 gives 25.41 and then 25. It
     * counts only when it equals a listed checkpoint, so a tick has to land within that
     * one-percent window. The event action embeds the percentage, and the value is the percentage
     * itself.
     */
    private void sendGAEventCheckPoint(int currentPosition)
    {
        double tempPercentage = (double) currentPosition / (double) mMediaPlayer.getDuration() * 100;
        int percentage = (int) tempPercentage;

        boolean shouldSend = false;

        //does this percentage exist in our checkpoint list
        for (int checkPointPercent : MYTGoogleAnalyticsUtil.AUDIO_VIDEO_PERCENTAGE_CHECKPOINTS)
        {
            if (checkPointPercent == percentage)
            {
                shouldSend = true;
                break;
            }
        }

        if (shouldSend)
        {
            //make sure we haven't sent this checkpoint already
            if (mSentCheckPointEvents.contains(percentage))
                return;

            mSentCheckPointEvents.add(percentage);
            String action = String.format(MYTGoogleAnalyticsUtil.AUDIO_ACTION_CHECKPOINT, percentage);
            sendGAEvent(action, percentage, mTourStop);
        }
    }

    /**
     * Truncates toward zero, e.g. 1999 ms gives 1 second.
     */
    private long convertMilliSecondsToSeconds(long timeInMS)
    {
        return TimeUnit.MILLISECONDS.toSeconds(timeInMS);
    }
}
