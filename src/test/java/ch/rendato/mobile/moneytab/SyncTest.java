/*
 * Runs the app's cloud sync end to end against an in-memory SyncBackend on a free local port.
 * setUp points the preferences at the backend, gives the account the auth token "token" and turns
 * sync on through the cloud settings screen and its confirmation dialog. Tests fill the local
 * content provider through Fixtures and DB, then call sync() to drive MTSyncService through its
 * sync adapter binder and wait for it to finish. Results are checked in the local rows and, over
 * HTTP, in the backend's collections; tearDown stops the backend, so no data carries over between
 * tests.
 */
package ch.rendato.mobile.moneytab;

import static ch.rendato.mobile.moneytab.Fixtures.DB;
import static ch.rendato.mobile.moneytab.Fixtures.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ch.rendato.mobile.moneytab.activities.NotificationActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesCloudActivity;
import ch.rendato.mobile.moneytab.activities.ViewLatestActivity;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase.DISPLAY_OPTIONS;
import ch.rendato.mobile.moneytab.database.MoneyTabContentProvider;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.ws_dto.WSRecurringTransaction;
import ch.rendato.mobile.moneytab.database.ws_dto.WSTransaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;
import ch.rendato.mobile.moneytab.sync.MTSyncService;
import ch.rendato.mobile.moneytab.views.TitleBarSyncIV;
import syncbackend.SyncBackend;

