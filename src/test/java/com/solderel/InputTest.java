/*
 * Feeds synthetic touch, key and controller events to JupiterActivity and checks the Engine calls
 * they produce. Touches reach the engine as (id, y, x): a touch at x 10, y 20 gives
 * EngineTouchDown(0, 20, 10). With the multitouch feature present, pointers are tracked by id, and
 * downs or ups are synthesised when an event's ids differ from the tracked ones. Without it, every
 * touch is pointer 0. Controller state is not pushed to the engine; it is compared on each
 * refreshController poll.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bda.controller.Controller;

import engine.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/** A touch event whose pointers have these ids, at (x, y) each. */
	private static MotionEvent touch(int action, int[] ids, int... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int pointer(int action, int index) {
		// Packs the pointer index into the action's upper bits, as Android does for pointer down
		// and up. For example, ACTION_POINTER_DOWN (5) with index 1 gives 5 | 1 << 8 = 261.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	private static boolean keyDown(JupiterActivity activity, int keyCode) {
		// The return value says whether the activity consumed the key.
		return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void multitouchPointersReachTheEngineWithMissingOnesSynthesised() throws Exception {
		// The multitouch feature is set before launching.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		JupiterActivity activity = StartGame.launch().get();
		// With touch input disabled, onTouchEvent returns false and sends nothing: the expected
		// list below has no entry from this touch.
		JupiterActivity.enableTouchInput(false);
		Engine.clear();
		assertFalse(activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 10, 20)));
		JupiterActivity.enableTouchInput(true);

		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 10, 20)));
		// Only pointer 1 moves, from x 30 to 31, so a single move is reported. The pointer-up at
		// index 0 lifts id 0, and the final up lifts id 1.
		activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), new int[] { 0, 1 }, 10, 20, 30, 40));
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 0, 1 }, 10, 20, 31, 40));
		activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 0), new int[] { 0, 1 }, 10, 20, 31, 40));
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, new int[] { 1 }, 31, 40));
		assertEquals(Arrays.asList("EngineTouchDown(0, 20, 10)", "EngineTouchDown(1, 40, 30)", "EngineTouchMove(1, 40, 31)",
				"EngineTouchUp(0, 20, 10)", "EngineTouchUp(1, 40, 31)"), Engine.calls());

		// Tracked [p0, null, p2] and an event with ids {0, 1}: 1 comes down, 2 goes up.
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 1, 1));
		// After this event the tracked ids are 0 and 2.
		activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), new int[] { 0, 2 }, 1, 1, 3, 3));
		Engine.clear();
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 0, 1 }, 1, 1, 5, 5));
		// The synthesised down of id 1 is sent before the synthesised up of id 2.
		assertEquals(Arrays.asList("EngineTouchDown(1, 5, 5)", "EngineTouchUp(2, 3, 3)"), Engine.calls());
		Engine.clear();
		activity.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, new int[] { 0, 1 }, 1, 1, 5, 5));
		// Cancel lifts every tracked pointer, here id 1 and then id 0, each at its last position.
		assertEquals(Arrays.asList("EngineTouchUp(1, 5, 5)", "EngineTouchUp(0, 1, 1)"), Engine.calls());
	}

	@Test
	public void withoutMultitouchEveryTouchIsPointerZero() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		JupiterActivity.enableTouchInput(true);
		Engine.clear();
		// Without multitouch, pointer id 3 is reported as 0.
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 3 }, 10, 20));
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 3 }, 11, 20));
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, new int[] { 3 }, 11, 20));
		assertEquals(Arrays.asList("EngineTouchDown(0, 20, 10)", "EngineTouchMove(0, 20, 11)", "EngineTouchUp(0, 20, 11)"),
				Engine.calls());
	}

	@Test
	public void keysAreMappedForTheEngine() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		Engine.clear();
		// Menu, back and delete are consumed and forwarded with their key codes, 82, 4 and 8.
		// Enter and the pad keys are not consumed.
		assertTrue(keyDown(activity, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertTrue(keyDown(activity, KeyEvent.KEYCODE_BACK));
		assertTrue(keyDown(activity, KeyEvent.KEYCODE_DEL));
		assertFalse(keyDown(activity, KeyEvent.KEYCODE_ENTER));
		assertFalse("pad keys only in Xperia mode", keyDown(activity, KeyEvent.KEYCODE_DPAD_UP));
		// Each headset-hook press toggles mute and sends a mute or unmute call rather than a key
		// code. A long press on back is consumed without adding any call.
		keyDown(activity, KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(JupiterActivity.GetSoundMuted());
		keyDown(activity, KeyEvent.KEYCODE_HEADSETHOOK);
		assertFalse(JupiterActivity.GetSoundMuted());
		assertTrue(activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("EngineKeyDown(82)", "EngineKeyUp(82)", "EngineKeyDown(4)", "EngineKeyDown(8)",
				"EngineMuteSound()", "EngineUnMuteSound()"), Engine.calls());

		// Volume keys adjust the music stream on the device and are not the engine's.
		Engine.clear();
		keyDown(activity, KeyEvent.KEYCODE_VOLUME_UP);
		keyDown(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(Engine.calls().isEmpty());
		// The activity's volume keys control the music stream.
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
	}

	@Test
	public void padChangesReachTheEngineOnEachPoll() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		// The pad state is set before polling. The first refreshController reports the connection
		// and the two held buttons, 96 and 100. Every poll sends all six axes, with X first and
		// the right trigger last, even when nothing has changed.
		Controller.connectPad(true);
		Controller.setKey(KeyEvent.KEYCODE_BUTTON_A, true);
		Controller.setKey(KeyEvent.KEYCODE_BUTTON_Y, true);
		Controller.setAxis(MotionEvent.AXIS_X, 0.5f);
		Controller.setAxis(MotionEvent.AXIS_RTRIGGER, 1.0f);
		Engine.clear();
		JupiterActivity.refreshController();
		JupiterActivity.refreshController();
		// Idling the looper runs posted work, such as setting the keep-screen-on flag, before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JupiterActivity.StaticMogaGetIsControllerActive());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		String axes = "EngineControllerUpdateAxis(0.5, 0.0, 0.0, 0.0, 0.0, 1.0)";
		assertEquals(Arrays.asList("EngineControllerConnected()", "EngineControllerKeyDown(96)", "EngineControllerKeyDown(100)", axes, axes),
				Engine.calls());

		Engine.clear();
		// Released buttons give key ups on the next poll, along with the unchanged axes. After the
		// pad is disconnected, the poll sends EngineControllerDisconnected, then zeroed axes, and
		// the keep-screen-on flag is cleared.
		Controller.setKey(KeyEvent.KEYCODE_BUTTON_A, false);
		Controller.setKey(KeyEvent.KEYCODE_BUTTON_Y, false);
		JupiterActivity.refreshController();
		Controller.connectPad(false);
		JupiterActivity.refreshController();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(JupiterActivity.StaticMogaGetIsControllerActive());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String still = "EngineControllerUpdateAxis(0.0, 0.0, 0.0, 0.0, 0.0, 0.0)";
		assertEquals(Arrays.asList("EngineControllerKeyUp(96)", "EngineControllerKeyUp(100)", "EngineControllerUpdateAxis(0.5, 0.0, 0.0, 0.0, 0.0, 1.0)",
				"EngineControllerDisconnected()", still), Engine.calls());
	}
}
