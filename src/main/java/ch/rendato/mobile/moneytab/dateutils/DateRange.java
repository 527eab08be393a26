/*
 * Computes a lower and upper millisecond bound for one DateRangeIdentifier, measured from the
 * moment of construction, and formats dates for that range. The constructor reads the week-start
 * preference, then walks a Calendar back one day at a time to the week or month boundary it needs.
 * Lower bounds sit at 00:00:00, and upper bounds at 23:59:59, except for OLDER. Callers read the
 * bounds as decimal strings, may replace the upper bound through setUpper, and then check
 * isValidRange. Display text comes from a DateProvider, with a longer or shorter format chosen by
 * range.
 */
package ch.rendato.mobile.moneytab.dateutils;

import android.content.Context;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.enums.DateRangeIdentifier;
import ch.rendato.mobile.moneytab.enums.Weekday;
import ch.rendato.mobile.moneytab.prefereces.Preferences;

import java.util.Calendar;

public class DateRange {
	private long mLower, mUpper;
	private DateRangeIdentifier mRange;
	private Context mContext;
	private DateProvider mDateProvider;
	private boolean mIsValid = true;

	public DateRange(Context context, DateRangeIdentifier range) {
		mContext = context;
		mRange = range;
		mDateProvider = new DateProvider(mContext);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);

		Preferences preferences = new Preferences(context);
		Weekday weekday = preferences.getWeekstart();

		// The preference only changes which weekday THIS_WEEK and LAST_WEEK walk back to; SUNDAY
		// and any value not listed fall to the default.
		switch (weekday) {
			case MONDAY: calendar.setFirstDayOfWeek(Calendar.MONDAY); break;
			case TUESDAY: calendar.setFirstDayOfWeek(Calendar.TUESDAY); break;
			case WEDNESDAY: calendar.setFirstDayOfWeek(Calendar.WEDNESDAY); break;
			case THURSDAY: calendar.setFirstDayOfWeek(Calendar.THURSDAY); break;
			case FRIDAY: calendar.setFirstDayOfWeek(Calendar.FRIDAY); break;
			case SATURDAY: calendar.setFirstDayOfWeek(Calendar.SATURDAY); break;
			default: calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		}

		switch (range) {
			case TODAY:
				calendar.set(Calendar.HOUR_OF_DAY, 23); // 11pm
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				calendar.set(Calendar.MILLISECOND, 0);
				mUpper = calendar.getTimeInMillis();

				calendar.set(Calendar.HOUR_OF_DAY, 0); // 12am
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				mLower = calendar.getTimeInMillis();
				break;

			case THIS_WEEK:
				calendar.set(Calendar.HOUR_OF_DAY, 23); // 11pm
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				mUpper = calendar.getTimeInMillis();

				// Takes at most six steps: with a Monday start on a Thursday it takes three, and
				// the lower bound becomes Monday 00:00:00, while the upper stays today at
				// 23:59:59.
				while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
					calendar.add(Calendar.DAY_OF_WEEK, -1);
				}

				calendar.set(Calendar.HOUR_OF_DAY, 0); // 12am
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				mLower = calendar.getTimeInMillis();
				break;

