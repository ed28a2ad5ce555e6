/*
 * All audio state lives in static fields shared by the whole process: one SoundPool for effects
 * and a list of music tracks. StopMusic uses a track id as the index into that list. Pause and
 * resume walk the list and check each track's state, so only tracks paused here are restarted.
 */
package com.solderel;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sound effects play from a SoundPool, music tracks from GalMediaPlayers, all loaded from assets.
 * setAssetManager and InitSounds must run before the engine loads or plays anything.
 */
class GalSoundManagerJava {
	private static JupiterActivity activity = null;
	private static AssetManager assetManager = null;
	private static SoundPool soundPool = null;
	private static ArrayList<GalMediaPlayer> musicTracks = new ArrayList<GalMediaPlayer>();

	static void setActivity(JupiterActivity a) {
		activity = a;
	}

	static void setAssetManager(AssetManager manager) {
		assetManager = manager;
	}

	/**
	 * maxStreams is how many effects may sound at once.
	 */
	static void InitSounds(int maxStreams) {
		// Effects go on the music stream, so the media volume controls them as well as the tracks.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Returns the pool's id for the effect, or 0 when the asset can't be read.
	 */
	static int LoadSound(String fileName) {
		try {
			AssetFileDescriptor afd = assetManager.openFd(fileName);
			// The pool loads in the background, so a sound played right after this call may not
			// sound yet.
			int soundId = soundPool.load(afd, 1);
			afd.close();
			return soundId;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Returns the stream id, 0 when the effect could not play.
	 */
	static int PlaySound(int soundId) {
		// Plays at full volume on both sides with priority 1, no loop (0) and normal rate (1.0).
		return soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	/**
	 * Starts a track and returns its id for StopMusic, or -1 when the asset can't be played.
	 */
	static synchronized int PlayMusic(String fileName) {
		// The list's size is read before the add below, so a track that is built here and added
		// takes that position in the list.
		GalMediaPlayer track = new GalMediaPlayer(fileName, musicTracks.size());
		try {
			AssetFileDescriptor afd = assetManager.openFd(fileName);
			// The descriptor is an offset and length into the APK, so all three values are needed
			// for the player to read just this asset.
			track.getPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			track.getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
			track.getPlayer().prepare();
			track.getPlayer().start();
		} catch (IOException e) {
			// A track that fails never joins the list, so its player must be released here or
			// nothing else frees it.
			track.getPlayer().release();
			return -1;
		}
		track.setState(GalMediaPlayer.STATE_PLAYING);
		musicTracks.add(track);
		return track.trackId;
	}

	/**
	 * trackId must come from PlayMusic since the last CleanSounds; -1 or an older id makes get
	 * throw IndexOutOfBoundsException.
	 */
	static synchronized void StopMusic(int trackId) {
		GalMediaPlayer track = musicTracks.get(trackId);
		if (track.getPlayer() != null && track.getState() != GalMediaPlayer.STATE_STOPPED) {
			track.getPlayer().stop();
			track.setState(GalMediaPlayer.STATE_STOPPED);
		}
	}

	/**
	 * Pauses what plays; ResumeAllAudio resumes only those.
	 */
	static synchronized void PauseAllAudio() {
		// autoPause pauses only the effect streams that are playing now, and autoResume restarts
		// just those.
		if (soundPool != null)
			soundPool.autoPause();
		for (GalMediaPlayer track : musicTracks) {
			if (track.getPlayer() != null && track.getState() == GalMediaPlayer.STATE_PLAYING) {
				track.getPlayer().pause();
				track.setState(GalMediaPlayer.STATE_PAUSED);
			}
		}
	}

	static synchronized void ResumeAllAudio() {
		if (soundPool != null)
			soundPool.autoResume();
		for (GalMediaPlayer track : musicTracks) {
			if (track.getPlayer() != null && track.getState() == GalMediaPlayer.STATE_PAUSED) {
				track.getPlayer().start();
				track.setState(GalMediaPlayer.STATE_PLAYING);
			}
		}
	}

	static synchronized void CleanSounds() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		for (GalMediaPlayer track : musicTracks) {
			if (track.getPlayer() != null) {
				track.getPlayer().release();
				track.releasePlayer();
			}
		}
		// After clearing, the next track PlayMusic starts is built with size 0.
		musicTracks.clear();
	}
}
