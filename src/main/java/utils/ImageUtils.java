package utils;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;

public class ImageUtils {
    /**
     * Replaces the file of that name in the app's files with the text.
     */
    public static void saveFile(String text, String name, Context c) {
        try (FileOutputStream out = c.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e("tag1", "exception while saving " + name + " " + e.getMessage());
        }
    }
}
