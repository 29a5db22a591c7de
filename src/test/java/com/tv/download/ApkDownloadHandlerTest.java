package com.tv.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.tv.R;
import com.tv.TvHost;
import com.tv.action.ItemNavigator;
import com.tv.api.GsonProvider;
import com.tv.api.ServerUrls;
import com.tv.tools.LaunchApp;
import com.tv.ui.model.DisplayItem;
import com.tv.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/**
 * The download of the home page's "intent:app" card: the prompt, the download through DownloadManager and
 * DownloadTask2 with its MD5 check, and the install intent ApkInstaller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadHandlerTest {
    private ContentServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start(0);
        server.pointApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // each test has its own Application and data dir: the installer's receiver (registered on
        // the Application of its first use) and FileProvider's cached roots go with them
        Field installer = ApkInstaller.class.getDeclaredField("instance");
        installer.setAccessible(true);
        installer.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        LaunchApp.deviceHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appCardDownloadEndsInTheInstallIntentAndTheLaunch() {
        DisplayItem item = appCard();
        String url = item.target.params.apk_url();
        // as ItemNavigator.launchIntentTarget starts it for an app that is not installed
        ApkDownloadHandler.startDownload(activity, item, ItemNavigator.buildIntent(activity, item));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ApkDownloadAlertDialog);
        prompt.findViewById(R.id.apk_download_ok).performClick();
        TvHost.until("the download ends", () -> DownloadManager.getInstance().getWorker(url) == null, 10000, 0);
        File apk = new File(FileUtils.getThirdApkDownloadPath(activity, url));

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tv.xl.fileprovider", install.getData().getAuthority());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        assertTrue(apk.isFile());

        // the system reports the package added: the file goes and the app is launched 1.5 s later
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tvgame")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.tvgame.MainActivity", launch.getComponent().getClassName());
        assertFalse(apk.exists());
    }

    @Test
    public void downloadWhoseMd5DoesNotMatchEndsInErrorOne() {
        String url = "http://127.0.0.1:" + server.getPort() + "/apk/com.example.tvgame.apk";
        DownloadTask task = new DownloadTask.Builder().setUrl(url).setMd5("0123456789abcdef0123456789abcdef")
                .setPath(FileUtils.getThirdApkDownloadPath(activity, url)).build();
        final List<String> events = new ArrayList<String>();
        DownloadListener listener = (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DownloadListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (method.getName().equals("onDownloadError") ? " " + args[0] : ""));
                    return null;
                });

        DownloadManager.getInstance().startDownload(task, listener).start2();
        TvHost.until("the download ends", () -> DownloadManager.getInstance().getWorker(url) == null, 10000, 0);

        assertEquals(1, server.received("/apk/com.example.tvgame.apk").size());
        assertEquals("onDownloadError 1", events.get(events.size() - 1));
        assertFalse(events.contains("onDownloadComplete"));
    }

    @Test
    public void downloadWithoutAContentLengthReadsToTheEnd() throws Exception {
        // a server that streams the file chunked, with no Content-Length
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[20000]);
            exchange.close();
        });
        chunked.start();
        String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/apk/com.example.tvgame.apk";
        DownloadTask task = new DownloadTask.Builder().setUrl(url).setPath(FileUtils.getThirdApkDownloadPath(activity, url))
                .build();
        final List<String> events = new ArrayList<String>();
        DownloadListener listener = (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DownloadListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        try {
            DownloadManager.getInstance().startDownload(task, listener).start2();
            TvHost.until("the download ends", () -> DownloadManager.getInstance().getWorker(url) == null, 10000, 0);
        } finally {
            chunked.stop(0);
        }
        assertEquals("onDownloadComplete", events.get(events.size() - 1));
        assertEquals(20000, new File(FileUtils.getThirdApkDownloadPath(activity, url)).length());
    }

    /** The home page's "intent:app" card as the server sends it, read with the loaders' Gson. */
    private DisplayItem appCard() {
        try (InputStream in = new URL(ServerUrls.getHomeUrl()).openStream()) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return GsonProvider.getGson().fromJson(find(new JSONObject(json)).toString(), DisplayItem.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject find(Object node) throws Exception {
        JSONObject o = node instanceof JSONObject ? (JSONObject) node : null;
        if (o != null && o.optJSONObject("target") != null
                && "intent:app".equals(o.optJSONObject("target").optString("entity"))) {
            return o;
        }
        JSONArray children = o != null ? o.toJSONArray(o.names()) : node instanceof JSONArray ? (JSONArray) node : null;
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject found = find(children.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
