/*
 * Holds the figures of one statistic: income and expense in cents for the chosen date range, the
 * same totals over all dates, and per-category lists with lookup maps that StatisticsBuilder fills
 * in. Each percentage getter divides by the matching sum of income and expense and maps a NaN or
 * exactly zero result to 1. The two bound texts format the range limits through DateProvider.
 */
package ch.rendato.mobile.moneytab.statistics;

import android.content.Context;
import android.util.Pair;

import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.dateutils.DateProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class Statistic {

	private Context mContext;
	private DateProvider mDateProvider;
	
	/**
	 * Totals over all dates, unlike the range-limited totals below.
	 */
	private long mOverallIncomeInCents = 0;
	private long mOverallExpenseInCents = 0;
	
	private long mIncomeInCents = 0;
	private long mExpenseInCents = 0;
	
	/**
	 * Range limits in milliseconds, always set by the constructor.
	 */
	private long mLowerBound = -1;
	private long mUpperBound = -1;
	
	public HashMap<Integer, Account> mAccountsHashMap = new HashMap<Integer, Account>();
	public HashMap<Integer, Category> mCategoriesHashMap = new HashMap<Integer, Category>();
	/**
	 * Pairs of category id (-1 for transfers) and amount in cents, sorted largest first by
	 * StatisticsBuilder.
	 */
	public ArrayList<Pair<Integer, Long>> mExpensesList = new ArrayList<Pair<Integer,Long>>();
	public ArrayList<Pair<Integer, Long>> mIncomesList = new ArrayList<Pair<Integer, Long>>();
	
	
	public Statistic(Context context, long lowerBound, long upperBound) {
		mContext = context;
		mLowerBound = lowerBound;
		mUpperBound = upperBound;
		mDateProvider = new DateProvider(mContext);
	}
	
	/* Income */
	public long getIncomeInCents() {
		return mIncomeInCents;
	}
	
	public int getIncomeAsPercentage() {
		// Share of income in the range sum, cut to an int: income 300 and expense 100 give 75.
		// With both at zero the division is NaN and 1 is returned; a share of exactly 0 also gives
		// 1.
		double value = (double)mIncomeInCents / ((double)(mIncomeInCents + this.mExpenseInCents)) * 100;		
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
	public void setIncomeInCents(long incomeInCents) {
		this.mIncomeInCents = incomeInCents;
	}
	
	/* Expense */
	public long getExpenseInCents() {
		return mExpenseInCents;
	}
	
	public int getExpenseAsPercentage() {
		double value = (double)mExpenseInCents / ((double)(mIncomeInCents + this.mExpenseInCents)) * 100;
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
	public void setExpenseInCents(long expenseInCents) {
		this.mExpenseInCents = expenseInCents;
	}
	
	/* Total */
	public long getTotalInCents() {
		// Income minus expense; negative when expense is larger.
		return this.mIncomeInCents - this.mExpenseInCents;
	}
	
	public int getTotalAsPercentage() {
		// Uses the size of the balance: income 300 and expense 100 give 200 of 400, so 50.
		double value = (double)Math.abs(getTotalInCents()) / ((double)(mIncomeInCents + this.mExpenseInCents)) * 100;
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
	/* Overall-Income */
	public long getOverallIncomeInCents() {
		return this.mOverallIncomeInCents;
	}
	
	public int getOverallIncomeAsPercentage() {
		// Same rules as the range percentages, applied to the all-date totals.
		double value = (double)mOverallIncomeInCents / ((double)(mOverallIncomeInCents + this.mOverallExpenseInCents)) * 100;
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
	public void setOverallIncomeInCents(long incomeInCents) {
		this.mOverallIncomeInCents = incomeInCents;
	}
	
	/* Overall-Expense */
	public long getOverallExpenseInCents() {
		return this.mOverallExpenseInCents;
	}
	
	public int getOverallExpenseAsPercentage() {
		double value = (double)mOverallExpenseInCents / ((double)(mOverallIncomeInCents + this.mOverallExpenseInCents)) * 100;
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
	public void setOverallExpenseInCents(long expenseInCents) {
		this.mOverallExpenseInCents = expenseInCents;
	}
	
	/* Overall-Total */
	public long getOverallTotalInCents() {
		return this.mOverallIncomeInCents - this.mOverallExpenseInCents;
	}
	
	public int getOverallTotalAsPercentage() {
		double value = (double)Math.abs(getOverallTotalInCents()) / ((double)(mOverallIncomeInCents + this.mOverallExpenseInCents)) * 100;
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
	
	/* Others */
	public String getLowerBoundText() {
		// Joins the bound's month, day and year with single spaces.
		return "" + mDateProvider.getMonth(mLowerBound, 3)
									  + " "
									  + mDateProvider.getDayOfMonth(mLowerBound, 2, 2)
									  + " "
									  + mDateProvider.getYear(mLowerBound, 4);
	}
	
	public String getUpperBoundText() {
		return "" + mDateProvider.getMonth(mUpperBound, 3)
									  + " " 
									  + mDateProvider.getDayOfMonth(mUpperBound, 2, 2)
									  + " "
									  + mDateProvider.getYear(mUpperBound, 4);
	}
	
	public int getPercentageForValue(long valueInCents)
	{
		// Share of the given amount in the range sum; 50 of 400 cents gives 12.5, cut to 12. A
		// zero or NaN result becomes 1.
		double value = (double)Math.abs(valueInCents) / (mExpenseInCents + mIncomeInCents) * 100;
		return (Double.isNaN(value)) || (value == 0) ? 1 : (int)value;
	}
	
}
