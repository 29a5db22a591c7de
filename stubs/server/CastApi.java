/*
 * Stand-in part: the cast receiver's own servers (the happyplay_host_* hosts of
 * com.hpplay.happyplay.AppConfig), which can't be reached here: the switch and ad-control API
 * (/switchsapi/...), the report and log collectors on the bare report and log hosts (POST /), and
 * the companion download with its QR image (/update/...). ContentServer.pointAppAt points those
 * hosts at the replacement content server.
 */
package server;

import com.hpplay.lelink.XorEncoder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.ContentServer.Answer;
import server.ContentServer.Request;

import static server.Json.obj;

/**
 * Answers the receiver's switches (ChannelSwitchTask), ad control (AdControlTask), reports
 * (ReportManager.postReport, "success&seconds"), log uploads (LogUploader) and the companion APK
 * and QR image, from the request and a small set of channels.
 */
class CastApi {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The companion app the receiver offers (UpdateTask), built from stubs/server/apk/receiver_tv. */
    static final String COMPANION = "receiver_tv";

    /**
     * One channel of the receiver SDK: its switches (float window, network check, QR code), its
     * ad control (position and action flags, the seconds after which an ad of 15, 30, 60 or 90 s
     * may be skipped) and the report interval in seconds the report collector answers.
     */
    static final class Channel {
        final String type;
        final String name;
        final int floatWindow;
        final int netCheck;
        final int qrCode;
        final int posFlags;
        final int actionFlags;
        final int[][] skipAfter;
        final int reportSeconds;

        Channel(String type, String name, int floatWindow, int netCheck, int qrCode, int posFlags, int actionFlags,
                int[][] skipAfter, int reportSeconds) {
            this.type = type;
            this.name = name;
            this.floatWindow = floatWindow;
            this.netCheck = netCheck;
            this.qrCode = qrCode;
            this.posFlags = posFlags;
            this.actionFlags = actionFlags;
            this.skipAfter = skipAfter;
            this.reportSeconds = reportSeconds;
        }
    }

    /** Position flag 0x04 is the video pre-roll; action flag 0x02 an AirPlay or DLNA ad, 0x01 a Lelink one. */
    final List<Channel> channels = Collections.unmodifiableList(Arrays.asList(
            new Channel("SDK", "youku", 1, 0, 1, 0x04, 0x03, new int[][]{{15, 5}, {30, 10}, {60, 15}, {90, 20}}, 300),
            new Channel("APK", "allcast", 1, 1, 1, 0, 0, new int[0][], 120)));

    /** What a channel outside the set gets: every switch and ad off, reports each minute. */
    private static final Channel NONE = new Channel("", "", 0, 0, 0, 0, 0, new int[0][], 60);

    private final ContentServer server;

    CastApi(ContentServer server) {
        this.server = server;
    }

    void register() {
        server.route("/switchsapi/channel", this::switches);
        server.route("/switchsapi/AdcontrChannel", this::adControl);
        // the report and log hosts are posted to bare; "/" also takes the paths no other route has
        server.route("/", this::collect);
        server.route("/update/" + COMPANION + ".apk", r -> {
            byte[] apk = Placeholder.apk(COMPANION);
            return apk == null ? Answer.error(404, "no such file") : Answer.bytes("application/vnd.android.package-archive", apk);
        });
        server.route("/update/image/QR.png", r -> Answer.bytes("image/png",
                Placeholder.qr(r.base() + "/update/" + COMPANION + ".apk", 210)));
    }

    private Channel channel(String type, String name) {
        for (Channel c : channels) {
            if (c.name.equals(name) && (type == null || c.type.equals(type))) {
                return c;
            }
        }
        return NONE;
    }

    private Answer switches(Request r) {
        Channel c = channel(r.param("channeltype", ""), r.param("channel", ""));
        return Answer.ok(obj("status", c == NONE ? 0 : 1, "data", obj("suspendplaysiwtch", c.floatWindow,
                "networksiwtch", c.netCheck, "notletousiwtch", c.qrCode)));
    }

    private Answer adControl(Request r) {
        Channel c = channel(r.param("channeltype", ""), r.param("channel", ""));
        List<Object> skip = new ArrayList<Object>();
        for (int[] s : c.skipAfter) {
            skip.add(obj("adt", s[0], "t", String.valueOf(s[1])));
        }
        return Answer.ok(obj("status", c == NONE ? 0 : 1, "data", obj("posflag", c.posFlags,
                "actionflag", c.actionFlags, "skipad", skip)));
    }

    /**
     * A report is {"items": [...]} in the receiver's XorEncoder form; the answer gives the report
     * interval of the channel of its first item. A log upload is "tag:text" lines (its gzip taken
     * off as it came); the answer counts them.
     */
    private Answer collect(Request r) throws Exception {
        if (!"/".equals(r.path) || !"POST".equals(r.method) || r.body == null) {
            return Answer.error(404, "no such path: " + r.path);
        }
        // XOR with the code's own key, taken from XorEncoder (a run of zero bytes comes back as the key)
        byte[] key = XorEncoder.xorEncode(new String(new char[r.bytes.length]));
        byte[] plain = new byte[r.bytes.length];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (r.bytes[i] ^ key[i]);
        }
        String report = new String(plain, UTF8).trim();
        if (report.startsWith("{")) {
            JSONArray items = new JSONObject(report).optJSONArray("items");
            if (items == null || items.length() == 0) {
                return text("fail");
            }
            return text("success&" + channel(null, items.getJSONObject(0).optString("sdkchannel")).reportSeconds);
        }
        String[] lines = r.body.trim().split("\r\n");
        for (String line : lines) {
            if (line.indexOf(':') <= 0) {
                return Answer.error(400, "log lines expected");
            }
        }
        return text("ok&" + lines.length);
    }

    private static Answer text(String body) {
        return new Answer(200, "text/plain; charset=utf-8", body.getBytes(UTF8));
    }
}
