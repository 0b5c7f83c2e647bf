/*
 * A 50-high Facebook banner, added hidden to the host RelativeLayout and anchored to the bottom
 * before it loads; TopAd moves it between the top and bottom edges.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBanner implements BannerAdObj {

	AdView adView;
	String mKey;

	public FacebookBanner(String key)
	{
		mKey = key;
	}

	@Override
	public void LoadAd(Activity activity, RelativeLayout layout, View glview) {
		adView = new AdView(activity, mKey, AdSize.BANNER_HEIGHT_50);
		adView.setVisibility(View.GONE);
		// addView sets the layout params that TopAd reads, so it must come first.
		layout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		TopAd(false, 0);
		adView.loadAd();
	}

	@Override
	public int GetRandSeed() {
		return 1;
	}

	@Override
	public void Show(boolean show) {
		adView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void TopAd(boolean val, int offy) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)adView.getLayoutParams();
		// Both rules are set on each call so the old anchor is cleared; RelativeLayout.TRUE is -1,
		// so TopAd(true, 7) gives top -1, bottom 0 and a top margin of 7.
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, val ? RelativeLayout.TRUE : 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, val ? 0 : RelativeLayout.TRUE);
		lp.setMargins(0, val ? offy : 0, 0, val ? 0 : offy);
		adView.setLayoutParams(lp);
	}

	@Override
	public void OnStart() {}
	@Override
	public void OnPause() {}
	@Override
	public void OnResume() {}
	@Override
	public void OnStop() {}
	@Override
	public void OnDestroy() {
		adView.destroy();
	}
}
