/*
 * Stand-in for the app's content API servers (general, user, play-log token and ad-config hosts of
 * com.tv.api.ServerUrls), which can't be reached here. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the paths the code calls, computing each answer from the
 * request and a small data set (ContentData). Tests and LaunchApp start it on a loopback port and
 * point the app's host preferences at it with pointAppAt.
 */
package server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tv.BaseApplication;
import com.tv.api.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * The replacement content server. Usage:
 * <pre>
 * ContentServer server = new ContentServer();
 * server.start(0);                                   // any free loopback port
 * ContentServer.pointAppAt(context, server.getPort()); // or server.pointApp(context)
 * ...
 * server.stop();
 * </pre>
 * Paths are matched exactly; a route registered with a trailing "/" takes every path under it.
 * Later work adds paths with {@link #route}. Every request is kept (see {@link #received}) so a
 * test can read back what the app sent.
 */
public class ContentServer {

    /** The host preferences ServerUrls.applyDomain reads. */
    public static final String[] HOST_PREFS = {"host_general", "host_user", "host_play", "host_ad_sdkconfig"};

    /**
     * Preferences for the two hosts that have no setting yet: the pay-result WebSocket host
     * (ServerUrls' friendsHost) and the play-log token host (navigationHost). Written here, they
     * take effect once ServerUrls.applyDomain reads them like the other host preferences.
     */
    public static final String FRIENDS_HOST_PREF = "host_friends";
    public static final String NAVIGATION_HOST_PREF = "host_navigation";
    /** Preferences that take a base URL: the cast receiver's hosts (AppConfig.host) and the ad config host. */
    public static final String[] URL_PREFS = {"happyplay_host_report", "happyplay_host_log", "happyplay_host_api",
            "happyplay_host_update", "happyplay_host_qr", "happyplay_host_network", "host_ad_config"};

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_RECEIVED = 2000;

    /** Answers one path. */
    public interface Route {
        Answer answer(Request request) throws Exception;
    }

    /** One request: method, path, parameters from the query and a form body, cookies and host. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        /** The body's bytes as they came (a binary or XOR-coded body is not UTF-8 text). */
        public final byte[] bytes;
        /** host:port as the app addressed it; links in answers point back at it. */
        public final String host;
        public final String remoteAddress;
        private final Map<String, String> params;
        private final Map<String, String> cookies;

        Request(String method, String path, String query, byte[] bytes, String host, String remoteAddress,
                Map<String, String> params, Map<String, String> cookies) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.bytes = bytes;
            this.body = bytes == null ? null : new String(bytes, UTF8);
            this.host = host;
            this.remoteAddress = remoteAddress;
            this.params = params;
            this.cookies = cookies;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String defaultValue) {
            String value = params.get(name);
            return value == null || value.length() == 0 ? defaultValue : value;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }

        public String cookie(String name) {
            return cookies.get(name);
        }

        /** "http://host:port", the base of links back to this server. */
        public String base() {
            return "http://" + host;
        }
    }

    /** One answer: status, content type, body and extra headers. */
    public static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=utf-8", Json.write(value).getBytes(UTF8));
        }

        public static Answer ok(Object value) {
            return json(200, value);
        }

        /** The error shape the code reads: status "failed", a code and a description. */
        public static Answer error(int status, int code, String desc) {
            return json(status, Json.obj("status", "failed", "code", code, "desc", desc));
        }

        public static Answer error(int status, String desc) {
            return error(status, status, desc);
        }

        public static Answer bytes(String contentType, byte[] body) {
            return new Answer(200, contentType, body);
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A request as it came, for tests to read back. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + (body != null ? " " + body : "");
        }
    }

    private final ContentData data;
    private final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<String, Route>());
    private final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final List<Received> received = new ArrayList<Received>();
    private final ContentApi content;
    private final AccountApi account;
    private HttpServer http;
    private ExecutorService pool;
    private PayResultSocket payResults;

    public ContentServer() {
        this(new ContentData());
    }

    public ContentServer(ContentData data) {
        this.data = data;
        this.content = new ContentApi(this, data);
        this.account = new AccountApi(this, data, content);
        content.setAccount(account);
        content.register();
        account.register();
        new AdApi(this).register();
        new CastApi(this).register();
        com.youku.tv.plugin.stub.PlayerPluginServer.install(this);
    }

    public ContentData data() {
        return data;
    }

    /** Answers path with route from now on; a path ending in "/" takes every path under it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one), with the pay-result socket beside it. */
    public synchronized void start(int port) throws IOException {
        if (http != null) {
            return;
        }
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "content-server-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        payResults = new PayResultSocket();
        payResults.start();
        account.setPayResults(payResults);
    }

    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** Port of the WebSocket end that pushes pay results (path /tv/pull/pay_result). */
    public synchronized int getPayResultPort() {
        return payResults == null ? -1 : payResults.getPort();
    }

    public synchronized void stop() {
        if (payResults != null) {
            account.setPayResults(null);
            payResults.stop();
            payResults = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Makes path answer with the given HTTP status (and the error shape) until clearFailures. */
    public void failPath(String path, int status) {
        failures.put(path, status);
    }

    public void clearFailures() {
        failures.clear();
    }

    /** The requests received on path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<Received>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Stands for a phone user who scans the login QR code and signs in there; false if refused. */
    public boolean confirmQrLogin(String qrcode, String userName, String password) {
        return account.confirmQr(qrcode, userName, password);
    }

    /**
     * Stands for a phone user who signs in and pays the order behind a pay QR code. Only this call
     * marks an order paid; the pay-result socket then tells the device. False if refused.
     */
    public boolean markPaid(String qrcode, String userName, String password) {
        return account.markPaid(qrcode, userName, password);
    }

    /**
     * The seconds of a show that the user of the device with guid (null: no user) may watch, the
     * permit_duration of /tv/pay/video/info: the whole episode, or the trial.
     */
    public int permitSeconds(String guid, ContentData.Show show) {
        return account.devicePermitSeconds(guid, show);
    }

    /** The code drawn in the captcha image of the given key (or VIP-card session id). */
    public String captchaCode(String key) {
        return account.captchaCode(key);
    }

    /** The SMS code last sent to the mobile number by the register form. */
    public String passportCode(String mobile) {
        return account.passportCode(mobile);
    }

    /**
     * Points the app at a server on this machine: sets the host preferences ServerUrls reads to
     * 127.0.0.1:port and applies them, and the URL preferences of the cast receiver and the ad code to
     * http://127.0.0.1:port.
     */
    public static void pointAppAt(Context context, int port) {
        String host = "127.0.0.1:" + port;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : HOST_PREFS) {
            editor.putString(key, host);
        }
        editor.putString(NAVIGATION_HOST_PREF, host);
        editor.putString("host_plugin", host);
        for (String key : URL_PREFS) {
            editor.putString(key, "http://" + host);
        }
        editor.commit();
        if (BaseApplication.appContext != null) {
            ServerUrls.initialize(context.getApplicationContext());
        }
    }

    /** pointAppAt for this server, and its pay-result WebSocket end in FRIENDS_HOST_PREF. */
    public void pointApp(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(FRIENDS_HOST_PREF, "127.0.0.1:" + getPayResultPort()).commit();
        pointAppAt(context, getPort());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        Request request = null;
        try {
            request = read(exchange);
            Integer failure = failures.get(request.path);
            Route route = failure != null ? null : find(request.path);
            if (failure != null) {
                answer = Answer.error(failure, "failure set by the test");
            } else if (route == null) {
                answer = Answer.error(404, "no such path: " + request.path);
            } else {
                answer = route.answer(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.error(500, String.valueOf(e));
        }
        // kept once answered, so a test that sees a request also sees what it changed
        if (request != null) {
            synchronized (received) {
                received.add(new Received(request.method, request.path, request.query, request.body));
                if (received.size() > MAX_RECEIVED) {
                    received.remove(0);
                }
            }
        }
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean empty = answer.body == null || answer.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, empty ? -1 : answer.body.length);
        if (!empty) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer.body);
            out.close();
        }
        exchange.close();
    }

    private Route find(String path) {
        Route route = routes.get(path);
        if (route != null) {
            return route;
        }
        String best = null;
        synchronized (routes) {
            for (String key : routes.keySet()) {
                if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
        }
        return best == null ? null : routes.get(best);
    }

    private static Request read(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        path = decode(path == null ? "/" : path).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(query, params);
        byte[] bytes = readBody("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
        String body = bytes == null ? null : new String(bytes, UTF8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body != null && (contentType == null || contentType.contains("x-www-form-urlencoded"))
                && !body.trim().startsWith("{") && !body.trim().startsWith("[")) {
            parseForm(body, params);
        }
        Map<String, String> cookies = new HashMap<String, String>();
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.length() == 0) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return new Request(exchange.getRequestMethod(), path, query, bytes, host,
                exchange.getRemoteAddress().getAddress().getHostAddress(), params, cookies);
    }

    /** Adds the name=value pairs of a query or form body; the first value of a name wins. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (name.length() > 0 && !into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The stream's bytes, or null when it holds none; closes it. */
    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.size() == 0 ? null : bytes.toByteArray();
    }
}
