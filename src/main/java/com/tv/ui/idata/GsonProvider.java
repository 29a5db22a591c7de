/*
 * Holds one default-configured Gson, built at class load and shared by all callers.
 */
package com.tv.ui.idata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    private static final Gson gson = new GsonBuilder().create();
    
    public static Gson getGson() {
        return gson;
    }
}
