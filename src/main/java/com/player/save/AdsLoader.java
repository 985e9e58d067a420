/*
 * Keeps process-wide static state for one interstitial, two native ads and one rewarded video from
 * the Google Mobile Ads SDK, loading each from a unit id in string resources through App.c(). init
 * starts the loads. Callers then ask through getNativeAd/getNativeAd2, showInter or
 * showRewardedVideo, which either hand over an ad that is already loaded through an IRun or park
 * the IRun in a static field. The load listener runs that parked IRun once and then clears it.
 * showInter gates display with the interCalls counter and reloads the interstitial after a close
 * or when none is ready, while destroy releases the ads and resets flags and callbacks.
 */
package com.player.save;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdsLoader {
    /**
     * Loading flags go true when a request starts and false on success, and loaded flags go true
     * on success. The failure listeners leave them untouched, so after a failed load the loading
     * flag stays true and the loaded flag stays false.
     */
    static boolean nativeLoading, nativeLoading2, nativeLoaded, nativeLoaded2 = false;
    static boolean bannerLoaded = false;
    private static UnifiedNativeAd nativeAd;
    /**
     * Holds one pending consumer for the first native ad. A second getNativeAd call made before
     * the load finishes replaces it, and it is cleared after it runs.
     */
    static IRun nativeCallback = null;
    private static UnifiedNativeAd nativeAd2;
    static IRun nativeCallback2 = null;

    /**
     * Pending consumer set by loadRewardedVideo and run with the ad by its load listener.
     */
    static IRun rewardedVideoLoaded = null;
    static IRun onNativeLoaded = null;

    /**
     * Callbacks of the interstitial being shown, read by the listener that showInter installs when
     * the ad opens or closes. Each showInter call that reaches that point overwrites them.
     */
    static IRun onCloseCallback, onOpenCallback = null;

    /**
     * interCalls starts at 1, so the first showInter call raises it to 2, which is still under 3,
     * and is skipped; the second call (3) is the first that can show. With onlyNativeAds true no
     * interstitial is requested here, and refreshInter creates one on the first showInter that
     * passes the gate.
     */
    public static void init(boolean onlyNativeAds) {
        interCalls = 1;
        loadNative();
        loadNative2();
        if (!onlyNativeAds) loadInter2();
    }

    /**
     * Same as init(false), but the interstitial is requested before the natives.
     */
    public static void init() {
        interCalls = 1;
        loadInter2();
        loadNative();
        loadNative2();
    }

    /**
     * Null until loadInter2 runs and again after destroy. Each loadInter2 call replaces it with a
     * new object.
     */
    public static InterstitialAd mInterstitialAd2;


    /**
     * Builds a new InterstitialAd on every call rather than reloading the old one. The listener
     * set here only logs, and showInter replaces it before showing.
     */
    static void loadInter2() {
        mInterstitialAd2 = new InterstitialAd(App.c());
        mInterstitialAd2.setAdUnitId(App.c().getString(R.string.admob_interstitial_id));
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int p1) {
                super.onAdFailedToLoad(p1);
                Log.e("AdsLoader ", "inter faild " + p1);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("AdsLoader ", "inter loaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("AdsLoader ", "inter closed ");
            }
        });


        AdRequest adRequest = new AdRequest.Builder().addTestDevice("C6F422D1798E7EAE3DCF5A697BA0437F").build();
        mInterstitialAd2.loadAd(adRequest);
    }

    /// returns loaded ad else null
    static InterstitialAd getLoadedInter() {
        // Yields the ad only when the SDK reports it loaded; a missing or still-loading ad yields
        // null.
        if (mInterstitialAd2 != null && mInterstitialAd2.isLoaded()) return mInterstitialAd2;
        return null;
    }

    /**
     * Counts showInter calls since the last closed interstitial. onAdClosed resets it to 0, so
     * afterwards ordinary calls go 0→1 (skip), 1→2 (skip), 2→3 (show).
     */
    public static int interCalls = 0;

    public static boolean showInter(IRun onCloseCallback) {
        // An ordinary, gated call with no open callback.
        return showInter(null, onCloseCallback, false);
    }



    /// onCloseCallback is also run when no interstitial is shown
    public static boolean showInter(IRun onOpenCallback, final IRun onCloseCallback, boolean isPureCall) {
        interCalls++;

        // Pure calls bypass the gate but still raise the counter. A skipped call runs the close
        // callback at once so the caller can continue. The counter is reset only on close, so once
        // it reaches 3 every later call tries to show until an ad actually closes.
        if (interCalls < 3 && !isPureCall) {
        if (onCloseCallback != null)
            onCloseCallback.run(null);

            return false;
        }
        Log.e("adsLoader", "inter blocker passes , good");
        // Stored before checking for a loaded ad, so on the no-ad path it is not run and stays
        // stored until a later call overwrites it.
        AdsLoader.onOpenCallback = onOpenCallback;
        final InterstitialAd interstitial = getLoadedInter();
        // No ad is ready: the close callback runs immediately, a reload is requested, and false
        // tells the caller nothing was shown.
        if (interstitial == null || !interstitial.isLoaded()) {
            Log.e("adsLoader", "cant find loaded inter , so callback");
            if (onCloseCallback != null)
                onCloseCallback.run(null);
            refreshInter();
            return false;
        }
        Log.e("adsLoader", "found loaded inter");
        AdsLoader.onCloseCallback = onCloseCallback;
        // Replaces the logging listener from loadInter2. It reads the callbacks from the static
        // fields rather than from this call's parameters.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (AdsLoader.onOpenCallback != null)
                    AdsLoader.onOpenCallback.run(null);
                AdsLoader.onOpenCallback = null;
                Log.e("adsLoader", "show inter opened");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("adsLoader", "inter closed");
                interCalls = 0;
                if (AdsLoader.onCloseCallback != null)
                    AdsLoader.onCloseCallback.run(null);
                // Both callbacks are cleared so a finished ad cannot fire them again before the
                // next interstitial is requested.
                AdsLoader.onOpenCallback = null;
                AdsLoader.onCloseCallback = null;
                refreshInter();
            }
        });

        interstitial.show();
        Log.e("adsLoader", "show inter called");
        return true;
    }

    public static boolean intersLoaded() {
        if (mInterstitialAd2 != null && mInterstitialAd2.isLoaded()) return true;
        return false;
    }


    /**
     * Starts a load only when there is no interstitial, or when the current one is neither loaded
     * nor loading, so repeated calls do not stack requests on the same ad.
     */
    static void refreshInter() {
        if (mInterstitialAd2 == null) {
            loadInter2();
            return;
        }
        if (mInterstitialAd2.isLoaded() || mInterstitialAd2.isLoading())
            return;
        loadInter2();


    }

    /**
     * The natives' pending callbacks are cleared only when the first native ad exists, while the
     * flags are reset unconditionally further down. The rewarded ad is destroyed and nulled, so
     * the next loadRewardedVideo fetches a fresh instance.
     */
    public static void destroy() {
        if (nativeAd != null) {
            nativeLoading = nativeLoading2 = nativeLoaded = nativeLoaded2 = false;
            nativeCallback = nativeCallback2 = null;
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
            nativeAd2 = null;

        }
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.destroy();
        onNativeLoaded = onCloseCallback = null;
        mInterstitialAd2 = null;
        nativeLoading = false;
        nativeLoading2 = false;
        nativeLoaded = false;
        nativeLoaded2 = false;
        bannerLoaded = false;
        rewardedVideoLoaded = null;
        mRewardedVideoAd = null;
    }


    /**
     * onLoad runs synchronously when an ad is already loaded, so it must be non-null there.
     * Otherwise a load starts and onLoad runs from the listener on success; nothing runs on
     * failure.
     */
    public static void showRewardedVideo(IRun onLoad) {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            onLoad.run(mRewardedVideoAd);
            return;
        }
        loadRewardedVideo(onLoad);
    }

    /**
     * No load is started here; this relies on loadNative having been called. nativeLoaded stays
     * true after the first success, so later calls receive whichever ad was stored most recently.
     */
    public static void getNativeAd(IRun onLoad) {
        if (nativeLoaded) {
            onLoad.run(nativeAd);
            return;
        }
        AdsLoader.nativeCallback = onLoad;
    }

    public static void getNativeAd2(IRun onLoad) {
        if (nativeLoaded2) {
            onLoad.run(nativeAd2);
            return;
        }
        AdsLoader.nativeCallback2 = onLoad;
    }


    /**
     * Each call sends a new request. On success the previously held ad is destroyed and replaced,
     * so code still holding the old object holds a destroyed ad.
     */
    static public void loadNative() {
        AdLoader.Builder builder = new AdLoader.Builder(App.c(), App.c().getString(R.string.admob_native_id));
        nativeLoading = true;
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeLoading = false;
                nativeLoaded = true;
                if (nativeAd != null) nativeAd.destroy();
                nativeAd = unifiedNativeAd;
                if (nativeCallback != null)
                    nativeCallback.run(nativeAd);
                nativeCallback = null;
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failure is only logged; nativeLoading stays true and a parked nativeCallback is not
        // run.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("native failed", "Failed to load native ad: " + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Mirrors loadNative for the second unit id and the second set of fields.
     */
    static public void loadNative2() {
        AdLoader.Builder builder = new AdLoader.Builder(App.c(), App.c().getString(R.string.admob_native_id2));
        nativeLoading2 = true;
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeLoading2 = false;
                nativeLoaded2 = true;
                if (nativeAd2 != null) nativeAd2.destroy();
                nativeAd2 = unifiedNativeAd;
                if (nativeCallback2 != null)
                    nativeCallback2.run(nativeAd2);
                nativeCallback2 = null;
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("native failed", "Failed to load native ad: " + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Taken from the MobileAds singleton accessor. It is null before the first loadRewardedVideo
     * and after destroy.
     */
    static RewardedVideoAd mRewardedVideoAd;

    /**
     * onLoad is kept in rewardedVideoLoaded and runs with the ad once it has loaded.
     */
    static public void loadRewardedVideo(final IRun onLoad) {
        // Overwrites any earlier pending callback, so only the latest caller receives the ad.
        rewardedVideoLoaded = onLoad;
        if (mRewardedVideoAd == null)
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(App.c());
        // The listener is reset on each call and only the loaded event acts. A failure leaves
        // rewardedVideoLoaded set until the next loadRewardedVideo replaces it.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (rewardedVideoLoaded != null)
                    rewardedVideoLoaded.run(mRewardedVideoAd);
                rewardedVideoLoaded = null;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.e("AdsLoader ", "rewarded video failed " + errorCode);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        mRewardedVideoAd.loadAd(App.c().getString(R.string.admob_rewarded_id), new AdRequest.Builder().build());
    }

}
