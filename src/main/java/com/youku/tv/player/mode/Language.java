/*
 * Holds two public strings, langCode and lang, which toString prints quoted inside a Language{...}
 * form.
 */
package com.youku.tv.player.mode;

public class Language {
    public String langCode;
    public String lang;

    @Override
    public String toString() {
        return "Language{" +
                "langCode='" + langCode + '\'' +
                ", lang='" + lang + '\'' +
                '}';
    }
}
