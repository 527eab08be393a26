/*
 * Drives the transaction editor through the taps a user makes: each test opens it from the main
 * screen, fills it through its helper screens (account picker, category chooser, text editor, date
 * picker) by way of Dialog, and saves. The outcome is then read back through Fixtures.DB and the
 * editor's result code. setUp stores two accounts with one expense category each, and makes
 * background tasks run inline so that every Fixtures.idle() delivers their results. messageTitle
 * reads the notification screen that a refused save starts, and LatestAndStatisticsTest reuses it.
 */
package ch.rendato.mobile.moneytab;

import static ch.rendato.mobile.moneytab.Fixtures.DB;
import static ch.rendato.mobile.moneytab.Fixtures.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import ch.rendato.mobile.moneytab.activities.DropDownActivity;
import ch.rendato.mobile.moneytab.activities.EditTextActivity;
import ch.rendato.mobile.moneytab.activities.MainActivity;
import ch.rendato.mobile.moneytab.activities.NewTransactionActivity;
import ch.rendato.mobile.moneytab.activities.NotificationActivity;
import ch.rendato.mobile.moneytab.activities.PickDateActivity;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase.DISPLAY_OPTIONS;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;

/**
 * The transaction editor, opened from the main screen's first row as a user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Ids read back from the database by Fixtures in setUp; the assertions compare stored
	 * transactions against them.
	 */
	private int mBank;
	private int mCash;
	private int mFood;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		// Must run before MainActivity is built, so the tasks it starts already run inline and the
		// recurring task's static instance from an earlier test is gone.
		Fixtures.inlineTasks();
		mBank = Fixtures.account("Bank");
		mCash = Fixtures.account("Cash");
		Fixtures.category(mBank, CategoryType.EXPENSE, "Rent");
		mFood = Fixtures.category(mCash, CategoryType.EXPENSE, "Food");
		// Built after the rows are stored, so the main screen starts with them in place.
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The first row starts the editor for a result; Dialog.of asserts that and builds it, and the
	 * idle lets the editor's startup tasks finish before a test taps anything.
	 */
	private Dialog<NewTransactionActivity> open() {
		mMain.findViewById(R.id.activity_main_row_1).performClick();
		Dialog<NewTransactionActivity> editor = Dialog.of(mMain, NewTransactionActivity.class);
		Fixtures.idle();
		return editor;
	}

	@Test
	public void aTransactionIsStoredWithItsAmountAccountCategoryCommentAndDate() {
		Dialog<NewTransactionActivity> editor = open();
		// The keys tagged "1", "2", "." and "5" enter 12.5, which is stored as "12.50".
		Dialog.keys(editor.screen, "1", "2", ".", "5");
		editor.click(R.id.activity_new_transaction_accountname_layout);
		Dialog<DropDownActivity> accounts = Dialog.of(editor.screen, DropDownActivity.class);
		// The account picker is started with an empty string in its field extra.
		assertEquals("", accounts.screen.getIntent().getStringExtra(DropDownActivity.EXTRA_FIELD_EXTRA));
		accounts.pick(1).answer();
		QuickBuyTest.chooseCategory(editor.screen, 0);
		editor.click(R.id.activity_new_transaction_comment_icon);
		Dialog.of(editor.screen, EditTextActivity.class).type(R.id.activity_edit_text_edit, "lunch")
				.click(R.id.activity_edit_text_button_save).answer();
		editor.click(R.id.activity_new_transaction_date_icon);
		// The gallery positions count from zero: year position 30 is 2020 because the year gallery
		// starts at 1990, month position 5 is Calendar.JUNE, and day position 14 is the 15th,
		// which the check below expects.
		Dialog<PickDateActivity> date = Dialog.of(editor.screen, PickDateActivity.class);
		((Gallery) date.screen.findViewById(R.id.activity_pick_date_gallery_year)).setSelection(2020 - 1990);
		((Gallery) date.screen.findViewById(R.id.activity_pick_date_gallery_month)).setSelection(Calendar.JUNE);
		((Gallery) date.screen.findViewById(R.id.activity_pick_date_gallery_day)).setSelection(14);
		date.click(R.id.activity_pick_date_button_save).answer();

		editor.click(R.id.activity_new_transaction_button_save);

		assertEquals(Activity.RESULT_OK, shadowOf(editor.screen).getResultCode());
		// Id 1 because this is the only transaction stored in this test.
		Transaction stored = DB.getTransactionById(resolver(), 1);
		assertEquals("12.50", stored.getAmount());
		assertEquals(mFood, stored.getExpenseCategoryId());
		assertEquals("lunch", stored.getComment());
		Calendar day = Calendar.getInstance();
		day.setTime(stored.getDate());
		assertEquals(2020, day.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, day.get(Calendar.MONTH));
		assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void savingWithoutAmountOrCategoryShowsWhyAndStoresNothing() {
		Dialog<NewTransactionActivity> editor = open();
		// With nothing entered, the amount is checked first; after typing "4", the missing
		// category is the next refusal. messageTitle takes the next started activity, so each
		// check reads the notification from the save just before it.
		editor.click(R.id.activity_new_transaction_button_save);
		assertEquals(editor.screen.getString(R.string.activity_new_transaction_error_no_amount_title), messageTitle(editor.screen));

		Dialog.keys(editor.screen, "4");
		editor.click(R.id.activity_new_transaction_button_save);
		assertEquals(editor.screen.getString(R.string.activity_new_transaction_error_no_category_title), messageTitle(editor.screen));

		assertFalse(editor.screen.isFinishing());
		assertEquals(0, DB.getTransactionsCount(resolver()));
	}

	@Test
	public void aTransferNeedsTwoAccounts() {
		// The title picker's second row puts the editor into the transfer mode the assertions
		// below expect. While both sides still name the same account, saving is refused.
		Dialog<NewTransactionActivity> editor = open();
		editor.click(R.id.activity_new_transaction_title);
		Dialog.of(editor.screen, DropDownActivity.class).pick(1).answer();
		Dialog.keys(editor.screen, "5", "0");

		editor.click(R.id.activity_new_transaction_button_save);
		assertEquals(editor.screen.getString(R.string.activity_new_transaction_error_sameaccount_title), messageTitle(editor.screen));

		editor.click(R.id.activity_new_transaction_accountname_layout_alt);
		Dialog.of(editor.screen, DropDownActivity.class).pick(1).answer();
		editor.click(R.id.activity_new_transaction_button_save);

		assertTrue(editor.screen.isFinishing());
		// Read through a cursor over non-deleted rows, because the transfer is the only row
		// stored.
		Transaction transfer = DB.createTransactionFromCursor(
				DB.getTransactionCursor(resolver(), null, null, null, DISPLAY_OPTIONS.HIDE_DELETED), 0);
		// A transfer keeps its source account in the expense field and its target account in the
		// income field.
		assertEquals(mBank, transfer.getExpenseCategoryId());
		assertEquals(mCash, transfer.getIncomeCategoryId());
		assertEquals("50.00", transfer.getAmount());
	}

	@Test
	public void aStoredRecurringTransactionIsChangedWhenSaved() {
		// Stored first and then read back, so that the copy handed to the editor carries its
		// database id.
		RecurringTransaction rent = new RecurringTransaction();
		rent.setExpenseCategoryId(mFood);
		rent.setAmount("300.00");
		rent.setRecurringDate(new RecurringDate(RecurringDate.BASE.MONTHLY, 1, 2030, 1, 2030, 1));
		DB.createRecurringTransaction(resolver(), rent);
		RecurringTransaction stored = DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0);
		mMain.startActivityForResult(new Intent(mMain, NewTransactionActivity.class)
				.putExtra(NewTransactionActivity.SERIALIZED_NEW_RECURRING, stored), 1);
		Dialog<NewTransactionActivity> editor = Dialog.of(mMain, NewTransactionActivity.class);
		Fixtures.idle();

		editor.click(R.id.activity_new_transaction_comment_icon);
		Dialog.of(editor.screen, EditTextActivity.class).type(R.id.activity_edit_text_edit, "flat")
				.click(R.id.activity_edit_text_button_save).answer();
		editor.click(R.id.activity_new_transaction_button_save);

		// The id goes in as a string, hence the "" + prefix. A count of 1 shows that saving
		// changed the stored row rather than adding a second one.
		assertEquals(Activity.RESULT_OK, shadowOf(editor.screen).getResultCode());
		assertEquals("flat", DB.getRecurringTransactionById(resolver(), "" + stored.getId()).getComment());
		assertEquals(1, DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).size());
	}

	/**
	 * Each call uses up one started activity from the shadow's queue, so calling it twice reads
	 * two separate notifications.
	 */
	static String messageTitle(Activity activity) {
		android.content.Intent message = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), message.getComponent().getClassName());
		return message.getStringExtra(NotificationActivity.EXTRA_FIELD_TITLE);
	}
}
