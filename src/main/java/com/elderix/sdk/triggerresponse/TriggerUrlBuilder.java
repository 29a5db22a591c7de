package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.device.FileUtils;
import com.elderix.sdk.device.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fills trigger URLs from the click parameters and sends tracking calls. A URL may hold
 * "{key}" for any parameter (app_key, publisher_id, device_id, country, locale) and
 * "%%CACHEBUSTER%%" for the current time in ms.
 */
public class TriggerUrlBuilder {
    private static ResponseContext registered = null;

    /**
     * The context tracking calls that could not be sent are retried with; calls stored by an
     * earlier run are sent now when the network is up.
     */
    public static synchronized void register(ResponseContext context) {
        registered = context;
        resendStored(context);
    }

    public static String build(String url, ResponseParams params) {
        return applyParams(url, params);
    }

    public static String applyParams(String url, ResponseParams params) {
        if (url == null) {
            return null;
        }
        String result = url.replace("%%CACHEBUSTER%%", String.valueOf(System.currentTimeMillis()));
        if (params != null && params.toString().length() > 0) {
            try {
                JSONObject json = new JSONObject(params.toString());
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = URLEncoder.encode(json.optString(key), "UTF-8");
                    result = result.replace("{" + key + "}", value);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return result;
    }

    /**
     * GETs every URL on the context's executor, retrying as often as the context allows. With no
     * network the URLs are stored in the tracking folder and sent at the next register.
     */
    public static void sendTracking(final boolean foreground, final ResponseContext ctx, String[] urls) {
        if (ctx == null || urls == null) {
            return;
        }
        final ResponseParams params = ctx.getParams();
        for (String raw : urls) {
            if (raw == null || raw.length() == 0) {
                continue;
            }
            final String url = applyParams(raw, params);
            if (!ctx.isEnabled()) {
                store(ctx, url);
                continue;
            }
            // a URL already on its way is not sent a second time
            if (ctx.getSeenMap() != null && ctx.getSeenMap().putIfAbsent(url, Boolean.TRUE) != null) {
                continue;
            }
            final int retries = ctx.getRetryCount();
            final int timeout = ctx.getTimeout();
            final File dir = ctx.getTrackingDir();
            final String prefix = ctx.getPrefix();
            final java.util.concurrent.ConcurrentHashMap<String, Boolean> seen = ctx.getSeenMap();
            ctx.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean sent = false;
                    for (int i = 0; i <= retries && !sent; i++) {
                        sent = get(url, timeout);
                    }
                    if (!sent) {
                        FileUtils.writeFile(new File(dir, prefix + Math.abs(url.hashCode())).getPath(), url, false);
                    }
                    if (seen != null) {
                        seen.remove(url);
                    }
                }
            });
        }
    }

    private static void store(ResponseContext ctx, String url) {
        FileUtils.writeFile(new File(ctx.getTrackingDir(), ctx.getPrefix() + Math.abs(url.hashCode())).getPath(), url, false);
    }

    private static void resendStored(final ResponseContext ctx) {
        try {
            if (!ctx.isEnabled()) {
                return;
            }
            final File dir = ctx.getTrackingDir();
            final String prefix = ctx.getPrefix();
            final int timeout = ctx.getTimeout();
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (final File file : files) {
                if (!file.getName().startsWith(prefix)) {
                    continue;
                }
                ctx.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String url = FileUtils.readFile(file.getPath());
                        if (url == null || get(url, timeout)) {
                            file.delete();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static boolean get(String url, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int status = connection.getResponseCode();
            return status >= 200 && status < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
