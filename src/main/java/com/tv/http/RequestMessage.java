/*
 * Both constructors start with an empty JSON body; only the String form sets the URL, otherwise it
 * stays null.
 */
package com.tv.http;

import org.json.JSONObject;

/**
 *
 * 请求消息实体
 */
public class RequestMessage extends Message{

    public RequestMessage() {
        body = new JSONObject();
    }

    public RequestMessage(String url) {
        body = new JSONObject();
        this.url = url;
    }
}
