/*
 * Plain record handed to the native engine: type is TOUCH, ACCELEROMETER or KEY, and x, y, z carry
 * the touch coordinates or the three accelerometer axes.
 */
package com.engine;

public class EngineEvent {
	public static final int TOUCH = 0;
	public static final int ACCELEROMETER = 1;
	public static final int KEY = 2;

	public int type;
	public int action;
	public int id;
	public float x;
	public float y;
	public float z;

	public EngineEvent(int type, int action, int id, float x, float y, float z)
	{
		this.type = type;
		this.action = action;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
