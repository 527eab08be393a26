/*
 * Robolectric tests that drive accounts, categories, transactions, templates and recurring
 * transactions through the content resolver. They check the rules the screens rely on: soft
 * deletion with its cascade, booking of due recurring entries, month periods, amount display,
 * statistic bounds, database upgrades, the amount keypad and the refusal of bad requests. setUp
 * takes the application context and calls Fixtures.inlineTasks before each test. The helpers at
 * the end format amounts, run a statistic to completion, create daily recurring entries and
 * collect comments from a cursor.
 */
package ch.rendato.mobile.moneytab;

import static ch.rendato.mobile.moneytab.Fixtures.DB;
import static ch.rendato.mobile.moneytab.Fixtures.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ch.rendato.mobile.moneytab.database.MoneyNowDatabase.DISPLAY_OPTIONS;
import ch.rendato.mobile.moneytab.database.contracts.TransactionsContract;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.dto.TransactionTemplate;
import ch.rendato.mobile.moneytab.dateutils.DateValue;
import ch.rendato.mobile.moneytab.dateutils.MonthRangeProvider;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;
import ch.rendato.mobile.moneytab.enums.SignPosition;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;
import ch.rendato.mobile.moneytab.recurringutils.RecurringExecutionTask;
import ch.rendato.mobile.moneytab.statistics.Statistic;
import ch.rendato.mobile.moneytab.statistics.StatisticsBuilder;
import ch.rendato.mobile.moneytab.util.Amount;
import ch.rendato.mobile.moneytab.util.PriceViewController;

