/*
 * Polls a Controller instance and turns what it reads into native engine calls. init creates the
 * controller once and seeds every tracked key as released, and pause, resume and shutdown pass
 * through only after init. poll must be called repeatedly: it reports connection changes, sends a
 * key-down or key-up only when a button differs from the last poll, and sends all six axis values
 * every time. keyStates is the memory that turns the controller's level readings into edge events.
 */
package com.solderel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;

import java.util.HashMap;

public class GalMogaControllerHandler {
  
  // Game Bindings
  private static native void EngineControllerConnected();
  /**
   * Implemented in native code. poll calls the connect, disconnect and key methods only on a
   * change, and EngineControllerUpdateAxis on every poll.
   */
  private static native void EngineControllerDisconnected();
  private static native void EngineControllerKeyDown(int _keyCode);
  private static native void EngineControllerKeyUp(int _keyCode);
  private static native void EngineControllerUpdateAxis(float _LX, float _LY, float _RX, float _RY, float _LT, float _RT);

  /**
   * Last state reported to the engine for one button, so a button held across many polls yields
   * one key-down.
   */
  public enum KeyState {
    PRESSED,
    RELEASED
  }

  private Controller controller = null;
  private boolean initialized = false;
  /**
   * Last connection state reported, so connect and disconnect are each sent once per transition.
   */
  private boolean connected = false; 
  /**
   * Raw map from boxed KeyEvent key codes to KeyState. get returns Object, and the != checks in
   * poll compare enum identity, which is exact because each KeyState constant is a single
   * instance.
   */
  private HashMap keyStates = null;
  
  /**
   * Runs only while controller is null, so later calls keep the first instance and its key table.
   */
  public final void init(Context context) {
	 if (controller == null ) {
		controller = Controller.getInstance(context); 
        if (keyStates != null) {
          keyStates.clear();
          keyStates = null;
        }
        
        // Every polled key starts RELEASED, so a button already held at the first poll yields one
        // key-down and an unheld one yields nothing. A key left out here would read as null, which
        // differs from both states, so its first poll would always send an event.
        keyStates = new HashMap();
        keyStates.put(KeyEvent.KEYCODE_BUTTON_A, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_B, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_C, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_X, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_Y, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_L1, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_R1, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_L2, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_R2, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_DPAD_UP, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_DPAD_DOWN, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_DPAD_LEFT, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_DPAD_RIGHT, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_START, KeyState.RELEASED);
        keyStates.put(KeyEvent.KEYCODE_BUTTON_SELECT, KeyState.RELEASED);
        
		// initialized is set only after controller.init returns, so if init throws, the other
		// methods stay inert.
		controller.init();
        initialized = true;
      }
   }
  
  /**
   * shutdown, pause and resume do nothing until init has completed.
   */
  public final void shutdown() {
	  if (controller != null && initialized) {
		  controller.exit();
      }
  }

  public final void pause() {
	  if (controller != null && initialized) {
		 controller.onPause();
      }
  }

  public final void resume() {
	  if (controller != null && initialized) {
		  controller.onResume();
      }
  }
    
