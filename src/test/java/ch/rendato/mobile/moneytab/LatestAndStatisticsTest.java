/*
 * Opens the latest list and the statistics screen from the main screen's second and third rows and
 * checks them against the three transactions stored in setUp. Those are a 10.00 food expense at
 * the current period's lower bound, 25.50 of salary now, and a 4.00 snack 40 days before the lower
 * bound. The tests on the latest list read its ExpandableListView through the row, comment,
 * groupTitle and cursors helpers. Account filters, the long-click menu and date pickers are
 * answered through Dialog. The statistics tests compare the overview's amount texts as the period
 * moves back and forth, as the account filter changes, and as a custom range is chosen with
 * pickRange.
 */
package ch.rendato.mobile.moneytab;

import static ch.rendato.mobile.moneytab.Fixtures.DB;
import static ch.rendato.mobile.moneytab.Fixtures.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ch.rendato.mobile.moneytab.activities.DropDownActivity;
import ch.rendato.mobile.moneytab.activities.ListDialogActivity;
import ch.rendato.mobile.moneytab.activities.MainActivity;
import ch.rendato.mobile.moneytab.activities.NewTransactionActivity;
import ch.rendato.mobile.moneytab.activities.PickDateActivity;
import ch.rendato.mobile.moneytab.activities.StatisticsActivity;
import ch.rendato.mobile.moneytab.activities.ViewLatestActivity;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.dateutils.MonthRangeProvider;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.Weekday;
import ch.rendato.mobile.moneytab.prefereces.Preferences;

