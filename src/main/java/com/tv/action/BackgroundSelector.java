/*
 * Keeps the background image URL of the last selected display item in one static field, shared by
 * all callers, and asks BackgroundHelper to change the screen background only when the image
 * really changes. onItemSelected compares the new URL with the stored one, first as whole strings
 * and then by the part from the last slash on. URLs ending in the same file name therefore skip
 * the update but still replace the stored URL. resetBackground empties the stored URL, so the next
 * selection with an image always triggers an update.
 */
package com.tv.action;

import android.content.Context;
import android.text.TextUtils;

import com.tv.background.BackgroundHelper;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

public class BackgroundSelector {
    private static final String TAG = BackgroundSelector.class.getSimpleName();
    /**
     * Last applied background URL; "" means no background is recorded.
     */
    private static String backgroundUrl = "";

    public static void resetBackground() {
        backgroundUrl = "";
    }

    public static void onItemSelected(final Context context, DisplayItem item,final int level) {
        Logger.debug(TAG, "onSelect " + item +" level:"+ level);
        try {
            if (backgroundUrl == null) {
                backgroundUrl = "";
            }
            if (item != null && item.images != null && item.images.background() != null && !TextUtils.isEmpty(item.images.background().url)) {
                Logger.debug(TAG, "onSelect, url = " + item.images.background().url+" bgurl:"+backgroundUrl);
                if (!backgroundUrl.equals(item.images.background().url)) {
                    // compare only the file name part of both urls
                    String bgurlNmae = backgroundUrl, urlName = item.images.background().url;

                    if(bgurlNmae.lastIndexOf("/") != -1){
                        bgurlNmae = bgurlNmae.substring(bgurlNmae.lastIndexOf("/"));
                    }
                    if(urlName.lastIndexOf("/") != -1){
                        urlName = urlName.substring(urlName.lastIndexOf("/"));
                    }
                    if(!bgurlNmae.equals(urlName)) {
                        backgroundUrl = item.images.background().url;
                        BackgroundHelper.getInstance().updateBackground(item.images.background().url,level);
                    }else{
                        backgroundUrl = item.images.background().url;
                    }
                    Logger.debug(TAG, "onSelect, url = " + item.images.background().url+" bgurl:"+backgroundUrl+" is same image: "+bgurlNmae.equals(urlName)+" bgurlName:"+bgurlNmae+"  urlName:"+urlName);
                }
            } else {
                Logger.debug(TAG, "onSelect, clearBackground");
                // An item without a background image clears the stored URL as well, so the next
                // item with an image is always applied.
                backgroundUrl = "";
                BackgroundHelper.getInstance().clearBackground(level);
            }
        } catch (Exception ex) {
            // Any failure here, including from BackgroundHelper, is only logged and never reaches
            // the caller.
            Logger.debug(TAG,"onSelect  exception: "+ ex);
            ex.printStackTrace();
        }
    }
}
