package ch.rendato.mobile.moneytab.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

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
	 * This only stores the context. The pool, audio manager and preferences stay null here.
	 */
	public SoundController(Context context) {
		this.mContext = context;
	}
	
	public void playSound(SoundEffect sound) {
	}
}
