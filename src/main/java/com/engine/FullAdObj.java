/*
 * Contract each full-screen ad meets for AdMgr: showing, visibility, back handling and lifecycle
 * hooks.
 */
package com.engine;

public interface FullAdObj {
	public boolean IsShow();
	public void OnStart();
	public void OnPause();
	public void OnResume();
	public void OnStop();
	public void OnDestroy();
	public void OnBackPress();
	public void OnHome();
	public void Show(boolean show);
}
