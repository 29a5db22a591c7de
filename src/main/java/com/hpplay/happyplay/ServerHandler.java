/*
 * Dispatches messages posted by mainServer by msg.what: some cases only log or show a toast
 * localized by country code, others broadcast intents, launch a companion app or send a play
 * report. Case 5, run when the player stops, records how the session ended, drops the finished
 * playlist entry and either starts the next entry or sends the AirPlay client a series of status
 * and event messages. Each of those sends clears config.responseReceived and then polls it every
 * 25 ms, giving up after 21 polls (about 525 ms), so this handler's thread can stay blocked for a
 * few seconds.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hpplay.lelink.ReportManager;
import com.hpplay.premium.AdActivity;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

final class ServerHandler extends Handler {
	/**
	 * The owning server; its player, session, playlist and config fields are read and changed in
	 * place by the cases below.
	 */
	private mainServer server;
	ServerHandler(mainServer server){
		this.server=server;
	}
	@Override
	public final void handleMessage(Message msg) {
		String country;
		switch (msg.what) {
		// A mirror read timeout is only logged; nothing else happens.
		case 1:
			Logger.d("Server", "Mirror Session Read Data Time Out!");
			break;

		// Tells listeners mirroring stopped: a MIRROR_STOP broadcast, then a screen-mirror status
		// broadcast carrying STATUS false.
		case 2:
			Intent intent2 = new Intent("com.hpplaysdk.happyplay.MIRROR_STOP");
			server.sendBroadcast(intent2);
			Intent intent3 = new Intent("com.hpplaysdk.happyplay.aw.SCREEN_MIRROR_STATUS");
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("STATUS", false);
			intent3.putExtras(bundle1);
			server.sendBroadcast(intent3);
			break;
			
		// The 4K-unsupported toast is picked by country code: CN gets simplified text, TW
		// traditional, and every other country, HK included, the English text.
		case 4:
			country = Locale.getDefault().getCountry();
			if (country.equals("CN")) {

				Toast.makeText(server, "暂不支持4K显示模式...", 1).show();
			} else if (country.equals("TW")) {
				
				Toast.makeText(server, "暫不支持4K顯示模式...", 1).show();
			} else {
				Toast.makeText(server, "4K Mode Not Support!", 1).show();
			}

      Logger.d("Server", "4K Mode Not Support!!!");
      break;
		case 5:
			Log.e("Server", "****INTENT_STOP>>>>>****");
			String currentType = null;
			String currentTitle = null;
			// Records how the player's session ended: STOPPED maps to status 2, ENDED to 5, ERROR
			// to -1; a null or any other reason leaves the status unchanged.
			if (server.playerReason != null) {
				if (server.playerReason.equalsIgnoreCase(PlaybackState.STOPPED)) {
					server.setSessionStatus(server.playerSessionId, 2);
				} else if (server.playerReason
						.equalsIgnoreCase(PlaybackState.ENDED)) {
					server.setSessionStatus(server.playerSessionId, 5);
				} else if (server.playerReason
						.equalsIgnoreCase(PlaybackState.ERROR)) {
					server.setSessionStatus(server.playerSessionId, -1);
				}
			}
			// The playlist only advances when the stopped session is the current one; for any
			// other session only the status reporting below runs.
			if (server.currentSessionId.equalsIgnoreCase(server.playerSessionId)) {
				try {

					if (server.playerStatus.startsWith("stopped")) {

						for (int ii=0;ii<server.sessions.size();ii++) {
							if (server.sessions.get(ii).name.equals(server.playerSessionId))	{
								ClientSession cs=server.sessions.get(ii);
								break;
							}
						}

						// Removes the first playlist entry whose path equals the stopped session
						// id, keeping its lower-cased title and its url for the ENDED check
						// further down; the break makes sure only one entry is removed.
						int n=server.playList.size();
						for (int ii=0;ii<n;ii++)
						{
							if (server.playList.get(ii).path.equals(server.playerSessionId))	{
								Logger.info("Server",server.playList.get(ii).subtitle +" removed");
								currentTitle = server.playList.get(ii).title.toLowerCase();
								currentType = server.playList.get(ii).url;
								server.playList.remove(ii);
								break;
							}
						}

						// With entries left, the head becomes the new current item: its title is
						// used as the play URL, its duration as the start position and its path as
						// the session id, while position and rate restart at zero.
						if (server.playList.size()>0)
						{
							Logger.verbose("Server", "next playlist item played");
							try {
								try {

									server.config.playUrl = server.playList.get(0).title;
									server.config.startPosition = server.playList.get(0).duration;
									server.config.itemUrl = server.playList.get(0).url;
									server.config.currentPosition = 0;
									server.config.playRate = 0.0f;
									server.currentSessionId = server.playList.get(0).path;

								}
								catch(IndexOutOfBoundsException e1)
								{
									// If get(0) throws, the stop status with its reason is sent,
									// and the break leaves the whole switch, skipping the
									// reporting below.
									server.sendStatus(server.playerStatus, PlayerState.MEDIA_TYPE, server.playerReason, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
									break;
								}



								// Only the letv and konka channels log a video-start event to
								// StatService.
								if (AppConfig.channel.equals("letv")||AppConfig.channel.equals("konka"))
								{
									Properties  props = new Properties();
									props.setProperty("start", "AirplayvideoStart");
									StatService.trackCustomKVEvent(server.appContext, "Airplayvideo",props);
									StatService.trackBeginPage(server.appContext, "videoStart");
								}
								server.config.isPlaying = true;
								boolean hasSingleTitle = true;
								byte[] the3rd4ByteAddr=mainServer.intToBytes(server.config.adFlags);
								byte[] the5th6ByteAddr=mainServer.intToBytes(server.config.adTypeFlags);
								// hasSingleTitle here holds isAudioFile's result for the play URL.
								hasSingleTitle =mainServer.isAudioFile(server.config.playUrl);
								// The ad screen is used only when ads are enabled, bit 2 of byte 3
								// of intToBytes(adFlags) and bit 1 of byte 3 of
								// intToBytes(adTypeFlags) are both set, the URL is not audio, and
								// ads are not limited unless overridden. Example: if both bytes
								// are 0x06 both bit tests pass; if the adTypeFlags byte is 0x04
								// the ad path is skipped.
								if(server.config.adEnabled&&((the3rd4ByteAddr[3])&(1<<2))==(1<<2)&&((the5th6ByteAddr[3])&(1<<1))==(1<<1)&&!hasSingleTitle&&!(server.config.adLimited&&!server.config.adOverride))
								{
									// AdActivity receives the session, URL and start time, and
									// airPlayListener becomes the config's event listener; the
									// new-task flag lets the activity start outside any existing
									// task.
									Intent refIntent = new Intent();
									refIntent.setClass(server.appContext, AdActivity.class);

									refIntent.putExtra("SESSIONID", server.currentSessionId);
									refIntent.putExtra("playurl", server.config.playUrl);
									refIntent.putExtra("starttime", server.config.startPosition);
									refIntent.putExtra("TYPE", "AIRPLAY");
									refIntent.putExtra("ClientName", "");
									server.config.eventListener=server.airPlayListener;
									refIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									server.appContext.startActivity(refIntent);
								}
								else
								{

									// Without the ad, the URL goes straight to the control handler
									// and playback starts; lastPlayUrl remembers what was handed
									// over.
									server.config.controlHandler.setVideoUrl(server.currentSessionId, server.config.playUrl,
											server.config.startPosition, "AIRPLAY", "", server.airPlayListener);
									server.lastPlayUrl = server.config.playUrl;
									server.config.controlHandler.play(server.currentSessionId);
								}

								Log.e("Server", "test xyz**************************************");

								// The break after this broadcast leaves the switch, so once the
								// next item starts none of the stop reporting below is sent.
								Intent intent1 = new Intent("com.hpplaysdk.happyplay.aw.CHECK_MINI_APK_ENABLE");
								server.appContext.sendBroadcast(intent1);
								break;
							} catch(NullPointerException e1)
							{
								e1.printStackTrace();
							}
						}

					}

				} catch (IndexOutOfBoundsException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();

				} 
			}
			// With no reason, or any reason but ENDED, the current status goes out without a
			// reason and the reply is awaited; ENDED is left to its own sequence below.
			if (server.playerReason == null)	
			{
				server.config.responseReceived = false;
				server.sendStatus(server.playerStatus, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
				int lll=0;
				// Polls for the client's reply at 25 ms per round and gives up once the count
				// passes 20, so at most 21 sleeps, about 525 ms.
				while (!server.config.responseReceived)
				{
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					lll++;
					if (lll > 20) break;
				}
			}
			else if(!server.playerReason.equalsIgnoreCase(PlaybackState.ENDED))
			{
				server.config.responseReceived = false;
				server.sendStatus(server.playerStatus, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
				int lll=0;
				while (!server.config.responseReceived)
				{
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					lll++;
					if (lll > 20) break;
				}
			}

			// Only the terminal statuses STOPPED, ENDED and ERROR clear the playing, progress and
			// paused state and go on to the removal events.
			if (server.playerStatus.equals(PlaybackState.STOPPED)||
					server.playerStatus.equals(PlaybackState.ENDED)||
					server.playerStatus.equals(PlaybackState.ERROR))
				{

				server.config.isPlaying = false;

				server.config.progress = 0;
				server.config.paused = false;

				if (server.playerReason!=null)
				{
					// A finished item is reported in this order: loading status, itemPlayedToEnd,
					// the final status, itemRemoved, a selected-media change, currentItemChanged
					// with no item, and a second selected-media change. Every send except the two
					// media-array ones waits for a reply.
					if (server.playerReason.equalsIgnoreCase(PlaybackState.ENDED))
					{
						int nn=0;
						server.config.responseReceived = false;

						server.sendStatus(PlaybackState.LOADING, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);

						while (!server.config.responseReceived)
						{
							try {
								Thread.sleep(25);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nn++;
							if (nn > 20) break;
						}

						int nmm=0;
						server.config.responseReceived = false;
						server.sendTypeMessage("itemPlayedToEnd", server.getCurrentItem(server.playerSessionId), server.getSocketForSession(server.playerSessionId), server.playerSessionId);
						while (!server.config.responseReceived)
						{
							try {
								Thread.sleep(25);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nmm++;
							if (nmm > 20) break;
						}
						// The counter and flag are reset here, so the single wait after the status
						// branch below covers whichever status messages that branch sent.
						nn=0;
						server.config.responseReceived = false;
						
						Boolean hasSingleTitle = false;;
						// Single-title or loop playback reports the status without an end reason.
						if (server.config.isSingleTitle || server.config.isLoopPlay)
							hasSingleTitle = true;

						if (hasSingleTitle)
							{

							server.sendStatus(server.playerStatus, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
							}
						else {
							boolean flag = true;
							if (currentTitle!=null) {
								if (currentTitle.startsWith("http://" + currentType) &&
										(currentTitle.endsWith(".mp4")||
										currentTitle.endsWith("mov")||
										currentTitle.endsWith("flv")))
								{
									flag = false;
									server.sendStatus(server.playerStatus, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
									server.sendStatusMessageNew(server.playerStatus, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
								}
							}

							// Every other case sends the status with the ENDED reason through both
							// status senders.
							if (flag)
							{
								server.sendStatus(server.playerStatus, PlayerState.MEDIA_TYPE, server.playerReason, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
								server.sendStatusMessageNew(server.playerStatus, PlayerState.MEDIA_TYPE, server.playerReason, server.getSocketForSession(server.playerSessionId), server.playerSessionId);

							}

						}

						while (!server.config.responseReceived)
						{
							try {
								Thread.sleep(25);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nn++;
							if (nn > 20) break;
						}

						nmm=0;
						server.config.responseReceived = false;
						server.sendTypeItemRemoved("itemRemoved", server.getCurrentItem(server.playerSessionId), server.getSocketForSession(server.playerSessionId), server.playerSessionId);
						while (!server.config.responseReceived)
						{
							try {
								Thread.sleep(25);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nmm++;
							if (nmm > 20) break;
						}

						server.sendSelectedMediaArrayChanged(server.getSocketForSession(server.playerSessionId), server.playerSessionId);
						nn=0;
						server.config.responseReceived = false;
						server.sendTypeMessage("currentItemChanged", null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);
						while (!server.config.responseReceived)
						{
							try {
								Thread.sleep(25);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nn++;
							if (nn > 20) break;
						}
						server.sendSelectedMediaArrayChanged(server.getSocketForSession(server.playerSessionId), server.playerSessionId);
					} else {
						// An error, like a stop below, is reported as a STOPPED status followed by
						// itemRemoved, each followed by the bounded wait.
						if (server.playerReason.equalsIgnoreCase(PlaybackState.ERROR))
						{
							int nn=0;
							server.config.responseReceived = false;

							server.sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);

							while (!server.config.responseReceived)
							{
								try {
									Thread.sleep(25);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								nn++;
								if (nn > 20) break;
							}

							nn=0;
							server.config.responseReceived = false;
							server.sendTypeItemRemoved("itemRemoved", server.getCurrentItem(server.playerSessionId), server.getSocketForSession(server.playerSessionId), server.playerSessionId);
							while (!server.config.responseReceived)
							{
								try {
									Thread.sleep(25);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								nn++;
								if (nn > 20) break;
							}

						} else {
							// A reason matching none of ENDED, ERROR or STOPPED sends nothing more
							// here.
							if (server.playerReason.equalsIgnoreCase(PlaybackState.STOPPED))
							{
								int nn=0;
								server.config.responseReceived = false;

								server.sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null, server.getSocketForSession(server.playerSessionId), server.playerSessionId);

								while (!server.config.responseReceived)
								{
									try {
										Thread.sleep(25);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									nn++;
									if (nn > 20) break;
								}

								nn=0;
								server.config.responseReceived = false;
								server.sendTypeItemRemoved("itemRemoved", server.getCurrentItem(server.playerSessionId), server.getSocketForSession(server.playerSessionId), server.playerSessionId);
								while (!server.config.responseReceived)
								{
									try {
										Thread.sleep(25);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									nn++;
									if (nn > 20) break;
								}
							}
						}
					}
				}
			}
			break;

		// The slow-down toast is chosen by country: CN simplified, TW and HK traditional, any
		// other country English.
		case 6:
			country = Locale.getDefault().getCountry();
			if (country.equals("CN")) {

				Toast.makeText(server, "亲，您慢点儿...", 1).show();
			} else if (country.equals("TW")) {
				
				Toast.makeText(server, "親，您慢點儿...", 1).show();
			}
			else if (country.equals("HK"))
			{
				Toast.makeText(server, "親，您慢點儿...", 1).show();
			}
			else {
				Toast.makeText(server, "Please Retry Late!", 1).show();
			}
			Logger.d("Server", "I am tired,you know!!!");
			break;

		// The mirroring-unsupported toast uses the same country choice as case 6.
		case 7:
			String c = Locale.getDefault().getCountry();
			if (c.equals("CN")) {
			
				Toast.makeText(server, "此平台不支持镜像功能！", 1).show();
			} else if (c.equals("TW")) {
				
				Toast.makeText(server, "此平臺不支持鏡像功能！", 1).show();
			}
			else if (c.equals("HK"))
			{
				Toast.makeText(server, "此平臺不支持鏡像功能！", 1).show();
			}
			else {
				Toast.makeText(server, "The mirroring function is not supported on this platform!", 1).show();
			}

			Logger.d("Server", "The mirroring function is not supported on this platform！!!");
			break;

		// Disconnect toast; TW and HK share the traditional text, and every country other than CN,
		// TW and HK gets English.
		case 8:
			String country1 = Locale.getDefault().getCountry();
			if (country1.equals("CN")) {
				Toast.makeText(server, "连接断开，请重新连接", 1).show();
			} else if (country1.equals("TW") || country1.equals("HK")) {
				Toast.makeText(server, "連接斷開，請重新連接", 1).show();
			} else {
				Toast.makeText(server, "Disconnected,Please Retry", 1).show();
			}
			break;
		case 9:
			Log.e("Server", "***************MIRROR_AIRPLAY_AFTER_RESTART_APK*********************");
	  	// Acts only if more than 20 s have passed since playback started and more than 10 s since
	  	// mirroring started; an earlier message does nothing.
	  	if (System.currentTimeMillis() - server.config.playStartTime>20*1000&&System.currentTimeMillis() - server.mirrorStartTime>10*1000)
	  	{
	  		Log.e("Server", "********PlayStartTime**********"+(System.currentTimeMillis() - server.config.playStartTime));
	  		Log.e("Server", "********MirrorStartTime**********"+(System.currentTimeMillis() - server.mirrorStartTime));

	  		// In mode 1 with a non-empty channel, the first installed of the aw and game packages
	  		// is launched with CLEAR_TOP and NEW_TASK, and a null launch intent launches nothing.
	  		// With neither package installed, a CHECK_DOWN_COMPLETEAPK broadcast marked isType
	  		// Mirror is sent.
	  		if (AppConfig.mode == 1 && !AppConfig.channel.equals("")) {

	  			if (server.hasPackage("com.hpplay.happyplay.aw") ==true) {

	  				Intent launcherIntent;
	  				launcherIntent = server.appContext.getPackageManager().getLaunchIntentForPackage("com.hpplay.happyplay.aw");
	  				if(launcherIntent!=null)
	  				{
	  					launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	  					server.getApplicationContext().startActivity(launcherIntent);
	  				}
	  			} else {

	  				if (server.hasPackage("com.hpplay.happyplay.game") ==true) {
	  					Intent launcherIntent;
	  					launcherIntent = server.appContext.getPackageManager().getLaunchIntentForPackage("com.hpplay.happyplay.game");
	  					if(launcherIntent!=null)
	  					{
	  						launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	  						server.getApplicationContext().startActivity(launcherIntent);
	  					}
	  				}  else {

	  					Log.e("Server", "*************************SDK 不启动我们的界面可以提示下载完整版");
	  					if (AppConfig.mode == 1 && !AppConfig.channel.equals("")) {
	  						Intent intentApk = new Intent("com.hpplaysdk.happyplay.aw.CHECK_DOWN_COMPLETEAPK");
	  						Bundle bundleApk = new Bundle();
	  						bundleApk.putString("isType", "Mirror");
	  						intentApk.putExtras(bundleApk);
	  						server.sendBroadcast(intentApk);
	  					}
	  				}
	  			}

	  		}


	  	}
	  	break;
		case 10:
			// Unless reporting is disabled, a new random report id in [0, 999999999) tags a play
			// report for the AirPlay URL, and the start time is kept in whole seconds.
			if (!server.config.reportDisabled) {
				Random rand = new Random();
				server.reportId = rand.nextInt(999999999);
				ReportManager.getInstance().reportEvent("AirPlay", "play", server.airplayUrl, server.config.clientName, server.config.clientModel, 0L, server.reportId, 0, server.config.clientVersion,
						0,0,0,0);

				server.config.reportStartTime = System.currentTimeMillis() / 1000;

				// letv and konka skip the analytics event; every other channel sends AirPlay_Play
				// with the URL.
				if (AppConfig.channel.equals("letv")||AppConfig.channel.equals("konka"))
				{

				}
				else
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("AirPlay_url", server.airplayUrl);
					MobclickAgent.onEvent(server.getApplicationContext(), "AirPlay_Play", map);
					Log.e("Server", "AIRPLAY START RESPORTED!!!!!");

				}

			}
			break;

		// Any other code, 3 included, is ignored.
		default:

			break;
		}

	}
}
