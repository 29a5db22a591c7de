/*
 * Stand-in for the player plug-in server (the plug-in API that com.youku.tv.plugin.serverapi.UrlContainer
 * calls: the latest plug-in info and the cp play info of a video) and the plug-in file download, which
 * can't be had. install adds its paths to the replacement content server (server.ContentServer); the
 * app reaches them when the "host_plugin" preference names that server (host:port). Answers are
 * computed from the request, which must carry a valid sign, and from the server's data set: the plug-in
 * is MediaPlayerVideoView, packed as a file inside a zip whose MD5 the info carries; a video of the data
 * set plays from a /media/ path of this server (only its trial where the device's user may not watch
 * it all), a cast from its own URL.
 */
package com.youku.tv.plugin.stub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.ContentData;
import server.ContentServer;
import server.ContentServer.Answer;
import server.ContentServer.Request;
import server.Placeholder;

public final class PlayerPluginServer {

    /** The secret UrlContainer signs with. */
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final String PLUGIN_VERSION = "1";
    private static final String PLUGIN_VERSION_NAME = "1.0.0";
    private static final String FILE_PATH = "/api/plugins/file/";
    private static final String MEDIA_PATH = "/media/";
    /** Added to a play source that holds only the trial: its length in seconds, then the whole video's. */
    private static final String TRIAL = "?trial=";
    private static final String TOTAL = "&total=";

    private PlayerPluginServer() {
    }

    /** Adds the plug-in paths to server. */
    public static void install(final ContentServer server) {
        server.route("/api/plugins/latest", PlayerPluginServer::latest);
        server.route(FILE_PATH, PlayerPluginServer::pluginFile);
        server.route("/player/cpplayinfo", r -> cpPlayInfo(r, server));
        server.route(MEDIA_PATH, r -> media(r, server.data()));
    }

    /** The zip the plug-in info of cpId points at; its MD5 is the info's md5. */
    public static byte[] pluginZip(String cpId) throws IOException {
        return Placeholder.zip(fileName(cpId), pluginApk(cpId));
    }

    /** The length in ms of a video of the data set, or -1 for an unknown video id. */
    public static int durationMs(ContentData data, String vid) {
        ContentData.Show show = data.showOfVideo(vid);
        // showOfVideo also takes "s_01" for "s_1"; a play source names the exact id
        return show != null && show.videoId(data.episodeOf(vid)).equals(vid) ? show.episodeSeconds * 1000 : -1;
    }

    /**
     * The play source of every video of the data set on server, and of its trial where a user
     * without rights gets one, with its length in ms, for a host that has to tell its media player
     * about them (e.g. Robolectric's ShadowMediaPlayer.addMediaInfo).
     */
    public static Map<String, Integer> mediaDurations(ContentServer server) {
        Map<String, Integer> durations = new LinkedHashMap<String, Integer>();
        for (ContentData.Show show : server.data().shows) {
            int trial = server.permitSeconds(null, show);
            for (int episode = 1; episode <= show.episodes; episode++) {
                String source = "http://127.0.0.1:" + server.getPort() + MEDIA_PATH + show.videoId(episode) + ".mp4";
                durations.put(source, show.episodeSeconds * 1000);
                if (trial < show.episodeSeconds) {
                    durations.put(source + trialQuery(trial, show), trial * 1000);
                }
            }
        }
        return durations;
    }

    /** What a play source that holds only the trial of show's video adds. */
    private static String trialQuery(int trialSeconds, ContentData.Show show) {
        return TRIAL + trialSeconds + TOTAL + show.episodeSeconds;
    }

    /** The play source of a video id, on the server that answered request. */
    public static String mediaUrl(Request request, String vid) {
        return request.base() + MEDIA_PATH + vid + ".mp4";
    }

