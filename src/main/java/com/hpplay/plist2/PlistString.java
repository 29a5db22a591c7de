package com.hpplay.plist2;

import java.io.IOException;

public final class PlistString extends NSObject {
	private byte[] data;

	public PlistString(String string, byte[] bytes) {
		this.data = bytes;
	}

	@Override
	final void appendXml(StringBuilder builder, int indent) {
		indent(builder, indent);
		builder.append("<string>");
		builder.append(new String(data));
		builder.append("</string>");
	}

	@Override
	final void writeBinary(PlistWriter writer) throws IOException {
		// The byte holds 128 plus length minus one: 5 bytes write 132, empty data writes 127.
		writer.writeByte(128 + this.data.length - 1);
		writer.writeBytes(this.data);
	}
}
