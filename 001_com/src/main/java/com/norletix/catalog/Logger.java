/*
 * Builds log tags: no parts gives "Tauri", and ("a", "b") gives "Tauri/a/b".
 */
package com.norletix.catalog;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {

        public static String buildTag(String... tags) {
            if (tags.length == 0) {
                return "Tauri";
            }
            return "Tauri/" + TextUtils.join("/", tags);
        }
    }
}
