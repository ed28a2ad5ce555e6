/*
 * Tests sound effects and music tracks through GalSoundManagerJava. A track plays, pauses and
 * resumes with the activity, and is released with the track list emptied on destroy. A track
 * stopped before the pause stays stopped after the resume. Robolectric's ShadowMediaPlayer gets
 * its media details from an info provider set before launch.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@Test
	public void effectAndTrackPlayArePausedAndResumedWithTheAppAndReleasedOnDestroy() throws Exception {
		// Gives every source a 60000 ms duration and no preparation delay; ShadowMediaPlayer needs
		// this info before a player can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();

		// The device's sound pool gives no ids for loaded files; the stream id shows the effect played.
		assertNotEquals(0, GalSoundManagerJava.PlaySound(GalSoundManagerJava.LoadSound("sounds/laser.wav")));
		int track = GalSoundManagerJava.PlayMusic("music/theme.ogg");
		// Playing the same file again returns a second index; stopping that one checks that resume
		// does not restart a stopped track.
		int stoppedTrack = GalSoundManagerJava.PlayMusic("music/theme.ogg");
		GalSoundManagerJava.StopMusic(stoppedTrack);
		// The ints that PlayMusic returns are indexes into this static list, which is read by
		// reflection.
		List<GalMediaPlayer> tracks = ReflectionHelpers.getStaticField(GalSoundManagerJava.class, "musicTracks");
		MediaPlayer player = tracks.get(track).getPlayer();
		assertTrue(player.isPlaying());

		controller.pause();
		assertFalse(player.isPlaying());
		assertEquals(GalMediaPlayer.STATE_PAUSED, tracks.get(track).getState());
		controller.resume();
		assertTrue(player.isPlaying());
		assertEquals(GalMediaPlayer.STATE_STOPPED, tracks.get(stoppedTrack).getState());

		// Destroying releases every player, leaving Robolectric's END state, and empties the list.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(tracks.isEmpty());
	}

	@Test
	public void missingTrackIsNotPlayed() throws Exception {
		StartGame.launch();
		// A file that cannot be found returns -1 instead of an index.
		assertEquals(-1, GalSoundManagerJava.PlayMusic("music/none.ogg"));
	}
}
