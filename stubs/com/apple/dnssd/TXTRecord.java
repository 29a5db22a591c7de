// Stand-in for Apple's Bonjour Java API (com.apple.dnssd.TXTRecord), which no registry serves:
// holds the raw DNS TXT bytes (length-prefixed key=value strings) that DNSSD.register publishes.
package com.apple.dnssd;

public class TXTRecord {
    private final byte[] rawBytes;

    public TXTRecord(byte[] initBytes) {
        this.rawBytes = initBytes == null ? new byte[0] : initBytes.clone();
    }

    byte[] getRawBytes() {
        return rawBytes.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < rawBytes.length) {
            int len = rawBytes[pos] & 0xff;
            int end = Math.min(rawBytes.length, pos + 1 + len);
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(new String(rawBytes, pos + 1, end - pos - 1));
            pos = end;
        }
        return sb.toString();
    }
}
