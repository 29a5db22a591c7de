// Stand-in for the GifView widget library (com.ant.liao.GifView), which no registry serves: plays
// an animated GIF from a stream with the platform's android.graphics.Movie decoder.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /**
     * How the image shows while it is decoded; COVER draws the first frame at once and plays on.
     */
    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private Movie movie;
    private GifImageType imageType = GifImageType.COVER;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    /**
     * Reads the whole stream and decodes it; a stream that is no GIF leaves the view empty.
     */
    public void setGifImage(InputStream is) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            byte[] data = bytes.toByteArray();
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            movie = null;
        }
        startTime = 0;
        requestLayout();
        invalidate();
    }

    public void setGifImageType(GifImageType type) {
        this.imageType = type;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        int time = duration > 0 && imageType != GifImageType.WAIT_FINISH ? (int) ((now - startTime) % duration) : 0;
        movie.setTime(time);
        movie.draw(canvas, 0, 0);
        if (duration > 0) {
            invalidate();
        }
    }
}
