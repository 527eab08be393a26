/*
 * Opens every activity the package manager lists for the app and checks that each builds with
 * content and stays open, giving those that need extras the same ones their callers pass. A second
 * test compares the main screen's title rows with today's date in English and checks that each of
 * the four rows starts its own screen. The text helper is also used by SettingsTest.
 */
package ch.rendato.mobile.moneytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;
import java.util.Locale;

import ch.rendato.mobile.moneytab.activities.CreateCategoryActivity;
import ch.rendato.mobile.moneytab.activities.MainActivity;
import ch.rendato.mobile.moneytab.activities.NewTransactionActivity;
import ch.rendato.mobile.moneytab.activities.PickRecurringDateActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesAccountDetailsActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesActivity;
import ch.rendato.mobile.moneytab.activities.PreferencesExporterActivity;
import ch.rendato.mobile.moneytab.activities.StatisticsActivity;
import ch.rendato.mobile.moneytab.activities.ViewLatestActivity;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;

/**
 * Every screen of the manifest opens, and the main screen shows the date and opens its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Application context, used to reach the package manager and to build each intent.
	 */
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Fixtures.inlineTasks();
	}

	@Test
	public void everyDeclaredScreenOpensWithTheExtrasItsCallersGive() throws Exception {
		// An account with one category exists, so screens that read account or category data have
		// something to load.
		int cash = Fixtures.account("Cash");
		Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		// External storage is reported as mounted for every screen built in this loop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityInfo[] activities = mContext.getPackageManager()
				.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The count pins the activity list: adding or removing an activity fails here until this
		// number, and any needed extras below, are updated.
		assertEquals(31, activities.length);

		for (ActivityInfo info : activities) {
			Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
			Intent intent = new Intent(mContext, screen);
			if (screen == NewTransactionActivity.class)
				intent.putExtra(NewTransactionActivity.SERIALIZED_NEW_TRANSACTION, new Transaction());
			if (screen == PreferencesAccountDetailsActivity.class)
				intent.putExtra(PreferencesAccountDetailsActivity.EXTRA_ACCOUNT_ID, "" + cash);
			if (screen == CreateCategoryActivity.class)
				intent.putExtra("accid", cash);
			if (screen == PickRecurringDateActivity.class)
				intent.putExtra(PickRecurringDateActivity.EXTRA_RECURRING_DATE, new RecurringDate(RecurringDate.BASE.WEEKLY, 1, 2024, 10, 2024, 10));

			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

			ViewGroup content = activity.findViewById(android.R.id.content);
			// Each screen must have inflated some content, and the class name labels any failure.
			assertTrue(info.name, content.getChildCount() > 0);
			// The exporter closes itself once its export is done.
			if (screen != PreferencesExporterActivity.class)
				assertFalse(info.name, activity.isFinishing());
		}
	}

	@Test
	public void theMainScreenShowsTodayAndOpensItsFourRows() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Calendar today = Calendar.getInstance();
		// The day row is the full English weekday in capitals, e.g. MONDAY, and the date row is
		// the full month with a two-digit day, e.g. March 05.
		assertEquals(today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH).toUpperCase(),
				text(main, R.id.activity_main_title_row_day));
		assertEquals(today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " "
				+ String.format("%02d", today.get(Calendar.DAY_OF_MONTH)), text(main, R.id.activity_main_title_row_date));

		int[] rows = {R.id.activity_main_row_1, R.id.activity_main_row_2, R.id.activity_main_row_3, R.id.activity_main_row_4};
		Class<?>[] screens = {NewTransactionActivity.class, ViewLatestActivity.class, StatisticsActivity.class, PreferencesActivity.class};
		// Starts queued during setup are cleared, so each click's intent is the next one read.
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Reads the text of the TextView with the given id.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
