package com.hpplay.dlna;

/**
 * One media item a DLNA controller pushed: the uri to play and what its DIDL-Lite metadata says
 * about it.
 */
public class DlnaMediaModel {
    private String url = "";
    String title = "";
    /**
     * The upnp:class, for example "object.item.videoItem".
     */
    String objectClass = "";
    /**
     * The res element's protocolInfo, for example "http-get:*:video/mp4:*".
     */
    String protocolInfo = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }
}
