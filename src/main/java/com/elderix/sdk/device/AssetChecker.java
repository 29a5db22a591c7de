package com.elderix.sdk.device;

import android.content.Context;

import com.elderix.sdk.model.AdData;

import java.io.File;

/**
 * Checks that every image and video an ad shows is in the creative folder.
 */
public class AssetChecker {

    public static boolean check(Context context, AdData.Layout layout) {
        if (context == null || layout == null) {
            return false;
        }
        String folder = AppInfo.getInstance(context).getCreativePath();
        for (AdData.AssetType type : layout.getAssetTypes()) {
            String name = fileNameOf(layout.getAsset(type));
            if (name != null && !new File(folder + name).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cached file name of an image or video asset, "<adId>_<file>"; null for text.
     */
    public static String fileNameOf(AdData.Asset asset) {
        if (asset instanceof AdData.VideoAsset) {
            return ((AdData.VideoAsset) asset).getFileName();
        }
        if (asset instanceof AdData.CoverResource) {
            return asset.getAdId() + "_" + ((AdData.CoverResource) asset).getName();
        }
        return null;
    }
}
