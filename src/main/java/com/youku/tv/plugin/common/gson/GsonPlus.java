package com.youku.tv.plugin.common.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers for the plugin server answers.
 */
public class GsonPlus {
    private static final Gson gson = new Gson();

    /**
     * A JSON array as a list of cls; an empty list for text that is no JSON array.
     */
    public static <T> List<T> toList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            JsonElement root = new JsonParser().parse(json);
            if (root != null && root.isJsonArray()) {
                JsonArray array = root.getAsJsonArray();
                for (JsonElement element : array) {
                    list.add(gson.fromJson(element, cls));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The member key of a JSON object: a string or number as its text, an object or array as its
     * JSON; null when json is no object or has no such member.
     */
    public static String getString(String json, String key) {
        try {
            JsonElement root = new JsonParser().parse(json);
            if (root == null || !root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