/**
 * The data layer through the registered content provider, and the rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Fixtures.inlineTasks();
	}

	@Test
	public void accountsCategoriesAndTransactionsAreStoredChangedAndDeletedWithTheirCascade() {
		int cash = Fixtures.account("Cash");
		int bank = Fixtures.account("Bank");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		int salary = Fixtures.category(bank, CategoryType.INCOME, "Salary");
		Fixtures.transaction(food, -1, "12.50", "lunch", 1000);
		Fixtures.transaction(-1, salary, "100.00", "pay", 2000);
		Fixtures.transaction(cash, bank, "5.00", "move", 3000);

		Account account = DB.getAccountById(resolver(), cash);
		account.setName("Wallet");
		DB.modifyAccount(resolver(), account);
		// After the rename the test expects Bank as the default account and Wallet second among
		// the visible accounts.
		assertEquals("Bank", DB.getDefaultAccount(resolver()).getName());
		assertEquals("Wallet", DB.getAccounts(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(1).getName());

		DB.deleteAccountById(resolver(), cash);

		// Deletion is soft: the account and its category still read back by id, now marked
		// DELETED.
		assertEquals(SyncState.DELETED, DB.getAccountById(resolver(), cash).getDeleted());
		assertEquals(SyncState.DELETED, DB.getCategoryById(resolver(), food).getDeleted());
		List<String> left = comments(DB.getTransactionCursor(resolver(), null, null, "date ASC", DISPLAY_OPTIONS.HIDE_DELETED));
		// The lunch in its category and the transfer touching the account go; the salary stays.
		assertEquals(List.of("pay"), left);
		// The count includes deleted rows, so all three transactions are still counted although
		// only one is visible.
		assertEquals(3, DB.getTransactionsCount(resolver()));
	}

	@Test
	public void deletingACategoryDeletesItsTransactionsTemplatesAndRecurringTransactions() {
		int cash = Fixtures.account("Cash");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		int fun = Fixtures.category(cash, CategoryType.EXPENSE, "Fun");
		Fixtures.transaction(food, -1, "1.00", "bread", 1000);
		Fixtures.transaction(fun, -1, "2.00", "cinema", 2000);
		TransactionTemplate template = new TransactionTemplate();
		template.setSlot(4);
		template.setName("Bread");
		template.setExpenseCategoryId(food);
		template.setAmount("1.00");
		DB.createOrModifyTransactionTemplate(resolver(), template);
		// Both the template in slot 4 and the recurring entry point at food, so both must go with
		// it.
		DB.createRecurringTransaction(resolver(), recurring(food, "bakery", Calendar.getInstance()));

		DB.deleteCategoryById(resolver(), food);

		// cinema sits in a sibling category of the same account and survives.
		assertEquals(List.of("cinema"), comments(DB.getTransactionCursor(resolver(), null, null, null, DISPLAY_OPTIONS.HIDE_DELETED)));
		assertFalse(DB.existsTransactionTemplateBySlot(resolver(), 4));
		assertEquals(0, DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).size());
	}

	@Test
	public void templatesAreKeptBySlotAndReplacedOrDeleted() {
		int cash = Fixtures.account("Cash");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		TransactionTemplate template = new TransactionTemplate();
		template.setSlot(2);
		template.setName("Coffee");
		template.setExpenseCategoryId(food);
		template.setAmount("3.20");
		DB.createOrModifyTransactionTemplate(resolver(), template);

		TransactionTemplate stored = DB.getTransactionTemplateBySlot(resolver(), 2);
		stored.setName("Espresso");
		// Saving the read-back template under the same slot replaces it rather than adding a
		// second one.
		DB.createOrModifyTransactionTemplate(resolver(), stored);
		assertEquals("Espresso", DB.getTransactionTemplateBySlot(resolver(), 2).getName());
		// Only an expense category was set, and the type comes back as EXPENSE.
		assertEquals(TransactionType.EXPENSE, DB.getTransactionTemplateBySlot(resolver(), 2).getTransactionType());

		DB.deleteTransactionTemplateBySlot(resolver(), 2);
		assertFalse(DB.existsTransactionTemplateBySlot(resolver(), 2));
	}

	@Test
	public void dueRecurringTransactionsAreBookedOnceAtMidnight() {
		int cash = Fixtures.account("Cash");
		int rent = Fixtures.category(cash, CategoryType.EXPENSE, "Rent");
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
		// Starts three days back with interval 1, and its last execution is on the start day.
		RecurringTransaction daily = recurring(rent, "daily", threeDaysAgo);
		DB.createRecurringTransaction(resolver(), daily);
		RecurringTransaction stored = DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0);
		// Before any booking, the stored entry already has a 36-character extra1 and an extra2 of
		// "0".
		assertEquals(36, stored.getExtra1().length());
		assertEquals("0", stored.getExtra2());

		RecurringExecutionTask.getInstance(mContext).execute();
		Fixtures.idle();
		// The second run must book nothing more, so the count below stays at 3.
		RecurringExecutionTask.getInstance(mContext).execute();
		Fixtures.idle();

		Cursor booked = DB.getTransactionCursor(resolver(), null, null, "date ASC", DISPLAY_OPTIONS.HIDE_DELETED);
		assertEquals(3, booked.getCount());
		for (int i = 0; i < 3; i++) {
			Transaction t = DB.createTransactionFromCursor(booked, i);
			// Each booking carries its index 0, 1 or 2 in extra2 and lands at midnight, checked as
			// hour plus minute plus millisecond equal to 0.
			assertEquals("" + i, t.getExtra2());
			Calendar day = Calendar.getInstance();
			day.setTime(t.getDate());
			assertEquals(0, day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.MILLISECOND));
		}
		RecurringTransaction after = DB.getRecurringTransactions(resolver(), DISPLAY_OPTIONS.HIDE_DELETED).get(0);
		// The entry's extra2 moves on to "3", and its last execution day becomes today's day of
		// the year.
		assertEquals("3", after.getExtra2());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), after.getRecurringDate().getLastExecutionWallDay());
	}

	@Test
	public void monthlyBookingsKeepTheirDayAndYearlyOnesComeOnceAYear() {
		int cash = Fixtures.account("Cash");
		int rent = Fixtures.category(cash, CategoryType.EXPENSE, "Rent");
		Calendar start = Calendar.getInstance();
		// Day 31 of January two years back makes every shorter month a clamping case.
		start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 2);
		start.set(Calendar.MONTH, Calendar.JANUARY);
		start.set(Calendar.DAY_OF_MONTH, 31);
		RecurringTransaction monthly = recurring(rent, "monthly", start);
		monthly.getRecurringDate().setBase(RecurringDate.BASE.MONTHLY);
		DB.createRecurringTransaction(resolver(), monthly);
		Calendar twoYearsAgo = Calendar.getInstance();
		twoYearsAgo.add(Calendar.YEAR, -2);
		RecurringTransaction yearly = recurring(rent, "yearly", twoYearsAgo);
		yearly.getRecurringDate().setBase(RecurringDate.BASE.YEARLY);
		// Checked before saving: the yearly entry's next occurrence lies a positive number of days
		// ahead.
		assertTrue(yearly.getRecurringDate().getNextInDays() > 0);
		DB.createRecurringTransaction(resolver(), yearly);

		RecurringExecutionTask.getInstance(mContext).execute();
		Fixtures.idle();

		Cursor booked = DB.getTransactionCursor(resolver(), null, null, "date ASC", DISPLAY_OPTIONS.HIDE_DELETED);
		int yearlies = 0;
		for (int i = 0; i < booked.getCount(); i++) {
			Transaction t = DB.createTransactionFromCursor(booked, i);
			if (t.getComment().equals("yearly")) {
				yearlies++;
				continue;
			}
			Calendar day = Calendar.getInstance();
			day.setTime(t.getDate());
			// Each monthly booking keeps day 31 where the month has one and otherwise clamps to
			// the last day, e.g. 30 in April and 28 or 29 in February.
			assertEquals(Math.min(31, day.getActualMaximum(Calendar.DAY_OF_MONTH)), day.get(Calendar.DAY_OF_MONTH));
		}
		// Started two years back, the yearly entry is booked exactly twice.
		assertEquals(2, yearlies);
	}

	@Test
	public void aPeriodStartingOnThe31stHoldsTodayAndFollowsOnThroughShortMonths() {
		new Preferences(mContext).setBeginningMonth(31);
		MonthRangeProvider period = new MonthRangeProvider(mContext);
		long now = System.currentTimeMillis();
		// Even with 31 as the first day, the current period must contain the present moment.
		assertTrue(period.getLowerBound() <= now && now <= period.getUpperBound());
		long lower = period.getLowerBound();
		for (int i = 0; i < 13; i++) {
			long next = period.getLowerBound();
			period.moveToLast();
			// Each step back ends one millisecond before the lower bound of the period it left, so
			// consecutive periods neither overlap nor leave a gap.
			assertEquals(next - 1, period.getUpperBound());
			Calendar first = Calendar.getInstance();
			first.setTimeInMillis(period.getLowerBound());
			// The first day is 31 where the month has it and otherwise the month's last day, e.g.
			// 30 in June.
			assertEquals(Math.min(31, first.getActualMaximum(Calendar.DAY_OF_MONTH)), first.get(Calendar.DAY_OF_MONTH));
		}
		for (int i = 0; i < 13; i++)
			period.moveToNext();
		// Thirteen steps forward exactly undo the thirteen steps back.
		assertEquals(lower, period.getLowerBound());

		// A date value set again takes the new value, whichever form it held.
		DateValue value = new DateValue(1000L);
		value.setDateValue("TODAY");
		assertEquals("TODAY", value.getDateForDb());
	}

	@Test
	public void amountsShowTheChosenSignInItsPosition() {
		Preferences preferences = new Preferences(mContext);
		// With the default preferences the sign is a dollar sign with a space after it; 12.5 is
		// padded to two decimals, and an expense shows as negative.
		assertEquals("$ -12.50", display("12.5", TransactionType.EXPENSE));

		preferences.setCurrencySignIdentificator(CurrencySignIdentificator.EURO);
		preferences.setSignPosition(SignPosition.POST);
		// POST moves the sign to the end and leaves a leading space; income shows as +.
		assertEquals(" +3.00 €", display("3", TransactionType.INCOME));

		preferences.setCustomSign("CHF");
		preferences.setCurrencySignIdentificator(CurrencySignIdentificator.CUSTOM);
		preferences.setSignPosition(SignPosition.PRE);
		// A transfer shows as -+, and .5 becomes 0.50.
		assertEquals("CHF -+0.50", display(".5", TransactionType.TRANSFER));

		preferences.setCurrencySignIdentificator(CurrencySignIdentificator.NONE);
		// With NONE there is neither a sign nor a space, and 7. becomes 7.00.
		assertEquals("-7.00", display("7.", TransactionType.EXPENSE));
	}

	@Test
	public void theMonthPeriodCountsAMidnightTransactionOnItsFirstDay() {
		int cash = Fixtures.account("Cash");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		int salary = Fixtures.category(cash, CategoryType.INCOME, "Salary");
		MonthRangeProvider period = new MonthRangeProvider(mContext);
		long lower = period.getLowerBound();
		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(lower);
		midnight.set(Calendar.MILLISECOND, 0);
		// A transaction at the lower bound's instant, with its milliseconds cleared, must count as
		// inside the period.
		Fixtures.transaction(food, -1, "10.00", "first midnight", midnight.getTimeInMillis());
		Fixtures.transaction(-1, salary, "25.50", "pay", lower + 86400000L);
		// One millisecond before the lower bound belongs to the previous period.
		Fixtures.transaction(food, -1, "99.00", "last month", lower - 1);

		Statistic statistic = build(lower, period.getUpperBound(), -1);

		// In cents, 10.00 gives an expense of 1000 and 25.50 gives an income of 2550 for the
		// period, while the overall expense of 10900 is 1000 plus the 9900 of the earlier
		// transaction.
		assertEquals(1000, statistic.getExpenseInCents());
		assertEquals(2550, statistic.getIncomeInCents());
		assertEquals(10900, statistic.getOverallExpenseInCents());
		period.moveToLast();
		// The previous period ends at lower - 1, the instant of the transaction left out above.
		assertEquals(lower - 1, period.getUpperBound());
	}

	@Test
	public void theTransactionsOfOneAccountAreListedNewestFirst() {
		int cash = Fixtures.account("Cash");
		int bank = Fixtures.account("Bank");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		int other = Fixtures.category(bank, CategoryType.EXPENSE, "Other");
		Fixtures.transaction(food, -1, "1.00", "old", 1000);
		Fixtures.transaction(other, -1, "2.00", "elsewhere", 1500);
		Fixtures.transaction(food, -1, "3.00", "new", 2000);
		Fixtures.transaction(bank, cash, "4.00", "in", 3000);

		// The cash filter takes transactions in cash's categories and the transfer touching cash,
		// but not the one in the bank category.
		Cursor cursor = DB.getTransactionCursorFilteredByAccount(resolver(), cash, null, null, "date DESC");

		// Descending by date: 3000, 2000, 1000.
		assertEquals(List.of("in", "new", "old"), comments(cursor));
	}

	@Test
	public void aVersionThreeDatabaseIsUpgradedWithACategoryWithoutComment() {
		// Builds the database file by hand at version 3 before anything opens it, so the first
		// provider access has to upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("mtabdb"), null);
		old.execSQL("create table category (_id integer primary key autoincrement, type text not null, icon text not null, name text not null, comment text not null, favorite text not null)");
		old.execSQL("create table transactions (_id integer primary key autoincrement, type text not null, category integer not null, date datetime not null, comment text, amount text not null)");
		old.execSQL("insert into category values (7, 'EXPENSE', 'category_icons/catic_coffee.png', 'Coffee', '', 'true')");
		old.execSQL("insert into category values (8, 'INCOME', 'category_icons/catic_unknown.png', 'Gifts', 'from family', 'true')");
		old.execSQL("insert into transactions values (3, 'EXPENSE', 7, '1300000000000', null, '2.40')");
		old.setVersion(3);
		old.close();

		Category coffee = DB.getCategoryById(resolver(), 7);

		assertEquals("", coffee.getComment());
		// The upgrade shortens the icon path to its file name, and the unknown icon comes back as
		// bug.png.
		assertEquals("coffee.png", coffee.getIcon());
		assertEquals("bug.png", DB.getCategoryById(resolver(), 8).getIcon());
		// Categories carried over are attached to an account named General.
		assertEquals("General", DB.getAccountById(resolver(), coffee.getAccountId()).getName());
		Transaction moved = DB.getTransactionById(resolver(), 3);
		assertEquals(7, moved.getExpenseCategoryId());
		assertEquals(1300000000000L, moved.getDate().getTime());
		// The upgrade also sets the setup message version in the preferences to 4.
		assertEquals(4, new Preferences(mContext).getSetupMessageVersion());
	}

	@Test
	public void aVersionOneDatabaseKeepsTheIntervalOfItsRecurringTransactions() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("mtabdb"), null);
		old.execSQL("create table rectransactions (_id integer primary key autoincrement, type text not null, category integer not null, every text not null, what text not null, onthe text not null, lastusedyear text not null, lastusedday text not null, comment text, amount text not null)");
		old.execSQL("create table category (_id integer primary key autoincrement, type text not null, icon text not null, name text not null, comment text not null, favorite text not null)");
		old.execSQL("create table transactions (_id integer primary key autoincrement, type text not null, category integer not null, date datetime not null, comment text, amount text not null)");
		old.execSQL("insert into rectransactions values (1, 'EXPENSE', 7, '3', '0', '0', '2012', '60', 'water', '5.00')");
		old.setVersion(1);
		old.close();

		// This count is the first access, so it opens and upgrades the file before the raw query
		// below reads the migrated table.
		assertEquals(0, DB.getTransactionsCount(resolver()));

		old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("mtabdb"), null);
		Cursor migrated = old.rawQuery("select multipl, base from rectransnew", null);
		migrated.moveToFirst();
		// The every value 3 is kept as multipl, and the row's what value of 0 reads back as DAILY.
		assertEquals("3", migrated.getString(0));
		assertEquals("DAILY", migrated.getString(1));
		migrated.close();
		old.close();
	}

	@Test
	public void theKeypadKeepsTwoDecimalsAndSevenDigits() {
		PriceViewController price = new PriceViewController(new TextView(mContext), mContext);
		for (String key : new String[] {"1", "2", ".", "5", "0", "7", ".", "C"})
			price.sendSymbol(key);
		// After 12.50, the keys for a third decimal, a second point and C still end with a
		// saveable 12.50.
		assertEquals("12.50", price.getSaveableAmount());
		price.setAmount("0");
		// split("") gives nine single digits; only the first seven are kept, which gives
		// 1234567.00.
		for (String key : "123456789".split(""))
			price.sendSymbol(key);
		assertEquals("1234567.00", price.getSaveableAmount());

		// A template saved without an amount comes back as "0.00".
		price.setAmount("0.00");
		price.sendSymbol("C");
		// C on 0.00 leaves an amount that counts as zero.
		assertTrue(price.isZero());
		price.setAmount("0.00");
		price.sendSymbol(".");
		price.sendSymbol("5");
		// A point and a 5 typed on 0.00 give 0.50.
		assertEquals("0.50", price.getSaveableAmount());
	}

	@Test
	public void wrongRequestsAreRefused() {
		int cash = Fixtures.account("Cash");
		int food = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		// An unknown id throws here, whereas the server id lookup at the end returns null.
		assertThrows(SQLException.class, () -> DB.getTransactionById(resolver(), 99));
		Transaction withId = new Transaction();
		withId.setId(5);
		// Creating a transaction that already carries an id is refused.
		assertThrows(SQLException.class, () -> DB.createTransaction(resolver(), withId));
		assertThrows(IllegalArgumentException.class,
				() -> resolver().query(Uri.withAppendedPath(TransactionsContract.URI, "nothing/here"), null, null, null, null));
		// A statistic range whose two bounds are equal is rejected.
		assertThrows(InvalidParameterException.class, () -> new StatisticsBuilder(mContext).asyncLoad(5, 5, -1));

		// A second import of the same booked occurrence is skipped.
		Transaction booked = new Transaction();
		booked.setExpenseCategoryId(food);
		booked.setAmount("1.00");
		booked.setDate(new java.util.Date());
		booked.setExtra1("key");
		booked.setExtra2("0");
		assertTrue(DB.createTransaction(resolver(), booked));
		// createTransaction reports the skipped duplicate of extra1 and extra2 by returning false.
		assertFalse(DB.createTransaction(resolver(), booked));
		assertNull(DB.getTransactionByServerId(resolver(), "404"));
	}

	/**
	 * Uses the sign preferences stored at the time of the call, so each assertion depends on the
	 * setters that ran before it.
	 */
	private String display(String amount, TransactionType type) {
		Amount holder = new Amount(mContext);
		holder.setAmount(amount, type);
		return holder.getDisplayableAmount();
	}

	private Statistic build(long lower, long upper, long accountId) {
		Statistic[] result = new Statistic[1];
		StatisticsBuilder builder = new StatisticsBuilder(mContext);
		// The one-element array lets the lambda hand out the result; it stays null unless
		// Fixtures.idle lets the load finish.
		builder.registerOnStatisticReadyListener(s -> result[0] = s);
		builder.asyncLoad(lower, upper, accountId);
		Fixtures.idle();
		return result[0];
	}

	private static RecurringTransaction recurring(int expenseCategory, String comment, Calendar start) {
		RecurringTransaction r = new RecurringTransaction();
		r.setExpenseCategoryId(expenseCategory);
		r.setAmount("9.00");
		r.setComment(comment);
		int year = start.get(Calendar.YEAR);
		int day = start.get(Calendar.DAY_OF_YEAR);
		// Daily with interval 1, with the start and the last execution both on the given year and
		// day of the year; some tests change the base afterwards.
		r.setRecurringDate(new RecurringDate(RecurringDate.BASE.DAILY, 1, year, day, year, day));
		return r;
	}

	private static List<String> comments(Cursor cursor) {
		List<String> comments = new ArrayList<String>();
		// Reads each row by position in the cursor's order, so comparing the lists also checks the
		// order.
		for (int i = 0; i < cursor.getCount(); i++)
			comments.add(DB.createTransactionFromCursor(cursor, i).getComment());
		return comments;
	}
}
