/*
 * Splits raw HTTP request text into method, path and header pairs, stored in two parallel vectors
 * that share indexes. Each parse call resets all state first, so one instance can be reused per
 * message. The byte array and length arguments are not read.
 */
package com.hpplay.lelink;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpMessageParser {
	
	private Vector<String> headerNames;
	private Vector<String> headerValues;
	private String rawText;
	private String method;
	private String path;
	
	public HttpMessageParser() {
		this.headerNames = new Vector<String>();
		this.headerValues = new Vector<String>();
		ByteBuffer.allocate(1024);
	}

	public final String getMethod() {
		return this.method;
	}

	public final String getPath() {
		return this.path;
	}
	
	public final String getHeader(String name) {
		// Lookup is exact and case-sensitive, and with duplicate headers the first one wins.
		int index = this.headerNames.indexOf(name);
		if (index == -1) {
			return null;
		}
		return this.headerValues.elementAt(index);
	}
	
	@Override
	public final String toString() {
		return this.rawText == null ? "" : this.rawText.toString();
	}
	
	public final void parse(String data, byte[] bytes, int length) {
		this.headerNames.clear();
		this.headerValues.clear();
		this.rawText = data;
		this.method = null;
		this.path = null;
		// For "GET /play HTTP/1.1\r\n", group 1 is "GET" and group 2 is "/play". The version in
		// group 3 is trimmed but discarded.
		Matcher match = Pattern.compile(
				"^(\\w+)\\W(.+)\\WHTTP/(.+)\r\n").matcher(
				this.rawText);
		if (match.find()) {
			this.method = match.group(1).trim();
			this.path = match.group(2).trim();
			match.group(3).trim();
		}
		// Flag 8 is Pattern.MULTILINE, so ^ matches at each line start and every "Name: value\r\n"
		// line yields one pair. The \W consumes the single separator after the colon.
		match = Pattern.compile("^([\\w-]+):\\W(.+)\r\n", 8).matcher(
				this.rawText);
		while (match.find()) {
			this.headerNames.add(match.group(1));
			this.headerValues.add(match.group(2));
		}
	}
}
