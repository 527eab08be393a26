package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.StatisticsPageAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.dateutils.MonthRangeProvider;
import ch.rendato.mobile.moneytab.statistics.OnStatisticReadyListener;
import ch.rendato.mobile.moneytab.statistics.Statistic;
import ch.rendato.mobile.moneytab.statistics.StatisticsBuilder;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Statistics of one period: the month period from the preferred first day, moved back and forth
 * by a month, or a custom range picked as two dates. A drop-down on the title narrows it to one
 * account. The pager shows the overview and the categories page.
 */
public class StatisticsActivity extends SuperActivity implements OnStatisticReadyListener {

	public static final int REQUEST_CODE_CHOOSE_ACCOUNT = 1;
	public static final int REQUEST_CODE_DATE_FROM = 2;
	public static final int REQUEST_CODE_DATE_TO = 3;

	private StatisticsPageAdapter mStatisticsPageAdapter;
	private StatisticsBuilder mStatisticsBuilder;
	private MonthRangeProvider mMonthRangeProvider;
	private TextView mFromTV;
	private TextView mToTV;
	private RobotoTextView mTitleTV;

	private ArrayList<Account> mAccountsList = new ArrayList<Account>();
	/** -1 selects all accounts. */
	private long mAccountId = -1;
	private long mLowerBound;
	private long mUpperBound;
	/** The start of a custom range, kept while the end date is asked for. */
	private long mCustomFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);

		ViewPager viewPager = (ViewPager) findViewById(R.id.activity_statistics_viewpager);
		mFromTV = (TextView) findViewById(R.id.activity_statistics_tv_from);
		mToTV = (TextView) findViewById(R.id.activity_statistics_tv_to);
		mTitleTV = (RobotoTextView) findViewById(R.id.activity_statistics_title);

		mStatisticsPageAdapter = new StatisticsPageAdapter(this);
		viewPager.setAdapter(mStatisticsPageAdapter);
		mStatisticsBuilder = new StatisticsBuilder(this);
		mStatisticsBuilder.registerOnStatisticReadyListener(this);
		mMonthRangeProvider = new MonthRangeProvider(this);
		mAccountsList = new MoneyNowDatabase().getAccounts(getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);

		load(mMonthRangeProvider.getLowerBound(), mMonthRangeProvider.getUpperBound());
	}

	/**
	 * Clears the pages and builds the statistic of the range for the chosen account.
	 */
	private void load(long lowerBound, long upperBound) {
		mLowerBound = lowerBound;
		mUpperBound = upperBound;
		mStatisticsPageAdapter.invalidateStatistic();
		mStatisticsBuilder.asyncLoad(lowerBound, upperBound, mAccountId);
	}

	@Override
	public void onStatisticReady(Statistic statistic) {
		mStatisticsPageAdapter.setStatistic(statistic);
		mFromTV.setText(statistic.getLowerBoundText());
		mToTV.setText(statistic.getUpperBoundText());
	}

	public void onGoLastClicked(View v) {
		mMonthRangeProvider.moveToLast();
		load(mMonthRangeProvider.getLowerBound(), mMonthRangeProvider.getUpperBound());
	}

	public void onGoNextClicked(View v) {
		mMonthRangeProvider.moveToNext();
		load(mMonthRangeProvider.getLowerBound(), mMonthRangeProvider.getUpperBound());
	}

	/**
	 * Asks for the first day of a custom range; the last day is asked for when it comes back.
	 */
	public void onDateClicked(View v) {
		requestDate(String.valueOf(mLowerBound), getString(R.string.activity_statistics_date_from), REQUEST_CODE_DATE_FROM);
	}

	@Override
	public void onPickDateReceived(int code, String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(date));
		if (code == REQUEST_CODE_DATE_FROM) {
			// The range starts at 00:00:00.000 of the first day.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			mCustomFrom = calendar.getTimeInMillis();
			requestDate(String.valueOf(mUpperBound), getString(R.string.activity_statistics_date_to), REQUEST_CODE_DATE_TO);
		} else if (code == REQUEST_CODE_DATE_TO) {
			// ... and ends at 23:59:59.999 of the last day.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			if (mCustomFrom >= calendar.getTimeInMillis()) {
				notification(getString(R.string.activity_statistics_date_error_title), getString(R.string.activity_statistics_date_error_text));
			} else {
				load(mCustomFrom, calendar.getTimeInMillis());
			}
		}
	}

	/**
	 * Entry 0 is all accounts and entry i+1 is mAccountsList.get(i), as in the latest view.
	 */
	public void onAccountSelectorClicked(View v) {
		int loc[] = new int[2];
		View row = (View) v.getParent();
		row.getLocationInWindow(loc);
		String[] accountList = new String[mAccountsList.size() + 1];
		accountList[0] = getString(R.string.activity_statistics_title);
		for (int i = 0; i < mAccountsList.size(); i++) {
			accountList[i + 1] = mAccountsList.get(i).getName();
		}
		showDropDown(REQUEST_CODE_CHOOSE_ACCOUNT, accountList, R.drawable.selector_orange, "", loc[0],
				loc[1] - getOffset() + row.getHeight(), row.getWidth());
	}

	@Override
	public void onDropDownClick(int requestCode, String[] options, int clickedOption, String extra) {
		if (requestCode != REQUEST_CODE_CHOOSE_ACCOUNT)
			return;
		if (clickedOption > 0) {
			mAccountId = mAccountsList.get(clickedOption - 1).getId();
			mTitleTV.setText(mAccountsList.get(clickedOption - 1).getName());
		} else {
			mAccountId = -1;
			mTitleTV.setText(getString(R.string.activity_statistics_title));
		}
		load(mLowerBound, mUpperBound);
	}

	/**
	 * The space taken above the main layout, as in the latest view.
	 */
	private int getOffset() {
		View globalView = findViewById(R.id.activity_statistics_main_layout);
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		return m.heightPixels - globalView.getMeasuredHeight();
	}
}
