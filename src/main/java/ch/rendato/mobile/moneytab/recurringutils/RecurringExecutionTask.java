/*
 * Turns due recurring transactions into real transactions on a background thread. One shared
 * instance starts an AsyncTask. Its onPreExecute sets a static lock and opens the database. Its
 * doInBackground loads the recurring transactions with deleted ones hidden, skips each one's
 * occurrences up to its stored last-execution wall, then writes one transaction per occurrence
 * from there through today and moves the wall forward after each. onPostExecute drops the database
 * and releases the lock; calls to execute while the lock is set do nothing.
 */
package ch.rendato.mobile.moneytab.recurringutils;

import android.content.Context;
import android.os.AsyncTask;

import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;

import java.util.ArrayList;
import java.util.Calendar;

public class RecurringExecutionTask {
	
	private MoneyNowDatabase mDb;
	private Context mContext;
	
	/**
	 * Set from onPreExecute until onPostExecute; being static, it covers every task started
	 * through this class.
	 */
	private static boolean mLocked = false;
	
	private static RecurringExecutionTask mInstance = null;
	
	
	/**
	 * Creates the instance on the first call and keeps the first Context passed; later contexts
	 * are ignored.
	 */
	public static RecurringExecutionTask getInstance(Context context) {
		if(RecurringExecutionTask.mInstance == null) {
			RecurringExecutionTask.mInstance = new RecurringExecutionTask(context);
		}
		
		return RecurringExecutionTask.mInstance;
	}
	
