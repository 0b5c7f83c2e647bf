/*
 * Hosts the game in one Android activity. onCreate builds a full-screen RelativeLayout around an
 * EngineGLView2, gives native code the storage and APK paths, starts the native engine, and then
 * creates a WDKernel with the same layout and view. Lifecycle, key, activity-result and permission
 * callbacks are passed on to the GL view, the accelerometer and the kernel. Native code calls back
 * through the static methods, which go either through the static engineActive reference or
 * straight to static WDKernel methods, so those calls rely on onCreate having run. Text input
 * asked for by native code is posted to a main-thread handler that shows a dialog and returns the
 * text through nativeOnInputCompleted.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EngineActive extends Activity {
	
	/**
	 * Set in onCreate to the current activity. Every static bridge that forwards to an instance
	 * method dereferences it, so those calls need onCreate to have run first.
	 */
	public static EngineActive engineActive = null;
	private static EngineAccelerometer accelerometer;
	private EngineGLView2 mGLView;
	
	/**
	 * Remembers whether native code turned the accelerometer on, so onPause and onResume toggle
	 * the sensor only when it is wanted. onCreate resets it to false.
	 */
	private static boolean enableAccelerometer;
	/**
	 * Cached once per process: onCreate and setPackageName each fill it only while it is still
	 * null.
	 */
	private static String packageName = null;
	/**
	 * Static, so the kernel is shared across activity instances; onCreate makes a new one only
	 * when it is null.
	 */
	protected static WDKernel mWDKernel = new WDKernel();
	RelativeLayout layout;
	
    /**
     * Both values are passed unchanged to mWDKernel.create, so they stay null and 0 unless a
     * subclass assigns them before onCreate reaches that call.
     */
    protected String selfAnalyKey = null;
	protected int MaxNumberOfSavedGamesToShow = 0;
	
	@SuppressLint({ "HandlerLeak", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		if( packageName == null )
			packageName = getApplication().getPackageName();
		
		if( mWDKernel == null )
			mWDKernel = new WDKernel();
		
		// Created in onCreate on the main thread, so its messages run on that thread's looper.
		// Message 1 carries the initial text in obj and the password flag in arg1 (1 means true),
		// as packed by ShowInputDlg.
		showInputHandle = new Handler() { 
	        @Override
	        public void handleMessage(Message msg) { 
	            switch (msg.what) { 
	                case 1: 
	                	showInputDlg((String)msg.obj, msg.arg1 == 1);
	                     break;
	            }
	        } 
	    };
	    
		super.onCreate(savedInstanceState);
		// Setup
		engineActive = this;
		enableAccelerometer = false;
		accelerometer = new EngineAccelerometer(this);
		
		// Native code gets the external storage root first, before the view or the native engine
		// exists.
		nativeEnvJ2C( Environment.getExternalStorageDirectory().getAbsolutePath() );
		
		// Create the gl view
		layout = new RelativeLayout(this);
		mGLView = new EngineGLView2(this);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	layout.addView(mGLView,lp2);
    	setContentView(layout);
		// Now set up the native engine and the kernel
		setPackageName();
		nativeOnCreate();
		
		mWDKernel.create(this,layout, mGLView,selfAnalyKey,MaxNumberOfSavedGamesToShow);
		
		// And focus
		mGLView.requestFocus();
	}
	
	private Handler showInputHandle = null; 
	
	@Override
	protected void onPause() {
		super.onPause();
		if( mGLView != null )
			mGLView.onPause();
		// Disabled only when native code had enabled it; onResume re-enables it under the same
		// flag.
		if( enableAccelerometer )
			accelerometer.disable();

		if( mWDKernel != null)
			mWDKernel.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// the gl view
		if( mGLView != null )
			mGLView.onResume();
		if( enableAccelerometer )
			accelerometer.enable();
		
		if( mWDKernel != null)
			mWDKernel.onResume();
	}
	
    @Override
	public void onDestroy() {
    	if( mWDKernel != null)
			mWDKernel.onDestroy();
    	
    	super.onDestroy();
    	
    	// Kernel teardown and the framework's onDestroy run first. After a 450 ms pause the whole
    	// process ends, so static fields such as engineActive, mWDKernel and packageName start
    	// from scratch on the next launch; an interrupt only cuts the pause short.
    	try {
			Thread.sleep(450);
		} catch (InterruptedException e) {
		}
		System.exit(0);
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		
		if( mWDKernel != null)
			mWDKernel.onStart();
	}

    @Override
	protected void onStop() {
		super.onStop();
		
		if( mWDKernel != null)
			mWDKernel.onStop();
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( mWDKernel != null)
			mWDKernel.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Back is forwarded to the kernel and reported as handled without calling super, so the
	 * activity's default back handling is not started from here. Every key other than back and
	 * menu goes to super, and its result is returned.
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) 
	{
		boolean isHandled = true;
		if(KeyEvent.KEYCODE_BACK == pKeyCode)
        {
			if( mWDKernel != null)
				mWDKernel.onKeyDown(pKeyCode, pKeyEvent);
        }
        else if(KeyEvent.KEYCODE_MENU == pKeyCode)
        {
        	// the menu key is swallowed
        }
        else
        	isHandled = super.onKeyDown(pKeyCode, pKeyEvent);
		return isHandled;
	}

	/**
	 * Looks up the installed APK's sourceDir for this package and passes it to nativeSetPaths. If
	 * the package manager cannot find the package, the RuntimeException aborts onCreate.
	 */
	protected void setPackageName()
	{
		if( packageName == null )
			packageName = getApplication().getPackageName();
		
		PackageManager packMgmr = getApplication().getPackageManager();
		ApplicationInfo applicationInfo;
		try 
		{
			applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		String apkFilePath = applicationInfo.sourceDir;
		
		Log.w("apk path", apkFilePath);
		nativeSetPaths(apkFilePath);
	}
	
	public void sendAccelerometer(EngineEvent lastEvent)
	{
		if( mGLView!=null )
			mGLView.sendAccelerometer(lastEvent);
	}
	
	/**
	 * Static, and it uses the accelerometer created in onCreate. The flag also makes onResume
	 * re-enable the sensor after a pause.
	 */
	public static void enableAccelerometer()
	{
		enableAccelerometer = true;
		accelerometer.enable();
	}
	
	public static void disableAccelerometer()
	{
		enableAccelerometer = false;
		accelerometer.disable();
	}
	
	public static void quitApp()
	{
		engineActive.finish();
	}
	
	public static String getAppPackageName() {
		return packageName;
	}
	
	public static String getCurrentLanguage() {
		return WDKernel.getCurrentLanguage();
	}
	
	public static String getCountry() {
		return WDKernel.getCountry();
	}
	
	/**
	 * Returns "googleplay" through GetPublishPlatformStr unless a subclass overrides that method.
	 */
	public static String GetPublishPlatform()
	{
		return engineActive.GetPublishPlatformStr();
	}
	
	protected String GetPublishPlatformStr()
	{
		return "googleplay";
	}
	
	/**
	 * Facebook support, login and logout go to instance hooks that are empty here, with
	 * IsSupportFacebook returning false; a subclass overrides them to act.
	 */
	public static boolean C2JIsSupportFacebook()
	{
		return engineActive.IsSupportFacebook();
	}

	public static void C2JFBLogout()
	{
		engineActive.FacebookLogout();
	}
	public static void C2JFBLogin()
	{
		engineActive.FacebookLogin();
	}
	
	protected void FacebookLogout()
	{
		
	}
	
	protected void FacebookLogin()
	{
		
	}
	
	protected boolean IsSupportFacebook()
	{
		return false;
	}
	
	/**
	 * Every method from here down to IsLoginGoogle only forwards to a static WDKernel method,
	 * except C2JLoginQQ and C2JShareQQ, which call the empty LoginQQ and ShareQQ hooks on
	 * engineActive.
	 */
	public static boolean GooglePlayServicesIsEnable()
	{
		return WDKernel.GooglePlayServicesIsEnable();
	}
	
	public static String getCurrentNetworkTime() {
		return WDKernel.getCurrentNetworkTime();
	}
	
	public static String getElapsedRealtime() {
		return WDKernel.getElapsedRealtime();
	}
	
	public static void ShowMoreGames()
	{
		WDKernel.ShowMoreGames();
	}
	
	public static void showMessageBox(String title, String message) {
		WDKernel.showMessageBox(title,message);
	}
	
	public static void ShowLink(String url) {
		WDKernel.ShowLink(url);
	}
	
	public static void ShowRateDlg(String title,String message,String strUrl)
	{
		WDKernel.ShowRateDlg(title,message,strUrl);
	}
	
	public static void ShowAd()
	{
		WDKernel.ShowAd();
	}
	public static void HideAd()
	{
		WDKernel.HideAd();
	}
	
	public static void TopAd(boolean bTop,int nHorizontal)
	{
		WDKernel.TopAd(bTop,nHorizontal);
	}
	
	public static long GetMoreGamesVersion()
	{
		return WDKernel.GetMoreGamesVersion();
	}
	
	public static String GetCfgValue(String key)
	{
		return WDKernel.GetCfgValue(key);
	}
	
	public static void ShowQuitAd(boolean showAd)
	{
		WDKernel.ShowQuitAd(showAd);
	}
	
	public static boolean IsVideoADReady()
	{
		return WDKernel.IsVideoADReady();
	}
	
	public static void ShowVideoAD()
	{
		WDKernel.ShowVideoAD();
	}
	
	public static void ShowLoading()
	{
		WDKernel.ShowLoading();
	}
	public static void HideLoading()
	{
		WDKernel.HideLoading();
	}
	public static void ShowPayStore()
	{
		WDKernel.ShowPayStore();
	}
	
	public static long GetDeviceMemory()
	{
		return WDKernel.GetDeviceMemory();
	}
	
	public static void ShareAppFixTool(String toolname)
	{
		WDKernel.ShareAppFixTool(toolname);
	}
	public static void ShareAppFixToolUrl(String toolname,String strurl)
	{
		WDKernel.ShareAppFixToolUrl(toolname,strurl);
	}
	
	public static void SetAlarmTime(int id,int seconds)
	{
		WDKernel.SetAlarmTime(id, seconds);
	}
	
	public static boolean C2JIsSupportQQ()
	{
		return WDKernel.C2JIsSupportQQ();
	}
	
	public static void C2JLoginQQ()
	{
		engineActive.LoginQQ();
	}
	
	public void LoginQQ()
	{
		
	}
	
	public void ShareQQ()
	{
		
	}
	
	public static void C2JShareQQ()
	{
		engineActive.ShareQQ();
	}
	
	
	public static void ShareApp(String lpFile,String lpText,String lpUrl)
	{
		WDKernel.ShareApp(lpFile, lpText, lpUrl);
	}
	

	public static void ShowShareFromScore(String msgStr)
	{
		WDKernel.ShowShareFromScore(msgStr);
	}
	
	public static boolean hasShareTool(String appname)
	{
		return WDKernel.hasShareTool(appname);
	}
	
	public static void ShowTips(String msgStr)
	{
		WDKernel.ShowTips(msgStr);
	}
	
	public static void ShowFullSceneAd()
	{
		WDKernel.ShowFullSceneAd();
	}
	
	public static void HideFullSceneAd()
	{
		WDKernel.HideFullSceneAd();
	}
	
	public static int FullSceneAdShowTimes()
	{
		return WDKernel.FullSceneAdShowTimes();
	}
	
	//ShowLeaderboard
	public static void ShowLeaderboard(String leaderboardId)
	{
		WDKernel.ShowLeaderboard(leaderboardId);
	}
	public static void ShowAchievement()
	{
		WDKernel.ShowAchievement();
	}
	//submitScore
	
	public static void SubmitScore(String leaderboardId, int score)
	{
		WDKernel.SubmitScore(leaderboardId, score);
	}
	//unLockAchievement
	public static void UnLockAchievement(String achievementId)
	{
		WDKernel.UnLockAchievement(achievementId);
	}
	//increamentAchievement
	public static void IncrementAchievement(String achievementId, int numSteps)
	{
		WDKernel.IncrementAchievement(achievementId, numSteps);
	}
	
	public static void LoginGoogle() {
		WDKernel.LoginGoogle();
	}
	
	public static void SendGoogleAnyMsg(String ScreenName)
	{
		WDKernel.SendGoogleAnyMsg(ScreenName);
	}
	
	public static boolean IsLoginGoogle()
	{
		return WDKernel.IsLoginGoogle();
	}
	
	/**
	 * Only request code 1 is acted on, and only the first result is checked: when that permission
	 * is granted the kernel's loadUpdate runs. An empty result array, as when the request is
	 * cancelled, a denial, or any other code does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode)
		{
		case 1:
			if( grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED )
				mWDKernel.loadUpdate();
			break;
		}
	}
	
	
	
	/**
	 * From API 23 on, requests whichever permissions in arr are currently denied; below that,
	 * nothing happens. With a non-empty OnceFlagFileName, the request is made only when a hidden
	 * file of that name in the app's files directory does not exist yet. The file is written
	 * first, so later calls skip the request. If writing it throws, ask stays false and nothing is
	 * requested.
	 */
	@SuppressLint("NewApi")
	protected void AskPermission(ArrayList<String> arr,String OnceFlagFileName)
	{
		if( Build.VERSION.SDK_INT >= 23 )
		{
			boolean ask = false;			
			if( OnceFlagFileName != null && OnceFlagFileName.length() != 0 ) 
			{
				
			    try {
			    	File f = new File(this.getFilesDir().getPath() + "/." + OnceFlagFileName);
			    	if( !f.exists() )
			    	{
						OutputStream os = new FileOutputStream( f );
						String buf = " ";
						os.write( buf.getBytes(), 0, buf.length() );
						os.close();
						ask = true;
			    	}
			    }
			    catch( Exception e )
			    {
			    	e.printStackTrace();
			    }

			}
			else
				ask = true;
			
			if( ask )
			{
				// Two passes: the first counts denied permissions to size the array, and the
				// second fills it. For arr = [A, B, C] with only B denied, realCount is 1 and tmp
				// is [B]. The index bound keeps the fill inside tmp if a permission's state
				// changes between the passes.
				int count = arr.size();		
				int realCount = 0;
				for(int n=0; n<count; n++)
				{
					String permission = arr.get(n);
					if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED )
						realCount++;
				}
				if( realCount > 0 )
				{
					int index = 0;
					String[] tmp = new String[realCount];
					for(int n=0; n<count && index<realCount; n++)
					{
						String permission = arr.get(n);
						if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED )
						{
							tmp[index++] = permission;
						}
					}
					requestPermissions(tmp,0);
				}
			}
		}
	}
	
	/**
	 * Can be called from any thread. It only packs the text and password flag into a message for
	 * the main-thread handler, which then calls showInputDlg.
	 */
	public static void ShowInputDlg(String tex,boolean password)
	{
		Message msg = engineActive.showInputHandle.obtainMessage(); 
		msg.what = 1;
		msg.arg1=password ? 1 : 0;
		msg.obj=tex;
	    engineActive.showInputHandle.sendMessage(msg); 
	}
	
	/**
	 * Builds a dialog with an EditText at the top, prefilled with tex, and a row of OK and Cancel
	 * buttons below it. OK passes the current text to nativeOnInputCompleted and closes the
	 * dialog. Cancel, or the back key, closes it without telling native code. Touches outside the
	 * dialog are ignored.
	 */
	public void showInputDlg(String tex,boolean password)
	{
		final AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(true).setIcon( this.getApplicationInfo().icon ).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if( dlg != null )
		{
			dlg.show();
			// let the dialog take focus and show the soft keyboard
			dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			RelativeLayout layout = new RelativeLayout(this);
			
			float scale = getResources().getDisplayMetrics().density;
			
			final EditText editText = new EditText(this);
			// This id is what the button row's BELOW rule refers to, keeping the buttons under the
			// text field.
			editText.setId(2215);
			int type = InputType.TYPE_CLASS_TEXT;
			// The password variation masks the typed text.
			if( password )
				type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
			
			editText.setInputType(type);
			editText.setText(tex);
			
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(editText,lp2);
			
			
			RelativeLayout layout2 = new RelativeLayout(this);
			Button ok = new Button(this);
			ok.setText("  OK  ");
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( editText != null )
						EngineActive.nativeOnInputCompleted(editText.getText().toString());
					dlg.dismiss();
				}
			});
			lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layout2.addView(ok,lp2);
			
			
			Button cancel = new Button(this);
			cancel.setText("Cancel");
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// Cancel sits 100 dp to the right of the row start, rounded to pixels: at density 2.0,
			// (int)(200.5) gives 200 px. Both buttons share the row's top edge.
			lp2.leftMargin = (int)(100 * scale + 0.5);
			layout2.addView(cancel,lp2);
			
			lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.BELOW, 2215);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(layout2,lp2);
			
			dlg.setContentView(layout);
		}
	}

	/**
	 * The obb queries go through engineActive to hooks that report no download needed, status 0
	 * and progress 0, unless a subclass overrides them.
	 */
	public static boolean NeedDownloadObbFile()
	{
		return engineActive.needDownloadObbFile();
	}
	
	public static int GetObbStatus()
	{
		return engineActive.getObbStatus();
	}
	
	public static int GetObbProgress()
	{
		return engineActive.getObbProgress();
	}
	
	protected boolean needDownloadObbFile()
	{
		return false;
	}
	protected int getObbStatus()
	{
		return 0;
	}
	protected int getObbProgress()
	{
		return 0;
	}
	
	/** functions that are implemented in JNI / C++
	*/
	public native void nativeEnvJ2C( String extPath );
	
	/**
	 * Receives the APK path found by setPackageName.
	 */
	private native void nativeSetPaths(String apkPath);
	public native void nativeOnCreate();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeOnDestroy();
	
	public native void nativeInitGL(int w, int h);
	public native void nativeDrawIteration();
	public native void nativeResize(int w, int h);
	public native void nativeSendEvent(EngineEvent evt);
	public native void nativeGetStatus(GLViewStatus status);
	public native void nativeReloadUseData();
	
	public native static void nativeGetSerialResult(String orderId,int result,byte[] data);
	public native static boolean nativeQueryCodeValid(String code);
	public native static void nativeQQLoginFinish();
	public native static void nativeQQShareFinish();
	public native static void nativeOnVideoAdCompleted(boolean bSucc);
	public native static void nativeOnMMStore(String id,boolean success,String error);
	/**
	 * Called by the input dialog's OK button with the entered text.
	 */
	public native static void nativeOnInputCompleted(String text);
	
	public native int nativeBuyItem(String itemId,String orderId,String error);
	public native static void nativeOnUniPayStore(String sInfo);
	public native static String EnCodeOrderInfo(String sInfo);
	public native int CheckOrderResult(String result,String sign);
	public native static int nativeGetSerialVerion();
	
	public native void nativeFBFetchSuccess();
	public native void nativeFBShareSuccess();
	public native void nativeFBInviteSuccess(int count);
	
	
	
	protected native void nativeSetMainObbPaths(String obbPath);
	protected native void nativeSetPatchObbPaths(String obbPath);
}
