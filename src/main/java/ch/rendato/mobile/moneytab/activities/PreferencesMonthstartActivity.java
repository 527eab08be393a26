/*
 * Lets the user pick the day a month begins from a fixed list of days 1 to 28, stored through
 * Preferences. The adapter draws each row with a radio image that is checked only for the day
 * matching the stored value, and puts the day as text in the row's tag. A click parses that tag,
 * saves the day and asks the list to redraw so the checked radio moves.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public class PreferencesMonthstartActivity extends SuperActivity{

	private ListView mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;
	private MonthstartAdapter mMonthstartAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_monthstart);

		mListView = (ListView) findViewById(R.id.activity_preferences_monthstart_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);
		mMonthstartAdapter = new MonthstartAdapter();
		mListView.setAdapter(mMonthstartAdapter);		
	}

	
	/**
	 * Serves both as the list's data source and as the click listener for every row it draws.
	 */
	private class MonthstartAdapter extends BaseAdapter implements OnClickListener {

		/**
		 * 28 rows give days 1 to 28, each of which occurs in every month.
		 */
		@Override
		public int getCount() {
			return 28;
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
				convertView = mInflater.inflate(R.layout.activity_preferences_monthstart_item, null);
			}
			// Rows are zero-based and days one-based: position 4 shows "5." and carries tag "5".
			int currentDay = position +1;
			ImageView icon = (ImageView) convertView.findViewById(R.id.activity_preferences_monthstart_item_icon);
			RobotoTextView text = (RobotoTextView) convertView.findViewById(R.id.activity_preferences_monthstart_item_text);
			
			icon.setImageResource(R.drawable.icon_pref_monthstart);
			text.setText(currentDay + ".");
			
			// Both branches reset the image and tag, since a recycled convertView may still show
			// another day's state.
			if(mPreferences.getBeginningMonth() == currentDay){
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_monthstart_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_radiobutton_checked);
				iv.setTag("SELECTED");
			} else {
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_monthstart_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
				iv.setTag("UNSELECTED");
			}
			
			
			// The row's tag carries the day, read back in onClick
			convertView.setTag(""+currentDay);
			
			convertView.setOnClickListener(this);
			
			return convertView;
		}

		/**
		 * If the tag cannot be parsed, the day falls back to 1. notifyDataSetChanged then reruns
		 * getView so only the new day shows as checked.
		 */
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			int begm = 1;
			try{
				begm = Integer.parseInt(tag);
			}catch(Exception e){
				Log.v("", "Catched exeption when parsing tag. Setting beginningOfMonth to 1");
			}
			mPreferences.setBeginningMonth(begm);
			this.notifyDataSetChanged();
		}
		
	}
}
