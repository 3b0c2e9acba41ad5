/*
 * Builds log tags: "Tauri" when no parts are given, otherwise "Tauri/" plus the parts joined by
 * slashes, such as "Tauri/a/b".
 */
package fr.lantatra.android;

import android.text.TextUtils;

public final class Logger {
    public static final class Companion {
        public static String buildTag(String... tags) {
            return tags.length == 0 ? "Tauri" : "Tauri/" + TextUtils.join("/", tags);
        }
    }
}
