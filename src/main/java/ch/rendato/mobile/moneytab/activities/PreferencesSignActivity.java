/*
 * Lists the currency signs supplied by CurrencySigns and lets the user choose one, saving the
 * choice as a CurrencySignIdentificator in Preferences. A copy of the saved choice lives in
 * mCurrencySignIdentificator; getView compares each row against it, and every change updates it
 * together with the stored value. Picking a standard sign saves it at once. Picking CUSTOM first
 * asks for text through requestText, and onTextRequestReceived then saves both the CUSTOM choice
 * and the entered sign before rebuilding the sign list.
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
import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.util.CurrencySign;
import ch.rendato.mobile.moneytab.util.CurrencySigns;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class PreferencesSignActivity extends SuperActivity{

	/**
	 * Request code passed to requestText when the custom sign is asked for.
	 */
	private static final int REQUEST_CODE_SET_CUSTOM = 1;
	
	private ListView mListView;
	private LayoutInflater mInflater;
	private Preferences mPreferences;
	/**
	 * Read once in onCreate and kept equal to the stored value after each change, so getView need
	 * not query Preferences for every row.
	 */
	private CurrencySignIdentificator mCurrencySignIdentificator;
	private CurrencySigns mCurrencySigns;
	private SignAdapter mSignAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_sign);

		mListView = (ListView) findViewById(R.id.activity_preferences_sign_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreferences = new Preferences (this);
		mCurrencySignIdentificator = mPreferences.getCurrencySignIdentificator();
		mCurrencySigns = new CurrencySigns(this);
		mSignAdapter = new SignAdapter();
		mListView.setAdapter(mSignAdapter);
	}


	private class SignAdapter extends BaseAdapter implements OnClickListener{

		@Override
		public int getCount() {
			return mCurrencySigns.getCount();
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
				convertView = mInflater.inflate(R.layout.activity_preferences_sign_item, null);
			}
			RobotoTextView sign =  (RobotoTextView) convertView.findViewById(R.id.activity_preferences_sign_item_sign);
			RobotoTextView text =  (RobotoTextView) convertView.findViewById(R.id.activity_preferences_sign_item_text);
			
			// Row order follows CurrencySigns positions, and getCount returns its count.
			CurrencySign currencySign = mCurrencySigns.getCurrencySign(position);
			
			// Both branches set the image and tag, so a recycled row drops the previous row's
			// checked state.
			if(currencySign.getIdentificator() == mCurrencySignIdentificator){
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_sign_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_radiobutton_checked);
				iv.setTag("SELECTED");
			} else {
				ImageView iv = (ImageView) convertView.findViewById(R.id.activity_preferences_sign_item_checkbox);
				iv.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
				iv.setTag("UNSELECTED");
			}
			sign.setText(currencySign.getSign());
			text.setText(getResources().getString(currencySign.getTextResource()));
			
			// The row's tag carries the identificator name, read back in onClick
			convertView.setTag(currencySign.getIdentificator().toString());
			
			convertView.setOnClickListener(this);
			
			return convertView;
		}
		
		/**
		 * valueOf reverses the tag set in getView and relies on toString giving the constant's
		 * name. For CUSTOM, the stored custom sign is offered as the current text, and nothing is
		 * saved here until the text comes back.
		 */
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			CurrencySignIdentificator identificator = CurrencySignIdentificator.valueOf(tag);
			if(identificator == CurrencySignIdentificator.CUSTOM){
				requestText(getResources().getString(R.string.activity_preferences_sign_custom_title)
						, getResources().getString(R.string.activity_preferences_sign_custom_text)
						, getResources().getString(R.string.activity_preferences_sign_custom_hint)
						, mPreferences.getCustomSign()
						, REQUEST_CODE_SET_CUSTOM);
			} else {
				mPreferences.setCurrencySignIdentificator(identificator);
				mCurrencySignIdentificator = identificator;
				this.notifyDataSetChanged();
			}
		}
	} 
	
	
	/**
	 * requestCode is not compared and text is only logged; result becomes the new custom sign.
	 */
	@Override
	public void onTextRequestReceived(int requestCode, String result, String text) {
		Log.v("", "received "+result+", "+text);
		mPreferences.setCurrencySignIdentificator(CurrencySignIdentificator.CUSTOM);
		mCurrencySignIdentificator = CurrencySignIdentificator.CUSTOM;
		mPreferences.setCustomSign(result);
		// Rebuilt after the custom sign is saved, so the following getView calls read a fresh
		// instance.
		mCurrencySigns = new CurrencySigns(this);
		mSignAdapter.notifyDataSetChanged();
	}
	
}
