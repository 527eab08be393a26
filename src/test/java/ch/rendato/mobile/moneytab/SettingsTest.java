/*
 * Opens the settings menu from the main screen's fourth row before each test, then drives each
 * setting through its screens and dialogs. Results are checked in Preferences or in the database,
 * read through Fixtures.DB. Setting rows are found by numeric ids that are also the request codes
 * their screens start with, and setting() taps a row and opens the screen it started through
 * Dialog.of. The tests cover accounts, categories, recurring transactions, how amounts and periods
 * show, visual aid, the PIN lock, the about and developer screens, and CSV export. The helpers of
 * EditorTest, QuickBuyTest and ScreensTest are reused.
 */
package ch.rendato.mobile.moneytab;

import static ch.rendato.mobile.moneytab.Fixtures.DB;
import static ch.rendato.mobile.moneytab.Fixtures.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ch.rendato.mobile.moneytab.activities.CreateAccountActivity;
import ch.rendato.mobile.moneytab.activities.CreateCategoryActivity;
import ch.rendato.mobile.moneytab.activities.EditTextActivity;
import ch.rendato.mobile.moneytab.activities.ListDialogActivity;
import ch.rendato.mobile.moneytab.activities.MainActivity;
import ch.rendato.mobile.moneytab.activities.NewTransactionActivity;
import ch.rendato.mobile.moneytab.activities.NotificationActivity;
import ch.rendato.mobile.moneytab.activities.PickRecurringDateActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesAboutActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesAccountDetailsActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesAccountsActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesCarryActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesDEVActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesExportActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesExporterActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesLockActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesMonthstartActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesSignActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesSignPositionActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesSoundsActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesVisualAidActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesWeekstartActivity;
import ch.rendato.mobile.moneytab.activities.RecurringTransactionsActivity;
import ch.rendato.mobile.moneytab.activities.UnlockActivity;
import ch.rendato.mobile.moneytab.adapters.AccountDetailsAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase.DISPLAY_OPTIONS;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SignPosition;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.enums.Weekday;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.util.Amount;

