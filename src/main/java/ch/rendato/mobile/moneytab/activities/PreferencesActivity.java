/*
 * Builds the settings menu at runtime. onCreate inflates one row per settings screen and stacks
 * the rows in a LinearLayout in a fixed order, accounts first and the developer screen last.
 * getItemView makes each row from an icon, a target activity class, a request code and two string
 * resources. Tapping a row starts its activity for a result with that row's request code. The
 * request codes, 10 to 23, also become the row views' ids.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesActivity extends SuperActivity{
	
	/**
	 * Each code is distinct. getItemView uses it both as the startActivityForResult request code
	 * and as the row's view id, so two rows must not share one.
	 */
	private static int REQUEST_CODE_SIGN = 10;
	private static int REQUEST_CODE_SIGN_POSITION = 11;
	private static int REQUEST_CODE_WEEKSTART = 12;
	private static int REQUEST_CODE_CARRY = 13;
	private static int REQUEST_CODE_SOUND = 14;
	private static int REQUEST_CODE_ACCOUNTS = 15;
	private static int REQUEST_CODE_RECURRING = 16;
	private static int REQUEST_CODE_EXPORT = 17;
	private static int REQUEST_CODE_ABOUT = 18;
	private static int REQUEST_CODE_LOCK = 19;
	private static int REQUEST_CODE_MONTHSTART = 20;
	private static int REQUEST_CODE_CLOUD = 21;
	private static int REQUEST_CODE_DEV = 22;
	private static int REQUEST_CODE_VISUALAID = 23;
	
	private LayoutInflater mInflater;
	private LinearLayout mListView;
	/**
	 * The activity itself, kept so the anonymous row click listeners can build their Intents with
	 * it.
	 */
	private PreferencesActivity mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		setContentView(R.layout.activity_preferences);
		
		// Must be set before the first getItemView call below, which inflates with it.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mListView = (LinearLayout) findViewById(R.id.activity_preferences_list);
		
		// Rows appear in the order they are added here, so reordering the menu means moving these
		// calls.
		mListView.addView(getItemView(R.drawable.icon_pref_categories,
				PreferencesAccountsActivity.class, 
				REQUEST_CODE_ACCOUNTS, 
				R.string.activity_preferences_item_accounts_title,
				R.string.activity_preferences_item_accounts_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_recurring,
				RecurringTransactionsActivity.class, 
				REQUEST_CODE_RECURRING, 
				R.string.activity_preferences_item_recurring_title,
				R.string.activity_preferences_item_recurring_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_sign,
				PreferencesSignActivity.class, 
				REQUEST_CODE_SIGN, 
				R.string.activity_preferences_item_sign_title,
				R.string.activity_preferences_item_sign_comment
				));

		mListView.addView(getItemView(R.drawable.icon_pref_signposition,
				PreferencesSignPositionActivity.class, 
				REQUEST_CODE_SIGN_POSITION, 
				R.string.activity_preferences_item_position_title,
				R.string.activity_preferences_item_position_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_weekstart,
				PreferencesWeekstartActivity.class, 
				REQUEST_CODE_WEEKSTART, 
				R.string.activity_preferences_item_weekstart_title,
				R.string.activity_preferences_item_weekstart_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_monthstart,
				PreferencesMonthstartActivity.class, 
				REQUEST_CODE_MONTHSTART, 
				R.string.activity_preferences_item_monthstart_title,
				R.string.activity_preferences_item_monthstart_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_lock,
				PreferencesLockActivity.class, 
				REQUEST_CODE_LOCK, 
				R.string.activity_preferences_item_lock_title,
				R.string.activity_preferences_item_lock_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_cloud,
				PreferencesCloudActivity.class, 
				REQUEST_CODE_CLOUD, 
				R.string.activity_preferences_item_cloud_title,
				R.string.activity_preferences_item_cloud_comment
				));

		mListView.addView(getItemView(R.drawable.icon_pref_eye,
				PreferencesVisualAidActivity.class, 
				REQUEST_CODE_VISUALAID, 
				R.string.activity_preferences_item_visualaid_title,
				R.string.activity_preferences_item_visualaid_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_carry,
				PreferencesCarryActivity.class, 
				REQUEST_CODE_CARRY, 
				R.string.activity_preferences_item_carry_title,
				R.string.activity_preferences_item_carry_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_sound,
				PreferencesSoundsActivity.class, 
				REQUEST_CODE_SOUND, 
				R.string.activity_preferences_item_sound_title,
				R.string.activity_preferences_item_sound_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_export,
				PreferencesExportActivity.class, 
				REQUEST_CODE_EXPORT, 
				R.string.activity_preferences_item_export_title,
				R.string.activity_preferences_item_export_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_about,
				PreferencesAboutActivity.class, 
				REQUEST_CODE_ABOUT, 
				R.string.activity_preferences_item_about_title,
				R.string.activity_preferences_item_about_comment
				));
		
		mListView.addView(getItemView(R.drawable.icon_pref_dev,
				PreferencesDEVActivity.class, 
				REQUEST_CODE_DEV, 
				R.string.activity_preferences_dev_title,
				R.string.activity_preferences_dev_comment
				));
	}
	
	
	/**
	 * target is the activity class the row opens, and requestCode doubles as the row's view id.
	 * title and comment are string resource ids, resolved by setText(int).
	 */
	private View getItemView(int drawableId, final Class target, final int requestCode, int title, int comment){
		// With a null parent, the layout_* attributes of the item layout's root are not applied.
		// addView then gives the row the LinearLayout's default layout params.
		View view = mInflater.inflate(R.layout.activity_preferences_item, null);
		RobotoTextView itemTextTV = (RobotoTextView) view.findViewById(R.id.activity_preferences_item_text);
		RobotoTextView itemDescriptionTV = (RobotoTextView) view.findViewById(R.id.activity_preferences_item_description);
		ImageView drawableIV = (ImageView) view.findViewById(R.id.activity_preferences_item_itemicon);
		
		itemTextTV.setText(title);
		itemDescriptionTV.setText(comment);
		drawableIV.setImageResource(drawableId);
		
		// Gives each row a distinct id taken from its request code.
		view.setId(requestCode);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// target and requestCode are final parameters captured by this listener, so each
				// row keeps its own pair.
				Intent intent = new Intent(mContext, target);
				startActivityForResult(intent, requestCode);
			}
		});
		
		return view;
	}
}
