/*
 * Shows a single toggle row for the app lock and keeps it in step with the lock flag stored
 * through Preferences. Turning the lock off happens at once in onClick. Turning it on goes through
 * UnlockActivity and is only committed in onActivityResult, once a four-character unlock code has
 * been stored. The inflated row is kept in mView so both paths can flip its checkbox image in
 * place.
 */
package ch.rendato.mobile.moneytab.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesLockActivity extends SuperActivity implements
		OnClickListener {

	private LinearLayout mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;
	/**
	 * The one row added in onCreate, held so later clicks and results can reach its checkbox
	 * without rebuilding the list.
	 */
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_lock);

		mListView = (LinearLayout) findViewById(R.id.activity_preferences_lock_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);
		
		mView = getItemView();
		
		mListView.addView(mView);
	}

	/**
	 * Inflates the row with a null parent and picks the checkbox image from the current lock flag;
	 * the activity itself handles the row's clicks.
	 */
	private View getItemView(){
		View view = mInflater.inflate(R.layout.activity_preferences_lock_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.activity_preferences_lock_item_icon);
		RobotoTextView text = (RobotoTextView) view.findViewById(R.id.activity_preferences_lock_item_text);
		ImageView iv = (ImageView) view.findViewById(R.id.activity_preferences_lock_item_checkbox);

		if(mPreferences.isLockingEnabled()){
			iv.setImageResource(R.drawable.icon_pref_checkbox_checked);
		} else {
			iv.setImageResource(R.drawable.icon_pref_checkbox_unchecked);
		}
		
		view.setOnClickListener(this);		
		return view;
	}
	

	/**
	 * Disabling needs no confirmation. Enabling only starts UnlockActivity and leaves the flag
	 * untouched until a result comes back.
	 */
	@Override
	public void onClick(View v) {
		if(mPreferences.isLockingEnabled()){
			mPreferences.setIsLockingEnabled(false);
			ImageView iv = (ImageView) mView.findViewById(R.id.activity_preferences_lock_item_checkbox);
			iv.setImageResource(R.drawable.icon_pref_checkbox_unchecked);
		} else {
			// Enabling the lock requires setting up a new PIN first
			Intent intent = new Intent(this, UnlockActivity.class);
			startActivityForResult(intent, 10232);
		}
	}
	
	/**
	 * The request code is not compared, so any RESULT_OK counts. The flag is set only when the
	 * stored code is non-null and exactly four characters long: "1234" passes, while null or "123"
	 * leaves locking off and only logs.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == Activity.RESULT_OK){
			if(mPreferences.getUnlockCode() != null && mPreferences.getUnlockCode().length() == 4){
				mPreferences.setIsLockingEnabled(true);
				ImageView iv = (ImageView) mView.findViewById(R.id.activity_preferences_lock_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_checkbox_checked);
				// Shows the new PIN to the user right after enabling, together with the
				// explanatory message.
				notification(getResources().getString(R.string.activity_unlock_pinenabled_title), 
						"PIN: " +mPreferences.getUnlockCode()+"\n\n"+getResources().getString(R.string.activity_unlock_pinenabled_message));
			} else {
				Log.v("","Received RESULT_OK for a new unlock code, but prefs tell me the code is not set up correctly. This is bad. PIN deactivated to ensure data accessibility.");
			}
		}
	}
}
