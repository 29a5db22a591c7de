/*
 * Holds a request's URL and JSON body; subclasses fill the protected fields and RequestManager
 * reads them through the getters.
 */
package com.tv.http;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * http消息实体类
 */
public class Message implements Serializable {

    /**
     * 请求的url
     */
    protected String url;

    /**
     * 业务实体数据
     */
    protected JSONObject body;

    public JSONObject getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }
}
