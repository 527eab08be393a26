package ch.rendato.mobile.moneytab.dateutils;

import android.content.Context;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.enums.DateValueIdentifier;

/**
 * Holds either a millisecond timestamp or a DateValueIdentifier. An mMs of -1 marks the identifier
 * form, so a negative timestamp cannot be held as one.
 */
public class DateValue {
	private long mMs = -1;
	private DateValueIdentifier mIdentifier = null;
	
	public DateValue(long dateInMs) {
		mMs = dateInMs;
		mIdentifier = null;
	}
	
	public DateValue(DateValueIdentifier identifier) {
		mMs = -1;
		mIdentifier = identifier;
	}
	
	/**
	 * Creates a dateValue object from a string representation,
	 * either a date in milliseconds or a DateValueIdentifier name.
	 * @param dateValue
	 */
	public DateValue(String dateValue) {
		try {
			mMs = Long.parseLong(dateValue);
			mIdentifier = null;
		}
		catch(Exception e) {
			// Throws IllegalArgumentException for a string that is neither a number nor a constant
			// name.
			mIdentifier = DateValueIdentifier.valueOf(dateValue);
			mMs = -1;
		}
	}
	
	/**
	 * Sets the field that parses and clears the other, as the string constructor does.
	 */
	public void setDateValue(String dateValue) {
		try {
			mMs = Long.parseLong(dateValue);
			mIdentifier = null;
		}
		catch(Exception e) {
			mIdentifier = DateValueIdentifier.valueOf(dateValue);
			mMs = -1;
		}
	}
	
	public String getDateForDb() {
		// A non-negative mMs always wins over mIdentifier.
		return mMs > -1 ? mMs + "" : mIdentifier.toString();
	}
	
	/**
	 * This method returns a displayable date. If the date is today or yesterday,
	 * the text "today" or "yesterday" is returned instead.
	 */
	public String getDisplayableDate(Context context) {
		String date;
		DateProvider dateProvider;
		
		if (mMs > -1) {
			dateProvider = new DateProvider(context);
			date = dateProvider.getMonth(mMs, 3) + " " + dateProvider.getDayOfMonth(mMs, 2, 2) + ", " + dateProvider.getYear(mMs, 4);
		}
		else {
			switch (mIdentifier) {			
				case TODAY:
					date = context.getResources().getString(R.string.misc_datevalue_today);
					break;
					
				case YESTERDAY:
					date = context.getResources().getString(R.string.misc_datevalue_yesterday);
					break;
					
				default:
					date = "/// ERROR ///";
			}
		}
		
		return date;
	}
}
