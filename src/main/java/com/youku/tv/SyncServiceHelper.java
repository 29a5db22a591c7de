/*
 * Wraps a string-to-string settings map in a serializable CloudSettings holder whose text form is
 * the map's own text.
 */
package com.youku.tv;

import java.io.Serializable;
import java.util.HashMap;

public class SyncServiceHelper {
    public static class CloudSettings implements Serializable {
        public HashMap<String, String> settings;

        public String toString() {
            return this.settings.toString();
        }
    }
}
