/*
 * Builds a Statistic on a background thread and hands it to one registered listener. asyncLoad
 * checks the range and starts an AsyncTask. Its doInBackground loads categories and accounts into
 * lookup maps and walks every transaction in date order. Each amount goes into the all-date totals
 * and, when inside the range, into the range totals and a per-category sum. Those sums then become
 * lists sorted largest first, and onPostExecute passes the result to the listener on the UI
 * thread.
 */
package ch.rendato.mobile.moneytab.statistics;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Pair;

import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.TransactionType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsBuilder {

	private Context mContext;
	private OnStatisticReadyListener mOnStatisticReadyListener;
	
	
	/**
	 * Create a new Statistics-Builder. The building is done
	 * in a background-thread. If you need a reference, you can
	 * register a listener with 
	 * 'registerOnStatisticReadyListener(OnStatisticReadyListener)'
	 */
	public StatisticsBuilder(Context context) {
		mContext = context;
	}
	
	/**
	 * This method builds the statistic in background.
	 * A lowerBound < upperBound is required.
	 * @param lowerBound The lower bound of the transaction dates in milliseconds.
	 * @param upperBound The upper bound of the transaction dates in milliseconds.
	 * @param accountId The id of the account or -1 to filter by all accounts.
	 */
	public void asyncLoad(long lowerBound, long upperBound, long accountId) {
		
		// Equal bounds are rejected too, so the inclusive range always spans at least one
		// millisecond.
		if(lowerBound >= upperBound) { throw new InvalidParameterException(this.getClass().getName() + ": lowerBound < upperBound " + "required"); }
		
		// Order matters: doInBackground reads lower bound, upper bound and account id by position.
		new InnerTask().execute(lowerBound, upperBound, accountId);
	}
	
	/**
	 * Register a listener to receive a reference to the statistic 
	 * as soon as it's ready to use.
	 */
	public void registerOnStatisticReadyListener(OnStatisticReadyListener listener) {
		// Only one listener is kept; a new one replaces the old, and null stops notifications.
		mOnStatisticReadyListener = listener;
	}
	
	/**
	 * Notify the listener that the statistic is now ready to use.
	 */
	private void notifyOnStatisticReadyListener(Statistic statistic) {
		// With no listener registered, the finished statistic is dropped.
		if(mOnStatisticReadyListener != null) {
			mOnStatisticReadyListener.onStatisticReady(statistic);
		}
	}
	
	
	private class InnerTask extends AsyncTask<Long, Integer, Statistic> {

		@Override
		protected Statistic doInBackground(Long... params) {
			
			long lowerBound = params[0];
			long upperBound = params[1];
			long accountId = params[2];
			
			Statistic statistic = new Statistic(mContext, lowerBound, upperBound);
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			
			HashMap<Integer, Category> categoriesHashMap = new HashMap<Integer, Category>();
			HashMap<Integer, Long> expensesPercentageHashMap = new HashMap<Integer, Long>();
			HashMap<Integer, Long> incomesPercentageHashMap = new HashMap<Integer, Long>();
			HashMap<Integer, Account> accountsHashMap = new HashMap<Integer, Account>();
			
			// For all accounts (-1) every non-deleted category is loaded; for one account, its
			// expense categories, with its income categories added below.
			ArrayList<Category> categories = 
					accountId == -1 ?
							mdb.getCategories(mContext.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED) :
							mdb.getCategoriesByAccount(mContext.getContentResolver(), (int)accountId, CategoryType.EXPENSE, MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			
				if(accountId != -1) { categories.addAll(mdb.getCategoriesByAccount(mContext.getContentResolver(), (int)accountId, CategoryType.INCOME, MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED)); }
			
			
			for(int i = 0; i < categories.size(); i++)
			{
				categoriesHashMap.put(categories.get(i).getId(), categories.get(i));
			}
			
			// All non-deleted accounts are loaded whatever the account filter.
			ArrayList<Account> accounts = mdb.getAccounts(mContext.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			
			for(int i = 0; i < accounts.size(); i++)
			{
				accountsHashMap.put(accounts.get(i).getId(), accounts.get(i));
			}
			
			// Rows come sorted by date ascending; the filtered query takes no display option.
			Cursor tranCursor = 
					accountId == -1 ? 
						mdb.getTransactionCursor(mContext.getContentResolver(), null, null, "date ASC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED) :
						mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), (int)accountId, null, null, "date ASC");
			
			long overallExpense = 0;
			long overallIncome = 0;
			long totalExpense = 0;
			long totalIncome = 0;
			
			for(int i = 0; i < tranCursor.getCount(); i++)
			{
				Transaction tran = mdb.createTransactionFromCursor(tranCursor, i);
				
				// Cents come from deleting the decimal point, so "12.50" gives 1250; this relies
				// on amounts carrying two decimals.
				long amount = Long.parseLong(tran.getAmount().replace(".", ""));
			
				// A transfer counts as income when the chosen account receives it and as expense
				// when it pays; with accountId -1 it counts only if one of its ids equals -1. Both
				// sides are summed under key -1 instead of a category.
				if(tran.getTransactionType() == TransactionType.TRANSFER)
				{
					if(tran.getIncomeCategoryId() == accountId)
					{
						overallIncome += amount;
						
						// Both bounds are inclusive; the all-date totals above are updated
						// whatever the date.
						if((tran.getDate().getTime() >= lowerBound) && (tran.getDate().getTime() <= upperBound))
						{
							totalIncome += amount;
							
							long value = 0;
							Object tmp = incomesPercentageHashMap.get(-1);
							
							if(tmp != null)
							{
								value = (Long)tmp;
							}
							
							incomesPercentageHashMap.put(-1, value + amount);
						}
					}
					else if(tran.getExpenseCategoryId() == accountId)
					{
						overallExpense += amount;
						
						if((tran.getDate().getTime() >= lowerBound) && (tran.getDate().getTime() <= upperBound))
						{
							totalExpense += amount;
							
							long value = 0;
							Object tmp = expensesPercentageHashMap.get(-1);
							
							if(tmp != null)
							{
								value = (Long)tmp;
							}
							
							expensesPercentageHashMap.put(-1, value + amount);
						}
					}
				}
				else
				{
					// Any type other than income and transfer is treated as an expense.
					if(tran.getTransactionType() == TransactionType.INCOME)
					{
						overallIncome += amount;
						
						if((tran.getDate().getTime() >= lowerBound) && (tran.getDate().getTime() <= upperBound))
						{
							totalIncome += amount;
							
							long value = 0;
							// A missing key means this is the first amount for that category, so
							// summing starts at 0.
							Object tmp = incomesPercentageHashMap.get(tran.getIncomeCategoryId());
							
							if(tmp != null)
							{
								value = (Long)tmp;
							}
							
							incomesPercentageHashMap.put(tran.getIncomeCategoryId(), value + amount);
						}
					}
					else
					{
						overallExpense += amount;
						
						if((tran.getDate().getTime() >= lowerBound) && (tran.getDate().getTime() <= upperBound))
						{
							
							totalExpense += amount;
							
							long value = 0;
							Object tmp = expensesPercentageHashMap.get(tran.getExpenseCategoryId());
							
							if(tmp != null)
							{
								value = (Long)tmp;
							}
							
							expensesPercentageHashMap.put(tran.getExpenseCategoryId(), value + amount);
						}
					}
				}
			}
			
			tranCursor.close();
			
			statistic.setOverallExpenseInCents(overallExpense);
			statistic.setOverallIncomeInCents(overallIncome);
			// The range totals feed every percentage getter that is not an overall one.
			statistic.setExpenseInCents(totalExpense);
			statistic.setIncomeInCents(totalIncome);
			
			ArrayList<Pair<Integer, Long>> expPairs = new ArrayList<Pair<Integer,Long>>();
			ArrayList<Pair<Integer, Long>> incPairs = new ArrayList<Pair<Integer,Long>>();
			
			// Each map entry becomes a (category id, cents) pair for sorting.
			Iterator<Map.Entry<Integer, Long>> exiter = expensesPercentageHashMap.entrySet().iterator();
			
			while(exiter.hasNext())
			{
				Map.Entry<Integer, Long> e = exiter.next();
				
				expPairs.add(new Pair<Integer, Long>(e.getKey(), e.getValue()));
			}
			
			Collections.sort(expPairs, new PairSorter());
			
			Iterator<Map.Entry<Integer, Long>> initer = incomesPercentageHashMap.entrySet().iterator();
			
			while(initer.hasNext())
			{
				Map.Entry<Integer, Long> e = initer.next();
				
				incPairs.add(new Pair<Integer, Long>(e.getKey(), e.getValue()));
			}
			
			Collections.sort(incPairs, new PairSorter());
			
			// The lookup maps and sorted lists replace the empty ones the Statistic was created
			// with.
			statistic.mCategoriesHashMap = categoriesHashMap;
			statistic.mAccountsHashMap = accountsHashMap;
			statistic.mExpensesList = expPairs;
			statistic.mIncomesList = incPairs;
			
			return statistic;
		}
		
		@Override
		protected void onPostExecute(Statistic statistic) {
			// Runs on the UI thread, so the listener may touch views.
			notifyOnStatisticReadyListener(statistic);
		}
	}
	
	
	private class PairSorter implements Comparator<Pair<Integer, Long>>
	{
		@Override
		public int compare(Pair<Integer, Long> o1, Pair<Integer, Long> o2) 
		{
			// Sorts by amount descending: 500 against 200 gives -1, so 500 comes first; equal
			// amounts give 0.
			return (o1.second.longValue() < o2.second.longValue()) ? 1 : (o1.second.longValue() == o2.second.longValue()) ? 0 : -1;
		}
	}
	
}
