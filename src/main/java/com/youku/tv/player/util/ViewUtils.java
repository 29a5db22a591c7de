/*
 * Small view and resource helpers: skip redundant visibility changes, read strings without
 * throwing, and build the coloured try-see tip with an inline icon.
 */
package com.youku.tv.player.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.youku.tv.player.R;
import com.youku.tv.player.ui.viewsupport.CenteredImageSpan;

public class ViewUtils {
    /**
     * A null view is ignored, and setVisibility is called only when the value actually differs.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null
                && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Returns an empty string when context is null or the lookup throws; Settings builds all its
     * strings through this, so they become empty instead of failing during class initialization.
     */
    public static String getStringSafe(Context context, int id) {
        String value = "";
        try {
            if (context != null) {
                value = context.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike getStringSafe, this throws on a null context or a missing resource.
     */
    public static int getDimensionPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static SpannableString buildTrySeeTips(Context context) {
        String tips1 = context.getString(R.string.player_try_see_video_tips_pre);
        String tips2 = context.getString(R.string.player_try_see_video_tips_end);
        String tips = tips1 + tips2;
        SpannableString spannableString = new SpannableString(tips);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_ff5417)), 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_player_try_see_ok_tips);
        // The icon is a px36 square. The first part must have at least three characters, since the
        // span starts at its length minus 3; for example, a 10-character first part puts the icon
        // over characters 7 and 8.
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.px36), context.getResources().getDimensionPixelOffset(R.dimen.px36));
        // icon replaces two characters near the end of the first part of the tips
        spannableString.setSpan(new CenteredImageSpan(drawable), tips1.length() - 3, tips1.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
