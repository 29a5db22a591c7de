package com.hpplay.happyplay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP digest authentication (RFC 2617) for the AirPlay password: the sender's Authorization
 * header is taken apart, and the header it should have sent is rebuilt with the response the
 * password gives, so the two can be compared as strings.
 */
final class DigestAuth {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=(\"[^\"]*\"|[^,\\s]*)");

    /**
     * The fields of a "Digest k1="v1", k2=v2" header in their order, each value as written
     * (quoted or not).
     */
    static Map<String, String> parseHeader(String header) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (header == null) {
            return fields;
        }
        String body = header.trim();
        if (body.regionMatches(true, 0, "Digest", 0, 6)) {
            body = body.substring(6);
        }
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    /**
     * Rebuilds the Authorization header from fields with the response computed from password,
     * the request method and its uri (the uri field is used when uri is null).
     */
    static String computeResponse(Map fields, String password, String method, String uri) {
        Map<String, String> f = (Map<String, String>) fields;
        String username = unquote(f.get("username"));
        String realm = unquote(f.get("realm"));
        String nonce = unquote(f.get("nonce"));
        String digestUri = uri != null ? uri : unquote(f.get("uri"));
        String qop = unquote(f.get("qop"));
        String ha1 = md5Hex(username + ":" + realm + ":" + password);
        String ha2 = md5Hex(method + ":" + digestUri);
        String response;
        if (qop != null && qop.length() > 0) {
            response = md5Hex(ha1 + ":" + nonce + ":" + unquote(f.get("nc")) + ":" + unquote(f.get("cnonce")) + ":" + qop + ":" + ha2);
        } else {
            response = md5Hex(ha1 + ":" + nonce + ":" + ha2);
        }
        StringBuilder sb = new StringBuilder("Digest ");
        boolean first = true;
        boolean replaced = false;
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            String value = e.getValue();
            if (e.getKey().equalsIgnoreCase("response")) {
                value = value.startsWith("\"") ? "\"" + response + "\"" : response;
                replaced = true;
            }
            sb.append(e.getKey()).append('=').append(value);
        }
        if (!replaced) {
            sb.append(first ? "" : ", ").append("response=\"").append(response).append('"');
        }
        return sb.toString();
    }

    private static String unquote(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static String md5Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
