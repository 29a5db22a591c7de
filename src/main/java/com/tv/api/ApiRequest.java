/*
 * A Volley JSON request that carries its own header map and can swap its JSON body for a
 * form-encoded string. The constructor seeds the User-Agent header from the application, and
 * setCookie adds a Cookie header. setBody switches both getBodyContentType and getBody to the
 * string; without one, both fall back to the superclass's JSON behaviour. parseNetworkResponse
 * keeps the raw response so callers can read its status and headers after delivery.
 */
package com.tv.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tv.TvApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest {

    private NetworkResponse networkResponse;
    private String body;
    /**
     * Returned as-is by getHeaders; setCookie overwrites any earlier Cookie entry rather than
     * appending to it.
     */
    private Map headers = new HashMap(1);
    private Map<String, String> params = new HashMap<String, String>();


    public ApiRequest(int method, String url, JSONObject jsonRequest,
                      Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        if (!TextUtils.isEmpty(TvApplication.userAgent)) {
            headers.put("User-Agent", TvApplication.userAgent);
        }
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }


    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Stores the raw status and headers before the superclass decodes the body;
        // getNetworkResponse returns null until a response has been parsed.
        this.networkResponse = response;
        return super.parseNetworkResponse(response);
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        // An empty or null body string keeps the superclass's JSON content type; e.g.
        // setBody("a=1") with the default UTF-8 params encoding yields
        // application/x-www-form-urlencoded; charset=UTF-8.
        return !TextUtils.isEmpty(this.body) ? "application/x-www-form-urlencoded; charset=" + this.getParamsEncoding() : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        if (!TextUtils.isEmpty(this.body)) {
            try {
                body = this.body == null ? null : this.body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                // On this path the method returns null, so the request is sent with no body.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{this.body, "utf-8"});
            }
        } else {
            // Falls back to the bytes of the JSON request object, which can be null when the
            // request was built without one.
            body = super.getBody();
        }

        return body;
    }
}
