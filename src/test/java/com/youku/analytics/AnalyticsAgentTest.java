package com.youku.analytics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.youku.analytics.utils.StorageTools;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * The analytics SDK as a program would use it: AnalyticsAgent.init, sessions from a screen and events, each
 * report read back from the replacement server and decrypted here with the format the code writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {
    private static final String PATH = "/sdk/tv/data.json";

    private Application app;
    private ContentServer server;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ContentServer();
        server.start(0);
        AnalyticsAgent.setTestHost(true);
        Constants.TEST_URL = "http://127.0.0.1:" + server.getPort() + PATH;
        AnalyticsAgent.init(app, "YoukuTV-Test", "pid-test", "CIBN TV");
        page = Robolectric.buildActivity(Activity.class).setup().get();
        drain();
    }

    @After
    public void tearDown() throws Exception {
        AnalyticsAgent.endSession(page, "u1");
        drain();
        Constants.SEND_MAX_SIZE = 25 * 1024;
        Constants.sessionInternal = 30 * 1000;
        server.stop();
    }

    @Test
    public void sessionStartAndEventsReachTheUploadInTheCodesFormat() throws Exception {
        AnalyticsAgent.startSession(page, "home", "u1");
        drain();
        List<ContentServer.Received> got = server.received(PATH);
        assertEquals(1, got.size());
        JSONObject report = decrypt(got.get(0));
        assertEquals("pid-test", report.getString("p"));
        assertEquals("CIBN TV", report.getString("a1"));
        assertEquals(form(got.get(0)).get("g2"), report.getString("g2"));
        assertEquals("Android", report.getString("o1"));
        JSONObject start = report.getJSONArray("a").getJSONObject(0);
        assertEquals("A1005", start.getString("t1"));
        assertEquals("home", start.getString("p1"));
        assertEquals("u1", start.getString("u1"));
        assertTrue(start.getBoolean("l"));
        String session = start.getString("s1");
        assertEquals(32, session.length());

        AnalyticsAgent.trackCustomEvent(page, "click", "home", "play", "u1");
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("refercode", "home_row1");
        AnalyticsAgent.trackExtendCustomEventWithSession(page, "click", "home", "target_detail", "u1", "abc", extend);
        drain();
        assertEquals(2, server.received(PATH).size());
        JSONArray actions = decrypt(server.received(PATH).get(1)).getJSONArray("a");
        assertEquals(2, actions.length());
        JSONObject sent = actions.getJSONObject(0);
        JSONObject custom = actions.getJSONObject(1);
        assertEquals("A3", custom.getString("t1"));
        assertEquals("click", custom.getString("n3"));
        assertEquals("home", custom.getString("p2"));
        assertEquals("target_play", custom.getString("t3"));
        assertEquals(session, custom.getString("s1"));
        assertEquals(start.getInt("n2") + 1, custom.getInt("n2"));
        assertEquals("target_detail", sent.getString("t3"));
        assertEquals("refercode=home_row1", sent.getString("e"));
        assertTrue(sent.getString("s1").startsWith("abc"));
        assertEquals(32, sent.getString("s1").length());
        assertEquals("refercode=home_row1", AnalyticsAgent.getLastPageSource());
        assertNull(StorageTools.getLocalCache(app, null));
    }

    @Test
    public void failedUploadStaysInTheCacheAndGoesWithTheIntervalReport() throws Exception {
        server.failPath(PATH, 500);
        AnalyticsAgent.startSession(page, "home", "u1");
        AnalyticsAgent.trackCustomEvent(page, "buy", "detail", "pay", "u1");
        drain();
        assertEquals(1, server.received(PATH).size());
        JSONArray cached = StorageTools.getLocalCache(app, null).getJSONArray("a");
        assertEquals(1, cached.length());
        assertEquals("A1005", cached.getJSONObject(0).getString("t1"));

        server.clearFailures();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.reportInterval));
        for (int i = 0; i < 100 && server.received(PATH).size() < 2; i++) {
            Thread.sleep(50);
        }
        drain();
        List<ContentServer.Received> got = server.received(PATH);
        assertEquals(2, got.size());
        JSONArray actions = decrypt(got.get(1)).getJSONArray("a");
        assertEquals(2, actions.length());
        assertEquals("buy", actions.getJSONObject(0).getString("n3"));
        assertEquals(cached.getJSONObject(0).toString(), actions.getJSONObject(1).toString());
        assertNull(StorageTools.getLocalCache(app, null));
    }

    @Test
    public void whenOnePieceOfASplitReportFailsOnlyThatPieceAndTheRestStay() throws Exception {
        server.failPath(PATH, 500);
        AnalyticsAgent.trackExtendCustomEventWithSession(page, "first", "home", null, "u1", "s1", null);
        AnalyticsAgent.trackExtendCustomEventWithSession(page, "second", "home", null, "u1", "s2", null);
        drain();
        server.clearFailures();
        // one action a piece; the server refuses the second piece it is sent
        Constants.SEND_MAX_SIZE = 1;
        final AtomicInteger count = new AtomicInteger();
        server.route(PATH, r -> count.incrementAndGet() == 2 ? ContentServer.Answer.error(500, "refused")
                : ContentServer.Answer.ok(new HashMap<String, Object>()));
        AnalyticsAgent.trackExtendCustomEventWithSession(page, "third", "home", null, "u1", "s3", null);
        drain();
        List<ContentServer.Received> got = server.received(PATH);
        assertEquals(4, got.size());
        assertEquals(list("third"), names(decrypt(got.get(2)).getJSONArray("a")));
        assertEquals(list("second"), names(decrypt(got.get(3)).getJSONArray("a")));
        assertEquals(list("second", "first"), names(StorageTools.getLocalCache(app, null).getJSONArray("a")));
    }

    @Test
    public void aResumeWithinTheSessionGapKeepsTheSessionAndALaterOneStartsANewOne() throws Exception {
        AnalyticsAgent.startSession(page, "home", "u1");
        AnalyticsAgent.endSession(page, "u1");
        AnalyticsAgent.startSession(page, "detail", null);
        drain();
        // only the first start is reported: the resume keeps the session and sends nothing
        assertEquals(1, server.received(PATH).size());
        String session = decrypt(server.received(PATH).get(0)).getJSONArray("a").getJSONObject(0).getString("s1");

        AnalyticsAgent.setContinueSessionMillis(0);
        AnalyticsAgent.endSession(page, "u1");
        drain();
        Thread.sleep(5);
        AnalyticsAgent.startSession(page, "search", "u1");
        drain();
        List<ContentServer.Received> got = server.received(PATH);
        assertEquals(2, got.size());
        JSONArray actions = decrypt(got.get(1)).getJSONArray("a");
        String[][] expected = {{"A1005", "search"}, {"A1006", "detail"}, {"A1005", "detail"}, {"A1006", "home"}};
        assertEquals(expected.length, actions.length());
        for (int i = 0; i < expected.length; i++) {
            JSONObject action = actions.getJSONObject(i);
            assertEquals(expected[i][0] + " " + expected[i][1], action.getString("t1") + " " + action.getString("p1"));
            if (i > 0) {
                assertEquals(session, action.getString("s1"));
            }
        }
        assertNotEquals(session, actions.getJSONObject(0).getString("s1"));
        assertTrue(!actions.getJSONObject(2).getBoolean("l"));
    }

    @Test
    public void aPlayStartedRightAfterItsRequestKeepsThePageSourceInBoth() throws Exception {
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("refercode", "home_row1");
        AnalyticsAgent.trackExtendCustomEventWithSession(page, "click", "home", "target_play", "u1", "abc", extend);
        AnalyticsAgent.playRequest(page, "v1", "1", "u1");
        AnalyticsAgent.playStart(page, "v1", "", "u1");
        AnalyticsAgent.trackExtendCustomEventWithSession(page, "after", "detail", null, "u1", "s9", null);
        drain();
        Map<String, String> sources = new HashMap<String, String>();
        for (ContentServer.Received r : server.received(PATH)) {
            JSONArray actions = decrypt(r).getJSONArray("a");
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                sources.put(action.getString("t1"), action.optString("rp1", null));
            }
        }
        assertEquals("refercode=home_row1", sources.get("A2001"));
        assertEquals("refercode=home_row1", sources.get("A2002"));
    }

    /** Waits until the agent's thread has run everything posted before. */
    private void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ((AnalyticsImp) AnalyticsAgent.getAnalyticsBase()).trackEvent(app, () -> {
            done.countDown();
            return null;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static Map<String, String> form(ContentServer.Received r) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : r.body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** data is Base64 of AES/CBC under md5hex(token + "&ICBNTV&" + g2) with the IV "0102030405060708". */
    private static JSONObject decrypt(ContentServer.Received r) throws Exception {
        Map<String, String> form = form(r);
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((form.get("token") + "&ICBNTV&" + form.get("g2")).getBytes(UTF_8));
        StringBuilder key = new StringBuilder();
        for (byte b : digest) {
            key.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(UTF_8), "AES"),
                new IvParameterSpec("0102030405060708".getBytes(UTF_8)));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(form.get("data")));
        return new JSONObject(new String(plain, UTF_8));
    }

    private static List<String> names(JSONArray actions) throws Exception {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < actions.length(); i++) {
            names.add(actions.getJSONObject(i).getString("n3"));
        }
        return names;
    }

    private static List<String> list(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }
}