			case LAST_WEEK:
				// The loop steps back to this week's first day (today, if today is a week-start
				// day), and one more day lands on the last day of the previous week. With a Monday
				// start on a Wednesday, it reaches this Monday, then Sunday as the upper bound, then
				// the Monday six days earlier as the lower bound.
				while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
					calendar.add(Calendar.DAY_OF_WEEK, -1);
				}
				calendar.add(Calendar.DAY_OF_WEEK, -1);

				calendar.set(Calendar.HOUR_OF_DAY, 23); // 11pm
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				mUpper = calendar.getTimeInMillis();

				calendar.add(Calendar.DAY_OF_WEEK, -6);

				calendar.set(Calendar.HOUR_OF_DAY, 0); // 12am
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				mLower = calendar.getTimeInMillis();
				break;

			case THIS_MONTH:
				calendar.set(Calendar.HOUR_OF_DAY, 23); // 11pm
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				mUpper = calendar.getTimeInMillis();

				// On the 20th this takes nineteen steps to the 1st; on the 1st it does not run, so
				// the lower bound is today's midnight.
				while (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}

				calendar.set(Calendar.HOUR_OF_DAY, 0); // 12am
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				mLower = calendar.getTimeInMillis();
				break;

			case LAST_MONTH:
				calendar.set(Calendar.HOUR_OF_DAY, 23); // 11pm
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);

				// Steps back to this month's 1st. The next step crosses into the previous month's
				// last day, which keeps the 23:59:59 time already set and becomes the upper bound.
				while (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}

				calendar.add(Calendar.DAY_OF_MONTH, -1); // Last day of previous month
				mUpper = calendar.getTimeInMillis();

				// The second walk reaches the previous month's 1st, whose midnight is the lower
				// bound; from the 15th of a month after a 30-day month this takes 14 + 1 + 29
				// steps.
				while (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}

				calendar.set(Calendar.HOUR_OF_DAY, 0); // 12am
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				mLower = calendar.getTimeInMillis();
				break;

			case OLDER:
				calendar.set(Calendar.HOUR_OF_DAY, 23); // 11pm
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);

				while (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}

				// Two days back from the 1st lands inside the previous month, and the next walk
				// takes it to that month's 1st.
				calendar.add(Calendar.DAY_OF_MONTH, -2);

				while (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}

				// The upper bound equals LAST_MONTH's lower bound: the previous month's first
				// midnight.
				calendar.set(Calendar.HOUR_OF_DAY, 0); // 12am
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				mUpper = calendar.getTimeInMillis();

				// The lower bound is this fixed millisecond constant, independent of today, while
				// the upper moves with the current month.
				calendar.setTimeInMillis(100000000);
				mLower = calendar.getTimeInMillis();
		}
	}

	/**
	 * A non-numeric string throws NumberFormatException before either bound changes. An upper at
	 * or below the lower bound sets both to -1 and clears mIsValid, and nothing sets it back; for
	 * TODAY, passing the lower bound's own value invalidates the range.
	 */
	public void setUpper(String s) {
		mUpper = Long.parseLong(s);

		if (mUpper <= mLower) {
			mUpper = -1;
			mLower = -1;
			mIsValid = false;
		}
	}

	public boolean isValidRange() {
		return mIsValid;
	}

	public String getLowerMs() {
		return mLower + "";
	}

	public String getUpperMs() {
		return mUpper + "";
	}

	/**
	 * The default branch covers OLDER.
	 */
	public String getDisplayableRangeName() {
		String name = "";

		switch (mRange) {
			case TODAY: name = mContext.getResources().getString(R.string.misc_daterange_today); break;
			case THIS_WEEK: name = mContext.getResources().getString(R.string.misc_daterange_week); break;
			case LAST_WEEK: name = mContext.getResources().getString(R.string.misc_daterange_lweek); break;
			case THIS_MONTH: name = mContext.getResources().getString(R.string.misc_daterange_month); break;
			case LAST_MONTH: name = mContext.getResources().getString(R.string.misc_daterange_lmonth); break;
			default: name = mContext.getResources().getString(R.string.misc_daterange_older);
		}

		return name;
	}

	public String getDisplayableDate(String ms) {
		// The string must parse as a long even for TODAY, whose branch ignores the value.
		long dateInMs = Long.parseLong(ms);
		String date = "";

		// THIS_WEEK passes length 100 to keep the weekday name whole. LAST_WEEK and THIS_MONTH
		// join a two-character weekday, a three-character month and a day padded to two digits.
		// LAST_MONTH and OLDER use the month, the padded day and a four-digit year.
		switch (mRange) {
			case TODAY: date = mContext.getResources().getString(R.string.misc_daterange_today); break;
			case THIS_WEEK: date = mDateProvider.getDayOfWeek(dateInMs, 100); break;
			case LAST_WEEK: date = mDateProvider.getDayOfWeek(dateInMs, 2) + ", " + mDateProvider.getMonth(dateInMs, 3) + " "
					+ mDateProvider.getDayOfMonth(dateInMs, 2, 2); break;
			case THIS_MONTH: date = mDateProvider.getDayOfWeek(dateInMs, 2) + ", " + mDateProvider.getMonth(dateInMs, 3) + " "
					+ mDateProvider.getDayOfMonth(dateInMs, 2, 2); break;
			case LAST_MONTH: date = mDateProvider.getMonth(dateInMs, 3) + " " + mDateProvider.getDayOfMonth(dateInMs, 2, 2) + ", "
					+ mDateProvider.getYear(dateInMs, 4); break;
			default: date = mDateProvider.getMonth(dateInMs, 3) + " " + mDateProvider.getDayOfMonth(dateInMs, 2, 2) + ", "
					+ mDateProvider.getYear(dateInMs, 4); break;
		}

		return date;
	}

	@Override
	public String toString() {
		// Both bounds print through Date.toLocaleString in the default time zone and locale; after
		// setUpper invalidates the range, both come from -1.
		Calendar lower = Calendar.getInstance();
		lower.setTimeInMillis(mLower);

		Calendar upper = Calendar.getInstance();
		upper.setTimeInMillis(mUpper);

		return mRange.toString() + " is from " + lower.getTime().toLocaleString() + " to " + upper.getTime().toLocaleString();
	}

	/**
	 * Ordinal position of the range.
	 * @return the ordinal of the range identifier
	 */
	public int getRangeId() {
		// Follows the declaration order of DateRangeIdentifier, so reordering its constants
		// changes every id.
		return mRange.ordinal();
	}
}
