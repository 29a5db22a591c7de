package com.hpplay.dlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.OnAirPlayEventListener;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.iControl;
import com.hpplay.lelink.ReportManager;
import com.tv.tools.LaunchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The DLNA renderer service: each AVTransport / RenderingControl action the native engine
 * reports through DlnaReflection reaches the iControl AllCast was given.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaRenderTest {
    private static final String SID = "dlna_with_no_session_id";

    @Test
    public void eachActionReachesIControl() {
        Application app = RuntimeEnvironment.getApplication();
        // the daemon's report manager, whose network type reads the scan results
        LaunchApp.deviceHost(app);
        ReportManager.getInstance().init(app, AppConfig.channel, "", app.getPackageName());
        List<String> calls = new ArrayList<>();
        // the player AllCast was given, recording each command with its arguments
        PlayerConfig.getInstance().controlHandler = (iControl) Proxy.newProxyInstance(iControl.class.getClassLoader(),
                new Class<?>[]{iControl.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type != void.class) {
                        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null;
                    }
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        call.append(' ').append(arg instanceof OnAirPlayEventListener ? "listener" : arg);
                    }
                    calls.add(call.toString());
                    return null;
                });
        ServiceController<dlnaRender> render = Robolectric.buildService(dlnaRender.class).create();

        String metadata = "&lt;DIDL-Lite xmlns:dc=&quot;http://purl.org/dc/elements/1.1/&quot;&gt;&lt;item&gt;&lt;dc:title&gt;Clip&lt;/dc:title&gt;"
                + "&lt;upnp:class&gt;object.item.videoItem&lt;/upnp:class&gt;&lt;res protocolInfo=&quot;http-get:*:video/mp4:*&quot;&gt;"
                + "http://127.0.0.1/clip.mp4&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;";
        DlnaReflection.onActionReflection(256, "http://127.0.0.1/clip.mp4?a=1&amp;b=2", metadata);
        idle();
        DlnaReflection.onActionReflection(258, "1", null);
        idle();
        DlnaReflection.onActionReflection(259, "", null);
        DlnaReflection.onActionReflection(260, "00:01:23.500", "REL_TIME");
        DlnaReflection.onActionReflection(261, "40", null);
        DlnaReflection.onActionReflection(262, "1", null);
        DlnaReflection.onActionReflection(257, "", null);
        render.destroy();

        assertEquals(Arrays.asList("stop " + SID, "setVideoUrl " + SID + " http://127.0.0.1/clip.mp4?a=1&b=2 0.0 DLNA  listener",
                "play " + SID, "pause " + SID, "seekTo " + SID + " 83500", "setVolume " + SID + " 40", "setMute " + SID + " true",
                "stop " + SID), calls);
    }

    // The renderer starts the player a second after the action.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
