/*
 * Runnable posted by the first pass of VideoManager.Play. On the UI thread it finds the video
 * SurfaceView, registers VideoManager's shared instance as its surface callback and shows the view
 * on top, so creating the surface starts Play's second pass.
 */
package com.solderel;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class VideoPlayerSetup implements Runnable {
	JupiterActivity activity;
	
	VideoPlayerSetup(JupiterActivity _activity) {
		activity = _activity;
	}

	@Override
	public void run() {
		activity.getGLView().setBackgroundColor(Color.argb(0, 0, 0, 255));
		SurfaceView videoView = activity.findViewById(R.id.videoView);
		VideoManager.setSurfaceView(videoView);
		SurfaceHolder surfaceholder = videoView.getHolder();
		surfaceholder.addCallback(VideoManager.getInstance());
		surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		VideoManager.setSurfaceHolder(surfaceholder);
		videoView.setVisibility(View.VISIBLE);
		videoView.setZOrderOnTop(true);
	}
}
