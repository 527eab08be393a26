/*
 * Supplies an expandable list with one account's categories in two fixed groups: incomes at group
 * 0 and expenses at group 1. The constructor reads the cloud-sync preference and starts
 * LoaderTask, which queries both lists off the UI thread. Its onPostExecute swaps both lists in
 * and calls notifyDataSetChanged, which also tells the registered OnDatasetChangedListener. Each
 * row is tagged with its category id as a string, and clicks and long presses hand the view and
 * that tag to the registered listeners. DeleterTask and ToggleTask change a category in the
 * background and then reload through asyncQuery.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemClickedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;

public class AccountDetailsAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener, View.OnLongClickListener {

	private Context mContext;
	private ArrayList<Category> mIncomes = new ArrayList<Category>();
    private ArrayList<Category> mExpenses = new ArrayList<Category>();
    /**
     * The preference is read once in the constructor. When it is off, every row hides both sync
     * indicators, and picking up a changed preference needs a new adapter.
     */
    private boolean mIsSyncEnabled = true;
    private LayoutInflater mInflater;
    private int mSelector;
    private int mAccountId;

	private OnDatasetChangedListener mOnDatasetChangedListener;
	private OnItemClickedListener mOnItemClickedListener;
	private OnItemLongClickedListener mOnItemLongClickedListener;

	public AccountDetailsAdapter(Context context, int accountId) {
		mContext = context;
        mAccountId = accountId;

        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelector = R.drawable.selector_pink;
        Preferences pref = new Preferences(mContext);

        if (!pref.isCloudSyncEnabled()) {
            mIsSyncEnabled = false;
        }

		// The lists stay empty until onPostExecute runs, so both groups report 0 children at
		// first. onPostExecute runs later on the UI thread, so listeners registered right after
		// construction still get the first onDataChanged.
		asyncQuery();
	}

    public void asyncQuery() {
        // Each call starts a separate task with the account id given at construction.
        new LoaderTask().execute(mAccountId);
    }

    /**
     * The delete runs off the UI thread, and the list reloads once it finishes.
     */
    public void asyncDeleteCategory(int categoryId) {
    	new DeleterTask().execute(categoryId);
    }

	/**
	 * The child object is just its position, not the Category; rows get their data from mIncomes
	 * and mExpenses directly.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The background selector is set only when a row is inflated, because recycled rows keep
		// it.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_preferences_categories_item, null);
			convertView.setBackgroundResource(mSelector);
		}

        Category cat = null;

        // Group 0 reads incomes and any other group reads expenses, the same mapping
        // getChildrenCount uses.
        if (groupPosition == 0) {
            cat = mIncomes.get(childPosition);
        } else {
            cat = mExpenses.get(childPosition);
        }

        String categoryName = cat.getName();
        String categoryDescription = cat.getComment();

        ImageView item_icon = (ImageView) convertView
                .findViewById(R.id.activity_preferences_categories_item_itemicon);
        item_icon.setImageDrawable(cat.getIconDrawableGrey(mContext));

        RobotoTextView category_title = (RobotoTextView) convertView
                .findViewById(R.id.activity_preferences_categories_item_text);
        category_title.setText(categoryName);

        RobotoTextView category_description = (RobotoTextView) convertView
                .findViewById(R.id.activity_preferences_categories_item_description);
        category_description.setText(categoryDescription);

        // display sync state
        ProgressBar syncProgressBar = (ProgressBar) convertView.findViewById(R.id.activity_preferences_categories_item_syncpb);
        ImageView notInSyncIV = (ImageView) convertView.findViewById(R.id.activity_preferences_categories_item_notinsync);
        // Both indicators are set in every branch because a recycled row would otherwise keep the
        // previous row's visibility. TRANSITIONAL shows the progress bar, MODIFIED shows the
        // not-in-sync icon, and any other state hides both.
        if (!this.mIsSyncEnabled) {
            syncProgressBar.setVisibility(View.INVISIBLE);
            notInSyncIV.setVisibility(View.INVISIBLE);
        } else if (cat.getModified() == SyncState.TRANSITIONAL) {
            syncProgressBar.setVisibility(View.VISIBLE);
            notInSyncIV.setVisibility(View.INVISIBLE);
        } else if (cat.getModified() == SyncState.MODIFIED) {
            syncProgressBar.setVisibility(View.INVISIBLE);
            notInSyncIV.setVisibility(View.VISIBLE);
        } else {
            syncProgressBar.setVisibility(View.INVISIBLE);
            notInSyncIV.setVisibility(View.INVISIBLE);
        }

        // The id is stored as a string tag, so id 42 becomes "42", and onClick and onLongClick
        // hand it to the listeners.
        int categoryId = cat.getId();
        // tag the row with the category id and set the click listeners
        convertView.setTag("" + categoryId);
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);

        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        // The child counts follow the same group mapping as getChildView, so positions always
        // index within the matching list.
        return groupPosition == 0 ? mIncomes.size() : mExpenses.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		throw new Error("not really implemented yet");
	}

	@Override
	public int getGroupCount() {
		// There are always exactly two groups, incomes and expenses, even when both are empty.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_preferences_categories_head, null);
		}
		ImageView headIndicatorIV = (ImageView) convertView
				.findViewById(R.id.activity_preferences_categories_head_icon);
		// The arrow is refreshed on every bind because group views are recycled.
		if (isExpanded) {
			headIndicatorIV.setImageResource(R.drawable.icon_arrow_down_grey);
		} else {
			headIndicatorIV.setImageResource(R.drawable.icon_arrow_right_grey);
		}
		RobotoTextView group_title = (RobotoTextView) convertView
				.findViewById(R.id.activity_preferences_categories_head_tv);

        if (groupPosition == 0) {
            group_title.setText(mContext.getResources().getString(
                    R.string.activity_preferences_categories_incomes));
        } else {
            group_title.setText(mContext.getResources().getString(
                    R.string.activity_preferences_categories_expenses));
        }
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The click is forwarded only when the row has a tag and a listener is registered.
	 */
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (tag != null) {
			Integer.parseInt(tag);
			if (mOnItemClickedListener != null) {
				mOnItemClickedListener.onItemClicked(v, tag);
			}
		}
	}

	/**
	 * Registers an OnDatasetChangedListener
	 */
	public void registerOnDatasetChangedListener(OnDatasetChangedListener od) {
		mOnDatasetChangedListener = od;
	}

	public void registerOnItemClickedListener(OnItemClickedListener o) {
		mOnItemClickedListener = o;
	}

	public void registerOnItemLongClickedListener(OnItemLongClickedListener o) {
		mOnItemLongClickedListener = o;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mOnDatasetChangedListener != null) {
			this.mOnDatasetChangedListener.onDataChanged();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The method returns true only when a listener handled the long press; false leaves the
		// event unconsumed.
		if (mOnItemLongClickedListener != null) {
			this.mOnItemLongClickedListener
					.onItemLongClicked(v, (String) v.getTag());
			return true;
		}
		return false;
	}

	/**
	 * WORKER THREADS
	 */

	private class ToggleTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The favorite flag is flipped and the category is marked MODIFIED, which getChildView
			// shows as the not-in-sync icon once the reload completes.
			int categoryId = params[0];

			MoneyNowDatabase mdb = new MoneyNowDatabase();
			Category t = mdb.getCategoryById(
					mContext.getContentResolver(), categoryId);

			if (t.isFavorite()) {
				t.setFavorite(false);
			} else {
				t.setFavorite(true);
			}
			t.setModified(SyncState.MODIFIED);
			mdb.modifyCategory(mContext.getContentResolver(), t);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			asyncQuery();
		}
	}

	/**
	 * The delete result is ignored, and the list reloads either way.
	 */
	private class DeleterTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			int categoryId = params[0];
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			return mdb.deleteCategoryById(mContext.getContentResolver(), categoryId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			asyncQuery();
		}
	}

    /**
     * Both queries run in one background pass and come back as a Pair, so incomes and expenses
     * from the same load are swapped in together.
     */
    private class LoaderTask extends AsyncTask<Integer, Integer, Pair<ArrayList<Category>, ArrayList<Category>>> {

        @Override
        protected Pair<ArrayList<Category>, ArrayList<Category>> doInBackground(Integer... params) {
            MoneyNowDatabase mdb = new MoneyNowDatabase();
            ArrayList<Category> incomes = mdb.getCategoriesByAccount(mContext.getContentResolver(), params[0], CategoryType.INCOME,
                    MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
            ArrayList<Category> expenses = mdb.getCategoriesByAccount(mContext.getContentResolver(), params[0], CategoryType.EXPENSE,
                    MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);

            return new Pair<ArrayList<Category>, ArrayList<Category>>(incomes, expenses);
        }

        @Override
        protected void onPostExecute(Pair<ArrayList<Category>, ArrayList<Category>> lists) {
            // These assignments run on the UI thread, so getChildView never sees the lists change
            // while the list is being drawn.
            mIncomes = lists.first;
            mExpenses = lists.second;
            notifyDataSetChanged();
        }
    }

}
