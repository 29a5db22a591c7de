/*
 * Parcelable suggestion entry, held in the results of HotKeywords and SuggestKeywords; fastjson
 * fills keyword from the JSON field suggest_word. writeToParcel and the Parcel constructor must
 * stay in exact step: six scalar fields, then a segment count, then for each segment its length
 * followed by its integers. CREATOR rebuilds instances through the protected constructor.
 */
package com.tv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HotSuggestBase implements Parcelable {
    @JSONField(name = "suggest_word")
    public String keyword;
    public String title;
    public String category;
    public String posterurl;
    public int year;
    public String slug;
    /**
     * Each inner list is one highlight segment of integers.
     */
    public List<List<Integer>> highlighting;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(posterurl);
        dest.writeInt(year);
        dest.writeString(slug);
        // A null list is written as count zero; an empty list also writes zero, and both read back
        // as null.
        if (highlighting == null) {
            dest.writeInt(0);
        } else {
            //高亮可以有很多段
            dest.writeInt(highlighting.size());
            for (int i = 0; i < highlighting.size(); i++) {
                List<Integer> tmpList = highlighting.get(i);
                //首先写入这一段高亮的长度
                dest.writeInt(tmpList.size());
                for (Integer integer : tmpList) {
                    // Unboxing throws NullPointerException if a segment holds a null element.
                    dest.writeInt(integer);
                }
            }
        }
    }

    /**
     * Android uses this to recreate instances from a Parcel; newArray only allocates, so every
     * slot starts null.
     */
    public static final Creator<HotSuggestBase> CREATOR = new Creator<HotSuggestBase>() {
        @Override
        public HotSuggestBase createFromParcel(Parcel source) {
            return new HotSuggestBase(source);
        }

        @Override
        public HotSuggestBase[] newArray(int size) {
            return new HotSuggestBase[size];
        }
    };

    /**
     * Public no-argument constructor for JSON parsing and plain construction.
     */
    public HotSuggestBase() {
    }

    protected HotSuggestBase(Parcel in) {
        this.keyword = in.readString();
        this.title = in.readString();
        this.category = in.readString();
        this.posterurl = in.readString();
        // same order as writeToParcel: year, then slug
        this.year = in.readInt();
        this.slug = in.readString();
        final int highLightSize = in.readInt();
        // Only a positive count allocates a list, so a count of zero leaves highlighting null.
        // Example: counts 2, then 1 with 7, then 2 with 3 and 5, rebuild [[7],[3,5]].
        if (highLightSize > 0) {
            this.highlighting = new ArrayList<List<Integer>>();
            for (int i = 0; i < highLightSize; i++) {
                final int theSize = in.readInt();
                final List<Integer> tmpList = new ArrayList<Integer>();
                for (int j = 0; j < theSize; j++) {
                    tmpList.add(in.readInt());
                }
                highlighting.add(tmpList);
            }
        }
    }
}
