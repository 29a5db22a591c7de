package com.hpplay.dlna;

/**
 * Bridge of the native renderer (lebodlna-jni) back into Java: the engine calls
 * onActionReflection for each UPnP AVTransport or RenderingControl action it receives, and the
 * listener dlnaRender registered handles it.
 */
public class DlnaReflection {
    private static ActionReflectionListener listener;

    /**
     * An action of the renderer: 256 SetAVTransportURI (target the uri, unit its DIDL metadata),
     * 257 Stop, 258 Play, 259 Pause, 260 Seek (target the time), 261 SetVolume, 262 SetMute,
     * 266 GetMediaInfo and 267 GetPositionInfo.
     */
    public interface ActionReflectionListener {
        void onActionInvoke(int eventId, String target, String unit);
    }

    public static void setActionInvokeListener(ActionReflectionListener actionListener) {
        listener = actionListener;
    }

    /**
     * Called by the native engine on its own thread.
     */
    public static void onActionReflection(int eventId, String target, String unit) {
        ActionReflectionListener current = listener;
        if (current != null) {
            current.onActionInvoke(eventId, target, unit);
        }
    }
}
