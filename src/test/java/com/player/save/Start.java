package com.player.save;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here; not a test (the README's start command runs
 * it). It launches the manifest's launcher activity, follows the screens that open, and prints
 * each with its texts. The host's part is done here: DownloaderService is created for
 * MainActivity, which starts it. The splash waits for its interstitial, which the ads SDK here
 * fails after about 60 s.
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int i = 0; i < 120 && (screen == null || screen instanceof splashScreen); i++) {
            if (next != null)
                screen = show(next);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    Activity show(Intent intent) throws Exception {
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        if (screen == MainActivity.class)
            startService();
        Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(a.getWindow().getDecorView());
        return a;
    }

    static void print(View v) {
        if (v instanceof TextView && v.isShown())
            System.out.println("  " + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            print(((ViewGroup) v).getChildAt(i));
    }
}