/**
 * The settings menu and each setting, opened from the main screen's fourth row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context mContext;
	/**
	 * Reads back the values that the setting screens write.
	 */
	private Preferences mPreferences;
	/**
	 * Kept so keypadTextSizes can reopen the editor from the main screen.
	 */
	private MainActivity mMain;
	/**
	 * Settings menu that every setting in these tests is started from.
	 */
	private PreferencesActivity mSettings;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mPreferences = new Preferences(mContext);
		Fixtures.inlineTasks();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Row 4 of the main screen starts the settings menu, which is then taken from the
		// activities the main screen started.
		mMain.findViewById(R.id.activity_main_row_4).performClick();
		mSettings = Dialog.of(mMain, PreferencesActivity.class).screen;
	}

	/** Taps the settings row with the request code, and opens the screen it starts. */
	private <T extends Activity> Dialog<T> setting(int code, Class<T> screen) {
		mSettings.findViewById(code).performClick();
		Dialog<T> dialog = Dialog.of(mSettings, screen);
		Fixtures.idle();
		return dialog;
	}

	private static void tap(Activity activity, Object tag) {
		// Options are matched by tag: strings such as EURO, enum names, or the Boolean true on
		// on/off screens.
		View row = activity.getWindow().getDecorView().findViewWithTag(tag);
		if (row == null) {
			// Further down the list: scrolled to its end first.
			ListView list = (ListView) Dialog.find(activity.getWindow().getDecorView(), ListView.class);
			// Selecting the last item scrolls the list so that rows further down are created; a
			// row still missing after that makes the click throw a NullPointerException.
			list.setSelection(list.getCount() - 1);
			Fixtures.idle();
			row = activity.getWindow().getDecorView().findViewWithTag(tag);
		}
		row.performClick();
		Fixtures.idle();
	}

	@Test
	public void accountsAreAddedCheckedEditedAndDeletedWithConfirmation() throws Exception {
		// Request code 15 opens the account list.
		PreferencesAccountsActivity accounts = setting(15, PreferencesAccountsActivity.class).screen;
		accounts.findViewById(R.id.activity_preferences_accounts_add_account).performClick();
		Dialog<CreateAccountActivity> create = Dialog.of(accounts, CreateAccountActivity.class);
		Fixtures.idle();
		// An empty save fails first on the missing title and, once a title is typed, on the
		// missing comment; the title of each error notification is checked.
		create.click(R.id.activity_create_account_button_save);
		assertEquals(mContext.getString(R.string.activity_create_account_error_notitle_title), EditorTest.messageTitle(create.screen));
		create.type(R.id.activity_create_account_edit_title, "Wallet").click(R.id.activity_create_account_button_save);
		assertEquals(mContext.getString(R.string.activity_create_account_error_nodescription_title), EditorTest.messageTitle(create.screen));
		create.type(R.id.activity_create_account_edit_comment, "Cash in hand");
		((Gallery) create.screen.findViewById(R.id.activity_create_account_gallery)).setSelection(2);
		create.click(R.id.activity_create_account_button_save).answer();

		// The only account is the one returned as the default.
		Account wallet = DB.getDefaultAccount(resolver());
		assertEquals("Wallet", wallet.getName());
		assertEquals(mContext.getAssets().list("category_icons/grey")[2], wallet.getIcon());
		ListView list = accounts.findViewById(R.id.activity_preferences_accounts_list);
		assertEquals(1, list.getAdapter().getCount());

		// A tap opens the account details with the account id as a string extra.
		list.getChildAt(0).performClick();
		assertEquals("" + wallet.getId(), Dialog.of(accounts, PreferencesAccountDetailsActivity.class).screen.getIntent()
				.getStringExtra(PreferencesAccountDetailsActivity.EXTRA_ACCOUNT_ID));

		// In the long-press menu, entry 1 edits the account and entry 2 deletes it after
		// confirmation; deletion only marks the account DELETED, and that hides it from the list.
		list.getChildAt(0).performLongClick();
		Dialog.of(accounts, ListDialogActivity.class).pick(1).answer();
		Dialog.of(accounts, CreateAccountActivity.class).type(R.id.activity_create_account_edit_title, "Purse")
				.click(R.id.activity_create_account_button_save).answer();
		assertEquals("Purse", DB.getAccountById(resolver(), wallet.getId()).getName());

		list.getChildAt(0).performLongClick();
		Dialog.of(accounts, ListDialogActivity.class).pick(2).answer();
		Dialog.of(accounts, NotificationActivity.class).click(R.id.activity_notification_button_ok).answer();
		assertEquals(SyncState.DELETED, DB.getAccountById(resolver(), wallet.getId()).getDeleted());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void categoriesAreAddedEditedMovedAndDeleted() throws Exception {
		int cash = Fixtures.account("Cash");
		int bank = Fixtures.account("Bank");
		PreferencesAccountsActivity accounts = setting(15, PreferencesAccountsActivity.class).screen;
		((ListView) accounts.findViewById(R.id.activity_preferences_accounts_list)).getChildAt(1).performClick();
		// Child 1 of the account list is asserted below to open Cash, so Bank is listed before it.
		PreferencesAccountDetailsActivity details = Dialog.of(accounts, PreferencesAccountDetailsActivity.class).screen;
		Fixtures.idle();
		assertEquals("Cash", ScreensTest.text(details, R.id.activity_preferences_accountdetails_title));

		details.findViewById(R.id.activity_preferences_accountdetails_add_category).performClick();
		Dialog<CreateCategoryActivity> create = Dialog.of(details, CreateCategoryActivity.class);
		Fixtures.idle();
		// The income layout makes Gifts an income category; the new category is stored as a
		// favorite under the account whose details are open.
		create.click(R.id.activity_create_category_income_layout);
		create.type(R.id.activity_create_category_edit_title, "Gifts").type(R.id.activity_create_category_edit_comment, "from family");
		create.click(R.id.activity_create_category_button_save).answer();
		Category gifts = DB.getCategories(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0);
		assertEquals(CategoryType.INCOME, gifts.getType());
		assertEquals(cash, gifts.getAccountId());
		assertTrue(gifts.isFavorite());

		ExpandableListView list = details.findViewById(R.id.activity_preferences_accountdetails_list);
		// A one-element array lets the lambda record the tag of the clicked row.
		String[] clicked = new String[1];
		((AccountDetailsAdapter) list.getExpandableListAdapter()).registerOnItemClickedListener((view, tag) -> clicked[0] = tag);
		category(list).performClick();
		// A click on a category row reports that category's id as a string tag.
		assertEquals("" + gifts.getId(), clicked[0]);
		category(list).performLongClick();
		Dialog.of(details, ListDialogActivity.class).pick(0).answer();
		Dialog.of(details, CreateCategoryActivity.class).type(R.id.activity_create_category_edit_title, "Presents")
				.click(R.id.activity_create_category_button_save).answer();
		assertEquals("Presents", DB.getCategoryById(resolver(), gifts.getId()).getName());

		category(list).performLongClick();
		// Entry 1 moves the category: a second list follows, and its entry 0 is Bank here, as the
		// owner check shows.
		Dialog.of(details, ListDialogActivity.class).pick(1).answer();
		Dialog.of(details, ListDialogActivity.class).pick(0).answer();
		assertEquals(bank, DB.getCategoryById(resolver(), gifts.getId()).getAccountId());

		// Food is created directly under Cash, so Cash still has a category to delete after Gifts
		// has moved away.
		Category food = new Category();
		food.setAccountId(cash);
		food.setType(CategoryType.EXPENSE);
		food.setName("Food");
		food.setComment("");
		food.setIcon("food.png");
		DB.createCategory(resolver(), food);
		Fixtures.idle();
		// The first category row is now Food, and once it is deleted Cash shows no expense
		// categories.
		category(list).performLongClick();
		Dialog.of(details, ListDialogActivity.class).pick(2).answer();
		Dialog.of(details, NotificationActivity.class).click(R.id.activity_notification_button_ok).answer();
		assertEquals(0, DB.getCategoriesByAccount(resolver(), cash, CategoryType.EXPENSE, DISPLAY_OPTIONS.HIDE_DELETED).size());
	}

	/** The first category row of the account details. */
	private static View category(ExpandableListView list) {
		// Only rows with a tag count as categories, and the first visible one is returned.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() != null)
				return list.getChildAt(i);
		throw new AssertionError("no category row");
	}

	@Test
	public void recurringTransactionsAreAddedWithTheirDateListedAndDeleted() {
		Fixtures.category(Fixtures.account("Cash"), CategoryType.EXPENSE, "Rent");
		// Request code 16 opens the recurring list, which shows its empty-state text while nothing
		// is stored.
		RecurringTransactionsActivity recurring = setting(16, RecurringTransactionsActivity.class).screen;
		ListView list = recurring.findViewById(R.id.activity_recurring_transactions_list);
		assertEquals(View.VISIBLE, recurring.findViewById(R.id.activity_recurring_transactions_no_content_tv).getVisibility());

		recurring.findViewById(R.id.activity_recurring_transactions_add_icon).performClick();
		Dialog<NewTransactionActivity> editor = Dialog.of(recurring, NewTransactionActivity.class);
		Fixtures.idle();
		// The keys 8, 0 and 0 give 800, which is stored as 800.00.
		Dialog.keys(editor.screen, "8", "0", "0");
		QuickBuyTest.chooseCategory(editor.screen, 0);
		editor.click(R.id.activity_new_transaction_button_save);
		// Without a recurring date the save is refused with a notification; picking a weekly date
		// from the date icon lets the same save go through.
		assertEquals(mContext.getString(R.string.activity_new_transaction_error_no_recdate_title), EditorTest.messageTitle(editor.screen));
		editor.click(R.id.activity_new_transaction_date_icon);
		Dialog<PickRecurringDateActivity> date = Dialog.of(editor.screen, PickRecurringDateActivity.class);
		Fixtures.idle();
		date.click(R.id.activity_pick_recurring_date_basetype_weekly_layout).click(R.id.activity_pick_recurring_date_button_save).answer();
		editor.click(R.id.activity_new_transaction_button_save).answer();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("800.00", DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0).getAmount());
		// Menu entry 0 deletes the recurring transaction from both the list and the database.
		list.getChildAt(0).performLongClick();
		Dialog.of(recurring, ListDialogActivity.class).pick(0).answer();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).size());
	}

	@Test
	public void theListSettingsChangeHowAmountsAndPeriodsShow() {
		PreferencesSignActivity sign = setting(10, PreferencesSignActivity.class).screen;
		tap(sign, "EURO");
		// amount() formats an expense of 1, so EURO puts the euro sign before -1.00.
		assertEquals("€ -1.00", amount());
		tap(sign, "CUSTOM");
		// CUSTOM asks for the sign's text in a dialog, here CHF.
		Dialog.of(sign, EditTextActivity.class).type(R.id.activity_edit_text_edit, "CHF").click(R.id.activity_edit_text_button_save).answer();
		assertEquals("CHF -1.00", amount());

		tap(setting(11, PreferencesSignPositionActivity.class).screen, SignPosition.POST.toString());
		// POST moves the sign after the amount and leaves a leading space before the minus.
		assertEquals(" -1.00 CHF", amount());
		tap(setting(12, PreferencesWeekstartActivity.class).screen, Weekday.MONDAY.toString());
		assertEquals(Weekday.MONDAY, mPreferences.getWeekstart());
		// The month start is tagged with its day number as a string and read back as an int.
		tap(setting(20, PreferencesMonthstartActivity.class).screen, "5");
		assertEquals(5, mPreferences.getBeginningMonth());
		PreferencesCarryActivity carry = setting(13, PreferencesCarryActivity.class).screen;
		tap(carry, true);
		assertTrue(mPreferences.getCarryState());
		// The carry screen closes itself once an option is chosen.
		assertTrue(carry.isFinishing());
		tap(setting(14, PreferencesSoundsActivity.class).screen, true);
		assertTrue(mPreferences.getSoundOnState());
	}

	@Test
	public void visualAidMakesTheKeypadDigitsAndButtonsBigger() throws Exception {
		Fixtures.account("Cash");
		// An account exists so the editor opens normally, unlike the no-account case in
		// QuickBuyTest.
		float[] normal = keypadTextSizes();
		PreferencesVisualAidActivity visualAid = setting(23, PreferencesVisualAidActivity.class).screen;
		((ListView) visualAid.findViewById(R.id.activity_preferences_visualaid_list)).getChildAt(0).performClick();
		// A click on the first row of the visual aid list turns it on.
		assertTrue(mPreferences.isVisualAidEnabled());
		float[] bigger = keypadTextSizes();
		// Both the digit and Save must grow by more than 15 percent: against 17, a size of 20
		// passes and 19 fails, since 17 × 1.15 = 19.55.
		assertTrue(bigger[0] + " against " + normal[0], bigger[0] > normal[0] * 1.15f);
		assertTrue(bigger[1] + " against " + normal[1], bigger[1] > normal[1] * 1.15f);
	}

	/** Opens the editor from the main screen: the text sizes of a digit and of Save. */
	private float[] keypadTextSizes() {
		mMain.findViewById(R.id.activity_main_row_1).performClick();
		NewTransactionActivity editor = Dialog.of(mMain, NewTransactionActivity.class).screen;
		Fixtures.idle();
		return new float[] { ((TextView) editor.findViewById(R.id.activity_new_transaction_digit_5)).getTextSize(),
				((TextView) editor.findViewById(R.id.activity_new_transaction_button_save)).getTextSize() };
	}

	private String amount() {
		// Formats 1 as an expense with the current sign preferences, so the minus sign shows.
		Amount amount = new Amount(mContext);
		amount.setAmount("1", TransactionType.EXPENSE);
		return amount.getDisplayableAmount();
	}

	@Test
	public void theAppLockSetsAPinAsksForItAndClosesOnAWrongOne() {
		// Row 19 starts the lock screen for a result; the screen is built by hand from that intent
		// as a controller, so it can be paused and resumed later.
		mSettings.findViewById(19).performClick();
		ActivityController<PreferencesLockActivity> controller = Robolectric.buildActivity(PreferencesLockActivity.class,
				shadowOf(mSettings).getNextStartedActivityForResult().intent).setup();
		PreferencesLockActivity lock = controller.get();
		// The click goes to the checkbox's parent row.
		View row = Dialog.find(lock.findViewById(R.id.activity_preferences_lock_list), View.class).findViewById(R.id.activity_preferences_lock_item_checkbox);
		((View) row.getParent()).performClick();
		Dialog<UnlockActivity> newPin = Dialog.of(lock, UnlockActivity.class);
		// Four digits set the PIN 1234; after that locking is on, and the next notification's text
		// begins with the PIN.
		Dialog.keys(newPin.screen, "1", "2", "3", "4");
		newPin.answer();
		assertTrue(mPreferences.isLockingEnabled());
		assertTrue(shadowOf(lock).getNextStartedActivity().getStringExtra(NotificationActivity.EXTRA_FIELD_TEXT).startsWith("PIN: 1234"));

		// Away and back: the PIN is asked for; the right one lets the screen stay.
		controller.pause().stop().restart().start().resume();
		// The correct PIN sets RESULT_CODE_CORRECT_PIN on the unlock screen before it answers.
		Dialog<UnlockActivity> unlock = Dialog.of(lock, UnlockActivity.class);
		Dialog.keys(unlock.screen, "1", "2", "3", "4");
		assertEquals(SuperActivity.RESULT_CODE_CORRECT_PIN, shadowOf(unlock.screen).getResultCode());
		unlock.answer();
		assertFalse(lock.isFinishing());

		// A wrong PIN closes the screen and hands the failure to its parent.
		controller.pause().stop().restart().start().resume();
		unlock = Dialog.of(lock, UnlockActivity.class);
		Dialog.keys(unlock.screen, "9", "9", "9", "9");
		unlock.answer();
		assertTrue(lock.isFinishing());
		assertEquals(SuperActivity.RESULT_CODE_FAILED_PIN, shadowOf(lock).getResultCode());

		// Turning it off needs no PIN.
		PreferencesLockActivity again = Robolectric.buildActivity(PreferencesLockActivity.class).setup().get();
		// A freshly built lock screen asks for the PIN again; that unlock screen is opened and
		// left unanswered.
		Dialog.of(again, UnlockActivity.class);
		((View) again.findViewById(R.id.activity_preferences_lock_item_checkbox).getParent()).performClick();
		assertFalse(mPreferences.isLockingEnabled());
	}

	@Test
	public void aboutDeveloperScreenAndExport() throws Exception {
		PreferencesAboutActivity about = setting(18, PreferencesAboutActivity.class).screen;
		// The about screen shows a fixed string with the app's name.
		assertEquals("MoneyTab 2.0", ScreensTest.text(about, R.id.activity_preferences_about_info));

		int cash = Fixtures.account("Cash");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		// The comment holds a semicolon, so the test can check how the export writes it.
		Fixtures.transaction(food, -1, "3.50", "a;b", 1000);
		mPreferences.setLastSync(77);
		PreferencesDEVActivity developer = setting(22, PreferencesDEVActivity.class).screen;
		// Opening the developer screen first shows a warning notification.
		assertEquals(mContext.getString(R.string.activity_preferences_dev_warn_title),
				shadowOf(developer).getNextStartedActivity().getStringExtra(NotificationActivity.EXTRA_FIELD_TITLE));
		tap(developer, "resetsync");
		// resetsync sets the last sync time back to 0, replacing the 77 stored above.
		assertEquals(0, mPreferences.getLastSync().getTime());

		PreferencesExportActivity export = setting(17, PreferencesExportActivity.class).screen;
		export.findViewById(R.id.activity_preferences_export_button_ok).performClick();
		Dialog.of(export, PreferencesExporterActivity.class).answer();
		// With storage not mounted the export fails; after mounting, the same button succeeds.
		assertEquals(mContext.getString(R.string.activity_preferences_export_result_fail_title), EditorTest.messageTitle(export));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		export.findViewById(R.id.activity_preferences_export_button_ok).performClick();
		Dialog.of(export, PreferencesExporterActivity.class).answer();
		assertEquals(mContext.getString(R.string.activity_preferences_export_result_success_title), EditorTest.messageTitle(export));
		File[] files = new File(Environment.getExternalStorageDirectory(), "MoneyTab").listFiles();
		List<String> lines = Files.readAllLines(files[0].toPath());
		// Spaces are stripped before the header is compared, and in the data row the comment a;b
		// comes out as a:b.
		assertEquals("\"DATE\",\"ACCOUNTID\",\"ACCOUNT\",\"CATEGORYID\",\"CATEGORY\",\"AMOUNT\",\"COMMENT\"", lines.get(0).replace(" ", ""));
		assertTrue(lines.get(1).endsWith("\"" + cash + "\",\"Cash\",\"" + food + "\",\"Food\",\"-3.50\",\"a:b\""));

		// purge leaves no transactions in the database.
		tap(developer, "purge");
		assertEquals(0, DB.getTransactionsCount(resolver()));

		// An unlock screen backed out of over the export screen closes it too.
		export.onActivityResult(10233, Activity.RESULT_CANCELED, null);
		// Request code 10233 with RESULT_CANCELED makes the export screen finish and pass
		// RESULT_CODE_FAILED_PIN to its parent.
		assertTrue(export.isFinishing());
		assertEquals(SuperActivity.RESULT_CODE_FAILED_PIN, shadowOf(export).getResultCode());
	}
}
