// Stand-in for Google Play games services, which no registry here serves: signs in at once,
// keeps the best score of each leaderboard and the steps of each achievement on the device.
package com.google.android.gms.games;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

public class GamesClient {
	private Activity mActivity;
	private SharedPreferences mPrefs;
	private boolean mConnected = false;

	public GamesClient(Activity activity)
	{
		mActivity = activity;
		mPrefs = activity.getSharedPreferences("games", 0);
	}

	public void connect() { mConnected = true; }
	public boolean isConnected() { return mConnected; }

	public void submitScore(String leaderboardId, long score)
	{
		if( score > mPrefs.getLong(leaderboardId, Long.MIN_VALUE) )
			mPrefs.edit().putLong(leaderboardId, score).apply();
	}

	// achievements: int steps (-1: unlocked); leaderboards: long best score
	public void unlockAchievement(String achievementId)
	{
		mPrefs.edit().putInt(achievementId, -1).apply();
	}

	public void incrementAchievement(String achievementId, int numSteps)
	{
		int steps = mPrefs.getInt(achievementId, 0);
		if( steps >= 0 )
			mPrefs.edit().putInt(achievementId, steps + numSteps).apply();
	}

	public void showLeaderboard(String leaderboardId)
	{
		show(leaderboardId, "Best: " + mPrefs.getLong(leaderboardId, 0));
	}

	public void showAchievements()
	{
		String text = "";
		for( Map.Entry<String, ?> e : mPrefs.getAll().entrySet() )
			if( e.getValue() instanceof Integer )
				text += e.getKey() + ": " + ((Integer)e.getValue() < 0 ? "unlocked" : e.getValue() + " steps") + "\n";
		show("Achievements", text);
	}

	private void show(String title, String text)
	{
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text).setPositiveButton("OK", null).show();
	}
}
