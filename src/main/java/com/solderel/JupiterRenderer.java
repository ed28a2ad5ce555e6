/*
 * GLSurfaceView calls these methods on its render thread: surface created, then surface changed,
 * then one draw per frame. Each call goes on to static JupiterActivity entry points.
 */
package com.solderel;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the engine from the GL thread. The first surface initializes the engine; a later one is a
 * new GL context (after a pause), so the engine reloads its graphic resources. A frame does not use
 * its GL10, since VideoTimerTask draws with null.
 */
class JupiterRenderer implements GLSurfaceView.Renderer {
	private GLSurfaceView view;
	private boolean engineStarted = false;
	private long lastFrameNanos = 0;

	JupiterRenderer(GLSurfaceView glView) {
		view = glView;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// engineStarted belongs to this renderer instance, so a new renderer would call EngineInit
		// again.
		if (!engineStarted) {
			engineStarted = true;
			JupiterActivity.EngineInit();
		} else {
			JupiterActivity.EngineGraphicContextReset();
		}
		// Restarting the clock here keeps the first frame after a pause or a reload from getting
		// one huge delta.
		lastFrameNanos = System.nanoTime();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		JupiterActivity.EngineResizeScreen(width, height);
	}

	public synchronized void onDrawFrame(GL10 gl) {
		long now = System.nanoTime();
		// Seconds since the previous frame, e.g. 16 ms gives 0.016.
		JupiterActivity.EngineSetCurrentDeltaTime((now - lastFrameNanos) / 1000000000.0f);
		lastFrameNanos = now;
		JupiterActivity.EngineUpdate();
	}
}
