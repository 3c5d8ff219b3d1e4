package helpers;

import android.content.SharedPreferences;

public class PrefUtils {
    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