	private RecurringExecutionTask(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Skips the start while a run is in progress; AsyncTask.execute calls onPreExecute before
	 * returning, so the lock is already set when this call ends.
	 */
	public void execute() {
		if(!mLocked) {
			new InnerTask().execute();
		}
	}
	
	private class InnerTask extends AsyncTask<Object, Integer, Boolean> {
		
		@Override
		public void onPreExecute() {
			mLocked = true;
			mDb = new MoneyNowDatabase();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			
			ArrayList<RecurringTransaction> recurringTrans = mDb.getRecurringTransactions(mContext.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			for(RecurringTransaction recTransaction : recurringTrans) {
				
				RecurringDate recDate = recTransaction.getRecurringDate();				
				Calendar initCal = Calendar.getInstance();
				
				// Clearing zeroes the time fields, so this calendar and the two below compare by
				// date only, at midnight; the start date is rebuilt from year plus day-of-year.
				initCal.clear();
				initCal.set(Calendar.YEAR, recDate.getInitYear());
				initCal.set(Calendar.DAY_OF_YEAR, recDate.getInitDay());
				// Kept so monthly steps can return to the original day after passing through
				// shorter months.
				int initDayOfMonth = initCal.get(Calendar.DAY_OF_MONTH);
				
				Calendar lastExecWallCal = Calendar.getInstance();
				
				lastExecWallCal.clear();
				lastExecWallCal.set(Calendar.YEAR, recDate.getLastExecutionWallYear());
				lastExecWallCal.set(Calendar.DAY_OF_YEAR, recDate.getLastExecutionWallDay());
				
				
				Calendar currentCal = Calendar.getInstance();
				Calendar nowCal = Calendar.getInstance();
				
				// Today at midnight, so an occurrence due today still counts as due.
				currentCal.clear();
				currentCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
				currentCal.set(Calendar.DAY_OF_YEAR, nowCal.get(Calendar.DAY_OF_YEAR));
				
				/*
				 * 	Jump to 'lastExecWall'
				 */
				
				while(initCal.before(lastExecWallCal) || (initCal.get(Calendar.YEAR) == lastExecWallCal.get(Calendar.YEAR) && initCal.get(Calendar.DAY_OF_YEAR) == lastExecWallCal.get(Calendar.DAY_OF_YEAR))) {
					
					// This loop skips occurrences up to and including the stored wall, because
					// those were already created. before() is strict, so the same-day check is
					// needed as well. Factor must be positive; otherwise initCal never moves and
					// the loop does not end.
					if(recDate.getBase() == RecurringDate.BASE.DAILY) {
						initCal.add(Calendar.DAY_OF_MONTH, recDate.getFactor());
					} else if(recDate.getBase() == RecurringDate.BASE.WEEKLY) {
						initCal.add(Calendar.WEEK_OF_YEAR, recDate.getFactor());
					} else if(recDate.getBase() == RecurringDate.BASE.MONTHLY) {
						// Months are added to the running date and the initial day is set again
						// where the month has it. Jan 31 plus one month gives Feb 28 (Feb 29 in
						// leap years), and the next step gives Mar 31.
						initCal.add(Calendar.MONTH, recDate.getFactor());
						initCal.set(Calendar.DAY_OF_MONTH, Math.min(initDayOfMonth, initCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
					} else if(recDate.getBase() == RecurringDate.BASE.YEARLY) {
						initCal.add(Calendar.YEAR, recDate.getFactor());
					}
				}
				
				// Creates each occurrence from the first one after the wall up to and including
				// today. Daily example with factor 3: start day 10, wall day 13, today day 20; the
				// loop above moves 10 to 13 to 16, and this loop writes days 16 and 19, then stops
				// at 22.
				while(initCal.before(currentCal) || (initCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && initCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR))) {
					
					Transaction transaction = new Transaction();
					transaction.setAmount(recTransaction.getAmount());
					transaction.setComment(recTransaction.getComment());
					transaction.setDate(initCal.getTime());
					
					// Expense and income rows copy only their own category id; any other type
					// copies both.
					if(recTransaction.getTransactionType() == TransactionType.EXPENSE) {
						transaction.setExpenseCategoryId(recTransaction.getExpenseCategoryId());
					} else if(recTransaction.getTransactionType() == TransactionType.INCOME) {
						transaction.setIncomeCategoryId(recTransaction.getIncomeCategoryId());
					} else {
						
						/*
						 *  For the transaction-type 'transfer', the expense-category id references an
						 *  existing account. 
						 *  The income-category id references an existing account. 
						 */
						
						transaction.setExpenseCategoryId(recTransaction.getExpenseCategoryId());
						transaction.setIncomeCategoryId(recTransaction.getIncomeCategoryId());
					}
					
					transaction.setExtra1(recTransaction.getExtra1());
					transaction.setExtra2(recTransaction.getExtra2());
					transaction.setModified(SyncState.MODIFIED);
					transaction.setOwner(recTransaction.getOwner());
					mDb.createTransaction(mContext.getContentResolver(), transaction);
					
					
					
					// Extra2 must parse as an integer; it goes up by one for each transaction
					// created here and is saved with the recurring record below.
					int number = Integer.parseInt(recTransaction.getExtra2());
					number++;
					recTransaction.setExtra2(""+number);
					recTransaction.setModified(SyncState.MODIFIED);
					
					// A fresh RecurringDate carries the wall of the occurrence just written, while
					// the stepping below still reads base and factor from the unchanged recDate.
					RecurringDate newRecDate = new RecurringDate();
					newRecDate.setBase(recDate.getBase());
					newRecDate.setFactor(recDate.getFactor());
					newRecDate.setInitDay(recDate.getInitDay());
					newRecDate.setInitYear(recDate.getInitYear());
					newRecDate.setLastExecutionWallDay(initCal.get(Calendar.DAY_OF_YEAR));
					newRecDate.setLastExecutionWallYear(initCal.get(Calendar.YEAR));
					recTransaction.setRecurringDate(newRecDate);
					
					// Saved after each occurrence, so the stored wall and count match the last
					// transaction written even if a later write throws.
					mDb.modifyRecurringTransaction(mContext.getContentResolver(), recTransaction);
					
					
					// Same stepping as in the skip loop; without it initCal would stay put and
					// this loop would repeat forever.
					if(recDate.getBase() == RecurringDate.BASE.DAILY) {
						initCal.add(Calendar.DAY_OF_MONTH, recDate.getFactor());
					} else if(recDate.getBase() == RecurringDate.BASE.WEEKLY) {
						initCal.add(Calendar.WEEK_OF_YEAR, recDate.getFactor());
					} else if(recDate.getBase() == RecurringDate.BASE.MONTHLY) {
						initCal.add(Calendar.MONTH, recDate.getFactor());
						initCal.set(Calendar.DAY_OF_MONTH, Math.min(initDayOfMonth, initCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
					} else if(recDate.getBase() == RecurringDate.BASE.YEARLY) {
						initCal.add(Calendar.YEAR, recDate.getFactor());
					}

				}
				
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean isFinished) {
			// Runs on the UI thread after the work, so a new execute can start only once this run
			// has finished.
			mDb = null;
			mLocked = false;
		}
		
	}
	
	

}
