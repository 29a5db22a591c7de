package com.hpplay.happyplay;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * The AirPlay server's messages as text: replies to the sender's requests, and the requests the
 * server itself sends back over the reverse (PTTH) connection (POST /event, slideshow asset
 * requests). Property-list bodies are XML.
 */
public class HTTPResponse {
    private static final String PLIST_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n"
            + "<plist version=\"1.0\">\r\n<dict>\r\n";
    private static final String PLIST_TAIL = "</dict>\r\n</plist>\r\n";

    /**
     * Reply to GET /scrub: duration and position in seconds.
     */
    public String getQueryInfoMessage(float duration, float position) {
        String body = String.format(Locale.US, "duration: %.6f\r\nposition: %.6f\r\n", duration, position);
        return reply("200 OK", "text/parameters", body);
    }

    /**
     * Reply to GET /playback-info for a loaded video: duration and position in seconds, loaded the
     * seconds buffered from the start, playing whether the rate is 1, and ready whether it can
     * play on without waiting.
     */
    public String getPlaybackinfoMessage(float duration, float position, float loaded, boolean playing, boolean ready, String sessionId) {
        StringBuilder body = new StringBuilder(PLIST_HEAD);
        real(body, "duration", duration);
        body.append("\t<key>loadedTimeRanges</key>\r\n\t<array>\r\n\t\t<dict>\r\n");
        body.append(String.format(Locale.US, "\t\t\t<key>duration</key>\r\n\t\t\t<real>%.6f</real>\r\n", loaded > 0 ? loaded : duration));
        body.append("\t\t\t<key>start</key>\r\n\t\t\t<real>0.0</real>\r\n\t\t</dict>\r\n\t</array>\r\n");
        bool(body, "playbackBufferEmpty", !ready);
        bool(body, "playbackBufferFull", ready);
        bool(body, "playbackLikelyToKeepUp", ready);
        real(body, "position", position);
        real(body, "rate", playing ? 1.0f : 0.0f);
        bool(body, "readyToPlay", duration > 0);
        body.append("\t<key>seekableTimeRanges</key>\r\n\t<array>\r\n\t\t<dict>\r\n");
        body.append(String.format(Locale.US, "\t\t\t<key>duration</key>\r\n\t\t\t<real>%.6f</real>\r\n", duration));
        body.append("\t\t\t<key>start</key>\r\n\t\t\t<real>0.0</real>\r\n\t\t</dict>\r\n\t</array>\r\n");
        body.append(PLIST_TAIL);
        return reply("200 OK", "text/x-apple-plist+xml", body.toString());
    }

    /**
     * Reply to GET /playback-info when nothing plays (any more): not ready, rate 0.
     */
    public String getPlaybackinfoEndMessage(String sessionId) {
        StringBuilder body = new StringBuilder(PLIST_HEAD);
        bool(body, "readyToPlay", false);
        real(body, "rate", 0.0f);
        body.append(PLIST_TAIL);
        return reply("200 OK", "text/x-apple-plist+xml", body.toString());
    }

    /**
     * The state event (playing, paused, loading, stopped) of the session's player, with the stop
     * reason when there is one.
     */
    public String getStatusMessage(String state, String type, String reason, int sequence, String sessionId, String token) {
        StringBuilder body = eventBody(type, sequence);
        string(body, "state", state);
        if (reason != null) {
            string(body, "reason", reason);
        }
        body.append(PLIST_TAIL);
        return event(body.toString(), sessionId);
    }

    /**
     * The state event as newer senders read it, with the stop reason under params.
     */
    public String getStatusMessageNew(String state, String type, String reason, int sequence, String sessionId, String token) {
        StringBuilder body = eventBody(type, sequence);
        if (reason != null) {
            body.append("\t<key>params</key>\r\n\t<dict>\r\n\t\t<key>reason</key>\r\n\t\t<string>").append(xml(reason))
                    .append("</string>\r\n\t</dict>\r\n");
        }
        string(body, "state", state);
        body.append(PLIST_TAIL);
        return event(body.toString(), sessionId);
    }

    /**
     * The state event carrying three counters of the sender's choosing.
     */
    public String getStatusMessage1(String state, String type, String reason, int sequence, int first, int second, int third) {
        StringBuilder body = eventBody(type, sequence);
        integer(body, "param1", first);
        integer(body, "param2", second);
        integer(body, "param3", third);
        if (reason != null) {
            string(body, "reason", reason);
        }
        string(body, "state", state);
        body.append(PLIST_TAIL);
        return event(body.toString(), null);
    }

    /**
     * A playlist event (itemPlayedToEnd, currentItemChanged) about the item id, which may be null.
     */
    public String getTypeMessage(String eventType, String item, int sequence, String sessionId) {
        StringBuilder body = eventBody(PlayerState.MEDIA_TYPE, sequence);
        if (item != null) {
            body.append("\t<key>params</key>\r\n\t<dict>\r\n\t\t<key>item</key>\r\n\t\t<string>").append(xml(item))
                    .append("</string>\r\n\t</dict>\r\n");
        }
        string(body, "type", eventType);
        body.append(PLIST_TAIL);
        return event(body.toString(), sessionId);
    }

