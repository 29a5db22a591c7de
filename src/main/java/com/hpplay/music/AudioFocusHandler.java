/*
 * Mutes the owning player's AudioTrack when audio focus is lost for good, and sets it back to full
 * volume when focus is gained; any other focus change is ignored.
 */
package com.hpplay.music;

import android.media.AudioManager;
import android.os.Build;

final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    private AacAudioPlayer owner;

    AudioFocusHandler(AacAudioPlayer aacAudioPlayer) {
        this.owner = aacAudioPlayer;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                if (owner.audioTrack != null) {
                    // setVolume(float) exists from API 18 onward. Older devices use
                    // setStereoVolume with the same value for both channels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        owner.audioTrack.setVolume(0f);
                    else
                        owner.audioTrack.setStereoVolume(0f, 0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (owner.audioTrack != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        owner.audioTrack.setVolume(1f);
                    else
                        owner.audioTrack.setStereoVolume(1f, 1f);
                }
                break;
        }
    }
}