  public final void poll() {
	  if (controller != null && initialized) {
    
        	// Connection is read on every poll, but setKeepScreenOn and the native connect or
        	// disconnect calls run only when the reading differs from connected; any state other
        	// than ACTION_CONNECTED counts as disconnected.
        	int state = controller.getState(Controller.STATE_CONNECTION);
    		if (state == Controller.ACTION_CONNECTED) {
    			if (!connected) {
                    connected = true;
                    JupiterActivity.setKeepScreenOn(true);
    				EngineControllerConnected();
                }
    		} else {
    			if (connected) {
    				connected = false;
                    JupiterActivity.setKeepScreenOn(false);
    				EngineControllerDisconnected();
                }
    		}
        
    	  // Key States.
      	// A Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_DOWN) {
          // Edge detection, traced for A: held over three polls, the first stores PRESSED and
          // calls EngineControllerKeyDown, the next two send nothing, and the first poll where
          // getKeyCode is no longer ACTION_DOWN sends one EngineControllerKeyUp and stores
          // RELEASED. Every button below repeats this pattern with its own key code.
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_A) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_A);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_A, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_A) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_A);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_A, KeyState.RELEASED);
          }
        }
      	// B Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_DOWN) {
          // Only the level at each poll is sampled, so a press and release both falling between
          // two polls is never reported.
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_B) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_B);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_B, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_B) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_B);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_B, KeyState.RELEASED);
          }
        }
      	// C Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_C) == KeyEvent.ACTION_DOWN) {
          // Keys are checked in a fixed order, so within one poll the engine gets A's event before
          // B's and so on, through Select.
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_C) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_C);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_C, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_C) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_C);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_C, KeyState.RELEASED);
          }
        }
      	// X Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_X) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_X);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_X, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_X) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_X);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_X, KeyState.RELEASED);
          }
        }
      	// Y Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_Y) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_Y);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_Y, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_Y) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_Y);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_Y, KeyState.RELEASED);
          }
        }
      	// L1 Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_L1) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_L1);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_L1, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_L1) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_L1);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_L1, KeyState.RELEASED);
          }
        }
      	// R1 Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_R1) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_R1);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_R1, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_R1) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_R1);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_R1, KeyState.RELEASED);
          }
        }
      	// L2 Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_L2) == KeyEvent.ACTION_DOWN) {
          // L2 and R2 are read here as digital buttons; their analog values reach the engine
          // separately as LT and RT.
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_L2) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_L2);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_L2, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_L2) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_L2);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_L2, KeyState.RELEASED);
          }
        }
      	// R2 Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_R2) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_R2) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_R2);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_R2, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_R2) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_R2);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_R2, KeyState.RELEASED);
          }
        }
      	// L3 Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_THUMBL) == KeyEvent.ACTION_DOWN) {
          // KEYCODE_BUTTON_THUMBL and KEYCODE_BUTTON_THUMBR are Android's left and right thumb
          // buttons, labelled L3 and R3 here.
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_THUMBL) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_THUMBL);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_THUMBL) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_THUMBL);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyState.RELEASED);
          }
        }
      	// R3 Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_THUMBR) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_THUMBR) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_THUMBR);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_THUMBR) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_THUMBR);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyState.RELEASED);
          }
        }
	   
		// Directional Keys
		if(controller.getKeyCode(KeyEvent.KEYCODE_DPAD_UP) == KeyEvent.ACTION_DOWN) {
          // The d-pad is handled as four independent buttons, so opposite directions can both be
          // reported pressed if the controller reads them that way.
          if(keyStates.get(KeyEvent.KEYCODE_DPAD_UP) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_DPAD_UP);
           keyStates.put(KeyEvent.KEYCODE_DPAD_UP, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_DPAD_UP) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_DPAD_UP);
           keyStates.put(KeyEvent.KEYCODE_DPAD_UP, KeyState.RELEASED);
          }
        }
		if(controller.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN) == KeyEvent.ACTION_DOWN) {
           if(keyStates.get(KeyEvent.KEYCODE_DPAD_DOWN) != KeyState.PRESSED) {
           EngineControllerKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
           keyStates.put(KeyEvent.KEYCODE_DPAD_DOWN, KeyState.PRESSED);
           }
       	} else {
           if(keyStates.get(KeyEvent.KEYCODE_DPAD_DOWN) != KeyState.RELEASED) {
           EngineControllerKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
           keyStates.put(KeyEvent.KEYCODE_DPAD_DOWN, KeyState.RELEASED);
           }
        }
		if(controller.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_DPAD_LEFT) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
           keyStates.put(KeyEvent.KEYCODE_DPAD_LEFT, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_DPAD_LEFT) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_DPAD_LEFT);
           keyStates.put(KeyEvent.KEYCODE_DPAD_LEFT, KeyState.RELEASED);
          }
        }
		if(controller.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_DPAD_RIGHT) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
           keyStates.put(KeyEvent.KEYCODE_DPAD_RIGHT, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_DPAD_RIGHT) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
           keyStates.put(KeyEvent.KEYCODE_DPAD_RIGHT, KeyState.RELEASED);
          }
        }
      	// Start Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == KeyEvent.ACTION_DOWN) {
          // Start and Select follow the same path; any key added to poll also needs an entry in
          // init's table.
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_START) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_START);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_START, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_START) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_START);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_START, KeyState.RELEASED);
          }
        }
      	// Select Key
      	if(controller.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_DOWN) {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_SELECT) != KeyState.PRESSED) {
            EngineControllerKeyDown(KeyEvent.KEYCODE_BUTTON_SELECT);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_SELECT, KeyState.PRESSED);
          }
        } else {
          if(keyStates.get(KeyEvent.KEYCODE_BUTTON_SELECT) != KeyState.RELEASED) {
            EngineControllerKeyUp(KeyEvent.KEYCODE_BUTTON_SELECT);
           keyStates.put(KeyEvent.KEYCODE_BUTTON_SELECT, KeyState.RELEASED);
          }
        }
	  // Axis Update
	   float LX = controller.getAxisValue(MotionEvent.AXIS_X);
	   float LY = controller.getAxisValue(MotionEvent.AXIS_Y);
	   float RX = controller.getAxisValue(MotionEvent.AXIS_Z);
	   float RY = controller.getAxisValue(MotionEvent.AXIS_RZ);
	   float LT = controller.getAxisValue(MotionEvent.AXIS_LTRIGGER);
	   float RT = controller.getAxisValue(MotionEvent.AXIS_RTRIGGER);
	   
	   // Sent on every poll, even when unchanged, so the engine always holds the latest values;
	   // the order LX, LY (AXIS_X, AXIS_Y), RX, RY (AXIS_Z, AXIS_RZ), LT, RT must match the native
	   // method's parameters.
	   EngineControllerUpdateAxis(LX, LY, RX, RY, LT, RT);
	  }
  }
  
  /**
   * Reflects the connection as of the last poll, not a live query.
   */
  public final boolean isConnected() {
	  return connected;
  }
}
