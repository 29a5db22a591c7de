package com.hpplay.happyplay;

/**
 * The request methods HttpServer.serve is called with.
 */
public enum HttpMethod {
    GET, PUT, POST, DELETE, HEAD, OPTIONS;

    /**
     * The method named by a request line, or null for one not listed.
     */
    static HttpMethod lookup(String name) {
        for (HttpMethod method : values()) {
            if (method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }
}
