/*
 * Names the accounts table, its content URI and its columns, and holds the SQL to create and drop
 * it; the provider's UriMatcher and its callers use these constants to address the table.
 */
package ch.rendato.mobile.moneytab.database.contracts;

import android.net.Uri;

import ch.rendato.mobile.moneytab.database.MoneyTabContentProvider;

public class AccountsContract {
	
	public static final String TABLENAME = "t_accounts";
	public static final Uri URI = Uri.parse("content://" + MoneyTabContentProvider.AUTHORITY + "/" + TABLENAME);
	public static final String C_ID = "_id";
	public static final String C_NAME = "name";
	public static final String C_COMMENT = "comment";
	public static final String C_ICON = "icon";
	public static final String C_SERVERUUID = "server_uuid";
	public static final String C_OWNER = "owner";
	public static final String C_MODIFIED = "modified";
	public static final String C_DELETED = "deleted";
	/**
	 * Only the key, modified, name and icon are required; server_uuid is unique, though SQLite
	 * still allows several rows where it is null.
	 */
	public static final String STATEMENT_CREATE = "create table if not exists '"+TABLENAME+"' (" + 
		C_ID + " integer primary key autoincrement, " + 
		C_SERVERUUID + " text unique, " +
		C_OWNER + " text, " +
		C_MODIFIED + " text not null, " +
		C_DELETED + " text, " +
		C_NAME+" text not null, " +
		C_COMMENT+" text, " +
		C_ICON+" text not null);";
	
	public static final String STATEMENT_DROP = "drop table if exists '"+TABLENAME+"';";
}
