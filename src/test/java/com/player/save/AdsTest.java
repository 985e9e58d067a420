/*
 * Checks AdsLoader's interstitial throttle and rewarded-video delivery through its static fields,
 * which persist across tests, so each test sets what it relies on.
 */
package com.player.save;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: the ads helper. */
public class AdsTest extends AppTest {
    @Test
    public void interThrottleRunsCloseCallbackOnEveryPath() {
        int[] closed = {0};
        // close counts its calls to prove showInter runs it whether or not an ad is shown.
        IRun close = o -> closed[0]++, open = o -> { };
        AdsLoader.init();
        AdsLoader.onOpenCallback = null;
        // Right after init the first call leaves onOpenCallback unset while the second sets it;
        // after interCalls is reset to 0, a call with true sets it again and leaves interCalls at
        // 1, and close has run three times.
        assertFalse(AdsLoader.showInter(open, close, false));
        assertNull(AdsLoader.onOpenCallback);
        assertFalse(AdsLoader.showInter(open, close, false));
        assertSame(open, AdsLoader.onOpenCallback);
        AdsLoader.onOpenCallback = null;
        AdsLoader.interCalls = 0;
        assertFalse(AdsLoader.showInter(open, close, true));
        assertSame(open, AdsLoader.onOpenCallback);
        assertEquals(3, closed[0]);
        assertEquals(1, AdsLoader.interCalls);
    }

    @Test
    public void rewardedVideoReachesCallerOnceLoaded() {
        Object[] shown = new Object[1];
        AdsLoader.showRewardedVideo(ad -> shown[0] = ad);
        assertNull(shown[0]);
        // Fires the SDK's loaded event by hand so the waiting caller receives the ad.
        AdsLoader.mRewardedVideoAd.getRewardedVideoAdListener().onRewardedVideoAdLoaded();
        assertSame(AdsLoader.mRewardedVideoAd, shown[0]);
        AdsLoader.destroy();
        assertNull(AdsLoader.mRewardedVideoAd);
        assertNull(AdsLoader.rewardedVideoLoaded);
    }
}
