package com.hpplay.lelink;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.hpplay.happyplay.AppConfig;
import com.tv.tools.LaunchApp;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * The receiver's reports as the daemon keeps them: the login record its start appends, uploaded by
 * the report timer's task to the report host, and cleared once the host answers success.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    private final ContentServer server = new ContentServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void flushUploadsTheRecordsAndTakesTheHostsInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start(0);
        server.pointApp(app);
        LaunchApp.deviceHost(app);
        ReportManager reports = ReportManager.getInstance();
        reports.init(app, AppConfig.channel, "", app.getPackageName()); // as daemonService.onCreate does
        reports.reportTask.run(); // what the report timer runs each interval

        List<ContentServer.Received> posts = server.received("/");
        assertEquals(1, posts.size());
        JSONObject login = new JSONObject(new String(XorEncoder.xorEncode(posts.get(0).body), "UTF-8"))
                .getJSONArray("items").getJSONObject(0);
        assertEquals("login", login.getString("type"));
        assertEquals(0, reports.reportFile.length());
        assertEquals(300, reports.reportInterval);
    }
}
