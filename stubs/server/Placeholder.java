/*
 * Stand-in part: the plain placeholder files the replacement content server (see ContentServer)
 * serves in place of the real posters, QR codes, captchas and APK downloads.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes small PNG images (a plain colour from the name, a QR-like pattern, or the digits of a
 * captcha) and placeholder APK files, all made in memory; apk(name) reads an APK the build made.
 */
public final class Placeholder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Placeholder() {
    }

    /** A plain image in a colour taken from the name, with a darker frame. */
    static byte[] image(String name, int width, int height) {
        int hash = name.hashCode();
        int color = 0x404040 | (hash & 0x7f7f7f);
        int frame = (color >> 1) & 0x7f7f7f;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                pixels[y * width + x] = edge ? frame : color;
            }
        }
        return png(pixels, width, height);
    }

    /** A square pattern of 21 x 21 cells made from the code, with the three corner marks of a QR code. */
    static byte[] qr(String code, int size) {
        int cells = 21;
        int cell = Math.max(1, size / (cells + 2));
        int side = cell * (cells + 2);
        int[] pixels = new int[side * side];
        long bits = code.hashCode() * 0x9E3779B97F4A7C15L;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xffffff;
        }
        for (int cy = 0; cy < cells; cy++) {
            for (int cx = 0; cx < cells; cx++) {
                boolean dark;
                int mx = cx < 7 ? cx : cx >= cells - 7 ? cx - (cells - 7) : -1;
                int my = cy < 7 ? cy : cy >= cells - 7 ? cy - (cells - 7) : -1;
                if (mx >= 0 && my >= 0 && !(cx >= cells - 7 && cy >= cells - 7)) {
                    int ring = Math.min(Math.min(mx, my), Math.min(6 - mx, 6 - my));
                    dark = ring != 1;
                } else {
                    bits = bits * 6364136223846793005L + 1442695040888963407L;
                    dark = (bits >>> 33 & 1) == 1;
                }
                if (dark) {
                    fill(pixels, side, (cx + 1) * cell, (cy + 1) * cell, cell, cell, 0x000000);
                }
            }
        }
        return png(pixels, side, side);
    }

    /** Segments a to g of each digit, as bits 0 to 6. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** The digits drawn as seven-segment figures, dark on light. */
    static byte[] digits(String text, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xf0f0e0;
        }
        int n = Math.max(1, text.length());
        int slot = width / n;
        int w = Math.max(6, slot * 3 / 5);
        int h = Math.max(10, height * 3 / 4);
        int t = Math.max(2, w / 6);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            int s = SEGMENTS[c - '0'];
            int x = i * slot + (slot - w) / 2;
            int y = (height - h) / 2;
            int half = h / 2;
            int ink = 0x203060;
            if ((s & 1) != 0) {
                fill(pixels, width, x, y, w, t, ink);
            }
            if ((s & 2) != 0) {
                fill(pixels, width, x + w - t, y, t, half, ink);
            }
            if ((s & 4) != 0) {
                fill(pixels, width, x + w - t, y + half, t, h - half, ink);
            }
            if ((s & 8) != 0) {
                fill(pixels, width, x, y + h - t, w, t, ink);
            }
            if ((s & 16) != 0) {
                fill(pixels, width, x, y + half, t, h - half, ink);
            }
            if ((s & 32) != 0) {
                fill(pixels, width, x, y, t, half, ink);
            }
            if ((s & 64) != 0) {
                fill(pixels, width, x, y + half - t / 2, w, t, ink);
            }
        }
        return png(pixels, width, height);
    }

    private static void fill(int[] pixels, int stride, int x, int y, int w, int h, int color) {
        int rows = pixels.length / stride;
        for (int yy = Math.max(0, y); yy < Math.min(rows, y + h); yy++) {
            for (int xx = Math.max(0, x); xx < Math.min(stride, x + w); xx++) {
                pixels[yy * stride + xx] = color;
            }
        }
    }

    /** An 8-bit RGB PNG of the pixels (0xRRGGBB). */
    static byte[] png(int[] pixels, int width, int height) {
        byte[] raw = new byte[height * (width * 3 + 1)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                raw[i++] = (byte) (p >> 16);
                raw[i++] = (byte) (p >> 8);
                raw[i++] = (byte) p;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(UTF8);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /**
     * A placeholder APK: a zip with a text manifest naming the package and version. It is not an
     * installable package; it stands for one in download, MD5 and install-intent steps.
     */
    static byte[] apk(String packageName, int versionCode, String versionName) {
        String manifest = "package=" + packageName + "\nversionCode=" + versionCode
                + "\nversionName=" + versionName + "\n";
        return zip("AndroidManifest.xml", manifest.getBytes(UTF8));
    }

    /**
     * The APK the build's aapt makes from stubs/server/apk/NAME/AndroidManifest.xml (a package the
     * host's package parser reads), or null if there is none of that name.
     */
    public static byte[] apk(String name) {
        InputStream in = Placeholder.class.getResourceAsStream("/server-apk/" + name + ".apk");
        try {
            return in == null ? null : ContentServer.readBody(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip whose first (and only) entry is the given file. */
    public static byte[] zip(String entryName, byte[] content) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry(entryName);
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(UTF8));
    }
}
