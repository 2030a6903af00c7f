/*
 * Keeps app state in one private preferences file, each value as a Gson JSON string, and reads it
 * back into the requested type.
 */
package com.alvedor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state: every value is kept as JSON under its key, and null removes it.
 */
public class PrefsUtils {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kaincart", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, Object value) {
        if (value == null) {
            // Removing the key makes a later read return null rather than a stored JSON null.
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, AppUtils.toJson(value)).apply();
        }
    }

    static <T> T read(Context context, String key, Class<T> type) {
        // A missing key gives getString null, and Gson turns a null string into null.
        return AppUtils.fromJson(prefs(context).getString(key, null), type);
    }
}
