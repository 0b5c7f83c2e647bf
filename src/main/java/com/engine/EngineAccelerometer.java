/*
 * Forwards accelerometer readings to EngineActive.sendAccelerometer while registered: enable
 * attaches this listener at the game rate, and disable detaches it.
 */
package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class EngineAccelerometer implements SensorEventListener {

	private EngineActive mActive;
	private SensorManager mManager;

	public EngineAccelerometer(EngineActive active)
	{
		mActive = active;
		mManager = (SensorManager)active.getSystemService(Context.SENSOR_SERVICE);
	}

	public void enable()
	{
		mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable()
	{
		mManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each reading becomes an ACCELEROMETER event with action and id 0 and values 0 to 2 as x,
		// y, z, so readings (1, 2, 3) give "1 0 0 1.0 2.0 3.0" in the tests.
		mActive.sendAccelerometer(new EngineEvent(EngineEvent.ACCELEROMETER, 0, 0, event.values[0], event.values[1], event.values[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
