/*
 * Exercises WDKernel's static helpers and EngineActive's permission and update handling under
 * Robolectric. Results are read from shadows: started intents, alert dialogs, toasts, download
 * requests, alarms and notifications. Downloads keeps the last cursor the download manager hands
 * out, so the test can check that it was closed.
 */
package com.engine;

import static android.Manifest.permission.*;
import static com.engine.EngineActive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;

@Config(shadows = KernelTest.Downloads.class)
public class KernelTest extends EngineCase {

	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		static Cursor cursor;
		@Implementation protected Cursor query(DownloadManager.Query query) { return cursor = super.query(query); }
	}

	Intent started() {
		// Takes the next activity intent started through the application and removes it from the
		// queue.
		return shadowOf(act.getApplication()).getNextStartedActivity();
	}

	Intent shared() {
		// Chooser intents wrap the real send as EXTRA_INTENT.
		return started().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	int downloads() {
		return shadowOf(act.getSystemService(DownloadManager.class)).getRequestCount();
	}

	String[] asked() {
		return shadowOf(act).getLastRequestedPermission().requestedPermissions;
	}

	@Test
	public void newerVersionAsksForStorageAndAGrantOfRequestOneDownloadsAndInstalls() throws Exception {
		// At first start the installed version is not older than the one in cfg.txt, so nothing is
		// asked.
		assertNull(shadowOf(act).getLastRequestedPermission());
		PackageInfo info = act.getPackageManager().getPackageInfo("com.engine", 0);
		info.versionCode = 0;
		shadowOf(act.getPackageManager()).installPackage(info);
		// Restarting with versionCode 0 makes the configured update newer.
		start();
		assertEquals(1, shadowOf(act).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, asked());
		// A denial under code 1 and a grant under code 0 download nothing; only a grant under code
		// 1 enqueues the download.
		act.onRequestPermissionsResult(1, asked(), new int[] { -1 });
		act.onRequestPermissionsResult(0, asked(), new int[] { 0 });
		assertEquals(0, downloads());
		act.onRequestPermissionsResult(1, asked(), new int[] { 0 });
		assertEquals(1, downloads());
		shadowOf(act.getApplication()).clearNextStartedActivities();
		// the host's first download id is 0
		new DownloadBroadcastReceiver().onReceive(act, new Intent().putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Completion opens the downloaded APK for install and closes the query cursor.
		Intent install = started();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("/Download/update.apk"));
		assertTrue(Downloads.cursor.isClosed());
	}

	@Test
	public void askPermissionAsksForTheDeniedOnesOncePerFlag() {
		shadowOf(act.getApplication()).grantPermissions(INTERNET);
		ArrayList<String> list = new ArrayList<>(Arrays.asList(INTERNET, WRITE_EXTERNAL_STORAGE));
		// INTERNET is granted, so only the storage permission is asked.
		act.AskPermission(list, "asked");
		String[] request = asked();
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request);
		act.AskPermission(list, "asked");
		// The same flag asks nothing the second time and leaves the last request unchanged.
		assertSame(request, asked());
	}

	@Test
	public void factsForTheEngine() {
		Locale.setDefault(Locale.CANADA_FRENCH);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1 << 30 is 1073741824 bytes.
		memory.totalMem = 1L << 30;
		shadowOf(act.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(act.getPackageManager()).installPackage(qq);
		assertEquals("fr CA", getCurrentLanguage() + " " + getCountry());
		assertEquals(String.valueOf(ShadowSystem.currentTimeMillis() / 1000), getCurrentNetworkTime());
		assertEquals(1L << 30, GetDeviceMemory());
		assertTrue(C2JIsSupportQQ());
		assertFalse(GooglePlayServicesIsEnable());
		// The test cfg.txt sets moregames_version to 1, and a missing key gives empty text.
		assertEquals(1, GetMoreGamesVersion());
		assertEquals("", GetCfgValue("[missing]"));
	}

	@Test
	public void dialogsAndLinks() {
		showMessageBox("Title", "Hello");
		assertEquals("Hello", message());
		ShowRateDlg("Rate", "Like it?", "https://example.com/rate");
		// Clicking Rate opens the given link.
		clickYes();
		assertEquals("https://example.com/rate", started().getDataString());
		ShowTips("tip");
		assertEquals("tip", ShadowToast.getTextOfLatestToast());
		ShowLoading();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		HideLoading();
		// Hiding dismisses the same dialog that the show opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShowMoreGames();
		assertEquals("https://example.com/moregames", started().getDataString());
	}

	@Test
	public void quitDialogShowsTheAdWhenAskedAndYesFinishes() {
		ShowQuitAd(false);
		assertEquals(0, FullSceneAdShowTimes());
		ShowQuitAd(true);
		// Only the call that asks for the ad raises the count.
		assertEquals(1, FullSceneAdShowTimes());
		assertEquals("Quit?", message());
		clickYes();
		// Yes calls EngineActive.quitApp, after which the activity is finishing.
		assertTrue(act.isFinishing());
	}

	@Test
	public void sharing() {
		ShareApp("/sdcard/shot.png", "Play", "https://example.com");
		Intent send = shared();
		assertEquals("Play https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
		// A file path goes out as a file URI in EXTRA_STREAM.
		assertEquals("file:///sdcard/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		ShareAppFixTool("com.whatsapp");
		send = started();
		// The fixed-tool share targets that package and sends the app's Play Store page.
		assertEquals("com.whatsapp https://play.google.com/store/apps/details?id=com.engine", send.getPackage() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		ShowShareFromScore("I scored 10");
		assertEquals("I scored 10", shared().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void alarmNotifiesAndTheSameIdReplacesIt() {
		SetAlarmTime(3, 60);
		SetAlarmTime(3, 120);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(act.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Both calls use id 3, so the second replaces the first, leaving one alarm at now plus
		// 120000 ms.
		assertEquals(1, alarms.size());
		assertEquals(ShadowSystem.currentTimeMillis() + 120000, alarms.get(0).triggerAtTime);
		new AlarmReceiver().onReceive(act, shadowOf(alarms.get(0).operation).getSavedIntent());
		Notification n = shadowOf(act.getSystemService(NotificationManager.class)).getNotification(3);
		assertEquals(act.getApplicationInfo().icon, n.getSmallIcon().getResId());
		// The notification title is the app label, which these tests see as com.engine.
		assertEquals("com.engine", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the notification opens EngineActive.
		assertEquals(EngineActive.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void gamesWorkOnlyWhenSignedIn() {
		assertFalse(IsLoginGoogle());
		SubmitScore("best", 50);
		ShowLeaderboard("best");
		// The first leaderboard request only signs in and shows nothing, and the score of 50 was
		// dropped.
		assertTrue(IsLoginGoogle());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SubmitScore("best", 30);
		ShowLeaderboard("best");
		// Only the score sent after sign-in, 30, shows.
		assertEquals("Best: 30", message());
		UnLockAchievement("first");
		IncrementAchievement("walker", 5);
		ShowAchievement();
		assertTrue(message().contains("first: unlocked\n"));
		// Achievement changes made while signed in show up on the achievements screen.
		assertTrue(message().contains("walker: 5 steps\n"));
	}
}
