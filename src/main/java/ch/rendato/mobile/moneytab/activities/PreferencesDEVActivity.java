/*
 * Developer screen that lists the raw stored sync preferences as name/value rows, followed by two
 * action rows: reset last sync to 0, and wipe the local database. The values are read once in
 * onCreate, so after an action the rows show the old values until the screen is opened again. A
 * warning notification appears every time the screen is created.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesDEVActivity extends SuperActivity implements View.OnClickListener {
	
	private LayoutInflater mInflater;	
	private LinearLayout mListView;
	private Preferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_dev);
		
		mListView = (LinearLayout) findViewById(R.id.activity_preferences_dev_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences(this);
		
		// Concatenating with "" turns the booleans, numbers and a possible null account name into
		// text; a null name shows as "null".
		mListView.addView(getItemView("Cloud account set", "" + mPreferences.isCloudAccountSet()));
		mListView.addView(getItemView("Cloud account", "" + mPreferences.getCloudAccount()));
		mListView.addView(getItemView("Cloud enabled", "" + mPreferences.isCloudSyncEnabled()));
		// The same last-sync instant is shown twice, once as locale-formatted text and once as
		// milliseconds.
		mListView.addView(getItemView("Last sync", "" + mPreferences.getLastSync().toLocaleString()));
		mListView.addView(getItemView("Last sync ms", "" + mPreferences.getLastSync().getTime()));
		mListView.addView(getItemView("Cloud chunk size", "" + mPreferences.getCloudChunkSize()));
		
		// Only these two rows get a tag and the click listener; the value rows above cannot be
		// clicked.
		View view = getItemView("Reset last sync", "Reset last sync to 0");
		view.setTag("resetsync");
		view.setOnClickListener(this);
		mListView.addView(view);
		
		view = getItemView("Wipe database", "Wipe the local database");
		view.setTag("purge");
		view.setOnClickListener(this);
		mListView.addView(view);		
		
		//Warn the user that this menu is for devs only.
		super.notification(
				getResources().getString(R.string.activity_preferences_dev_warn_title), 
				getResources().getString(R.string.activity_preferences_dev_warn_text));	
	}
	
	private View getItemView(String name, String text) {
		View view = mInflater.inflate(R.layout.activity_preferences_dev_item, null);
		
		RobotoTextView nameTV = (RobotoTextView) view.findViewById(R.id.activity_preferences_dev_item_name);
		nameTV.setText(name);
		
		RobotoTextView textTV = (RobotoTextView) view.findViewById(R.id.activity_preferences_dev_item_text);
		textTV.setText(text);
		
		return view;
		
	}

	@Override
	public void onClick(View v) {
		// The tags compared are the strings set in onCreate, and only tagged rows carry this
		// listener, so getTag is never null here.
		if (v.getTag().equals("purge")) {
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			// The wipe runs right away with no confirmation, using the same call the cloud screen
			// makes when switching accounts.
			mdb.wipeDatabase(getContentResolver());
		} else if (v.getTag().equals("resetsync")) {
			mPreferences.setLastSync(0);
		}
	}
}
