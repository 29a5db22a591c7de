/*
 * Base for cards that play a video ad on a TextureView beneath a cover image, with a wave strip, a
 * countdown or tag, and TickListeners driven by the playback position. Once the surface exists and
 * the card is visible, resumePlayback runs prepareRunnable, which passes the surface, file path
 * and listeners to cardAdLoader. After prepare, progressWatcher polls every 33 ms until playback
 * passes position 100. showAd then hides the cover and starts progressUpdater, which sends the
 * position to each listener every 15 ms. Completion, errors after showAd, and hide all lead to
 * resetPlayback, which stops both timers and restores the cover.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.cache.VideoPlayer.OnCompleteListener;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.ui.AudioPlayer;
import com.elderix.sdk.ui.VideoPlayer;
import com.elderix.sdk.interaction.CountdownTextView;
import com.elderix.sdk.ui.view.ScalableImageView;
import com.elderix.sdk.ui.view.audio.SliceLayout;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.StringUtils2;

import java.util.ArrayList;

public abstract class VideoCard extends BannerCard {
	
	protected TickListener mainController = null;
	
	protected CountdownTextView countdownView = null;
	protected ScalableImageView tagView = null;
	
	/**
	 * Read once in the constructor; an empty key selects the static tag, a non-empty one the
	 * countdown.
	 */
	protected String adKey = null;
	
	protected AudioPlayer effectView = null;
	protected VideoPlayer statusView = null;
	
	/**
	 * Set when the TextureView's surface arrives; show starts playback only after this, otherwise
	 * the surface callback starts it.
	 */
	protected boolean surfaceReady = false;
	
	/**
	 * When true, play gets volume 0f and onPaused calls setMuted(true); when false, play gets 1f
	 * and onResumed calls setMuted(false). It starts true and is what isCloseable returns.
	 */
	protected boolean playing 	= true;
	protected boolean ended 	= false;
	/**
	 * Set by showAd and cleared by resetPlayback; a playback error resets the card only while this
	 * is set.
	 */
	protected boolean adShown 	= false;
	/**
	 * True between a successful show and hide; the watcher and the surface callback check it
	 * before starting anything.
	 */
	protected boolean visible 	= false;
	
	protected RelativeLayout container = null;
	/** Space kept below the card's content; cards without one set it to 0. */
	protected int bottomOffset = 0;
	
	/**
	 * Does nothing until both the loader and the surface exist. Any current playback of this ad is
	 * stopped first, so each run starts from the beginning. The path is the creative directory
	 * followed by the video asset's file name.
	 */
	protected Runnable prepareRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(cardAdLoader != null && videoSurface != null) {
				if(cardAdLoader.isPlaying(adId)) {
					cardAdLoader.stop(adId);
				}
				
				VideoAsset asset = (VideoAsset)adData.getAsset(AssetType.VIDEO);
				cardAdLoader.play(
						adId, 
						landingUrl,
						adData, 
						displayIndex, 
						videoSurface, 
						playing ? 0f : 1f, 
						new StringBuilder(String.valueOf(AppInfo.getInstance(activity).getCreativePath())).append(asset.getFileName()).toString(),
						isEndCardEnabled(),
						preparedListener, 
						completionListener,
						errorListener,
						new OnCompleteListener() {
							
							@Override
							public void onComplete() {
								if(handler != null) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											try {
												if(statusView != null) {
													statusView.reset();
													
													if(isEndCardEnabled()) {
														statusView.start();	
													}
												}
												
												if(effectView != null) {
													effectView.stop();
												}
											} catch(Exception e) {
												Logger.error(e);
											}
										}
									});
								}
							}
						});
			}
		}
	};
	
	/**
	 * These player listeners do their work in runnables posted to handler and drop the work when
	 * handler is null.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			if(handler != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							startProgressWatch();
						} catch(Exception e) {
							Logger.error(e);
						}
					}
				});
			}
		}
		
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(final MediaPlayer player) {
			if(handler != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							onPlaybackEnded(player);
						} catch(Exception e) {
							Logger.error(e);
						}
					}
				});
			}
		}
	};
	
	/**
	 * Delegates to onPlaybackError so that subclasses can override the handling; release sets this
	 * field to null.
	 */
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return onPlaybackError(mp, what, extra);
		}
		
	};
	
	/**
	 * Reposts itself every 33 ms until the loader reports this ad playing past position 100, then
	 * calls showAd once. It stops once visible is false or handler is null. Example: positions 0,
	 * 40 and 90 repost; 120 shows the ad.
	 */
	private Runnable progressWatcher = new Runnable() {
		
		@Override
		public void run() {
			if(cardAdLoader != null && handler != null && visible) {
				if(cardAdLoader.isPlaying(adId) && cardAdLoader.getPosition() > 100) {
					showAd();
				} else {
					handler.postDelayed(progressWatcher, 33);	
				}
			}
		}
	};
	
	/**
	 * Reposts itself 15 ms after each pass, so it keeps ticking until resetPlayback removes it.
	 */
	protected Runnable progressUpdater = new Runnable() {
		
		@Override
		public void run() {
			int position = cardAdLoader.getPosition();
			
			for(TickListener timerListener : timerListeners) {
				timerListener.onTick(position);
			}
			
			if(handler != null) {
				handler.postDelayed(progressUpdater, 15);
			}
		}
	};
	
	/**
	 * Ignored while the loader reports this ad not playing. Otherwise it flips playing: true
	 * reports onPlay and calls onPaused (muted, front images); false reports onPause and calls
	 * onResumed (unmuted, back images).
	 */
	protected View.OnClickListener clickListener2 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(cardAdLoader != null && cardAdLoader.isPlaying(adId) == false) {
				return;
			}
			onPreClick();

			playing = !playing;
			if(playing) {
				if(adCallback != null) {
					adCallback.onPlay();
				}
				onPaused();
			} else {
				if(adCallback != null) {
					adCallback.onPause();
				}
				onResumed();
			}
		}
	};
	
	public VideoCard(Activity activity, AdFormat adFormat, AdData adData,
			CardFactory.AdCallback adCallback) {
		super(activity, adFormat, adData, adCallback);
		// addControllers fills this list, and resume, pause and resetPlayback walk it.
		timerListeners = new ArrayList<TickListener>();
		adKey = AdManager.getInstance((Context) this.activity).getAdKey();
	}
	
	@Override
	protected void onCardCreated(RelativeLayout rootLayout) {
		super.onCardCreated(rootLayout);
		
		cardContainer 	= rootLayout;
		container 		= createVideoLayout(videoTextureView);
		mainImageView 	= createCoverView();
		contentHolder  	= createAudioWave();
		
		// The countdown is created only for a non-empty ad key; otherwise it stays null and
		// addTagView shows the tag instead.
		if(StringUtils2.isNotEmpty(adKey)){
			countdownView 	= createCountdownView();
		}

		effectView  = AudioPlayer.create(adData, adCallback);
		statusView  = VideoPlayer.create(adData, adCallback);

		// Null entries are skipped, so a view that was not created simply gets no ticks.
		addControllers(new TickListener[]{contentHolder, countdownView, effectView, statusView});
	}
	
	// UI	
	protected void addTagView() {
		if(container != null) {
			if(StringUtils2.isNotEmpty(adKey) == false) {
				int tagWidth = sizeConfig.getSize(SizeKey.M_TAG_W);
				int tagHeight = sizeConfig.getSize(SizeKey.MQ_TAG_H);

				RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(tagWidth, tagHeight);
				tagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tagParams.topMargin = sizeConfig.getSize(SizeKey.CARD_V_COUNTDOWN_T_MG);
				tagParams.rightMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
				tagView = createImageView(tagWidth, tagHeight, tagParams);
				tagView.setBackgroundDrawable(imageLoader.loadDrawable("wifi_tag.png"));
				ViewHelper.setAlpha(tagView, 0.8f);
				
				container.addView(tagView);	
			} else {
				if(countdownView != null) {
					container.addView(countdownView);	
				}
			}
		}
	}
	
	// lifecycle
	@Override
	public boolean show() {
		if(super.show() == false) {
			return false;
		}
		
		// visible is set before the check. If the surface is not ready yet,
		// onSurfaceTextureAvailable starts playback when it arrives.
		visible = true;
		if(surfaceReady && cardAdLoader.isPlaying(adId) == false) {
			resumePlayback();
		}
		
		return true;
	}

	@Override
	public boolean hide() {
		if(super.hide() == false) {
			return false;
		}
		onPaused();
		
		if(handler != null) {
			handler.removeCallbacks(prepareRunnable);
			handler.removeCallbacks(progressWatcher);
		}
		
		if(visible) {
			releasePlayer();
		}
		
		visible = false;
		
		return true;
	}
	
	@Override
	public void release() {
		super.release();
		errorListener = null;
	}
	
	// end lifecycle
	
	private void startProgressWatch() {
		// Skipped when the card is not visible, so a player that prepares after hide never reveals
		// the ad.
		if(handler != null && visible) {
			handler.postDelayed(progressWatcher, 33);	
		}
	}
	
	private void onPlaybackEnded(MediaPlayer player) {
		resetPlayback();
	}
	
	/**
	 * Passed to the loader and checked on completion to restart statusView; a subclass can
	 * override it to return false.
	 */
	protected boolean isEndCardEnabled() {
		return true;
	}
	
	/**
	 * Reached through progressWatcher once playback is under way. It starts per-tick updates, the
	 * countdown and both player views, then removes the cover so the video shows.
	 */
	protected void showAd() {
		adShown = true;
		if(handler != null) {
			// start progress update
			handler.post(progressUpdater);	
		}
		if(countdownView != null) {
			countdownView.setVisibility(View.VISIBLE);
		}
		
		if(statusView != null) {
			statusView.start();
		}
		
		if(effectView != null) {
			effectView.start();
		}
		
		// hide cover
		hideCover();
	}
	
	/**
	 * Undoes showAd: listeners get onPause, both timers are removed, the countdown hides and the
	 * cover returns. playing and the loader are left as they are; releasePlayer stops the loader
	 * before calling this.
	 */
	protected void resetPlayback() {
		adShown = false;
		if(timerListeners != null) {
			for(TickListener timerListener : timerListeners) {
				timerListener.onPause();
			}
		}
		
		if(handler != null) {
			handler.removeCallbacks(progressWatcher);
			handler.removeCallbacks(progressUpdater);
		}
		
		if(countdownView != null) {
			countdownView.setVisibility(View.GONE);	
		}
		
		// show cover
		showCover();
	}
	
	/**
	 * Errors before showAd leave the UI alone because the cover is still up. Returning true marks
	 * the error as handled under the MediaPlayer.OnErrorListener contract.
	 */
	protected boolean onPlaybackError(MediaPlayer player, int what, int extra) {
		if(adShown && handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						resetPlayback();	
					} catch(Exception e) {
						Logger.error(e);;
					}
				}
			});
		}
		
		return true;
	}
	
	/**
	 * Always starts muted, since playing = true gives volume 0f. prepareRunnable runs directly on
	 * the caller's thread instead of being posted.
	 */
	protected void resumePlayback() {
		playing = true;
		prepareRunnable.run();
	}
	
	protected void releasePlayer() {
		// Without a loader, nothing is stopped and the UI is not reset either.
		if(cardAdLoader != null) {
			cardAdLoader.stop(adId);
			resetPlayback();
		}
	}
	
	protected void showCover() {
		if(mainImageView != null) {
			mainImageView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideCover() {
		if(mainImageView != null) {
			mainImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPaused() {
		playing = true;
		if(contentHolder != null) {
			contentHolder.showFrontImages();	
		}
		
		// The mute reaches the loader only while this ad is playing; otherwise the next play picks
		// up the state from playing.
		if(cardAdLoader != null && cardAdLoader.isPlaying(adId)) {
			cardAdLoader.setMuted(playing);
		}
	}

	@Override
	public void onResumed() {
		playing = false;
		if(contentHolder != null) {
			contentHolder.showBackImages();	
		}
		
		if(cardAdLoader != null && cardAdLoader.isPlaying(adId)) {
			cardAdLoader.setMuted(playing);
		}
	}

	@Override
	public boolean isCloseable() {
		return playing;
	}
	
	protected void onPreClick() {
		// override in sub-class
	}
	
	// layout parameter
	protected RelativeLayout.LayoutParams createVideoParams() {
		// The box is the full card width, the video's media height tall, and pushed down by
		// borderSize.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, getMediaHeight(AssetType.VIDEO));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = borderSize;
		return params;
	}
	
	protected RelativeLayout.LayoutParams createCenterVideoParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, getMediaHeight(AssetType.VIDEO));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
	
	// create views
	protected RelativeLayout createVideoLayout(TextureView textureView) {
		RelativeLayout.LayoutParams params = createVideoParams();
		
		RelativeLayout container = new RelativeLayout(activity);
		container.setLayoutParams(params);
		// Id 100 is what the subclass panels (BELOW) and the cover (ALIGN_TOP) anchor to.
		container.setId(100);
		
		RelativeLayout.LayoutParams centerParams = createCenterVideoParams();
		TextureView videoView = new TextureView(activity);
		videoView.setId(200);
		videoView.setLayoutParams(centerParams);
		videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture texture) {
			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
			}
			
			// Returning false tells TextureView not to release the SurfaceTexture itself.
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Wraps the texture in a Surface for the loader; if show has already run, playback
				// starts now.
				videoSurface = new Surface(surface);
				surfaceReady = true;
				
				if(visible) {
					resumePlayback();	
				}
			}
		});
		videoView.setOnClickListener(clickListener2);
		container.addView(videoView);
		return container;
	}
	
	protected RelativeLayout.LayoutParams createCoverParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, getMediaHeight(AssetType.COVER));
		// Top-aligned with the video container, so the cover covers the video until hideCover
		// runs.
		params.addRule(RelativeLayout.ALIGN_TOP, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		return params;
	}
	
	protected ImageView createCoverView() {
		RelativeLayout.LayoutParams params = createCoverParams();
		ImageView imageView = new ImageView(activity);
		imageView.setBackgroundColor(Color.WHITE);
		// FIT_XY stretches the cover to fill the box exactly, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
		loadImage(AssetType.COVER, imageView);
		
		return imageView;
	}
	
	protected SliceLayout createAudioWave() {
		SliceLayout.SliceSource waveStyle = createWaveStyle();

		// The strip's height comes from getSliceCount, which createWaveStyle maps to the wave
		// height size.
		RelativeLayout.LayoutParams waveParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, waveStyle.getSliceCount());
		waveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		waveParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		waveParams.topMargin = waveStyle.getSliceOffset();
		waveParams.leftMargin = waveStyle.getSliceSpacing();
		SliceLayout audioWave = SliceLayout.create(activity, waveStyle, waveParams, Resizable.ResizeMode.NORMAL);
		audioWave.setOnClickListener(clickListener2);
		
		return audioWave;
	}
	
	protected CountdownTextView createCountdownView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				sizeConfig.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), 
				sizeConfig.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = sizeConfig.getSize(SizeKey.CARD_V_COUNTDOWN_T_MG);
		params.rightMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		VideoAsset videoAsset = (VideoAsset) adData.getAsset(AssetType.VIDEO);
		// Counts down from the video asset's duration; the configured countdown text size also
		// serves as the view's height.
		CountdownTextView countdownView = new CountdownTextView(
				activity, 
				videoAsset.getDuration(),
				sizeConfig.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
		countdownView.setLayoutParams(params);
			
		return countdownView;
	}
	
	@Override
	public boolean resume() {
		if(super.resume() == false) {
			return false;
		}
		
		// Listeners are resumed only when the superclass accepted the resume.
		if(timerListeners != null && timerListeners.size() > 0) {
			for(TickListener timerListener : timerListeners) {
				timerListener.onResume();
			}
		}
		return true;
	}

	@Override
	public boolean pause() {
		if(super.pause() == false) {
			return false;
		}
		
		// On a successful pause each listener gets onDestroy, not onPause; onPause is sent only by
		// resetPlayback.
		if(timerListeners != null && timerListeners.size() > 0) {
			for(TickListener timerListener : timerListeners) {
				timerListener.onDestroy();
			}
		}
		return true;
	}
	
	/**
	 * Each getter reads sizeConfig or imageLoader at call time; nothing is cached.
	 */
	private SliceLayout.SliceSource createWaveStyle() {
		return new SliceLayout.SliceSource() {
			
			@Override
			public int getSliceCount() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
			}
			
			@Override
			public int getSliceSpacing() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
			}
			
			@Override
			public int getSliceOffset() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
			}
			
			@Override
			public int getTopOffset() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
			}
			
			@Override
			public int getHeight() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
			}
			
			@Override
			public int getWidth() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH);
			}
			
			@Override
			public int getTopSliceHeight() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
			}
			
			@Override
			public int getLeftOffset() {
				return sizeConfig.getSize(SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
			}
	
			@Override
			public Drawable getTopImage() {
				return imageLoader.loadDrawable("stream_eq_shadow_top.png");
			}
			
			@Override
			public Drawable getBottomImage() {
				return imageLoader.loadDrawable("stream_eq_shadow_bottom.png");
			}
			
			@Override
			public Drawable getMiddleImage() {
				return imageLoader.loadDrawable("stream_eq_on.png");
			}

			@Override
			public Drawable getFlippedMiddleImage() {
				return imageLoader.loadDrawable("stream_eq_off.png");
			}
			
		};
	}

	/**
	 * Appends to the list created in the constructor, so the order of calls sets the order of
	 * ticks.
	 */
	protected void addControllers(TickListener[] timerListeners) {
		for (TickListener timerListener : timerListeners) {
			if(timerListener != null) {
				this.timerListeners.add(timerListener);
			}
		}
	}
}
