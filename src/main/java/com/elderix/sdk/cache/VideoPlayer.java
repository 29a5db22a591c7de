/*
 * Plays one ad video at a time on a single shared MediaPlayer, keyed by an adview hash string held
 * in currentUrl. Viewing time is measured by AdTracker, which reports played milliseconds and
 * percent to AdManager whenever tracking is restarted or reset. play stops any current video,
 * starts the tracker, configures the player and prepares it asynchronously; the player starts on
 * prepared. Looping is done by hand in the completion handler so each pass is reported separately.
 * The public methods are synchronized, but the anonymous player listeners do not take this lock.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Surface;

import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.triggerresponse.TriggerResponse;

public class VideoPlayer {

	private MediaPlayer mediaPlayer = null;
	private AdTracker tracker = null;

	/**
	 * Holds the adview hash passed to play, not the video URL. null means nothing is playing.
	 */
	private String currentUrl = null;
	private boolean looping = false;

	private Context context = null;

	/**
	 * Read by the completion handler to decide whether a looped pass gets the tracker's finished
	 * flag.
	 */
	private boolean muted = true; // 預設是無音量的

	public VideoPlayer(Context context) {
		this.context = context;
		this.tracker = new AdTracker();
		mediaPlayer = new MediaPlayer();
	}

	private void reportProgress(String sourceUrl, VideoPlayer.AdTracker tracker, int playedMs, int percent) {
		AdManager.getInstance(this.context).trackVideoView(sourceUrl, tracker, playedMs, percent);
	}

	/**
	 * Returns true only for the adview that currently owns the player, even if another adview asks
	 * while a video runs.
	 */
	public synchronized boolean isPlaying(String adviewHashCode) {
		if(this.currentUrl != null && adviewHashCode.equals(this.currentUrl) && this.mediaPlayer != null) {
			return this.mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * The player is paused around the surface swap and then started, so this also resumes a paused
	 * video.
	 */
	public synchronized void setSurface(Surface surface) {
		if(this.mediaPlayer != null) {
			this.mediaPlayer.pause();
			this.mediaPlayer.setSurface(surface);
			this.mediaPlayer.start();
		}
	}

	/**
	 * 取得播放位置（單位：ms）
	 */
	public synchronized int getPosition() {
		if(this.mediaPlayer != null)
			return this.mediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	public synchronized void setMuted(boolean muted) {
		float volume = (muted ? 0f : 1f);
		if(this.mediaPlayer != null) {
			this.mediaPlayer.setVolume(volume, volume);
			this.muted = muted;
			// Unmuting sets the tracker's finished flag; muting again does not clear it.
			if(volume > 0f && this.tracker != null) {
				this.tracker.markFinished();
			}
		}
	}

	public interface OnCompleteListener {
		public void onComplete();
	}

	public synchronized void play(final String adviewHashCode,
			final String sourceUrl,
			final AdData ad,
			final int placementIndex,
			Surface surface,
			float volume,
			String videoUrl,
			boolean looping,
			final OnPreparedListener preparedListener,
			final OnCompletionListener completionListener,
			final OnErrorListener errorListener,
			final OnCompleteListener completeListener) {

		try {
			// Stopping first resets the MediaPlayer to its idle state, which setDataSource
			// requires, and reports the previous ad's elapsed time.
			if(this.currentUrl != null) {
				this.stop(this.currentUrl);
			}

			this.tracker.start(ad, placementIndex, sourceUrl);

			if(volume > 0f) {
				this.tracker.markFinished();
				this.muted = false;
			} else {
				this.muted = true;
			}

			this.currentUrl = adviewHashCode;
			this.looping = looping;

			this.mediaPlayer.setSurface(surface);
			this.mediaPlayer.setVolume(volume, volume);
			// Native looping stays off even when looping is requested, because the completion
			// handler restarts playback itself to restart tracking.
			this.mediaPlayer.setLooping(false);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			this.mediaPlayer.setOnErrorListener(errorListener);
			this.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					// Reports the finished pass before a possible restart.
					tracker.reset();
					if(completeListener != null)
						completeListener.onComplete();

					SdkController.SessionState sessionState = AdManager.getInstance(context).getSessionState();
					if(VideoPlayer.this.looping) {
						// A missing session state counts as foreground. In the background, a
						// looping video ends like a non-looping one and the caller's completion
						// listener is called.
						if(sessionState == null || sessionState.getState() != SdkController.SessionState.AppState.BACKGROUND) {
							tracker.start(ad, placementIndex, sourceUrl);

							if(!muted) {
								tracker.markFinished();
							}

							player.seekTo(0);
							player.start();
						} else {
							if(completionListener != null)
								completionListener.onCompletion(player);
						}
					} else {
						if(completionListener != null)
							completionListener.onCompletion(player);
					}
				}
			});

			this.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();

					if(preparedListener != null)
						preparedListener.onPrepared(player);
				}
			});
			this.mediaPlayer.setDataSource(videoUrl);
			this.mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any setup failure, such as a bad data source, is reported as MEDIA_ERROR_UNKNOWN
			// with extra 0.
			if(errorListener != null)
				errorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public synchronized void stop(String adviewHashCode) {
		// Calls for an adview that does not own the player are ignored.
		if(this.currentUrl != null && this.currentUrl.equals(adviewHashCode)) {
			this.currentUrl = null;

			this.tracker.reset();
			this.muted = true;

			try {
				this.mediaPlayer.stop();
				this.mediaPlayer.reset();
			} catch (Throwable e) { }

			// Clearing the listeners keeps callbacks from the reset player from reaching the
			// previous adview's handlers.
			this.mediaPlayer.setOnPreparedListener(null);
			this.mediaPlayer.setOnErrorListener(null);
			this.mediaPlayer.setOnCompletionListener(null);
		}
	}

	public class AdTracker {
		public int adId = -1;
		public int durationMs = 0;
		public int index = 0;
		public int skipOffset = 0;
		public int skipDelay = 0;
		public long startTime = 0;
		public boolean finished = false;
		public String sourceUrl = null;
		public TriggerResponse trigger = null;

		/**
		 * Reports the tracking that is still open before overwriting it, so replacing an ad still
		 * records its view. Assumes the ad has a video asset, since getDuration casts it.
		 */
		public void start(AdData ad, int placementIndex, String sourceUrl) {
			this.reportElapsed();

			this.adId = ad.getId();
			this.index = placementIndex;
			this.skipOffset = ad.getSkipOffset();
			this.skipDelay = ad.getSkipDelay();
			this.durationMs = this.getDuration(ad);
			this.startTime = System.currentTimeMillis();
			this.sourceUrl = sourceUrl;
			this.finished = false;

			this.trigger = ad.getTriggerResponse("*", AdEventType.VIDEO_VIEW);
		}

		/**
		 * Setting adId to -1 makes later reportElapsed calls no-ops until the next start. The
		 * finished flag, source and trigger are left as they are.
		 */
		public void reset() {
			this.reportElapsed();

			this.adId = -1;
			this.durationMs = 0;
			this.startTime = 0;
		}

		public void markFinished() {
			this.finished = true;
		}

		private int getDuration(AdData ad) {
			AdData.VideoAsset videoAsset = (AdData.VideoAsset) ad.getAsset(AdData.AssetType.VIDEO);
			return videoAsset.getDuration();
		}

		private void reportElapsed() {
			if(this.adId != -1) {
				// Elapsed time is capped at the video duration. For a 15000 ms video started 4000
				// ms ago, playedMs is 4000 and percent is ceil(26.67) = 27. After 20000 ms,
				// playedMs is capped to 15000 and percent is 100.
				int playedMs = Math.min((int)(System.currentTimeMillis() - this.startTime), this.durationMs);
				int percent = (int) Math.ceil(100.0f * playedMs / this.durationMs);
				reportProgress(this.sourceUrl, this, playedMs, percent);
			}
		}
	}

}
