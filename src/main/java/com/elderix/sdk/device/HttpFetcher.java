/*
 * Sends HTTP GET checks and JSON POSTs over HttpURLConnection. It follows 301, 302 and 303
 * redirects by hand so that each Location gets its %%CACHEBUSTER%% token replaced with the current
 * time in milliseconds. fetchWithRedirects and postWithRedirects recurse once per hop and report
 * only whether a 200 was reached, swallowing exceptions. postWithRetries wraps the redirecting
 * POST in a blocking retry loop, while post makes one attempt and passes the body to a callback.
 */
package com.elderix.sdk.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpFetcher {

    /**
     * Receives a POST outcome: post passes the real status and body, or the error message and
     * exception, while postWithRetries passes only 200 with "{}" or -1 with an empty message and a
     * null exception.
     */
    public interface ResponseCallback {
        void onResult(int code, String response);
        void onError(int code, String message, Exception e);
    }

    private boolean debug = false;
    /**
     * Passed straight to HttpURLConnection.setReadTimeout, which reads it as milliseconds, so the
     * default waits 10 s for data.
     */
    private int readTimeout = 10000;
    /**
     * Sleep in ms before the next POST retry; it is kept across postWithRetries calls on this
     * instance, so a failed call leaves the next call starting with a longer delay.
     */
    private long retryDelay = 5000;

    public HttpFetcher(boolean _debug) {
        this.debug = _debug;
    }

    public HttpFetcher(boolean _debug, int _readTimeout) {
        this.debug = _debug;
        this.setReadTimeout(_readTimeout);
    }

    public void setReadTimeout(int timeSec) {
        this.readTimeout = timeSec;
    }

    public boolean fetchWithRedirects(String url, int redirectCount) {
        boolean success = false;
        HttpURLConnection conn = null;
        String destinationUrl = this.replaceCacheBuster(url);
        if (this.debug)
            Logger.warn("url=[" + destinationUrl.replaceAll("\\%", "%%") + "] redirectCount[%d]", redirectCount);
        try {
            // Calls with redirectCount 0 through 9 make a request, so at most ten requests are
            // made before the chain gives up with false.
            if (redirectCount < 10) {
                conn = this.openAndConnect(destinationUrl, "GET");
                int code = conn.getResponseCode();
                if (this.debug)
                    Logger.warn("code=[" + code + "]");
                if (isRedirectStatus(code)) {
                    String location = this.replaceCacheBuster(conn.getHeaderField("Location"));
                    success = fetchWithRedirects(location, redirectCount + 1);
                } else {
                    // Any other status, including 307 and 308, ends the chain, and only 200 counts
                    // as success.
                    success = (code == HttpURLConnection.HTTP_OK);
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(null, conn);
        }
        return success;
    }

    public boolean postWithRetries(String url, JSONObject data, ResponseCallback callback, int maxAttempts) {
        boolean success = false;
        int attempts = maxAttempts;
        // Makes maxAttempts + 1 tries: with maxAttempts 2, attempts goes 2, 1, 0 and the loop
        // posts three times.
        while (attempts >= 0) {
            success = this.postWithRedirects(url, data, 0);
            if (success) {
                break;
            }
            attempts--;

            try {
                // Every failed try sleeps before the loop test, the last one included, so this
                // call blocks its thread through all delays.
                Thread.sleep(this.retryDelay);
            } catch (Exception e) {
            }
            // back off by 5s per failed attempt, capped at 3 minutes
            retryDelay += 5000;
            if (retryDelay > 180000)
                retryDelay = 180000;
        }
        // Only a success resets the back-off; e.g. three failures leave retryDelay at 20000 for
        // the next call.
        if (success)
            this.retryDelay = 5000;
        if (callback != null) {
            if (success) {
                callback.onResult(HttpURLConnection.HTTP_OK, "{}");
            }
            else {
                callback.onError(-1, "", null);
            }
        }
        return success;
    }

    private boolean postWithRedirects(String url, JSONObject data, int redirectCount) {
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            if (this.debug)
                Logger.warn("URL[%s]redirectCount[%d]", url, redirectCount);
            if (redirectCount < 10) {
                conn = this.openConnection(url, "POST");
                this.configureStreams(conn);
                this.setJsonHeaders(conn);
                this.writeBody(conn, null, data);
                int code = conn.getResponseCode();
                // A redirect without a Location header falls to the else branch and fails, since
                // its 3xx code is not 200.
                if (isRedirectStatus(code) && this.replaceCacheBuster(conn.getHeaderField("Location")) != null) {
                    String location = this.replaceCacheBuster(conn.getHeaderField("Location"));
                    // Re-sends the same JSON body to the new location, 303 included.
                    success = this.postWithRedirects(location, data, redirectCount + 1);
                } else {
                    success = (code == HttpURLConnection.HTTP_OK);
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(null, conn);
        }
        return success;
    }

    public boolean post(String url, JSONObject data, ResponseCallback callback) {
        boolean success = true;
        HttpURLConnection conn = null;
        int code = 0;
        try {
            if (this.debug)
                Logger.warn("URL[%s]", url);
            conn = this.openConnection(url, "POST");
            this.configureStreams(conn);
            this.setJsonHeaders(conn);
            this.writeBody(conn, null, data);
            code = conn.getResponseCode();
            // Because redirects are not followed, a 3xx arrives here as an error with its status
            // message.
            if (code == HttpURLConnection.HTTP_OK) {
                this.notifyResult(callback, code, this.readResponse(conn, null));
            }
            else {
                this.notifyError(callback, code, conn.getResponseMessage(), null);
                success = false;
            }
        } catch (Exception e) {
            success = false;
            // code is still 0 if the failure came before a status was read, e.g. while connecting
            // or writing.
            this.notifyError(callback, code, e.getMessage(), e);
        } finally {
            closeQuietly(null, conn);
        }
        return success;
    }

    private String readResponse(HttpURLConnection conn, BufferedReader reader) throws IOException {
        StringBuilder responseData = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        String line = null;
        // readLine strips line terminators, so a multi-line body comes back joined without
        // newlines.
        while ((line = rd.readLine()) != null) {
            responseData.append(line);
        }
        rd.close();
        return responseData.toString();
    }

    private void notifyResult(ResponseCallback callback, int code, String result) {
        if (callback != null) {
            callback.onResult(code, result);
        }
    }

    private void notifyError(ResponseCallback callback, int code, String s, Exception e) {
        if (callback != null) {
            callback.onError(code, s, e);
        }
    }

    private void configureStreams(HttpURLConnection conn) {
        conn.setDoOutput(true);
        conn.setDoInput(true);
    }

    private void setJsonHeaders(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept","application/json");
    }

    private void writeBody(HttpURLConnection conn, OutputStream stream, JSONObject data) throws IOException {
        // Opening the output stream connects, so doOutput must already be true and the headers
        // already set, as configureStreams and setJsonHeaders do before this call.
        OutputStream os = conn.getOutputStream();
        os.write(data.toString().getBytes("UTF-8"));
        os.flush();
        os.close();
    }

    private HttpURLConnection openConnection(String url, String method) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(this.readTimeout);
        conn.setRequestMethod(method);
        // Redirects come back as 3xx responses, so the callers can substitute the cache-buster in
        // each Location and cap the hop count.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    private HttpURLConnection openAndConnect(String url, String method) throws IOException {
        HttpURLConnection conn = this.openConnection(url, method);
        conn.connect();
        return conn;
    }

    private void closeQuietly(BufferedReader rd, HttpURLConnection conn) {
        try {
            if (rd != null) {
                rd.close();
            }
        } catch (IOException ignore) {
        }
        disconnect(conn);
    }

    private void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    private boolean isRedirectStatus(int code) {
        return code != HttpURLConnection.HTTP_OK && (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_SEE_OTHER);
    }

    private String replaceCacheBuster(String originalUrl) {
        if (originalUrl == null) {
            return null;
        }
        // Every occurrence gets the same all-digit timestamp, e.g. ?cb=%%CACHEBUSTER%% becomes
        // ?cb= followed by currentTimeMillis.
        String s = originalUrl.replaceAll("%%CACHEBUSTER%%", System.currentTimeMillis() + "");
        return s;
    }
}
