/*
 * Shows one checkbox row that toggles the visual aid setting in Preferences. The adapter reads the
 * stored flag each time it draws the row, and a click flips the flag and redraws. The checkbox
 * image therefore follows the stored value rather than any state kept in the activity.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesVisualAidActivity extends SuperActivity{

	private ListView mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;
	private VisualAidAdapter mVisualAidAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_visualaid);

		mListView = (ListView) findViewById(R.id.activity_preferences_visualaid_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);
		
		mVisualAidAdapter = new VisualAidAdapter();
		mListView.setAdapter(mVisualAidAdapter);
	}

	

	/**
	 * Data source and click handler for the single row.
	 */
	private class VisualAidAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			// A single row, so getView only ever sees position 0.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.activity_preferences_visualaid_item, null);
			}
			int currentDay = position +1;
			ImageView icon = (ImageView) convertView.findViewById(R.id.activity_preferences_visualaid_item_icon);
			RobotoTextView text = (RobotoTextView) convertView.findViewById(R.id.activity_preferences_visualaid_item_text);
			
			icon.setImageResource(R.drawable.icon_pref_eye);
			text.setText(getResources().getString(R.string.activity_preferences_visualaid_item_text));
			
			// Both branches set image and tag, so a recycled view cannot keep the other state.
			if(mPreferences.isVisualAidEnabled()){
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_visualaid_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_checkbox_checked);
				iv.setTag("SELECTED");
			} else {
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_visualaid_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_checkbox_unchecked);
				iv.setTag("UNSELECTED");
			}
			
			// The row gets tag "1" (position 0 plus one); onClick does not read it.
			convertView.setTag(""+currentDay);
			
			convertView.setOnClickListener(this);
			
			return convertView;
		}

		/**
		 * Reads the current flag and stores its opposite, so enabled becomes disabled and the
		 * reverse. notifyDataSetChanged then reruns getView to show the new state.
		 */
		@Override
		public void onClick(View v) {
			if(mPreferences.isVisualAidEnabled()){
				mPreferences.setVisualAid(false);
			} else {
				mPreferences.setVisualAid(true);
			}
			this.notifyDataSetChanged();
		}
		
	}
}
