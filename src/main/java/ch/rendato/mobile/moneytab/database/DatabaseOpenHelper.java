/*
 * Creates and migrates the app's SQLite database "mtabdb" through Android's SQLiteOpenHelper. On a
 * fresh install onCreate builds the five t_ tables. On an older install onUpgrade replays each
 * version step from oldVersion+1 up to the current version in order, copying rows from the older
 * tables into their successors; the names and columns of those older tables are the constants at
 * the end of the class. It then calls onCreate so any table still missing is added. The context
 * given to the constructor is kept only so onUpgrade can report the new version to
 * SetupController, and callers get the database through open() and close it themselves.
 */
package ch.rendato.mobile.moneytab.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;
import ch.rendato.mobile.moneytab.setupstuff.SetupController;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Class to open and create a given database
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes the platform call onUpgrade on existing installs with the stored
	 * and the new number. Each number needs its own branch in the onUpgrade loop, because a
	 * version with no branch passes without any change.
	 */
	private final static int mDatabaseVersion = 4;
	/**
	 * File name under which the platform stores the database; changing it would open a new, empty
	 * database through onCreate instead of upgrading the existing one.
	 */
	private static final String mDatabaseName = "mtabdb";
	
	/**
	 * Used only by onUpgrade, which needs it to build a SetupController.
	 */
	private Context mContext = null;
	
	/**
	 * Passes a null cursor factory, so the platform's default cursors are used; nothing is opened
	 * until open() or another get...Database call.
	 */
	public DatabaseOpenHelper(Context context){
		super(context, mDatabaseName, null, mDatabaseVersion);
		this.mContext = context;
	}
	

	/**
	 * Builds the current schema: accounts, categories tied to an account by account_id,
	 * transactions carrying income_category_id and expense_category_id, templates and recurring
	 * transactions. Every statement uses "if not exists", so onUpgrade can call this method after
	 * its steps without failing on tables that step 4 already made. The sync columns server_uuid,
	 * owner, modified and deleted appear on every table except t_templates.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
    	db.execSQL("create table if not exists 't_accounts' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, name text not null, comment text, icon text not null);");
    	db.execSQL("create table if not exists 't_categories' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, account_id integer not null, type text not null,  icon text not null, name text not null, comment text not null, favorite text not null);");
    	db.execSQL("create table if not exists 't_transactions' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, income_category_id integer, expense_category_id integer, comment text, date datetime not null, amount text not null, extra_one text, extra_two text);");
    	db.execSQL("create table if not exists 't_templates' (_id integer primary key autoincrement, _slot integer not null, name text, income_category_id integer, income_category_uuid text, expense_category_id integer, expense_category_uuid text, comment text, amount text not null, extra_one text, extra_two text);");
    	db.execSQL("create table if not exists 't_recurring_transactions' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, income_category_id integer, expense_category_id integer, comment text, datebase text not null, datefactor integer, dateinity integer, dateinitd integer, datewally integer, datewalld integer, amount text not null, extra_one text, extra_two text);");
	}

	/**
	 * Step 2 rewrites the recurring transactions, step 3 changes nothing, and step 4 copies
	 * categories and transactions into the t_ tables under one new account. Example: an install at
	 * version 1 runs steps 2, 3 and 4, while one at version 3 runs only step 4.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Store the new database version for the setup
		SetupController sc = new SetupController(mContext);
		// Runs before any step, so the setup sees the new number even if a later step throws.
		sc.setNewDatabaseVersion(newVersion);
		
		// Each step relies on the tables left by the version before it, so the steps must run in
		// ascending order.
		for(int v = oldVersion+1; v<=newVersion; v++){
			if(v == 2){
				//Copy recurring transactions to new table
				db.execSQL(TABLE_RECURRING_NEW_CREATE);
				
				// Reads every row of the pre-version-2 table, which must exist here, since SQLite
				// fails a query on a missing table.
				Cursor resultCursor = db.query(TABLE_RECURRING_TRANSACTION, null, null, null, null, null, null);
				while(resultCursor.moveToNext()){
					// Every column is read as a string, including the numeric ones, and passed to
					// the new row unchanged unless the branch below adjusts it.
					String type = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_TYPE));
					String category = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_CATEGORY));
					String what = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_WHAT));
					String adday = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_ON));
					String lyear = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_LAST_YEAR));
					String lday = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_LAST_DAY));
					String comment = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_COMMENT));
					String amount = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_AMOUNT));
					
					// The interval "every" becomes multipl. Every migrated row gets admonth "-1".
					// Daily rows also get adday "-1".
					String base = "";
					String multipl = resultCursor.getString(resultCursor.getColumnIndex(TABLE_RECURRING_TRANSACTION_EVERY));
					String admonth = "-1";
					// "0" selects daily and "1" weekly; any other value of what is treated as
					// monthly.
					if(what.equals("0")){
						//Daily
						base = RecurringDate.BASE.DAILY.toString();
						adday = "-1";
					}else if(what.equals("1")){
						//Weekly
						base = RecurringDate.BASE.WEEKLY.toString();
						admonth = "-1";
						// The comparison below is against Calendar.DAY_OF_WEEK, which runs from 1
						// (Sunday) to 7 (Saturday), so an old "0" is matched against SUNDAY and
						// "6" against SATURDAY.
						adday = Integer.toString(Integer.parseInt(adday)+1);
						//Move the last used date back to the last matching day of the week
						Calendar c = Calendar.getInstance();
						int cyear = Integer.parseInt(lyear);
						int cday = Integer.parseInt(lday);
						c.set(Calendar.YEAR, cyear);
						c.set(Calendar.DAY_OF_YEAR, cday);
						// Steps back one day at a time, at most six times, and makes no change
						// when the last use already fell on the target weekday. Example: a last
						// use on a Thursday with adday 3 (Tuesday) moves back two days. The loop
						// ends only for adday values from 1 to 7.
						while(c.get(Calendar.DAY_OF_WEEK) != Integer.parseInt(adday)){
							c.add(Calendar.DAY_OF_WEEK, -1);
						}
						// Year and day are read back from the calendar because stepping back can
						// cross into the previous year, for example from day 2 to one of the last
						// days of the prior year.
						lyear = c.get(Calendar.YEAR) + "";
						lday = c.get(Calendar.DAY_OF_YEAR)+ "";
						
					}else{
						//Monthly
						base = RecurringDate.BASE.MONTHLY.toString();
						// Same shift by one as in the weekly case, so an old "14" is matched
						// against day of month 15.
						adday = Integer.toString(Integer.parseInt(adday)+1);
						//Move the last used date back to the last matching day of the month
						Calendar c = Calendar.getInstance();
						int cyear = Integer.parseInt(lyear);
						int cday = Integer.parseInt(lday);
						c.set(Calendar.YEAR, cyear);
						c.set(Calendar.DAY_OF_YEAR, cday);
						// Example: day of year 40 in a non-leap year is the 9th of the second
						// month; with adday 15 the loop walks back 25 days to day of year 15. A
						// day number that a month lacks is passed over, so adday 31 can walk back
						// through more than one month. The loop ends only for adday values from 1
						// to 31.
						while(c.get(Calendar.DAY_OF_MONTH) != Integer.parseInt(adday)){
							c.add(Calendar.DATE, -1);
						}
						lyear = c.get(Calendar.YEAR) + "";
						lday = c.get(Calendar.DAY_OF_YEAR)+ "";
					}
					
					// The column list and the values array below are in the same order, ten of
					// each; _id is left to autoincrement, so migrated rows get new ids.
					String sql = "insert into '" + TABLE_RECURRING_NEW
							+ "' (" + TABLE_RECURRING_NEW_TYPE
							+ ", " + TABLE_RECURRING_NEW_CATEGORY
							+ ", " + TABLE_RECURRING_NEW_COMMENT
							+ ", " + TABLE_RECURRING_NEW_AMOUNT
							+ ", " + TABLE_RECURRING_NEW_BASE
							+ ", " + TABLE_RECURRING_NEW_MULTIPLICATOR
							+ ", " + TABLE_RECURRING_NEW_ADDAY
							+ ", " + TABLE_RECURRING_NEW_ADMONTH
							+ ", " + TABLE_RECURRING_NEW_LAST_YEAR
							+ ", " + TABLE_RECURRING_NEW_LAST_DAY
							+ ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
					
					// Values are bound to placeholders, so quotes inside a comment do not break
					// the statement text.
					db.execSQL(sql, new String[]{type, category, comment, amount, base, 
							multipl, adday, admonth, lyear, lday});
					
				}
				// Closed before the drop below so no read remains open on the table being dropped.
				resultCursor.close();
				
				//Drop old table
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECURRING_TRANSACTION);
				
			}else if(v == 3){
				//Nothing to migrate for this version
			}else if (v == 4) {
				//Create new tables
		    	db.execSQL("create table if not exists 't_accounts' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, name text not null, comment text, icon text not null);");
		    	// These repeat onCreate's statements so the copy below has its target tables;
		    	// onCreate's later call skips them through "if not exists".
		    	db.execSQL("create table if not exists 't_categories' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, account_id integer not null, type text not null,  icon text not null, name text not null, comment text not null, favorite text not null);");
		    	db.execSQL("create table if not exists 't_transactions' (_id integer primary key autoincrement, server_uuid text unique, owner text, modified text not null, deleted text, income_category_id integer, expense_category_id integer, comment text, date datetime not null, amount text not null, extra_one text, extra_two text);");
	    	
		    	//Copy the old local data to the new local sync database
		    	
		    	//Create a standard account 
	    		Account account = new Account();
	    		// All migrated categories are attached to this one account, whose _id is set
	    		// explicitly so each category's account_id can refer to it.
	    		int accountId = 1;
	    		account.setId(accountId);
	    		account.setComment("Standard Account");
	    		account.setDeleted(null);
	    		account.setIcon("tag.png");
	    		// The Account object only carries values for the statement below; the deleted
	    		// column is filled from SyncState.STABLE in that array, not from the null set on
	    		// this object.
	    		account.setModified(SyncState.MODIFIED);
	    		account.setName("General");
	    		
	    		// server_uuid and owner are not in the column list, so they stay null on this row.
	    		final String TABLE_ACCOUNTS_INSERT = "insert into 't_accounts' (_id, comment, icon, modified, deleted, name) values (?, ?, ?, ?, ?, ? );";
	    		db.execSQL(TABLE_ACCOUNTS_INSERT, new String[]{accountId+"",
	    				account.getComment(),
	    				account.getIcon(),
	    				account.getModified().toString(),
	    				SyncState.STABLE.toString(),
	    				account.getName()
	    		});
	    		
	    		
	    		
	    		//Create the categories in the new table with an icon assignment
	    		HashMap<String, String> iconsTranslation = new HashMap<String, String>();
	    		// Maps each old icon asset path to a file name of the new icon set; the lookup
	    		// below uses the exact stored string.
	    		iconsTranslation.put("category_icons/catic_beer.png", "cup.png");
	    		iconsTranslation.put("category_icons/catic_beverage.png", "bottle.png");
	    		iconsTranslation.put("category_icons/catic_bus.png", "bus.png");
	    		iconsTranslation.put("category_icons/catic_car.png", "cars.png");
	    		iconsTranslation.put("category_icons/catic_card.png", "card.png");
	    		iconsTranslation.put("category_icons/catic_clothing.png", "tshirt.png");
	    		iconsTranslation.put("category_icons/catic_cocktail.png", "cocktail.png");
	    		iconsTranslation.put("category_icons/catic_coffee.png", "coffee.png");
	    		iconsTranslation.put("category_icons/catic_dog.png", "dog.png");
	    		iconsTranslation.put("category_icons/catic_food.png", "food.png");
	    		iconsTranslation.put("category_icons/catic_gas.png", "gas.png");
	    		iconsTranslation.put("category_icons/catic_generic.png", "tag.png");
	    		iconsTranslation.put("category_icons/catic_health.png", "aid.png");
	    		iconsTranslation.put("category_icons/catic_hobbies.png", "baseball.png");
	    		iconsTranslation.put("category_icons/catic_laptop.png", "laptop.png");
	    		iconsTranslation.put("category_icons/catic_laundry.png", "laundry.png");
	    		iconsTranslation.put("category_icons/catic_law.png", "balance.png");
	    		iconsTranslation.put("category_icons/catic_mail.png", "mail.png");
	    		iconsTranslation.put("category_icons/catic_pair.png", "people.png");
	    		iconsTranslation.put("category_icons/catic_paycheck.png", "coins.png");
	    		iconsTranslation.put("category_icons/catic_personal.png", "user.png");
	    		iconsTranslation.put("category_icons/catic_phone.png", "mobile.png");
	    		iconsTranslation.put("category_icons/catic_present.png", "gift.png");
	    		iconsTranslation.put("category_icons/catic_relationship.png", "heart.png");
	    		iconsTranslation.put("category_icons/catic_rent.png", "home.png");
	    		iconsTranslation.put("category_icons/catic_ruler.png", "rulers.png");
	    		iconsTranslation.put("category_icons/catic_shopping.png", "bag.png");
	    		iconsTranslation.put("category_icons/catic_smoking.png", "smoking.png");
	    		iconsTranslation.put("category_icons/catic_tools.png", "wrench.png");
	    		iconsTranslation.put("category_icons/catic_train.png", "train.png");
	    		iconsTranslation.put("category_icons/catic_travel.png", "airplane.png");
	    		
	    		// Reads the pre-version-4 category table row by row by position.
	    		Cursor c = db.query("category", null, null, null, null, null, null);
	    		for (int i = 0; i < c.getCount(); i++) {
	    			c.moveToPosition(i);
	    			Category category = new Category();
	    			
	    			// The old _id is kept as the new _id, so the category ids stored in old
	    			// transactions still point at the right rows after the copy.
	    			int categoryId = c.getInt(c.getColumnIndex(TABLE_CATEGORY_ID));
	    			category.setId(categoryId);
	    			category.setAccountId(accountId);
	    			String comment = c.getString(c.getColumnIndex(TABLE_CATEGORY_COMMENT));
	    			// A null or empty comment leaves the object's comment unset; the insert below
	    			// writes "" when getComment() returns null, as t_categories.comment is
	    			// declared not null.
	    			if (comment != null && !comment.equals("")) {
	    				category.setComment(comment);
	    			}
	    			category.setDeleted(SyncState.STABLE);
	    			// Every migrated category becomes a favorite, stored as the text "true"; the
	    			// old favorite column is not read.
	    			category.setFavorite(true);
	    			category.setModified(SyncState.MODIFIED);
	    			String name = c.getString(c.getColumnIndex(TABLE_CATEGORY_NAME));
	    			category.setName(name);
	    			// Enum.valueOf needs the stored text to be exactly a CategoryType constant
	    			// name and otherwise throws IllegalArgumentException, which propagates out of
	    			// onUpgrade.
	    			CategoryType type = CategoryType.valueOf(c.getString(c.getColumnIndex(TABLE_CATEGORY_TYPE)));
	    			category.setType(type);
	    			String oldicon = c.getString(c.getColumnIndex(TABLE_CATEGORY_ICON));
	    			String icon = iconsTranslation.get(oldicon);
	    			// Any old icon path missing from the map gets "bug.png".
	    			if(icon == null){
	    				icon = "bug.png";
	    			}
	    			category.setIcon(icon);
	    			
	    			// Values follow the column order of this statement, not the order of the
	    			// table; the trailing comma in the array initializer adds no element.
	    			final String TABLE_CATEGORY_INSERT = "insert into 't_categories' (_id, account_id, comment, deleted, favorite, icon, modified, name, type) values (?, ?, ?, ?, ?, ?, ?, ?, ? );";
	    			db.execSQL(TABLE_CATEGORY_INSERT, new String[]{category.getId()+"",
	    					category.getAccountId()+"",
	    					category.getComment()==null?"":category.getComment(),
	    					category.getDeleted().toString(),
	    					category.isFavorite()+"",
	    					category.getIcon(),
	    					category.getModified().toString(),
	    					category.getName(),
	    					category.getType().toString(),
	    			});
	    		} 	
	    		c.close();
	    		
	    		//Create the transactions in the new table
	    		c = db.query("transactions", null, null, null, null, null, null);
	    		for (int i = 0; i < c.getCount(); i++) {
	    			c.moveToPosition(i);
	    			Transaction transaction = new Transaction();
	    			
	    			// Like the categories, each transaction keeps its old _id.
	    			int id = c.getInt(c.getColumnIndex(TABLE_TRANSACTION_ID));
	    			transaction.setId(id);
	    			int categoryId = c.getInt(c.getColumnIndex(TABLE_TRANSACTION_CATEGORY));
	    			String typestr = c.getString(c.getColumnIndex(TABLE_TRANSACTION_TYPE));
	    			// The old single category column is split by type: "INCOME" fills
	    			// income_category_id and any other text fills expense_category_id. The other
	    			// column receives whatever the Transaction object holds for it, converted to
	    			// text.
	    			if(typestr.equals("INCOME")){
	    				transaction.setIncomeCategoryId(categoryId);
	    			}else{
	    				transaction.setExpenseCategoryId(categoryId);
	    			}
	    			String amount = c.getString(c.getColumnIndex(TABLE_TRANSACTION_AMOUNT));
	    			transaction.setAmount(amount);
	    			String comment = c.getString(c.getColumnIndex(TABLE_TRANSACTION_COMMENT));
	    			if(comment != null && !comment.equals("")){
	    				transaction.setComment(comment);
	    			}
	    			// Old dates are parsed as epoch milliseconds; a value that fails to parse,
	    			// null included, leaves date at new Date(), the moment of the upgrade.
	    			String datestr = c.getString(c.getColumnIndex(TABLE_TRANSACTION_DATE));
	    			Date date = new Date();
	    			try {
	    			   long epoch = Long.parseLong(datestr);
	    			   date.setTime(epoch);
	    			} catch (Exception e) {
	    			}
	    			transaction.setDate(date);
	    			transaction.setDeleted(SyncState.STABLE);
	    			transaction.setModified(SyncState.MODIFIED);
	    			
	    			final String TABLE_TRANSACTION_INSERT = "insert into 't_transactions' (_id, amount, comment, date, deleted, expense_category_id, income_category_id, modified) values (?, ?, ?, ?, ?, ?, ?, ? );";
	    			// The date is written back as epoch-millisecond text, the same form in which
	    			// the old column was read.
	    			db.execSQL(TABLE_TRANSACTION_INSERT, new String[]{transaction.getId()+"",
	    					transaction.getAmount(),
	    					transaction.getComment()==null?"":transaction.getComment(),
	    					transaction.getDate().getTime()+"",
	    					transaction.getDeleted().toString(),
	    					transaction.getExpenseCategoryId()+"",
	    					transaction.getIncomeCategoryId()+"",
	    					transaction.getModified().toString(),
	    			});
	    		}
	    		c.close();
	    		
			}
		}

		//And create new ones which are always up to date with the new version
    	onCreate(db);
	}
	
	/** Open the database. You have to close it by yourself
	 * @return return the open database
	 */
	public SQLiteDatabase open(){
		// The first call on a helper runs onCreate, or onUpgrade when the stored version is lower
		// than mDatabaseVersion, so it can take a while on an old install; it throws if the
		// database cannot be opened for writing.
		return getWritableDatabase();
	}
	

	
	//Define the database tables
	
	public static final String TABLE_TRANSACTION = "transactions";
	/**
	 * Column names of the pre-version-4 transactions table, read by step 4 of onUpgrade.
	 */
	public static final String TABLE_TRANSACTION_ID = "_id";
	public static final String TABLE_TRANSACTION_TYPE = "type";
	public static final String TABLE_TRANSACTION_CATEGORY = "category";
	public static final String TABLE_TRANSACTION_DATE = "date";
	public static final String TABLE_TRANSACTION_COMMENT = "comment";
	public static final String TABLE_TRANSACTION_AMOUNT = "amount";
	/**
	 * Old schema with one category column plus a type column, which step 4 splits into income and
	 * expense ids.
	 */
	private static final String TABLE_TRANSACTION_CREATE = "create table if not exists '" + TABLE_TRANSACTION
			+ "' (" + TABLE_TRANSACTION_ID + " integer primary key autoincrement, "
			+ TABLE_TRANSACTION_TYPE + " text not null, "
			+ " " + TABLE_TRANSACTION_CATEGORY + " integer not null, "
			+ TABLE_TRANSACTION_DATE + " datetime not null, "
			+ TABLE_TRANSACTION_COMMENT + " text, "
			+ TABLE_TRANSACTION_AMOUNT + " text not null);";
	@SuppressWarnings("unused")
	private static final String TABLE_TRANSACTION_DROP = "drop table if exists '" + TABLE_TRANSACTION + "';";
	
	/**
	 * Step 4 queries this table under the same name written as a literal, so renaming this
	 * constant alone does not change what is read.
	 */
	public static final String TABLE_CATEGORY = "category";
	public static final String TABLE_CATEGORY_ID = "_id";
	public static final String TABLE_CATEGORY_TYPE = "type";
	public static final String TABLE_CATEGORY_ICON = "icon";
	public static final String TABLE_CATEGORY_NAME = "name";
	public static final String TABLE_CATEGORY_COMMENT = "comment";
	public static final String TABLE_CATEGORY_FAVORITE = "favorite";
	/**
	 * favorite here is text, but step 4 ignores it and marks every category as a favorite.
	 */
	private static final String TABLE_CATEGORY_CREATE = "create table if not exists '" + TABLE_CATEGORY
			+ "' (" + TABLE_CATEGORY_ID + " integer primary key autoincrement, "
			+ TABLE_CATEGORY_TYPE + " text not null, "
			+ " " + TABLE_CATEGORY_ICON + " text not null, "
			+ TABLE_CATEGORY_NAME + " text not null, "
			+ TABLE_CATEGORY_COMMENT + " text not null, "
			+ TABLE_CATEGORY_FAVORITE + " text not null);";
	private static final String TABLE_CATEGORY_DROP = "drop table if exists '" + TABLE_CATEGORY + "';";
	
	public static final String TABLE_TRANSACTION_TEMPLATE = "transaction_template";
	public static final String TABLE_TRANSACTION_TEMPLATE_ID = "_id";
	public static final String TABLE_TRANSACTION_TEMPLATE_SLOT = "slot";
	public static final String TABLE_TRANSACTION_TEMPLATE_NAME = "name";
	public static final String TABLE_TRANSACTION_TEMPLATE_TYPE = "type";
	public static final String TABLE_TRANSACTION_TEMPLATE_CATEGORY = "category";
	public static final String TABLE_TRANSACTION_TEMPLATE_COMMENT = "comment";
	public static final String TABLE_TRANSACTION_TEMPLATE_AMOUNT = "amount";
	public static final String TABLE_TRANSACTION_TEMPLATE_DATE = "date";
	/**
	 * slot is unique here, so at most one template exists per slot value; t_templates keeps it as
	 * _slot without the unique constraint.
	 */
	private static final String TABLE_TRANSACTION_TEMPLATE_CREATE = "create table if not exists '" + TABLE_TRANSACTION_TEMPLATE
			+ "' (" + TABLE_TRANSACTION_TEMPLATE_ID + " integer primary key autoincrement, "
			+ TABLE_TRANSACTION_TEMPLATE_TYPE + " text, "
			+ " " + TABLE_TRANSACTION_TEMPLATE_NAME + " text, "
			+ TABLE_TRANSACTION_TEMPLATE_SLOT + " integer unique not null, "
			+ TABLE_TRANSACTION_TEMPLATE_CATEGORY + " integer, "
			+ TABLE_TRANSACTION_TEMPLATE_DATE + " text, "
			+ TABLE_TRANSACTION_TEMPLATE_COMMENT + " text, "
			+ TABLE_TRANSACTION_TEMPLATE_AMOUNT + " text);";
	private static final String TABLE_TRANSACTION_TEMPLATE_DROP = "drop table if exists '" + TABLE_TRANSACTION_TEMPLATE + "';";

	/**
	 * Table written by step 2; onCreate does not create it, so only installs upgraded through step
	 * 2 have it.
	 */
	public static final String TABLE_RECURRING_NEW = "rectransnew";
	public static final String TABLE_RECURRING_NEW_ID = "_id";
	public static final String TABLE_RECURRING_NEW_TYPE = "type";
	public static final String TABLE_RECURRING_NEW_CATEGORY = "category";
	public static final String TABLE_RECURRING_NEW_COMMENT = "comment";
	public static final String TABLE_RECURRING_NEW_AMOUNT = "amount";
	/**
	 * base holds a RecurringDate.BASE name; multipl, adday, admonth, lastyear and lastday are
	 * numbers stored as text, with "-1" where step 2 gives the base no day or month.
	 */
	public static final String TABLE_RECURRING_NEW_BASE = "base";
	public static final String TABLE_RECURRING_NEW_MULTIPLICATOR = "multipl";
	public static final String TABLE_RECURRING_NEW_ADDAY ="adday";
	public static final String TABLE_RECURRING_NEW_ADMONTH ="admonth";
	public static final String TABLE_RECURRING_NEW_LAST_YEAR ="lastyear";
	public static final String TABLE_RECURRING_NEW_LAST_DAY ="lastday";
	private static final String TABLE_RECURRING_NEW_CREATE = "create table if not exists '" + TABLE_RECURRING_NEW
			+ "' (" + TABLE_RECURRING_NEW_ID + " integer primary key autoincrement, "
			+ TABLE_RECURRING_NEW_TYPE + " text not null, "
			+ " " + TABLE_RECURRING_NEW_CATEGORY + " integer not null, "
			+ TABLE_RECURRING_NEW_COMMENT + " text, "
			+ TABLE_RECURRING_NEW_AMOUNT + " text not null, "
			+ TABLE_RECURRING_NEW_BASE + " text not null, "
			+ TABLE_RECURRING_NEW_MULTIPLICATOR + " text not null, "
			+ TABLE_RECURRING_NEW_ADDAY + " text not null, "
			+ TABLE_RECURRING_NEW_ADMONTH + " text not null, "
			+ TABLE_RECURRING_NEW_LAST_YEAR + " text not null, "
			+ TABLE_RECURRING_NEW_LAST_DAY + " text not null);";
	@SuppressWarnings("unused")
	private static final String TABLE_RECURRING_NEW_DROP = "drop table if exists '" + TABLE_RECURRING_NEW + "';";
	
	
	//Table of the recurring transactions before version 2, read by the migration
	public static final String TABLE_RECURRING_TRANSACTION = "rectransactions";
	/**
	 * every, what and onthe hold the interval count, interval kind and day index that step 2 turns
	 * into multipl, base and adday.
	 */
	public static final String TABLE_RECURRING_TRANSACTION_ID = "_id";
	public static final String TABLE_RECURRING_TRANSACTION_TYPE = "type";
	public static final String TABLE_RECURRING_TRANSACTION_CATEGORY = "category";
	public static final String TABLE_RECURRING_TRANSACTION_EVERY = "every";
	public static final String TABLE_RECURRING_TRANSACTION_WHAT = "what";
	public static final String TABLE_RECURRING_TRANSACTION_ON = "onthe";
	public static final String TABLE_RECURRING_TRANSACTION_LAST_YEAR = "lastusedyear";
	public static final String TABLE_RECURRING_TRANSACTION_LAST_DAY = "lastusedday";
	public static final String TABLE_RECURRING_TRANSACTION_COMMENT = "comment";
	public static final String TABLE_RECURRING_TRANSACTION_AMOUNT = "amount";
	/**
	 * All columns except comment are not null, which step 2 depends on when it parses onthe,
	 * lastusedyear and lastusedday as integers for weekly and monthly rows.
	 */
	private static final String TABLE_RECURRING_TRANSACTION_CREATE = "create table if not exists '" + TABLE_RECURRING_TRANSACTION
			+ "' (" + TABLE_RECURRING_TRANSACTION_ID + " integer primary key autoincrement, "
			+ TABLE_RECURRING_TRANSACTION_TYPE + " text not null, "
			+ " " + TABLE_RECURRING_TRANSACTION_CATEGORY + " integer not null, "
			+ TABLE_RECURRING_TRANSACTION_EVERY + " text not null, "
			+ TABLE_RECURRING_TRANSACTION_WHAT + " text not null, "
			+ TABLE_RECURRING_TRANSACTION_ON + " text not null, "
			+ TABLE_RECURRING_TRANSACTION_LAST_YEAR + " text not null, "
			+ TABLE_RECURRING_TRANSACTION_LAST_DAY + " text not null, "
			+ TABLE_RECURRING_TRANSACTION_COMMENT + " text, "
			+ TABLE_RECURRING_TRANSACTION_AMOUNT + " text not null);";
	@SuppressWarnings("unused")
	private static final String TABLE_RECURRING_TRANSACTION_DROP = "drop table if exists '" + TABLE_RECURRING_TRANSACTION + "';";
}