    private static Answer latest(Request r) throws Exception {
        if (!signed(r)) {
            return Answer.error(403, "sign error");
        }
        String cpId = r.param("plugin_cp", r.param("plugin_default_cp_youku", "cp_youku"));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", cpId);
        info.put("name", cpId + " player");
        info.put("url", r.base() + FILE_PATH + cpId + ".zip");
        info.put("md5", Placeholder.md5(pluginZip(cpId)));
        info.put("version_name", PLUGIN_VERSION_NAME);
        info.put("version", PLUGIN_VERSION);
        info.put("force_upgrade", false);
        info.put("updated_at", "2017-01-01 00:00:00");
        info.put("is_apk", true);
        info.put("is_so", false);
        info.put("class_name", MediaPlayerVideoView.class.getName());
        info.put("package_name", MediaPlayerVideoView.class.getPackage().getName());
        info.put("file_name", fileName(cpId));
        info.put("need_install", false);
        info.put("need_unzip", true);
        List<Object> infos = new ArrayList<Object>();
        infos.add(info);
        return Answer.ok(infos);
    }

    private static Answer pluginFile(Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".zip") || name.length() <= 4) {
            return Answer.error(404, "no such plugin file");
        }
        return Answer.bytes("application/zip", pluginZip(name.substring(0, name.length() - 4)));
    }

    /**
     * {"status":"success","results":[{cpid, cpname, desc, playsource}]} for a video of the data set,
     * whose play source holds only the trial when the user of the device (guid) may watch no more
     * (the permit_duration of the pay data), or for a cast (is_multiple_screen), whose vid is the
     * URL to play; an unknown video has no result.
     */
    private static Answer cpPlayInfo(Request r, ContentServer server) throws Exception {
        if (!signed(r)) {
            return Answer.error(403, "sign error");
        }
        String vid = r.param("vid");
        boolean cast = "true".equals(r.param("is_multiple_screen"));
        List<Object> results = new ArrayList<Object>();
        if (cast || durationMs(server.data(), vid) > 0) {
            Map<String, Object> cp = new LinkedHashMap<String, Object>();
            cp.put("cpid", r.param("plugin_default_cp_youku", "cp_youku"));
            cp.put("cpname", "youku");
            cp.put("desc", r.param("main_app_type", ""));
            String source = vid;
            if (!cast) {
                ContentData.Show show = server.data().showOfVideo(vid);
                int permit = server.permitSeconds(r.param("guid"), show);
                source = mediaUrl(r, vid) + (permit < show.episodeSeconds ? trialQuery(permit, show) : "");
            }
            cp.put("playsource", source);
            results.add(cp);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "success");
        answer.put("results", results);
        return Answer.ok(answer);
    }

    /** A placeholder file for a video of the data set: its id and length, not playable media. */
    private static Answer media(Request r, ContentData data) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String vid = name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : name;
        int duration = durationMs(data, vid);
        if (duration <= 0) {
            return Answer.error(404, "no such video");
        }
        return Answer.bytes("video/mp4", ("video " + vid + " " + duration + " ms").getBytes("UTF-8"));
    }

    /** sign = Base64(HmacSHA1("k=v&..." over the other parameters sorted by name, raw values)). */
    private static boolean signed(Request r) throws Exception {
        Map<String, String> params = new TreeMap<String, String>();
        String sign = null;
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String rawValue = eq < 0 ? "" : pair.substring(eq + 1);
                if ("sign".equals(key)) {
                    // The app puts the Base64 sign into the query as it is, '+' and '/' included.
                    sign = rawValue.indexOf('%') >= 0 ? decode(rawValue) : rawValue;
                } else if (key.length() > 0) {
                    params.put(key, decode(rawValue));
                }
            }
        }
        if (sign == null || params.isEmpty()) {
            return false;
        }
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (raw.length() > 0) {
                raw.append('&');
            }
            raw.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SIGN_SECRET.getBytes("UTF-8"), "HmacSHA1"));
        String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(raw.toString().getBytes("UTF-8")));
        return expected.equals(sign.trim());
    }

    private static String fileName(String cpId) {
        return cpId + "_player_plugin.apk";
    }

    /** The plug-in file: a zip naming the class to load. */
    private static byte[] pluginApk(String cpId) throws IOException {
        String properties = "cp_id=" + cpId + "\nclass_name=" + MediaPlayerVideoView.class.getName()
                + "\nversion=" + PLUGIN_VERSION + "\nversion_name=" + PLUGIN_VERSION_NAME + "\n";
        return Placeholder.zip("plugin.properties", properties.getBytes("UTF-8"));
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
