/*
 * Dialog-style activity that writes all non-deleted transactions to a timestamped CSV file in a
 * MoneyTab folder on external storage, using an AsyncTask started from onCreate. The result is set
 * to RESULT_CANCELED up front and only switched to RESULT_OK in closeDialog once the task has
 * reported success. The calling screen therefore sees a failure if the user cancels first or the
 * export fails. Expense and income transactions each give one row, while any other type gives two
 * rows, one with "+" and one with "-", for its two accounts.
 */
package ch.rendato.mobile.moneytab.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;

import au.com.bytecode.opencsv.CSVWriter;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class PreferencesExporterActivity extends SuperActivity {
	
	private ProgressBar mProgressBar;
	/**
	 * Set only by onPostExecute when the task returned true, and read by closeDialog to pick the
	 * result.
	 */
	private boolean mHasCompleted = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default result is set first, so every way this activity finishes before success
		// reports cancellation.
		setResult(RESULT_CANCELED);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preferences_exporter);
		// Makes the window full width but only as tall as its content, so it sits like a dialog.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mProgressBar = (ProgressBar) findViewById(R.id.activity_preferences_exporter_progressbar);
		
		// The export starts at once; no user action is needed to begin writing.
		new ExporterTask().execute((Object) null);
	}
	
	public void onCancelButtonClick(View view) {
		closeDialog();
	}
	
	/**
	 * Called both by the cancel button and by the task when it ends, so it must decide the result
	 * from mHasCompleted alone.
	 */
	public void closeDialog() {
		if (mHasCompleted)
			setResult(RESULT_OK);
		
		finish();
	}
	
	public void onOkButtonClick(View view) {
		
	}
	
	/**
	 * The parameter type is unused, progress is reported as Integer, and the Boolean result is
	 * handed to onPostExecute.
	 */
	private class ExporterTask extends AsyncTask<Object, Integer, Boolean> {
		
		@Override
		protected void onProgressUpdate(Integer[] num) {
			// Only the first value passed in is applied to the bar.
			mProgressBar.setProgress(num[0]);
		}
		
		
		@Override
		protected Boolean doInBackground(Object... params) {
			File fileRoot = Environment.getExternalStorageDirectory();
			
			String state = Environment.getExternalStorageState();

		    boolean externalStorageAvailable;
		    boolean externalStorageWriteable;
		    
		    // Mounted media counts as readable and writable; read-only media counts as readable
		    // only.
		    if ( Environment.MEDIA_MOUNTED.equals(state) ) {
		        // We can read and write the media
		    	externalStorageAvailable = externalStorageWriteable = true;
		    } else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
		        // We can only read the media
		    	externalStorageAvailable = true;
		        externalStorageWriteable = false;
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need
		        //  to know is we can neither read nor write
		    	externalStorageAvailable = externalStorageWriteable = false;
		    }
		    
		    
		    // Returns early only when the media is neither readable nor writable. Read-only media
		    // passes this check and is turned away by the canWrite test below.
		    if (!(externalStorageAvailable || externalStorageWriteable))
		    	return false;
			
			String dirname = "MoneyTab";
			
			if (!fileRoot.canWrite())
				return false;
			
			String year = "";
			String month = "";
			String day = "";
			String hour = "";
			String minute = "";
			String second = "";
			
			// The timestamp is taken in the device's local time zone when the export starts.
			Calendar cal = Calendar.getInstance();
			year = "" + cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so one is added. No field is zero-padded, so a time of
			// 9:05:07 appears as "9_5_7" in the name.
			month = "" + (cal.get(Calendar.MONTH) + 1);
			day = "" + cal.get(Calendar.DAY_OF_MONTH);
			hour = "" + cal.get(Calendar.HOUR_OF_DAY);
			minute = "" + cal.get(Calendar.MINUTE);
			second = "" + cal.get(Calendar.SECOND);

			String appname = "MoneyTab_export_";			
			// The base ends in "_", so the full name reads
			// MoneyTab_export_<year>_<month>_<day>_<hour>_<minute>_<second>_Export.csv. Two
			// exports within the same second produce the same name.
			String fileNameBase = year + "_" + month + "_" + day + "_" + hour + "_" + minute + "_" + second + "_";
			
			// Closed in the finally block, on errors too.
			CSVWriter writer = null;
			Cursor transactionCursor = null;
			//If the export directory doesn't exist, create it		
			try {
				
				// mkdir creates only this last folder level; the root above it has already passed
				// the canWrite check.
				File dir = new File(fileRoot.getAbsolutePath() + "/" + dirname);
				if (!dir.exists()){
					boolean success = dir.mkdir();
					if (!success){
						// Both the writer and the cursor are still null here, so the finally block
						// closes nothing.
						return false;
					}
				}
				
				//We have a dir, let's create the file
				String filepath = dir.getAbsolutePath() + "/" + appname + fileNameBase + "Export.csv";
				
				File exportFile= new File(filepath);
				// The boolean result is ignored. If the file already exists, the FileWriter below
				// truncates it and writes over it.
				exportFile.createNewFile();
				FileWriter fileWriter = new FileWriter(exportFile);
				
				// opencsv's CSVWriter with default settings separates fields with commas and wraps
				// each field in double quotes.
				writer = new CSVWriter(fileWriter);
				
				// The column order here must match the index order of every data array written
				// below.
				String[] header = new String[7];

				header[0] = "DATE";
				header[1] = "ACCOUNTID";
				header[2] = "ACCOUNT";
				header[3] = "CATEGORYID";
				header[4] = "CATEGORY";
				header[5] = "AMOUNT";
				header[6] = "COMMENT";
				writer.writeNext(header);
				
				String date;
				String accountId;
				String accountName;
				String categoryId;
				String categoryName;
				String amount;
				String comment;
				
				
				
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				// Fetches every transaction with no filter, newest first, with deleted rows left
				// out.
				transactionCursor = mdb.getTransactionCursor(getContentResolver(), null, null, "date DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				Transaction transaction;
				Account account;
				Category category;
				
				// Rows are read by position through createTransactionFromCursor, and the count is
				// taken from the cursor as returned.
				for (int c=0; c < transactionCursor.getCount(); c++) {
					transaction = mdb.createTransactionFromCursor(transactionCursor, c);
					
					// An expense's account is the account that owns its expense category, not a
					// field of the transaction itself.
					if (transaction.getTransactionType() == TransactionType.EXPENSE) {
						date = "" + transaction.getDate().toLocaleString();
						category = mdb.getCategoryById(getContentResolver(), transaction.getExpenseCategoryId());
						account = mdb.getAccountById(getContentResolver(), category.getAccountId());
						accountId = "" + account.getId();
						accountName = account.getName();
						categoryId = "" + category.getId();
						categoryName = category.getName();
						// The sign is added as text, so an amount that prints as 12.5 is written
						// as "-12.5".
						amount = "-" + transaction.getAmount();
						comment = transaction.getComment();
						// An empty or null comment becomes the literal text "null", and semicolons
						// become colons, so "a;b" is written as "a:b".
						if (comment == null || comment.equals(""))
							comment = "null";
						else
							comment = comment.replace(';', ':');
						String[] data = new String[7];
						
						data[0] = date;
						data[1] = accountId;
						data[2] = accountName;
						data[3] = categoryId;
						data[4] = categoryName;
						data[5] = amount;
						data[6] = comment;
						
						writer.writeNext(data);						
					} else if (transaction.getTransactionType() == TransactionType.INCOME) {
						date = "" + transaction.getDate().toLocaleString();
						category = mdb.getCategoryById(getContentResolver(), transaction.getIncomeCategoryId());
						account = mdb.getAccountById(getContentResolver(), category.getAccountId());
						accountId = "" + account.getId();
						accountName = account.getName();
						categoryId = "" + category.getId();
						categoryName = category.getName();
						amount = "+" + transaction.getAmount();
						comment = transaction.getComment();
						if (comment == null || comment.equals(""))
							comment = "null";
						else
							comment = comment.replace(';', ':');
						String[] data = new String[7];
						
						data[0] = date;
						data[1] = accountId;
						data[2] = accountName;
						data[3] = categoryId;
						data[4] = categoryName;
						data[5] = amount;
						data[6] = comment;
						
						writer.writeNext(data);
					} else {
						// For any other type, the two category id fields are looked up directly as
						// account ids and no category is fetched. Both category columns therefore
						// hold "null".
						Account incomeAccount = mdb.getAccountById(getContentResolver(), transaction.getIncomeCategoryId());
						Account expenseAccount = mdb.getAccountById(getContentResolver(), transaction.getExpenseCategoryId());
						
						//Do the first account (income)
						date = "" + transaction.getDate().toLocaleString();
						accountId = "" + incomeAccount.getId();
						accountName = incomeAccount.getName();
						categoryId = "null";
						categoryName = "null";
						// The "+" row for the income account and the "-" row for the expense
						// account share the date and comment, and their amounts cancel out when
						// summed.
						amount = "+" + transaction.getAmount();
						comment = transaction.getComment();
						if (comment == null || comment.equals(""))
							comment = "null";
						else
							comment = comment.replace(';', ':');
						String[] data = new String[7];
						
						data[0] = date;
						data[1] = accountId;
						data[2] = accountName;
						data[3] = categoryId;
						data[4] = categoryName;
						data[5] = amount;
						data[6] = comment;
						writer.writeNext(data);
						
						//Do the second account (expense)
						date = "" + transaction.getDate().toLocaleString();
						accountId = "" + expenseAccount.getId();
						accountName = expenseAccount.getName();
						categoryId = "null";
						categoryName = "null";
						amount = "-" + transaction.getAmount();
						comment = transaction.getComment();
						if (comment == null || comment.equals(""))
							comment = "null";
						else
							comment = comment.replace(';', ':');
						String[] dataSec = new String[7];
						
						dataSec[0] = date;
						dataSec[1] = accountId;
						dataSec[2] = accountName;
						dataSec[3] = categoryId;
						dataSec[4] = categoryName;
						dataSec[5] = amount;
						dataSec[6] = comment;
						
						writer.writeNext(dataSec);

					}
				}
				
				
				
				// Closing here flushes the file while still inside the try, so a write failure at
				// this point reaches the catch and returns false.
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// The cursor is closed on every exit from the try, including the early return
				// after a failed mkdir.
				if (transactionCursor != null)
					transactionCursor.close();
				try {
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Progress jumps to 50 and then 100 only after the whole file is written; nothing is
			// reported during the loop.
			mProgressBar.setProgress(50);
			
			
			mProgressBar.setProgress(100);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean status) {
			// Only a true result marks completion. Either way closeDialog then finishes the
			// activity, so it closes itself after both success and failure.
			if (status)
				mHasCompleted = true;
			closeDialog();
		}
	}

}
