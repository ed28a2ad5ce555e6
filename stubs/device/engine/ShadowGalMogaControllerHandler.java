/*
 * Part of the engine stand-in (see Engine): the native methods of GalMogaControllerHandler, recorded in Engine's list.
 */
package engine;

import com.solderel.GalMogaControllerHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GalMogaControllerHandler.class)
public class ShadowGalMogaControllerHandler {
	@Implementation
	protected static void EngineControllerConnected() {
		Engine.record("EngineControllerConnected");
	}

	@Implementation
	protected static void EngineControllerDisconnected() {
		Engine.record("EngineControllerDisconnected");
	}

	@Implementation
	protected static void EngineControllerKeyDown(int _keyCode) {
		Engine.record("EngineControllerKeyDown", _keyCode);
	}

	@Implementation
	protected static void EngineControllerKeyUp(int _keyCode) {
		Engine.record("EngineControllerKeyUp", _keyCode);
	}

	@Implementation
	protected static void EngineControllerUpdateAxis(float _LX, float _LY, float _RX, float _RY, float _LT, float _RT) {
		Engine.record("EngineControllerUpdateAxis", _LX, _LY, _RX, _RY, _LT, _RT);
	}
}
