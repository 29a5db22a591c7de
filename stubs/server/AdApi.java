/*
 * Stand-in part: the ad code's servers (com.elderix.sdk: serving config, placement config, ad list,
 * creatives, the SDK's own images, event reports and tracking calls), which can't be reached here.
 * The ad code's config host preference (host_ad_config) points it at the replacement content
 * server (see ContentServer); the config path it keeps is AdConfig.configUrl's, /cdn/adcfg.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import server.ContentServer.Answer;
import server.ContentServer.Request;

import static server.Json.list;
import static server.Json.obj;

/**
 * Builds the JSON AdConfig2, AdList and AdData read, from the request and a small set of ads: the
 * cast receiver's splash (OPEN_SPLASH_FOREGROUND) and pre-roll (PREROLL_AD) placements. Creatives
 * and the SDK's images are plain placeholder images; a video creative is a placeholder file.
 */
class AdApi {

    /** Version of the placement config; the serving config names it, the ad list echoes it. */
    static final int PH_VERSION = 1;

    /**
     * A placement of the placement config: the name the app asks for, the server's id and the ad
     * source it is served from (a placement without a source is held back by the ad code).
     */
    static final class Placement {
        final String name;
        final String id;
        final String source;

        Placement(String name, String id, String source) {
            this.name = name;
            this.id = id;
            this.source = source;
        }
    }

    /** One ad of the data set. */
    static final class Ad {
        final int id;
        final String placement;
        final String template;
        final String kind;
        final String title;
        /** Image (".png") or video (".mp4") creative file; a video ad shows image as its cover. */
        final String image;
        final String video;
        final int videoMs;
        /** What a click does: "redirect" to a landing path, "install" a package, "tracking" calls. */
        final String clickAction;
        final String clickValue;

        Ad(int id, String placement, String template, String kind, String title, String image, String video, int videoMs,
                String clickAction, String clickValue) {
            this.id = id;
            this.placement = placement;
            this.template = template;
            this.kind = kind;
            this.title = title;
            this.image = image;
            this.video = video;
            this.videoMs = videoMs;
            this.clickAction = clickAction;
            this.clickValue = clickValue;
        }
    }

    final List<Placement> placements = Collections.unmodifiableList(Arrays.asList(
            new Placement("OPEN_SPLASH_FOREGROUND", "ph_splash_fg", "hpplay"),
            new Placement("PREROLL_AD", "ph_preroll", "hpplay")));

    /** Paths in clickValue starting with "/" are made absolute on this server. */
    final List<Ad> ads = Collections.unmodifiableList(Arrays.asList(
            new Ad(101, "OPEN_SPLASH_FOREGROUND", "SPLASH_IMAGE", "CLASS1_CPM", "乐播 会员季", "splash_101.png", null, 0,
                    "redirect", "/ad/landing/101"),
            new Ad(102, "OPEN_SPLASH_FOREGROUND", "SPLASH_IMAGE", "HOUSE_AD", "乐播 商店", "splash_102.png", null, 0,
                    "install", "com.hpplay.shop"),
            new Ad(201, "PREROLL_AD", "NATIVE_VIDEO", "CLASS1_CPM", "新片 预告", "preroll_201.png", "preroll_201.mp4", 5000,
                    "tracking", "/ad/track/201/click")));

    private final ContentServer server;

    AdApi(ContentServer server) {
        this.server = server;
    }

    void register() {
        server.route("/cdn/adcfg", this::servingConfig);
        server.route("/ad/placements", this::placementConfig);
        server.route("/ad/list", this::adList);
        server.route("/ad/creative/", this::creative);
        server.route("/ad/asset/", r -> image(r.path.substring("/ad/asset/".length()), 64, 64));
        server.route("/ad/events", this::report);
        server.route("/ad/landing/", r -> new Answer(200, "text/html; charset=utf-8",
                ("<html><body>" + r.path.substring("/ad/landing/".length()) + "</body></html>").getBytes("UTF-8")));
        server.route("/ad/track/", r -> Answer.ok(obj("status", "ok")));
    }

