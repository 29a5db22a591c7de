/*
 * Static helpers that prepare HTTP requests for both the Apache HttpClient and HttpURLConnection
 * paths. One method returns a fresh parameter set with fixed timeouts, redirect following,
 * HTTP/1.1 and UTF-8 content charset; the others copy a header map onto a request and attach form
 * values as a URL-encoded UTF-8 body.
 */
package com.youku.analytics.http;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUnitil {
    /**
     * Returns a new parameter object on each call, so callers can change it without affecting
     * other clients; the connect timeout is 10000 ms and the socket read timeout is 30 * 1000 =
     * 30000 ms.
     */
    public static HttpParams getHttpParams() {
        final int CONNECTION_TIMEOUT = 10000 ;
        final int SO_TIMEOUT = 30 * 1000 ;

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams,
                CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        HttpProtocolParams.setVersion(httpParams,HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams,"UTF-8");
        return httpParams;
    }
    
    /**
     * A null map leaves the request unchanged; setHeader replaces any existing header with the
     * same name, so a map entry overrides a header set earlier.
     */
    public static void setHttpHeaders (HttpPost httpPost,Map<String,String> headersMap) {
        if (headersMap != null) {
            Set<String> headers = headersMap.keySet();
            for (String key : headers) {
                httpPost.setHeader(key,headersMap.get(key));
            }
        }
    }
    
    /**
     * Same header copy for HttpURLConnection; setRequestProperty overwrites earlier values and
     * must run before the connection is opened.
     */
    public static void setHttpConnectionHeaders (HttpURLConnection connection,Map<String,String> headersMap) {
        if (headersMap != null) {
            Set<String> headers = headersMap.keySet();
            for (String key : headers) {
                connection.setRequestProperty(key,headersMap.get(key));
            }
        }
    }
    
    public static void setNameValuePairs (HttpPost httpPost,ArrayList<BasicNameValuePair> nameValues) throws UnsupportedEncodingException {
        // An empty list leaves the POST without a body instead of sending an empty form.
        if (!nameValues.isEmpty()) {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValues,"utf-8");
            httpPost.setEntity(entity);
        }
    }
}
