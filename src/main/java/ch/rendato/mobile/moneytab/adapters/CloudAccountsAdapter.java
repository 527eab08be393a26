/*
 * Lists a "no sync" row followed by one row for each Google account on the device, and puts a
 * checked radio icon on the row that matches the stored cloud sync setting. The accounts are read
 * once in the constructor, while the preferences are read again on every getView. A row click
 * passes the row's tag, FIELD_NOSYNC or the account name, to the registered listener.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.interfaces.OnItemClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class CloudAccountsAdapter extends BaseAdapter implements View.OnClickListener{

	
	/**
	 * Tag of the first row, which sets it apart from the rows tagged with account names.
	 */
	public final static String FIELD_NOSYNC="NOSYNC";
	private Context mContext;
	private Account[] mAccounts;
	private LayoutInflater mInflater;
	private int mSelector;
	private OnItemClickedListener mOnItemClickedListener;
	@SuppressWarnings("unused")
	private boolean mHasSelectedAccount;
	private Preferences mPreferences;
	
	public CloudAccountsAdapter(Context context){
		mContext=context;
		mInflater = (LayoutInflater) mContext
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelector = R.drawable.selector_pink;
		// The "com.google" type picks Google accounts. The array is a snapshot taken at
		// construction and is not refreshed afterwards.
		mAccounts = AccountManager.get(mContext).getAccountsByType("com.google");
		mPreferences= new Preferences(mContext);
		
	}
	
	 @Override
	 public int getCount() {
		 // One extra row for the no-sync entry at position 0, so position n shows mAccounts[n-1];
		 // two accounts give three rows.
		 return mAccounts.length+1;
	 }

	 @Override
	 public Object getItem(int index) {
		 return index;
	 }

	 @Override
	 public long getItemId(int index) {
	  return index;
	 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.activity_preferences_cloud_item,
					null);
			view.setBackgroundResource(mSelector);
		}

		ImageView radioButton = (ImageView) view
				.findViewById(R.id.activity_preferences_cloud_item_radio);
		ImageView icon = (ImageView) view
				.findViewById(R.id.activity_preferences_cloud_item_icon);
		RobotoTextView titleTextView = (RobotoTextView) view
				.findViewById(R.id.activity_preferences_cloud_item_text);
		
		
		
		
		if (position == 0) {
			icon.setImageResource(R.drawable.icon_pref_nosync);
			titleTextView.setText(R.string.activity_preferences_cloud_text_nosync);
			// The no-sync row is checked exactly when cloud sync is disabled.
			if (!mPreferences.isCloudSyncEnabled()){
				radioButton.setImageResource(R.drawable.icon_pref_radiobutton_checked);
			} else{
				radioButton.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			}
		} else {
			icon.setImageResource(R.drawable.icon_pref_googleaccount);
			titleTextView.setText(mAccounts[position-1].name);
			// An account row is checked only if its name equals the stored cloud account and sync
			// is enabled, so no account row is checked while the no-sync row is.
			if (mAccounts[position-1].name.equals(mPreferences.getCloudAccount()) && mPreferences.isCloudSyncEnabled()){
				radioButton.setImageResource(R.drawable.icon_pref_radiobutton_checked);
			} else{
				radioButton.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			}
		}

		if (position == 0) {
			view.setTag(FIELD_NOSYNC);
		} else {
			view.setTag(mAccounts[position-1].name);
		}
		view.setOnClickListener(this);
		return view;
	}
	
	public void registerOnItemClickedListener(
			OnItemClickedListener onItemClickedListener) {
		mOnItemClickedListener = onItemClickedListener;
	}
	
	
	@Override
	public void onClick(View v) {
		if (mOnItemClickedListener != null) {
			mOnItemClickedListener.onItemClicked(v, (String) v.getTag());
		}
	}
	
}