    /**
     * The itemRemoved playlist event.
     */
    public String getTypeitemRemovedMessage(String eventType, String item, int sequence, String sessionId) {
        return getTypeMessage(eventType, item, sequence, sessionId);
    }

    public String getLoadingMessage(String state, String type, int sequence, String sessionId) {
        return getStatusMessage(state, type, null, sequence, sessionId, null);
    }

    public String getLoadingStatusMessage(String state, String type, String reason, int sequence, String sessionId, String token) {
        return getStatusMessage(state, type, reason, sequence, sessionId, token);
    }

    /**
     * The paused event with where the player stands (seconds).
     */
    public String getPausedStatusMessage(String state, String type, String reason, int sequence, String sessionId, String token,
                                         float position, float duration, float loaded) {
        return positionEvent(state, type, reason, sequence, sessionId, position, duration);
    }

    /**
     * The playing event with where the player stands (seconds).
     */
    public String getPlayStatusMessage(String state, String type, String reason, int sequence, String sessionId, String token,
                                       float position, float duration, float loaded) {
        return positionEvent(state, type, reason, sequence, sessionId, position, duration);
    }

    public String getHTTPOKMessage() {
        return reply("200 OK", null, "");
    }

    /**
     * Reply to a request the server does not handle.
     */
    public String getHTTPErrorMessage() {
        return reply("404 Not Found", null, "");
    }

    public String getHTTP403Message() {
        return reply("403 Forbidden", null, "");
    }

    /**
     * Reply when the receiver is busy with another sender.
     */
    public String getHTTP453Message() {
        return reply("453 Not Enough Bandwidth", null, "");
    }

    /**
     * Reply to POST /volume with the volume set (0 to 100).
     */
    public String getVolumeOKMessage(int volume) {
        return reply("200 OK", "text/parameters", "volume: " + volume + "\r\n");
    }

    /**
     * Reply to GET /stream.xml: the mirror size the receiver wants, whether the screen is
     * overscanned, and the refresh rate.
     */
    public String getStreamMessage(int width, int height, String name, String model, boolean overscanned, int refreshRate, boolean legacy) {
        return streamInfo(width, height, overscanned, refreshRate, legacy ? "130.14" : "150.33");
    }

    public String getStreamMessage(int width, int height, boolean overscanned) {
        return streamInfo(width, height, overscanned, 60, "130.14");
    }

    /**
     * The stream.xml reply for the full receiver app.
     */
    public String getStreamMessageAW(int width, int height, String name, String model, boolean overscanned, int refreshRate, boolean legacy) {
        return getStreamMessage(width, height, name, model, overscanned, refreshRate, legacy);
    }

    public String getStreamMessageAW(int width, int height, boolean overscanned) {
        return getStreamMessage(width, height, overscanned);
    }

    /**
     * The event telling the sender its playlist selection changed.
     */
    public String getselectedMediaArrayChangedMessage(String sessionId) {
        StringBuilder body = eventBody(PlayerState.MEDIA_TYPE, 0);
        body.append("\t<key>params</key>\r\n\t<dict>\r\n\t\t<key>selectedMediaArray</key>\r\n\t\t<array/>\r\n\t</dict>\r\n");
        string(body, "type", "selectedMediaArrayChanged");
        body.append(PLIST_TAIL);
        return event(body.toString(), sessionId);
    }

