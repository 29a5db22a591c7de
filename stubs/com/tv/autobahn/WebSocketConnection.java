/*
 * Stand-in for the app's copy of the Autobahn|Android WebSocket client (com.tv.autobahn), which the
 * first commit does not hold. It hands the connection on to okhttp3's WebSocket and delivers the events
 * to the ConnectionHandler on the main thread, as Autobahn does, with Autobahn's close codes.
 */
package com.tv.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketConnection implements WebSocket {

    /** Autobahn's close codes, as given to ConnectionHandler.onClose. */
    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;

    /** okhttp's code for a normal close sent to the server. */
    private static final int STATUS_NORMAL = 1000;

    private static OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private okhttp3.WebSocket socket;
    private volatile boolean connected;

    public WebSocketConnection() {
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // No read timeout: a pay result may come minutes after the socket opens.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Opens a connection to the ws:// or wss:// URI; the events go to the handler. A connection that is
     * still open must be disconnected first.
     */
    @Override
    public synchronized void connect(String wsUri, ConnectionHandler handler) throws WebSocketException {
        if (socket != null && connected) {
            throw new WebSocketException("already connected");
        }
        if (wsUri == null || !(wsUri.startsWith("ws://") || wsUri.startsWith("wss://"))) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid WebSockets URI: " + e.getMessage());
        }
        socket = getClient().newWebSocket(request, new Listener(handler));
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Closes the connection; the handler gets onClose once the close is done.
     */
    @Override
    public synchronized void disconnect() {
        if (socket != null) {
            socket.close(STATUS_NORMAL, null);
            socket = null;
        }
        connected = false;
    }

    @Override
    public synchronized void sendTextMessage(String payload) {
        if (socket != null && connected) {
            socket.send(payload);
        }
    }

    private synchronized boolean isCurrent(okhttp3.WebSocket webSocket) {
        return socket == webSocket;
    }

    private void post(Runnable event) {
        mainHandler.post(event);
    }

    /**
     * Turns okhttp's events of one socket into the handler's; a socket that has been replaced or
     * disconnected no longer changes the connection state.
     */
    private class Listener extends WebSocketListener {
        private final ConnectionHandler handler;
        private boolean opened;
        private boolean closed;

        Listener(ConnectionHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            opened = true;
            if (isCurrent(webSocket)) {
                connected = true;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, final String text) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onTextMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            final byte[] payload = bytes.toByteArray();
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onBinaryMessage(payload);
                    }
                }
            });
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            webSocket.close(STATUS_NORMAL, null);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            finish(webSocket, CLOSE_NORMAL, reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            finish(webSocket, opened ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT, t.getMessage());
        }

        private void finish(okhttp3.WebSocket webSocket, final int code, final String reason) {
            synchronized (WebSocketConnection.this) {
                if (isCurrent(webSocket)) {
                    connected = false;
                    socket = null;
                }
            }
            if (closed) {
                return;
            }
            closed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onClose(code, reason);
                    }
                }
            });
        }
    }
}
