/*
 * Stand-in part: the JSON the replacement content server (see ContentServer) writes. The real
 * content API can't be reached here; this writes its answers from maps and lists.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes maps, lists, arrays, strings, numbers and booleans as JSON, and reads the flat objects
 * the app sends in its request bodies.
 */
final class Json {

    /** Null members are written (as the app's parsers expect the keys); text is not HTML-escaped. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** A map in insertion order from key, value, key, value ... */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... values) {
        List<Object> list = new ArrayList<Object>();
        for (Object value : values) {
            list.add(value);
        }
        return list;
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }

    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern PAIR = Pattern.compile(
            "\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");

    /**
     * The flat objects of a JSON text (no nesting), each as its string and number members: enough
     * for the history list and the pay-result socket's session message the app sends.
     */
    static List<Map<String, String>> flatObjects(String text) {
        List<Map<String, String>> objects = new ArrayList<Map<String, String>>();
        if (text == null) {
            return objects;
        }
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            Matcher p = PAIR.matcher(m.group());
            while (p.find()) {
                map.put(p.group(1), p.group(2) != null ? p.group(2).replace("\\\"", "\"") : p.group(3));
            }
            objects.add(map);
        }
        return objects;
    }
}
