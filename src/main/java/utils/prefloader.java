package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text preferences of the app. LoadPref reads the text as an int, 0 when the key is absent.
 */
public class prefloader {
    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static void SavePref(String key, String value, Context c) {
        prefs(c).edit().putString(key, value).apply();
    }

    public static int LoadPref(String key, Context c) {
        String value = LoadPrefString(key, c);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static String LoadPrefString(String key, Context c) {
        return prefs(c).getString(key, null);
    }
}
