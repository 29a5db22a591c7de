/*
 * Checks whether a file name appears in one directory listing of the plugin's assets, using the
 * AssetManager obtained from PluginContext. The one-argument form searches the assets root by
 * passing an empty path to the two-argument form.
 */
package com.youku.tv.plugin.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.plugin.application.PluginContext;

import java.io.IOException;

/**
 * 判断assets文件是否存在
 */

public class AssetsUtils {
    private static final String TAG = AssetsUtils.class.getSimpleName();

    /**
     * 判断asssets根目录下是否存在指定文件
     *
     * @param filename 文件名
     * @return true：存在，false：不存在
     */
    public static boolean isFileInAssets(String filename) {
        return isFileInAssets("", filename);
    }

    /**
     * 判断assets目录下是否存在指定文件路径的文件
     *
     * @param filePath assets目录之后的文件路径，空是根目录，例如"option/"
     * @param filename 文件名
     * @return true：存在，false：不存在
     */
    public static boolean isFileInAssets(String filePath, String filename) {
        boolean ret = false;
        AssetManager am = PluginContext.getInstance().getAssets();
        try {
            // A null or empty path becomes "", which AssetManager.list treats as the assets root.
            if (TextUtils.isEmpty(filePath)) {
                filePath = "";
            }
            // Only direct children of filePath are listed, so a name nested deeper is not found
            // here.
            String[] list = am.list(filePath);
            int length = 0;
            if (list != null) {
                length = list.length;
            }
            for (int index = 0; index < length; ++index) {
                // Only the requested name is trimmed, and the match is exact and case-sensitive,
                // so " a.zip " matches "a.zip" but "A.zip" does not. A null filename throws
                // NullPointerException out of the method.
                if (filename.trim().equals(list[index])) {
                    PLog.d(TAG, "isFileInAssets" + filename + " file exist");
                    return true;
                } else {
                    PLog.d(TAG, "isFileInAssets" + list[index]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached both when no entry matched and after an IOException, so false covers both cases.
        Log.d(TAG, "isFileInAssets exception file not exist\uff01");
        return ret;
    }
}
