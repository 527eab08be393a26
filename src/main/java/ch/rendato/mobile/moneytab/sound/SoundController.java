/*
 * Plays short UI sound effects through a SoundPool, loading each effect once in the constructor
 * and playing it only while the sound preference is on.
 */
package ch.rendato.mobile.moneytab.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;

import java.util.HashMap;

public class SoundController {

	public enum SoundEffect {
		Click
	}
	
	private Context mContext;
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private Preferences mPrefs;
	private HashMap<SoundEffect, Integer> mSoundsHashMap = new HashMap<SoundController.SoundEffect, Integer>();
	
	
	/**
	 * Loads every effect into the pool once.
	 */
	public SoundController(Context context) {
		this.mContext = context;
		// At most one stream plays at a time, on the music stream.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mPrefs = new Preferences(mContext);
		mSoundsHashMap.put(SoundEffect.Click, mSoundPool.load(mContext, R.raw.click, 1));
	}
	
	/**
	 * Plays the effect at the media volume, only while sounds are turned on.
	 */
	public void playSound(SoundEffect sound) {
		if (!mPrefs.getSoundOnState())
			return;
		// Scales to the current media volume; level 5 of a maximum of 15 gives about 0.33 for both
		// channels.
		float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Loop count 0 plays the sound once, at the normal rate of 1.
		mSoundPool.play(mSoundsHashMap.get(sound), volume, volume, 1, 0, 1f);
	}
}
