/*
 * Shows two rows, sound on and sound off, and saves the clicked one as the sound state in
 * Preferences before closing the screen. Each row carries its boolean in its tag, and the row
 * whose boolean matches the stored state gets a checked checkbox image.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesSoundsActivity extends SuperActivity implements
		OnClickListener {

	private LinearLayout mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_sound);

		mListView = (LinearLayout) findViewById(R.id.activity_preferences_sound_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);

		mListView.addView(getItemView(true));
		mListView.addView(getItemView(false));
	}

	/**
	 * Builds one row for the given state: true gives the sound-on icon and label, false the
	 * sound-off ones. Only the matching row's checkbox image is changed; the other keeps the
	 * layout's own image.
	 */
	private View getItemView(boolean sound){
		View view = mInflater.inflate(R.layout.activity_preferences_sound_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.activity_preferences_sound_item_icon);
		RobotoTextView text = (RobotoTextView) view.findViewById(R.id.activity_preferences_sound_item_text);
		if(sound){
			icon.setImageResource(R.drawable.icon_pref_sound_yes);
			text.setText(getResources().getString(R.string.activity_preferences_sound_yes));
		} else {
			icon.setImageResource(R.drawable.icon_pref_sound_no);
			text.setText(getResources().getString(R.string.activity_preferences_sound_no));
		}

		if(mPreferences.getSoundOnState() == sound){
			ImageView iv = (ImageView) view.findViewById(R.id.activity_preferences_sound_item_checkbox);
			iv.setImageResource(R.drawable.icon_pref_checkbox_checked);
		}

		// Autoboxed to Boolean here and unboxed again in onClick.
		view.setTag(sound);

		view.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Saving and finish() happen on every click, even on the row already checked, so the screen
	 * closes after one choice.
	 */
	@Override
	public void onClick(View v) {
		boolean tag = (Boolean) v.getTag();
		mPreferences.setSoundOnState(tag);

		finish();
	}

}
