package com.hpplay.dlna;

import android.util.Xml;

import com.youku.util.log.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the DIDL-Lite metadata of SetAVTransportURI into a DlnaMediaModel.
 */
public class DlnaMediaModelFactory {

    /**
     * The first item's title, class, protocolInfo and resource url; metadata that does not parse
     * gives an empty model.
     */
    public static DlnaMediaModel createFromMetaData(String metaData) {
        DlnaMediaModel model = new DlnaMediaModel();
        if (metaData == null) {
            return model;
        }
        String xml = metaData.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            boolean resSeen = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("dc:title") || name.equals("title")) {
                    model.title = parser.nextText().trim();
                } else if (name.equals("upnp:class") || name.equals("class")) {
                    model.objectClass = parser.nextText().trim();
                } else if (name.equals("res") && !resSeen) {
                    resSeen = true;
                    String protocolInfo = parser.getAttributeValue(null, "protocolInfo");
                    model.protocolInfo = protocolInfo == null ? "" : protocolInfo;
                    model.setUrl(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            Logger.warn("DMR", "metadata not parsed: " + e);
        }
        return model;
    }
}
