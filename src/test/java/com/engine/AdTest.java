/*
 * Drives the ad paths through the static WDKernel calls the engine uses, checking the banner view,
 * the ready-ad map, the show count and the native video callback.
 */
package com.engine;

import static com.engine.EngineActive.*;
import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.*;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;

public class AdTest extends EngineCase {

	@Test
	public void bannerShowsMovesHidesAndIsDestroyed() {
		// Child 1 of the host layout is the banner, and child 0 is the GL view.
		View banner = act.layout.getChildAt(1);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)banner.getLayoutParams();
		int[] rules = lp.getRules();
		ShowAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		TopAd(true, 7);
		// RelativeLayout.TRUE is -1, so top anchoring reads "-1 0 7".
		assertEquals("-1 0 7", rules[RelativeLayout.ALIGN_PARENT_TOP] + " " + rules[RelativeLayout.ALIGN_PARENT_BOTTOM] + " " + lp.topMargin);
		TopAd(false, 3);
		assertEquals("0 -1 3", rules[RelativeLayout.ALIGN_PARENT_TOP] + " " + rules[RelativeLayout.ALIGN_PARENT_BOTTOM] + " " + lp.bottomMargin);
		HideAd();
		assertEquals(View.GONE, banner.getVisibility());
		// onDestroy destroys the banner and then tells the engine.
		mWDKernel.onDestroy();
		assertNull(banner.getParent());
		assertTrue(Native.calls.contains("destroy"));
	}

	@Test
	public void fullAdHidesTheBannerCountsSendsAHitAndLoadsAgain() {
		ShowAd();
		ShowFullSceneAd();
		assertEquals(1, FullSceneAdShowTimes());
		assertEquals(View.GONE, act.layout.getChildAt(1).getVisibility());
		assertEquals("UA-1 Facebook:FULL_PLACEMENT_ID", ShadowLog.getLogsForTag("Tracker").get(0).msg);
		assertFalse(IsVideoADReady());
		// Showing popped the only ready ad, and running the main looper lets it load again.
		ShadowLooper.idleMainLooper();
		assertTrue(IsVideoADReady());
	}

	@Test
	public void readyAdsShowInIndexOrderAFailedLoadDropsOneAndAnEmptyIdRetries() {
		AdMgr mgr = WDKernel.adMgr;
		Facebook second = new Facebook("", mgr, act);
		// Only the first ad is ready; second is reported ready by hand under index 5, and the show
		// pops the lower index.
		assertEquals(1, mgr.readyAds.size());
		mgr.onFullAdFinish(second, true, 5);
		ShowFullSceneAd();
		assertEquals("[5]", mgr.readyAds.keySet().toString());
		second.listener.onError(null, null);
		assertTrue(mgr.readyAds.isEmpty());
		second.facebookInterstitial = new InterstitialAd(act, "LATE_FILL");
		second.facebookInterstitial.setAdListener(second.listener);
		// Ten seconds of looper time, with a placement that fills late, brings second back to
		// ready.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(mgr.readyAds.containsValue(second));
		second.listener.onError(null, null);
		second.OnDestroy();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// After OnDestroy, the same wait must not make it ready.
		assertFalse(mgr.readyAds.containsValue(second));
	}

	@Test
	public void videoCompletesWhenAnAdIsReadyAndFailsWhenNone() {
		ShowVideoAD();
		assertEquals(1, FullSceneAdShowTimes());
		// Nothing is ready now, so the count stays 1 and the engine hears false.
		ShowVideoAD();
		assertEquals(1, FullSceneAdShowTimes());
		assertTrue(Native.calls.containsAll(java.util.Arrays.asList("video true", "video false")));
	}
}
