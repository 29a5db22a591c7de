package com.hpplay.plist2;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class PlistDtdResolver implements EntityResolver {
	@Override
	public final InputSource resolveEntity(String publicId, String systemId) {
		// Both plist DTD public ids resolve to an empty stream, so no DTD is fetched; other ids
		// return null.
		return !publicId.equals("-//Apple Computer//DTD PLIST 1.0//EN")
				&& !publicId.equals("-//Apple//DTD PLIST 1.0//EN") ? null
				: new InputSource(new ByteArrayInputStream(new byte[0]));
	}
}
