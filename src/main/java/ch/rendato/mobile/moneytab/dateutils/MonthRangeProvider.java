package ch.rendato.mobile.moneytab.dateutils;

import android.content.Context;

import ch.rendato.mobile.moneytab.prefereces.Preferences;

import java.util.Calendar;

/**
 * A month-long period starting on the preferred day of the month. For example, day 15 gives the
 * 15th through the 14th of the next month.
 */
public class MonthRangeProvider {
	private long mLowerBound = -1, mUpperBound = -1;
	private Context mContext;
	private Preferences mPreferences;
	private int mBeginMonthInt;
	private DateProvider mDateProvider;

	public MonthRangeProvider(Context context) {
		mContext = context;
		mPreferences = new Preferences(mContext);
		mBeginMonthInt = mPreferences.getBeginningMonth();
		mDateProvider = new DateProvider(mContext);
		moveToCurrent();
	}

	public void moveToCurrent() {
		Calendar calendar = Calendar.getInstance();

		// Walks back to the most recent period start: day mBeginMonthInt, or the last day of a
		// month too short to have it. A value below 1 never matches, so the loop never ends.
		while (calendar.get(Calendar.DAY_OF_MONTH) != Math.min(mBeginMonthInt, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
			calendar.add(Calendar.DATE, -1);
		}

		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		// The lower bound starts at 00:00:00.000, so a transaction at midnight of the first day counts.
		calendar.set(Calendar.MILLISECOND, 0);
		mLowerBound = calendar.getTimeInMillis();
		// The next period's start, minus a day, at 23:59:59.999, is the period's last moment.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(mBeginMonthInt, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MILLISECOND, 999);
		mUpperBound = calendar.getTimeInMillis();
	}

	public void moveToLast() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mLowerBound);
		// add(MONTH) clamps to the month's last day, so the preferred day is set again where the
		// month has it. A start on the 31st moves to the 30th in a 30-day month and back to the
		// 31st in the next long one.
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(mBeginMonthInt, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		mLowerBound = calendar.getTimeInMillis();
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(mBeginMonthInt, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MILLISECOND, 999);
		mUpperBound = calendar.getTimeInMillis();
	}

	public void moveToNext() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mLowerBound);
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(mBeginMonthInt, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		mLowerBound = calendar.getTimeInMillis();
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(mBeginMonthInt, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MILLISECOND, 999);
		mUpperBound = calendar.getTimeInMillis();
	}

	public long getLowerBound() {
		return mLowerBound;
	}

	public long getUpperBound() {
		return mUpperBound;
	}

	public String getLowerBoundText() {
		return mDateProvider.getMonth(mLowerBound, 3) + " " + mDateProvider.getDayOfMonth(mLowerBound, 2, 2) + " " +
				mDateProvider.getYear(mLowerBound, 4);
	}

	public String getUpperBoundText() {
		return mDateProvider.getMonth(mUpperBound, 3) + " " + mDateProvider.getDayOfMonth(mUpperBound, 2, 2) + " " +
				mDateProvider.getYear(mUpperBound, 4);
	}
}
