/*
 * Wraps the system AudioManager to read, step and set the music stream volume and to hold audio
 * focus while it lives. The constructor requests focus with the caller's listener, and release
 * needs that same listener to abandon it. Release also nulls the manager; after that adjustVolume
 * and getMaxVolume throw, while getVolume returns 0 and setVolume does nothing.
 */
package com.youku.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.youku.player.goplay.Profile;

public class VolumeController {

	private AudioManager audioManager;

	@SuppressWarnings("deprecation")
	public VolumeController(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
		try {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		    // Request audio focus for playback.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			    audioManager.requestAudioFocus(afChangeListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request permanent focus.
					AudioManager.AUDIOFOCUS_GAIN);
		    }
		} catch (Exception e) {
		}
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Clamps the stepped level to 0..max, e.g. current 5, delta +12, max 15 gives 15, then returns
	 * the level the system reports after setting.
	 */
	public int adjustVolume(int delta) {
		int currentVolume = getVolume();
		int max = getMaxVolume();
		currentVolume += delta;
		currentVolume = Math.min(currentVolume, max);
		currentVolume = Math.max(currentVolume, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				0);
		return getVolume();
	}

	public void release(AudioManager.OnAudioFocusChangeListener afChangeListener) {
		if (audioManager != null) {
			try {
				if (Profile.API_LEVEL >= 8) {
					audioManager.abandonAudioFocus(afChangeListener);
				}
			} catch (Exception e) {
			}
		}
		audioManager = null;
	}

	/**
	 * Returns 0 instead of throwing when the manager is missing or the query fails.
	 */
	public int getVolume() {
		int currentVolume = 0;
		try {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
		}
		return currentVolume;
	}

	public void setVolume(int volume) {
		try {
			volume = Math.max(0, volume);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = Math.min(max, volume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		} catch (Exception e) {
		}
	}

}
