/*
 * Loads the non-deleted recurring transactions on a background thread and shows one row per
 * transaction with its icon, category or transfer label, comment, amount, account, schedule and
 * sync state. Nothing appears until asyncLoad is called: the list starts empty, and InnerTask
 * swaps in the loaded list on the UI thread and then calls notifyDataSetChanged, which also
 * informs the registered data-changed listener. getView queries the database for the category and
 * accounts of each row as it is drawn. A long click on a row hands the row's transaction id, as a
 * string, to the registered long-click listener.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.util.Amount;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;

/**
 * The adapter for all recurring transactions.
 */
public class RecurringTransactionsAdapter extends BaseAdapter implements View.OnLongClickListener {

	/** The context. */
	private Context mContext;

	/** The LayoutInflater. */
	private LayoutInflater mInflater;

	/** The current items. */
	private ArrayList<RecurringTransaction> mItems = new ArrayList<RecurringTransaction>();

	/** The database connector. */
	private MoneyNowDatabase mDb;

	/** The amount reformatter. */
	private Amount mAmount;

	/** flag for synchronization. */
	private boolean mIsSyncEnabled = true;

	/** Listener for when the user longclicks an item. */
	private OnItemLongClickedListener mOnItemLongClickedListener;

	/** Listener if the data is changed. */
	private OnDatasetChangedListener mOnDatasetChangedListener;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the current context.
	 */
	public RecurringTransactionsAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDb = new MoneyNowDatabase();
		mAmount = new Amount(mContext);

