/*
 * Shows recent transactions in an expandable list, for every account or for one chosen account,
 * and keeps that list current. onResume creates the adapter only once, then registers a content
 * observer on the transactions URI and a receiver for sync broadcasts, and reloads the account
 * list; onPause unregisters the observer and the receiver. The adapter loads its data
 * asynchronously and calls back onDataChanged, which updates the loading and empty texts and
 * expands the groups. A long press opens a modify/delete dialog that is answered in
 * onListDialogClick, and the title dropdown swaps in a new adapter for the chosen account.
 */
package ch.rendato.mobile.moneytab.activities;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.ViewLatestAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.contracts.TransactionsContract;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnViewLatestItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.sync.BCastReceiver;
import ch.rendato.mobile.moneytab.sync.MTSyncService;
import ch.rendato.mobile.moneytab.sync.OnSyncStateChangedObserver;
import ch.rendato.mobile.moneytab.views.RobotoTextView;
import ch.rendato.mobile.moneytab.views.TitleBarSyncIV;

import java.util.ArrayList;

public class ViewLatestActivity extends SuperActivity implements
        OnViewLatestItemLongClickedListener, OnDatasetChangedListener, OnSyncStateChangedObserver {

    /**
     * These request codes tell apart the answers that come back from listDialog,
     * startActivityForResult and showDropDown.
     */
    public static final int REQUEST_CODE_LIST_DIALOG_TRANSACTION = 1;
    public static final int REQUEST_CODE_MODIFY_TRANSACTION = 2;
    public static final int REQUEST_CODE_CHOOSE_ACCOUNT = 3;

    private ExpandableListView mListView;
    private ViewLatestAdapter mViewLatestAdapter;
    private TextView mLoadingTV;
    private TextView mNoContentTV;
    private TitleBarSyncIV mSyncButton;
    private RobotoTextView mTitleTV;

    MoneyNowDatabase mDb;
    RelativeLayout mNoContentRL;

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the activity,
     * which is the main thread, so onChange and its asyncQuery call run on the UI thread.
     */
    private ContentProviderDataChanged mContentProviderDataChanged = new ContentProviderDataChanged(new Handler());
    /**
     * Dropdown entries are this list shifted by one, because entry 0 is the all-accounts title;
     * onDropDownClick relies on that offset.
     */
    private ArrayList<Account> mAccountsList = new ArrayList<Account>();
    private BCastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_latest);

        mTitleTV = (RobotoTextView) findViewById(R.id.activity_view_latest_title);
        mListView = (ExpandableListView) findViewById(R.id.activity_view_latest_list);
        mLoadingTV = (TextView) findViewById(R.id.activity_view_latest_loading_tv);
        mNoContentTV = (TextView) findViewById(R.id.activity_view_latest_no_content_tv);
        mSyncButton = (TitleBarSyncIV) findViewById(R.id.activity_view_latest_requestsync);

        Preferences preferences = new Preferences(this);
        // INVISIBLE keeps the button's layout space, and its left edge is still passed to
        // showDropDown in onAccountSelectorClicked.
        if (!preferences.isCloudSyncEnabled()) {
            mSyncButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database helper is created lazily and then reused on every later resume.
        if (mDb == null) {
            mDb = new MoneyNowDatabase();
        }

        // The adapter is built only on the first resume, so a later resume keeps whatever account
        // filter the dropdown set. An id of -1 selects all accounts.
        if (mListView.getAdapter() == null) {
            mViewLatestAdapter = new ViewLatestAdapter(this, -1);
            mViewLatestAdapter.setOnViewLatestItemClickedListener(this);
            mViewLatestAdapter.setOnViewLatestDatasetChangedListener(this);
            mListView.setAdapter(mViewLatestAdapter);

            // The adapter loads asynchronously, so few or no groups may exist yet; onDataChanged
            // expands them again once the load finishes.
            for (int i = 0; i < mViewLatestAdapter.getGroupCount(); i++)
                mListView.expandGroup(i);
        }

        // set the content provider observer on our custom class
        this.getContentResolver().registerContentObserver(TransactionsContract.URI, true, mContentProviderDataChanged);
        // A new receiver is made on each resume and paired with the unregister in onPause. It
        // forwards sync-state changes to OnSyncStateChanged.
        mReceiver = new BCastReceiver();
        mReceiver.registerOnSyncStateChangedObserver(this);
        registerReceiver(mReceiver, new IntentFilter("ch.rendato.mobile.moneytab.sync.event"));

        // get all accounts from db and save it on the list
        this.mAccountsList = this.mDb.getAccounts(this.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registrations made in onResume, so a paused activity
        // gets no reloads or sync updates and repeated resumes don't stack observers.
        this.getContentResolver().unregisterContentObserver(mContentProviderDataChanged);
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onTransactionLongClicked(String tag) {
        // The tag, which holds the transaction id as a string, is passed as the dialog's extra so
        // it comes back in onListDialogClick. Option 0 is modify and option 1 is delete.
        listDialog(
                REQUEST_CODE_LIST_DIALOG_TRANSACTION,
                this.getResources().getString(
                        R.string.activity_view_latest_list_title),
                new String[]{
                        this.getResources().getString(
                                R.string.activity_view_latest_list_modify),
                        this.getResources().getString(
                                R.string.activity_view_latest_list_delete)},
                R.drawable.selector_yellow, tag);
    }

    @Override
    public void onListDialogClick(int requestCode, String[] options,
                                  int clicked, String extra) {
        // The switch reads the clicked index, and the indexes follow the option order built in
        // onTransactionLongClicked.
        switch (clicked) {
            case 0:
                MoneyNowDatabase mdb = new MoneyNowDatabase();

                // The transaction is loaded by id and handed serialized to NewTransactionActivity.
                // Its result reaches onActivityResult under REQUEST_CODE_MODIFY_TRANSACTION, which
                // reloads the list.
                Transaction trx = mdb.getTransactionById(
                        this.getContentResolver(), Integer.parseInt(extra));

                Intent i = new Intent(this, NewTransactionActivity.class);
                i.putExtra("serializedNewTransaction", trx);
                startActivityForResult(i, REQUEST_CODE_MODIFY_TRANSACTION);
                break;
            case 1:
                mdb = new MoneyNowDatabase();
                try {
                    // A failed parse is only logged, and the reload below still runs.
                    int tag = Integer.parseInt(extra);
                    mdb.deleteTransactionById(getContentResolver(), tag);
                } catch (Exception e) {
                    Log.v(getClass().getName(),
                            "Cannot delete transaction. Error when Integer parsing extra "
                                    + extra);
                }
                // The reload runs whether or not the delete succeeded.
                mViewLatestAdapter.asyncQuery();
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // This is called after the loader worker thread has finished loading
        // the data from content provider.

        // Hide the loading TextView
        mLoadingTV.setVisibility(View.INVISIBLE);

        // Display the "no content" text if adapter is empty
        if (mViewLatestAdapter.isEmpty()) {
            mNoContentTV.setVisibility(View.VISIBLE);
        } else {
            mNoContentTV.setVisibility(View.INVISIBLE);
        }

        // Groups are expanded after every load because groups that arrive with new data start out
        // collapsed.
        for (int i = 0; i < mViewLatestAdapter.getGroupCount(); i++)
            mListView.expandGroup(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the list also reloads when the edit screen is
        // cancelled.
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_TRANSACTION:
                mViewLatestAdapter.asyncQuery();
                break;
        }
    }


    /**
     * Options are built as the all-accounts title followed by account names in list order. For
     * example, accounts [Cash, Bank] give [title, Cash, Bank], and picking 2 maps to
     * mAccountsList.get(1), which is Bank.
     */
    public void onAccountSelectorClicked(View v) {
        int loc[] = new int[2];
        ((View) v.getParent()).getLocationInWindow(loc);
        String[] accountList = new String[this.mAccountsList.size() + 1];
        accountList[0] = this.getResources().getString(R.string.activity_view_latest_title);
        for (int i = 0; i < this.mAccountsList.size(); i++) {
            accountList[i + 1] = this.mAccountsList.get(i).getName();
        }

        // The y position puts the dropdown under the parent view within the layout. With offset
        // 120, parent top at 120 in the window and height 100, y = 120 - 120 + 100 = 100. The sync
        // button's left edge is passed as the last argument.
        this.showDropDown(REQUEST_CODE_CHOOSE_ACCOUNT, accountList, R.drawable.selector_yellow, "", loc[0], loc[1] - getOffset() +
                ((View) v.getParent()).getHeight(), this.mSyncButton.getLeft());

    }

    @Override
    public void onDropDownClick(int requestCode, String[] options, int clickedOption, String extra) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_ACCOUNT:
                // Option 0, the title entry, keeps the all-accounts id of -1.
                int accountId = -1; // this will select all accounts
                if (clickedOption > 0) {
                    accountId = this.mAccountsList.get(clickedOption - 1).getId();
                }
                // replace the listview content with suitable data
                this.mViewLatestAdapter = new ViewLatestAdapter(this, accountId);
                // The new adapter needs both listeners again, or long presses and load callbacks
                // would not reach this activity. The content observer reads the field at change
                // time, so it follows the swap on its own.
                this.mViewLatestAdapter.setOnViewLatestItemClickedListener(this);
                this.mViewLatestAdapter.setOnViewLatestDatasetChangedListener(this);
                this.mListView.setAdapter(this.mViewLatestAdapter);

                for (int i = 0; i < this.mViewLatestAdapter.getGroupCount(); i++)
                    this.mListView.expandGroup(i);

                // The loading text stays visible until the new adapter's first onDataChanged hides
                // it.
                this.mLoadingTV.setVisibility(View.VISIBLE);
                this.mNoContentTV.setVisibility(View.INVISIBLE);

                // update the titlebar text accordingly
                if (clickedOption > 0) {
                    this.mTitleTV.setText(this.mAccountsList.get(clickedOption - 1).getName());
                } else {
                    this.mTitleTV.setText(this.getResources().getString(R.string.activity_view_latest_title));
                }
                break;
        }
    }

    /**
     * Helper method to obtain the offset of toolbars and other headings on the
     * screen.
     *
     * @return The offset
     */
    private int getOffset() {
        // Screen height minus the main layout's measured height gives the space above the layout.
        // For example, 1920 - 1800 = 120. The measured height is only meaningful after a layout
        // pass, which has happened by the time a click calls this.
        View globalView = findViewById(R.id.activity_view_latest_main_layout);
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);

        return m.heightPixels - globalView.getMeasuredHeight();
    }

    /**
     * A sync is requested only when cloud sync is enabled and no sync is running, and only for
     * Google accounts whose name equals the saved one. If none matches, nothing happens and no
     * toast is shown.
     */
    public void onRequestSyncClicked(View view) {
        Preferences pref = new Preferences(this);
        if (pref.isCloudSyncEnabled()) {
            // perform sync only if the service isn't running yet
            if (!MTSyncService.isSyncRunning()) {
                android.accounts.Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
                String pref_account = pref.getCloudAccount();
                // check if the account is correct and rise waiting for sync
                for (int i = 0; i < accounts.length; i++) {
                    if (accounts[i].name.equals(pref_account)) {
                        Log.v(getClass().getName(), "OK. Sync requested for " + accounts[i].name);
                        // The empty Bundle means the sync request carries no extras.
                        ContentResolver.requestSync(accounts[i], "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider", new Bundle());
                        Toast toast = Toast.makeText(this, this.getString(R.string.activity_preferences_accounts_syncrequested), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    }

    public void onNotInSyncClicked(View view) {
        Toast toast = Toast.makeText(this, this.getString(R.string.activity_preferences_accounts_notsynced), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void OnSyncStateChanged(boolean running) {
        Log.v("", "yalla got update " + running);
        // The title-bar sync icon animates while the broadcast reports a running sync and stops
        // when it reports the sync has ended.
        this.mSyncButton.setAnimate(running);
    }

    /**
     * As an inner class it reads the activity's current mViewLatestAdapter at each change, so
     * after a dropdown swap the filtered adapter is the one reloaded.
     */
    class ContentProviderDataChanged extends ContentObserver {

        public ContentProviderDataChanged(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The observer was registered with notifyForDescendants set to true, so changes on
            // URIs below TransactionsContract.URI also land here.
            mViewLatestAdapter.asyncQuery(); // update data listview data
        }

    }
}
