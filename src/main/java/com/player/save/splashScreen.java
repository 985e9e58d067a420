/*
 * Shows the splash layout, starts AppsFlyer tracking and loads an AdMob interstitial, then moves
 * on to the privacy or main screen. The ad listener drives navigation: a closed ad or a failed
 * load calls nextActivity, and a loaded ad is shown only while the activity is visible. The two
 * flags are shared between the listener and the lifecycle callbacks, so the pause caused by the ad
 * itself does not finish the splash.
 */
package com.player.save;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import utils.prefloader;

public class splashScreen extends AppCompatActivity {
    InterstitialAd admobInterAd;
    /**
     * Set just before the interstitial is shown, so the next onPause keeps the activity alive;
     * onPause clears it again.
     */
    boolean pausedForAds = false;
    boolean activityVisible = false;

    void loadInter() {
        admobInterAd = new InterstitialAd(App.c());
        admobInterAd.setAdUnitId(getString(R.string.admob_interstitial_id1));
        admobInterAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Log.e("tag1", "inter closed");
                nextActivity();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.e("tag1", "inter loaded");
                if (activityVisible) {
                    pausedForAds = true;
                    admobInterAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                nextActivity();
            }
        });
        // A stored value of 0 adds an extras bundle with npa set to 1 to the request; any other
        // value sends a plain request.
        if (prefloader.LoadPref("adsPerso", App.c()) == 0) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            admobInterAd.loadAd(new AdRequest
                    .Builder()
                    .addTestDevice("C6F422D1798E7EAE3DCF5A697BA0437F")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
            Log.e("ads", "show persoAds inter main");
        } else {
            Log.e("ads", "show non persoAds inter main");

            admobInterAd.loadAd(new AdRequest
                    .Builder()
                    .addTestDevice("C6F422D1798E7EAE3DCF5A697BA0437F")
                    .build());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On the first run, when ft reads 0, both ft and switch are stored as 1, so this block
        // runs once.
        if (prefloader.LoadPref("ft", this) == 0) {
            prefloader.SavePref("ft", "1", this);
            prefloader.SavePref("switch", "1", this);
        }
        AdsLoader.init();
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appflyer_id));
        setContentView(R.layout.splahs_activity);
        loadInter();


    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;

        // Leaving the splash for any reason other than the ad finishes it.
        if (!pausedForAds) {
            finish();
        }
        pausedForAds = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back presses are swallowed, so the user cannot leave before the ad flow navigates.
     */
    @Override
    public void onBackPressed() {

    }


    private void nextActivity() {
        // A p value of 0 sends the user to the privacy screen first; otherwise they go straight to
        // the main screen, and the splash is finished either way.
        if (prefloader.LoadPref("p", this) == 0) {
            startActivity(new Intent(this, PrivacyActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
