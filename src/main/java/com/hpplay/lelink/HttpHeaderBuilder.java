/*
 * Builds HTTP header text in a StringBuilder: the constructor writes the start line plus CRLF,
 * appendHeader adds "key: value" lines with CRLF, and appendRaw adds text unchanged.
 */
package com.hpplay.lelink;

public final class HttpHeaderBuilder {
    private StringBuilder buffer = new StringBuilder();

    public HttpHeaderBuilder(String data) {
        this.buffer.append(data + "\r\n");
    }

    public final String getContent() {
        return this.buffer.toString();
    }

    public final void appendRaw(String data) {
        this.buffer.append(data);
    }

    public final void appendHeader(String key, String value) {
        this.buffer.append(key + ": " + value + "\r\n");
    }

    /**
     * Only this method adds the blank CRLF line that ends a header block; getContent and toString
     * return the text without it until it has run.
     */
    @Override
    public final void finalize() {
        this.buffer.append("\r\n");
    }

    @Override
    public final String toString() {
        return this.buffer.toString();
    }
}
