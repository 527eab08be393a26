/*
 * Shows a list of transactions grouped by period (today, this week, last week, this month, last
 * month, older), for one account or for all of them. The constructor starts a background query
 * right away. The query returns one cursor per non-empty period, plus maps of accounts and
 * categories keyed by id. On the UI thread these results replace the adapter's fields, and the
 * previous cursors are closed. The group and child methods then read rows straight from the cursor
 * at each group index. Each row reports a long click with its transaction id, and each data
 * refresh notifies an optional listener.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.dateutils.DateProvider;
import ch.rendato.mobile.moneytab.dateutils.DateRange;
import ch.rendato.mobile.moneytab.enums.DateRangeIdentifier;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnViewLatestItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.util.Amount;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewLatestAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener {

	/**
	 * Holds one open cursor per displayed group. It starts empty, so getGroupCount returns 0 until
	 * the first query has finished.
	 */
	private ArrayList<Cursor> mCursors = new ArrayList<Cursor>();
	/**
	 * Parallel to mCursors, so index i in both lists belongs to the same group. It stays null
	 * until the first query ends, but it is never indexed before then because there are no groups
	 * yet.
	 */
	private ArrayList<DateRange> mDateRanges;
	private Context mContext;
	private LayoutInflater mInflater;
	private HashMap<Integer, Category> mCategories  = new HashMap<Integer, Category>();
	private HashMap<Integer, Account> mAccounts = new HashMap<Integer, Account>();
	/**
	 * A single Amount instance shared by every row; getChildView must call setAmount before
	 * getDisplayableAmount for each row.
	 */
	private Amount mAmount;
	private int mSelector; 
	private MoneyNowDatabase mDb;
	/**
	 * An id of -1 selects transactions of all accounts with deleted ones hidden; any other value
	 * uses the account-filtered query.
	 */
	private int mAccountId = -1;
	private OnViewLatestItemLongClickedListener mOnViewLatestItemClickedListener;
	private OnDatasetChangedListener mOnViewLatestDatasetChangedListener;
	private boolean mIsSyncEnabled = true;
	
	public ViewLatestAdapter(Context context, int accountId) {
		mContext = context;
		mAmount = new Amount(mContext);
		mAccountId = accountId;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelector = R.drawable.selector_yellow;
		mDb = new MoneyNowDatabase();
		// find out if sync is enabled in order to disable some views if necessary
		Preferences preferences = new Preferences(mContext);
		// When cloud sync is off, getChildView hides both the syncing progress bar and the
		// not-in-sync icon on every row.
		if (!preferences.isCloudSyncEnabled())
			mIsSyncEnabled = false;
		// Data is loaded asynchronously, so the list is empty until onPostExecute runs.
		asyncQuery();
	}
	
	/**
	 * Each call starts a new task. Whichever task finishes last leaves its results in the adapter,
	 * and the cursors it replaced are closed.
	 */
	public void asyncQuery() {
		InnerTask innerTask = new InnerTask();
		innerTask.execute(mAccountId);
	}
	
	/**
	 * Runs the queries in doInBackground, off the UI thread. It hands back an Object array holding
	 * the cursors, the ranges, the account map and the category map, in that order. onPostExecute
	 * depends on those four positions.
	 */
	private class InnerTask extends AsyncTask<Integer, Integer, Object[]> {
		@Override
		protected Object[] doInBackground(Integer... params) {
			// params[0] is the mAccountId passed in by asyncQuery.
			int accountId = params[0];
			DateProvider dateProvider = new DateProvider(mContext);
			// today
			DateRange today = dateProvider.getDateRange(DateRangeIdentifier.TODAY);
			// this week
			DateRange week = dateProvider.getDateRange(DateRangeIdentifier.THIS_WEEK);
			// last week
			DateRange last_week = dateProvider.getDateRange(DateRangeIdentifier.LAST_WEEK);
			// this month
			DateRange month = dateProvider.getDateRange(DateRangeIdentifier.THIS_MONTH);
			// last month
			DateRange last_month = dateProvider.getDateRange(DateRangeIdentifier.LAST_MONTH);
			// old
			DateRange older = dateProvider.getDateRange(DateRangeIdentifier.OLDER);
			
			// check which ranges are valid and set the upper bounds accordingly
			// -> each range ends where the nearest more recent valid range begins,
			// -> so the values of an invalid range are taken over by the next older one.
			
			// this week
			week.setUpper(today.getLowerMs());
			
			// last week
			if (week.isValidRange()) 
				last_week.setUpper(week.getLowerMs());
			else 
				last_week.setUpper(today.getLowerMs());
			
			// The upper bound falls back through the more recent ranges until it finds a valid
			// one. Example: today's lower bound is 1000, this week is invalid and last week's
			// lower bound is 400. Then last week becomes [400, 1000) and this month ends at 400.
			if (last_week.isValidRange()) 
				month.setUpper(last_week.getLowerMs());
			else 
				if (week.isValidRange()) 
					month.setUpper(week.getLowerMs());
				else
					month.setUpper(today.getLowerMs());
			
			// Same fallback chain, one level deeper, so last month ends where the nearest valid,
			// more recent range begins.
			if (month.isValidRange())
				last_month.setUpper(month.getLowerMs());
			else 
				if (last_week.isValidRange())
					last_month.setUpper(last_week.getLowerMs());
				else
					if (week.isValidRange())
						last_month.setUpper(week.getLowerMs());
					else
						last_month.setUpper(today.getLowerMs());
			
			// The older range always ends at the lower bound of the nearest valid range above it.
			// If none is valid, it ends at the start of today.
			if (last_month.isValidRange())
				older.setUpper(last_month.getLowerMs());
			else 
				if (month.isValidRange())
					older.setUpper(month.getLowerMs());
				else
					if (last_week.isValidRange())
						older.setUpper(last_week.getLowerMs());
					else
						if (week.isValidRange())
							older.setUpper(week.getLowerMs());
						else
							older.setUpper(today.getLowerMs());
			
			// the search string is similar for all dates, just add the date range parameters
			String dateSearchString = "";
			// today
			ArrayList<DateRange> ranges = new ArrayList<DateRange>();
			// Ranges are checked newest first, so group positions run from today down to older,
			// with empty periods left out.
			ArrayList<Cursor> cursors = new ArrayList<Cursor>();
			// A local database object is used here instead of mDb, so the background thread does
			// not touch the instance that getChildView uses.
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			
			Cursor cursor = null;
			if (today.isValidRange()) {
				// The interval is half-open (lower inclusive, upper exclusive). Because each
				// range's upper bound equals the next newer range's lower bound, a transaction
				// falls into at most one group. Rows come newest first, with _id breaking ties
				// between equal dates.
				dateSearchString = "date >= " + today.getLowerMs() + " AND date < " + today.getUpperMs(); 
				if (accountId == -1)
					cursor = mdb.getTransactionCursor(mContext.getContentResolver(), dateSearchString, null, "date DESC, _id DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				else
					cursor = mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), accountId, dateSearchString, null, "date DESC, _id DESC");
				// Empty ranges are dropped and their cursors closed. Ranges and cursors are added
				// together, so index i in both lists refers to the same group.
				if (cursor.getCount() > 0){
					ranges.add(today);
					cursors.add(cursor);
				} else {
					cursor.close();
				}
			}
			// this week
			if (week.isValidRange()) {
				dateSearchString = "date >= " + week.getLowerMs() + " AND date < " + week.getUpperMs(); 
				if (accountId == -1)			
					cursor = mdb.getTransactionCursor(mContext.getContentResolver(), dateSearchString, null, "date DESC, _id DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				else
					cursor = mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), accountId, dateSearchString, null, "date DESC, _id DESC");
				// This follows the same keep-or-close rule as today, so ranges and cursors stay
				// aligned.
				if (cursor.getCount() > 0) {
					ranges.add(week);
					cursors.add(cursor);
				} else {
					cursor.close();
				}
			}

			// last week
			if (last_week.isValidRange()) {
				// Last week's upper bound may have been moved to today's start if this week was
				// invalid.
				dateSearchString = "date >= " + last_week.getLowerMs() + " AND date < " + last_week.getUpperMs();
				if (accountId == -1)			
					cursor = mdb.getTransactionCursor(mContext.getContentResolver(), dateSearchString, null, "date DESC, _id DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				else
					cursor = mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), accountId, dateSearchString, null, "date DESC, _id DESC");
				if (cursor.getCount() > 0){
					ranges.add(last_week);
					cursors.add(cursor);
				} else {
					cursor.close();
				}
			}
				
			// this month
			if (month.isValidRange()) {
				// This month's range begins where its lower bound was set and ends at the nearest
				// valid newer range.
				dateSearchString = "date >= " + month.getLowerMs() + " AND date < " + month.getUpperMs();
				if (accountId == -1)			
					cursor = mdb.getTransactionCursor(mContext.getContentResolver(), dateSearchString, null, "date DESC, _id DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				else
					cursor = mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), accountId, dateSearchString, null, "date DESC, _id DESC");
				if (cursor.getCount() > 0){
					ranges.add(month);
					cursors.add(cursor);
				} else {
					cursor.close();
				}
			}
							
			// last month
			if (last_month.isValidRange()) {
				// Last month's interval follows the same half-open rule as the others.
				dateSearchString = "date >= " + last_month.getLowerMs() + " AND date < " + last_month.getUpperMs();
				if (accountId == -1)			
					cursor = mdb.getTransactionCursor(mContext.getContentResolver(), dateSearchString, null, "date DESC, _id DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				else 	
					cursor = mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), accountId, dateSearchString, null, "date DESC, _id DESC");
				if (cursor.getCount() > 0){
					ranges.add(last_month);
					cursors.add(cursor);
				} else {
					cursor.close();
				}
			}
			
			// older
			if (older.isValidRange()) {
				// The older range collects everything below the last valid range's lower bound,
				// down to its own lower bound.
				dateSearchString = "date >= " + older.getLowerMs() + " AND date < " + older.getUpperMs();
				if (accountId == -1)			
					cursor = mdb.getTransactionCursor(mContext.getContentResolver(), dateSearchString, null, "date DESC, _id DESC", MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
				else 	
					cursor = mdb.getTransactionCursorFilteredByAccount(mContext.getContentResolver(), accountId, dateSearchString, null, "date DESC, _id DESC");
				if (cursor.getCount() > 0){
					ranges.add(older);
					cursors.add(cursor);
				} else {
					cursor.close();
				}
			}
							
			// get all accounts as a hashmap with an id as key in order to clarify which category belongs to which account
			// this way the query will only be executed once
			ArrayList<Account> accounts = mdb.getAccounts(mContext.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			// Accounts are keyed by id, so getChildView can resolve a category's account without a
			// query for each row.
			HashMap<Integer, Account> accountsHashMap = new HashMap<Integer, Account>();
			for (Account account: accounts) {
				accountsHashMap.put(account.getId(), account);
			}
			
			// get all categories as a hashmap with an id as key
			// this way the query will only be executed once
			ArrayList<Category> categories = mdb.getCategories(mContext.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			// Categories are keyed by id for the same per-row lookup. Deleted categories and
			// accounts are left out of both maps.
			HashMap<Integer, Category> categoriesHashMap = new HashMap<Integer, Category>();
			for (Category category: categories) {
				categoriesHashMap.put(category.getId(), category);
			}
			
			// The order of these four slots is the contract with onPostExecute's casts.
			Object[] ret = new Object[4];
			ret[0] = cursors;
			ret[1] = ranges;
			ret[2] = accountsHashMap;
			ret[3] = categoriesHashMap;
			// return all objects that are required to display the information 
			return ret;
		}
		
		/**
		 * The casts are unchecked because the results travel through an Object array. They hold
		 * only while doInBackground keeps filling the slots in this order.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object[] obj) {
			// set all values which came from the background thread; the previous query's cursors are
			// closed first
			for (Cursor cursor : mCursors) {
				// The old cursors are closed only after the new ones exist, so the UI never holds
				// a cursor that is already closed. This runs on the UI thread.
				cursor.close();
			}
			// The returned lists replace the adapter's lists entirely rather than being merged
			// into them.
			mCursors = (ArrayList<Cursor>) obj[0];
			mDateRanges = (ArrayList<DateRange>) obj[1];
			mAccounts = (HashMap<Integer, Account>) obj[2];
			mCategories =(HashMap<Integer, Category>) obj[3];
			// now the display can be updated
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The shared cursor is moved, so its position after this call is childPosition. Callers
		// should not rely on any earlier position.
		Cursor cursor = mCursors.get(groupPosition);
		cursor.moveToPosition(childPosition);
		// Returns the _id as a String; getChildId parses it and onLongClick receives the same text
		// through the view tag.
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		return id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Parses the _id text into a long. hasStableIds returning true rests on these database
		// ids.
		return Long.parseLong((String) getChild(groupPosition, childPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view keeps its selector background, so the background is set only when the
		// view is inflated. Every other field is rewritten below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_view_latest_item, null);
			convertView.setBackgroundResource(mSelector);
		}
		int categoryId;
		Category category = null;
		Account accountExp = null;
		Account accountInc = null;
		Account account = null;
		Cursor cursor = mCursors.get(groupPosition);
		// The Transaction is built from the cursor row at childPosition of this group.
		Transaction transaction = mDb.createTransactionFromCursor(cursor, childPosition);
		// Only income and expense transactions carry a category. For transfers categoryId stays 0
		// and no category is looked up.
		categoryId = 0;
		if (transaction.getTransactionType() == TransactionType.INCOME) {
			categoryId = transaction.getIncomeCategoryId();
		} else 
			if (transaction.getTransactionType() == TransactionType.EXPENSE)
				categoryId = transaction.getExpenseCategoryId();

		if (transaction.getTransactionType() != TransactionType.TRANSFER) {
			// get the category of the transaction
			category = mCategories.get(categoryId);
		}
		// category icon
		ImageView imageView = (ImageView) convertView.findViewById(R.id.activity_view_latest_item_icon);
		// Categories supply the grey icon for income and expense rows. Transfers use an icon taken
		// from the transaction itself.
		if (transaction.getTransactionType() != TransactionType.TRANSFER) {
			// icons that represent categories
			imageView.setImageDrawable(category.getIconDrawableGrey(mContext));
		} else {
			// for transfers the program provides its own icon ressources
			imageView.setImageDrawable(transaction.getTransferIconGrey(mContext));
		}
		
		// category name
		RobotoTextView titleTextView = (RobotoTextView) convertView.findViewById(R.id.activity_view_latest_item_categoryname);
		if (transaction.getTransactionType() != TransactionType.TRANSFER) {
			titleTextView.setText(category.getName());
		} else
			titleTextView.setText(mContext.getResources().getString(R.string.activity_new_transaction_title_transfer));
		
		// category comment - for transfers we will display the comment the user has added - or an empty string
		RobotoTextView commentTextView = (RobotoTextView) convertView.findViewById(R.id.activity_view_latest_item_comment);
		String comment = transaction.getComment();
		// Any non-null comment wins, including an empty one. Only a null comment falls back to the
		// category's default comment, or to "" for transfers.
		if (comment != null) { // a comment from the transaction has priority
			commentTextView.setText(comment);
		} else {
			if (transaction.getTransactionType() != TransactionType.TRANSFER) {
				// otherwise the default comment that comes from the category will be shown
				commentTextView.setText(category.getComment());
			} else
				commentTextView.setText("");
		}
		
		// transaction volume
		String amount = transaction.getAmount();
		// setAmount receives the transaction type along with the amount before the display text is
		// read.
		mAmount.setAmount(amount, transaction.getTransactionType()); 
		RobotoTextView amountTextView = (RobotoTextView) convertView.findViewById(R.id.activity_view_latest_item_price);
		amountTextView.setText(mAmount.getDisplayableAmount());
		
		// account name - for transfers we want to get the two accounts which are involved in the transfer
		RobotoTextView accountNameTextView = (RobotoTextView) convertView.findViewById(R.id.activity_view_latest_item_accountname);
		// The account name for income and expense rows comes through the category's account id.
		if (transaction.getTransactionType() != TransactionType.TRANSFER) { // non transfer transaction
			account = mAccounts.get(category.getAccountId());
			accountNameTextView.setText(account.getName());
		} else {
			// transfer transaction -> display y to z
			accountExp = mAccounts.get(transaction.getExpenseCategoryId());
			accountInc = mAccounts.get(transaction.getIncomeCategoryId());
			accountNameTextView.setText(accountExp.getName() + " to " + accountInc.getName());
		}
		// date
		String date = transaction.getDate().getTime() + "";
		RobotoTextView dateTextView = (RobotoTextView) convertView.findViewById(R.id.activity_view_latest_item_date);
		dateTextView.setText(mDateRanges.get(groupPosition).getDisplayableDate(date));
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		// The tag carries the transaction _id, which onLongClick passes on to the listener.
		convertView.setTag(id);
		convertView.setOnLongClickListener(this);
		
		// progress bar to indicate that the element is transmitted
		ProgressBar syncingPb = (ProgressBar) convertView.findViewById(R.id.activity_view_latest_item_syncpb);
		ImageView notinSyncIv = (ImageView) convertView.findViewById(R.id.activity_view_latest_item_notinsync);
		
		// Every branch sets both views, because a recycled row would otherwise keep the visibility
		// of the row it showed before.
		if (!mIsSyncEnabled) {
			syncingPb.setVisibility(View.INVISIBLE);
			notinSyncIv.setVisibility(View.INVISIBLE);
		} else
			if (transaction.getModified() == SyncState.TRANSITIONAL) {
				syncingPb.setVisibility(View.VISIBLE);
				notinSyncIv.setVisibility(View.INVISIBLE);
			} else if (transaction.getModified() == SyncState.MODIFIED) {
				syncingPb.setVisibility(View.INVISIBLE);
				notinSyncIv.setVisibility(View.VISIBLE);
			} else {
				syncingPb.setVisibility(View.INVISIBLE);
				notinSyncIv.setVisibility(View.INVISIBLE);
			}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the row count of the group's cursor, which is always above 0 because
		// empty cursors are never kept.
		return mCursors.get(groupPosition).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		throw new Error("not really implemented yet");
	}

	@Override
	public int getGroupCount() {
		// Only non-empty periods become groups, so the count ranges from 0 to 6.
		return mCursors.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id comes from the date range, so each group keeps the same id when empty
		// periods before it vanish.
		return mDateRanges.get(groupPosition).getRangeId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.activity_view_latest_head, null);
		
		ImageView indicator = (ImageView)convertView.findViewById(R.id.activity_view_latest_head_icon);
	    // The arrow points down when the group is expanded and right when it is collapsed. It is
	    // set on every call because header views are recycled.
	    if (isExpanded)
	        indicator.setImageResource(R.drawable.icon_arrow_down_grey);
	    else
	        indicator.setImageResource(R.drawable.icon_arrow_right_grey);
		
		RobotoTextView titleTextView = (RobotoTextView) convertView.findViewById(R.id.activity_view_latest_head_tv);
		// The header shows the name of the range at the same index as the cursor.
		titleTextView.setText(mDateRanges.get(groupPosition).getDisplayableRangeName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setOnViewLatestItemClickedListener(	OnViewLatestItemLongClickedListener listener) {
		mOnViewLatestItemClickedListener = listener;
	}
	/**
	 * Returning false reports the long click as not consumed. The listener receives the _id string
	 * stored in the row's tag.
	 */
	@Override
	public boolean onLongClick(View v) {
		// if item component is long clicked
		if (mOnViewLatestItemClickedListener != null){
			mOnViewLatestItemClickedListener.onTransactionLongClicked((String) v.getTag());
		}
		return false;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// super runs first so the list view refreshes before the listener is told. This also runs
		// after each async query completes.
		super.notifyDataSetChanged();
		if (mOnViewLatestDatasetChangedListener != null)
			mOnViewLatestDatasetChangedListener.onDataChanged();
	}

	/**
	 * Only one dataset listener is kept, so a new call replaces the previous one.
	 */
	public void setOnViewLatestDatasetChangedListener(OnDatasetChangedListener listener) {
		mOnViewLatestDatasetChangedListener = listener;
	}
}
