package com.hpplay.happyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hpplay.dlna.dlnaRender;
import com.hpplay.lelink.LeLinkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The daemon the app starts through AllCast.startDaemonService: on a network that is up it starts the LeLink
 * service, and its START broadcasts start mainServer and the DLNA renderer; its end stops them.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

    @Test
    public void startAndStopBroadcastsStartAndStopTheServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // the app's own start: TvApplication -> MultiScreenManager.startDaemon -> AllCast.startDaemonService
        Intent start = shadowApp.getNextStartedService();
        assertEquals(daemonService.class.getName(), start.getComponent().getClassName());
        ServiceController<daemonService> daemon = Robolectric.buildService(daemonService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(daemon.get().serverRunning);
        assertEquals(Arrays.asList(LeLinkService.class.getName(), mainServer.class.getName(), dlnaRender.class.getName()),
                services(shadowApp, true));
        // the mDNS responder starts, but the closed licence gate publishes nothing
        BehindGate.await(() -> daemon.get().mdnsStarted);
        assertNull(daemon.get().airplayMdns);

        daemon.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> stopped = services(shadowApp, false);
        assertTrue(stopped.toString(), stopped.containsAll(Arrays.asList(LeLinkService.class.getName(), mainServer.class.getName(),
                dlnaRender.class.getName())));
    }

    private static List<String> services(ShadowApplication shadowApp, boolean started) {
        List<String> names = new ArrayList<>();
        for (Intent i = next(shadowApp, started); i != null; i = next(shadowApp, started)) {
            assertNotNull(i.getComponent());
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static Intent next(ShadowApplication shadowApp, boolean started) {
        return started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService();
    }
}