/**
 * The latest view and the statistics, opened from the main screen's second and third rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LatestAndStatisticsTest {

	private MainActivity mMain;
	private int mFood;
	private long mPeriodStart;

	@Before
	public void setUp() throws Exception {
		Fixtures.inlineTasks();
		int bank = Fixtures.account("Bank");
		int cash = Fixtures.account("Cash");
		int salary = Fixtures.category(bank, CategoryType.INCOME, "Salary");
		mFood = Fixtures.category(cash, CategoryType.EXPENSE, "Food");
		// 40 * 86400000L is 40 days in milliseconds, 3,456,000,000, which is beyond the int range,
		// hence the long literal. It puts the snack before this period, so only the lunch and the
		// pay count as current. The three rows get ids 1, 2 and 3 in this order.
		mPeriodStart = new MonthRangeProvider(RuntimeEnvironment.getApplication()).getLowerBound();
		Fixtures.transaction(mFood, -1, "10.00", "lunch", mPeriodStart);
		Fixtures.transaction(-1, salary, "25.50", "pay", System.currentTimeMillis());
		Fixtures.transaction(mFood, -1, "4.00", "old snack", mPeriodStart - 40 * 86400000L);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private <T extends Activity> Dialog<T> open(int row, Class<T> screen) {
		mMain.findViewById(row).performClick();
		Dialog<T> dialog = Dialog.of(mMain, screen);
		Fixtures.idle();
		return dialog;
	}

	@Test
	public void theLatestViewGroupsNewestFirstFiltersModifiesAndDeletes() throws Exception {
		ViewLatestActivity latest = open(R.id.activity_main_row_2, ViewLatestActivity.class).screen;
		ExpandableListView list = latest.findViewById(R.id.activity_view_latest_list);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// The last group is the "older" range that holds the snack, and the newest row, the pay,
		// leads the first group.
		assertEquals(latest.getString(R.string.misc_daterange_older), groupTitle(list, groups.getGroupCount() - 1));
		assertEquals("pay", comment(list, 0, 0));
		assertEquals(View.INVISIBLE, latest.findViewById(R.id.activity_view_latest_loading_tv).getVisibility());

		latest.findViewById(R.id.activity_view_latest_title).performClick();
		// The third row filters to Cash, which leaves the lunch and the snack, two rows, since the
		// salary belongs to Bank.
		Dialog.of(latest, DropDownActivity.class).pick(2).answer();
		assertEquals("Cash", ScreensTest.text(latest, R.id.activity_view_latest_title));
		groups = list.getExpandableListAdapter();
		int rows = 0;
		for (int g = 0; g < groups.getGroupCount(); g++)
			rows += groups.getChildrenCount(g);
		assertEquals(2, rows);

		// After the filter, the first row is the lunch. The menu's first entry starts the editor
		// with that transaction serialized, and its second entry deletes it.
		row(list, 0, 0).performLongClick();
		Dialog.of(latest, ListDialogActivity.class).pick(0).answer();
		Intent modify = shadowOf(latest).getNextStartedActivityForResult().intent;
		assertEquals("lunch", ((Transaction) modify.getSerializableExtra(NewTransactionActivity.SERIALIZED_NEW_TRANSACTION)).getComment());

		// Copied before the delete, because the reload replaces the adapter's cursor list.
		List<Cursor> shown = new ArrayList<Cursor>(cursors(list.getExpandableListAdapter()));
		row(list, 0, 0).performLongClick();
		Dialog.of(latest, ListDialogActivity.class).pick(1).answer();
		// The delete marks row 1 with SyncState.DELETED rather than removing it.
		assertEquals(SyncState.DELETED, DB.getTransactionById(resolver(), 1).getDeleted());
		// The reload closes the cursors that it replaces.
		for (Cursor cursor : shown)
			assertTrue(cursor.isClosed());
		assertNotEquals("lunch", comment(list, 0, 0));
	}

	@Test
	public void onTheWeeksFirstDayLastWeekIsTheSevenDaysBeforeToday() {
		Calendar noon = Calendar.getInstance();
		// Noon keeps the day shifts below away from midnight, so each lands on the intended
		// calendar day.
		noon.set(Calendar.HOUR_OF_DAY, 12);
		// Calendar numbers days from 1 for Sunday to 7 for Saturday, and (d + 5) % 7 maps them to
		// 6, 0, 1 and on to 5, that is 0 for Monday through 6 for Sunday, so the week is set to
		// start today.
		new Preferences(mMain).setWeekstart(Weekday.values()[(noon.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
		// One day back, then six more, gives yesterday and seven days ago, both inside the seven
		// days before today.
		noon.add(Calendar.DAY_OF_MONTH, -1);
		Fixtures.transaction(mFood, -1, "3.00", "yesterday", noon.getTimeInMillis());
		noon.add(Calendar.DAY_OF_MONTH, -6);
		Fixtures.transaction(mFood, -1, "2.00", "a week ago", noon.getTimeInMillis());

		ExpandableListView list = open(R.id.activity_main_row_2, ViewLatestActivity.class).screen.findViewById(R.id.activity_view_latest_list);
		List<Object> lastWeek = new ArrayList<Object>();
		// The adapter's children are row ids as strings, which is what containsAll compares.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			if (groupTitle(list, g).equals(mMain.getString(R.string.misc_daterange_lweek)))
				for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
					lastWeek.add(list.getExpandableListAdapter().getChild(g, c));
		// The rows' ids: the two stored here follow the three of setUp.
		assertTrue(lastWeek.toString(), lastWeek.containsAll(Arrays.asList("4", "5")));
	}

	@Test
	public void statisticsShowTheMonthMoveByPeriodAndFilterByAccount() {
		StatisticsActivity statistics = open(R.id.activity_main_row_3, StatisticsActivity.class).screen;
		// Only the lunch and the pay fall in this period: 25.50 - 10.00 = 15.50.
		assertEquals("$ +25.50", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_incomes_amount));
		assertEquals("$ -10.00", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_expenses_amount));
		assertEquals("$ +15.50", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_total_amount));
		String from = ScreensTest.text(statistics, R.id.activity_statistics_tv_from);

		// With month-long periods, 40 days before a month's first day lands two months back. For
		// example, 40 days before 1 March is 20 January in a leap year and 19 January otherwise.
		// So two steps reach the snack's period.
		statistics.findViewById(R.id.activity_statistics_go_last).performClick();
		Fixtures.idle();
		statistics.findViewById(R.id.activity_statistics_go_last).performClick();
		Fixtures.idle();
		assertEquals("$ -4.00", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_expenses_amount));
		// Two steps forward return to the first period, which the unchanged "from" text confirms.
		statistics.findViewById(R.id.activity_statistics_go_next).performClick();
		statistics.findViewById(R.id.activity_statistics_go_next).performClick();
		Fixtures.idle();
		assertEquals(from, ScreensTest.text(statistics, R.id.activity_statistics_tv_from));

		statistics.findViewById(R.id.activity_statistics_title).performClick();
		Dialog.of(statistics, DropDownActivity.class).pick(2).answer();
		assertEquals("Cash", ScreensTest.text(statistics, R.id.activity_statistics_title));
		// Under Cash the income is 0.00, because the salary category belongs to Bank.
		assertEquals("$ +0.00", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_incomes_amount));
		assertEquals("$ -10.00", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_expenses_amount));
	}

	@Test
	public void aCustomRangeIsShownAndAnEndBeforeTheStartIsRefused() {
		StatisticsActivity statistics = open(R.id.activity_main_row_3, StatisticsActivity.class).screen;

		// From the period's first day to a year before it: refused.
		pickRange(statistics, -1);
		// An end date a year before the start is refused with a notification.
		assertEquals(statistics.getString(R.string.activity_statistics_date_error_title), EditorTest.messageTitle(statistics));

		// From the period's first day to its first day a year on: the range holds all but the old snack.
		pickRange(statistics, 1);
		// A year from the period's start takes in the lunch and today's pay, while the snack lies
		// before the start.
		assertEquals("$ -10.00", ScreensTest.text(statistics, R.id.activity_statistics_page_overview_expenses_amount));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(mPeriodStart);
		assertTrue(ScreensTest.text(statistics, R.id.activity_statistics_tv_to).endsWith("" + (end.get(Calendar.YEAR) + 1)));
	}

	/** Keeps the offered start date and moves the end date by whole years from the start. */
	private static void pickRange(StatisticsActivity statistics, int years) {
		// The statistics screen asks for the start first; once it is answered, it starts a second
		// picker for the end, which Dialog.of then finds.
		statistics.findViewById(R.id.activity_statistics_date_icon).performClick();
		Dialog<PickDateActivity> from = Dialog.of(statistics, PickDateActivity.class);
		assertEquals(statistics.getString(R.string.activity_statistics_date_from), ScreensTest.text(from.screen, R.id.activity_pick_date_title));
		int year = ((Gallery) from.screen.findViewById(R.id.activity_pick_date_gallery_year)).getSelectedItemPosition();
		int month = ((Gallery) from.screen.findViewById(R.id.activity_pick_date_gallery_month)).getSelectedItemPosition();
		int day = ((Gallery) from.screen.findViewById(R.id.activity_pick_date_gallery_day)).getSelectedItemPosition();
		from.click(R.id.activity_pick_date_button_save).answer();

		Dialog<PickDateActivity> to = Dialog.of(statistics, PickDateActivity.class);
		((Gallery) to.screen.findViewById(R.id.activity_pick_date_gallery_year)).setSelection(year + years);
		((Gallery) to.screen.findViewById(R.id.activity_pick_date_gallery_month)).setSelection(month);
		((Gallery) to.screen.findViewById(R.id.activity_pick_date_gallery_day)).setSelection(day);
		to.click(R.id.activity_pick_date_button_save).answer();
	}

	/** The row as the list shows it. */
	private static View row(ExpandableListView list, int group, int child) {
		// getChildAt counts only the views laid out on screen, so the first visible flat position
		// is subtracted from the row's flat position.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static String comment(ExpandableListView list, int group, int child) {
		return ((TextView) row(list, group, child).findViewById(R.id.activity_view_latest_item_comment)).getText().toString();
	}

	/** The cursors behind the latest view's groups. */
	@SuppressWarnings("unchecked")
	private static List<Cursor> cursors(ExpandableListAdapter adapter) throws Exception {
		// Reads the adapter's private cursor list by reflection, so the test can check later that
		// the reload closed them.
		Field cursors = adapter.getClass().getDeclaredField("mCursors");
		cursors.setAccessible(true);
		return (List<Cursor>) cursors.get(adapter);
	}

	private static String groupTitle(ExpandableListView list, int group) {
		// Builds a fresh header view with no view to reuse, so the title of a group that is off
		// screen can be read as well.
		View head = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((TextView) head.findViewById(R.id.activity_view_latest_head_tv)).getText().toString();
	}
}
