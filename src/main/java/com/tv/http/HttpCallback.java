/*
 * Turns a server response into a result: RequestManager calls parse, then hands its output to
 * onSuccess, or a message to onFail.
 */
package com.tv.http;

import org.json.JSONObject;

/**
 * http请求回调
 */
public abstract class HttpCallback<T> {

    public String msg;

    public void onSuccess(T t) {
    }

    public void onFail(String msg) {
    }

    /**
     * 解析响应数据的方法
     *
     * @param responseJO
     * @return
     */
    public abstract Object parse(JSONObject responseJO);
}
