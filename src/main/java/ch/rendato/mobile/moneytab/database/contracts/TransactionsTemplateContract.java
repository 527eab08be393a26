/*
 * Names the transaction templates table, its content URI and its columns, and holds its create and
 * drop SQL. Unlike the other tables it has no server_uuid, owner, modified or deleted columns, and
 * it stores each category both by local id and by uuid.
 */
package ch.rendato.mobile.moneytab.database.contracts;

import android.net.Uri;

import ch.rendato.mobile.moneytab.database.MoneyTabContentProvider;

public class TransactionsTemplateContract {
	
	public static final String TABLENAME = "t_templates";
	public static final Uri URI = Uri.parse("content://" + MoneyTabContentProvider.AUTHORITY + "/" + TABLENAME);
	public static final String C_ID = "_id";
	/**
	 * Required integer; nothing in the schema makes it unique, so two templates may share a slot.
	 */
	public static final String C_SLOT = "_slot";
	public static final String C_COMMENT = "comment";
	public static final String C_AMOUNT = "amount";
	public static final String C_NAME = "name";
	public static final String C_INCOME_CATEGORY_ID = "income_category_id";
	public static final String C_INCOME_CATEGORY_UUID = "income_category_uuid";
	public static final String C_EXPENSE_CATEGORY_ID = "expense_category_id";
	public static final String C_EXPENSE_CATEGORY_UUID = "expense_category_uuid";
	public static final String C_EXTRA_1 = "extra_one";
	public static final String C_EXTRA_2 = "extra_two";
	public static final String STATEMENT_CREATE = "create table if not exists '"+TABLENAME+"' (" + 
		C_ID + " integer primary key autoincrement, " + 
		C_SLOT + " integer not null, " +
		C_NAME +" text, " +
		C_INCOME_CATEGORY_ID+" integer, " +
		C_INCOME_CATEGORY_UUID+" text, " +
		C_EXPENSE_CATEGORY_ID+" integer, " +
		C_EXPENSE_CATEGORY_UUID+" text, " +
		C_COMMENT+" text, " +
		C_AMOUNT+" text not null, " +
		C_EXTRA_1+" text, " +
		C_EXTRA_2+" text" +
		");";
	/**
	 * Both statements use if exists or if not exists, so running either one twice has no further
	 * effect.
	 */
	public static final String STATEMENT_DROP = "drop table if exists '"+TABLENAME+"';";
	
}
