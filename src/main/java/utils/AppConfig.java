package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppConfig {
    /**
     * Opens the store page of the package; NEW_TASK because the context may not be an activity.
     */
    public static void OpenAppForRating(String packageName, Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }
}
