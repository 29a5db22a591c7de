/*
 * Extends the player's video view contract with a listener that reports the start, end and error
 * of a plugin install.
 */
package com.youku.tv.plugin.videoview;

import com.youku.videoplayer.videoview.IVideoView;

public interface IPluginVideoView extends IVideoView {
    public interface OnCpPluginInstallListener {
        public void onInstallStart();
        public void onInstallEnd();
        public void onIntallError();
    }
    public void setOnCpPluginInstallListener(OnCpPluginInstallListener listener);
}
