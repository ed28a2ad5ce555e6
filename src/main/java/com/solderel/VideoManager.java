/*
 * Plays one video from the app's assets on a SurfaceView above the GL view, using a two-pass Play.
 * The first pass stores the path and posts VideoPlayerSetup to the UI thread, which registers the
 * shared instance as the surface callback. surfaceCreated then calls Play again to build the
 * MediaPlayer. Playback begins in resizeAndStart only after both the prepared callback and a
 * non-zero video-size callback have arrived, in either order. All state is static and shared, and
 * setActivity and setAssetManager must have been called before Play.
 */
package com.solderel;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

class VideoManager implements android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener,  
	android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnVideoSizeChangedListener, android.view.SurfaceHolder.Callback {
	private VideoManager() {
		
	}
	
	/**
	 * Single listener object given to every MediaPlayer and SurfaceHolder registration; the class
	 * keeps no per-instance state, so all callbacks read and write the static fields.
	 */
	private static final VideoManager instance = new VideoManager();
	static AssetManager assetManager;
	static JupiterActivity activity;
	static int videoWidth;
	static int videoHeight;
	static int surfaceWidth;
	static int surfaceHeight;
	static SurfaceHolder surfaceHolder;
	/**
	 * videoSizeKnown and prepared together gate resizeAndStart; reset clears both before each new
	 * clip so values left by an earlier clip cannot start it early.
	 */
	static boolean videoSizeKnown = false;
	static boolean prepared = false;
	
	static MediaPlayer mediaPlayer = null;
	static SurfaceView surfaceView = null;
	
	/**
	 * Position in milliseconds captured by pause, applied once by the next resizeAndStart while
	 * resumeSeek is set.
	 */
	static int savedPosition = 0;
	static boolean resumeSeek = false;
	/**
	 * Chooses Play's pass: false means the surface still has to be set up, true means the surface
	 * exists and the player can be built.
	 */
	static boolean playPending = false;
	static String videoPath = "";

	public static VideoManager getInstance() {
		return instance;
	}

	/**
	 * Called first by the engine with playPending false, then from surfaceCreated with the stored
	 * videoPath, which runs the second pass.
	 */
	static void Play(String fileName) {
		try
		{
			if(!playPending) {
				reset();
				videoPath = fileName;
				playPending = true;
				VideoPlayerSetup videoPlayerSetup = new VideoPlayerSetup(activity);
				activity.runOnUiThread(videoPlayerSetup);
			}
			else {
				mediaPlayer = new MediaPlayer();
				AssetFileDescriptor afd = assetManager.openFd(fileName);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.setDisplay(surfaceHolder);
				// prepare blocks until the asset is ready, but playback is not started here; start
				// waits for the size and prepared callbacks so the surface can be fitted first.
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(instance);
				mediaPlayer.setOnPreparedListener(instance);
				mediaPlayer.setOnVideoSizeChangedListener(instance);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);	
				playPending = false;
				JupiterActivity.setVideoActive(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The player that could not be set up ends as a failed video does, and the next Play
			// starts again with the first pass.
			playPending = false;
			instance.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			mediaPlayer = null;
		}
	}
	
	static void Stop() {
		if(mediaPlayer != null) {
			// The GL view setup is posted to the UI thread, while the player is released here on
			// the calling thread.
			GLSurfaceViewSetup setup = new GLSurfaceViewSetup(activity);
			activity.runOnUiThread(setup);
			mediaPlayer.release();
			mediaPlayer = null;
			JupiterActivity.setVideoActive(false);	
		}
	}
	
	/**
	 * Must only be called while a player exists. Clearing playPending makes the later resume run
	 * Play's first pass again, rebuilding the surface before seeking back to savedPosition.
	 */
	static void pause() {
		resumeSeek = true;
		savedPosition = mediaPlayer.getCurrentPosition();
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		playPending = false;
		reset();
		activity.getVideoView().setVisibility(View.INVISIBLE);
		activity.getGLView().setBackgroundColor(Color.argb(0, 0, 0, 0));
		activity.getGLView().onResume();
	}
	
	static void resume() {
		Play(videoPath);
	}
	
	/**
	 * Fits the video inside the surface and keeps its aspect ratio; the axis with the larger
	 * video/surface ratio fills the surface. For 640x480 on 1920x1080, 0.333 <= 0.444, so the
	 * height fills and the width is 1080*640/480 = 1440. For 1280x720 on 1920x1200, 0.667 > 0.6,
	 * so the width fills and the height is 1920*720/1280 = 1080.
	 */
	private static void resizeAndStart() {
		int orthoW = 0;
		int orthoH = 0;
		if (((float)videoWidth/(float)surfaceWidth) <= ((float)videoHeight/(float)surfaceHeight)) {
			orthoW = (int) ((float) surfaceHeight * videoWidth / videoHeight);
			orthoH = surfaceHeight;
		}
		else {
			orthoW = surfaceWidth;
			orthoH = (int) ((float) surfaceWidth * videoHeight / videoWidth);
		}
		
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		
		// The layout is kept one pixel narrower than the computed width
		params.width = orthoW - 1;
		params.height = orthoH;
		
		surfaceView.setLayoutParams(params);
		surfaceHolder.setFixedSize(orthoW, orthoH);
		surfaceHolder.setKeepScreenOn(true);
		mediaPlayer.setDisplay(surfaceHolder);
		try {
			// A pending resume seeks back to the saved position once and clears it; any other
			// start rewinds to 0.
			if(resumeSeek == true) {
				mediaPlayer.seekTo(savedPosition);
				resumeSeek = false;
				savedPosition = 0;
			}
			else
				mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
		}	
	}
	
	static void setActivity(JupiterActivity inActivity) {
		activity = inActivity;
	}
	
	static void setAssetManager(AssetManager inAssetManager) {
		assetManager = inAssetManager;
	}
	
	static void setSurfaceHolder(SurfaceHolder inSurfaceHolder) {
		surfaceHolder = inSurfaceHolder;
	}

	static void setSurfaceView(SurfaceView inSurfaceView) {
		surfaceView = inSurfaceView;
	}	
	
	/**
	 * End path shared by normal completion and errors. It posts GLSurfaceViewSetup to the UI
	 * thread, releases the given player and tells the engine the video ended.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		GLSurfaceViewSetup setup = new GLSurfaceViewSetup(activity);
		activity.runOnUiThread(setup);
		mp.release();
		
		JupiterActivity.setVideoActive(false);		
		JupiterActivity.EngineVideoEnded();
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		prepared = true;
		if (videoSizeKnown==true) {
			resizeAndStart();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes are ignored, so a 0x0 report neither marks the size known nor triggers a
		// resize.
		if (width == 0 || height == 0) {
			return;
		}
		videoSizeKnown = true;
		videoWidth = width;
		videoHeight = height;
		if (prepared==true && videoSizeKnown==true) {
			resizeAndStart();
		}
	}
	
	private static void reset() {
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		videoSizeKnown = false;	
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		// Surface size is captured only until the video size is known, so later surface changes
		// from resizing the view do not replace the dimensions the fit is computed against.
		if(!videoSizeKnown) {
			surfaceWidth = width;
			surfaceHeight = height;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Play(videoPath);	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Stop();
	}

	/**
	 * Ends the video the same way completion does; Play's catch calls this directly and ignores
	 * the false result.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onCompletion(mp);
		return false;
	}

}
