package utils;

import android.app.Activity;

public class Uscreen {
    public static int width;

    /**
     * Sets width to the screen width in pixels.
     */
    public static void Init(Activity a) {
        width = a.getResources().getDisplayMetrics().widthPixels;
    }
}