		// The cloud sync preference is read only once, here, so changing it later does not affect
		// the sync indicators of an adapter that already exists.
		Preferences pref = new Preferences(mContext);
		if (!pref.isCloudSyncEnabled()) {
			mIsSyncEnabled = false;
		}
	}

	/**
	 * Each call starts a new task, and whichever task finishes last decides the list that is
	 * shown; until the first one finishes, getCount returns 0.
	 */
	public void asyncLoad() {
		new InnerTask().execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mItems.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		// Recycled rows are reused as they are, so every view below, including the visibility of
		// both sync indicators, is set again for each row to avoid leftovers from an earlier row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_recurring_transactions_item, null);
		}

		RecurringTransaction currentItem = mItems.get(position);
		// For transfers neither branch runs, so categoryId stays 0, but it is not used because the
		// category lookup below is skipped for transfers.
		int categoryId = 0;

		if (currentItem.getTransactionType() == TransactionType.INCOME) {
			categoryId = currentItem.getIncomeCategoryId();
		} else if (currentItem.getTransactionType() == TransactionType.EXPENSE) {
			categoryId = currentItem.getExpenseCategoryId();
		}

		Category category = null;
		Account account = null;

		// For income and expense rows, category is dereferenced for the icon, name, comment and
		// account, so the lookup must find a category for the stored id.
		if (currentItem.getTransactionType() != TransactionType.TRANSFER) {
			category = mDb.getCategoryById(mContext.getContentResolver(), categoryId);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.activity_recurring_transactions_item_icon);
		if (currentItem.getTransactionType() != TransactionType.TRANSFER) {
			icon.setImageDrawable(category.getIconDrawableGrey(mContext));
		} else {
			icon.setImageDrawable(currentItem.getTransferIconGrey(mContext));
		}

		RobotoTextView categoryName = (RobotoTextView) convertView.findViewById(R.id.activity_recurring_transactions_item_categoryname);

		if (currentItem.getTransactionType() != TransactionType.TRANSFER) {
			categoryName.setText(category.getName());
		} else {
			categoryName.setText(mContext.getResources().getString(R.string.activity_new_transaction_title_transfer));
		}

		RobotoTextView comment = (RobotoTextView) convertView.findViewById(R.id.activity_recurring_transactions_item_comment);

		// The comment falls back in order: the transaction's own comment, then the category's
		// comment, then an empty text for transfers.
		String actualComment = currentItem.getComment();
		if (actualComment != null) {
			comment.setText(actualComment);
		} else {
			if (currentItem.getTransactionType() != TransactionType.TRANSFER) {
				comment.setText(category.getComment());
			} else {
				comment.setText("");
			}
		}

		String price = currentItem.getAmount();
		// One Amount instance is shared by all rows, so it is loaded with this row's amount and
		// type just before its displayable text is read.
		mAmount.setAmount(price, currentItem.getTransactionType());

		RobotoTextView priceText = (RobotoTextView) convertView.findViewById(R.id.activity_recurring_transactions_item_price);
		priceText.setText(mAmount.getDisplayableAmount());

		RobotoTextView accountnameText = (RobotoTextView) convertView.findViewById(R.id.activity_recurring_transactions_item_accountname);

		if (currentItem.getTransactionType() != TransactionType.TRANSFER) {
			// For income and expense rows, the account shown is the one the category belongs to,
			// not one stored on the transaction.
			account = mDb.getAccountById(mContext.getContentResolver(), category.getAccountId());
			accountnameText.setText(account.getName());
		} else {
			// For transfers the category ids hold the source and target account ids
			account = mDb.getAccountById(mContext.getContentResolver(), currentItem.getExpenseCategoryId());
			Account accountTo = mDb.getAccountById(mContext.getContentResolver(), currentItem.getIncomeCategoryId());
			accountnameText.setText(account.getName() + " to " + accountTo.getName());
		}

		RobotoTextView date = (RobotoTextView) convertView.findViewById(R.id.activity_recurring_transactions_item_date);
		date.setText(currentItem.getRecurringDate().getRecursPretty(mContext));

		RobotoTextView next = (RobotoTextView) convertView.findViewById(R.id.activity_recurring_transactions_item_next);
		next.setText(currentItem.getRecurringDate().getNextInDaysPretty(mContext));

		// The id stored as the tag is the only link from a row back to its transaction, and
		// onLongClick reads it from there.
		convertView.setTag(currentItem.getId());

		convertView.setOnLongClickListener(this);

		// The progressbar and the sync state indicator
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.activity_recurring_transactions_item_syncpb);
		ImageView notInSyncIV = (ImageView) convertView.findViewById(R.id.activity_recurring_transactions_item_notinsync);

		// Deciding what to show.
		if (!mIsSyncEnabled) {
			progressBar.setVisibility(View.INVISIBLE);
			notInSyncIV.setVisibility(View.INVISIBLE);
		} else {
			if (currentItem.getModified() == SyncState.TRANSITIONAL) {
				progressBar.setVisibility(View.VISIBLE);
				notInSyncIV.setVisibility(View.INVISIBLE);
			} else if (currentItem.getModified() == SyncState.MODIFIED) {
				progressBar.setVisibility(View.INVISIBLE);
				notInSyncIV.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				notInSyncIV.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Register a listener.
	 * 
	 * @param listener
	 *            the listener to register.
	 */
	public void registerOnItemLongClickedListener(OnItemLongClickedListener listener) {
		mOnItemLongClickedListener = listener;
	}

	/**
	 * Register a listener.
	 * 
	 * @param listener
	 *            the listener to register.
	 */
	public void registerOnDatasetChangedListener(OnDatasetChangedListener listener) {
		mOnDatasetChangedListener = listener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// The list redraws before the listener is told, so the listener sees the adapter already
		// in its new state; this also runs after every background load.
		super.notifyDataSetChanged();

		if (mOnDatasetChangedListener != null) {
			mOnDatasetChangedListener.onDataChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) {
		if (mOnItemLongClickedListener != null) {
			// The tag is turned into a string by concatenation, so an id of 42 arrives as "42".
			mOnItemLongClickedListener.onItemLongClicked(v, "" + v.getTag());
		}

		// Returning false leaves the long click unconsumed, so other handlers on the view can
		// still react to it.
		return false;
	}

	/**
	 * Async Task that does the loading of the stuff.
	 * 
	 */
	private class InnerTask extends AsyncTask<Integer, Integer, ArrayList<RecurringTransaction>> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected ArrayList<RecurringTransaction> doInBackground(Integer... params) {

			// The worker thread uses its own database instance instead of the adapter's mDb.
			MoneyNowDatabase mdb = new MoneyNowDatabase();

			// Deleted recurring transactions are excluded here, so they never reach the list.
			ArrayList<RecurringTransaction> items = mdb.getRecurringTransactions(mContext.getContentResolver(),
					MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);

			for (RecurringTransaction item : items) {
				// The return value is discarded; the call runs for each item on the worker thread
				// before the list reaches getView, which later reads the next-occurrence text.
				item.getRecurringDate().getNextInDays();
			}

			return items;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ArrayList<RecurringTransaction> result) {
			// onPostExecute runs on the UI thread, so the list is replaced and the views notified
			// there, never while getView may be reading it.
			mItems = result;
			notifyDataSetChanged();
		}

	}
}
