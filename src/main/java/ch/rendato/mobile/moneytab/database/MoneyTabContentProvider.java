/*
 * Exposes the app's SQLite tables for accounts, categories, transactions, transaction templates
 * and recurring transactions to content resolvers under one authority. A static UriMatcher turns
 * each incoming URI into a match code, and every operation switches on that code to pick its
 * table, throwing IllegalArgumentException for any URI it does not handle. onCreate builds the
 * DatabaseOpenHelper that all four operations share, so it must run before them. Writes notify
 * observers when they finish and query cursors watch the requested URI, so open cursors can
 * refresh. The t_transactions_raw path is read-only and runs a joined query of transactions
 * against categories for one account.
 */
package ch.rendato.mobile.moneytab.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import ch.rendato.mobile.moneytab.database.contracts.AccountsContract;
import ch.rendato.mobile.moneytab.database.contracts.CategoriesContract;
import ch.rendato.mobile.moneytab.database.contracts.RecurringTransactionsContract;
import ch.rendato.mobile.moneytab.database.contracts.TransactionsContract;
import ch.rendato.mobile.moneytab.database.contracts.TransactionsTemplateContract;
import ch.rendato.mobile.moneytab.enums.SyncState;

public class MoneyTabContentProvider extends ContentProvider {
	
	public static final String AUTHORITY = "ch.rendato.mobile.moneytab.db.MoneyTabContentProvider";
	
