/*
 * Turns millisecond timestamps into short display strings (year digits, localized month and
 * weekday names, a padded day number), and turns stored date strings into millisecond values for
 * saving. The month, weekday and day-of-month methods all move one shared Calendar to the time
 * they are given. Their overloads without a timestamp read that Calendar back, so they format the
 * time the last such call left there, or the construction time if there was none. Localized names
 * come from the Context's string resources.
 */
package ch.rendato.mobile.moneytab.dateutils;

import android.content.Context;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.enums.DateRangeIdentifier;
import ch.rendato.mobile.moneytab.enums.DateValueIdentifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateProvider {
	private Date mDate;
	private Calendar mCalendar, mCalendarToday, mCalendarWeek;
	private String mDisplayDate, mDisplayDateLong;
	private SimpleDateFormat mDateStyleDay = new SimpleDateFormat("EEE"), mDateStyleDayDate = new SimpleDateFormat("EEE, MMM dd"),
			mDateStyleDayDateLong = new SimpleDateFormat("EEE, MMM dd yyyy");
	private Context mContext;

	public DateProvider(Context context) {
		mCalendar = Calendar.getInstance();
		mContext = context;
		mDate = new Date();
	}

	/**
	 * Unlike the other timestamp-free overloads, this one uses a fresh Calendar, so it gives the
	 * current year rather than the shared Calendar's.
	 */
	public String getYear(int length) {
		Calendar calendar = Calendar.getInstance();

		return getYear(calendar.getTimeInMillis(), length);
	}

	public String getYear(long dateInMillis, int length) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateInMillis);
		String toReturn = "" + calendar.get(Calendar.YEAR);

		// Keeps the last length digits, so a four-digit year with length 2 keeps its final two; a
		// length at or above the digit count returns the whole year.
		if (toReturn.length() > length) {
			toReturn = toReturn.substring(toReturn.length() - length, toReturn.length());
		}

		return toReturn;
	}

	public String getMonth(int length) {
		return getMonth(mCalendar.getTimeInMillis(), length);
	}

	public String getMonth(long dateInMillis, int length) {
		mCalendar.setTimeInMillis(dateInMillis);
		String toReturn = "";

		// The default covers December.
		switch (mCalendar.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				toReturn = mContext.getResources().getString(R.string.misc_month_january);
				break;

			case Calendar.FEBRUARY:
				toReturn = mContext.getResources().getString(R.string.misc_month_february);
				break;

			case Calendar.MARCH:
				toReturn = mContext.getResources().getString(R.string.misc_month_march);
				break;

			case Calendar.APRIL:
				toReturn = mContext.getResources().getString(R.string.misc_month_april);
				break;

			case Calendar.MAY:
				toReturn = mContext.getResources().getString(R.string.misc_month_may);
				break;

			case Calendar.JUNE:
				toReturn = mContext.getResources().getString(R.string.misc_month_june);
				break;

			case Calendar.JULY:
				toReturn = mContext.getResources().getString(R.string.misc_month_july);
				break;

			case Calendar.AUGUST:
				toReturn = mContext.getResources().getString(R.string.misc_month_august);
				break;

			case Calendar.SEPTEMBER:
				toReturn = mContext.getResources().getString(R.string.misc_month_september);
				break;

			case Calendar.OCTOBER:
				toReturn = mContext.getResources().getString(R.string.misc_month_october);
				break;

			case Calendar.NOVEMBER:
				toReturn = mContext.getResources().getString(R.string.misc_month_november);
				break;

			default:
				toReturn = mContext.getResources().getString(R.string.misc_month_december);
		}

		// Cuts the localized name from the start: a nine-letter name with length 3 keeps its first
		// three letters, and length 0 gives an empty string.
		if (toReturn.length() > length) {
			toReturn = toReturn.substring(0, length);
		}

		return toReturn;
	}

	public String getDayOfWeek(int length) {
		return getDayOfWeek(mCalendar.getTimeInMillis(), length);
	}

	public String getDayOfWeek(long dateInMs, int length) {
		String toReturn = "";
		mCalendar.setTimeInMillis(dateInMs);

		// The default covers Saturday.
		switch (mCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				toReturn = mContext.getString(R.string.misc_day_sunday);
				break;

			case Calendar.MONDAY:
				toReturn = mContext.getString(R.string.misc_day_monday);
				break;

			case Calendar.TUESDAY:
				toReturn = mContext.getString(R.string.misc_day_tuesday);
				break;

			case Calendar.WEDNESDAY:
				toReturn = mContext.getString(R.string.misc_day_wednesday);
				break;

			case Calendar.THURSDAY:
				toReturn = mContext.getString(R.string.misc_day_thursday);
				break;

			case Calendar.FRIDAY:
				toReturn = mContext.getString(R.string.misc_day_friday);
				break;

			default:
				toReturn = mContext.getString(R.string.misc_day_saturday);
		}

		if (toReturn.length() > length) {
			toReturn = toReturn.substring(0, length);
		}

		return toReturn;
	}

	public String getDayOfMonth(int lengthDayNumberAddAZero, int maxLength) {
		return getDayOfMonth(mCalendar.getTimeInMillis(), lengthDayNumberAddAZero, maxLength);
	}

	public String getDayOfMonth(long dateInMs, int lengthDayNumberAddAZero, int maxLength) {
		mCalendar.setTimeInMillis(dateInMs);
		String toReturn = "" + mCalendar.get(Calendar.DAY_OF_MONTH);

		// Truncation and padding exclude each other, and padding adds one zero: day 5 with
		// lengthDayNumberAddAZero 2 gives 05, while day 12 with maxLength 1 gives 1.
		if (toReturn.length() > maxLength) {
			toReturn = toReturn.substring(0, maxLength);
		}
		else if (toReturn.length() < lengthDayNumberAddAZero) {
			toReturn = "0" + toReturn;
		}

		return toReturn;
	}

	/**
	 * Each call builds a new DateRange, whose bounds come from the current time and the stored
	 * week-start preference at that moment.
	 */
	public DateRange getDateRange(DateRangeIdentifier range) {
		DateRange dateRange = new DateRange(mContext, range);
		return dateRange;
	}

	public String getMillisToSave(String dateValue) {
		String returnString;
		long numberMs;
		Calendar calendar;

		// A numeric string is rebuilt from its parsed long, so leading zeros or a plus sign are
		// dropped: 007 is saved as 7.
		try {
			numberMs = Long.parseLong(dateValue);
			returnString = "" + numberMs;
		}
		catch(Exception e) {
			try {
				// Any other string must be a DateValueIdentifier name. The result is the current
				// time with milliseconds cleared, moved one day earlier for YESTERDAY and left
				// unchanged for every other constant. A null string passes the first catch, but
				// valueOf then throws a NullPointerException, which the inner catch does not
				// handle.
				DateValueIdentifier specialDate = DateValueIdentifier.valueOf(dateValue);
				calendar = Calendar.getInstance();
				calendar.set(Calendar.MILLISECOND, 0);

				switch (specialDate) {
					case YESTERDAY: calendar.add(Calendar.DAY_OF_MONTH, -1); break;

					default:
						break;
				}

				returnString = calendar.getTimeInMillis() + "";
			}
			catch (IllegalArgumentException eEnum) {
				throw new Error("NOPE. I ONLY UNDERSTAND TODAY AND YESTERDAY AT THIS POINT");
			}
		}

		return returnString;
	}
}
