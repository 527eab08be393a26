/*
 * Names the categories table, its content URI and its columns, and holds its create and drop SQL;
 * the provider's raw transactions query joins on C_ID and filters on C_ACCOUNT_ID from here.
 */
package ch.rendato.mobile.moneytab.database.contracts;

import android.net.Uri;

import ch.rendato.mobile.moneytab.database.MoneyTabContentProvider;

public class CategoriesContract {
	
	public static final String TABLENAME = "t_categories";
	public static final Uri URI = Uri.parse("content://" + MoneyTabContentProvider.AUTHORITY + "/" + TABLENAME);
	public static final String C_ID = "_id";
	public static final String C_NAME = "name";
	public static final String C_ICON = "icon";
	public static final String C_TYPE = "type";
	public static final String C_FAVORITE = "favorite";
	public static final String C_COMMENT = "comment";
	/**
	 * Ties each category to one account id, which the raw query compares with the requested
	 * account id.
	 */
	public static final String C_ACCOUNT_ID = "account_id";
	public static final String C_SERVERUUID = "server_uuid";
	public static final String C_OWNER = "owner";
	public static final String C_MODIFIED = "modified";
	public static final String C_DELETED = "deleted";
	/**
	 * Every column except server_uuid, owner and deleted is required, including comment and
	 * favorite, so each insert must supply them; if not exists makes a second run do nothing.
	 */
	public static final String STATEMENT_CREATE = "create table if not exists '"+TABLENAME+"' (" + 
		C_ID + " integer primary key autoincrement, " + 
		C_SERVERUUID + " text unique, " +
		C_OWNER + " text, " +
		C_MODIFIED + " text not null, " +
		C_DELETED + " text, " +
		C_ACCOUNT_ID + " integer not null, " +
		C_TYPE + " text not null,  " +
		C_ICON+" text not null, " +
		C_NAME+" text not null, " +
		C_COMMENT+" text not null, " +
		C_FAVORITE+" text not null" +
		");";
	public static final String STATEMENT_DROP = "drop table if exists '"+TABLENAME+"';";
}
