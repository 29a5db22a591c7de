package com.hpplay.plist2;

import java.io.IOException;

/**
 * Base of the property-list values in this package: each writes itself as XML, and in binary form
 * through a PlistWriter after the writer has numbered every object.
 */
public abstract class NSObject {
    static final String NEWLINE = "\n";
    private static final String INDENT = "\t";

    /**
     * Numbers this object; containers also number their items.
     */
    void collectOffsets(PlistWriter writer) {
        writer.assignId(this);
    }

    abstract void appendXml(StringBuilder builder, int indent);

    abstract void writeBinary(PlistWriter writer) throws IOException;

    final void indent(StringBuilder builder, int level) {
        for (int i = 0; i < level; i++) {
            builder.append(INDENT);
        }
    }

    /**
     * This value alone as an XML property list.
     */
    public final String toXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(NEWLINE);
        builder.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">").append(NEWLINE);
        builder.append("<plist version=\"1.0\">").append(NEWLINE);
        appendXml(builder, 0);
        builder.append(NEWLINE).append("</plist>").append(NEWLINE);
        return builder.toString();
    }
}
