/*
 * Reads and writes small UTF-8 text files whose names are appended directly to a base path.
 * Failures are absorbed rather than thrown: writeFile returns false, lastModified returns 0,
 * readFile returns null and readLines returns an empty list. readLines builds on readFile and
 * splits the text into records on a fixed separator.
 */
package com.elderix.sdk.layout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileStore {
    private String basePath = null;

    public FileStore(String basePath) {
        this.basePath = basePath;
    }

    public boolean writeFile(String name, String data) {
        try {
            // Passing false truncates the file instead of appending. The base path and name are
            // joined with no separator added, so basePath must end with one.
            FileWriter fw = new FileWriter(String.valueOf(this.basePath) + name, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            bw.flush();
            bw.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long lastModified(String name) {
        try {
            File file = new File(String.valueOf(this.basePath) + name);
            if (file.exists()) {
                // The result is in milliseconds since the epoch, and 0 means the file is missing
                // or unreadable.
                return file.lastModified();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public List<String> readLines(String name) {
        String data = readFile(name);
        List<String> list = new ArrayList<>();
        if (data != null) {
            try {
                // Copying into an ArrayList gives callers a resizable list, unlike the fixed-size
                // list that Arrays.asList returns.
                list.addAll(splitRecords(data));
            } catch (Exception e) {
            }
        }
        return list;
    }

    public String readFile(String name) {
        InputStreamReader inputStream = null;
        BufferedReader bufferedReader = null;
        String text = null;
        try {
            File file = new File(String.valueOf(this.basePath) + name);
            if (file.exists()) {
                StringBuilder content = new StringBuilder("");
                inputStream = new InputStreamReader(new FileInputStream(file), "UTF8");
                bufferedReader = new BufferedReader(inputStream);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line endings and nothing is added back, so "a\nb" becomes
                    // "ab"; this is why records use a separator string rather than newlines.
                    content.append(line);
                }
                text = content.toString();
            }
        } catch (Exception e) {
        } finally {
            // Closing the BufferedReader after the InputStreamReader is harmless, because closing
            // an already closed stream does nothing.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
        }
        return text;
    }

    public void deleteFile(String name) {
        File file = new File(String.valueOf(this.basePath) + name);
        if (file.exists()) {
            // The result of delete is ignored, and a missing file is left alone silently.
            file.delete();
        }
    }

    // Records are stored in one string separated by "#!#%"
    private List<String> splitRecords(String data) {
        List<String> records = new ArrayList<>();
        try {
            // An empty string gives an empty list rather than a list holding one empty record.
            if (!(data == null || data.length() == 0)) {
                // split treats the separator as a regex, but none of its characters are special.
                // Trailing empty records are dropped, so "a#!#%b#!#%" gives [a, b].
                records = Arrays.asList(data.split("#!#%"));
            }
        } catch (Exception e) {
        }
        return records;
    }
}
