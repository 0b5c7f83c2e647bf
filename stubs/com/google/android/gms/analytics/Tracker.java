// Stand-in for Google Analytics, which no registry here serves: each hit goes to the log.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

	private String mKey;

	public Tracker(String key)
	{
		mKey = key;
	}

	public void send(String screen)
	{
		Log.i("Tracker", mKey + " " + screen);
	}
}
