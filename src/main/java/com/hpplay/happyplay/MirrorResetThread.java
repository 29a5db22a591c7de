/*
 * Resets the shared mirroring state. It marks the socket handler's session ready, clears the
 * active flag, counters, start time and client in the server config, and resets the codec and the
 * handler's frame buffering. On two build channels it reports a custom statistics event. When
 * latency is high, it waits one second before the thread ends.
 */
package com.hpplay.happyplay;

import com.tencent.stat.StatService;

import java.util.Properties;

final class MirrorResetThread extends Thread
  {
    private MirrorSocketHandler handler;

    MirrorResetThread(MirrorSocketHandler paramMirrorSocketHandler)
    {
      this.handler = paramMirrorSocketHandler;
    }

    public final void run()
    {
      MirrorSocketHandler.setSessionReady(this.handler, true);
      this.handler.server.config.mirrorActive = false;
      this.handler.server.config.renderFrameCount = 0;
      this.handler.server.mirrorStartTime = 0L;
      this.handler.server.config.mirrorErrorCount = 0;
      this.handler.server.config.mirrorClient = null;
      // func11 and func9 run only while the handler's cipher is not initialised; func9 receives
      // the current video width and height.
      if (!this.handler.cipherInitialized)
      {
        this.handler.server.happyPlayCodec.func11(0);
        this.handler.server.happyPlayCodec.func9(this.handler.server.config.videoWidth, this.handler.server.config.videoHeight, 0);
      }
      this.handler.server.happyPlayCodec.func15(null);
      this.handler.server.happyPlayCodec.func1();
      // The pending IDR value, saved length and frame buffer are cleared, so no partial frame data
      // from the old session remains.
      MirrorSocketHandler.setPendingIdr(this.handler, 0);
      MirrorSocketHandler.setSavedLength(this.handler, 0);
      MirrorSocketHandler.clearFrameBuffer(this.handler);
      System.currentTimeMillis();
      if ((AppConfig.channel.equals("letv")) || (AppConfig.channel.equals("konka")))
      {
        Properties localProperties = new Properties();
        // Device types "Q" and "O" are reported as fixed type labels, and any other device type is
        // sent unchanged. The device model is always sent as the platform.
        if (this.handler.server.config.deviceType.equals("Q"))
        {
          localProperties.setProperty("type", "A31/A31s");
          localProperties.setProperty("platform", this.handler.server.config.deviceModel);
          StatService.trackCustomKVEvent(this.handler.server.appContext, "airplay mirroring", localProperties);
        }
        
        else if (this.handler.server.config.deviceType.equals("O"))
        {
          localProperties.setProperty("type", "A80");
          localProperties.setProperty("platform", this.handler.server.config.deviceModel);
          StatService.trackCustomKVEvent(this.handler.server.appContext, "airplay mirroring", localProperties);
        }
        else
        {
          localProperties.setProperty("type", this.handler.server.config.deviceType);
          localProperties.setProperty("platform", this.handler.server.config.deviceModel);
          StatService.trackCustomKVEvent(this.handler.server.appContext, "airplay mirroring", localProperties);
          
        }
      }
      // At a latency of 300 or more the thread sleeps 1 s before ending; below that it ends at
      // once. An interrupt only prints the stack trace.
      if (this.handler.server.config.mirrorLatency >= 300.0F)
        try
        {
          Thread.sleep(1000L);
          
          return;
        }
        catch (InterruptedException localInterruptedException)
        {
          localInterruptedException.printStackTrace();

        }
        return;
    }
  }
