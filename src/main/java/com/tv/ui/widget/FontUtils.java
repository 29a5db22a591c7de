/*
 * Replaces static Typeface fields by reflection, typically with a font loaded from the app's
 * assets. setFontFromAsset loads the font and hands it to setTypeface, which calls the reflective
 * setter. Every failure is logged and swallowed, so callers never see an exception.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.youku.util.log.Logger;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class FontUtils {

    private static final String logTag = FontUtils.class.getSimpleName();

    /**
     * A missing or unreadable asset makes createFromAsset throw; that is caught here, and the
     * field is left unchanged.
     */
    public static void setFontFromAsset(String fieldName, Context context, String font) {
        try {
            setTypeface(fieldName, Typeface.createFromAsset(context.getAssets(), font));
        } catch (Throwable t) {
            Logger.debug(logTag, "resetTypefaceDefaultFont Throwable: " + t);
            t.printStackTrace();
        }
    }

    public static void setTypeface(String fieldName, Typeface typeface) {
        try {
            setTypefaceField(fieldName, typeface);
        } catch (Throwable t) {
            Logger.debug(logTag, "resetTypefaceDefaultFont Throwable: " + t);
            t.printStackTrace();
        }
    }

    // Replaces a static field of Typeface by reflection.
    private static void setTypefaceField(String fieldName, Object obj) {
        Logger.debug(logTag, "modifyTypefaceField " + fieldName + " " + obj);
        try {
            // getDeclaredField sees only fields declared on Typeface itself. An unknown name, or
            // an instance field given the null target below, fails and is only logged.
            final Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, obj);
            Logger.debug(logTag, "modifyTypefaceField success :)");
        } catch (Throwable e) {
            Logger.debug(logTag, "modifyTypefaceField Throwable: " + e);
            e.printStackTrace();
        }
    }
}
