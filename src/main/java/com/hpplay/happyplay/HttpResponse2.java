package com.hpplay.happyplay;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An HTTP response a HttpServer subclass returns from serve: status line text ("200 OK"), MIME
 * type, body and extra headers.
 */
public class HttpResponse2 {
    private final String status;
    private final String mimeType;
    private final byte[] body;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpResponse2(String status, String mimeType, byte[] body) {
        this.status = status;
        this.mimeType = mimeType;
        this.body = body == null ? new byte[0] : body;
    }

    public HttpResponse2(String status, String mimeType, String text) {
        this(status, mimeType, text == null ? null : text.getBytes());
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    final void send(OutputStream out) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append("\r\n");
        if (mimeType != null) {
            head.append("Content-Type: ").append(mimeType).append("\r\n");
        }
        head.append("Date: ").append(format.format(new Date())).append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes());
        out.write(body);
        out.flush();
    }
}
