/*
 * Parses the whole response into T. The target class comes from GenericTypes applied to the
 * runtime class, and fastjson maps the response's JSON text onto it.
 */
package com.tv.http;

import com.alibaba.fastjson.JSON;
import com.tv.util.GenericTypes;

import org.json.JSONObject;

/**
 *
 * 获取响应实体
 */
public class ObjectCallback<T> extends HttpCallback<T> {

    @Override
    public T parse(JSONObject responseJO) {
        Class<T> cls = (Class<T>) GenericTypes.resolveTypeArgument(this.getClass());
        T t = JSON.parseObject(responseJO.toString(), cls);
        return t;
    }
}
