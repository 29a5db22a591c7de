package com.hpplay.happyplay;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * One connection's request loop for HttpServer: reads a request (line, headers, form or query
 * parameters, body), hands it to serve and writes the answer.
 */
final class HttpSession {
    private final HttpServer server;
    private final TempFileManager tempFileManager;
    private final BufferedInputStream inputStream;
    private final OutputStream outputStream;

    HttpSession(HttpServer server, TempFileManager tempFileManager, InputStream inputStream, OutputStream outputStream) {
        this.server = server;
        this.tempFileManager = tempFileManager;
        this.inputStream = new BufferedInputStream(inputStream, 8192);
        this.outputStream = outputStream;
    }

    /**
     * Serves one request; false when the peer closed the connection.
     */
    final boolean execute() throws IOException {
        try {
            String requestLine = readLine();
            if (requestLine == null) {
                return false;
            }
            StringTokenizer st = new StringTokenizer(requestLine);
            if (st.countTokens() < 2) {
                new HttpResponse2("400 Bad Request", "text/plain", "BAD REQUEST").send(outputStream);
                return true;
            }
            HttpMethod method = HttpMethod.lookup(st.nextToken());
            String uri = st.nextToken();
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            Map<String, String> parms = new HashMap<>();
            int q = uri.indexOf('?');
            if (q >= 0) {
                decodeParms(uri.substring(q + 1), parms);
                uri = uri.substring(0, q);
            }
            uri = HttpServer.decodePercent(uri);
            String length = headers.get("content-length");
            if (length != null) {
                byte[] body = readBody(Integer.parseInt(length));
                String contentType = headers.get("content-type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    decodeParms(new String(body, "UTF-8"), parms);
                } else if (body.length > 0) {
                    parms.put("postData", new String(body, "UTF-8"));
                }
            }
            if (method == null) {
                new HttpResponse2("405 Method Not Allowed", "text/plain", "METHOD NOT ALLOWED").send(outputStream);
                return true;
            }
            HttpResponse2 response = server.serve(uri, method, headers, parms);
            if (response == null) {
                response = new HttpResponse2("500 Internal Server Error", "text/plain", "SERVE RETURNED NULL");
            }
            response.send(outputStream);
            return true;
        } catch (InterruptedException e) {
            new HttpResponse2("400 Bad Request", "text/plain", "BAD REQUEST: bad percent-encoding").send(outputStream);
            return true;
        } catch (NumberFormatException e) {
            new HttpResponse2("400 Bad Request", "text/plain", "BAD REQUEST: bad Content-Length").send(outputStream);
            return true;
        } finally {
            tempFileManager.deleteAll();
        }
    }

    private void decodeParms(String query, Map<String, String> parms) throws InterruptedException {
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String e = st.nextToken();
            int sep = e.indexOf('=');
            if (sep >= 0) {
                parms.put(HttpServer.decodePercent(e.substring(0, sep)).trim(), HttpServer.decodePercent(e.substring(sep + 1)));
            } else {
                parms.put(HttpServer.decodePercent(e).trim(), "");
            }
        }
    }

    private byte[] readBody(int length) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (body.size() < length) {
            int n = inputStream.read(buf, 0, Math.min(buf.length, length - body.size()));
            if (n < 0) {
                throw new SocketException("connection closed in the body");
            }
            body.write(buf, 0, n);
        }
        return body.toByteArray();
    }

    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = inputStream.read()) >= 0) {
            if (c == '\n') {
                int end = sb.length();
                if (end > 0 && sb.charAt(end - 1) == '\r') {
                    sb.setLength(end - 1);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
