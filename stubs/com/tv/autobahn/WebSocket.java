/*
 * Stand-in for the app's copy of the Autobahn|Android WebSocket client (com.tv.autobahn), which the
 * first commit does not hold: the client interface and the handler that receives its events, on the
 * main thread. WebSocketConnection implements it over okhttp3's WebSocket.
 */
package com.tv.autobahn;

public interface WebSocket {

    /**
     * Receives the events of one connection, on the main thread.
     */
    interface ConnectionHandler {

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler handler) throws WebSocketException;

    boolean isConnected();

    void disconnect();

    void sendTextMessage(String payload);
}
