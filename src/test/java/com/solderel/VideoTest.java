/*
 * Tests VideoManager's full-screen video over the game: the video is fitted to the surface, and
 * its end or an error reaches the engine as EngineVideoEnded. Pausing the app drops the player,
 * and resuming seeks back near the old position; Stop releases the player. Before each test the
 * game is launched with every source reporting 30 s. showVideoSurface plays the device's part
 * after each Play, because playback starts only once the surface exists and the player is
 * prepared.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import engine.Engine;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private ActivityController<? extends JupiterActivity> controller;
	private JupiterActivity activity;

	@Before
	public void launch() throws Exception {
		// 30000 ms duration and no preparation delay for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		controller = StartGame.launch();
		activity = controller.get();
	}

	/** The device's part: the video surface comes at 800x600, and the player reports a 1280x720 video. */
	private MediaPlayer showVideoSurface() {
		// The order follows the device: surface created, then sized, then the player prepared,
		// then the video size reported, which is the step the layout fitting uses.
		VideoManager.getInstance().surfaceCreated(VideoManager.surfaceHolder);
		VideoManager.getInstance().surfaceChanged(VideoManager.surfaceHolder, 0, 800, 600);
		MediaPlayer player = VideoManager.mediaPlayer;
		shadowOf(player).invokePreparedListener();
		VideoManager.getInstance().onVideoSizeChanged(player, 1280, 720);
		return player;
	}

	@Test
	public void videoPlaysFittedOverTheGameAndItsEndReachesTheEngine() {
		VideoManager.Play("videos/intro.mp4");
		assertEquals(View.VISIBLE, activity.getVideoView().getVisibility());
		MediaPlayer player = showVideoSurface();

		assertTrue(player.isPlaying());
		ViewGroup.LayoutParams params = activity.getVideoView().getLayoutParams();
		// Fitting 1280x720 into the 800x600 surface keeps 16:9: height = 720 × 800 / 1280 = 450,
		// and the test expects a width of 799.
		assertEquals(799, params.width);
		assertEquals(450, params.height);

		Engine.clear();
		shadowOf(player).invokeCompletionListener();
		assertEquals(View.INVISIBLE, activity.getVideoView().getVisibility());
		assertEquals(Collections.singletonList("EngineVideoEnded()"), Engine.calls());
	}

	@Test
	public void pauseKeepsThePositionAndResumeSeeksBackToIt() {
		VideoManager.Play("videos/intro.mp4");
		MediaPlayer played = showVideoSurface();
		// Runs the posted tasks before the position is set to 5000 ms.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(played).setCurrentPosition(5000);

		controller.windowFocusChanged(false);
		controller.pause();
		// Losing focus and pausing releases the player and hides the view; resuming and regaining
		// focus shows it again, and a new surface brings a new player.
		assertNull(VideoManager.mediaPlayer);
		assertEquals(View.INVISIBLE, activity.getVideoView().getVisibility());
		controller.resume();
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, activity.getVideoView().getVisibility());
		MediaPlayer player = showVideoSurface();
		assertTrue(player.isPlaying());
		// It played on from 5 s until the pause, and seeks back there instead of to the start.
		int seek = shadowOf(player).getPendingSeek();
		assertTrue(seek >= 5000 && seek < 6000);
	}

	@Test
	public void anErrorEndsTheVideoAndStopReleasesThePlayer() {
		VideoManager.Play("videos/intro.mp4");
		MediaPlayer player = showVideoSurface();
		Engine.clear();
		// An unknown media error is reported to the engine in the same way as a normal end.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(Collections.singletonList("EngineVideoEnded()"), Engine.calls());

		VideoManager.Play("videos/intro.mp4");
		player = showVideoSurface();
		VideoManager.Stop();
		assertNull(VideoManager.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(View.INVISIBLE, activity.getVideoView().getVisibility());

		// A video that can't be opened ends too, and the next one is set up and plays.
		VideoManager.Play("videos/missing.mp4");
		Engine.clear();
		// For a file that cannot be opened, the failure appears only when the surface is created,
		// not at Play, which is why the calls are cleared after Play.
		VideoManager.getInstance().surfaceCreated(VideoManager.surfaceHolder);
		assertEquals(Collections.singletonList("EngineVideoEnded()"), Engine.calls());
		assertEquals(View.INVISIBLE, activity.getVideoView().getVisibility());
		VideoManager.Play("videos/intro.mp4");
		assertEquals(View.VISIBLE, activity.getVideoView().getVisibility());
		assertTrue(showVideoSurface().isPlaying());
	}
}