    /** The serving config: where the rest lives, on the server the request came to. */
    private Answer servingConfig(Request r) {
        String base = r.base();
        return Answer.ok(obj("serving", true, "ttl", 3600000,
                "ph_cfg", obj("url", base + "/ad/placements", "version", PH_VERSION),
                "ad_list", obj("url", base + "/ad/list", "ttl", 3600000),
                "report", obj("url", base + "/ad/events"),
                "creative_url", base + "/ad/creative/",
                "asset_url", base + "/ad/asset/",
                "filters", obj("frequency_interval", 0, "keywords", false)));
    }

    private Answer placementConfig(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (Placement p : placements) {
            list.add(obj("name", p.name, "id", p.id, "source_id", p.source, "delivery", "NORMAL"));
        }
        return Answer.ok(obj("version", PH_VERSION, "placements", list));
    }

    /** The ads of the placements the request names (by name or id); a request without a device id is refused. */
    private Answer adList(Request r) {
        if (r.param("device_id", "").length() == 0) {
            return Answer.error(400, "no device_id");
        }
        Set<String> asked = new LinkedHashSet<String>();
        for (String name : r.param("placements", "").split(",")) {
            for (Placement p : placements) {
                if (name.trim().equals(p.name) || name.trim().equals(p.id)) {
                    asked.add(p.name);
                }
            }
        }
        String base = r.base();
        List<Object> list = new ArrayList<Object>();
        int order = 0;
        for (Ad ad : ads) {
            if (asked.contains(ad.placement)) {
                list.add(profile(ad, base, order++));
            }
        }
        String ref = "ref-" + Placeholder.md5(r.param("device_id") + "|" + asked).substring(0, 12);
        return Answer.ok(obj("ref", ref, "ph_version", PH_VERSION, "ads", list));
    }

    private static Map<String, Object> profile(Ad ad, String base, int order) {
        Map<String, Object> assets = obj("TITLE1", obj("type", "text", "text", ad.title));
        if (ad.video != null) {
            assets.put("VIDEO", obj("type", "video", "file", ad.video, "duration", ad.videoMs, "width", 1280, "height", 720));
            assets.put("COVER", obj("type", "image", "name", ad.image, "width", 1280, "height", 720));
        } else {
            assets.put("IMAGE1", obj("type", "image", "name", ad.image, "width", 1280, "height", 720));
        }
        Object value = ad.clickValue.startsWith("/") ? base + ad.clickValue : ad.clickValue;
        if ("tracking".equals(ad.clickAction)) {
            value = list(value);
        }
        return obj("id", ad.id, "template", ad.template, "kind", ad.kind, "order", order,
                "placements", list(ad.placement), "orientation", "landscape", "assets", assets,
                "triggers", obj("*", obj("CLICK", obj("action", ad.clickAction, "value", value))));
    }

    /** Creative files by name: the data set's images as placeholders, a video as a placeholder file. */
    private Answer creative(Request r) throws Exception {
        String name = r.path.substring("/ad/creative/".length());
        for (Ad ad : ads) {
            if (name.equals(ad.image)) {
                return image(name, 640, 360);
            }
            if (name.equals(ad.video)) {
                return Answer.bytes("video/mp4", ("placeholder video " + name + " " + ad.videoMs + " ms").getBytes("UTF-8"));
            }
        }
        return Answer.error(404, "no such creative: " + name);
    }

    private static Answer image(String name, int width, int height) {
        return Answer.bytes("image/png", Placeholder.image("ad/" + name, width, height));
    }

    /** Takes {"events": [...]}; answers with how many it took. */
    private Answer report(Request r) throws Exception {
        if (!"POST".equals(r.method) || r.body == null || !r.body.trim().startsWith("{")) {
            return Answer.error(400, "events expected");
        }
        JSONArray events = new JSONObject(r.body).optJSONArray("events");
        if (events == null) {
            return Answer.error(400, "events expected");
        }
        return Answer.ok(obj("status", "ok", "received", events.length()));
    }
}
