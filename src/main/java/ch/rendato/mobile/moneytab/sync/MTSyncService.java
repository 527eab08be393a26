/*
 * Runs a two-way sync between the local money database and a remote web service, as an Android
 * sync adapter that this service hands to the system. A run logs in with an account token, then
 * pushes local rows marked MODIFIED or TRANSITIONAL for accounts, categories, transactions and
 * recurring transactions, in that order, because categories need their account's server id and
 * transactions need the server ids of their categories or accounts. It then asks the server for
 * its current time and, if that is later than the stored last-sync date, pulls remote changes in
 * the same order, fetching transactions and recurring transactions in chunks. The last-sync date
 * in preferences decides on both sides which copy wins, and it moves to the server time only after
 * the whole pull succeeds. A static flag plus a broadcast tell the rest of the app whether a run
 * is in progress.
 */
package ch.rendato.mobile.moneytab.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.ws_dto.WSAccount;
import ch.rendato.mobile.moneytab.database.ws_dto.WSCategory;
import ch.rendato.mobile.moneytab.database.ws_dto.WSRecurringTransaction;
import ch.rendato.mobile.moneytab.database.ws_dto.WSServerInfo;
import ch.rendato.mobile.moneytab.database.ws_dto.WSTransaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class MTSyncService extends Service {
	/**
	 * Action of the broadcast sent each time the running flag changes; the intent carries no
	 * extras, so receivers call isSyncRunning() to learn the new state.
	 */
	public static final String SYNC_BROADCAST_ACTION = "ch.rendato.mobile.moneytab.sync.event";
	private MTSyncAdapter mSyncAdapter;
	/**
	 * This is static so that code without a binding to the service can read it through
	 * isSyncRunning(). It is written by the sync thread, and volatile so other threads see it.
	 */
	private static volatile boolean mIsSyncRunning = false;

	public static boolean isSyncRunning() {
		return mIsSyncRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The adapter is built once per service instance, from the application context, and its
		// binder is what onBind returns to the sync framework.
		if (mSyncAdapter == null) {
			mSyncAdapter = new MTSyncAdapter(getApplicationContext(), true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder comes from the adapter created in onCreate, which the platform calls before
		// onBind.
		return mSyncAdapter.getSyncAdapterBinder();
	}

	/**
	 * Does the actual sync work on the thread the sync framework provides. It keeps the context
	 * and a Preferences object for the cloud settings, server URL, chunk size and last-sync date.
	 */
	private static class MTSyncAdapter extends AbstractThreadedSyncAdapter {
		private Context mContext;
		private Preferences mPreferences;

		/**
		 * Sets the static flag before broadcasting, so a receiver that reacts to the broadcast
		 * reads the new value through isSyncRunning().
		 */
		private void setSyncRunningState(boolean syncState) {
			MTSyncService.mIsSyncRunning = syncState;
			Intent bcastIntent = new Intent();
			bcastIntent.setAction(SYNC_BROADCAST_ACTION);
			mContext.sendBroadcast(bcastIntent);
		}

		public MTSyncAdapter(Context context, boolean autoInitialize) {
			super(context, autoInitialize);
			mContext = context;
			mPreferences = new Preferences(mContext);
		}

		@Override
		public void onPerformSync(android.accounts.Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

			// Only the account chosen in the cloud preferences is synced, and only when cloud sync
			// is on; any other call returns at once, without touching the flag or sending a
			// broadcast.
			if (mPreferences.isCloudSyncEnabled() && mPreferences.isCloudAccountSet() && (mPreferences.getCloudAccount().equals(account.name))) {
				setSyncRunningState(true);

				// Passing true makes updateToken drop the cached token and fetch a new one, so the
				// login below does not use a stale token.
				String token = updateToken(mContext, account, true);
				if (token == null) {
					setSyncRunningState(false);
				} else {
					try {
						// Get AppEngine cookie
						DefaultHttpClient http_client = new DefaultHttpClient();
						// Redirects are not followed, so the login response itself is seen and
						// must be the 302 checked below; a followed redirect would show the status
						// of the target page instead.
						http_client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

						String serverUrl = mPreferences.getCloudServerUrl();
						// Sends the account token to the server's login endpoint in the auth
						// parameter, with continue pointing at the server's /accounts path.
						HttpGet http_get = new HttpGet(serverUrl + "/_ah/login?continue=" + serverUrl + "/accounts&auth=" + token);
						HttpResponse http_response = http_client.execute(http_get);
						if (http_response.getStatusLine().getStatusCode() != 302) {
							throw new Exception("Response should be redirect");
						}

						Cookie loginCookie = null;
						// The cookie store holds whatever the login response set; the loop keeps
						// the last cookie with this name, and the run goes on only if one was
						// found.
						for (Cookie cookie : http_client.getCookieStore().getCookies()) {
							if (cookie.getName().equals("SACSID")) {
								loginCookie = cookie;
							}
						}
						if (loginCookie == null) {
							throw new Exception("Did not get correct cookie");
						}

						// The user agent is the app name, a space and the installed version name,
						// read from the package manager; getPackageInfo can throw, which ends the
						// run in the catch below.
						String agent = mContext.getResources().getString(R.string.app_name);
						agent += " " + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
						// The connector takes the same token as the login and must be initialised
						// before any create, retrieve, update or list call.
						WebserviceConnector connector = new WebserviceConnector(agent, token, serverUrl);
						connector.init();

						// Read once here and used as the cut-off for both the upload checks and
						// the download checks, so both phases judge against the same date.
						Date lastSyncDate = mPreferences.getLastSync();

						MoneyNowDatabase mdb = new MoneyNowDatabase();
						Cursor cursor;
						Account localAccount;
						WSAccount remoteAccount;
						Category localCategory;
						WSCategory remoteCategory;
						Transaction localTransaction;
						WSTransaction remoteTransaction;
						RecurringTransaction localRecurringTransaction;
						WSRecurringTransaction remoteRecurringTransaction;
						int i;

						// TRANSITIONAL is queried as well as MODIFIED, so rows whose upload was
						// skipped or interrupted in an earlier run are tried again.
						String[] querySelectionArgs = { SyncState.MODIFIED.toString(), SyncState.TRANSITIONAL.toString() };

						// Upload all newly created or modified Accounts local
						// CHANGES -> REMOTE
						cursor = mdb.getAccountsCursor(mContext.getContentResolver(), "modified = ? OR modified = ?", querySelectionArgs, null);
						for (i = 0; i < cursor.getCount(); ++i) {
							cursor.moveToPosition(i);
							// The cursor is positioned first; the row index is also passed to the
							// factory method.
							localAccount = mdb.createAccountFromCursor(cursor, i);

							// Set the state to TRANSITIONAL instead of MODIFIED
							localAccount.setModified(SyncState.TRANSITIONAL);

							// The TRANSITIONAL state is written before any network call, so if the
							// call fails the row is still picked up by the next run's query.
							mdb.modifyAccount(mContext.getContentResolver(), localAccount);

							if (localAccount.getUUID() == null) {
								// If UUID is null, it's a new element created
								// locally.
								// Add new Object to remote and then update the
								// UUID.
								remoteAccount = connector.create(WSAccount.class, getWSAccountFromAccount(localAccount));

								// The row is read again after the request, so any change of state
								// made while the request ran is seen; only a row still
								// TRANSITIONAL becomes STABLE, and any other state stays for the
								// next run.
								localAccount = mdb.getAccountById(mContext.getContentResolver(), localAccount.getId());
								// The server's numeric id is kept as text in the UUID column and
								// read back with Long.parseLong wherever the server needs it.
								localAccount.setUUID("" + remoteAccount.getServerId());
								if (localAccount.getModified() == SyncState.TRANSITIONAL){
									localAccount.setModified(SyncState.STABLE);
								}
								mdb.modifyAccount(mContext.getContentResolver(), localAccount);
							} else {
								// If UUID is not null, it's an already synced
								// element. Check remote before updating.
								remoteAccount = connector.retrieve(WSAccount.class, Long.parseLong(localAccount.getUUID()));
								// Local changes are pushed only if the remote copy was last
								// changed before the last sync. Example: last sync at 10:00 and
								// remote modified at 09:30 means the local copy is uploaded;
								// remote modified at 10:15 means nothing is sent, the row stays
								// TRANSITIONAL, and the download phase overwrites it with the
								// remote copy.
								if (remoteAccount.getModified().before(lastSyncDate)) {
									// When both sides already carry a deletion, no request is
									// sent, but the row below is still marked STABLE.
									if (localAccount.getDeleted() == SyncState.DELETED && remoteAccount.getDeleted() != null){
										// Deleted on both sides, nothing to update
									}else{
										remoteAccount = connector.update(WSAccount.class, getWSAccountFromAccount(localAccount));
									}
									
									localAccount = mdb.getAccountById(mContext.getContentResolver(), localAccount.getId());
									if (localAccount.getModified() == SyncState.TRANSITIONAL){
										localAccount.setModified(SyncState.STABLE);
									}
									mdb.modifyAccount(mContext.getContentResolver(), localAccount);
								}
							}
						}
						cursor.close();

						// Upload all newly created or modified Categories local
						// CHANGES -> REMOTE
						cursor = mdb.getCategoriesCursor(mContext.getContentResolver(), "modified = ? OR modified = ?", querySelectionArgs, null);
						for (i = 0; i < cursor.getCount(); ++i) {
							cursor.moveToPosition(i);
							localCategory = mdb.createCategoryFromCursor(cursor, i);

							// Set the state to TRANSITIONAL instead of MODIFIED
							localCategory.setModified(SyncState.TRANSITIONAL);

							mdb.modifyCategory(mContext.getContentResolver(), localCategory);

							// Same create-or-update steps as for accounts, with the extra need
							// that the category's account already has a server id.
							if (localCategory.getUUID() == null) {
								// If UUID is null, it's a new element created
								// locally.
								// Add new Object to remote and then update the
								// UUID.
								remoteCategory = connector.create(WSCategory.class, getWSCategoryFromCategory(localCategory));

								localCategory = mdb.getCategoryById(mContext.getContentResolver(), localCategory.getId());
								localCategory.setUUID("" + remoteCategory.getServerId());
								if (localCategory.getModified() == SyncState.TRANSITIONAL){
									localCategory.setModified(SyncState.STABLE);
								}
								mdb.modifyCategory(mContext.getContentResolver(), localCategory);
							} else {
								// If UUID is not null, it's an already synced
								// element. Check remote before updating.
								Account categoriesAccount = mdb.getAccountById(mContext.getContentResolver(), localCategory.getAccountId());
								remoteCategory = connector.retrieve(WSCategory.class, new WSCategory(Long.parseLong(categoriesAccount.getUUID()), Long.parseLong(localCategory.getUUID())));
								
								if (remoteCategory.getModified().before(lastSyncDate)) {
									if (localCategory.getDeleted() == SyncState.DELETED && remoteCategory.getDeleted() != null){
										// Deleted on both sides, nothing to update
									}else{
										// getWSCategoryFromCategory throws if the linked account
										// has no server id; the account loop above runs first, so
										// an account created in this same run already has one.
										remoteCategory = connector.update(WSCategory.class, getWSCategoryFromCategory(localCategory));
									}

									localCategory = mdb.getCategoryById(mContext.getContentResolver(), localCategory.getId());
									if (localCategory.getModified() == SyncState.TRANSITIONAL){
										localCategory.setModified(SyncState.STABLE);
									}
									mdb.modifyCategory(mContext.getContentResolver(), localCategory);
								}
							}
						}
						cursor.close();

						// Upload all newly created or modified Transactions
						// local CHANGES -> REMOTE
						cursor = mdb.getTransactionCursor(mContext.getContentResolver(), "modified = ? OR modified = ?", querySelectionArgs, null, MoneyNowDatabase.DISPLAY_OPTIONS.SHOW_DELETED);
						for (i = 0; i < cursor.getCount(); ++i) {
							cursor.moveToPosition(i);
							localTransaction = mdb.createTransactionFromCursor(cursor, i);

							// Set the state to TRANSITIONAL instead of MODIFIED
							localTransaction.setModified(SyncState.TRANSITIONAL);

							mdb.modifyTransaction(mContext.getContentResolver(), localTransaction);

							if (localTransaction.getUUID() == null) {
								// If UUID is null, it's a new element created
								// locally.
								// Add new Object to remote and then update the
								// UUID.
								remoteTransaction = connector.create(WSTransaction.class, getWSTransactionFromTransaction(localTransaction));

								localTransaction = mdb.getTransactionById(mContext.getContentResolver(), localTransaction.getId());
								localTransaction.setUUID("" + remoteTransaction.getServerId());
								if (localTransaction.getModified() == SyncState.TRANSITIONAL){
									localTransaction.setModified(SyncState.STABLE);
								}
								mdb.modifyTransaction(mContext.getContentResolver(), localTransaction);
							} else {
								// If UUID is not null, it's an already synced
								// element. Check remote before updating.
								remoteTransaction = connector.retrieve(WSTransaction.class, Long.parseLong(localTransaction.getUUID()));
								if (remoteTransaction.getModified().before(lastSyncDate)) {
									if (localTransaction.getDeleted() == SyncState.DELETED && remoteTransaction.getDeleted() != null){
										// Deleted on both sides, nothing to update
									}else{
										remoteTransaction = connector.update(WSTransaction.class, getWSTransactionFromTransaction(localTransaction));
									}

									
									localTransaction = mdb.getTransactionById(mContext.getContentResolver(), localTransaction.getId());
									if (localTransaction.getModified() == SyncState.TRANSITIONAL){
										localTransaction.setModified(SyncState.STABLE);
									}
									mdb.modifyTransaction(mContext.getContentResolver(), localTransaction);
								}
							}
						}
						cursor.close();

						// Upload all newly created or modified RecurringTransactions
						// local CHANGES -> REMOTE
						cursor = mdb.getRecurringTransactionCursor(mContext.getContentResolver(), "modified = ? OR modified = ?", querySelectionArgs, null,
								MoneyNowDatabase.DISPLAY_OPTIONS.SHOW_DELETED);
						for (i = 0; i < cursor.getCount(); ++i) {
							cursor.moveToPosition(i);
							localRecurringTransaction = mdb.createRecurringTransactionFromCursor(cursor, i);

							// Set the state to TRANSITIONAL instead of MODIFIED
							localRecurringTransaction.setModified(SyncState.TRANSITIONAL);

							mdb.modifyRecurringTransaction(mContext.getContentResolver(), localRecurringTransaction);

							if (localRecurringTransaction.getUUID() == null) {
								// If UUID is null, it's a new element created
								// locally.
								// Add new Object to remote and then update the
								// UUID.
								remoteRecurringTransaction = connector.create(WSRecurringTransaction.class,
										getWSRecurringTransactionFromTransaction(localRecurringTransaction));

								// This lookup takes the local id as a string, hence the
								// concatenation with an empty string.
								localRecurringTransaction = mdb.getRecurringTransactionById(mContext.getContentResolver(), "" + localRecurringTransaction.getId());
								localRecurringTransaction.setUUID("" + remoteRecurringTransaction.getServerId());
								if (localRecurringTransaction.getModified() == SyncState.TRANSITIONAL){
									localRecurringTransaction.setModified(SyncState.STABLE);
								}
								mdb.modifyRecurringTransaction(mContext.getContentResolver(), localRecurringTransaction);
							} else {
								// If UUID is not null, it's an already synced
								// element. Check remote before updating.
								remoteRecurringTransaction = connector.retrieve(WSRecurringTransaction.class, Long.parseLong(localRecurringTransaction.getUUID()));
								if (remoteRecurringTransaction.getModified().before(lastSyncDate)) {
									if (localRecurringTransaction.getDeleted() == SyncState.DELETED && remoteRecurringTransaction.getDeleted() != null){
										// Deleted on both sides, nothing to update
									}else{
										remoteRecurringTransaction = connector.update(WSRecurringTransaction.class,
												getWSRecurringTransactionFromTransaction(localRecurringTransaction));
									}

									localRecurringTransaction = mdb.getRecurringTransactionById(mContext.getContentResolver(), "" + localRecurringTransaction.getId());
									if (localRecurringTransaction.getModified() == SyncState.TRANSITIONAL){
										localRecurringTransaction.setModified(SyncState.STABLE);
									}
									mdb.modifyRecurringTransaction(mContext.getContentResolver(), localRecurringTransaction);
								}
							}
						}
						cursor.close();

						// Get ServerInfo to get the current server time
						WSServerInfo serverInfo = connector.retrieve(WSServerInfo.class, (long) 0);
						// The server's clock, not the device's, becomes the new last-sync date,
						// and the next run compares remote modified dates against it.
						Date currentSyncDate = serverInfo.getCurrentTime();

						// Check if there is a new remote version
						if (currentSyncDate != null && lastSyncDate.before(currentSyncDate)) {
							// Retrieve all new or modified Accounts
							// REMOTE CHANGES -> LOCAL
							List<WSAccount> listWSAccounts = connector.list(WSAccount.class);
							for (WSAccount remoteWSAccount : listWSAccounts) {
								localAccount = mdb.getAccountByServerId(mContext.getContentResolver(), "" + remoteWSAccount.getServerId());
								// A null result means no local row has this server id, so the
								// remote account is inserted as a new STABLE row.
								if (localAccount == null) {
									// If Account is null, it's a new element
									// created remotely.
									// Add new Object to local.
									localAccount = getAccountFromWSAccount(remoteWSAccount);
									localAccount.setModified(SyncState.STABLE);
									mdb.createAccount(mContext.getContentResolver(), localAccount);
								} else {
									// Already synced element. Update it if
									// the remote changed since the last sync.
									if (!remoteWSAccount.getModified().before(lastSyncDate)) {
										// Three cases follow: remote deleted only removes the
										// local row; neither deleted overwrites the local row;
										// local deleted only restores it from the remote copy.
										// When both are deleted, nothing is changed.
										if (localAccount.getDeleted() != SyncState.DELETED && remoteWSAccount.getDeleted() != null){
											// Object was deleted remotley so delete local object
											mdb.deleteAccountById(mContext.getContentResolver(), localAccount.getId());
										}
										if (localAccount.getDeleted() != SyncState.DELETED && remoteWSAccount.getDeleted() == null){
											// Neither REMOTE nor LOCAL object was deleted, override local changes
											localAccount = getAccountFromWSAccount(remoteWSAccount);
											localAccount.setModified(SyncState.STABLE);
											mdb.modifyAccount(mContext.getContentResolver(), localAccount);
										}
										if (localAccount.getDeleted() == SyncState.DELETED && remoteWSAccount.getDeleted() == null){
											// If REMOTE object WASN'T DELETED, but locally it was, restore
											localAccount = getAccountFromWSAccount(remoteWSAccount);
											localAccount.setModified(SyncState.STABLE);
											// The converter marks deletion only when the remote
											// copy has a date; the local deletion mark is cleared
											// here explicitly so the row comes back.
											localAccount.setDeleted(null);
											mdb.modifyAccount(mContext.getContentResolver(), localAccount);
										}
									}
								}
							}
							// Retrieve all new or modified Categories
							// REMOTE CHANGES -> LOCAL
							List<WSCategory> listWSCategories = connector.list(WSCategory.class);
							for (WSCategory remoteWSCategory : listWSCategories) {
								localCategory = mdb.getCategoryByServerId(mContext.getContentResolver(), "" + remoteWSCategory.getServerId());
								if (localCategory == null) {
									// If Category is null, it's a new element
									// created remotely.
									// Add new Object to local.
									localCategory = getCategoryFromWSCategory(remoteWSCategory);
									localCategory.setModified(SyncState.STABLE);
									mdb.createCategory(mContext.getContentResolver(), localCategory);
								} else {
									// Already synced element. Update it if
									// the remote changed since the last sync.
									if (!remoteWSCategory.getModified().before(lastSyncDate)) {
										// Same three cases as for accounts: remote deletion
										// removes, no deletion overwrites, local-only deletion
										// restores.
										if (localCategory.getDeleted() != SyncState.DELETED && remoteWSCategory.getDeleted() != null){
											// Object was deleted remotley so delete local object
											mdb.deleteCategoryById(mContext.getContentResolver(), localCategory.getId());
										}
										if (localCategory.getDeleted() != SyncState.DELETED && remoteWSCategory.getDeleted() == null){
											// Neither REMOTE nor LOCAL object was deleted, override local changes
											localCategory = getCategoryFromWSCategory(remoteWSCategory);
											localCategory.setModified(SyncState.STABLE);
											mdb.modifyCategory(mContext.getContentResolver(), localCategory);
										}
										if (localCategory.getDeleted() == SyncState.DELETED && remoteWSCategory.getDeleted() == null){
											// If REMOTE object WASN'T DELETED, but locally it was, restore
											localCategory = getCategoryFromWSCategory(remoteWSCategory);
											localCategory.setModified(SyncState.STABLE);
											localCategory.setDeleted(null);
											mdb.modifyCategory(mContext.getContentResolver(), localCategory);
										}
										
									}
								}
							}
							
							// Transactions are downloaded in chunks of at most "chunkSize" elements,
							// starting at the last sync date.
							Date lastDate = mPreferences.getLastSync();
							// The chunk size comes from preferences and is the number of elements
							// asked for per request.
							int chunkSize  = mPreferences.getCloudChunkSize();
							ArrayList<WSTransaction> chunkWSTransactions;
							do{ // get chunks of maximal size "chunkSize" until no more data has to be downloaded
								// Each request asks for elements starting at lastDate, at most
								// chunkSize of them.
								chunkWSTransactions = connector.listNewerEquals(WSTransaction.class, lastDate, chunkSize);
								
								// Retrieve all new or modified Transactions
								// REMOTE CHANGES -> LOCAL
								for (WSTransaction remoteWSTransaction : chunkWSTransactions) {
									// Transactions are pulled after accounts and categories
									// because the converter resolves their server ids to local
									// ids.
									localTransaction = mdb.getTransactionByServerId(mContext.getContentResolver(), "" + remoteWSTransaction.getServerId());
									// New remote transactions are inserted as STABLE; existing
									// ones go through the same three deletion cases as accounts.
									if (localTransaction == null) {
										// If Transactions is null, it's a new element
										// created remotely.
										// Add new Object to local.
										localTransaction = getTransactionFromWSTransaction(remoteWSTransaction);
										localTransaction.setModified(SyncState.STABLE);
										mdb.createTransaction(mContext.getContentResolver(), localTransaction);
									} else {
										// Already synced element. Update it if
										// the remote changed since the last sync.
										if (!remoteWSTransaction.getModified().before(lastSyncDate)) {
											if (localTransaction.getDeleted() != SyncState.DELETED && remoteWSTransaction.getDeleted() != null){
												// Object was deleted remotley so delete local object
												mdb.deleteTransactionById(mContext.getContentResolver(), localTransaction.getId());
											}
											if (localTransaction.getDeleted() != SyncState.DELETED && remoteWSTransaction.getDeleted() == null){
												// Neither REMOTE nor LOCAL object was deleted, override local changes
												localTransaction = getTransactionFromWSTransaction(remoteWSTransaction);
												localTransaction.setModified(SyncState.STABLE);
												mdb.modifyTransaction(mContext.getContentResolver(), localTransaction);
											}
											if (localTransaction.getDeleted() == SyncState.DELETED && remoteWSTransaction.getDeleted() == null){
												// If REMOTE object WASN'T DELETED, but locally it was, restore
												localTransaction = getTransactionFromWSTransaction(remoteWSTransaction);
												localTransaction.setModified(SyncState.STABLE);
												localTransaction.setDeleted(null);
												mdb.modifyTransaction(mContext.getContentResolver(), localTransaction);
											}
										}
									}
								}
								
								// update lastDate if we received data on the last call
								if (chunkWSTransactions.size() > 0){
									// The next request starts from the modified date of the last
									// element in this chunk.
									lastDate = chunkWSTransactions.get(chunkWSTransactions.size()-1).getModified();
								}
							}while(chunkWSTransactions.size() == chunkSize);
							
							// RecurringTransactions are downloaded in chunks of at most "chunkSize" elements,
							// starting at the last sync date.
							lastDate = mPreferences.getLastSync();
							chunkSize  = mPreferences.getCloudChunkSize();
							ArrayList<WSRecurringTransaction> chunkWSRecurringTransactions;
							do{ // get chunks of maximal size "chunkSize" until no more data has to be downloaded
								chunkWSRecurringTransactions = connector.listNewerEquals(WSRecurringTransaction.class, lastDate, chunkSize);
								
								// Retrieve all new or modified RecurringTransactions
								// REMOTE CHANGES -> LOCAL
								for (WSRecurringTransaction remoteWSRecurringTransaction : chunkWSRecurringTransactions) {
									localRecurringTransaction = mdb.getRecurringTransactionByServerId(mContext.getContentResolver(), "" + remoteWSRecurringTransaction.getServerId());
									if (localRecurringTransaction == null) {
										// If RecurringTransaction is null, it's a new element
										// created remotely.
										// Add new Object to local.
										localRecurringTransaction = getRecurringTransactionFromWSTransaction(remoteWSRecurringTransaction);
										localRecurringTransaction.setModified(SyncState.STABLE);
										mdb.createRecurringTransaction(mContext.getContentResolver(), localRecurringTransaction);
									} else {
										// Already synced element. Update it if
										// the remote changed since the last sync.
										if (!remoteWSRecurringTransaction.getModified().before(lastSyncDate)) {
											// Same three deletion cases as for the other types.
											if (localRecurringTransaction.getDeleted() != SyncState.DELETED && remoteWSRecurringTransaction.getDeleted() != null){
												// Object was deleted remotley so delete local object
												mdb.deleteRecurringTransactionById(mContext.getContentResolver(), localRecurringTransaction.getId());
											}
											if (localRecurringTransaction.getDeleted() != SyncState.DELETED && remoteWSRecurringTransaction.getDeleted() == null){
												// Neither REMOTE nor LOCAL object was deleted, override local changes
												localRecurringTransaction = getRecurringTransactionFromWSTransaction(remoteWSRecurringTransaction);
												localRecurringTransaction.setModified(SyncState.STABLE);
												mdb.modifyRecurringTransaction(mContext.getContentResolver(), localRecurringTransaction);
											}
											if (localRecurringTransaction.getDeleted() == SyncState.DELETED && remoteWSRecurringTransaction.getDeleted() == null){
												// If REMOTE object WASN'T DELETED, but locally it was, restore
												localRecurringTransaction = getRecurringTransactionFromWSTransaction(remoteWSRecurringTransaction);
												localRecurringTransaction.setModified(SyncState.STABLE);
												localRecurringTransaction.setDeleted(null);
												mdb.modifyRecurringTransaction(mContext.getContentResolver(), localRecurringTransaction);
											}
										}
									}
								}
								
								// update lastDate if we received data on the last call
								if (chunkWSRecurringTransactions.size() > 0){
									lastDate = chunkWSRecurringTransactions.get(chunkWSRecurringTransactions.size()-1).getModified();
								}
							}while(chunkWSRecurringTransactions.size() == chunkSize);
							
							// Save sync date
							mPreferences.setLastSync(currentSyncDate);
						}
						// The connector is closed only on this successful path.
						connector.close();

						// Clears the running flag and broadcasts before returning, the same as the
						// failure paths do.
						setSyncRunningState(false);
						return;
					} catch (Exception e) {
						// Any failure in login, upload, download or conversion lands here, after
						// which the adapter returns.
						setSyncRunningState(false);
						// Counted as an error, so the sync manager retries the run later.
						syncResult.stats.numIoExceptions++;
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Fetches an auth token for the given account from the AccountManager. With
		 * invalidateToken true it fetches once, invalidates that token and calls itself once more
		 * with false, so the result is a freshly issued token; the recursion never goes deeper
		 * than one level.
		 */
		private String updateToken(Context context, android.accounts.Account account, boolean invalidateToken) {
			// Stays null when the account manager fails or gives no token, so the sync stops.
			String authToken = null;
			try {
				AccountManager am = AccountManager.get(context);
				am.getAccounts();

				// The token type is the string "ah"; notifyAuthFailure is true, so the system may
				// post a notification if the user must act. getResult blocks until the account
				// manager answers, which is allowed here because onPerformSync runs on a worker
				// thread.
				AccountManagerFuture<Bundle> accountManagerFuture = am.getAuthToken(account, "ah", true, null, null);
				Bundle authTokenBundle = accountManagerFuture.getResult();

				// If the result has no token, calling toString on null throws, and the catch
				// leaves authToken null.
				authToken = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN).toString();

				if (invalidateToken) {
					// Drops the token from the account manager's cache for this account type, so
					// the following call must issue a new one.
					am.invalidateAuthToken("com.google", authToken);
					authToken = updateToken(context, account, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return authToken;
		}

		/**
		 * Builds a local account from a remote one; the server id becomes the UUID and the state
		 * is STABLE. A deletion date on the remote side becomes the DELETED state, otherwise the
		 * deleted field is left as constructed.
		 */
		private Account getAccountFromWSAccount(WSAccount remoteAccount){
			Account localAccount = new Account();
			localAccount.setComment(remoteAccount.getComment());
			if (remoteAccount.getDeleted() != null){
				localAccount.setDeleted(SyncState.DELETED);
			}
			localAccount.setModified(SyncState.STABLE);
			localAccount.setIcon(remoteAccount.getIcon());
			localAccount.setName(remoteAccount.getName());
			localAccount.setOwner(remoteAccount.getOwner());
			localAccount.setUUID("" + remoteAccount.getServerId());
			return localAccount;
		}

		/**
		 * Builds the object sent to the server. A local DELETED state becomes a deletion date of
		 * now, and the modified date is always now; the server id is set only when the row already
		 * has one, so create requests go out without it.
		 */
		private WSAccount getWSAccountFromAccount(Account localAccount){
			WSAccount remoteAccount = new WSAccount();
			remoteAccount.setComment(localAccount.getComment());
			if (localAccount.getDeleted()==SyncState.DELETED){
				remoteAccount.setDeleted(new Date());
			}else{
				remoteAccount.setDeleted(null);
			}
			remoteAccount.setIcon(localAccount.getIcon());
			remoteAccount.setModified(new Date());
			remoteAccount.setName(localAccount.getName());
			// An empty owner is filled with the cloud account from preferences; this also changes
			// the caller's object, though the row itself is not saved here.
			if (localAccount.getOwner() == null) {
				localAccount.setOwner(mPreferences.getCloudAccount());
			}
			if (localAccount.getUUID() != null) {
				remoteAccount.setServerId(Long.parseLong(localAccount.getUUID()));
			}
			remoteAccount.setOwner(localAccount.getOwner());
			return remoteAccount;
		}

		/**
		 * Converts a category for upload; favourite and type are sent as their string forms and
		 * parsed back by getCategoryFromWSCategory, for example true becomes "true".
		 */
		private WSCategory getWSCategoryFromCategory(Category category){
			WSCategory remoteCategory = new WSCategory();
			remoteCategory.setComment(category.getComment());
			if (category.getDeleted()==SyncState.DELETED){
				remoteCategory.setDeleted(new Date());
			}else{
				remoteCategory.setDeleted(null);
			}
			remoteCategory.setFavourite("" + category.isFavorite());
			remoteCategory.setIcon(category.getIcon());
			remoteCategory.setModified(new Date());
			remoteCategory.setName(category.getName());
			if (category.getOwner() == null) {
				category.setOwner(mPreferences.getCloudAccount());
			}
			remoteCategory.setOwner(category.getOwner());
			if (category.getUUID() != null) {
				remoteCategory.setServerId(Long.parseLong(category.getUUID()));
			}
			remoteCategory.setType("" + category.getType());
			// Get Account object
			MoneyNowDatabase lmdb = new MoneyNowDatabase();
			Account account = lmdb.getAccountById(mContext.getContentResolver(), category.getAccountId());
			if (account != null && account.getUUID() != null) {
				remoteCategory.setServerAccountId(Long.parseLong(account.getUUID()));
			} else {
				// Caught by the catch block in onPerformSync, which ends the run.
				throw new IllegalStateException("ERROR creating WSCategory object. Linked account seems not to have been synced yet so it's missing a UUID");
			}
			return remoteCategory;
		}
		/**
		 * Converts a downloaded category. CategoryType.valueOf throws IllegalArgumentException for
		 * a type string that names no constant, which ends the run through the catch in
		 * onPerformSync.
		 */
		private Category getCategoryFromWSCategory(WSCategory remoteCategory){
			Category category = new Category();
			category.setComment(remoteCategory.getComment());
			if (remoteCategory.getDeleted()!=null){
				category.setDeleted(SyncState.DELETED);
			}
			category.setFavorite(Boolean.parseBoolean(remoteCategory.getFavourite()));
			category.setIcon(remoteCategory.getIcon());
			category.setModified(SyncState.STABLE);
			category.setName(remoteCategory.getName());
			category.setOwner(remoteCategory.getOwner());
			category.setType(CategoryType.valueOf(remoteCategory.getType()));
			category.setUUID("" + remoteCategory.getServerId());
			// Get Account object
			MoneyNowDatabase lmdb = new MoneyNowDatabase();
			// The server account id is turned back into a local account row, whose local id then
			// links the category.
			Account account = lmdb.getAccountByServerId(mContext.getContentResolver(), "" + remoteCategory.getServerAccountId());
			if (account != null && account.getUUID() != null) {
				category.setAccountId(account.getId());
			} else {
				throw new IllegalStateException("ERROR creating Category object. Linked account seems not to have been synced yet so it's missing a UUID");
			}
			return category;
		}

		/**
		 * Converts a transaction for upload. The two category fields hold different things by
		 * type: for TRANSFER both hold local account ids, for EXPENSE only the expense field holds
		 * a category id, and for INCOME only the income field does; each is replaced by the server
		 * id of the row it names.
		 */
		private WSTransaction getWSTransactionFromTransaction(Transaction transaction){
			WSTransaction remoteTransaction = new WSTransaction();
			if (transaction.getUUID() != null && !transaction.getUUID().isEmpty()){
				remoteTransaction.setServerId(Long.parseLong(transaction.getUUID()));
			}
			remoteTransaction.setAmount(transaction.getAmount());
			remoteTransaction.setComment(transaction.getComment());
			remoteTransaction.setDate(transaction.getDate());
			if (transaction.getDeleted()==SyncState.DELETED){
				remoteTransaction.setDeleted(new Date());
			}
			// Both server ids are cleared first, so a type outside the three handled below is sent
			// with neither set.
			remoteTransaction.setExpenseCategoryServerId(null);
			remoteTransaction.setIncomeCategoryServerId(null);
			if (transaction.getTransactionType()==TransactionType.TRANSFER){
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Account accountEx = lmdb.getAccountById(mContext.getContentResolver(), transaction.getExpenseCategoryId());
				Account accountIn = lmdb.getAccountById(mContext.getContentResolver(), transaction.getIncomeCategoryId());
				remoteTransaction.setExpenseCategoryServerId(Long.parseLong(accountEx.getUUID()));
				remoteTransaction.setIncomeCategoryServerId(Long.parseLong(accountIn.getUUID()));
			}else if (transaction.getTransactionType()==TransactionType.EXPENSE){
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryById(mContext.getContentResolver(), transaction.getExpenseCategoryId());
				remoteTransaction.setExpenseCategoryServerId(Long.parseLong(category.getUUID()));
			}else if (transaction.getTransactionType()==TransactionType.INCOME){
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryById(mContext.getContentResolver(), transaction.getIncomeCategoryId());
				remoteTransaction.setIncomeCategoryServerId(Long.parseLong(category.getUUID()));
			}
			remoteTransaction.setExtra1(transaction.getExtra1());
			remoteTransaction.setExtra2(transaction.getExtra2());
			if (transaction.getOwner() == null) {
				transaction.setOwner(mPreferences.getCloudAccount());
			}
			remoteTransaction.setOwner(transaction.getOwner());
			remoteTransaction.setModified(new Date());
			
			return remoteTransaction;
		}
		/**
		 * Converts a downloaded transaction, inferring its kind from which server ids are set.
		 * Both set means a transfer between two accounts; only expense means an expense category;
		 * only income means an income category; neither leaves both local links unset.
		 */
		private Transaction getTransactionFromWSTransaction(WSTransaction remoteTransaction){
			Transaction transaction = new Transaction();
			transaction.setAmount(remoteTransaction.getAmount());
			transaction.setComment(remoteTransaction.getComment());
			transaction.setDate(remoteTransaction.getDate());
			if (remoteTransaction.getDeleted()!=null){
				transaction.setDeleted(SyncState.DELETED);
			}
			// Mirrors the upload: a transfer keeps account ids in the category fields, so it is
			// resolved through the account table, not the category table.
			if (remoteTransaction.getExpenseCategoryServerId()!=null && remoteTransaction.getIncomeCategoryServerId()!=null){
				// Transfer Transaction
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Account accountEx = lmdb.getAccountByServerId(mContext.getContentResolver(), "" + remoteTransaction.getExpenseCategoryServerId());
				Account accountIn = lmdb.getAccountByServerId(mContext.getContentResolver(), "" + remoteTransaction.getIncomeCategoryServerId());
				transaction.setExpenseCategoryId(accountEx.getId());
				transaction.setIncomeCategoryId(accountIn.getId());
			}else if (remoteTransaction.getExpenseCategoryServerId()!=null){
				// Expense Transaction
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryByServerId(mContext.getContentResolver(), "" + remoteTransaction.getExpenseCategoryServerId());
				transaction.setExpenseCategoryId(category.getId());
			}else if (remoteTransaction.getIncomeCategoryServerId()!=null){
				// Income Transaction
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryByServerId(mContext.getContentResolver(), ""+remoteTransaction.getIncomeCategoryServerId());
				transaction.setIncomeCategoryId(category.getId());
			}
			
			transaction.setExtra1(remoteTransaction.getExtra1());
			transaction.setExtra2(remoteTransaction.getExtra2());
			transaction.setModified(SyncState.STABLE);
			transaction.setOwner(remoteTransaction.getOwner());
			// The UUID holds the server id as text, so later runs can match this row with
			// getTransactionByServerId.
			transaction.setUUID(""+remoteTransaction.getServerId());
			return transaction;
		}

		/**
		 * Same field mapping and category-or-account rule as getWSTransactionFromTransaction, plus
		 * the schedule taken from the RecurringDate.
		 */
		private WSRecurringTransaction getWSRecurringTransactionFromTransaction(RecurringTransaction recurringTransaction){
			WSRecurringTransaction remoteTransaction = new WSRecurringTransaction();
			if (recurringTransaction.getUUID() != null && !recurringTransaction.getUUID().isEmpty()){
				remoteTransaction.setServerId(Long.parseLong(recurringTransaction.getUUID()));
			}
			remoteTransaction.setAmount(recurringTransaction.getAmount());
			remoteTransaction.setComment(recurringTransaction.getComment());
			if (recurringTransaction.getDeleted()==SyncState.DELETED){
				remoteTransaction.setDeleted(new Date());
			}
			remoteTransaction.setExpenseCategoryServerId(null);
			remoteTransaction.setIncomeCategoryServerId(null);
			if (recurringTransaction.getTransactionType()==TransactionType.TRANSFER){
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Account accountEx = lmdb.getAccountById(mContext.getContentResolver(), recurringTransaction.getExpenseCategoryId());
				Account accountIn = lmdb.getAccountById(mContext.getContentResolver(), recurringTransaction.getIncomeCategoryId());
				remoteTransaction.setExpenseCategoryServerId(Long.parseLong(accountEx.getUUID()));
				remoteTransaction.setIncomeCategoryServerId(Long.parseLong(accountIn.getUUID()));
			}else if (recurringTransaction.getTransactionType()==TransactionType.EXPENSE){
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryById(mContext.getContentResolver(), recurringTransaction.getExpenseCategoryId());
				remoteTransaction.setExpenseCategoryServerId(Long.parseLong(category.getUUID()));
			}else if (recurringTransaction.getTransactionType()==TransactionType.INCOME){
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryById(mContext.getContentResolver(), recurringTransaction.getIncomeCategoryId());
				remoteTransaction.setIncomeCategoryServerId(Long.parseLong(category.getUUID()));
			}
			remoteTransaction.setExtra1(recurringTransaction.getExtra1());
			remoteTransaction.setExtra2(recurringTransaction.getExtra2());
			if (recurringTransaction.getOwner() == null) {
				recurringTransaction.setOwner(mPreferences.getCloudAccount());
			}
			remoteTransaction.setOwner(recurringTransaction.getOwner());
			remoteTransaction.setModified(new Date());
			
			// The schedule is sent as separate fields; the base goes out as its string form and is
			// read back with RecurringDate.BASE.valueOf, and the last-execution year and day map
			// to the execution-wall fields.
			RecurringDate recurringDate = recurringTransaction.getRecurringDate();
			remoteTransaction.setBase(recurringDate.getBase().toString());
			remoteTransaction.setFactor(recurringDate.getFactor());
			remoteTransaction.setInitDay(recurringDate.getInitDay());
			remoteTransaction.setInitYear(recurringDate.getInitYear());
			remoteTransaction.setExecutionWallYear(recurringDate.getLastExecutionWallYear());
			remoteTransaction.setExecutionWallDay(recurringDate.getLastExecutionWallDay());
			
			return remoteTransaction;
		}
		/**
		 * Same kind inference as getTransactionFromWSTransaction, then rebuilds the RecurringDate
		 * from the schedule fields.
		 */
		private RecurringTransaction getRecurringTransactionFromWSTransaction(WSRecurringTransaction remoteTransaction){
			RecurringTransaction recurringTransaction = new RecurringTransaction();
			recurringTransaction.setAmount(remoteTransaction.getAmount());
			recurringTransaction.setComment(remoteTransaction.getComment());
			if (remoteTransaction.getDeleted()!=null){
				recurringTransaction.setDeleted(SyncState.DELETED);
			}
			if (remoteTransaction.getExpenseCategoryServerId()!=null && remoteTransaction.getIncomeCategoryServerId()!=null){
				// Transfer Transaction
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Account accountEx = lmdb.getAccountByServerId(mContext.getContentResolver(), "" + remoteTransaction.getExpenseCategoryServerId());
				Account accountIn = lmdb.getAccountByServerId(mContext.getContentResolver(), "" + remoteTransaction.getIncomeCategoryServerId());
				recurringTransaction.setExpenseCategoryId(accountEx.getId());
				recurringTransaction.setIncomeCategoryId(accountIn.getId());
			}else if (remoteTransaction.getExpenseCategoryServerId()!=null){
				// Expense Transaction
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryByServerId(mContext.getContentResolver(), "" + remoteTransaction.getExpenseCategoryServerId());
				recurringTransaction.setExpenseCategoryId(category.getId());
			}else if (remoteTransaction.getIncomeCategoryServerId()!=null){
				// Income Transaction
				MoneyNowDatabase lmdb = new MoneyNowDatabase();
				Category category = lmdb.getCategoryByServerId(mContext.getContentResolver(), ""+remoteTransaction.getIncomeCategoryServerId());
				recurringTransaction.setIncomeCategoryId(category.getId());
			}
			
			recurringTransaction.setExtra1(remoteTransaction.getExtra1());
			recurringTransaction.setExtra2(remoteTransaction.getExtra2());
			recurringTransaction.setModified(SyncState.STABLE);
			recurringTransaction.setOwner(remoteTransaction.getOwner());
			recurringTransaction.setUUID(""+remoteTransaction.getServerId());
			
			// A new RecurringDate is built and filled field by field from the remote schedule,
			// reversing the mapping used for upload.
			RecurringDate recurringDate = new RecurringDate();
			recurringDate.setBase(RecurringDate.BASE.valueOf(remoteTransaction.getBase()));
			recurringDate.setFactor(remoteTransaction.getFactor());
			recurringDate.setInitDay(remoteTransaction.getInitDay());
			recurringDate.setInitYear(remoteTransaction.getInitYear());
			recurringDate.setLastExecutionWallDay(remoteTransaction.getExecutionWallDay());
			recurringDate.setLastExecutionWallYear(remoteTransaction.getExecutionWallYear());
			recurringTransaction.setRecurringDate(recurringDate);
			
			return recurringTransaction;
		}
	}
}
