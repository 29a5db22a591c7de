/*
 * Tracks temporary files created in the directory held by PlayerConfig.deviceVersion, read once at
 * construction. createFile registers each new TempFile so deleteAll can remove them. Failures
 * during deletion are ignored, and the list is cleared afterwards.
 */
package com.hpplay.happyplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TempFileManager {
    private final String cacheDir;

    private final List files;

    public TempFileManager() {
        this.cacheDir = PlayerConfig.getInstance().deviceVersion;
        this.files = new ArrayList();
    }

    public TempFile createFile() throws IOException {
        TempFile tempFile = new TempFile(this.cacheDir);
        this.files.add(tempFile);

        return tempFile;
    }

    public void deleteAll() {
        Iterator i = this.files.iterator();
        while (i.hasNext()) {
            try {
                ((TempFile) i.next()).deleteFile();
            } catch (Exception ignored) {
            }
        }
        this.files.clear();
    }
}
