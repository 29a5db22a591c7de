/*
 * Stand-in for StackBlurManager of the "stackblur" Android library (com.enrique.stackblur), which is not
 * served. It keeps only the members the app calls and blurs with a plain box blur in Java: one pass along
 * the rows and one down the columns, edges repeated. processNatively has no native library to call, so it
 * runs the same Java blur.
 */
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {

    private final Bitmap image;
    private Bitmap result;

    /**
     * Keeps the image to blur; the image itself is never changed.
     */
    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /**
     * Blurs the image with the given radius in pixels and returns the new blurred bitmap, which
     * returnBlurredImage gives too. A radius below 1 gives an unblurred copy.
     */
    public Bitmap process(int radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] line = new int[Math.max(width, height)];
            int[] out = new int[line.length];
            long[] sums = new long[4 * (line.length + 1)];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    line[x] = pixels[y * width + x];
                }
                blurLine(line, out, width, radius, sums);
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = out[x];
                }
            }
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    line[y] = pixels[y * width + x];
                }
                blurLine(line, out, height, radius, sums);
                for (int y = 0; y < height; y++) {
                    pixels[y * width + x] = out[y];
                }
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        result = blurred;
        return result;
    }

    /**
     * The same blur as process.
     */
    public Bitmap processNatively(int radius) {
        return process(radius);
    }

    /**
     * The bitmap of the last process call, or null before any.
     */
    public Bitmap returnBlurredImage() {
        return result;
    }

    /**
     * Averages each pixel of in[0..n) over the 2 * radius + 1 pixels around it, taking the first
     * and last pixel for the places beyond the ends. sums holds four prefix sums (a, r, g, b).
     */
    private static void blurLine(int[] in, int[] out, int n, int radius, long[] sums) {
        int stride = n + 1;
        sums[0] = sums[stride] = sums[2 * stride] = sums[3 * stride] = 0;
        for (int i = 0; i < n; i++) {
            int p = in[i];
            sums[i + 1] = sums[i] + ((p >>> 24) & 0xff);
            sums[stride + i + 1] = sums[stride + i] + ((p >> 16) & 0xff);
            sums[2 * stride + i + 1] = sums[2 * stride + i] + ((p >> 8) & 0xff);
            sums[3 * stride + i + 1] = sums[3 * stride + i] + (p & 0xff);
        }
        long window = 2L * radius + 1;
        int first = in[0];
        int last = in[n - 1];
        for (int i = 0; i < n; i++) {
            long lo = (long) i - radius;
            long hi = (long) i + radius;
            long before = lo < 0 ? -lo : 0;
            long after = hi > n - 1 ? hi - (n - 1) : 0;
            int a = (int) Math.max(lo, 0);
            int b = (int) Math.min(hi, n - 1) + 1;
            int value = 0;
            for (int c = 0; c < 4; c++) {
                int shift = 24 - 8 * c;
                long sum = sums[c * stride + b] - sums[c * stride + a]
                        + before * ((first >>> shift) & 0xff) + after * ((last >>> shift) & 0xff);
                value |= (int) ((sum + window / 2) / window) << shift;
            }
            out[i] = value;
        }
    }
}
