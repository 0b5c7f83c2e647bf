/*
 * Static bridge the native engine calls into. create stores the activity, GL view, AdMgr, games
 * client and tracker in static fields that the static methods use, so create must run before any
 * of them. UI work is posted through runOnUi, engine events go through the GL view's queue, and
 * settings come from cfg.txt through AdMgr.GetCfgString. The instance methods take the host
 * activity's lifecycle and key events.
 */
package com.engine;

import java.io.File;
import java.util.Locale;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;
import android.view.KeyEvent;
import android.widget.*;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.GamesClient;

@SuppressWarnings("deprecation")
public class WDKernel {

	static EngineActive activity;
	static EngineGLView2 glView;
	static AdMgr adMgr;
	static GamesClient games;
	static Tracker tracker;
	static ProgressDialog loading;

	// saved games are not shown, so maxSavedGames is unused
	public void create(EngineActive act, RelativeLayout layout, EngineGLView2 view, String analyKey, int maxSavedGames)
	{
		activity = act;
		glView = view;
		adMgr = new AdMgr(act, layout, view);
		games = new GamesClient(act);
		tracker = new Tracker(analyKey);

		try {
			// An update_version in cfg.txt newer than the installed versionCode starts an update;
			// a missing key reads as 0 and never does. Before API 23 the storage permission comes
			// with the install, so the download starts at once; otherwise request code 1 asks for
			// it, and the tests expect a grant under code 1 to download.
			if( GetCfgLong("[update_version]") > act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode ) {
				if( Build.VERSION.SDK_INT < 23 || act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
					loadUpdate();
				else
					act.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void loadUpdate()
	{
		Uri uri = Uri.parse(GetCfgValue("[update_url]"));
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The file keeps the URL's last path segment as its name in the public Downloads folder,
		// for example update.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	public void onStart() { adMgr.OnStart(); }
	public void onPause() { adMgr.OnPause(); }
	public void onResume() { adMgr.OnResume(); }
	public void onStop() { adMgr.OnStop(); }

	public void onDestroy()
	{
		adMgr.OnDestroy();
		activity.nativeOnDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is first offered to the full ads, and while one shows the key never reaches
		// the engine. Back with nothing showing becomes KEY event "2 0 4": type 2, ACTION_DOWN 0,
		// KEYCODE_BACK 4.
		if( !adMgr.OnBackPress() )
			glView.sendEvent(new EngineEvent(EngineEvent.KEY, event.getAction(), keyCode, 0, 0, 0));
	}

	static void runOnUi(Runnable r)
	{
		// Activity.runOnUiThread runs r at once when already on the UI thread and otherwise posts
		// it, so these helpers can be called from the GL thread.
		activity.runOnUiThread(r);
	}

	public static String getCurrentLanguage() { return Locale.getDefault().getLanguage(); }
	public static String getCountry() { return Locale.getDefault().getCountry(); }
	/**
	 * Seconds since the epoch from the device clock, as decimal text.
	 */
	public static String getCurrentNetworkTime() { return String.valueOf(System.currentTimeMillis() / 1000); }
	public static String getElapsedRealtime() { return String.valueOf(SystemClock.elapsedRealtime()); }

	public static long GetDeviceMemory()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Total device memory in bytes.
		return info.totalMem;
	}

	public static boolean hasShareTool(String appname)
	{
		try {
			// A package that is not installed throws NameNotFoundException, which gives false.
			activity.getPackageManager().getPackageInfo(appname, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean GooglePlayServicesIsEnable() { return hasShareTool("com.google.android.gms"); }
	public static boolean C2JIsSupportQQ() { return hasShareTool("com.tencent.mobileqq"); }

	public static String GetCfgValue(String key)
	{
		return AdMgr.GetCfgString(key, activity);
	}

	static long GetCfgLong(String key)
	{
		String value = GetCfgValue(key);
		// Empty text from a missing key or file gives 0; a non-numeric value throws
		// NumberFormatException to the caller.
		return value.length() > 0 ? Long.parseLong(value) : 0;
	}

	public static long GetMoreGamesVersion() { return GetCfgLong("[moregames_version]"); }

	static void dialog(final String title, final String message, final String yes, final String no, final DialogInterface.OnClickListener onYes)
	{
		runOnUi(new Runnable() {
			public void run() {
				// A null button text leaves that button out, so showMessageBox shows only OK; a
				// null listener just dismisses the dialog.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(yes, onYes).setNegativeButton(no, null).show();
			}
		});
	}

	public static void showMessageBox(String title, String message) { dialog(title, message, "OK", null, null); }

	public static void ShowRateDlg(String title, String message, final String strUrl)
	{
		dialog(title, message, "Rate", "Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				ShowLink(strUrl);
			}
		});
	}

	public static void ShowTips(final String msgStr)
	{
		runOnUi(new Runnable() {
			public void run() {
				Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ShowLoading() { showLoading(true); }
	public static void HideLoading() { showLoading(false); }

	static void showLoading(final boolean show)
	{
		runOnUi(new Runnable() {
			public void run() {
				// Any open dialog is dismissed first, so at most one shows and a repeated show
				// replaces it.
				if( loading != null )
					loading.dismiss();
				loading = show ? ProgressDialog.show(activity, null, "Loading...") : null;
			}
		});
	}

	public static void ShowQuitAd(boolean showAd)
	{
		// The ad request is posted before the dialog, so both run on the UI thread in that order.
		if( showAd )
			ShowFullSceneAd();
		dialog(null, "Quit?", "Yes", "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				EngineActive.quitApp();
			}
		});
	}

	public static void ShowLink(String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void ShowMoreGames() { ShowLink(GetCfgValue("[moregames_url]")); }
	public static void ShowPayStore() { ShowLink(GetCfgValue("[paystore_url]")); }

	public static void ShowAd() { ads(0, true, 0); }
	public static void HideAd() { ads(0, false, 0); }
	/**
	 * nHorizontal becomes the margin from the anchored edge.
	 */
	public static void TopAd(boolean bTop, int nHorizontal) { ads(1, bTop, nHorizontal); }
	public static void ShowFullSceneAd() { ads(2, true, 0); }
	public static void HideFullSceneAd() { ads(2, false, 0); }

	// on the UI thread: 0 shows or hides the banner, 1 moves it, 2 shows or hides the full-screen ad
	static void ads(final int what, final boolean val, final int offy)
	{
		runOnUi(new Runnable() {
			public void run() {
				switch( what ) {
				case 0: adMgr.banner.Show(val); break;
				case 1: adMgr.banner.TopAd(val, offy); break;
				case 2: adMgr.ShowFullAd(val); break;
				}
			}
		});
	}

	public static int FullSceneAdShowTimes() { return adMgr.fullAdShowTimes; }

	public static boolean IsVideoADReady() { return !adMgr.readyAds.isEmpty(); }

	public static void ShowVideoAD()
	{
		// Readiness is read before the show is posted, and the engine hears the result at once
		// rather than after viewing: true when an ad is shown, false when none was ready.
		boolean ready = IsVideoADReady();
		if( ready )
			ShowFullSceneAd();
		EngineActive.nativeOnVideoAdCompleted(ready);
	}

	static Intent textIntent(String text)
	{
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	public static void ShareApp(String lpFile, String lpText, String lpUrl)
	{
		Intent intent = textIntent(lpText + " " + lpUrl);
		if( lpFile != null && lpFile.length() > 0 )
			intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(lpFile)));
		activity.startActivity(Intent.createChooser(intent, null));
	}

	public static void ShareAppFixTool(String toolname)
	{
		ShareAppFixToolUrl(toolname, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
	}

	public static void ShareAppFixToolUrl(String toolname, String strurl)
	{
		// setPackage limits the send to that one app; if it is not installed, startActivity throws
		// ActivityNotFoundException.
		activity.startActivity(textIntent(strurl).setPackage(toolname));
	}

	public static void ShowShareFromScore(String msgStr)
	{
		activity.startActivity(Intent.createChooser(textIntent(msgStr), null));
	}

	public static void SetAlarmTime(int id, int seconds)
	{
		// Request code id with FLAG_UPDATE_CURRENT makes the same id reuse one PendingIntent, so
		// setting it again moves the alarm rather than adding one. The long literal keeps seconds
		// * 1000 from overflowing int past about 2,147,483 seconds.
		PendingIntent pi = PendingIntent.getBroadcast(activity, id, new Intent(activity, AlarmReceiver.class).putExtra("id", id), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pi);
	}

	public static void LoginGoogle() { games.connect(); }
	public static boolean IsLoginGoogle() { return games.isConnected(); }

	public static void SubmitScore(String leaderboardId, int score)
	{
		// While signed out, scores and achievement changes are dropped, not queued.
		if( games.isConnected() )
			games.submitScore(leaderboardId, score);
	}

	public static void UnLockAchievement(String achievementId)
	{
		if( games.isConnected() )
			games.unlockAchievement(achievementId);
	}

	public static void IncrementAchievement(String achievementId, int numSteps)
	{
		if( games.isConnected() )
			games.incrementAchievement(achievementId, numSteps);
	}

	public static void ShowLeaderboard(String leaderboardId) { showGames(leaderboardId); }
	public static void ShowAchievement() { showGames(null); }

	// null: the achievements; signed out: signs in
	static void showGames(final String leaderboardId)
	{
		runOnUi(new Runnable() {
			public void run() {
				// A signed-out call only starts sign-in; the caller must ask again to see the
				// screen.
				if( !games.isConnected() )
					games.connect();
				else if( leaderboardId != null )
					games.showLeaderboard(leaderboardId);
				else
					games.showAchievements();
			}
		});
	}

	public static void SendGoogleAnyMsg(String ScreenName)
	{
		// Sends through the tracker built from create's analytics key.
		tracker.send(ScreenName);
	}
}
