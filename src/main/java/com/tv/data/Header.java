/*
 * Builds a tree of settings entries from JSON. parseJson fills every field from one object, then
 * turns each element of its children array into a child Header by calling parseJson on that
 * element. After a child is parsed, updateHeader replaces its title, default value, preference key
 * and array resource ids with lookups by name through ResourceIds. Those lookups use
 * TvApplication.appContext, so that context must be set before any JSON with children is parsed.
 * The root keeps the resource ids read from its own JSON.
 */
package com.tv.data;

import android.os.Bundle;

import com.tv.TvApplication;
import com.tv.util.ResourceIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Header implements Serializable {
    public static final String STR_CHILDREN = "children";//second header list
    public static final long HEADER_ID_UNDEFINED = -1;

    private static final long serialVersionUID = 890466181447347719L;
    /**
     * Stays HEADER_ID_UNDEFINED only when parseJson is never given a non-null object.
     */
    public long id = HEADER_ID_UNDEFINED;
    public int titleRes;
    public String title;
    public int iconRes;
    public String icon;
    public String fragment;
    public Bundle fragmentArguments;
    public int defValueRes;
    public String defValue;
    public String type;
    public int switchTitleRes;
    public String switchTitle;
    public int arrayRes;
    public String array;
    public String fileName;
    public String preferenceKey;
    public int preferenceKeyRes;

    public List<Header> propertyList;

    public void parseJson(JSONObject json) {
        if (json != null) {
            // The id must be present and parse as a decimal int. Otherwise Integer.valueOf throws
            // NumberFormatException, which the catch below does not handle. The int is widened
            // into the long field.
            id = Integer.valueOf(json.optString("id"));
            // Missing *Res keys default to 0 here, and missing text keys become an empty string
            // through optString.
            titleRes = json.optInt("titleRes", 0);
            title = json.optString("title");
            iconRes = json.optInt("iconRes", 0);
            icon = json.optString("icon");
            defValueRes = json.optInt("defValueRes", 0);
            defValue = json.optString("defValue");
            type = json.optString("type");
            switchTitleRes = json.optInt("switchTitleRes", 0);
            switchTitle = json.optString("switchTitle");
            arrayRes = json.optInt("arrayRes", 0);
            array = json.optString("array");
            fileName = json.optString("fileName");
            preferenceKey = json.optString("preferenceKey");
            preferenceKeyRes = json.optInt("preferenceKeyRes", 0);
            fragment = json.optString("fragment");

            // Of the calls below, only jsonArray.get(i) declares JSONException. An element that is
            // not an object fails the cast with ClassCastException instead, and that is not
            // caught. A JSONException caught midway leaves propertyList partly filled.
            try {
                if (json.has(STR_CHILDREN)) {
                    // The list is created whenever the key exists, so a null or empty children
                    // value yields an empty list, while an absent key leaves propertyList null.
                    propertyList = new ArrayList<Header>();
                    JSONArray jsonArray = json.optJSONArray(STR_CHILDREN);

                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        for (int i = 0; i != length; ++i) {
                            JSONObject map = (JSONObject) jsonArray.get(i);
                            Header h = new Header();
                            h.parseJson(map);
                            // Every non-root node gets this update right after its own parse,
                            // recursively. Any resource ids it read from JSON are therefore
                            // overwritten by lookups on its names.
                            updateHeader(h);
                            propertyList.add(h);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up string ids for title, default value and preference key, and an array id for array,
     * all by name. The icon, switch title and fragment values stay as parsed.
     */
    private void updateHeader(Header header) {
        header.titleRes = ResourceIds.getStringId(TvApplication.appContext, header.title);
        header.defValueRes = ResourceIds.getStringId(TvApplication.appContext, header.defValue);
        header.preferenceKeyRes = ResourceIds.getStringId(TvApplication.appContext, header.preferenceKey);
        header.arrayRes = ResourceIds.getArrayId(TvApplication.appContext, header.array);
    }
}