    /**
     * The request for a slideshow picture, sent over the reverse connection: index counts the
     * pictures shown so far.
     */
    public String getSlideShowRequest(String sessionId, int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("GET /slideshows/1/assets/").append(index).append(" HTTP/1.1\r\n");
        sb.append("Content-Length: 0\r\n");
        sb.append("Accept: application/x-apple-binary-plist\r\n");
        if (sessionId != null) {
            sb.append("X-Apple-Session-ID: ").append(sessionId).append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * The slideshow state event: lastAssetID the picture shown last.
     */
    public String getSlideshowOKMessage(int lastAsset, int sequence, String state, String sessionId) {
        StringBuilder body = eventBody("slideshow", sequence);
        integer(body, "lastAssetID", lastAsset);
        string(body, "state", state);
        body.append(PLIST_TAIL);
        return event(body.toString(), sessionId);
    }

    /**
     * Reply to GET /slideshow-features: the one classic theme.
     */
    public String getSlideshow_featuresMessage_classic() {
        String body = PLIST_HEAD + "\t<key>themes</key>\r\n\t<array>\r\n\t\t<dict>\r\n\t\t\t<key>key</key>\r\n\t\t\t<string>Classic</string>\r\n"
                + "\t\t\t<key>name</key>\r\n\t\t\t<string>Classic</string>\r\n\t\t</dict>\r\n\t</array>\r\n" + PLIST_TAIL;
        return reply("200 OK", "text/x-apple-plist+xml", body);
    }

    /**
     * The 401 that asks the sender for digest credentials.
     */
    public String getWWWAuthenticateMessage(String realm, String nonce) {
        StringBuilder sb = new StringBuilder("HTTP/1.1 401 Unauthorized\r\n");
        sb.append("Date: ").append(mainServer.httpDate()).append("\r\n");
        sb.append("WWW-Authenticate: Digest realm=\"").append(realm).append("\", nonce=\"").append(nonce).append("\"\r\n");
        sb.append("Content-Length: 0\r\n\r\n");
        return sb.toString();
    }

    /**
     * Reply to GET /server-info: the native library's server-info text when it gives one, else
     * the receiver's identity built here.
     */
    public String getServerinfoMessage(String deviceId, String serverInfo) {
        String body = serverInfo;
        if (body == null || body.length() == 0) {
            StringBuilder sb = new StringBuilder(PLIST_HEAD);
            string(sb, "deviceid", deviceId == null ? "" : deviceId.toUpperCase(Locale.US));
            integer(sb, "features", 0x4A7FFFF7);
            string(sb, "macAddress", deviceId == null ? "" : deviceId.toUpperCase(Locale.US));
            string(sb, "model", "HappyCast3,1");
            string(sb, "protovers", "1.0");
            string(sb, "srcvers", "220.68");
            integer(sb, "vv", 2);
            sb.append(PLIST_TAIL);
            body = sb.toString();
        }
        return reply("200 OK", "text/x-apple-plist+xml", body);
    }

    /**
     * Reply to PUT /setProperty.
     */
    public String getSetPropertyMessage(String property) {
        StringBuilder body = new StringBuilder(PLIST_HEAD);
        integer(body, "errorCode", 0);
        body.append(PLIST_TAIL);
        return reply("200 OK", "text/x-apple-plist+xml", body.toString());
    }

    /**
     * Reply to the playbackErrorLog property: code is the error the player had (0 none).
     */
    public String getGetPropertyplaybackErrorLogMessage(String sessionId, int code) {
        StringBuilder body = new StringBuilder(PLIST_HEAD);
        integer(body, "errorCode", 0);
        body.append("\t<key>value</key>\r\n\t<dict>\r\n\t\t<key>errorCode</key>\r\n\t\t<integer>").append(code)
                .append("</integer>\r\n\t</dict>\r\n");
        body.append(PLIST_TAIL);
        return reply("200 OK", "text/x-apple-plist+xml", body.toString());
    }

    private String positionEvent(String state, String type, String reason, int sequence, String sessionId, float position, float duration) {
        StringBuilder body = eventBody(type, sequence);
        real(body, "duration", duration);
        real(body, "position", position);
        if (reason != null) {
            string(body, "reason", reason);
        }
        string(body, "state", state);
        body.append(PLIST_TAIL);
        return event(body.toString(), sessionId);
    }

    private String streamInfo(int width, int height, boolean overscanned, int refreshRate, String version) {
        StringBuilder body = new StringBuilder(PLIST_HEAD);
        integer(body, "height", height);
        bool(body, "overscanned", overscanned);
        real(body, "refreshRate", 1.0f / (refreshRate > 0 ? refreshRate : 60));
        string(body, "version", version);
        integer(body, "width", width);
        body.append(PLIST_TAIL);
        return reply("200 OK", "text/x-apple-plist+xml", body.toString());
    }

    private StringBuilder eventBody(String category, int sequence) {
        StringBuilder body = new StringBuilder(PLIST_HEAD);
        string(body, "category", category);
        integer(body, "sessionID", sequence);
        return body;
    }

    private String event(String body, String sessionId) {
        StringBuilder sb = new StringBuilder("POST /event HTTP/1.1\r\n");
        sb.append("Content-Type: text/x-apple-plist+xml\r\n");
        sb.append("Content-Length: ").append(length(body)).append("\r\n");
        if (sessionId != null && sessionId.length() > 0) {
            sb.append("X-Apple-Session-ID: ").append(sessionId).append("\r\n");
        }
        sb.append("\r\n").append(body);
        return sb.toString();
    }

    private String reply(String status, String contentType, String body) {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        sb.append("Date: ").append(mainServer.httpDate()).append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        sb.append("Content-Length: ").append(length(body)).append("\r\n\r\n").append(body);
        return sb.toString();
    }

    private static int length(String body) {
        try {
            return body.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            return body.length();
        }
    }

    private static void string(StringBuilder body, String key, String value) {
        body.append("\t<key>").append(key).append("</key>\r\n\t<string>").append(xml(value)).append("</string>\r\n");
    }

    private static void integer(StringBuilder body, String key, int value) {
        body.append("\t<key>").append(key).append("</key>\r\n\t<integer>").append(value).append("</integer>\r\n");
    }

    private static void real(StringBuilder body, String key, float value) {
        body.append("\t<key>").append(key).append("</key>\r\n\t<real>").append(String.format(Locale.US, "%.6f", value))
                .append("</real>\r\n");
    }

    private static void bool(StringBuilder body, String key, boolean value) {
        body.append("\t<key>").append(key).append("</key>\r\n\t<").append(value ? "true" : "false").append("/>\r\n");
    }

    private static String xml(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
