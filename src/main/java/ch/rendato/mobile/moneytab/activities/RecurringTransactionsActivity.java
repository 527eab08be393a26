/*
 * Lists the stored recurring transactions and keeps the list current. onResume builds the adapter
 * once and starts its first load, then registers a content observer on the recurring-transactions
 * URI and a broadcast receiver for sync events. onPause unregisters both, so the two methods must
 * stay paired. The list reloads when the observer fires, after a successful return from the
 * editor, and after a delete chosen in the long-press dialog. The adapter reports back through
 * onDataChanged, and the receiver drives the title-bar sync animation.
 */
package ch.rendato.mobile.moneytab.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.RecurringTransactionsAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.contracts.RecurringTransactionsContract;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.sync.BCastReceiver;
import ch.rendato.mobile.moneytab.sync.MTSyncService;
import ch.rendato.mobile.moneytab.sync.OnSyncStateChangedObserver;
import ch.rendato.mobile.moneytab.views.TitleBarSyncIV;

/**
 * Lists the recurring transactions. The title bar adds one through the transaction editor, and a
 * long press offers to delete one. A loading text and an empty text reflect the adapter state.
 */
public class RecurringTransactionsActivity extends SuperActivity
		implements OnDatasetChangedListener, OnItemLongClickedListener, OnSyncStateChangedObserver {

	/**
	 * Needs only to differ from the list dialog code below, because onActivityResult ignores every
	 * other request code.
	 */
	private static final int REQUEST_CODE_NEW_RECURRING = 1;
	private static final int REQUEST_CODE_LIST_DIALOG_RECURRING = 2;

	private ListView mListView;
	private TextView mLoadingTV;
	private TextView mNoContentTV;
	private TitleBarSyncIV mSyncButton;
	private RecurringTransactionsAdapter mRecurringTransactionsAdapter;
	private BCastReceiver mReceiver;
	/**
	 * The Handler is created together with the activity, so onChange runs on that thread. The
	 * observer is registered only after onResume has made the adapter, so the adapter field is set
	 * whenever it fires.
	 */
	private ContentObserver mContentProviderDataChanged = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mRecurringTransactionsAdapter.asyncLoad();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recurring_transactions);

		mListView = (ListView) findViewById(R.id.activity_recurring_transactions_list);
		mLoadingTV = (TextView) findViewById(R.id.activity_recurring_transactions_loading_tv);
		mNoContentTV = (TextView) findViewById(R.id.activity_recurring_transactions_no_content_tv);
		mSyncButton = (TitleBarSyncIV) findViewById(R.id.activity_recurring_transactions_requestsync);

		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		if (!new Preferences(this).isCloudSyncEnabled()) {
			mSyncButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRecurringTransactionsAdapter == null) {
			mRecurringTransactionsAdapter = new RecurringTransactionsAdapter(this);
			mRecurringTransactionsAdapter.registerOnDatasetChangedListener(this);
			mRecurringTransactionsAdapter.registerOnItemLongClickedListener(this);
			mListView.setAdapter(mRecurringTransactionsAdapter);
			// The adapter does not load by itself.
			mRecurringTransactionsAdapter.asyncLoad();
		}

		// With notifyForDescendants true, a change on any URI below the base, such as one row,
		// also triggers a reload.
		getContentResolver().registerContentObserver(RecurringTransactionsContract.URI, true, mContentProviderDataChanged);
		// A new receiver is made on each resume because the previous one was unregistered in
		// onPause.
		mReceiver = new BCastReceiver();
		mReceiver.registerOnSyncStateChangedObserver(this);
		registerReceiver(mReceiver, new IntentFilter("ch.rendato.mobile.moneytab.sync.event"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(mContentProviderDataChanged);
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onDataChanged() {
		mLoadingTV.setVisibility(View.INVISIBLE);
		// Runs after each load, e.g. 0 rows shows the empty text and 1 or more hides it.
		mNoContentTV.setVisibility(mRecurringTransactionsAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void onCreateRecurringClicked(View view) {
		Intent intent = new Intent(this, NewTransactionActivity.class);
		intent.putExtra(NewTransactionActivity.SERIALIZED_NEW_RECURRING, new RecurringTransaction());
		startActivityForResult(intent, REQUEST_CODE_NEW_RECURRING);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_NEW_RECURRING)
			return;
		// A cancelled editor matches neither branch and leaves the list as it is.
		if (resultCode == RESULT_OK) {
			mRecurringTransactionsAdapter.asyncLoad();
		} else if (resultCode == NewTransactionActivity.RESULT_CODE_NO_ACCOUNTS) {
			notification(getString(R.string.activity_new_transaction_error_noaccount_title),
					getString(R.string.activity_new_transaction_error_noaccount_text));
		}
	}

	@Override
	public void onItemLongClicked(View view, String id) {
		// The row id travels as the dialog's extra and returns in onListDialogClick; the one
		// option, at index 0, deletes.
		listDialog(REQUEST_CODE_LIST_DIALOG_RECURRING, getString(R.string.activity_recurring_transactions_list_title),
				new String[]{getString(R.string.activity_recurring_transactions_list_delete)}, R.drawable.selector_pink, id);
	}

	@Override
	public void onListDialogClick(int requestCode, String[] options, int clicked, String extra) {
		if (requestCode == REQUEST_CODE_LIST_DIALOG_RECURRING && clicked == 0) {
			// extra is the id string from onItemLongClicked, parsed back to an int; the explicit
			// reload follows even though the content observer may also fire.
			new MoneyNowDatabase().deleteRecurringTransactionById(getContentResolver(), Integer.parseInt(extra));
			mRecurringTransactionsAdapter.asyncLoad();
		}
	}

	/**
	 * Requests a sync of the chosen cloud account, unless sync is off or already running.
	 */
	public void onRequestSyncClicked(View view) {
		Preferences preferences = new Preferences(this);
		if (!preferences.isCloudSyncEnabled() || MTSyncService.isSyncRunning())
			return;
		// Only accounts of the Google type are searched. A toast is shown for each account whose
		// name matches the stored cloud account, and nothing happens when none matches.
		for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
			if (account.name.equals(preferences.getCloudAccount())) {
				ContentResolver.requestSync(account, "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider", new Bundle());
				Toast.makeText(this, getString(R.string.activity_preferences_accounts_syncrequested), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onNotInSyncClicked(View view) {
		Toast.makeText(this, getString(R.string.activity_preferences_accounts_notsynced), Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnSyncStateChanged(boolean running) {
		// Called by the receiver registered in onResume, with whether a sync is running.
		mSyncButton.setAnimate(running);
	}
}
