/*
 * A full-screen player that puts the inherited videoView into its layout and then starts playback
 * from the launching intent in one of two ways. A "multiscreen" intent plays the given uri and
 * registers a MediaPlayerProxy, so MultiScreenProxy can drive the player. The position ratio is
 * then applied as a seek when the control-callback broadcast reports type 7. Any other intent
 * needs a DisplayItem whose entity chooses live or video playback, with the id cut out of the
 * "url" extra. onNewIntent stops the player and runs the same setup again, and onDestroy notifies
 * and unregisters the multiscreen proxy.
 */
package com.tv;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tv.api.LoadCallbackManager2;
import com.tv.data.PayInfo;
import com.tv.multiscreen2.MediaPlayerProxy;
import com.tv.multiscreen2.MultiScreenProxy;
import com.tv.ui.model.DisplayItem;
import com.tv.util.StatUtils;
import com.youku.util.log.Logger;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.mode.PlayEpisodeItem;

import java.util.HashMap;

public class FullPlayVideoActivity extends YKAbsPlayerActivity {
    
    private RelativeLayout container;
    /**
     * The fraction of the duration to seek to once the player is prepared; only
     * startPlayMultiScreen sets it, and 0 means no seek.
     */
    private float mPositionRatio;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run first, because it places videoView in the layout that the playback
        // setup then uses.
        setupViews();
        setFullPlayVideoSettings();
    }

    

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // The current stream is stopped before the intent is replaced; setIntent is needed so that
        // getIntent inside setFullPlayVideoSettings reads the new extras.
        if (videoView != null) {
            videoView.stopPlayer();
		}
        setIntent(intent);
        setFullPlayVideoSettings();
	}



	private void setupViews() {
        setContentView(R.layout.activity_full_play_video);
        container = (RelativeLayout)findViewById(R.id.full_container);
        // Clearing the container leaves videoView as its only child, at index 0.
        container.removeAllViews();
        container.addView(videoView, 0);
    }

    private void setFullPlayVideoSettings() {
        // The screen mode is fixed and switching is blocked before any data source is set.
        setPlayerScreenMode(1);
        setEnableSwitchPlayerScreenMode(false);
        Intent intent = getIntent();
        String from=intent.getStringExtra("from");
        // The multiscreen path plays the "uri" extra from the float "position" extra (0 when
        // absent), then returns so the DisplayItem path below is not taken.
        if (!TextUtils.isEmpty(from)&&"multiscreen".equals(from)) {
        	PlayerManager.getInstance().sendAction("action_ui_player_new_fullplay_video");
        	String uri = intent.getStringExtra("uri");
        	float position  = intent.getFloatExtra("position",0);
        	startPlayMultiScreen(uri, position);
        	// Every proxy call checks for a null videoView and returns 0 or false without one;
        	// stop finishes the activity, and start and pause act only when the playing state
        	// differs, with pause going through pauseWithAd.
        	MultiScreenProxy.getInstance().registerMediaPlayerProxy(new MediaPlayerProxy() {
				
        		@Override
				public void stop() {
					 finish();
				}
				
				@Override
				public void start() {
					if (videoView!=null&&!videoView.isPlaying()) {
						videoView.start();
					}
				}
				
				@Override
				public void seekTo(int millis) {
					if (videoView!=null) {
						videoView.seekTo(millis);
					}
				}
				
				@Override
				public void pause() {
					if (videoView!=null&&videoView.isPlaying()) {
						videoView.pauseWithAd();
					}
				}
				
				@Override
				public int getDuration() {
					return videoView==null?0:videoView.getDuration();
				}
				
				@Override
				public int getCurrentPosition() {
					return videoView==null?0:videoView.getCurrentPosition();
				}
				
				@Override
				public boolean isPlaying() {
					return videoView==null?false:videoView.isPlaying();
				}
			});
        	return ;
		}
        DisplayItem target = (DisplayItem) intent.getSerializableExtra("item");
       
        // Without an item or its target nothing is played, and the media and logo steps below are
        // skipped too.
        if (target==null||target.target ==null) {
          return ;
        }
       String entity=  target.target.entity;
        
        if (target!=null) {
            if (!TextUtils.isEmpty(entity)){

                if (entity.equals("detail:live")) {
                    String id = intent.getStringExtra("id");
                    String liveUrl = intent.getStringExtra("url");
                    Logger.error(TAG,"ygd liveUrl : " + liveUrl);
                    // Example: a url ending "?zid=abc&x=1" leaves "abc&x=1" after "zid=", which
                    // the cut at "&" turns into "abc", played as type 12; a url without "zid="
                    // starts nothing.
                    if (liveUrl.indexOf("zid=")!= -1) {

                        String zid  = liveUrl.substring(liveUrl.indexOf("zid=")+4);
                        Logger.error(TAG,"ygd liveUrl 1 : "+ liveUrl+ "  zid : " + zid);



                        if (zid.indexOf("&")!=-1) {
                            zid = zid.substring(0,zid.indexOf("&"));
                            Logger.error(TAG,"ygd liveUrl : "+ liveUrl+ "  zid : " + zid);
                        }
                        startPlay(target, 12, zid);

                    }

                } else if (entity.equals("detail:video")) {
                    String id = intent.getStringExtra("id");

                    String extra = intent.getStringExtra("url");

                    if (extra.indexOf("id=")!= -1) {
                        // Everything after the first "id=" up to the next "&" is used as the id.
                        String vid  = extra.substring(extra.indexOf("id=")+3);
                        if (vid.indexOf("&")!=-1) {
                            vid = vid.substring(0,vid.indexOf("&"));
                        }
                        // Video entities play as type 11, and related videos are fetched only for
                        // UGC targets that carry no media.
                        startPlay(target, 11, vid);
                        if (target != null && target.media == null && target.target.params != null
                            && target.target.params.isUgc()) {
                            getRelatedVideos(vid, target.title);
                        }
                    }
                }

            }
            
            // This runs even when the entity is empty or unmatched, and the media is applied after
            // any data source was set by startPlay.
            if (target.media != null) {
                setMedia(target.media);
			}
            if (getPlayerControlFragment() != null) {
                getPlayerControlFragment().showLogoLayout();
            }
        }
    }

    /**
     * Builds a new PlayEpisodeItem in the shared mPlayEpisodeItem field, starting at position 0.
     * The index comes from media.seriesnow when media exists, otherwise 0. vvFrom is copied only
     * when the stat map gives a non-empty value. The item goes to setDataSource under
     * "play_episode_item".
     */
    private void startPlay(DisplayItem target,int type, String id) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        mPlayEpisodeItem = new PlayEpisodeItem();
        mPlayEpisodeItem.title = target.title;
        mPlayEpisodeItem.videoId = id;
        mPlayEpisodeItem.position = 0;
        mPlayEpisodeItem.index = 0;

        if (target.media != null) {
            mPlayEpisodeItem.index = target.media.seriesnow;
        }

        mPlayEpisodeItem.cookie = BaseApplication.cookie;
        mPlayEpisodeItem.uid = BaseApplication.uid;
        mPlayEpisodeItem.type = type;

        if (target != null) {
            mVVFrom = StatUtils.getVVFromStatMap(target.stat);
            Logger.debug(TAG, "==>>>vvFrom : " + mVVFrom);
            if (!TextUtils.isEmpty(mVVFrom)) {
                mPlayEpisodeItem.vvFrom = mVVFrom;
            }
        }
        
        params.put("play_episode_item", mPlayEpisodeItem);
        setDataSource(mPlayEpisodeItem.videoId, params);
    }
    
    /**
     * Unlike startPlay, the item here stays local, the uri serves as the videoId and the start
     * position is always 0. The real start point is applied later from mPositionRatio, and both
     * multiscreen flags are passed as "true".
     */
    private void startPlayMultiScreen(String uri,float position) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        PlayEpisodeItem playEpisodeItem = new PlayEpisodeItem();
        playEpisodeItem.title = getString(R.string.play_from_multiscreeen);
        playEpisodeItem.videoId = uri;
        playEpisodeItem.position = 0;
        mPositionRatio=position;
        playEpisodeItem.index = 0;
        
        playEpisodeItem.cookie = BaseApplication.cookie;
        playEpisodeItem.uid = BaseApplication.uid;
        playEpisodeItem.type = 11;
        
        params.put("play_episode_item", playEpisodeItem);
        params.put("isMultiScreen", "true");
        params.put("is_multi_screen", "true");
        setDataSource(playEpisodeItem.videoId, params);
    }
    
    @Override
    protected boolean registerReceiver() {
        // Returning true turns on the broadcast receiver, so onReceive gets the action added in
        // setBroadcastFilter.
        return true;
    }

    @Override
    public void onReceive(String action, final int type, final Bundle data) {
    	if (action.equals("action_ui_player_control_callback_changed")) {
    		switch (type) {
    		case 7:
    			Logger.debug(TAG, "player prepared");
    			// Example: a duration of 600000 ms and a ratio of 0.25 seek to 150000 ms; no seek
    			// happens when the ratio is 0 or the duration is not yet known.
    			if (mPositionRatio>0&&videoView!=null&&videoView.getDuration()>0) {
    				videoView.seekTo((int)(videoView.getDuration()*mPositionRatio));
    			}
    			break;
    		default:
    			break;
    		}
    	}
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    	filter.addAction("action_ui_player_control_callback_changed");
    }
    
    @Override
    protected void setOnBackgroundListener() {
    }

    @Override
    public void initLoadCallbackManage() {
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    /**
     * The time of the last back press that showed the toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    private void exit() {
        // Two back presses within 2500 ms finish the activity: a press at t shows the toast, and a
        // press at t+1000 finishes, while one at t+3000 shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2500) {
            showToast(getString(R.string.full_play_video_again_click_back), Toast.LENGTH_SHORT);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is handled in order: close the settings fragment, then hide the control bars, then
        // run the double-press exit. Repeated back events from a held key fall through to
        // videoView.handleKeyDown like any other key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFragmentShow(getPlayerSettingFragment())) {
                videoView.hideSettingFragment();
            } else if (isFragmentActive(getPlayerControlFragment()) &&
                    getPlayerControlFragment().isBottomBarShow()) {
                getPlayerControlFragment().hideBottomAndTopBar();
            } else {
                exit();
            }
            result = true;
        } else {
            result = videoView.handleKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is first passed to the player fragment, and that result is ignored
        // before normal dispatch.
        videoView.dispatchKeyEventToFragment(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void paySuccess() {
        // paySuccess replays only when display_template is not 1 and loginSuccess only when it is
        // 1, so for a given pay info at most one of them triggers a replay.
        if (PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null) {
            if (PayInfo.payVideoInfo.result.display_template != 1) {
                showToast(getString(R.string.pay_dialog_result_success_vip_in_player), Toast.LENGTH_SHORT);
                rePlay();
            }
        }
    }

    @Override
    protected void loginSuccess() {
        if (PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null) {
            if (PayInfo.payVideoInfo.result.display_template == 1) {
                showToast(getString(R.string.pay_dialog_login_success_in_player), Toast.LENGTH_SHORT);
                rePlay();
            }
        }
    }

    @Override
    public void onPayVideoTypeChange(int result) {
    }

    @Override
    public void onEpisodeChanged(final PlayEpisodeItem episodeItem) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The multiscreen callback is told that playback stopped, then the proxy is cleared so
        // remote commands no longer reach this activity.
        if (MultiScreenProxy.getInstance().getCallback()!=null) {
        	MultiScreenProxy.getInstance().getCallback().onPlayStop();
		}
        MultiScreenProxy.getInstance().registerMediaPlayerProxy(null);
    }
}
