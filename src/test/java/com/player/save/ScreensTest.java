/*
 * Covers splashScreen, PrivacyActivity and OneSignal notification taps. The splash's interstitial
 * is answered by hand: its listener is taken, swapped for an empty one, then told the ad closed or
 * failed, after which the splash must finish and start the next screen. Prefs these screens write,
 * ft, switch and p, are read back through prefloader, which gives 0 for a key never saved.
 */
package com.player.save;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import utils.prefloader;

/** Jobs 1, 2 and 13: the splash, the consent screen and notification taps. */
public class ScreensTest extends AppTest {
    /** Answers the splash's interstitial as the ads SDK would, then drops its listener. */
    String splashGoesTo(boolean adClosed) {
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        AdListener listener = splash.admobInterAd.getAdListener();
        splash.admobInterAd.setAdListener(new AdListener() {
        });
        if (adClosed)
            listener.onAdClosed();
        else
            listener.onAdFailedToLoad(2);
        assertTrue(splash.isFinishing());
        return next().getComponent().getClassName();
    }

    @Test
    public void splashSetsFirstRunAndRoutesByConsent() {
        AdsLoader.interCalls = 0;
        // Without a stored p the splash goes to PrivacyActivity, saves ft and switch as 1 and
        // makes one interstitial call.
        assertEquals(PrivacyActivity.class.getName(), splashGoesTo(false));
        assertEquals(1, prefloader.LoadPref("ft", app));
        assertEquals(1, prefloader.LoadPref("switch", app));
        assertEquals(1, AdsLoader.interCalls);
        // Once p is 1 the splash goes straight to MainActivity.
        prefloader.SavePref("p", "1", app);
        assertEquals(MainActivity.class.getName(), splashGoesTo(true));
    }

    @Test
    public void consentDenyClosesAndProceedStoresIt() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The privacy and terms buttons open their string resources as view links.
        privacy.findViewById(R.id.privacy).performClick();
        assertEquals(app.getString(R.string.privacyLink), next().getDataString());
        privacy.findViewById(R.id.terms).performClick();
        assertEquals(app.getString(R.string.temrOfUse), next().getDataString());
        privacy.findViewById(R.id.continueWithFb).performClick();
        // Deny finishes the screen, starts nothing and leaves p unsaved, so it reads 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.deny).performClick();
        assertTrue(privacy.isFinishing());
        assertNull(next());
        assertEquals(0, prefloader.LoadPref("p", app));

        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.continueWithFb).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Proceed closes the dialog, saves p as 1 and opens MainActivity.
        dialog.findViewById(R.id.proceed).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, prefloader.LoadPref("p", app));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    void tap(String id, JSONObject data) throws Exception {
        // The notification id goes under i and the extra data under a inside custom.
        JSONObject custom = new JSONObject().put("i", id).put("a", data);
        OneSignal.handleNotificationOpen(app, new JSONArray().put(new JSONObject().put("alert", "hi").put("custom", custom.toString())), false, id);
        // Draining the main looper runs the work the tap handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationTapOpensLinkStoreOrSplash() throws Exception {
        // A link wins over packageName, packageName alone opens the store page, no data opens the
        // splash, and each tap starts exactly one activity.
        tap("1", new JSONObject().put("link", "https://example.com/news").put("packageName", "com.example.app"));
        assertEquals("https://example.com/news", next().getDataString());
        tap("2", new JSONObject().put("packageName", "com.example.app"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", next().getDataString());
        tap("3", new JSONObject());
        assertEquals(splashScreen.class.getName(), next().getComponent().getClassName());
        assertNull(next());
    }
}
