/*
 * Lists the user's accounts through AccountsAdapter and is where accounts are created, edited,
 * viewed and deleted. A tap opens PreferencesAccountDetailsActivity with the account id. A
 * long-press opens a three-option dialog whose choice views the account, edits it via
 * CreateAccountActivity, or asks for a yes/no before the adapter deletes it. The list is requeried
 * when the accounts content URI changes or when a create or edit screen returns RESULT_OK. Each
 * reload hides the loading text and shows the empty-list text when there are no rows. While
 * resumed, a broadcast receiver animates the title-bar sync button during a sync, and that button
 * asks the sync framework to sync the configured Google account.
 */
package ch.rendato.mobile.moneytab.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.AccountsAdapter;
import ch.rendato.mobile.moneytab.database.contracts.AccountsContract;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemClickedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.sync.BCastReceiver;
import ch.rendato.mobile.moneytab.sync.MTSyncService;
import ch.rendato.mobile.moneytab.sync.OnSyncStateChangedObserver;
import ch.rendato.mobile.moneytab.views.TitleBarSyncIV;

public class PreferencesAccountsActivity extends SuperActivity
		implements OnDatasetChangedListener, OnItemClickedListener, OnItemLongClickedListener, OnSyncStateChangedObserver {

	/**
	 * Codes 1 and 2 are checked in onActivityResult. Code 3 starts the details screen, and nothing
	 * is done with its result. Code 4 tags the long-press dialog, and code 5 tags the delete
	 * confirmation.
	 */
	private static final int REQUEST_CODE_NEW_ACCOUNT 					= 1;
	private static final int REQUEST_CODE_EDIT_ACCOUNT 					= 2;
	private static final int REQUEST_CODE_VIEW_ACCOUNT_DETAILS 			= 3;
	private static final int REQUEST_CODE_LIST_DIALOG_ACCOUNT_DETAILS 	= 4;
	private static final int REQUEST_CODE_WARNDELETE_ACCOUNT 			= 5;
	
    	private ListView mListView;
    	/**
    	 * Registered on AccountsContract.URI in onResume and removed in onPause. Its Handler
    	 * belongs to the thread that builds the activity, and onChange runs on that thread.
    	 */
    	private ContentProviderDataChanged mContentProviderDataChanged = new ContentProviderDataChanged(new Handler());
    	private TextView mLoadingTV;
    	private TextView mNoContentTV;
    	class ContentProviderDataChanged extends ContentObserver{
	    	public ContentProviderDataChanged(Handler handler) {
	    		super(handler);
    		}
	    	@Override
	    	public void onChange(boolean selfChange) {
    			super.onChange(selfChange);
	    		// Any change under the accounts URI or its descendants reloads the adapter.
	    		mAccountsAdapter.asyncQuery();
    		}
    	}
	
    	/**
    	 * Null until the first onResume creates it, so the observer, results and dialogs depend on
    	 * onResume having run.
    	 */
    	AccountsAdapter mAccountsAdapter;
    
    	private BCastReceiver mReceiver;

    	private TitleBarSyncIV mSyncButton;
    
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    
    		setContentView(R.layout.activity_preferences_accounts);
    
    		mListView = (ListView) findViewById(R.id.activity_preferences_accounts_list);
    		mLoadingTV = (TextView) findViewById(R.id.activity_preferences_accounts_loading_tv);
    		mNoContentTV = (TextView) findViewById(R.id.activity_preferences_accounts_no_content_tv);
    		mSyncButton = (TitleBarSyncIV) findViewById(R.id.activity_preferences_accounts_requestsync);
    		
    		Preferences preferences = new Preferences(this);
    		// With cloud sync off, the sync button is hidden with INVISIBLE, so it keeps its space
    		// in the title bar.
    		if(!preferences.isCloudSyncEnabled()){
    			mSyncButton.setVisibility(View.INVISIBLE);
    		}
    	}
	
    	@Override
    	public void onResume() {
    		super.onResume();
    
    		// Setup runs only once, and the adapter with its listeners survives pause and resume.
    		if(mListView.getAdapter()==null){
    			mAccountsAdapter = new AccountsAdapter(this);
    			mListView.setAdapter(mAccountsAdapter);		
    			mAccountsAdapter.registerOnDatasetChangedListener(this);
    			mAccountsAdapter.registerOnItemClickedListener(this);
    			mAccountsAdapter.registerOnItemLongClickedListener(this);
    		}
    		
    		// Register content observer to get automatic updates
    		getContentResolver().registerContentObserver(AccountsContract.URI, true, mContentProviderDataChanged);

    		// Register receiver for sync events
    		mReceiver = new BCastReceiver();
    		mReceiver.registerOnSyncStateChangedObserver(this);
    		// The filter action has to match the action of the sync broadcasts for the receiver to
    		// get them. A new receiver is made on each resume and unregistered in onPause.
    		registerReceiver(mReceiver, new IntentFilter("ch.rendato.mobile.moneytab.sync.event"));
    	}
    
    	@Override
    	public void onPause(){
    		super.onPause();
    		
    		getContentResolver().unregisterContentObserver(mContentProviderDataChanged);
    		unregisterReceiver(mReceiver);
    	}
	
    	@Override
    	public void onDataChanged() {
    		// Any reload ends the loading state. The empty text is visible only when the adapter
    		// reports zero rows.
    		mLoadingTV.setVisibility(View.INVISIBLE);
    		if(mListView.getAdapter().getCount()>0){
    			mNoContentTV.setVisibility(View.INVISIBLE);
    		}else{
    			mNoContentTV.setVisibility(View.VISIBLE);
    		}
    	}
    
    	public void onCreateAccountClicked(View view){
    		Intent intent = new Intent(this, CreateAccountActivity.class);
    		startActivityForResult(intent, REQUEST_CODE_NEW_ACCOUNT);
    	}
    
    	/**
    	 * Returns early when cloud sync is off or a sync is already running. Each Google account
    	 * whose name equals the saved cloud account gets its own sync request and toast. If none
    	 * matches, nothing happens.
    	 */
    	public void onRequestSyncClicked(View view){
    		Preferences preferences = new Preferences(this);
    		if(!preferences.isCloudSyncEnabled()){
    			return;
    		}
    		if(MTSyncService.isSyncRunning()){
    			return;
    		}
    		
    		
    		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
    		String cloudAccount = preferences.getCloudAccount();
    		
    		for(int c=0; c<accounts.length; c++){
    			if(accounts[c].name.equals(cloudAccount)){
    				Log.v(getClass().getName(), "OK. Sync requested for "+accounts[c].name);
    			    getContentResolver();
					// requestSync takes the account and the provider authority, and the empty
					// Bundle passes no extra sync options.
					ContentResolver.requestSync(accounts[c], "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider", new Bundle());
					
					Toast toast = Toast.makeText(this, getString(R.string.activity_preferences_accounts_syncrequested), Toast.LENGTH_LONG);
					toast.show();
    			}
    		}
    	}
    	public void onNotInSyncClicked(View view){
    		Toast toast = Toast.makeText(this, getString(R.string.activity_preferences_accounts_notsynced), Toast.LENGTH_LONG);
    		toast.show();
    	}
     
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data){
    		super.onActivityResult(requestCode, resultCode, data);
    		
    		// Only a successful create or edit reloads the list. Cancelled screens change nothing
    		// here.
    		if((requestCode==REQUEST_CODE_NEW_ACCOUNT || requestCode == REQUEST_CODE_EDIT_ACCOUNT) && resultCode==Activity.RESULT_OK){
    			mAccountsAdapter.asyncQuery();
    		}
    	}

		@Override
		public void onItemClicked(View view, String id) {
			Intent intent = new Intent(this, PreferencesAccountDetailsActivity.class);
			// The id is passed as a String, and the details screen parses it to an int.
			intent.putExtra(PreferencesAccountDetailsActivity.EXTRA_ACCOUNT_ID, id);
			startActivityForResult(intent, REQUEST_CODE_VIEW_ACCOUNT_DETAILS);
		}

		@Override
		public void onItemLongClicked(View view, String id) {
			// The account id travels as the dialog's extra and returns in onListDialogClick as
			// extraextra.
			listDialog(REQUEST_CODE_LIST_DIALOG_ACCOUNT_DETAILS, 
					getResources().getString(R.string.activity_preferences_accounts_dialog_title), 
					new String[]{
						getResources().getString(R.string.activity_preferences_accounts_dialog_view),
						getResources().getString(R.string.activity_preferences_accounts_dialog_modify),
						getResources().getString(R.string.activity_preferences_accounts_dialog_delete)
						 },
					R.drawable.selector_pink, id);
		}

		@Override
		public void onListDialogClick(int requestCode,	String[] options, int clicked, String extraextra) {
					// requestCode is not checked because the long-press dialog is the only list
					// dialog this screen opens. clicked follows onItemLongClicked's option order.
					switch (clicked) {
					case 0:
						// View details
						Intent intent2 = new Intent(this, PreferencesAccountDetailsActivity.class);
						intent2.putExtra(PreferencesAccountDetailsActivity.EXTRA_ACCOUNT_ID, extraextra);
						startActivityForResult(intent2, REQUEST_CODE_VIEW_ACCOUNT_DETAILS);
						break;
						
					case 1:
						// Edit account
						Intent intent = new Intent(this, CreateAccountActivity.class);
						// The account id goes to the edit screen as a String under "accid".
						intent.putExtra("accid", extraextra);
						startActivityForResult(intent, REQUEST_CODE_EDIT_ACCOUNT);
						break;
					
					case 2:
						// Delete account
						requestYesNo(getResources().getString(R.string.activity_preferences_accounts_warn_title),
								getResources().getString(R.string.activity_preferences_accounts_warn_text), 
								REQUEST_CODE_WARNDELETE_ACCOUNT, 
								extraextra);
						break;
						
					default:
						break;
					}
		}

		@Override
		public void OnSyncStateChanged(boolean running) {
			// The receiver calls this with the sync state, and the button animates while running
			// is true.
			mSyncButton.setAnimate(running);
		}
		@Override
		public void onYesNoReceived(int requestCode, int resultCode, String extra) {
			switch (requestCode) {
			case REQUEST_CODE_WARNDELETE_ACCOUNT:
				// A non-numeric extra is logged and nothing is deleted.
				try{
					int accToDelete = Integer.parseInt(extra);
					mAccountsAdapter.asyncDelete(accToDelete);
				}catch(Exception e){
					Log.v(this.getClass().getName(), "Tried to delete account, but could not parse selection to integer");
				}
				break;

			default:
				break;
			}
		}
    }
