/*
 * Describes a recurring schedule by a base unit, a step factor, an initial date and the date of
 * the last execution, with each date held as a year plus a day-of-year pair. getNextInDays steps
 * forward from the initial date by the factor until the candidate lies after both today and the
 * last execution, then counts the days from today to it and caches that count. The pretty methods
 * turn the schedule and this count into localized text, while getVerboseDescription builds fixed
 * English text.
 */
package ch.rendato.mobile.moneytab.recurringutils;

import android.content.Context;
import android.util.Log;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.dateutils.DateProvider;

import java.io.Serializable;
import java.util.Calendar;

public class RecurringDate implements Serializable {
	private static final long serialVersionUID = 1L;
	private BASE mBase = BASE.DAILY;
	private int mFactor = 1;
	private int mInitYear = -1;
	/**
	 * A 1-based day of year within mInitYear; -1 means unset.
	 */
	private int mInitDay = -1;
	/**
	 * The year and day of year of the last execution; the next date must fall after it.
	 */
	private int mLastExecutionWallYear = -1;
	private int mLastExecutionWallDay = -1;
	/**
	 * Cache for getNextInDays; -1 means not yet computed, and no method here resets it.
	 */
	private int mNextInDays = -1;

	/**
	 * Overrides the field default with mFactor -1, so an instance built this way fails isValid
	 * until setFactor is called.
	 */
	public RecurringDate() {
		mBase = BASE.DAILY;
		mFactor = -1;
		mInitYear = -1;
		mInitDay = -1;
		mLastExecutionWallYear = -1;
		mLastExecutionWallDay = -1;
	}

	/**
	 * Stores the arguments unchecked; isValid tells whether they are usable.
	 */
	public RecurringDate(BASE base, int factor, int initYear, int initDay, int executionYear, int executionDay) {
		mBase = base;
		mFactor = factor;
		mInitYear = initYear;
		mInitDay = initDay;
		mLastExecutionWallYear = executionYear;
		mLastExecutionWallDay = executionDay;
	}

	public BASE getBase() {
		return mBase;
	}

	public void setBase(BASE base) {
		mBase = base;
	}

	public int getFactor() {
		return mFactor;
	}

	public void setFactor(int factor) {
		mFactor = factor;
	}

	public int getInitYear() {
		return mInitYear;
	}

	public void setInitYear(int initYear) {
		mInitYear = initYear;
	}

	public int getInitDay() {
		return mInitDay;
	}

	public void setInitDay(int initDay) {
		mInitDay = initDay;
	}

	public int getLastExecutionWallYear() {
		return mLastExecutionWallYear;
	}

	public void setLastExecutionWallYear(int lastExecutionWallYear) {
		mLastExecutionWallYear = lastExecutionWallYear;
	}

	public int getLastExecutionWallDay() {
		return mLastExecutionWallDay;
	}

	public void setLastExecutionWallDay(int lastExecutionWallDay) {
		mLastExecutionWallDay = lastExecutionWallDay;
	}

	public String getVerboseDescription() {
		String ret = "Executed every " + mFactor + " ";
		if (mBase == BASE.DAILY) {
			ret += "days. ";
		} else if (mBase == BASE.WEEKLY) {
			ret += "weeks. ";
		} else {
			ret += "months. ";
		}
		// clear() resets time fields so the date sits at midnight before the year and day are
		// applied.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, mInitYear);
		cal.set(Calendar.DAY_OF_YEAR, mInitDay);
		ret += "Init date is " + cal.getTime().toLocaleString();

		return ret;
	}

	/**
	 * All five numeric fields must be at least 1; mBase and the cache are not checked.
	 */
	public boolean isValid() {
		boolean ret = true;
		ret = ret && mFactor >= 1;
		ret = ret && mInitYear >= 1;
		ret = ret && mInitDay >= 1;
		ret = ret && mLastExecutionWallYear >= 1;
		ret = ret && mLastExecutionWallDay >= 1;
		return ret;
	}

