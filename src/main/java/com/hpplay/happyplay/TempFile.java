/*
 * Wraps one temporary file, created with a fixed name prefix in the given directory at
 * construction. It exposes the file's absolute path and deletes it.
 */
package com.hpplay.happyplay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempFile {
    private File tempFile;

    public TempFile(String tempdir) throws IOException {
        this.tempFile = File.createTempFile("NanoHTTPD-", "", new File(tempdir));
        new FileOutputStream(tempFile);
    }

    public void deleteFile() {
        tempFile.delete();
    }

    public String getPath() {
        return tempFile.getAbsolutePath();
    }
}
