/*
 * Stand-in for the app's copy of the Autobahn|Android WebSocket client (com.tv.autobahn): the checked
 * error of a connection that cannot be started.
 */
package com.tv.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
