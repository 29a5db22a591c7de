/*
 * Stand-in for the GET request of the HTTP wrapper library behind OkHttpPlus (not served), beside the
 * PutRequest and OptionsRequest of the same library that the project keeps.
 */
package com.talvilin.okhttpplus.request;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends AbsRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {
        Request.Builder requestBuilder = new Request.Builder();
        appendHeaders(requestBuilder);
        return requestBuilder.get().url(url).tag(tag).build();
    }
}
