/*
 * Shows the categories of one account in an expandable list filled by AccountDetailsAdapter, and
 * lets the user add, edit, move or delete those categories. The account is chosen by the id passed
 * as a string extra. Long-pressing a row opens a three-option list dialog. Its choice starts
 * CreateCategoryActivity, opens a second dialog of account names for moving the category, or asks
 * for a yes/no before the adapter deletes it. The list is requeried when the categories content
 * URI changes, when a create or edit screen returns RESULT_OK, and right after a move. While the
 * screen is resumed, a broadcast receiver passes on sync-state events so the title-bar sync icon
 * animates during a sync.
 */
package ch.rendato.mobile.moneytab.activities;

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
import android.widget.ExpandableListView;
import android.widget.Toast;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.AccountDetailsAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.contracts.CategoriesContract;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemClickedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.sync.BCastReceiver;
import ch.rendato.mobile.moneytab.sync.MTSyncService;
import ch.rendato.mobile.moneytab.sync.OnSyncStateChangedObserver;
import ch.rendato.mobile.moneytab.views.RobotoTextView;
import ch.rendato.mobile.moneytab.views.TitleBarSyncIV;

import java.util.ArrayList;

public class PreferencesAccountDetailsActivity extends SuperActivity
		implements OnDatasetChangedListener, OnItemClickedListener, OnItemLongClickedListener, OnSyncStateChangedObserver {

	private ExpandableListView mExpandableListView;
	/**
	 * Parsed from the EXTRA_ACCOUNT_ID string extra in onCreate, then used to load the title
	 * account in onResume, to scope the adapter, and as "accid" for new categories.
	 */
	private int mAccountId;
	private Account mAccount;
	/**
	 * Non-deleted accounts, loaded once in onCreate. Its order sets both the names shown in the
	 * move dialog and the index-to-account lookup when a name is picked, so the two must read the
	 * same list.
	 */
	private ArrayList<Account> mAccountsList;
	/**
	 * Codes 1 and 2 go to CreateCategoryActivity and are checked in onActivityResult. Codes 3 and
	 * 4 tell the two list dialogs apart in onListDialogClick. Code 5 tags the delete confirmation
	 * in onYesNoReceived.
	 */
	private static final int REQUEST_CODE_NEW_CATEGORY = 1;
	private static final int REQUEST_CODE_EDIT_CATEGORY = 2;
	private static final int REQUEST_CODE_LIST_DIALOG_CATEGORY_DETAILS = 3;
	private static final int REQUEST_CODE_MOVE_CATEGORY = 4;
	private static final int REQUEST_CODE_WARNDELETE_CATEGORY = 5;
	private AccountDetailsAdapter mAccountDetailsAdapter;
	private RobotoTextView mTitleTV;
	private TitleBarSyncIV mSyncButton;
	public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
	/**
	 * Built when the activity is constructed, so its Handler is tied to that thread and onChange
	 * is delivered there. It is registered in onResume and unregistered in onPause.
	 */
	private ContentProviderDataChanged mContentProviderDataChanged = new ContentProviderDataChanged(new Handler());
	class ContentProviderDataChanged extends ContentObserver{
		public ContentProviderDataChanged(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change under the categories URI, including descendant URIs, reloads the
			// adapter's data.
			mAccountDetailsAdapter.asyncQuery();
		}
	}

	private BCastReceiver mReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAccountsList = new ArrayList<Account>();
		
		setContentView(R.layout.activity_preferences_accountdetails);
		
		// Unless a later call sets another result, leaving this screen reports RESULT_CANCELED to
		// the caller.
		setResult(RESULT_CANCELED);
		
		mTitleTV = (RobotoTextView)findViewById(R.id.activity_preferences_accountdetails_title);
		
		
		// The id arrives as a String, so it is parsed; for example "7" becomes 7. A missing extra
		// or a non-numeric value is logged and finish() is called.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(EXTRA_ACCOUNT_ID)){
			String accountId = getIntent().getExtras().getString(EXTRA_ACCOUNT_ID);
			try{
				mAccountId = Integer.parseInt(accountId);
			}catch(Exception e){
				Log.w(this.getClass().getName(), "Exception while parsing account id. Finishing activity.");
				finish();
			}
		}else{
			Log.w(this.getClass().getName(), "Tried to load account id extra. Not found. Finishing activity.");
			finish();
		}
		
		
		mExpandableListView = (ExpandableListView)findViewById(R.id.activity_preferences_accountdetails_list);
		mSyncButton = (TitleBarSyncIV) findViewById(R.id.activity_preferences_accountdetails_requestsync);
		Preferences preferences = new Preferences(this);
		// With cloud sync off, the sync button is hidden with INVISIBLE, so it keeps its space in
		// the title bar.
		if(!preferences.isCloudSyncEnabled()){
			mSyncButton.setVisibility(View.INVISIBLE);
		}
		
		MoneyNowDatabase mdb = new MoneyNowDatabase();
		mAccountsList = mdb.getAccounts(getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MoneyNowDatabase mdb = new MoneyNowDatabase();
		// Reloaded on every resume, so a name changed on another screen shows in the title when
		// the user returns.
		mAccount = mdb.getAccountById(getContentResolver(), mAccountId);
		mTitleTV.setText(mAccount.getName());
		
		// The adapter and its three listeners are created only on the first resume. Later resumes
		// reuse them and rely on the observer and on results to refresh.
		if(mExpandableListView.getAdapter()==null){
			mAccountDetailsAdapter = new AccountDetailsAdapter(this, mAccountId);
			mExpandableListView.setAdapter(mAccountDetailsAdapter);		
			mAccountDetailsAdapter.registerOnDatasetChangedListener(this);
			mAccountDetailsAdapter.registerOnItemClickedListener(this);
			mAccountDetailsAdapter.registerOnItemLongClickedListener(this);
		}
		getContentResolver().registerContentObserver(CategoriesContract.URI, true, mContentProviderDataChanged);
		
		// A fresh receiver is made on each resume and paired with the unregister in onPause.
		mReceiver = new BCastReceiver();
		mReceiver.registerOnSyncStateChangedObserver(this);
		registerReceiver(mReceiver, new IntentFilter("ch.rendato.mobile.moneytab.sync.event"));
	}
	

	@Override
	public void onPause(){
		super.onPause();

		// Mirrors onResume, so neither the observer nor the receiver stays registered while the
		// screen is paused.
		getContentResolver().unregisterContentObserver(mContentProviderDataChanged);
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemLongClicked(View view, String id) {
		// The pressed category's id goes into the dialog as its extra and comes back in
		// onListDialogClick as extraextra. The option order here fixes the clicked indices: 0
		// modify, 1 move, 2 delete.
		listDialog(REQUEST_CODE_LIST_DIALOG_CATEGORY_DETAILS, 
				getResources().getString(R.string.activity_preferences_categories_list_title), 
				new String[]{
					getResources().getString(R.string.activity_preferences_categories_list_item_modify),
					getResources().getString(R.string.activity_preferences_categories_list_item_move),
					getResources().getString(R.string.activity_preferences_categories_list_item_delete)
					 },
				R.drawable.selector_pink, id);
	}

	@Override
	public void onListDialogClick(int requestCode,	String[] options, int clicked, String extraextra) {
		if(requestCode==REQUEST_CODE_LIST_DIALOG_CATEGORY_DETAILS){
			switch (clicked) {
			case 0:
				Intent intent = new Intent(this, CreateCategoryActivity.class);
				// The edit screen gets the category id as an int under "catid", while a new
				// category gets the account id under "accid".
				intent.putExtra("catid", Integer.parseInt(extraextra));
				startActivityForResult(intent, REQUEST_CODE_EDIT_CATEGORY);
				break;
			case 1:
				// Names go in mAccountsList order, so the clicked index picks the matching
				// account. The current account is included.
				String[] accountList = new String[mAccountsList.size()];
				for(int c=0; c<mAccountsList.size(); c++){
					accountList[c] = mAccountsList.get(c).getName();
				}
				listDialog(REQUEST_CODE_MOVE_CATEGORY, 
						getResources().getString(R.string.activity_preferences_categories_move_title), 
						accountList,
						R.drawable.selector_pink, extraextra);
				break;
			
			case 2:
				// Deletion waits for the user's answer. The category id travels as the extra to
				// onYesNoReceived.
				requestYesNo(getResources().getString(R.string.activity_preferences_categories_warn_title),
						getResources().getString(R.string.activity_preferences_categories_warn_text), 
						REQUEST_CODE_WARNDELETE_CATEGORY, 
						extraextra);
				break;
				
			default:
				break;
			}
		}else if(requestCode==REQUEST_CODE_MOVE_CATEGORY){
		
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			// clicked is the index in the account-name dialog, so mAccountsList.get(clicked) is
			// the target account. For example, tapping the second name moves the category to
			// mAccountsList.get(1).
			int id = Integer.parseInt(extraextra);
			Category category = mdb.getCategoryById(getContentResolver(), id);
			category.setAccountId(mAccountsList.get(clicked).getId());
			// Sets the category's sync state to MODIFIED along with the new account id before the
			// write.
			category.setModified(SyncState.MODIFIED);
			
			mdb.modifyCategory(getContentResolver(), category);
			// Requeries right after the write, so the moved category drops out of this account's
			// list.
			mAccountDetailsAdapter.asyncQuery();
		}
	}

	
	@Override
	public void onYesNoReceived(int requestCode, int resultCode, String extra) {
		switch (requestCode) {
		case REQUEST_CODE_WARNDELETE_CATEGORY:
				// The category id comes back as the string extra given to requestYesNo, and the
				// adapter deletes that category asynchronously.
				int catToDelete = Integer.parseInt(extra);
				mAccountDetailsAdapter.asyncDeleteCategory(catToDelete);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClicked(View view, String id) {
		// Not used on this screen
	}

	@Override
	public void onDataChanged() {
		// After every dataset change, the first two groups are expanded.
		mExpandableListView.expandGroup(0);
		mExpandableListView.expandGroup(1);
	}
	
	/**
	 * Called from the layout. It passes the current account id as "accid", so the new category is
	 * created in this account.
	 */
	public void onCreateCategoryClicked(View view){
		Intent intent = new Intent(this, CreateCategoryActivity.class);
		intent.putExtra("accid", mAccountId);
		startActivityForResult(intent, REQUEST_CODE_NEW_CATEGORY);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful create or edit triggers a reload. A cancelled screen leaves the list
		// as it was.
		if((requestCode==REQUEST_CODE_NEW_CATEGORY || requestCode == REQUEST_CODE_EDIT_CATEGORY) && resultCode==Activity.RESULT_OK){
			mAccountDetailsAdapter.asyncQuery();
		}
	}
	
	public void onNotInSyncClicked(View view){
		Toast toast = Toast.makeText(this, getString(R.string.activity_preferences_accounts_notsynced), Toast.LENGTH_LONG);
		toast.show();
	}
	/**
	 * Returns early when cloud sync is off or a sync is already running. Otherwise it requests a
	 * sync of the app's provider authority for each Google account whose name equals the saved
	 * cloud account. If no account matches, nothing is requested and no toast appears.
	 */
	public void onRequestSyncClicked(View view){
		Preferences preferences = new Preferences(this);
		if(!preferences.isCloudSyncEnabled()){
			return;
		}
		if(MTSyncService.isSyncRunning()){
			return;
		}
		
		android.accounts.Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String cloudAccount = preferences.getCloudAccount();
		
		for(int c=0; c<accounts.length; c++){
			if(accounts[c].name.equals(cloudAccount)){
				getContentResolver();
				ContentResolver.requestSync(accounts[c], "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider", new Bundle());
				
				Toast toast = Toast.makeText(this, getString(R.string.activity_preferences_accounts_syncrequested), Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	@Override
	public void OnSyncStateChanged(boolean running) {
		// The receiver calls this with the sync state, and the icon animates while running is
		// true.
		mSyncButton.setAnimate(running);
	}
}
