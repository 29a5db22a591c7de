/*
 * Splits a raw HTTP-style message into its header text and body bytes, and indexes header
 * name/value pairs for lookup. The constructor does all the parsing. If no request or status line
 * or no blank line is found, the packet is marked invalid and keeps the raw array as its body.
 * setRawDataRest lets a caller append body bytes that arrive later.
 */
package com.hpplay.happyplay;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTTPPacket {

	private byte[] mRawData;

	private String mRequest = "";

	private String mHeaders = null;

	private String mDirectory = null;

	private String mHttpVersion = "HTTP/1.1";

	private String Authorization = null;

	private String mContent = null;

	private long mContent_Length = 0;

	private String mUser_Agent = null;

	private String mX_Apple_Session_ID = null;

	private String mContent_Type = "";

	private Vector mKey;

	private Vector mKeyvalue;

	private int mRawDataLength = 0;

	private int mLength = 0;

	private int mSize = 0;

	private boolean mHasHeader = false;

	private boolean mIsValid = true;

	public HTTPPacket(byte[] data, int length) {
		mLength = length;
		mKey = new Vector();
		mKeyvalue = new Vector();
		String check = new String(data);
		// Matches a status line (HTTP/ or EVENT/) or a GET, POST or PUT request line; with
		// MULTILINE, ^ can match at the start of any line, not only the first.
		String re = "(^HTTP)/+.*|(^EVENT)/+.*|(^GET) /.*|(^POST) /.*|(^PUT) /.*";
		String request = new String(re);
		int flags = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern p = Pattern.compile(request, flags);
		Matcher m = p.matcher(check);
		// bodyIndex marks the start of the blank line, and the body begins four bytes later. For
		// length 100 with the blank line at 60, the body is bytes 64 to 99, 36 bytes in all.
		int bodyIndex = check.indexOf("\r\n\r\n");
		// Also requires the given length to fit in the array and to reach past the header
		// terminator, so the copies below stay in bounds.
		if (m.find() && bodyIndex >= 0 && mLength <= data.length
				&& bodyIndex + 4 <= mLength) {
			mRawDataLength = mLength - bodyIndex - 4;
			mRawData = new byte[mRawDataLength];
			System.arraycopy(data, bodyIndex + 4, mRawData, 0, mLength
					- bodyIndex - 4);
			mContent = new String(mRawData);
			byte[] header = new byte[bodyIndex + 4];
			System.arraycopy(data, 0, header, 0, bodyIndex + 4);
			mHeaders = new String(header);
			mHeaders.replace("\\r\\n\\r\\n", "\\r\\n");
			String[] Str = mHeaders.split("\\r\\n");

			if (Str.length > 0) {
				mRequest = Str[0];
				mHasHeader = true;
			}
			// Without DOTALL each match covers a single "Name: value" line; group 1 is greedy, so
			// a line containing two ": " splits at the last one.
			String patt2 = "(.+): (.+)\\r\\n";
			Pattern pattern2 = Pattern.compile(patt2, Pattern.MULTILINE);
			Matcher m2 = pattern2.matcher(mHeaders);
			while (m2.find()) {
				// Names are compared case-sensitively. For a repeated header these typed fields
				// keep the last value, while valueOfHeader returns the first.
				if (m2.group(1).contentEquals("Content-Type")) {
					mContent_Type = m2.group(2).trim();
				}
				if (m2.group(1).contentEquals("Content-Length")) {
					// A non-numeric Content-Length value makes Long.valueOf throw
					// NumberFormatException out of the constructor.
					mContent_Length = Long.valueOf(m2.group(2).trim());
				}
				if (m2.group(1).contentEquals("User-Agent")) {
					mUser_Agent = m2.group(2).trim();
				}
				if (m2.group(1).contentEquals("X-Apple-Session-ID")) {
					mX_Apple_Session_ID = m2.group(2).trim();
				}

				mKey.add(m2.group(1));
				mKeyvalue.add(m2.group(2).trim());
			}
			String headervolue = valueOfHeader("X-Apple-Session-ID");
			// Ensures that valueOfHeader returns non-null for the session ID header on valid
			// packets; getX_Apple_Session_ID still returns null in that case.
			if (headervolue == null) {
				mKey.add("X-Apple-Session-ID");
				mKeyvalue.add("00000000-0000-0000-0000-000000000000");
			}
			mSize = m2.groupCount();
		} else {
			// Invalid input keeps the caller's array itself, with mRawDataLength left at 0 and
			// mContent null.
			mRawData = data;
			mIsValid = false;
		}
	}

	public int getCode() {
		return 200;
	}

	public String getContent() {
		return mContent;
	}

	public long getContent_Length() {
		return mContent_Length;
	}

	public String getContent_Type() {
		return mContent_Type;
	}

	public int getCount() {
		return mSize;
	}

	public String getDirectory() {
		return mDirectory;
	}

	public String getHeaders() {
		return mHeaders;
	}

	public byte[] getRawData() {
		return mRawData;
	}

	public int getRawDataLength() {
		return mRawDataLength;
	}

	public String getRequest() {
		return mRequest;
	}

	public String getUser_Agent() {
		return mUser_Agent;
	}

	public String getVersion() {
		return mHttpVersion;
	}

	public String getX_Apple_Session_ID() {
		return mX_Apple_Session_ID;
	}

	public int getlength() {
		return mLength;
	}

	public boolean hasHTTPHeader() {
		return mHasHeader;
	}

	public boolean isValid() {
		return mIsValid;
	}

	/**
	 * Appends data after the current body and grows mRawDataLength; with 36 bytes held and 20
	 * added, the body becomes 56 bytes. When the length is 0, as for invalid packets, the old
	 * array is dropped and only data is kept. getContent is not refreshed.
	 */
	public void setRawDataRest(byte[] data) {
		byte[] tdata;
		if (mRawDataLength > 0) {
			tdata = new byte[mRawDataLength];
			System.arraycopy(mRawData, 0, tdata, 0, mRawDataLength);
			mRawData = null;
			mRawData = new byte[mRawDataLength + data.length];
			System.arraycopy(tdata, 0, mRawData, 0, mRawDataLength);
		} else
			mRawData = new byte[data.length];
		System.arraycopy(data, 0, mRawData, mRawDataLength, data.length);
		mRawDataLength += data.length;
	}

	public String toString() {
		return mHeaders;
	}

	/**
	 * Searches the keys linearly, in parse order and by exact match, and returns null if the name
	 * is absent.
	 */
	public String valueOfHeader(String request) {
		int index = mKey.indexOf(request);
		if (index == -1)
			return null;
		else
			return (String) mKeyvalue.elementAt(index);
	}
}
