/*
 * Builds an HTTP OPTIONS request. The body is either one set through requestBody or, when none is
 * set, the multipart body from AbsRequest. Before the OkHttp Request is assembled, the body's
 * length is written into the shared headers map.
 */
package com.talvilin.okhttpplus.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

/**
 *
 * OPTIONS請求
 *
 */

public class OptionsRequest  extends AbsRequest<OptionsRequest> {

    private RequestBody requestBody;

    public OptionsRequest(String url) {
        super(url);
    }

    /**
     * 請求的body
     *
     * @param requestBody
     */
    public OptionsRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        // A body set explicitly always wins; the multipart body is only built when requestBody was
        // never set or was set to null.
        return requestBody != null ? requestBody : generateMultipartRequestBody();
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {
        Request.Builder requestBuilder = new Request.Builder();
        /* calculate content length. */
        try {
            // The length is read from the body passed in, not from the field. If contentLength
            // throws, the header is left unset and the request is still built.
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        appendHeaders(requestBuilder);
        return requestBuilder.method("OPTIONS",requestBody).url(url).tag(tag).build();
    }

}