/**
 * The cloud sync against the stand-in backend, started the way Android's sync manager starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTest.GoogleAuthenticator.class)
public class SyncTest {

	/** Google's authenticator: once a token is invalidated, the next request gets a fresh one. */
	@Implements(AccountManager.class)
	public static class GoogleAuthenticator extends ShadowAccountManager {
		/**
		 * Counts reissued tokens, so each new one differs from the previous one and from the
		 * initial "token": token1, token2, and so on.
		 */
		private int mIssued;

		@Implementation
		@Override
		protected void invalidateAuthToken(String accountType, String authToken) {
			super.invalidateAuthToken(accountType, authToken);
			// After the token is dropped, every account of that type gets a fresh "ah" token, the
			// type setUp uses, so a client that invalidates and asks again receives a different
			// value.
			for (Account account : getAccountsByType(accountType))
				setAuthToken(account, "ah", "token" + ++mIssued);
		}
	}

	private static final Account GOOGLE = new Account("user@example.com", "com.google");

	private Context mContext;
	private Preferences mPreferences;
	private SyncBackend mBackend;
	private String mBase;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mPreferences = new Preferences(mContext);
		Fixtures.inlineTasks();
		// Port 0 lets the OS choose a free port; each test gets a new backend whose stores start
		// empty.
		mBackend = SyncBackend.start(0);
		mBase = "http://127.0.0.1:" + mBackend.getPort();
		mPreferences.setCloudServerUrl(mBase);
		AccountManager accountManager = AccountManager.get(mContext);
		shadowOf(accountManager).addAccount(GOOGLE);
		accountManager.setAuthToken(GOOGLE, "ah", "token");

		// The user chooses the account in the cloud settings and confirms the first-time message.
		PreferencesCloudActivity cloud = Robolectric.buildActivity(PreferencesCloudActivity.class).setup().get();
		Fixtures.idle();
		cloud.onItemClicked(null, GOOGLE.name);
		// Selecting the account opens a NotificationActivity that has to be confirmed. The two
		// checks below prove that confirming turned on cloud sync in the preferences and automatic
		// sync for the provider authority.
		Dialog.of(cloud, NotificationActivity.class).click(R.id.activity_notification_button_ok).answer();
		assertTrue(mPreferences.isCloudSyncEnabled());
		assertTrue(ContentResolver.getSyncAutomatically(GOOGLE, MoneyTabContentProvider.AUTHORITY));
	}

	@After
	public void tearDown() {
		mBackend.stop();
	}

	@Test
	public void aFirstSyncUploadsEverythingAndASecondDeviceDownloadsIt() throws Exception {
		// Two accounts, one expense category on Cash, a lunch expense, a transfer from Cash to
		// Bank and a monthly rent. The first sync must upload each of them exactly once, and a
		// full download must rebuild the same links.
		int cash = Fixtures.account("Cash");
		int bank = Fixtures.account("Bank");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		Fixtures.transaction(food, -1, "12.50", "lunch", 1000);
		Fixtures.transaction(cash, bank, "5.00", "move", 2000);
		RecurringTransaction rent = new RecurringTransaction();
		rent.setExpenseCategoryId(food);
		rent.setAmount("300.00");
		rent.setRecurringDate(new RecurringDate(RecurringDate.BASE.MONTHLY, 1, 2030, 1, 2030, 1));
		DB.createRecurringTransaction(resolver(), rent);

		sync(GOOGLE);

		assertEquals(2, get("/accounts").length());
		assertEquals(1, get("/categories").length());
		assertEquals(2, get("/transactions").length());
		JSONArray recurring = get("/recurringtransactions");
		assertEquals(1, recurring.length());
		JSONObject served = recurring.getJSONObject(0);
		// rent is the same object that was passed to createRecurringTransaction; its extra1 must
		// equal what the backend stored.
		assertEquals(rent.getExtra1(), served.getString("extra1"));
		for (Transaction t : transactions()) {
			assertEquals(SyncState.STABLE, t.getModified());
			assertNotNull(t.getUUID());
		}
		assertEquals(SyncState.STABLE, DB.getCategoryById(resolver(), food).getModified());
		assertFalse(MTSyncService.isSyncRunning());

		// A second device: nothing stored, never synced.
		DB.wipeDatabase(resolver());
		// The last sync time is cleared along with the rows, so this run starts from nothing left
		// by the first sync.
		mPreferences.setLastSync(0);
		sync(GOOGLE);

		Category category = DB.getCategories(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0);
		assertEquals("Food", category.getName());
		// After the wipe the local ids are new, so the category's account id must point at the
		// recreated Cash row.
		assertEquals("Cash", DB.getAccountById(resolver(), category.getAccountId()).getName());
		assertEquals(2, transactions().length);
		assertEquals(category.getId(), byComment("lunch").getExpenseCategoryId());
		Transaction transfer = byComment("move");
		// A transfer keeps account ids in both category id fields; both must resolve to the
		// recreated accounts.
		assertEquals("Cash", DB.getAccountById(resolver(), transfer.getExpenseCategoryId()).getName());
		assertEquals("Bank", DB.getAccountById(resolver(), transfer.getIncomeCategoryId()).getName());
		List<RecurringTransaction> downloaded = DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED);
		assertEquals(1, downloaded.size());
		assertEquals(served.getString("extra1"), downloaded.get(0).getExtra1());
		assertEquals(served.getString("extra2"), downloaded.get(0).getExtra2());
	}

	@Test
	public void aDeletionAndAnEditReachTheOtherSide() throws Exception {
		// The second sync has to work in both directions at once: push two local deletions and
		// pull one remote edit.
		int cash = Fixtures.account("Cash");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		Fixtures.transaction(food, -1, "1.00", "bread", 1000);
		Fixtures.transaction(food, -1, "2.00", "cake", 2000);
		RecurringTransaction rent = new RecurringTransaction();
		rent.setExpenseCategoryId(food);
		rent.setAmount("300.00");
		rent.setRecurringDate(new RecurringDate(RecurringDate.BASE.MONTHLY, 1, 2030, 1, 2030, 1));
		DB.createRecurringTransaction(resolver(), rent);
		sync(GOOGLE);

		// Here the bread and the rent are deleted; on another device the cake is changed.
		Transaction bread = byComment("bread");
		DB.deleteTransactionById(resolver(), bread.getId());
		RecurringTransaction stored = DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0);
		DB.deleteRecurringTransactionById(resolver(), stored.getId());
		JSONObject cake = getObject("/transactions/" + byComment("cake").getUUID());
		cake.put("comment", "cheesecake");
		// The whole fetched object is sent back with only the comment changed, because PUT
		// replaces the stored entry and stamps a newer modified time.
		send("PUT", "/transactions/" + cake.getLong("serverId"), cake);
		sync(GOOGLE);

		// A non-null deleted field means the entry was marked as deleted rather than removed.
		assertFalse(getObject("/transactions/" + bread.getUUID()).isNull("deleted"));
		assertFalse(getObject("/recurringtransactions/" + stored.getUUID()).isNull("deleted"));
		// The deleted recurring row is still found by id and is STABLE, so once synced the
		// deletion stays as a marked row.
		assertEquals(SyncState.STABLE, DB.getRecurringTransactionById(resolver(), "" + stored.getId()).getModified());
		assertEquals("cheesecake", DB.getTransactionByServerId(resolver(), cake.getLong("serverId") + "").getComment());
		assertEquals(1, transactions().length);
	}

	@Test
	public void nothingIsSentWhenSyncIsOffOrForAnotherAccount() throws Exception {
		// First comes a sync for another account while sync is still enabled, then one for the
		// chosen account with sync disabled. Neither may upload, so the backend has no accounts
		// and the default account stays MODIFIED.
		Fixtures.account("Cash");
		sync(new Account("other@example.com", "com.google"));
		mPreferences.setIsCloudSyncEnabled(false);
		sync(GOOGLE);

		assertEquals(0, get("/accounts").length());
		assertEquals(SyncState.MODIFIED, DB.getDefaultAccount(resolver()).getModified());
	}

	@Test
	public void aCategoryWhoseAccountIsOnNoDeviceEndsTheSyncWithoutHanging() throws Exception {
		// The category refers to serverAccountId 999, which no account has. The sync must still
		// reach onFinished within sync()'s timeout and store nothing, not even a deleted row.
		send("POST", "/categories", new JSONObject("{\"name\":\"Stray\",\"type\":\"EXPENSE\",\"serverAccountId\":999,\"icon\":\"food.png\",\"favourite\":\"true\"}"));
		sync(GOOGLE);
		assertFalse(MTSyncService.isSyncRunning());
		assertEquals(0, DB.getCategories(resolver(), DISPLAY_OPTIONS.SHOW_DELETED).size());
	}

	@Test
	public void transferObjectsWithoutServerIdEqualNoOther() {
		// An object with serverId 5 must not equal one without a serverId, while two objects with
		// serverId 5 are equal.
		assertFalse(new WSTransaction(5L).equals(new WSTransaction()));
		assertFalse(new WSRecurringTransaction(5L).equals(new WSRecurringTransaction()));
		assertTrue(new WSTransaction(5L).equals(new WSTransaction(5L)));
	}

	@Test
	public void theSyncButtonRequestsASyncAndSpinsWhileOneRuns() throws Exception {
		ViewLatestActivity latest = Robolectric.buildActivity(ViewLatestActivity.class).setup().get();
		TitleBarSyncIV button = latest.findViewById(R.id.activity_view_latest_requestsync);
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		// One click must record exactly one sync request for the chosen account and the provider
		// authority.
		assertEquals(1, ShadowContentResolver.getStatus(GOOGLE, MoneyTabContentProvider.AUTHORITY).syncRequests);

		setRunning(true);
		assertNotNull(button.getChildAt(0).getAnimation());
		setRunning(false);
		assertNull(button.getChildAt(0).getAnimation());
	}

	/** What the service broadcasts when a sync starts or ends. */
	private void setRunning(boolean running) throws Exception {
		// Sets the service's static mIsSyncRunning field by reflection, since no real sync runs
		// here; the broadcast and idle that follow come before the animation is checked.
		java.lang.reflect.Field state = MTSyncService.class.getDeclaredField("mIsSyncRunning");
		state.setAccessible(true);
		state.set(null, running);
		mContext.sendBroadcast(new Intent(MTSyncService.SYNC_BROADCAST_ACTION));
		Fixtures.idle();
	}

	/** Binds the sync service and starts a sync on its binder, as Android's sync manager does. */
	private void sync(Account account) throws Exception {
		// The sync adapter binder is called with the system uid, as it is when the sync manager
		// calls it.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		MTSyncService service = Robolectric.setupService(MTSyncService.class);
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
		CountDownLatch finished = new CountDownLatch(1);
		// The sync may end after startSync returns; only onFinished releases the latch, and
		// heartbeats are ignored.
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished.countDown();
			}
		}, MoneyTabContentProvider.AUTHORITY, account, new Bundle());
		// A sync that never finishes fails the test after 60 seconds instead of blocking it.
		assertTrue(finished.await(60, TimeUnit.SECONDS));
		Fixtures.idle();
	}

	private static Transaction[] transactions() {
		// Deleted rows are left out, and rows come in ascending date order.
		android.database.Cursor cursor = DB.getTransactionCursor(resolver(), null, null, "date ASC", DISPLAY_OPTIONS.HIDE_DELETED);
		Transaction[] result = new Transaction[cursor.getCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = DB.createTransactionFromCursor(cursor, i);
		return result;
	}

	private static Transaction byComment(String comment) {
		// The first transaction with that comment is returned; if none matches, the test fails
		// with the comment as the message.
		for (Transaction t : transactions())
			if (comment.equals(t.getComment())) return t;
		throw new AssertionError(comment);
	}

	private JSONArray get(String path) throws Exception {
		return new JSONArray(send("GET", path, null));
	}

	private JSONObject getObject(String path) throws Exception {
		return new JSONObject(send("GET", path, null));
	}

	private String send(String method, String path, JSONObject body) throws Exception {
		// A status of 400 or higher makes getInputStream throw, so a 404 or 405 from the backend
		// fails the calling test.
		HttpURLConnection connection = (HttpURLConnection) new URL(mBase + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
