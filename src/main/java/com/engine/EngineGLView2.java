/*
 * OpenGL ES 2 surface that is its own renderer, driving the native engine's init, resize and draw
 * on the GL thread. Touches, sensor readings, keys, pause and resume are queued with queueEvent,
 * so each of these native calls runs on that thread.
 */
package com.engine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class EngineGLView2 extends GLSurfaceView implements GLSurfaceView.Renderer {

	private EngineActive mActive;
	private boolean mNewSurface = false;

	public EngineGLView2(EngineActive active)
	{
		super(active);
		mActive = active;
		// GLSurfaceView requires this before setRenderer.
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mNewSurface = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Only the first size after a new surface is an init: created, then 10x20, then 30x40
		// gives "init 10 20" and then "resize 30 40".
		if( mNewSurface )
			mActive.nativeInitGL(w, h);
		else
			mActive.nativeResize(w, h);
		mNewSurface = false;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mActive.nativeDrawIteration();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int i = event.getActionIndex();
		// Only the pointer behind this action is sent, with the masked action code.
		sendEvent(new EngineEvent(EngineEvent.TOUCH, event.getActionMasked(), event.getPointerId(i), event.getX(i), event.getY(i), 0));
		return true;
	}

	public void sendAccelerometer(EngineEvent evt)
	{
		sendEvent(evt);
	}

	public void sendEvent(final EngineEvent evt)
	{
		queueEvent(new Runnable() {
			public void run() {
				mActive.nativeSendEvent(evt);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		queueEvent(new Runnable() {
			public void run() {
				mActive.nativeOnPause();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() {
				mActive.nativeOnResume();
			}
		});
	}
}
