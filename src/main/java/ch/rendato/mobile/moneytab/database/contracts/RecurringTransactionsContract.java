/*
 * Names the recurring transactions table, its content URI and its columns, and holds its create
 * and drop SQL. It shares the transaction columns for amount, comment, the income and expense
 * category ids, the extras and the sync fields, but it has no single date column.
 */
package ch.rendato.mobile.moneytab.database.contracts;

import android.net.Uri;

import ch.rendato.mobile.moneytab.database.MoneyTabContentProvider;

public class RecurringTransactionsContract {
	
	public static final String TABLENAME = "t_recurring_transactions";
	public static final Uri URI = Uri.parse("content://" + MoneyTabContentProvider.AUTHORITY + "/" + TABLENAME);
	public static final String C_ID = "_id";
	public static final String C_COMMENT = "comment";
	public static final String C_AMOUNT = "amount";
	/**
	 * Of the date columns only datebase is required and stored as text; datefactor and the
	 * dateinit and datewall pairs are nullable integers.
	 */
	public static final String C_DATE_BASE = "datebase";
	public static final String C_DATE_INIT_Y = "dateinity";
	public static final String C_DATE_INIT_D = "dateinitd";
	public static final String C_DATE_FACTOR = "datefactor";
	public static final String C_DATE_WALL_Y = "datewally";
	public static final String C_DATE_WALL_D = "datewalld";
	public static final String C_INCOME_CATEGORY_ID = "income_category_id";
	public static final String C_EXPENSE_CATEGORY_ID = "expense_category_id";
	public static final String C_EXTRA_1 = "extra_one";
	public static final String C_EXTRA_2 = "extra_two";
	public static final String C_SERVERUUID = "server_uuid";
	public static final String C_OWNER = "owner";
	public static final String C_MODIFIED = "modified";
	public static final String C_DELETED = "deleted";
	/**
	 * As in the transactions table, amount is required text, the category id columns are nullable
	 * integers with no foreign key, and server_uuid is unique.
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
		C_DATE_BASE+" text not null, " +
		C_DATE_FACTOR+" integer, " +
		C_DATE_INIT_Y+" integer, " +
		C_DATE_INIT_D+" integer, " +
		C_DATE_WALL_Y+" integer, " +
		C_DATE_WALL_D+" integer, " +
		C_AMOUNT+" text not null, " +
		C_EXTRA_1+" text, " +
		C_EXTRA_2+" text" +
		");";
	public static final String STATEMENT_DROP = "drop table if exists '"+TABLENAME+"';";
}
