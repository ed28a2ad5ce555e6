/*
 * Runnable that hides the video view, clears the GL view's background and resumes the GL view, so
 * the switch can be posted to another thread.
 */
package com.solderel;

import android.graphics.Color;

class GLSurfaceViewSetup implements Runnable {
    JupiterActivity activity;
    GLSurfaceViewSetup(JupiterActivity a) {
        activity = a;
    }
    public void run() {
        activity.getVideoView().setVisibility(android.view.View.INVISIBLE);
        // Alpha 0 makes the background fully transparent.
        activity.getGLView().setBackgroundColor(Color.argb(0, 0, 0, 0));
        activity.getGLView().onResume();
    }
}
