/*
 * Shows one row per Weekday with its icon, its name and a radio mark, and saves the tapped day as
 * the first day of the week. onCreate hands the list an inner adapter that reads the stored week
 * start from Preferences on every bind. A tap on a row writes the new day through the same
 * Preferences object and asks the adapter to rebind, which moves the mark. A row's position
 * indexes Weekday.values(), ICONS and NAMES alike, so the three must keep the same length and
 * order.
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
import ch.rendato.mobile.moneytab.enums.Weekday;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * Lists the seven weekdays as the choice for the first day of the week. The preference stores the
 * {@link Weekday} name.
 */
public class PreferencesWeekstartActivity extends SuperActivity{

	// Icons and names in the order of Weekday.values(), MONDAY first.
	private static final int[] ICONS = {R.drawable.icon_pref_weekstart_monday, R.drawable.icon_pref_weekstart_tuesday,
		R.drawable.icon_pref_weekstart_wednesday, R.drawable.icon_pref_weekstart_thursday, R.drawable.icon_pref_weekstart_friday,
		R.drawable.icon_pref_weekstart_saturday, R.drawable.icon_pref_weekstart_sunday};
	/**
	 * Indexed by the same position as ICONS, so a value added to Weekday without an entry here
	 * would fail with an index error in getView.
	 */
	private static final int[] NAMES = {R.string.misc_day_monday, R.string.misc_day_tuesday, R.string.misc_day_wednesday,
		R.string.misc_day_thursday, R.string.misc_day_friday, R.string.misc_day_saturday, R.string.misc_day_sunday};

	private ListView mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;
	private WeekstartAdapter mWeekstartAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_weekstart);

		mListView = (ListView) findViewById(R.id.activity_preferences_weekstart_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);
		mWeekstartAdapter = new WeekstartAdapter();
		mListView.setAdapter(mWeekstartAdapter);
	}


	private class WeekstartAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			// The count follows the enum, not the arrays, which is why both arrays must match the
			// enum's length.
			return Weekday.values().length;
		}

		@Override
		public Object getItem(int position) {
			return Weekday.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflating without a parent leaves the root's layout_* attributes unapplied; a
				// row is inflated once and later handed back as convertView for reuse.
				convertView = mInflater.inflate(R.layout.activity_preferences_weekstart_item, null);
			}
			Weekday day = Weekday.values()[position];
			ImageView icon = (ImageView) convertView.findViewById(R.id.activity_preferences_weekstart_item_icon);
			RobotoTextView text = (RobotoTextView) convertView.findViewById(R.id.activity_preferences_weekstart_item_text);
			ImageView checkbox = (ImageView) convertView.findViewById(R.id.activity_preferences_weekstart_item_checkbox);

			icon.setImageResource(ICONS[position]);
			text.setText(NAMES[position]);
			// Both branches set the mark because a reused row may still show the state of the day
			// it showed before.
			if(mPreferences.getWeekstart() == day){
				checkbox.setImageResource(R.drawable.icon_pref_radiobutton_checked);
			} else {
				checkbox.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			}

			// The row's tag carries the weekday name, read back in onClick
			convertView.setTag(day.toString());
			// The listener is set again on each bind; it is always this adapter, so rebinding
			// changes nothing.
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			mPreferences.setWeekstart(Weekday.valueOf((String) v.getTag()));
			// Rebinds all rows so the radio mark moves to the chosen day.
			this.notifyDataSetChanged();
		}

	}
}
