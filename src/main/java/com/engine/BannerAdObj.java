/*
 * Contract for a banner ad that loads into the engine's RelativeLayout beside the GL view, with
 * visibility, top placement and lifecycle calls.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public interface BannerAdObj {
	public void LoadAd(Activity activity,RelativeLayout layout,View glview);
	public int GetRandSeed();
	public void Show(boolean show);
	public void TopAd(boolean val,int offy);
	public void OnStart();
	public void OnPause();
	public void OnResume();
	public void OnStop();
	public void OnDestroy();
}
