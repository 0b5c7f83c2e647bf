/*
 * Owns the ads: one banner laid over the GL view and a list of full-screen ads, with their keys
 * read from assets/cfg.txt. Full ads report their loads through onFullAdFinish, and ShowFullAd
 * pops the lowest-index ready one. Lifecycle calls reach the banner first, then each full ad in
 * list order.
 */
package com.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AdMgr {

	BannerAdObj banner;
	ArrayList<FullAdObj> fullAds = new ArrayList<>();
	/**
	 * Ready full ads, keyed by their index.
	 */
	TreeMap<Integer, FullAdObj> readyAds = new TreeMap<>();
	int fullAdIdCounter = 0;
	public int fullAdShowTimes = 0;

	public AdMgr(Activity activity, RelativeLayout layout, View glview)
	{
		banner = new FacebookBanner(GetCfgString("[facebook_banner_key]", activity));
		banner.LoadAd(activity, layout, glview);
		fullAds.add(new Facebook(GetCfgString("[facebook_full_key]", activity), this, activity));
	}

	/**
	 * Returns the text after the first line of cfg.txt that starts with key, trimmed, so
	 * "[moregames_version] 1" gives "1". A missing file, a read error or an absent key gives "".
	 */
	public static String GetCfgString(String key, Context context)
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cfg.txt")))) {
			for( String line; (line = reader.readLine()) != null; )
				if( line.startsWith(key) )
					return line.substring(key.length()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void onFullAdFinish(FullAdObj ad, boolean ready, int index)
	{
		// True stores ad under index and replaces any ad already there; false removes only the
		// first entry holding ad, in key order.
		if( ready )
			readyAds.put(index, ad);
		else
			readyAds.values().remove(ad);
	}

	public int GetFullAdIdCounter()
	{
		// Post-increment, so the first caller gets 0.
		return fullAdIdCounter++;
	}

	public void hideAd()
	{
		banner.Show(false);
	}

	public void SendAnalytics(String msg)
	{
		WDKernel.SendGoogleAnyMsg(msg);
	}

	public void ShowFullAd(boolean show)
	{
		if( !show )
			for( FullAdObj ad : fullAds )
				ad.Show(false);
		else if( !readyAds.isEmpty() )
			readyAds.pollFirstEntry().getValue().Show(true);
	}

	// false when no full-screen ad shows
	public boolean OnBackPress()
	{
		boolean shown = false;
		for( FullAdObj ad : fullAds )
			if( ad.IsShow() ) {
				ad.OnBackPress();
				shown = true;
			}
		return shown;
	}

	public void OnStart()
	{
		banner.OnStart();
		for( FullAdObj ad : fullAds )
			ad.OnStart();
	}

	public void OnPause()
	{
		banner.OnPause();
		for( FullAdObj ad : fullAds )
			ad.OnPause();
	}

	public void OnResume()
	{
		banner.OnResume();
		for( FullAdObj ad : fullAds )
			ad.OnResume();
	}

	public void OnStop()
	{
		banner.OnStop();
		for( FullAdObj ad : fullAds )
			ad.OnStop();
	}

	public void OnDestroy()
	{
		banner.OnDestroy();
		for( FullAdObj ad : fullAds )
			ad.OnDestroy();
	}
}
