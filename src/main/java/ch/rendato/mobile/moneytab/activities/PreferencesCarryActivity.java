/*
 * Shows two rows, carry yes and carry no, each inflated from the same item layout into a vertical
 * container. The row that matches the stored carry state gets a checked checkbox image. Tapping a
 * row stores that row's boolean in Preferences and closes the screen, so the list never needs
 * redrawing. onCreate has to set up the inflater and Preferences before getItemView runs, because
 * the item builder reads both.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesCarryActivity extends SuperActivity implements View.OnClickListener {

	private LayoutInflater mInflater;	
	private LinearLayout mListView;
	private Preferences mPreferences;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_carry);
		
		mListView = (LinearLayout) findViewById(R.id.activity_preferences_carry_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences(this);
		
		// The true row is added before the false row, and this order is the only thing that fixes
		// their on-screen order.
		mListView.addView(getItemView(true));
		mListView.addView(getItemView(false));
	}
	
	private View getItemView(boolean carry) {
		View view = mInflater.inflate(R.layout.activity_preferences_carry_item, null);
		
		ImageView icon = (ImageView) view.findViewById(R.id.activity_preferences_carry_item_icon);
		RobotoTextView text = (RobotoTextView) view.findViewById(R.id.activity_preferences_carry_item_text);
		
		if (carry) {
			icon.setImageResource(R.drawable.icon_pref_carry_yes);
			text.setText(getResources().getString(R.string.activity_preferences_carry_yes));
		} else {
			icon.setImageResource(R.drawable.icon_pref_carry_no);
			text.setText(getResources().getString(R.string.activity_preferences_carry_no));
		}
		
		// Only the matching row has its checkbox image replaced; the other row keeps whatever the
		// item layout shows by default.
		if (mPreferences.getCarryState() == carry) {
			ImageView checkbox = (ImageView) view.findViewById(R.id.activity_preferences_carry_item_checkbox);
			checkbox.setImageResource(R.drawable.icon_pref_checkbox_checked);
		}
		
		// The boolean is boxed into the tag so onClick can tell the two rows apart without keeping
		// references to them.
		view.setTag(carry);
		view.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// The unboxing always works here because every view given this listener got a Boolean tag
		// in getItemView.
		boolean tag = (Boolean) v.getTag();
		
		mPreferences.setCarryState(tag);
		
		finish();
	}

}
