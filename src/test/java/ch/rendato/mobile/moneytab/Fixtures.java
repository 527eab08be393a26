package ch.rendato.mobile.moneytab;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Date;

import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.recurringutils.RecurringExecutionTask;

/**
 * Rows for the tests, stored through the app's own database class, and the background tasks made
 * to run on the calling thread.
 */
public class Fixtures {

	public static final MoneyNowDatabase DB = new MoneyNowDatabase();

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** AsyncTasks run inline; their results arrive on the next idle of the main looper. */
	public static void inlineTasks() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The recurring task keeps its first context in a static field; each test has a new one.
		Field instance = RecurringExecutionTask.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int account(String name) {
		Account account = new Account();
		account.setName(name);
		account.setComment(name + " comment");
		account.setIcon("tag.png");
		DB.createAccount(resolver(), account);
		for (Account a : DB.getAccounts(resolver(), MoneyNowDatabase.DISPLAY_OPTIONS.SHOW_DELETED))
			if (a.getName().equals(name)) return a.getId();
		throw new AssertionError(name);
	}

	public static int category(int accountId, CategoryType type, String name) {
		Category category = new Category();
		category.setAccountId(accountId);
		category.setType(type);
		category.setName(name);
		category.setComment(name + " comment");
		category.setIcon("food.png");
		category.setFavorite(true);
		DB.createCategory(resolver(), category);
		for (Category c : DB.getCategories(resolver(), MoneyNowDatabase.DISPLAY_OPTIONS.SHOW_DELETED))
			if (c.getName().equals(name)) return c.getId();
		throw new AssertionError(name);
	}

	/** One side set is an expense or income; both set is a transfer from expense to income. */
	public static void transaction(int expenseId, int incomeId, String amount, String comment, long date) {
		Transaction t = new Transaction();
		if (expenseId >= 0) t.setExpenseCategoryId(expenseId);
		if (incomeId >= 0) t.setIncomeCategoryId(incomeId);
		t.setAmount(amount);
		t.setComment(comment);
		t.setDate(new Date(date));
		DB.createTransaction(resolver(), t);
	}
}
