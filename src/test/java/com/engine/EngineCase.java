/*
 * Base for the Robolectric tests. Each test starts a fresh EngineActive, and the Native shadow
 * replaces its native methods with recorders, so the tests compare the calls and events the engine
 * would receive.
 */
package com.engine;

import java.util.*;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;

// EngineActive as the host starts it; its native methods record what the engine receives
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineCase.Native.class)
public abstract class EngineCase {
	ActivityController<EngineActive> controller;
	EngineActive act;

	@Before
	public void start() {
		// The lists are static and outlive a test, so each start empties them.
		Native.calls.clear();
		Native.events.clear();
		controller = Robolectric.buildActivity(EngineActive.class);
		// get() builds the activity without creating it, so the key is in place before onCreate
		// runs.
		controller.get().selfAnalyKey = "UA-1";
		act = controller.setup().get();
	}

	// the n-th entry, waiting up to five seconds for the GL thread
	static <T> T await(List<T> list, int n) throws InterruptedException {
		for( int i = 0; i < 200 && list.size() <= n; i++ )
			Thread.sleep(25);
		// If the list is still short after the wait, get throws IndexOutOfBoundsException.
		return list.get(n);
	}

	static String event(int n) throws InterruptedException {
		EngineEvent e = await(Native.events, n);
		// Formats as "type action id x y z"; floats print with a decimal point, for example 5.0.
		return e.type + " " + e.action + " " + e.id + " " + e.x + " " + e.y + " " + e.z;
	}

	@Implements(EngineActive.class)
	public static class Native extends ShadowActivity {
		/**
		 * Synchronized because the GL thread appends while the test thread reads.
		 */
		static List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		static List<EngineEvent> events = Collections.synchronizedList(new ArrayList<EngineEvent>());

		@Implementation protected void nativeSetPaths(String apkPath) { calls.add("paths"); }
		@Implementation protected void nativeOnCreate() { calls.add("create"); }
		@Implementation protected void nativeOnPause() { calls.add("pause"); }
		@Implementation protected void nativeOnResume() { calls.add("resume"); }
		@Implementation protected void nativeOnDestroy() { calls.add("destroy"); }
		@Implementation protected void nativeInitGL(int w, int h) { calls.add("init " + w + " " + h); }
		@Implementation protected void nativeResize(int w, int h) { calls.add("resize " + w + " " + h); }
		@Implementation protected void nativeDrawIteration() { calls.add("draw"); }
		@Implementation protected void nativeSendEvent(EngineEvent evt) { events.add(evt); }
		@Implementation protected static void nativeOnVideoAdCompleted(boolean bSucc) { calls.add("video " + bSucc); }
		@Implementation protected static void nativeOnInputCompleted(String text) { calls.add("input " + text); }
	}
}
