/*
 * Hosts a native game engine in one Android activity. It builds a GL surface view with a renderer
 * and a hidden video view, and forwards lifecycle, focus, key and touch events to the static
 * native Engine* methods. It also exposes static entry points that the engine calls for vibration,
 * orientation, keep-screen-on, social, analytics and in-app purchases. Much of the state is held
 * in static fields set during onCreate, and instance points at the most recently created activity,
 * so these entry points expect onCreate to have run. Owned products reach the shared ownedItems
 * set from the purchase database, read on a background thread, and from billing observer
 * callbacks.
 */
package com.solderel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.app.core.audio.AudioWriter;
import com.solderel.billing.BillingService;
import com.solderel.billing.Consts;
import com.solderel.billing.PurchaseDatabase;
import com.solderel.billing.PurchaseObserver;
import com.solderel.billing.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class JupiterActivity extends Activity {

	GLSurfaceView			glView				= null;
	JupiterRenderer			renderer			= null;
	VideoView				videoView			= null;
	Timer					timer				= null;

	/**
	 * Gate for onTouchEvent, reset to false in every onCreate and changed only through
	 * enableTouchInput, so touches are dropped until the engine enables them.
	 */
	static private boolean			touchEnabled				= false;
	/**
	 * Set only through setVideoActive; when true, onPause pauses VideoManager and onResume or
	 * resumeGame resume it.
	 */
	static private boolean			videoActive					= false;
	static private GalFacebook		facebook					= null;
	static private GalSponsorPay	sponsorPay					= null;
	/**
	 * Static handle to the activity created last; the static entry points dereference it, so
	 * calling them before onCreate throws NullPointerException.
	 */
	static private JupiterActivity	instance					= null;
	/**
	 * Created only when usesLifecycleHelper returns true; otherwise the lifecycle methods pause
	 * and resume audio through GalSoundManagerJava instead.
	 */
	static private AudioWriter		lifecycleHelper				= null;

	/**
	 * Set at the start of onCreate, before logMemoryInfo and getMemoryClass read it.
	 */
	static private ActivityManager	activityManager				= null;
	static private BillingService	billingService				= null;
	private JupiterPurchaseObserver purchaseObserver;

	static private Vibrator		vibrator					= null;
	static private GalOrientationManager	orientationManager	= null;
	/**
	 * Set by onResume when the window has no focus yet, so resumeGame is deferred until
	 * onWindowFocusChanged reports focus; resumeGame clears it.
	 */
	static private boolean			deviceLocked				= false;
	/**
	 * Mirrors the last value passed to onWindowFocusChanged; onResume uses it to choose between
	 * resuming now and deferring.
	 */
	static private boolean			hasFocus					= false;
	/**
	 * Set by BuyProduct so the focus loss and regain around the purchase screen are not reported
	 * to the engine; the next focus gain clears it.
	 */
	static private boolean			purchasePending				= false;
	/**
	 * 0 unless onCreate's manufacturer, model and build-id checks match, which set it to 1;
	 * nonzero enables gamepad and d-pad forwarding in the key handlers, and updateKeyboardState
	 * has a separate branch for 2.
	 */
	static private int				xperiaMode					= 0;
	/**
	 * Last open/closed state sent to the engine, so EngineOpenKeyboard and EngineCloseKeyboard
	 * fire only on a transition.
	 */
	static private boolean			keyboardOpen				= false;
	/**
	 * Toggled by the headset hook key; onResume clears it and unmutes the engine.
	 */
	static private boolean			soundMuted   				= false;
	/**
	 * Assigned only in onCreate, and only in the device-specific branch, where updateKeyboardState
	 * immediately reads it.
	 */
	static private Configuration	deviceConfig   				= null;
	static private int				sdkVersion					= 0;
	/**
	 * False below API level FROYO; onTouchEvent then reports a single pointer with raw screen
	 * coordinates.
	 */
	static private boolean			multiTouchSupported 		= false;
	/**
	 * Cleared by DisablePauseExceptions and set back to true by onCreate and resumeGame.
	 */
	static private boolean			pauseEnabled				= false;

	/**
	 * Created on the thread that runs onCreate; the purchase-database thread posts its results
	 * through it.
	 */
	Handler handler;

	// Marketing
	static Set ownedItems = new HashSet();
	/**
	 * Filled from getCatalog when billing is enabled; the base getCatalog returns null, so the
	 * product accessors and the ownership loops need a subclass that supplies an array.
	 */
	static CatalogEntry[] catalog			= null;
	/**
	 * Stays null when opening the database throws; onResume and IsBillingSupported test for null
	 * before using billing.
	 */
	PurchaseDatabase purchaseDatabase		= null;
	/**
	 * Reset to false in onCreate and set only by the observer's onBillingSupported callback.
	 */
	static private boolean billingSupported	= false;
	private GalMogaControllerHandler mogaController;

	static private FrameLayout	gameFrame		= null;
	static private Flurry		flurry			= null;

	/**
	 * Indexed by pointer id: slot i holds the last position reported for pointer id i, or null
	 * while that id is not down, so the list grows to the highest active id plus one.
	 */
	private ArrayList<Point> touchPoints = new ArrayList<Point>();

	/**
	 * One product the engine can list and buy; GetProductID, GetProductTitle and GetProductPrice
	 * read entries by index, and only MANAGED entries are ever recorded in ownedItems.
	 */
	public static class CatalogEntry {
		public String productId;
		public String title;
		public float price;
		public Managed managed;
		
		public CatalogEntry(String productId, String title, float price, Managed managed) {
			this.productId = productId;
			this.title = title;
			this.price = price;
			this.managed = managed;
		}
	}
	
	/** Whether or not the product is a managed in-app item */
	public enum Managed {
		MANAGED, UNMANAGED
	}

    /**
     * Each run draws one frame through the renderer of the activity field, passing null in place
     * of the GL interface.
     */
    class VideoTimerTask extends TimerTask {
    	JupiterActivity activity;
        public void run() {
            activity.renderer.onDrawFrame(null);
        }
    }

	/**
	 * Builds everything the static entry points rely on: instance, the GL view and renderer, the
	 * layout, billing with its database, and the helper services. The touch and video flags are
	 * reset first because static fields keep their values when the system creates the activity
	 * again in the same process.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		final JupiterActivity self = this;
		touchEnabled = false;
		videoActive = false;

		activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		logMemoryInfo();

		// Device check on manufacturer and model substrings; both build-id branches set the same
		// mode and read the current configuration, so the engine learns the initial gamepad state
		// right away.
		if(Build.MANUFACTURER.contains("Sony Ericsson")) {
			if(Build.MODEL.contains("R800") || Build.MODEL.contains("Z1i")) {
				if(Build.ID.contains(".A.")) { // XPERIA play xx.x.x.xxx.A.x.xx
					xperiaMode = 1;
					deviceConfig = getResources().getConfiguration();
					updateKeyboardState();
				} else if (Build.ID.contains(".E.")) { // Other xperia model ?
					xperiaMode = 1;
					deviceConfig = getResources().getConfiguration();
					updateKeyboardState();
				}
			}
		}

		// The helper managers receive the activity before any of them is used below; the sound
		// manager must have it before InitSounds.
		ExternalInterface.setActivity(this);
		GalLocationManager.setActivity(this);
		VideoManager.setActivity(this);
		GalSoundManagerJava.setActivity(this);

		instance = this;
		glView = new GLSurfaceView(this);
		renderer = new JupiterRenderer(glView);
		glView.setRenderer(renderer); // Internally call start rendering
		GalSoundManagerJava.setAssetManager(getAssets());
		VideoManager.setAssetManager(getAssets());
		ExternalInterface.setAssetManager(getAssets());
		sdkVersion = Build.VERSION.SDK_INT;

		// The sound manager gets getMinimumMemory, which is 20 unless a subclass overrides it.
		GalSoundManagerJava.InitSounds(getMinimumMemory());
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout mainLayout = (LinearLayout) View.inflate(this, R.layout.main, null);
		// The GL view is added to the frame from the layout, and the video view comes from the
		// same frame, hidden, so the GL view is what shows first.
		gameFrame = mainLayout.findViewById(R.id.frameLayout);
		gameFrame.addView(glView);
		videoView = gameFrame.findViewById(R.id.videoView);
		videoView.setVisibility(View.INVISIBLE);
		glView.setVisibility(View.VISIBLE);
		setContentView(mainLayout);

	    	// Cleared on every create because it is static; only the observer's onBillingSupported
	    	// callback can set it to true.
	    	billingSupported = false;
		if(isBillingEnabled()) {
			catalog = getCatalog();

			handler = new Handler();
			purchaseObserver = new JupiterPurchaseObserver(handler);
			billingService = new BillingService();
			billingService.setContext(this);

			// If the database constructor throws SQLiteException, the activity carries on without
			// it: purchaseDatabase stays null and the user may keep playing or close the app.
			try {
				purchaseDatabase = new PurchaseDatabase(this);
			} catch (SQLiteException e) {
				if(purchaseDatabase != null && !purchaseDatabase.isOpen()) {
					purchaseDatabase.close();
					purchaseDatabase = null;
				}

				final AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setTitle("Error : Could Not Open Purchase Database!");
				builder.setMessage("There was an error opening the purchased items " +
									"database. Therefore, we cannot identify which items have been purchased " +
									"on your account. Would you like to close the application and restart it in" +
									" order to reopen the database?");
				builder.setIcon(R.drawable.icon);
		       	// Keep Playing only dismisses the dialog; Close App cancels it and then kills the
		       	// process through CloseApplication.
		       	builder.setPositiveButton("Keep Playing", new AlertDialog.OnClickListener() {
		        			public final void onClick(DialogInterface dialog, int id) {
		        				dialog.dismiss();
		        			}
				});
		        builder.setNegativeButton("Close App", new AlertDialog.OnClickListener() {
		        			public final void onClick(DialogInterface dialog, int id) {
		        				dialog.cancel();
		        				CloseApplication();
		        			}
		        });

		        self.runOnUiThread ( new Runnable() {
		    			public final void run() {
		    				builder.show();
		    			}
		        });
		        
			}

			// Without a database, the observer is not registered and no support check or purchase
			// read happens, so ownedItems stays empty.
			if(purchaseDatabase != null)	{
				ResponseHandler.register(purchaseObserver);

				// Check if billing is supported; ownedItems is read from the database below
				billingService.checkBillingSupported();

				// Reads the purchased ids off the main thread; the set is handed to handler, so
				// ownedItems and catalog are changed only on the thread that created handler.
				Thread thread = new Thread(new Runnable() {
		    			public final void run() {
		    				Cursor cursor = null;
		    				// A closed database leaves cursor null, and then nothing is posted.
		    				if(purchaseDatabase.isOpen()) {
		    					cursor = purchaseDatabase.queryAllPurchasedItems();
		    				}

		    				if(cursor != null) {
								final Set set = new HashSet();
								try {
									// getColumnIndexOrThrow throws if the _id column is missing,
									// and the finally still closes the cursor; each row's _id is
									// added to the set, so duplicate rows collapse into one entry.
									int i = cursor.getColumnIndexOrThrow("_id");
									for(; cursor.moveToNext(); set.add(cursor.getString(i)));
								} finally {
									cursor.close();
								}

								// Post the owned items back to the main thread
								handler.post(new Runnable() {
		        						public final void run() {
										// Each stored id is matched against catalog by a linear
										// search, and only a MANAGED match is added; unknown ids
										// and UNMANAGED items are ignored. Example: stored {a, b}
										// with catalog [a MANAGED, b UNMANAGED] leaves ownedItems
										// = {a}.
										Iterator iterator = set.iterator();

										do {
											if(!iterator.hasNext()) 
												break;
				
											String s = (String)iterator.next();
											int i = 0;
											do {
												if(i >= catalog.length)
													break;
				
												if(s.equals(catalog[i].productId)) {
													if(catalog[i].managed == Managed.MANAGED && !ownedItems.contains(s)) {
														ownedItems.add(s);
													}
													break;
												}
												i++;
											} while(true);
										} while (true);
		        						}
								});
		    				}
		    			}
				});

				thread.start();
			}
		}

		// With orientationManager null, onConfigurationChanged requests landscape and the
		// orientation pause, resume and disable calls are skipped.
		orientationManager = null;
		if(usesLifecycleHelper()) {
			lifecycleHelper = new AudioWriter();
		}

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// The multitouch helper is consulted only on FROYO or later; older versions take the
		// single-pointer path in onTouchEvent.
		if(sdkVersion >= Build.VERSION_CODES.FROYO)
			multiTouchSupported = EclairHelper.hasMultitouchScreen(this.getPackageManager());
		else 
			multiTouchSupported = false;
		pauseEnabled = true;
		deviceLocked = false;

		// The subclass supplies the app name, package name, preferences name and remind mode; the
		// base class returns placeholder strings.
		PromptRateManager.initialize(this, getAppName(), getAppPackageName(), getRemindMode());
		SharedPreferenceBridge.initialize(this, getPreferencesName());

		sponsorPay = new GalSponsorPay(this);
		mogaController = new GalMogaControllerHandler();
		// The controller handler is then paused, resumed and shut down from onPause, onResume and
		// onDestroy.
		mogaController.init(this);
	}

	/**
	 * Reads system memory state and requests a garbage collection when the system reports low
	 * memory; it needs activityManager, which onCreate sets first.
	 */
	static public void logMemoryInfo() {
		ActivityManager.MemoryInfo lMemoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(lMemoryInfo);
		if(lMemoryInfo.lowMemory == true) 
			System.gc(); // Just to be sure .. 
	}

	/**
	 * From API level ECLAIR_MR1 the value comes from EclairHelper; on older versions it returns
	 * the fixed 16.
	 */
	static public int getMemoryClass() {
		return (sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) ? EclairHelper.getMemoryClass(activityManager) : 16;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(usesLifecycleHelper()) 
			lifecycleHelper.start();
	}

	/**
	 * Forwards every result to the social wrapper once it exists. Any result that arrives while
	 * the offer wall is flagged as displayed is treated as the return from it; the flag is cleared
	 * before the engine is notified, so a later result is not reported again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (facebook != null)
			facebook.onActivityResult(requestCode, resultCode, data);

		if (sponsorPay != null && sponsorPay.offerWallDisplayed) {
			sponsorPay.offerWallDisplayed = false;
			EngineSponsorPayReturnedFromOfferWall();
		}
	}

	/**
	 * Cleanup runs in this order: sounds, the purchase database and billing binding, the analytics
	 * session, the native engine, the orientation manager, and finally the controller.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		GalSoundManagerJava.CleanSounds();
		if(isBillingEnabled()) {
			// Close the purchase database
			if(purchaseDatabase != null)
				purchaseDatabase.close();
	
			// Unbind from the MarketBillingService
			billingService.unbind();
		}
		
		if (flurry != null) 
			flurry.onStop();

		// The engine shuts down after the sounds are cleaned and billing is unbound, but before
		// the controller shuts down.
		EngineShutdown();
		if(usesLifecycleHelper()) 
			lifecycleHelper = null;
		
		if (orientationManager != null) {
			orientationManager.disable();
			orientationManager = null;
		}

		mogaController.shutdown();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(usesLifecycleHelper()) 
			lifecycleHelper.stop();
	}
	
	
	// When the application get in the background .. 
	@Override
	public void onPause() {
		// Video is paused before the engine flushes its graphics context and before the GL view
		// pauses its render thread.
		if(videoActive) {
			VideoManager.pause();
		}

		// Flush the graphic context (called twice)
		EngineGraphicFlushContext();
		EngineGraphicFlushContext();

		super.onPause();
		glView.onPause();
		
		// Billing callbacks are not delivered to this observer while the activity is in the
		// background; onResume registers it again.
		ResponseHandler.unregister();

		// Audio is paused either through the lifecycle helper or directly through the sound
		// manager, matching the path that resumeGame uses to restart it.
		if(usesLifecycleHelper()) 
			lifecycleHelper.stop();
		else
			GalSoundManagerJava.PauseAllAudio();

		if(orientationManager != null) {
			orientationManager.pause();
		}

		mogaController.pause();
	}

	@Override
	public void onResume() {
		// Video resumes here only when the window already has focus; otherwise resumeGame restarts
		// it once focus arrives.
		if(videoActive && hasFocus) {
			VideoManager.resume();
		}

		super.onResume();
		glView.onResume();
		
		// The observer is registered again and billing support is checked afresh on every resume,
		// so billingSupported reflects the current connection.
		if(isBillingEnabled() && purchaseDatabase != null) {
			ResponseHandler.register(purchaseObserver);
			billingService.checkBillingSupported();
		}

		// Resumes at once if the window already has focus; otherwise deviceLocked makes
		// onWindowFocusChanged call resumeGame when focus is gained.
		if(hasFocus)
			resumeGame();
		else
			deviceLocked = true;

		// Coming back to the foreground always ends a mute set by the headset hook key.
		if(soundMuted == true) {
			soundMuted = false;
			EngineUnMuteSound();
		} 

		if(facebook != null) {
			facebook.extendAccessToken(this);
		}

		mogaController.resume();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(orientationManager == null) { // Without an orientation manager, force landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}
	}

	// The engine receives the Android key codes; gamepad and d-pad keys only in Xperia mode
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consume;
		// -1 means the key is not forwarded to the engine, and the default handling receives it
		// instead.
		int gameKeyCode = -1;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:				gameKeyCode = KeyEvent.KEYCODE_MENU; break;
		case KeyEvent.KEYCODE_SEARCH:			gameKeyCode = KeyEvent.KEYCODE_SEARCH; break;
		// With xperiaMode 0, gamepad and d-pad keys keep -1 and go to super.onKeyUp.
		case KeyEvent.KEYCODE_BUTTON_START:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_START : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:	gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_SELECT : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_Y:			gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_Y : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_X:			gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_X : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_L1:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_L1 : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_R1:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_R1 : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_UP:			gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_UP : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_DOWN:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_DOWN : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_LEFT:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_LEFT : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_RIGHT : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_CENTER:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_CENTER : gameKeyCode; break;
		case KeyEvent.KEYCODE_BACK:
			{
				// With xperiaMode set and Alt held, back is forwarded as code 0 instead of
				// KEYCODE_BACK; onKeyDown does the same, so down and up codes match.
				if(xperiaMode > 0 && event.isAltPressed())
					gameKeyCode = 0;
				else 
					gameKeyCode = KeyEvent.KEYCODE_BACK;
			}
			break;
		default:
			break;
		}

		// A forwarded key is always reported as consumed; any other key returns whatever the
		// default handling returns.
		consume = (gameKeyCode != -1);
		if(consume == true) 
			EngineKeyUp(gameKeyCode);
		else 
			consume = super.onKeyUp(keyCode, event);

		return consume;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		int gameKeyCode = -1;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:				gameKeyCode = KeyEvent.KEYCODE_MENU; break;
		case KeyEvent.KEYCODE_SEARCH:			gameKeyCode = KeyEvent.KEYCODE_SEARCH; break;
		case KeyEvent.KEYCODE_BUTTON_START:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_START : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:	gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_SELECT : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_Y:			gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_Y : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_X:			gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_X : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_L1:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_L1 : gameKeyCode; break;
		case KeyEvent.KEYCODE_BUTTON_R1:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_BUTTON_R1 : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_UP:			gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_UP : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_DOWN:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_DOWN : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_LEFT:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_LEFT : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_RIGHT : gameKeyCode; break;
		case KeyEvent.KEYCODE_DPAD_CENTER:		gameKeyCode = (xperiaMode != 0) ? KeyEvent.KEYCODE_DPAD_CENTER : gameKeyCode; break;
		// Volume keys change the volume directly; gameKeyCode stays -1, so the event is also
		// passed to super.onKeyDown.
		case KeyEvent.KEYCODE_VOLUME_UP:		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustVolume(AudioManager.ADJUST_RAISE, 0); break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustVolume(AudioManager.ADJUST_LOWER, 0); break;
		case KeyEvent.KEYCODE_BACK:
			{
				if(xperiaMode > 0 && event.isAltPressed())
					gameKeyCode = 0;
				else 
					gameKeyCode = KeyEvent.KEYCODE_BACK;
			}
			break;
		case KeyEvent.KEYCODE_DEL: 				
			gameKeyCode = 8; // Backspace
			break;
		// Enter is explicitly kept from the engine and goes to the default handling.
		case KeyEvent.KEYCODE_ENTER: 	
			gameKeyCode = -1; 
			break;
		// The headset hook toggles the engine mute state; the key is not forwarded, so super also
		// receives it.
		case KeyEvent.KEYCODE_HEADSETHOOK: 
			if(soundMuted == true) {
				soundMuted = false;
				EngineUnMuteSound();
			} else {
				soundMuted = true;
				EngineMuteSound();
			}
			break;
		// Home finishes the activity and is not forwarded.
		case KeyEvent.KEYCODE_HOME:
			finish();
			gameKeyCode = -1;
			break;
		default:
			break;
		}

		consume = (gameKeyCode != -1);
		if(consume == true) 
			EngineKeyDown(gameKeyCode);
		else 
			consume = super.onKeyDown(keyCode, event);
		return consume;
	}

	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true; // Long presses are always consumed
	}

	/**
	 * Reconciles touchPoints with every pointer present in the event.
	 */
	private void syncPointers(MotionEvent event) {
		syncPointersExcept(event, -1);
	}

	/**
	 * Brings touchPoints in line with the pointers down in event, ignoring exceptPointerId; when
	 * that is not -1 it must be one of the event's ids, because the array is one slot shorter.
	 * Example: touchPoints [P0, P1, null, P3] with ids {0, 3}: slot 1 is reported up and nulled,
	 * slots 0 and 3 are kept, giving [P0, null, null, P3].
	 */
	private void syncPointersExcept(MotionEvent event, int exceptPointerId) {
		int[] pointerIds;
		
		// Prepare a sorted array of pointer ids
		pointerIds = new int[ (exceptPointerId == -1) ? event.getPointerCount() : event.getPointerCount() - 1 ];
		int pointersCount = 0;
		for(int i = 0; i < event.getPointerCount(); ++i) {
			int pid = event.getPointerId(i);
			if(pid != exceptPointerId)
				pointerIds[pointersCount++] = pid;
		}
		// The walk below relies on ascending ids, so the cursor moves through touchPoints slots in
		// order.
		Arrays.sort(pointerIds, 0, pointerIds.length);
		
		int current = 0;
		int lastTouchPoint = -1;
		for(int i = 0; i < pointerIds.length; ++i, ++current) {
			// Release tracked points whose ids are no longer down
			while(current < touchPoints.size() && current < pointerIds[i]) {
				Point p = touchPoints.get(current);
				if(p != null) {
					touchPoints.set(current, null);
					EngineTouchUp(current, p.y, p.x);
				}
				++current;
			}
			
			// No tracked point left: add all remaining pointers
			if(current >= touchPoints.size()) {
				for(; i < pointerIds.length; ++i) {
					int idx = event.findPointerIndex(pointerIds[i]);
					Point p = new Point((int)event.getX(idx), (int)event.getY(idx));
					// Pads with nulls so the new point lands at the index equal to its id.
					// Example: size 2 and id 4 add nulls at 2 and 3, then the point at 4.
					for(current = touchPoints.size(); current < pointerIds[i]; ++current)
						touchPoints.add(null);
					touchPoints.add(p);
					EngineTouchDown(current, p.y, p.x);
					lastTouchPoint = current;
				}
				break;
			}

			// If an existing pointer is not registered, insert a dummy for it
			if(touchPoints.get(current) == null) {
				int idx = event.findPointerIndex(pointerIds[i]);
				Point p = new Point((int)event.getX(idx), (int)event.getY(idx));
				touchPoints.set(current, p);
				EngineTouchDown(current, p.y, p.x);
				lastTouchPoint = current;
			} else {
				// An already tracked pointer gets no event here; position changes are reported by
				// ACTION_MOVE.
				lastTouchPoint = current;
			}
		}

		// Remove trailing touch points
		for(int i = touchPoints.size() - 1; i > lastTouchPoint; --i) {
			Point p = touchPoints.remove(i);
			if(p != null) { // A trailing item that is not null should be reported as up
				EngineTouchUp(i, p.y, p.x);
			}
		}
		
	}
	
	/**
	 * Returns false and ignores the event until touch is enabled. With multitouch, each pointer id
	 * is reported with view-relative coordinates and tracked in touchPoints; without it only id 0
	 * is reported, with raw screen coordinates. Every engine call passes the y coordinate in the
	 * parameter named x and x in the parameter named y.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)  {
		Point p;
		boolean consumed = false;

		if(isTouchEnabled() == true) {
			int action = event.getAction();

			// Masking drops the pointer-index bits, so pointer-specific down and up actions match
			// their cases.
			switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if(multiTouchSupported) {
					int pid = event.getPointerId(0);
					// Syncing first reports as up any tracked slot that is no longer down before
					// the new primary pointer is added.
					syncPointersExcept(event, pid);
					
					for(int count = touchPoints.size(); count < pid; ++count)
						touchPoints.add(null);

					p = new Point((int)event.getX(0), (int)event.getY(0));
					touchPoints.add(p);

					EngineTouchDown(pid, p.y, p.x);
				} else {
					EngineTouchDown(0, (int)event.getRawY(), (int)event.getRawX());
				}
				consumed = true;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN: 
				if(multiTouchSupported) { // We should never get here on 2.1 or before
					// The pointer index comes from the action bits; that pointer is excluded from
					// the sync so it can be reported as a down below.
					int idx = FroyoHelper.getPointerIndex(action);
					int pid = event.getPointerId(idx);
					syncPointersExcept(event, pid);
					
					for(int count = touchPoints.size(); count < pid; ++count)
						touchPoints.add(null);
					// Set primary down event
					p = new Point((int)event.getX(idx), (int)event.getY(idx));
					// After padding the size is at least pid, so the point is either appended at
					// index pid or overwrites a null slot.
					if(pid == touchPoints.size())
						touchPoints.add(p);
					else
						touchPoints.set(pid, p);

					EngineTouchDown(pid, p.y, p.x);
				}
				consumed = true;
				break;
			
			case MotionEvent.ACTION_UP:
				if(multiTouchSupported) {
					// The sync reports up for any other tracked pointer; the list is then cleared
					// and the last pointer is reported up with its event coordinates.
					syncPointers(event);
					// Primary up after clearing all touch points
					int idx = 0;
					int pid = event.getPointerId(idx);
					touchPoints.clear();

					EngineTouchUp(pid, (int)event.getY(idx), (int)event.getX(idx));
				} else {
					EngineTouchUp(0, (int)event.getRawY(), (int)event.getRawX());
				}
				consumed = true;
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				if(multiTouchSupported) {
					// The rising pointer is still in the event, so the sync keeps it. Its slot is
					// then nulled and trailing nulls trimmed. Example: [P0, P1] with pointer 1 up
					// becomes [P0].
					syncPointers(event);
					int idx = FroyoHelper.getPointerIndex(action);
					int pid = event.getPointerId(idx); 
					touchPoints.set(pid, null);
					for(int i = touchPoints.size()- 1; i >= 0 && touchPoints.get(i) == null; --i) {
						touchPoints.remove(i);
					}

					EngineTouchUp(pid, (int)event.getY(idx), (int)event.getX(idx));
				}
				consumed = true;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(multiTouchSupported) {
					int pid;
					syncPointers(event);
					// After the sync every pointer id has a slot, and only pointers whose integer
					// position changed produce EngineTouchMove.
					for(int i = 0; i < event.getPointerCount(); ++i) {
						pid = event.getPointerId(i);
						p = new Point((int)event.getX(i), (int)event.getY(i));

						Point rp = touchPoints.get(pid);
						if(!p.equals(rp)) {
							touchPoints.set(pid, p);

							EngineTouchMove(pid, p.y, p.x);
						}
					}
				} else {
					EngineTouchMove(0, (int)event.getRawY(), (int)event.getRawX());						
				}
				consumed = true;
				break;
				
			case MotionEvent.ACTION_CANCEL:
				if(multiTouchSupported) {
					syncPointers(event);
					// Reports every tracked pointer up, from the highest slot down, and leaves
					// touchPoints empty.
					for(int i = touchPoints.size() - 1; i >= 0; --i) {
						Point pt = touchPoints.remove(i);
						if(pt != null) { // Only report active pointers
							EngineTouchUp(i, pt.y, pt.x);
						}
					}
				} else {
					EngineTouchUp(0, (int)event.getRawY(), (int)event.getRawX());
				}
				consumed = true;
				break;
			}
		}
		return consumed;
	}

	/**
	 * Focus changes while purchasePending is set are not forwarded: a loss skips
	 * EngineAppLostFocus, and the next gain clears the flag without calling EngineAppGotFocus. A
	 * resume that onResume deferred through deviceLocked runs here once focus arrives.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.hasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			if(purchasePending == true) {
				purchasePending = false;
			} else {
				EngineAppGotFocus();
			}
		} else {
			if(purchasePending == false)
				EngineAppLostFocus();
		}

		if(deviceLocked == true && this.hasFocus == true) {
			resumeGame();
		}
	}
	
	static public boolean isDeviceLocked() {
		return deviceLocked;
	}
	
	/**
	 * Clears deviceLocked and restarts video, audio and orientation tracking; it uses instance, so
	 * onCreate must have run.
	 */
	static public void resumeGame() {
		deviceLocked = false;
		if(videoActive == true)
			VideoManager.resume();
		
		if(instance.usesLifecycleHelper()) {
			lifecycleHelper.start();
		} else {
			GalSoundManagerJava.ResumeAllAudio();
		}

		pauseEnabled = true;
		if(orientationManager != null) {
			orientationManager.resume();
		}
	}

	/**
	 * Reports transitions from deviceConfig to the engine: mode 2 reads hardKeyboardHidden, any
	 * other nonzero mode reads navigationHidden, and UNDEFINED counts as closed. keyboardOpen
	 * stops repeated open or close calls; nothing happens when xperiaMode is 0.
	 */
	static public void updateKeyboardState() {
		
		if(xperiaMode > 0) {
			if(xperiaMode == 2) {
				if(keyboardOpen == false && deviceConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
					keyboardOpen = true;
					EngineOpenKeyboard();					
				} else if(keyboardOpen == true && 
						(deviceConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES || deviceConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_UNDEFINED ) ) {
					keyboardOpen = false;
					EngineCloseKeyboard();
				}
					
			} else {
				if(keyboardOpen == false && deviceConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
					keyboardOpen = true;
					EngineOpenKeyboard();					
				} else if(keyboardOpen == true && 
						(deviceConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES || deviceConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_UNDEFINED) ) {
					keyboardOpen = false;
					EngineCloseKeyboard();
				}
			}
		}
	}
	
	static public boolean GetGamePadAvailable() {
		// Always false unless xperiaMode is set; then it is the last state sent to the engine.
		return (xperiaMode > 0) ? keyboardOpen : false;
	}

	static public void refreshController() {
		// Both controller entry points need onCreate to have created mogaController.
		instance.mogaController.poll();
	}

	static public boolean StaticMogaGetIsControllerActive() {
		return instance.mogaController.isConnected();
	}


	/**
	 * Window flags are changed through runOnUiThread, so this can be called from a thread other
	 * than the UI thread.
	 */
	static public void setKeepScreenOn(boolean activate) {
		if(activate == true) {
			instance.runOnUiThread( new Runnable() {
				public final void run() {
					instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else {
			instance.runOnUiThread( new Runnable() {
				public final void run() {
					instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}
	
	static public boolean GetSoundMuted() {
		return soundMuted;
	}

	static public Context getActivityContext() {
		return instance;
	}

	static public boolean CanVibrate() {
		// From HONEYCOMB the helper checks the vibrator; on older versions a vibrator is assumed
		// unless the model string matches the one excluded model.
		return (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) ? HoneycombHelper.hasVibrator(vibrator) : !Build.MODEL.contains("Kindle Fire");
	}

	static public void Vibrate(long miliseconds) {
		// Uses the vibrator service fetched in onCreate; the duration is in milliseconds.
		vibrator.vibrate(miliseconds);
	}

	static boolean GetIsXperia() {
		return xperiaMode > 0;
	}

	static public void DisablePauseExceptions() {
		// The flag stays false until resumeGame runs or a new activity is created.
		pauseEnabled = false;
	}
	
	static public boolean isPauseEnabled() {
		return pauseEnabled;
	}
	
	static int getSdkVersion() {
		return sdkVersion;
	}
	
	public final GLSurfaceView getGLView() {
		return glView;
	}

	public final VideoView getVideoView() {
		return videoView;
	}

	static public void setVideoActive(boolean active) {
		videoActive = active;
	}

	static public boolean isTouchEnabled() {
		return touchEnabled;
	}

	static public void enableTouchInput(boolean enable) {
		touchEnabled = enable;
	}

	static public void SetOrientation(int orientation) {
		// Takes an ActivityInfo.SCREEN_ORIENTATION_* value and calls the activity directly rather
		// than through runOnUiThread.
		instance.setRequestedOrientation(orientation);
	}

	/**
	 * Configuration hooks for subclasses. The defaults enable billing, skip the lifecycle helper,
	 * pass 20 to the sound manager, and return placeholder strings that onCreate hands to
	 * PromptRateManager and SharedPreferenceBridge.
	 */
	public boolean isBillingEnabled()			{ return true; }
	public boolean usesLifecycleHelper()		{ return false; }
	public int  getMinimumMemory()		  				{ return 20; }
	public String getAppName()		{ return "You must define an App Name inside the derived Activity class"; }
	public String getAppPackageName()	{ return "You must define an App Package Name inside the derived Activity class"; }
	public String getPreferencesName()	{ return "You must define a Shared Preference name inside the derived Activity class"; }
	public PromptRateManager.RemindMode getRemindMode() {return PromptRateManager.RemindMode.RemindMode_NULL; }

	/**
	 * getProductIds is passed to the social wrapper in FacebookInit; getCatalog feeds catalog in
	 * onCreate.
	 */
	protected String[] getProductIds() { return null; }
	protected CatalogEntry[] getCatalog() { return null; }

	//---------------------
	// FACEBOOK
	//---------------------

	static public void FacebookInit(String AppId) {
		// The other Facebook* methods use facebook, which stays null until this runs; once set,
		// onActivityResult forwards results to it and onResume extends its access token.
		facebook = new GalFacebook(instance, instance.getProductIds(), AppId);
	}

	static public void FacebookLogin() {
		// Login, logout and the dialog requests are posted to the UI thread, while the request and
		// query methods below call the wrapper on the caller's thread.
		Runnable loginAsync = new FacebookLoginAsync(facebook);
		instance.runOnUiThread(loginAsync);
	}

	static public void FacebookLogout() {
		Runnable logoutAsync = new FacebookLogoutAsync(facebook);
		instance.runOnUiThread(logoutAsync);
	}

	static public boolean FacebookIsLoggedIn() {
		return facebook.isLoggedIn();
	}
	
	static public boolean FacebookPublish(String caption, String description, String message, String link, String picUrl) {
		// The arguments are passed to publish in a different order from this method's parameters:
		// message, link, caption, description, picture.
		return facebook.publish(message, link, caption, description, picUrl);
	}

	static public void FacebookPublishDialog(String name, String link, String caption, String description, String picUrl) {
		Bundle publishParams = new Bundle();
		// An empty "to" value is sent with the dialog; FacebookPublishFriendWall builds the same
		// keys with a friend id instead.
		publishParams.putString("to", "");
		publishParams.putString("picture", picUrl);
		publishParams.putString("caption", caption);
		publishParams.putString("description", description);
		publishParams.putString("name", name);
		publishParams.putString("link", link);

		Runnable publishAsync = new FacebookPublishDialogAsync(facebook, publishParams);
		instance.runOnUiThread(publishAsync);
	}
	
	static public void FacebookPublishFriendWall(String friendId, String name, String link, String caption, String description, String picUrl) {
		Bundle publishParams = new Bundle();
		publishParams.putString("to", friendId);
		publishParams.putString("name", name);
		publishParams.putString("link", link);
		publishParams.putString("caption", caption);
		publishParams.putString("description", description);
		publishParams.putString("picture", picUrl);

		Runnable publishAsync = new FacebookPublishDialogAsync(facebook, publishParams);
		instance.runOnUiThread(publishAsync);
	}

	static public void FacebookFriendsAppRequest() {
		Bundle params = new Bundle();
		params.putString("to", "");
		// Title and message are fixed literals; this method takes no parameters.
		params.putString("title", "Un Title ici");
		params.putString("message", "Un Message!!");

		Runnable appRequestAsync = new FacebookFriendsAppRequestAsync(facebook, params);
		instance.runOnUiThread(appRequestAsync);
	}

	static public void FacebookRequestUsername() {
		facebook.requestUserName();
	}

	static public void FacebookRequestUserInfos() {
		facebook.requestUserInfo();
	}

	static public void FacebookRequestNonAppUserFriends() {
		facebook.requestNonAppUserFriends();
	}

	static public void FacebookRequestUserFriends() {
		facebook.requestUserFriends();
	}

	static public String FacebookGetUserAccessToken() {
		return facebook.getAccessToken();
	}

	static public long FacebookGetAccessExpires() {
		return facebook.getAccessExpires();
	}

	static public void FacebookRequestAchievements(String userId) {
		facebook.requestAchievements(userId);
	}

	static public void FacebookUnlockAchievement(String achievementUrl, String userId) {
		facebook.unlockAchievement(achievementUrl, userId);
	}

	static public void FacebookResetAchievement(String achievementUrl, String userId) {
		facebook.resetAchievement(achievementUrl, userId);
	}

	static public void FacebookOpenProfile(String userId, String userName) {
		// The wrapper takes the user name first and the id second, the reverse of this method's
		// parameters.
		facebook.openProfile(userName, userId);
	}
	
	static public void FacebookRequestProfilePictureUrlForUserId(String userId) {
		facebook.requestProfilePicUrl(userId);
	}
	
	static public void FacebookRequestFirstNameForUserId(String userId) {
		facebook.requestFirstName(userId);
	}
	
	static public void FacebookSendInviteFriendsDialogRequest(String title, String message, String to) {
		facebook.sendInvite(title, message, to);
	}
	
	
	//---------------------
	// SPONSOR PAY
	//---------------------

	static public void SponsorPayInit() {
		// Only init checks for null; sponsorPay is created in onCreate, so the other two methods
		// work once onCreate has run.
		if (sponsorPay != null)
			sponsorPay.init();
	}

	static public void SponsorPayDisplayOfferWall() {
		sponsorPay.displayOfferWall();
	}

	static public void SponsorPayRequestNewCoins() {
		sponsorPay.requestNewCoins();
	}

	//---------------------
	// FLURRY
	//---------------------

	static public void FlurryInit(String key, boolean debug) {
		// Creates the analytics wrapper that the other Flurry* methods use; onDestroy calls onStop
		// on it when it exists.
		flurry =  new Flurry(instance, key);
	}

	static public void FlurrySendEvent(String value) {
		flurry.logEvent(value);
	}

	static public void FlurrySendEventWithValue(String event, int value) {
		flurry.logEventWithIntValue(event, value);
	}

	static public void FlurrySendEventWithValue(String event, String value) {
		flurry.logEventWithStringValue(event, value);
	}

	static public void FlurrySendTimedEvent(String event) {
		// Ends the timed event with this name.
		flurry.endTimedEvent(event);
	}

	static public void FlurrySendTimedEventWithValue(String event, int value) {
		flurry.endTimedEventWithIntValue(event, value);
	}

	static public void FlurrySendTimedEventWithValue(String event, String value) {
		flurry.endTimedEventWithStringValue(event, value);
	}

	static public void FlurryStopTimedEventWithValue(String event, int value) {
		flurry.logMessage(event);
	}

	static public void FlurryStopTimedEventWithValue(String event, String value) {
		flurry.logMessage(event);
	}

	static public boolean BuyProduct(String productId, String developerData) {
		boolean result = false;

		if(instance.isBillingEnabled() == true) {
			// The flag is set before the request so the focus change around the purchase screen is
			// not forwarded. The return value is that of requestPurchase, or false when billing is
			// disabled; the outcome reaches the engine later through the observer callbacks.
			purchasePending = true;
			result = billingService.requestPurchase(productId, developerData);
		}
		return result;

	}

	static public boolean IsProductPurchased(String productId) {
		// Only MANAGED items are added to the set by this class, so an UNMANAGED product always
		// returns false here.
		return ownedItems.contains(productId);
	}

	static public short GetProductCount() {
		// Needs a non-null catalog; valid indexes for the getters below run from 0 to this count
		// minus one.
		return (short)catalog.length;
	}

	static public String GetProductID(short index) {
		return catalog[index].productId;
	}

	static public String GetProductTitle(short index) {
		return catalog[index].title;
	}

	static public float GetProductPrice(short index) {
		return catalog[index].price;
	}

	
	/**
	 * Receives billing callbacks and keeps ownedItems, billingSupported and the engine in step
	 * with them.
	 */
	private class JupiterPurchaseObserver extends PurchaseObserver {
		public JupiterPurchaseObserver(Handler inHandler) {
			super(JupiterActivity.this, inHandler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
		    	// Stores the flag read by IsBillingSupported. db_initialized is written only after
		    	// an OK restore response, so restoreTransactions is requested on each supported
		    	// check until one restore succeeds.
		    	JupiterActivity.billingSupported = supported;
		    	
		    	if(supported) {
		    		//restore any purchases that exist
		    		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
					boolean initialized = prefs.getBoolean("db_initialized", false);
					if(!initialized) {
						billingService.restoreTransactions();
					}
		    	}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
		    	int i = 0;
		    	
		    	// Each branch searches catalog linearly and changes ownedItems only for a MANAGED
		    	// match; ids not in catalog leave the set unchanged.
		    	if(purchaseState == Consts.PurchaseState.PURCHASED) {
			    	do {
			    		if(i >= catalog.length)
			    			break;
	
			    		if(itemId.equals(catalog[i].productId) == true) {
			    			if(catalog[i].managed == Managed.MANAGED && ownedItems.contains(itemId) == false) {
			    				ownedItems.add(itemId);
			    			}
			    			break;
			    		}
		    			i++;
		    		} while(true);
		    		// Sent for every PURCHASED state, including ids not in the catalog and
		    		// unmanaged items.
		    		EnginePurchaseSucceeded(itemId);
		    	} else if(purchaseState == Consts.PurchaseState.CANCELED) {
		    		do {
			    		if(i >= catalog.length)
			    			break;
			    		if(itemId.equals(catalog[i].productId)) {
			    			// A cancelled MANAGED item is removed from ownedItems, so
			    			// IsProductPurchased returns false for it afterwards.
			    			if(catalog[i].managed == Managed.MANAGED && ownedItems.contains(itemId) == true) {
			    				ownedItems.remove(itemId);
			    			}
			    			break;
			    		}
		    			i++;
		    		} while(true);
		    		EnginePurchaseFailed(itemId);
		    	} else {
			    	do 
			    	{
			    		if(i >= catalog.length) {
			    			break;
			    		}
			    		if(itemId.equals(catalog[i].productId)) {
			    			if(catalog[i].managed == Managed.MANAGED && ownedItems.contains(itemId) == false) {
			    				ownedItems.add(itemId);
			    			}
			    			break;
			    		}
		    			i++;
		    		} while(true);
		    		
		    	}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		    	String s = request.productId + ": " + responseCode;
		    	// RESULT_OK sends nothing here, because success arrives through
		    	// onPurchaseStateChange; a user cancel and every other error code go to separate
		    	// engine callbacks.
		    	if(responseCode != Consts.ResponseCode.RESULT_OK) {
		    		if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
			    		EnginePurchaseUserCancelled(request.productId);
		    		else
			    		EnginePurchaseFailed(request.productId);
		    	}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Only an OK response records db_initialized, which stops onBillingSupported from
			// requesting restores again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
				editor.putBoolean("db_initialized", true);
				editor.commit();
			}
		}
	}
	
	static boolean IsBillingSupported() {
		// Returns true only when the database opened and the last onBillingSupported reported
		// support. Otherwise it shows a dialog naming which check failed and returns false at
		// once, without waiting for the user's choice.
		boolean result = false;
		final JupiterActivity self = instance;
		
		if(self.purchaseDatabase == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("Error : Purchase Database Is Not Open!");
			builder.setMessage("There was an error opening the purchased items " +
								"database. You will not be able to make any purchase using " +
								"the Android Market In-App Billing. Would you like to close the " +
								"application and restart it in order to reopen the database?");
			builder.setIcon(R.drawable.icon);
	       	builder.setPositiveButton("Keep Playing", new AlertDialog.OnClickListener() {
	        			public final void onClick(DialogInterface dialog, int id) {
	        				dialog.dismiss();
	        			}
			});
	        builder.setNegativeButton("Close App", new AlertDialog.OnClickListener() {
	        			public final void onClick(DialogInterface dialog, int id) {
	        				dialog.cancel();
	        				CloseApplication();
	        			}
	        });
	        
	        // The dialog is shown through runOnUiThread, so the caller need not be on the UI
	        // thread.
	        self.runOnUiThread ( new Runnable() {
	    			public final void run() {
	    				builder.show();
	    			}
	        });
		} else if(billingSupported == false) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("Error : Could Not Connect To Android Market!");
			builder.setMessage("There was a problem connecting to the " +
								"Android Market In-App Billing Service. " +
								"Make sure your device is currently online " +
								"and that you have agreed to the latest Android Market " +
								"Terms Of Service. Would you like to close the " +
								"application in order to do so?");
			builder.setIcon(R.drawable.icon);
	       	builder.setPositiveButton("Keep Playing", new AlertDialog.OnClickListener() {
	        			public final void onClick(DialogInterface dialog, int id) {
	        				dialog.dismiss();
	        			}
			});
	        builder.setNegativeButton("Close App", new AlertDialog.OnClickListener() {
	        			public final void onClick(DialogInterface dialog, int id) {
	        				dialog.cancel();
	        				CloseApplication();
	        			}
	        });
	        
	        self.runOnUiThread ( new Runnable() {
	    			public final void run() {
	    				builder.show();
	    			}
	        });
		} else {
			result = true;
		}

		return result;
	}
	
	static boolean IsDeviceOnline() {
		return instance.hasNetworkConnection();
	}

	private boolean hasNetworkConnection() {
		boolean result = false;

		// A device in airplane mode is never online
		if(Settings.System.getInt(getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
			// Outside airplane mode, online means an active network exists and reports itself
			// connected; no active network gives false.
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected())
				result = true;
		}
		return result;
	}

	/**
	 * Finishes the activity and then kills the current process right away, ending every thread of
	 * the app, the native engine included.
	 */
	public static void CloseApplication() {
		instance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	//---------------------
	//======= Engine Specific  ===
	//---------------------

	static native boolean 	EngineInit();
	/**
	 * Implemented in native code. The touch functions receive the pointer id and then the
	 * coordinates in the order onTouchEvent passes them.
	 */
	static native boolean 	EngineUpdate();
	static native void	  	EngineShutdown();
	static native void	  	EngineResizeScreen(int w, int h);
	static native boolean  EngineUsingOpenSL();
	static native void     	EngineGraphicFlushContext();
	static native void     	EngineGraphicContextReset();
	static native void 		EngineTouchDown(int id, int x, int y);
	static native void 		EngineTouchMove(int id, int x, int y);
	static native void		EngineTouchUp(int id, int x, int y);
	static native void 		EngineKeyDown(int keyCode);
	static native void		EngineKeyUp(int keyCode);
	static native void		EngineAppGotFocus();
	static native void		EngineAppLostFocus();
	static native void		EngineSetCurrentDeltaTime(float dt);
	static native void		EngineLocationAcquired(double longitude, double latitude, long timeStamp);
	static native void		EngineMuteSound();
	static native void		EngineUnMuteSound();
	static native void		EngineBatteryLow();	
	static native void		EngineBackButton();
	static native void		EngineVideoEnded();
	static native void		EngineOpenKeyboard();
	static native void		EngineCloseKeyboard();

	// Facebook Engine
	static native void 		EngineFacebookDialogDidComplete();
	/**
	 * This class calls none of these social callbacks itself.
	 */
	static native void 		EngineFacebookDialogDidNotComplete(boolean cancelled);
	static native void 		EngineFacebookDialogDidFailWithError(String error);
	static native void 		EngineFacebookDialogCompleteWithUrl(String url);
	static native void 		EngineFacebookDialogDidNotCompleteWithUrl(String url);
	static native void	 	EngineFacebookDidLogin();
	static native void	 	EngineFacebookDidNotLogin(boolean cancelled);
	static native void	 	EngineFacebookDidLogout();
	static native void	 	EngineFacebookSetUsername(String username);
	static native void	 	EngineFacebookGotUserInfos(String userInfos);
	static native void	 	EngineFacebookGotNonAppUserFriendsResponse(String userIds);
	static native void	 	EngineFacebookGotNonAppUserFriendsError();
	static native void	 	EngineFacebookGotAchievements(String achievements);
	static native void 		EngineFacebookGotFriendsList(String friends, int count);
	static native void	 	EngineFacebookGotProfilePicUrlError(String userId);
	static native void	 	EngineFacebookGotProfilePicUrlResponse(String userId, String userPicUrl);
	static native void	 	EngineFacebookGotFirstNameError(String userId);
	static native void	 	EngineFacebookGotFirstNameResponse(String userId, String userFirstName);
	static native void	 	EngineFacebookGotInviteFriendsResponse(boolean completed);
	
	// SponsorPay Engine
	static native void		EngineSponsorPayGotCoinsDelta(int delta);
	/**
	 * Of these, this class calls only EngineSponsorPayReturnedFromOfferWall, from
	 * onActivityResult.
	 */
	static native void		EngineSponsorPayRequestCoinError();
	static native void		EngineSponsorPayReturnedFromOfferWall();

	// Marketing Engine
	static native void		EnginePurchaseSucceeded(String productId);
	/**
	 * The observer calls the succeeded, failed and user-cancelled callbacks; this class calls
	 * neither the refund nor the already-bought callback.
	 */
	static native void		EnginePurchaseFailed(String productId);
	static native void		EnginePurchaseRefund(String productId);
	static native void		EnginePurchaseUserCancelled(String productId);
	static native void		EnginePurchaseAlreadyBought(String productId);
}
