/*
 * Extracts the first entry of a zip archive into a folder after checking that the entry's resolved
 * path stays inside that folder. extractFirstEntry creates the folder, opens the archive and
 * resolves the entry path. It then checks that path with isInside, creates parent folders and
 * copies the data in 1 MB chunks.
 */
package com.tv.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils2 {
    private static final String TAG = ZipUtils2.class.getSimpleName();

    /**
     * 解压zip文件中的第一个条目
     *
     * @param zipFile  待解压文件
     * @param destPath 输出文件夹路径
     * @return 解压出的文件路径，没有条目时为 null
     */
    public static String extractFirstEntry(File zipFile, String destPath) throws IOException {
        // Extracts only the first entry; later entries are ignored. Any IOException, including
        // an entry outside the target folder, is passed on to the caller.
        String filePath = null;
        try {
            File file_path = new File(destPath);
            if (!file_path.exists()) {
                file_path.mkdirs();
            }

            ZipFile zip = new ZipFile(zipFile);
            try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            if (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                InputStream in = zip.getInputStream(entry);

                // The entry name may contain subfolders or .., which is why isInside checks the
                // result before any file is written.
                filePath = destPath + File.separator + entry.getName();
                filePath = new String(filePath.getBytes("UTF-8"), "UTF-8");
                file_path = new File(filePath);

                // An entry such as ../x resolves outside destPath and stops the extraction with an
                // IOException.
                if (!isInside(new File(destPath + File.separator), file_path)) {
                    in.close();
                    zip.close();
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }

                // An existing file is not recreated; FileOutputStream truncates and overwrites it.
                if (!file_path.exists()) {
                    File parent_file = file_path.getParentFile();

                    if (!parent_file.exists()) {
                        parent_file.mkdirs();
                    }

                    file_path.createNewFile();
                }

                OutputStream out = new FileOutputStream(file_path);
                try {
                    int len;
                    byte[] buffer = new byte[1024 * 1024];
                    // read returns -1 at the end of the entry, which ends the loop.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Exceptions are printed and then rethrown unchanged, so callers still see every
            // failure.
            throw e;
        }
        return filePath;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended
     * because the canonical base drops it; without it, base /d/out would accept /d/outside/f. The
     * base folder itself also fails the check.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return targetPath.startsWith(basePath);
    }
}
