/*
 * Shows the audio controls for a tour stop: a play/pause button, a transcript button, elapsed and
 * remaining time, and a seek bar. Playback lives in the MYTMediaMixin set through setMediaMixin.
 * This view forwards play presses to it and is told what to display through setPlaying and
 * updateView. setAudioData must be called with a stop before play presses react, and setMediaMixin
 * must be called before updateView, which reads the mixin's media player without a null check.
 */
package com.alsanix.android.ui.tourstop;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.ui.MYTTourStopActivity;
import com.alsanix.android.ui.widgets.MYTMediaMixin;
import com.alsanix.android.ui.widgets.MYTSeekBar;
import com.alsanix.android.util.MYTColorPalette;

import java.util.concurrent.TimeUnit;

public class MYTTourStopAudioView
	extends LinearLayout
{
	private MYTMediaMixin 				mMediaMixin;
	private MYTTourStopAttachment 		mAudioAttachment;
	private MYTTourStop					mTourStop;
	
	private ImageView					mPlayButton;
	private ImageView					mTranscriptsButton;
	private TextView					mTimeElapsedTextView;
	private TextView					mTimeRemainingTextView;
	private MYTSeekBar					mSeekBar;
	private LinearLayout				mParentContainer;
	
	/**
	 * Set once a stop with an audio attachment has been bound; play presses are ignored until
	 * then.
	 */
	private boolean						mAudioDataSet;
	
	public MYTTourStopAudioView(Context context)
	{
		this(context, null);
	}

	public MYTTourStopAudioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setup(context);
	}
	
	private void setup(Context context)
	{
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// Inflates the layout directly into this view, so the child lookups below search its
		// contents.
		LayoutInflater.from(context).inflate(R.layout.tourstop_audio_view, this);
	
		this.mPlayButton = (ImageView) this.findViewById(R.id.play_button);
		this.mTranscriptsButton = (ImageView) this.findViewById(R.id.transcripts_button);
		this.mTimeElapsedTextView = (TextView) this.findViewById(R.id.time_elapsed_textview);
		this.mTimeRemainingTextView = (TextView) this.findViewById(R.id.time_remaining_textview);
		this.mSeekBar = (MYTSeekBar) this.findViewById(R.id.seekBar);
		this.mParentContainer = (LinearLayout) this.findViewById(R.id.parent_container);
		
		this.mPlayButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mMediaMixin != null && mAudioDataSet == true)
				{
					mMediaMixin.playPausePressed();
				}
			}
		});
		
		// The transcript is shown by the hosting activity, so the press does nothing when this
		// view sits in any other context.
		this.mTranscriptsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Context context = MYTTourStopAudioView.this.getContext();
				if (context instanceof MYTTourStopActivity)
					((MYTTourStopActivity) context).showAudioTranscript();
			}
		});
	}
	
	public void setAudioData(MYTTourStop tourStop)
	{
		this.mTourStop = tourStop;
		this.mAudioAttachment = tourStop.getTourStopAudio();
		// A stop without an audio attachment hides the whole view; the transcript button's
		// visibility is still set either way.
		if (this.mAudioAttachment == null)
		{
			this.setVisibility(View.GONE);
		}
		else
		{
			this.setVisibility(View.VISIBLE);
			this.resetView();
			this.mAudioDataSet = true;
		}
		this.mTranscriptsButton.setVisibility((tourStop.hasAudioTranscript() == true) ? View.VISIBLE : View.GONE);
	}
	
	public void setMediaMixin(MYTMediaMixin mediaMixin)
	{
		this.mMediaMixin = mediaMixin;
	}
	
	public void setPlaying(boolean isPlaying)
	{
		this.mPlayButton.setImageResource((isPlaying == true) ? R.drawable.ic_audio_pause_new : R.drawable.ic_audio_play_new);
	}
	
	/**
	 * When seekProgress is not null it replaces the player's current position, so the labels can
	 * follow the seek bar before the player moves. For example, a 200000 ms track at 65000 ms
	 * shows "1:05" elapsed and "-2:15" remaining.
	 */
	public void updateView(Integer seekProgress)
	{
		int totalDuration = this.mMediaMixin.getMediaPlayer().getDuration();
		int currentPosition = this.mMediaMixin.getMediaPlayer().getCurrentPosition();
		if (seekProgress != null) currentPosition = seekProgress;
		
		String timeElapsedString = this.formatTime(currentPosition);
		this.mTimeElapsedTextView.setText(timeElapsedString);
	
		String timeRemainingString = "-" + this.formatTime(totalDuration - currentPosition);
		this.mTimeRemainingTextView.setText(timeRemainingString);
	}
	
	public void resetView()
	{
		// Shows the attachment's stored duration as the remaining time and disables the seek bar
		// at zero, since nothing is playing yet; does nothing if no audio attachment is set.
		if (this.mAudioAttachment != null)
		{
			int dur = this.mAudioAttachment.getAudioDuration();
			String timeRemainingString = "-" + this.formatTime(dur);
			this.mTimeRemainingTextView.setText(timeRemainingString);

			String timeElapsedString = "0:00";
			this.mTimeElapsedTextView.setText(timeElapsedString);

			this.mSeekBar.setProgress(0);
			this.mSeekBar.setEnabled(false);

			this.mPlayButton.setImageResource(R.drawable.ic_audio_play_new);
		}
	}
	
	/**
	 * Formats milliseconds as whole minutes and zero-padded seconds, dropping any remainder: 65000
	 * gives 1 minute and 5 seconds, so "1:05". Minutes are never padded, so 600000 gives "10:00".
	 */
	private String formatTime(int time)
	{
		long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
		
		return (seconds < 10) ? String.format("%d:0%d", minutes, seconds) : String.format("%d:%d", minutes, seconds);
	}
	
	/**
	 * Relies on setAudioData having stored the stop and its attachment first.
	 */
	public String getAudioFilePath()
	{
		return this.mTourStop.getFilePath(this.mAudioAttachment);
	}
	
	public MYTTourStopAttachment getAudioAttachment()
	{
		return this.mAudioAttachment;
	}
	
	public MYTTourStop getTourStop()
	{
		return this.mTourStop;
	}
	
	public SeekBar getSeekBar()
	{
		return this.mSeekBar;
	}
	
	/**
	 * Expects the application model to have a tour colour palette and the seek bar's progress
	 * drawable to be a LayerDrawable. Only its progress layer is tinted, with SRC_IN, so the layer
	 * keeps its shape and takes the foreground colour.
	 */
	public void setColors()
	{
		MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
		
		this.mParentContainer.setBackgroundDrawable(colorPalette.getAudioViewBackground());
		
		this.mTimeElapsedTextView.setTextColor(colorPalette.getForegroundColor());
		this.mTimeRemainingTextView.setTextColor(colorPalette.getForegroundColor());
		this.mPlayButton.setColorFilter(colorPalette.getForegroundColor());
		this.mTranscriptsButton.setColorFilter(colorPalette.getForegroundColor());
		this.mPlayButton.setBackgroundDrawable(colorPalette.getImageViewForegroundSelector());
		this.mTranscriptsButton.setBackgroundDrawable(colorPalette.getImageViewForegroundSelector());
		
		LayerDrawable layerDrawable = (LayerDrawable) this.mSeekBar.getProgressDrawable();
		Drawable d = layerDrawable.findDrawableByLayerId(android.R.id.progress);
		if (d != null)
		{
			d.setColorFilter(colorPalette.getForegroundColor(), PorterDuff.Mode.SRC_IN);
		}
		this.mSeekBar.getSeekBarThumb().setColorFilter(colorPalette.getForegroundColor(), PorterDuff.Mode.SRC_IN);
	}
}
