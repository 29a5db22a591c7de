/*
 * Stand-in part: the pay-result WebSocket end (ws://{friendsHost}/tv/pull/pay_result) of the
 * replacement content server (see ContentServer). The JDK's HttpServer can't take a WebSocket
 * upgrade, so this is a small WebSocket server of its own on another loopback port.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Takes the device's pay-result connections: the query carries guid and uid, and the first text
 * message the session id (as JSON or name=value pairs). A result is pushed only when an order of
 * that device or user is marked paid (ContentServer.markPaid), carrying the connection's session id;
 * one with no such connection yet is kept until a connection of that device or user sends its session id.
 */
class PayResultSocket {

    static final String PATH = "/tv/pull/pay_result";
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final class Connection {
        Socket socket;
        OutputStream out;
        String guid;
        String uid;
        String sessionId;
    }

    private final List<Connection> connections = new ArrayList<Connection>();
    /** Results not yet delivered: guid, uid and the result. */
    private final List<Object[]> pending = new ArrayList<Object[]>();
    private ServerSocket serverSocket;

    void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "pay-result-connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "pay-result-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (connections) {
            for (Connection c : connections) {
                close(c.socket);
            }
            connections.clear();
        }
    }

    /**
     * Sends the result to every open connection of the device (guid) or user that has sent its
     * session id, with that id; with none, keeps it for the first such connection.
     */
    void push(String guid, String uid, Map<String, Object> result) {
        List<Connection> targets = new ArrayList<Connection>();
        synchronized (connections) {
            for (Connection c : connections) {
                if (matches(c, guid, uid) && c.sessionId != null) {
                    targets.add(c);
                }
            }
            if (targets.isEmpty()) {
                pending.add(new Object[]{guid, uid, result});
                return;
            }
        }
        for (Connection c : targets) {
            deliver(c, result);
        }
    }

    private static boolean matches(Connection c, String guid, String uid) {
        boolean device = guid != null && guid.length() > 0 && guid.equals(c.guid);
        boolean user = uid != null && uid.length() > 0 && uid.equals(c.uid);
        return device || user;
    }

    private static void deliver(Connection c, Map<String, Object> result) {
        Map<String, Object> message = new LinkedHashMap<String, Object>(result);
        message.put("sessionid", c.sessionId);
        try {
            send(c, 0x1, Json.write(message).getBytes(UTF8));
        } catch (IOException e) {
            close(c.socket);
        }
    }

    private void serve(Socket socket) {
        Connection c = new Connection();
        c.socket = socket;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            c.out = socket.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String key = headers.get("sec-websocket-key");
            if (!PATH.equals(path) || key == null) {
                c.out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF8));
                c.out.flush();
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            ContentServer.parseForm(q < 0 ? null : target.substring(q + 1), params);
            c.guid = params.get("guid");
            c.uid = params.get("uid");
            String accept = java.util.Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(UTF8)));
            c.out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(UTF8));
            c.out.flush();
            synchronized (connections) {
                connections.add(c);
            }
            readFrames(c, in);
        } catch (Exception e) {
            // the connection ends
        } finally {
            synchronized (connections) {
                connections.remove(c);
            }
            close(socket);
        }
    }

    private void readFrames(Connection c, InputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return;
            }
            int opcode = b0 & 0x0f;
            long length = b1 & 0x7f;
            if (length == 126) {
                length = (in.read() << 8) | in.read();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | in.read();
                }
            }
            if (length > 1 << 20) {
                return;
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                readFully(in, mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == 0x8) {
                send(c, 0x8, payload);
                return;
            } else if (opcode == 0x9) {
                send(c, 0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x0) {
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    onText(c, new String(message.toByteArray(), UTF8));
                    message.reset();
                }
            }
        }
    }

    private void onText(Connection c, String text) {
        List<Map<String, String>> objects = Json.flatObjects(text);
        Map<String, String> fields = objects.isEmpty() ? new LinkedHashMap<String, String>() : objects.get(0);
        if (objects.isEmpty()) {
            ContentServer.parseForm(text.trim(), fields);
        }
        if (fields.get("sessionid") != null && fields.get("sessionid").length() > 0) {
            c.sessionId = fields.get("sessionid");
        }
        if ((c.uid == null || c.uid.length() == 0) && fields.get("uid") != null) {
            c.uid = fields.get("uid");
        }
        if ((c.guid == null || c.guid.length() == 0) && fields.get("guid") != null) {
            c.guid = fields.get("guid");
        }
        List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
        synchronized (connections) {
            for (Iterator<Object[]> i = pending.iterator(); c.sessionId != null && i.hasNext(); ) {
                Object[] p = i.next();
                if (matches(c, (String) p[0], (String) p[1])) {
                    kept.add((Map<String, Object>) p[2]);
                    i.remove();
                }
            }
        }
        for (Map<String, Object> result : kept) {
            deliver(c, result);
        }
    }

    private static void send(Connection c, int opcode, byte[] payload) throws IOException {
        synchronized (c) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
            }
            frame.write(payload);
            c.out.write(frame.toByteArray());
            c.out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b < 0 && line.size() == 0 ? null : new String(line.toByteArray(), UTF8);
    }

    private static void readFully(InputStream in, byte[] into) throws IOException {
        int at = 0;
        while (at < into.length) {
            int n = in.read(into, at, into.length - at);
            if (n < 0) {
                throw new IOException("closed");
            }
            at += n;
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