	private static final int MATCH_ACCOUNTS = 1;
	private static final int MATCH_CATEGORIES = 2;
	private static final int MATCH_TRANSACTIONS = 3;
	private static final int MATCH_TRANSACTION_TEMPLATES = 4;
	private static final int MATCH_TRANSACTIONS_RAW = 5;
	private static final int MATCH_RECURRING_TRANSACTIONS = 6;
	/**
	 * Only exact AUTHORITY/<table name> paths are registered, with no id segment, so a URI such as
	 * .../t_accounts/12 yields NO_MATCH and each operation rejects it.
	 */
	private static final UriMatcher mUriMatcher;
	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, CategoriesContract.TABLENAME, MATCH_CATEGORIES);
		mUriMatcher.addURI(AUTHORITY, AccountsContract.TABLENAME, MATCH_ACCOUNTS);
		mUriMatcher.addURI(AUTHORITY, TransactionsContract.TABLENAME, MATCH_TRANSACTIONS);
		mUriMatcher.addURI(AUTHORITY, TransactionsContract.TABLENAME_RAW, MATCH_TRANSACTIONS_RAW);
		mUriMatcher.addURI(AUTHORITY, TransactionsTemplateContract.TABLENAME, MATCH_TRANSACTION_TEMPLATES);
		mUriMatcher.addURI(AUTHORITY, RecurringTransactionsContract.TABLENAME, MATCH_RECURRING_TRANSACTIONS);
	}
	
	private DatabaseOpenHelper mDbOpenHelper;
	
	/**
	 * Removes the rows of the matched table that fit selection and returns the row count from
	 * SQLiteDatabase.delete; the raw transactions path has no case here, so it falls to default
	 * and throws.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = "";
		int deletedRows = 0;
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		
		switch (mUriMatcher.match(uri)) {
		
			case MATCH_CATEGORIES:
				tableName = CategoriesContract.TABLENAME;
				deletedRows = db.delete(tableName, selection, selectionArgs);
				break;

			case MATCH_ACCOUNTS:
				tableName = AccountsContract.TABLENAME;
				deletedRows = db.delete(tableName, selection, selectionArgs);
				break;

			case MATCH_TRANSACTIONS:
				tableName = TransactionsContract.TABLENAME;
				deletedRows = db.delete(tableName, selection, selectionArgs);
				break;

			case MATCH_TRANSACTION_TEMPLATES:
				tableName = TransactionsTemplateContract.TABLENAME;
				deletedRows = db.delete(tableName, selection, selectionArgs);
				break;

			case MATCH_RECURRING_TRANSACTIONS:
				tableName = RecurringTransactionsContract.TABLENAME;
				deletedRows = db.delete(tableName, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Nope. Unknown URI " + uri);
		}
		// Observers of the request URI are notified on every matched URI, even when zero rows were
		// deleted; an unknown URI has already thrown before this line.
		getContext().getContentResolver().notifyChange(uri, null);
		return deletedRows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		long rowId = -1;
		
		switch(mUriMatcher.match(uri)) {
		
			case MATCH_CATEGORIES:
				// SQLiteDatabase.insert returns -1 when the row could not be written, so a
				// positive id is taken as success.
				rowId = mDbOpenHelper.getWritableDatabase().insert(CategoriesContract.TABLENAME, null, values);
				if(rowId > 0){
					Uri eventUri = ContentUris.withAppendedId(CategoriesContract.URI, rowId);
					getContext().getContentResolver().notifyChange(eventUri, null);
					return eventUri;
				}
				break;
				
			case MATCH_ACCOUNTS:
				rowId = mDbOpenHelper.getWritableDatabase().insert(AccountsContract.TABLENAME, null, values);
				// Accounts test for -1 rather than a positive id, so here every id other than -1
				// counts as success.
				if(rowId != -1){
					Uri eventUri = ContentUris.withAppendedId(AccountsContract.URI, rowId);
					getContext().getContentResolver().notifyChange(eventUri, null);
					return eventUri;
				}
				break;

			case MATCH_TRANSACTIONS:
				rowId = mDbOpenHelper.getWritableDatabase().insert(TransactionsContract.TABLENAME, null, values);
				if(rowId > 0){
					Uri eventUri = ContentUris.withAppendedId(TransactionsContract.URI, rowId);
					getContext().getContentResolver().notifyChange(eventUri, null);
					return eventUri;
				}
				break;
				
			case MATCH_TRANSACTION_TEMPLATES:
				rowId = mDbOpenHelper.getWritableDatabase().insert(TransactionsTemplateContract.TABLENAME, null, values);
				if(rowId > 0){
					Uri eventUri = ContentUris.withAppendedId(TransactionsTemplateContract.URI, rowId);
					getContext().getContentResolver().notifyChange(eventUri, null);
					return eventUri;
				}
				break;

			case MATCH_RECURRING_TRANSACTIONS:
				rowId = mDbOpenHelper.getWritableDatabase().insert(RecurringTransactionsContract.TABLENAME, null, values);
				if(rowId > 0){
					Uri eventUri = ContentUris.withAppendedId(RecurringTransactionsContract.URI, rowId);
					getContext().getContentResolver().notifyChange(eventUri, null);
					return eventUri;
				}
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}//end switch
		// Reached only after a failed insert, since each success returns inside its case and
		// unknown URIs throw in default.
		throw new SQLException("Failed to insert row into " + uri.toString());
	}

	/**
	 * Only builds the helper; returning true reports that the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		mDbOpenHelper = new DatabaseOpenHelper(getContext());
		return true;
	}

	/**
	 * Table paths pass projection, selection, selectionArgs and sortOrder straight through to a
	 * query on that one table; the raw transactions path builds its own joined query and returns
	 * early.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		// Strict mode makes the builder validate the caller's selection so it stays within its own
		// parentheses and cannot alter the where clause appended for the raw path.
		qBuilder.setStrict(true);
		
		Cursor c;
		
		switch(mUriMatcher.match(uri)) {
		
			case MATCH_CATEGORIES:
				qBuilder.setTables(CategoriesContract.TABLENAME);
				break;
				
			case MATCH_ACCOUNTS:
				qBuilder.setTables(AccountsContract.TABLENAME);
				break;
				
			case MATCH_TRANSACTIONS:
				qBuilder.setTables(TransactionsContract.TABLENAME);
				break;
				
			case MATCH_TRANSACTION_TEMPLATES:
				qBuilder.setTables(TransactionsTemplateContract.TABLENAME);
				break;
				
			case MATCH_RECURRING_TRANSACTIONS:
				qBuilder.setTables(RecurringTransactionsContract.TABLENAME);
				break;
				
			// Joined query for the transactions touching one account. The account id travels in
			// projection[0], not in the selection. The caller's selectionArgs are ignored.
			case MATCH_TRANSACTIONS_RAW:
				// initialize variables and query string
				SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
				String whereClause = "";
				int accountId = 0;
				// One argument for each ? in the where clause below, all set to the same account
				// id, e.g. projection {"7"} gives {"7","7","7","7"}.
				String[] arguments = new String[4];
				
				// get account id
				try {
					// A null or empty projection, or a first entry that is not an integer, throws
					// here and is rethrown as IllegalArgumentException.
					accountId = Integer.parseInt(projection[0]);
				} catch (Exception e) {
					throw new IllegalArgumentException("This raw query requires you to pass an accounts id via the projection parameter");
				}
				
				// check id property
				if(accountId <= 0){
					// Only positive ids pass.
					throw new IllegalArgumentException("accountId " + accountId + " is not a valid id");
				}
				
				// create array with arguments
				for(int i =0; i<arguments.length; i++){
					arguments[i] = accountId + "";
				}
				
				// this is a pretty wide raw query
				whereClause = "("+TransactionsContract.TABLENAME+
						"."+TransactionsContract.C_DELETED+" != '"+SyncState.DELETED.toString()+"') AND (" +

						// inner join categories
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_INCOME_CATEGORY_ID+" = "+
						CategoriesContract.TABLENAME+"."+CategoriesContract.C_ID+" AND "+
						CategoriesContract.TABLENAME+"."+CategoriesContract.C_ACCOUNT_ID+" = ? AND "+
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_EXPENSE_CATEGORY_ID+" = -1 OR "+

						TransactionsContract.TABLENAME+"."+TransactionsContract.C_EXPENSE_CATEGORY_ID+" = "+
						CategoriesContract.TABLENAME+"."+CategoriesContract.C_ID+" AND "+
						CategoriesContract.TABLENAME+"."+CategoriesContract.C_ACCOUNT_ID+" = ? AND "+
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_INCOME_CATEGORY_ID+" = -1 OR "+

						// transactions between different accounts
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_EXPENSE_CATEGORY_ID+" >= 0 AND " +
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_INCOME_CATEGORY_ID+" >= 0 AND " +
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_EXPENSE_CATEGORY_ID+" = ? OR "+
						
						// transaction between different accounts
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_EXPENSE_CATEGORY_ID+" >= 0 AND " +
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_INCOME_CATEGORY_ID+" >= 0 AND " +
						TransactionsContract.TABLENAME+"."+TransactionsContract.C_INCOME_CATEGORY_ID + " = ?" +
						")";
				
				// The where clause relies on AND binding tighter than OR: inside its parentheses
				// are four alternatives, an income row whose income category belongs to the
				// account and whose expense category is -1, the mirrored expense row, and two rows
				// with both category ids at 0 or more whose expense or income column equals the
				// account id. Because SQL comparison with NULL is never true, a row passes only if
				// its deleted column is non-null and differs from the DELETED state. Listing both
				// tables forms a cross join, so an empty categories table yields no rows at all.
				qBuilder.setTables(TransactionsContract.TABLENAME + ", " + CategoriesContract.TABLENAME);
				// The last two alternatives do not reference categories, so each such transaction
				// pairs with every category row; DISTINCT over t_transactions.* collapses those
				// copies into one.
				qBuilder.setDistinct(true);
				// The builder ANDs the caller's selection after this clause, but selectionArgs are
				// replaced by the four account ids, so that selection cannot carry ? placeholders
				// of its own.
				qBuilder.appendWhere(whereClause);
				
				// get selection query and add it
				c = qBuilder.query(db, new String[] { TransactionsContract.TABLENAME + ".*" },
						selection, arguments, null, null, sortOrder);
				// Cursors from the raw path watch the raw URI itself, not the transactions URI.
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}//end switch
		
		// Reached only by the single-table cases, which set the table and break.
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		
		c =  qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// delete and update notify on their request URI, so a change made through the same table
		// URI reaches this cursor.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Mirrors delete: updates the matched table's rows with values and returns the count; the raw
	 * path and unknown URIs throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		String tableName = "";
		int updatedRows = 0;
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		
		switch (mUriMatcher.match(uri)) {
		
			case MATCH_CATEGORIES:
			
				tableName = CategoriesContract.TABLENAME;
				updatedRows = db.update(tableName, values, selection, selectionArgs);
				break;
				
			case MATCH_ACCOUNTS:
				
				tableName = AccountsContract.TABLENAME;
				updatedRows = db.update(tableName, values, selection, selectionArgs);
				break;
				
			case MATCH_TRANSACTIONS:
				
				tableName = TransactionsContract.TABLENAME;
				updatedRows = db.update(tableName, values, selection, selectionArgs);
				break;
				
			case MATCH_TRANSACTION_TEMPLATES:
				
				tableName = TransactionsTemplateContract.TABLENAME;
				updatedRows = db.update(tableName, values, selection, selectionArgs);
				break;
				
			case MATCH_RECURRING_TRANSACTIONS:
				
				tableName = RecurringTransactionsContract.TABLENAME;
				updatedRows = db.update(tableName, values, selection, selectionArgs);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}//end switch
		// Notifies on the request URI even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return updatedRows;
	}

}
