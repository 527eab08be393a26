/*
 * Offers the two SignPosition values, PRE and POST, as a radio list and saves the chosen one in
 * Preferences. Row 0 always stands for PRE, and any other row for POST. getView reads the stored
 * position for every row, so after a click the redraw checks the new choice. Each row's tag
 * carries the enum name, so the click handler recovers the value without knowing the row position.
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
import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;
import ch.rendato.mobile.moneytab.enums.SignPosition;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesSignPositionActivity extends SuperActivity{

	private ListView mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;
	private CurrencySignIdentificator mCurrencySignIdentificator;
	private SignPositionAdapter mSignPositionAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_sign_position);

		mListView = (ListView) findViewById(R.id.activity_preferences_sign_position_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);
	
		mSignPositionAdapter = new SignPositionAdapter();
		mListView.setAdapter(mSignPositionAdapter);
	}


	/**
	 * Data source and click listener for both rows.
	 */
	private class SignPositionAdapter extends BaseAdapter implements OnClickListener{

		@Override
		public int getCount() {
			// Two rows: position 0 is PRE and position 1 is POST.
			return 2;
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
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.activity_preferences_sign_position_item, null);
			}
			ImageView icon =  (ImageView) convertView.findViewById(R.id.activity_preferences_sign_position_item_icon);
			RobotoTextView text =  (RobotoTextView) convertView.findViewById(R.id.activity_preferences_sign_position_item_text);
			
			// The position decides the icon, the label and which stored value checks the radio.
			// Any position other than 0 is treated as POST, and both inner branches reset image
			// and tag for recycled rows.
			if(position == 0){
				icon.setImageResource(R.drawable.icon_pref_signposition_pre);
				text.setText(getResources().getString(R.string.activity_preferences_sign_position_pre));
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_sign_position_item_checkbox);
				if(mPreferences.getSignPosition() == SignPosition.PRE){
					iv.setImageResource(R.drawable.icon_pref_radiobutton_checked);
					iv.setTag("SELECTED");
				} else {
					iv.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
					iv.setTag("UNSELECTED");
				}
			} else {
				icon.setImageResource(R.drawable.icon_pref_signposition_post);
				text.setText(getResources().getString(R.string.activity_preferences_sign_position_post));
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_sign_position_item_checkbox);
				if(mPreferences.getSignPosition() == SignPosition.POST){
					iv.setImageResource(R.drawable.icon_pref_radiobutton_checked);
					iv.setTag("SELECTED");
				} else {
					iv.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
					iv.setTag("UNSELECTED");
				}
			}
			// The row's tag carries the sign position name, read back in onClick
			convertView.setTag((position == 0) ? SignPosition.PRE.toString() : SignPosition.POST.toString());
			
			convertView.setOnClickListener(this);
			
			return convertView;
		}

		/**
		 * valueOf turns the tag back into the enum, relying on toString giving the constant's
		 * name. notifyDataSetChanged on the same adapter then redraws both rows from the new
		 * stored value.
		 */
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			SignPosition position = SignPosition.valueOf(tag);
			mPreferences.setSignPosition(position);
			mSignPositionAdapter.notifyDataSetChanged();
		}
	} 
	
}
