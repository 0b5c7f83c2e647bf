/*
 * Checks the engine's side of EngineActive by reading the Native recorders: start-up order, GL
 * surface calls, touch, accelerometer and key routing, and the text input dialog.
 */
package com.engine;

import static com.engine.EngineActive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.*;

import android.hardware.*;
import android.text.InputType;
import android.view.*;
import android.widget.EditText;

public class EngineTest extends EngineCase {

	@Test
	public void startGivesTheApkPathBeforeCreateAndTheViewDrawsAndHandsOnTouchesAndPause() throws Exception {
		assertEquals(View.GONE, act.layout.getChildAt(1).getVisibility());
		EngineGLView2 view = (EngineGLView2)act.layout.getChildAt(0);
		// Waits for paths, create and resume so that the later calls land after them.
		await(Native.calls, 2);
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 10, 20);
		view.onSurfaceChanged(null, 30, 40);
		view.onDrawFrame(null);
		// ACTION_UP is masked action 1, from pointer 0 at (5, 6).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
		assertEquals("0 1 0 5.0 6.0 0.0", event(0));
		controller.pause();
		// Entry 6 is the pause queued on the GL thread.
		await(Native.calls, 6);
		assertEquals("[paths, create, resume, init 10 20, resize 30 40, draw, pause]", Native.calls.toString());
	}

	@Test
	public void accelerometerReachesTheEngineWhileEnabled() throws Exception {
		ShadowSensorManager sensors = shadowOf(act.getSystemService(SensorManager.class));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(sensor);
		enableAccelerometer();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 1, 2, 3 }).build());
		assertEquals("1 0 0 1.0 2.0 3.0", event(0));
		// Pausing the activity detaches the listener, and resuming reattaches it while enabled.
		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		assertFalse(sensors.getListeners().isEmpty());
		disableAccelerometer();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void backGoesToTheEngineUnlessAFullAdShowsAndMenuIsSwallowed() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With no full ad showing, back reaches the engine as the first event.
		assertEquals("2 0 4 0.0 0.0 0.0", event(0));
		((Facebook)WDKernel.adMgr.fullAds.get(0)).listener.onInterstitialDisplayed(null);
		// Once the full ad reports it is displayed, back goes to it. The next engine event is the
		// accelerometer, so neither back nor menu reached the engine.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		act.sendAccelerometer(new EngineEvent(EngineEvent.ACCELEROMETER, 0, 0, 0, 0, 0));
		assertEquals("1 0 0 0.0 0.0 0.0", event(1));
	}

	ViewGroup inputDlg(boolean password) {
		ShowInputDlg("abc", password);
		ShadowLooper.idleMainLooper();
		// Returns the container whose child 0 is the edit box and whose child 1 is the button row.
		return (ViewGroup)ShadowAlertDialog.getLatestAlertDialog().findViewById(2215).getParent();
	}

	@Test
	public void inputDialogHandsTheTextOnOkOnly() {
		ViewGroup dlg = inputDlg(true);
		EditText edit = (EditText)dlg.getChildAt(0);
		assertEquals("abc", edit.getText().toString());
		// A password dialog adds the password variation to plain text.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		edit.setText("xyz");
		((ViewGroup)dlg.getChildAt(1)).getChildAt(0).performClick();
		((ViewGroup)inputDlg(false).getChildAt(1)).getChildAt(1).performClick();
		// The second dialog's other button closes it without sending text.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Only the OK of the first dialog reached the engine, with the edited text.
		assertEquals("[paths, create, resume, input xyz]", Native.calls.toString());
	}
}
