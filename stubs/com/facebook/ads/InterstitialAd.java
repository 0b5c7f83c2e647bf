// Stand-in for the Facebook ad SDK, which no registry serves.
// Loads at once for a non-empty placement id; a shown ad closes at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private String mPlacementId;
	private InterstitialAdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context, String placementId) { mPlacementId = placementId; }
	public void setAdListener(InterstitialAdListener listener) { mListener = listener; }
	public boolean isAdLoaded() { return mLoaded; }
	public void destroy() { mLoaded = false; }

	public void loadAd()
	{
		mLoaded = mPlacementId.length() > 0;
		if( mLoaded )
			mListener.onAdLoaded(this);
		else
			mListener.onError(this, new AdError());
	}

	public void show()
	{
		mLoaded = false;
		mListener.onInterstitialDisplayed(this);
		mListener.onInterstitialDismissed(this);
	}
}