	public String getRecursPretty(Context context) {
		new DateProvider(context);
		String ret = context.getString(R.string.recurring_pretty_every) + " " + mFactor + " ";
		if (mBase == BASE.DAILY) {
			ret += context.getString(R.string.recurring_pretty_days) + ".";
		} else if (mBase == BASE.WEEKLY) {
			ret += context.getString(R.string.recurring_pretty_weeks) + " " + context.getString(R.string.recurring_pretty_on_weekly) + " ";
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(Calendar.YEAR, mInitYear);
			calendar.set(Calendar.DAY_OF_YEAR, mInitDay);
			// Weekly steps add whole weeks, so the initial date's weekday names every occurrence.
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				ret += context.getString(R.string.misc_day_sunday) + ".";
				break;
			case Calendar.MONDAY:
				ret += context.getString(R.string.misc_day_monday) + ".";
				break;
			case Calendar.TUESDAY:
				ret += context.getString(R.string.misc_day_tuesday) + ".";
				break;
			case Calendar.WEDNESDAY:
				ret += context.getString(R.string.misc_day_wednesday) + ".";
				break;
			case Calendar.THURSDAY:
				ret += context.getString(R.string.misc_day_thursday) + ".";
				break;
			case Calendar.FRIDAY:
				ret += context.getString(R.string.misc_day_friday) + ".";
				break;
			case Calendar.SATURDAY:
				ret += context.getString(R.string.misc_day_saturday) + ".";
				break;
			}
		} else {
			ret += context.getString(R.string.recurring_pretty_months) + " " + context.getString(R.string.recurring_pretty_on_monthly) + " ";
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(Calendar.YEAR, mInitYear);
			calendar.set(Calendar.DAY_OF_YEAR, mInitDay);
			// Example: init day 45 of a non-leap year is 14 February, so this appends 14.
			ret += calendar.get(Calendar.DAY_OF_MONTH) + ".";
		}
		return ret;
	}

	public int getNextInDays() {
		if (mNextInDays == -1) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(Calendar.YEAR, mInitYear);
			calendar.set(Calendar.DAY_OF_YEAR, mInitDay);
			Log.v("", "init set to : " + calendar.getTime().toLocaleString());
			// Kept so that a monthly step clamped in a short month can return to this day later.
			int initDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			// today is rebuilt with time cleared so that comparisons work on whole dates.
			Calendar today = Calendar.getInstance();
			Calendar unclearToday = Calendar.getInstance();
			today.clear();
			today.set(Calendar.YEAR, unclearToday.get(Calendar.YEAR));
			today.set(Calendar.DAY_OF_YEAR, unclearToday.get(Calendar.DAY_OF_YEAR));
			Calendar wall = Calendar.getInstance();
			wall.clear();
			wall.set(Calendar.YEAR, mLastExecutionWallYear);
			wall.set(Calendar.DAY_OF_YEAR, mLastExecutionWallDay);
			// Advances while the candidate is on or before today or on or before the last
			// execution. Example: daily, factor 3, init day 10, last execution day 10, today day
			// 12: 10 becomes 13, which is after both, so the loop stops. A factor of 0 never moves
			// the candidate, so the loop cannot end.
			while (calendar.before(today) || (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
					|| calendar.before(wall)
					|| (wall.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && wall.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))) {
				if (mBase == BASE.DAILY) {
					calendar.add(Calendar.DAY_OF_MONTH, mFactor);
				} else if (mBase == BASE.WEEKLY) {
					calendar.add(Calendar.WEEK_OF_YEAR, mFactor);
				} else if (mBase == BASE.MONTHLY) {
					// Calendar.add clamps the day. 31 Jan plus one month gives the last day of
					// February, and later steps go back to the initial day where the month has it.
					calendar.add(Calendar.MONTH, mFactor);
					calendar.set(Calendar.DAY_OF_MONTH, Math.min(initDayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				} else if (mBase == BASE.YEARLY) {
					calendar.add(Calendar.YEAR, mFactor);
				}
			}
			// Counts days by stepping today forward one at a time; since the candidate is strictly
			// after today, the result is at least 1 (1 in the example above).
			mNextInDays = 0;
			while (today.before(calendar)) {
				today.add(Calendar.DAY_OF_MONTH, 1);
				mNextInDays++;
			}
		}
		return mNextInDays;
	}

	public String getNextInDaysPretty(Context context) {
		int days = getNextInDays();
		String ret = context.getResources().getString(R.string.recurring_pretty_in_days_first) + " ";
		ret += days + " ";
		// The singular wording is used only for exactly one day.
		if (days == 1) {
			ret += context.getResources().getString(R.string.recurring_next_up_sing);
		} else {
			ret += context.getResources().getString(R.string.recurring_next_up_mult);
		}
		return ret;
	}

	/**
	 * The unit that the factor multiplies for each recurrence step.
	 */
	public static enum BASE {
		DAILY, WEEKLY, MONTHLY, YEARLY;
	}
}
