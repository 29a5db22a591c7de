/*
 * Builds an HTTP PUT request. Its body is either the one set explicitly or the inherited multipart
 * body. The body's length is stored in the shared headers map before those headers are copied onto
 * the OkHttp builder.
 */
package com.talvilin.okhttpplus.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

/**
 * PUT請求
 */

public class PutRequest extends AbsRequest<PutRequest> {

    private RequestBody requestBody;

    public PutRequest(String url) {
        super(url);
    }

    /**
     * 請求的body
     * @param requestBody
     */
    public PutRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        // A null or unset requestBody falls back to the multipart body, so the request always has
        // a body object to send.
        return requestBody != null ? requestBody : generateMultipartRequestBody();
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {
        Request.Builder requestBuilder = new Request.Builder();
        /* calculate content length. */
        try {
            // An IOException from contentLength only skips the Content-Length header; building
            // carries on.
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        appendHeaders(requestBuilder);
        return requestBuilder.put(requestBody).url(url).tag(tag).build();
    }

}
