/*
 * Holds one Gson instance with default settings, built once when the class loads and returned to
 * every caller of getGson.
 */
package com.tv.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    private static final Gson GSON;

    static {
        GSON = new GsonBuilder().create();
    }

    public static Gson getGson() {
        return GSON;
    }

}
