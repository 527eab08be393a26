/*
 * Lets the user pick which account syncs to the cloud, or turn sync off, from a list served by
 * CloudAccountsAdapter. Each click is routed by the stored state. Turning off is immediate, and
 * picking the active or last-used account needs no confirmation. Any other pick goes through a
 * yes/no dialog from SuperActivity, whose answer comes back in onYesNoReceived with the chosen
 * account name as the extra. After each change the adapter is refreshed and setSyncAutomatically
 * copies the stored enabled flag onto the matching device account.
 */
package ch.rendato.mobile.moneytab.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.CloudAccountsAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.interfaces.OnItemClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

public class PreferencesCloudActivity extends SuperActivity implements OnItemClickedListener {
	
	private ListView mList;
	private CloudAccountsAdapter mAdapter;
	private Preferences mPreferences;
	
	/**
	 * The request codes tell onYesNoReceived which dialog answered, and the clicked id travels
	 * with the request as its extra.
	 */
	private static final int REQUEST_CODE_FIRST_TIME = 1;
	private static final int REQUEST_CODE_CHANGE_ACCOUNT = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_preferences_cloud);
		mList = (ListView) findViewById(R.id.activity_preferences_cloud_list);
		mAdapter = new CloudAccountsAdapter(this);
		mAdapter.registerOnItemClickedListener(this);
		mList.setAdapter(mAdapter);
		mPreferences = new Preferences(this);
	}

	@Override
	public void onItemClicked(View view, String id) {
		// This branch only clears the enabled flag and leaves the stored account name alone. A
		// later click on that same account then lands in the isCloudAccountSet branch and is
		// re-enabled without a prompt.
		if (id.equals("NOSYNC")) {
			//Turn off account cloud sync.
			Log.v("", "Turning off sync");
			mPreferences.setIsCloudSyncEnabled(false);
		} else if (mPreferences.isCloudSyncEnabled()) {
			//Cloud is turned on. If this is a different account, popup and ask to change
			if (id.equals(mPreferences.getCloudAccount())) {
				Log.v("", "Accounts match. This account is already syncing. No action");
			} else {
				// Only a dialog is shown here, and the preferences stay unchanged unless
				// onYesNoReceived later gets RESULT_OK.
				super.requestYesNo(
						getString(R.string.activity_preferences_cloud_changeacount_title), 
						getString(R.string.activity_preferences_cloud_changeaccount_text), 
						REQUEST_CODE_CHANGE_ACCOUNT,
						id);
			}
		} else if (mPreferences.isCloudAccountSet()) {
			//Cloud is turned off. Is the selected account the same as the one we were using?
			if (id.equals(mPreferences.getCloudAccount())) {
				Log.v("", "Accounts match. Re-enable cloud for last used account");
				mPreferences.setIsCloudSyncEnabled(true);
				
			} else {
				super.requestYesNo(
						getString(R.string.activity_preferences_cloud_changeacount_title), 
						getString(R.string.activity_preferences_cloud_changeaccount_text), 
						REQUEST_CODE_CHANGE_ACCOUNT,
						id);
			}
		} else {
			// Reached when sync is off and no account has been stored yet; confirmation is still
			// asked before anything is written.
			Log.v("", "This is the first time enabling sync. Enabling for " + id);
			
			super.requestYesNo(
					getString(R.string.activity_preferences_cloud_firsttime_title), 
					getString(R.string.activity_preferences_cloud_firsttime_text), 
					REQUEST_CODE_FIRST_TIME,
					id);
		}
		
		// This runs on every click, including clicks that only opened a dialog. In that case
		// nothing has changed yet, so the refresh and registration just restate the current state,
		// and they run again after a positive answer.
		mAdapter.notifyDataSetChanged();
		setSyncAutomatically();
	}

	@Override
	public void onYesNoReceived(int requestCode, int resultCode, String extra) {
		if (resultCode == Activity.RESULT_OK) {
			//User is changing to this account. Wipe the local data first.
			if (requestCode == REQUEST_CODE_CHANGE_ACCOUNT) {
				Log.v(this.getClass().getName(), "Ok, user is changing account to " + extra + ". PURGING");
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				mdb.wipeDatabase(this.getContentResolver());
				
				mPreferences.setCloudAccount(extra);
				mPreferences.setLastSync(0);
				mPreferences.setIsCloudSyncEnabled(true);
			}
			
			//User is enabling sync for the first time with this account.
			if (requestCode == REQUEST_CODE_FIRST_TIME) {
				Log.v(this.getClass().getName(), "Ok, user is enabling sync for the first time with account " + extra + ".");
				mPreferences.setCloudAccount(extra);
				mPreferences.setLastSync(0);
				mPreferences.setIsCloudSyncEnabled(true);
			}
			
			// The refresh and sync registration run only after a positive answer; a cancel changes
			// nothing.
			mAdapter.notifyDataSetChanged();
			setSyncAutomatically();
		} else {
			//User cancelled. Do nothing.
			Log.v("", "Cancelled");
		}
	}
	
	/**
	 * Searches the device's "com.google" accounts for one whose name equals the stored cloud
	 * account; if several match, the last one wins. If none matches, for example because no
	 * account is stored, nothing is changed on the system side. Otherwise automatic sync for the
	 * named provider authority is switched to match the stored enabled flag.
	 */
	private void setSyncAutomatically() {
		//Register account for sync, or unregister account for sync.
		android.accounts.AccountManager accountManager = AccountManager.get(this);
		Account accounts[] = accountManager.getAccountsByType("com.google");
		
		String cloudAccName = mPreferences.getCloudAccount();
		
		Account cloudAcc = null;
		
		for (int c=0;c < accounts.length; c++) {
			if (accounts[c].name.equals(cloudAccName))
				cloudAcc = accounts[c];
		}
		
		if (mPreferences.isCloudSyncEnabled()) {
			Log.v(this.getClass().getName(), "Enabling sync automatically");
			if (cloudAcc != null) {
				// The authority string picks which content provider's automatic sync is toggled
				// for this account.
				ContentResolver.setSyncAutomatically(cloudAcc, "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider", true);
			}
		} else {
			Log.v(this.getClass().getName(), "Disabling sync automatically");
			if (cloudAcc != null) {
				ContentResolver.setSyncAutomatically(cloudAcc, "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider", false);
			}
		}
	}
	
	/**
	 * Shows an explanatory notification and changes no state.
	 */
	public void onInfoButtonClicked(View v) {
		super.notification(getString(R.string.activity_preferences_cloud_info_title), getString(R.string.activity_preferences_cloud_info_text));
	}

}
