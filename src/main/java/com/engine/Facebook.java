/*
 * Wraps one Facebook interstitial ad as a FullAdObj and reports each load result to AdMgr through
 * onFullAdFinish with its slot index. Loading starts in the constructor. A load error schedules a
 * retry after 10 seconds, and closing a shown ad reloads at once, both through the handler's
 * message 1. bShowAd is true from display until dismissal.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

@SuppressWarnings("deprecation")
public class Facebook implements FullAdObj
{
	AdMgr admgr = null;
	protected InterstitialAd facebookInterstitial;
	/**
	 * Slot index reported to AdMgr. Failures before the first successful load report -1.
	 */
	int index = -1;
	Activity context;
	boolean bShowAd = false;
	String mKey;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				try {
					facebookInterstitial.loadAd();
				} catch (Exception e) {
					facebookInterstitial = null;
					admgr.onFullAdFinish(Facebook.this, false, index);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public Facebook(String key,AdMgr mgr,Activity activity)
	{
		admgr = mgr;
		context = activity;
		mKey = key;
		facebookInterstitial = new InterstitialAd(context, key);
		facebookInterstitial.setAdListener(listener);
		LoadAd();
	}
	
	public void LoadAd()
	{
		try {
			facebookInterstitial.loadAd();
		} catch (Exception e) {
			facebookInterstitial = null;
			admgr.onFullAdFinish(this, false, index);
		}
	}
	
	@Override
	public boolean IsShow() {
		return bShowAd;
	}
	
	@Override
	public void OnStart() {
		
	}
	@Override
	public void OnPause() {
	}
	@Override
	public void OnResume() {
	}
	@Override
	public void OnStop() {
		
	}
	@Override
	public void OnDestroy() {
		// Cancels any pending retry before the ad is destroyed.
		handler.removeMessages(1);
		if (facebookInterstitial != null) {
			facebookInterstitial.destroy();
		}
	}
	
	@Override
	public void OnBackPress() {
	}
	@Override
	public void OnHome() {
	}
	@Override
	public void Show(boolean show) {
		if (show && facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
			facebookInterstitial.show();
		}
	}

	
	InterstitialAdListener listener = new InterstitialAdListener() {

		
		@Override
		public void onError(Ad ad, AdError error) {
			admgr.onFullAdFinish(Facebook.this, false, index);
			handler.sendEmptyMessageDelayed(1, 10000);
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// The index is fixed on the first load. A non-empty [facebook_full] config value is
			// parsed as the index; otherwise AdMgr hands out its next counter value.
			if (index == -1) {
		        String buff = admgr.GetCfgString("[facebook_full]",context);
		        if( buff!=null && buff.length() >0 ) 
		            index = Integer.parseInt(buff);
		        else
		        	index = admgr.GetFullAdIdCounter();
			}
			admgr.onFullAdFinish(Facebook.this, true, index);
		}

		@Override
		public void onAdClicked(Ad ad) {
			
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			// Hides the other ad, counts this display in AdMgr's fullAdShowTimes and sends an
			// analytics event tagged with the key.
			admgr.hideAd();
			admgr.fullAdShowTimes++;
			bShowAd = true;
			admgr.SendAnalytics("Facebook:"+mKey);
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			bShowAd = false;
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			
		}
	};

}
