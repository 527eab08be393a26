/*
 * Names the transactions table, its content URI and its columns, and holds its create and drop
 * SQL. It also names a second path, t_transactions_raw, which the provider maps to a read-only
 * joined query instead of a table.
 */
package ch.rendato.mobile.moneytab.database.contracts;

import android.net.Uri;

import ch.rendato.mobile.moneytab.database.MoneyTabContentProvider;

public class TransactionsContract {
	
	public static final String TABLENAME = "t_transactions";
	public static final Uri URI = Uri.parse("content://" + MoneyTabContentProvider.AUTHORITY + "/" + TABLENAME);
	/**
	 * No table is created under this name; only query accepts URI_RAW, and it expects the account
	 * id as the first projection entry.
	 */
	public static final String TABLENAME_RAW = "t_transactions_raw";
	public static final Uri URI_RAW = Uri.parse("content://" + MoneyTabContentProvider.AUTHORITY + "/" + TABLENAME_RAW);
	public static final String C_ID = "_id";
	public static final String C_COMMENT = "comment";
	public static final String C_AMOUNT = "amount";
	public static final String C_DATE = "date";
	/**
	 * The provider's raw query reads -1 in one category column as that side being absent, and
	 * values of 0 or more in both as a row whose category columns are compared directly with the
	 * account id.
	 */
	public static final String C_INCOME_CATEGORY_ID = "income_category_id";
	public static final String C_EXPENSE_CATEGORY_ID = "expense_category_id";
	public static final String C_EXTRA_1 = "extra_one";
	public static final String C_EXTRA_2 = "extra_two";
	public static final String C_SERVERUUID = "server_uuid";
	public static final String C_OWNER = "owner";
	public static final String C_MODIFIED = "modified";
	public static final String C_DELETED = "deleted";
	/**
	 * date is declared datetime, which SQLite gives numeric affinity, while amount is required
	 * text.
	 */
	public static final String STATEMENT_CREATE = "create table if not exists '"+TABLENAME+"' (" + 
		C_ID + " integer primary key autoincrement, " + 
		C_SERVERUUID + " text unique, " +
		C_OWNER + " text, " +
		C_MODIFIED + " text not null, " +
		C_DELETED + " text, " +
		C_INCOME_CATEGORY_ID+" integer, " +
		C_EXPENSE_CATEGORY_ID+" integer, " +
		C_COMMENT+" text, " +
		C_DATE+" datetime not null, " +
		C_AMOUNT+" text not null, " +
		C_EXTRA_1+" text, " +
		C_EXTRA_2+" text" +
		");";
	public static final String STATEMENT_DROP = "drop table if exists '"+TABLENAME+"';";
}
