/*
 * Plays audio through one lazily created MediaPlayer and keeps an optional seek bar in step with
 * it. play(String) resets the player and prepares a file synchronously, then play() starts it and
 * posts a self-repeating ticker on the main looper that maps the playback position onto the bar.
 * Dragging the bar holds the ticker back and, on release, seeks to the matching position.
 * mIsPrepared gates playing, progress updates and seeking.
 */
package nz.co.meldavia.android.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays audio files through one MediaPlayer, which it creates when needed, and keeps a seek bar
 * in step: while playing, playTickerTick runs on the main thread several times a second.
 */
public class JSAMediaPlayerMixin {

    private static final long PLAY_TICKER_INTERVAL_MILLIS = 250;

    protected MediaPlayer mMediaPlayer;
    protected SeekBar mSeekBar;

    /**
     * True only between a successful prepare() and the next reset; getDuration and seekTo are only
     * reached while it holds.
     */
    private boolean mIsPrepared;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPlayTicker = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while the player is playing, so the loop ends by itself
            // after a pause or completion even if nothing removes it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playTickerTick();
                mHandler.postDelayed(this, PLAY_TICKER_INTERVAL_MILLIS);
            }
        }
    };

    public JSAMediaPlayerMixin() {
    }

    /**
     * Never null: a new player is made when there is none.
     */
    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mIsPrepared = false;
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onMediaCompletion();
                }
            });
        }
        return mMediaPlayer;
    }

    /**
     * Wires the seek bar's touch tracking to the handlers below.
     */
    protected void initialise() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekBarStartTrackingTouchHandler();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekBarStopTrackingTouchHandler();
                }
            });
        }
    }

    protected void playTickerTick() {
        updateSeekBarProgress();
    }

    protected void onMediaCompletion() {
        mHandler.removeCallbacks(mPlayTicker);
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
            mSeekBar.setEnabled(false);
        }
    }

    protected void updateSeekBarProgress() {
        if (mSeekBar != null && mIsPrepared) {
            int duration = getMediaPlayer().getDuration();
            // A zero or negative duration (unknown length) is skipped to avoid dividing by zero.
            if (duration > 0) {
                // Example: position 30000 ms of 120000 ms with max 100 gives 30000*100/120000 =
                // 25; the long cast keeps position*max from overflowing int.
                mSeekBar.setProgress((int) ((long) getMediaPlayer().getCurrentPosition() * mSeekBar.getMax() / duration));
            }
        }
    }

    protected void seekBarStartTrackingTouchHandler() {
        mHandler.removeCallbacks(mPlayTicker);
    }

    protected void seekBarStopTrackingTouchHandler() {
        // Inverse of the progress mapping: progress 25 of max 100 on a 120000 ms file seeks to
        // 30000 ms; a max of 0 is skipped because it would divide by zero.
        if (mSeekBar != null && mIsPrepared && mSeekBar.getMax() > 0) {
            getMediaPlayer().seekTo((int) ((long) mSeekBar.getProgress() * getMediaPlayer().getDuration() / mSeekBar.getMax()));
        }
        // The ticker restarts even when nothing was sought; if the player is not playing, it stops
        // on its first run.
        startPlayTicker();
    }

    /**
     * Resumes the loaded file; does nothing when no file is loaded.
     */
    public void play() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mIsPrepared) {
            mediaPlayer.start();
            if (mSeekBar != null) {
                mSeekBar.setEnabled(true);
            }
            startPlayTicker();
        }
    }

    /**
     * Loads the file and plays it from the start.
     */
    public void play(String path) throws IOException {
        MediaPlayer mediaPlayer = getMediaPlayer();
        // The ticker is stopped before the reset so no tick reads the player mid-load; mIsPrepared
        // stays false if setDataSource or prepare throws, which leaves play() a no-op.
        mHandler.removeCallbacks(mPlayTicker);
        mediaPlayer.reset();
        mIsPrepared = false;
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        mIsPrepared = true;
        play();
    }

    public void pause() {
        mHandler.removeCallbacks(mPlayTicker);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Stops playback and unloads the file. May be called from any thread.
     */
    public void stop() {
        mHandler.removeCallbacks(mPlayTicker);
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mIsPrepared = false;
        }
    }

    private void startPlayTicker() {
        // Removing first keeps at most one ticker chain queued, however often playback restarts.
        mHandler.removeCallbacks(mPlayTicker);
        mHandler.post(mPlayTicker);
    }
}
