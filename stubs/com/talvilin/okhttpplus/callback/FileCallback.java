/*
 * Stand-in for FileCallback of the HTTP wrapper library behind OkHttpPlus (not served): writes the
 * response body to destFileDir/destFileName (the last path segment of the URL when no name is given)
 * and gives that file. A response that is not 2xx is an error.
 */
package com.talvilin.okhttpplus.callback;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("server response error code : " + response.code());
        }
        if (TextUtils.isEmpty(destFileDir)) {
            throw new IOException("no download folder.");
        }
        String fileName = destFileName;
        if (TextUtils.isEmpty(fileName)) {
            List<String> segments = response.request().url().pathSegments();
            fileName = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IOException("no download file name.");
        }
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("server response body is empty.");
        }
        try (BufferedSink out = Okio.buffer(Okio.sink(file)); BufferedSource in = body.source()) {
            out.writeAll(in);
        }
        return file;
    }
}
