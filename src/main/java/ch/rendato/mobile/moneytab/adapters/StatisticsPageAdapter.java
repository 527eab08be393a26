/*
 * Builds the pages of a two-page ViewPager from one Statistic. Page one shows period and overall
 * incomes, expenses and totals as formatted amounts with progress bars. Page two is an expandable
 * list with an incomes group and an expenses group, one row per category or transfers entry.
 * setStatistic and invalidateStatistic call notifyDataSetChanged, and because getItemPosition
 * returns POSITION_NONE the pager then rebuilds every page from the current mStatistic. The inner
 * CategoriesAdapter reads the outer mStatistic, mInflater and animation flags directly, so it
 * depends on a Statistic being set.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.statistics.Statistic;
import ch.rendato.mobile.moneytab.util.Amount;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * Adapter for holding the different pages of the statistics viewPager <br>
 * <i>Page 1</i> - Overview <br>
 * <i>Page 2</i> - Category-Details <br>
 */
public class StatisticsPageAdapter extends PagerAdapter {

	/**
	 * Used to inflate layouts, load animations and strings, and build each Amount formatter.
	 */
	private Context			mContext;
	private LayoutInflater	mInflater;
	/**
	 * Background applied to group header views of page two when they are first inflated.
	 */
	private int				mSelectorOrange	= R.drawable.selector_orange;
	/**
	 * A single instance is created here and attached to every newly inflated page-two list, so it
	 * always reads whichever Statistic is currently set.
	 */
	private CategoriesAdapter mCategoriesAdapter;
	
	/**
	 * Null until setStatistic is called and again after invalidateStatistic; getCount then returns
	 * 0, so no page that dereferences it is built.
	 */
	private Statistic mStatistic;
	
	// whether the progressbar animation of each group on page 2 was already started
	private Boolean[] mPage2Animations = {false, false};
	
	public StatisticsPageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mCategoriesAdapter = new CategoriesAdapter();
	}



	/**
	 * Sets the {@link Statistic}-Object to act on.
	 * @param statistic
	 */
	public void setStatistic(Statistic statistic){
		mStatistic = statistic;
		// Fresh flags let the first row of each group animate again for the new data.
		mPage2Animations = new Boolean[]{false, false};
		// Makes the pager re-query getCount and getItemPosition, which leads it to recreate both
		// pages.
		notifyDataSetChanged();
	}
	
	/**
	 * Delete the currently held {@link Statistic}-Object, so no pages are shown anymore
	 */
	public void invalidateStatistic(){
		// The animation flags are not touched here; the next setStatistic resets them.
		mStatistic = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With a Statistic present the pager always has exactly two pages.
		return mStatistic == null ? 0 : 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key object, so a reference
		// comparison identifies it.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View view = null;
		// Any position other than 0 or 1 leaves view null and adds nothing; getCount never allows
		// more than two positions.
		switch (position) {
			case 0:
				view = getPage1();
				collection.addView(view);
				break;
			case 1:
				view = getPage2();
				collection.addView(view);
				break;
		}
		return view;
	}
	

	/**
	 * The first page of the {@link View}-Pager. <br>
	 * Contains the overview of incomes, expenses and totals
	 * 
	 * @return {@link LinearLayout} View
	 */
	private View getPage1(){
		// Inflated without a parent; instantiateItem adds it to the pager afterwards.
		LinearLayout page1 = (LinearLayout) mInflater.inflate(R.layout.activity_statistics_page_overview, null);
		
		TextView incomesTV = (TextView) page1.findViewById(R.id.activity_statistics_page_overview_incomes_amount);
		TextView expensesTV = (TextView) page1.findViewById(R.id.activity_statistics_page_overview_expenses_amount);
		TextView totalTV = (TextView) page1.findViewById(R.id.activity_statistics_page_overview_total_amount);
		
		TextView incomesOverallTV = (TextView) page1.findViewById(R.id.activity_statistics_page_overview_overall_incomes_amount);
		TextView expensesOverallTV = (TextView) page1.findViewById(R.id.activity_statistics_page_overview_overall_expenses_amount);
		TextView totalOverallTV = (TextView) page1.findViewById(R.id.activity_statistics_page_overview_overall_total_amount);

		// uses values in cents 
		Amount amount = new Amount(mContext);
		// Amount takes cents as a string, and the TransactionType passed with it controls how
		// getDisplayableAmount renders the value.
		amount.setAmountInCents(""+ String.valueOf(mStatistic.getExpenseInCents()), TransactionType.EXPENSE);
		expensesTV.setText(amount.getDisplayableAmount());
		
		amount = new Amount(mContext);
		amount.setAmountInCents(""+ String.valueOf(mStatistic.getIncomeInCents()), TransactionType.INCOME);
		incomesTV.setText(amount.getDisplayableAmount());
		
		amount = new Amount(mContext);
		// The total can be negative, so its absolute value is formatted and the sign is carried by
		// the type: -1250 cents becomes "1250" as EXPENSE, while 0 counts as INCOME.
		amount.setAmountInCents(""+ String.valueOf(Math.abs(mStatistic.getTotalInCents())), 
								mStatistic.getTotalInCents() >= 0 ? TransactionType.INCOME : TransactionType.EXPENSE);
		totalTV.setText(amount.getDisplayableAmount());
		
		amount = new Amount(mContext);
		amount.setAmountInCents(""+ String.valueOf(mStatistic.getOverallExpenseInCents()), TransactionType.EXPENSE);
		expensesOverallTV.setText(amount.getDisplayableAmount());
		
		amount = new Amount(mContext);
		amount.setAmountInCents(""+ String.valueOf(mStatistic.getOverallIncomeInCents()), TransactionType.INCOME);
		incomesOverallTV.setText(amount.getDisplayableAmount());
		
		// Same sign handling as the period total, applied to the overall total.
		amount = new Amount(mContext);
		amount.setAmountInCents(""+ String.valueOf(Math.abs(mStatistic.getOverallTotalInCents())),
								mStatistic.getOverallTotalInCents() >= 0 ? TransactionType.INCOME : TransactionType.EXPENSE);
		totalOverallTV.setText(amount.getDisplayableAmount());
		
		ProgressBar incomesOverallPB = (ProgressBar) page1.findViewById(R.id.activity_statistics_page_overview_overall_incomes_progressbar);
		ProgressBar expensesOverallPB = (ProgressBar) page1.findViewById(R.id.activity_statistics_page_overview_overall_expenses_progressbar);
		ProgressBar totalOverallPB = (ProgressBar) page1.findViewById(R.id.activity_statistics_page_overview_overall_total_progressbar);
		// Bar lengths come from the Statistic's percentage getters; ProgressBar clamps values
		// outside 0 to its maximum.
		incomesOverallPB.setProgress(mStatistic.getOverallIncomeAsPercentage());
		expensesOverallPB.setProgress(mStatistic.getOverallExpenseAsPercentage());
		totalOverallPB.setProgress(mStatistic.getOverallTotalAsPercentage());
		// animations
		incomesOverallPB.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));
		expensesOverallPB.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));
		totalOverallPB.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));
		
		
		ProgressBar incomesPB = (ProgressBar) page1.findViewById(R.id.activity_statistics_page_overview_incomes_progressbar);
		ProgressBar expensesPB = (ProgressBar) page1.findViewById(R.id.activity_statistics_page_overview_expenses_progressbar);
		ProgressBar totalPB = (ProgressBar) page1.findViewById(R.id.activity_statistics_page_overview_total_progressbar);
		incomesPB.setProgress(mStatistic.getIncomeAsPercentage());
		expensesPB.setProgress(mStatistic.getExpenseAsPercentage());
		totalPB.setProgress(mStatistic.getTotalAsPercentage());
		// animations
		incomesPB.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));
		expensesPB.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));
		totalPB.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));

		return page1;
	}
	
	/**
	 * The second page of the {@link View}-Pager. <br>
	 * Contains an ExpandableListView with the incomes and expenses of all categories
	 * 
	 * @return {@link ExpandableListView} View
	 */
	private View getPage2(){
		// The inflated root of this layout is itself the ExpandableListView.
		ExpandableListView elv = (ExpandableListView) mInflater.inflate(R.layout.activity_statistics_page_categories, null);
		elv.setAdapter(mCategoriesAdapter);
		
		// Expands both groups so every category row is visible without tapping a header.
		for (int i = 0; i < mCategoriesAdapter.getGroupCount(); i++) {
			elv.expandGroup(i);
		}
		
		return elv;
	}

	@Override
	public void destroyItem(ViewGroup viewGroup, int position, Object viewToRemove) {
		// Removes the page view that instantiateItem added and returned.
		viewGroup.removeView((View) viewToRemove);
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged the
	    // pager destroys and re-instantiates the pages.
	    return POSITION_NONE;
	}

	
	
	/**
	 * A {@link BaseExpandableListAdapter} for showing the sums of expenses and incomes of all categories of all accounts.
	 */
	private class CategoriesAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child and group objects are never used; getChildView reads the incomes and expenses
			// lists of mStatistic by position.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// All ids are 0, which matches hasStableIds returning false.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view;
			// Recycled rows are safe to reuse because every text, icon and progress value is
			// overwritten below in both branches.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.activity_statistics_item, null);
			}else{
				view = convertView;
			}
			
			
			TextView amountTv = (TextView) view.findViewById(R.id.activity_statistics_item_price);
			TextView categoryTV = (TextView) view.findViewById(R.id.activity_statistics_item_categoryname);
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.activity_statistics_item_progressbar);
			ImageView icon = (ImageView) view.findViewById(R.id.activity_statistics_item_icon);
			RobotoTextView accountNameTextView = (RobotoTextView) view.findViewById(R.id.activity_statistics_item_accountname);
			
			// show incomes or expenses?
			if (groupPosition == 0) {
				// using amount in cents
				Amount amount = new Amount(mContext);
				// Each list entry is a pair whose first element is a category id, with -1 for
				// transfers, and whose second is the summed amount in cents.
				amount.setAmountInCents(""+ String.valueOf(mStatistic.mIncomesList.get(childPosition).second), TransactionType.INCOME);
				amountTv.setText(amount.getDisplayableAmount());
				// A real category is looked up in mCategoriesHashMap for name and grey icon, then
				// its account id in mAccountsHashMap for the account name.
				if (mStatistic.mIncomesList.get(childPosition).first != -1) {
					categoryTV.setText(mStatistic.mCategoriesHashMap.get(mStatistic.mIncomesList.get(childPosition).first).getName());
					icon.setImageDrawable(mStatistic.mCategoriesHashMap.get(mStatistic.mIncomesList.get(childPosition).first).getIconDrawableGrey(mContext));
					int accountId = mStatistic.mCategoriesHashMap.get(mStatistic.mIncomesList.get(childPosition).first).getAccountId();
					String accountName = mStatistic.mAccountsHashMap.get(accountId).getName();
					accountNameTextView.setText(accountName);
				}else {
					// The transfers entry belongs to no account, so the account line is blanked
					// and a fixed title and icon are used.
					String accountName = "";
					accountNameTextView.setText(accountName);
					categoryTV.setText(mContext.getResources().getString(R.string.activity_statistics_page_categories_title_transfers));
					icon.setImageResource(R.drawable.icon_transfer);
				}
				// The bar length is derived from the row's cents by
				// Statistic.getPercentageForValue.
				pb.setProgress(mStatistic.getPercentageForValue(mStatistic.mIncomesList.get(childPosition).second.longValue()));
			}else {
				// using amount in cents
				Amount amount = new Amount(mContext);
				// Mirrors the income branch, reading mExpensesList and formatting the amount as an
				// expense.
				amount.setAmountInCents(""+ String.valueOf(mStatistic.mExpensesList.get(childPosition).second), TransactionType.EXPENSE);
				amountTv.setText(amount.getDisplayableAmount());
				if(mStatistic.mExpensesList.get(childPosition).first != -1){
					categoryTV.setText(mStatistic.mCategoriesHashMap.get(mStatistic.mExpensesList.get(childPosition).first).getName());
					icon.setImageDrawable(mStatistic.mCategoriesHashMap.get(mStatistic.mExpensesList.get(childPosition).first).getIconDrawableGrey(mContext));
					int accountId = mStatistic.mCategoriesHashMap.get(mStatistic.mExpensesList.get(childPosition).first).getAccountId();
					String accountName = mStatistic.mAccountsHashMap.get(accountId).getName();
					accountNameTextView.setText(accountName);
				}else {
					String accountName = "";
					accountNameTextView.setText(accountName);
					// As with incomes, a -1 id gets the transfers title and icon instead of
					// category data.
					categoryTV.setText(mContext.getResources().getString(R.string.activity_statistics_page_categories_title_transfers));
					icon.setImageResource(R.drawable.icon_transfer);
				}
				pb.setProgress(mStatistic.getPercentageForValue(mStatistic.mExpensesList.get(childPosition).second.longValue()));
			}
			// Only the first row view built for each group gets the grow animation; rows bound
			// later, including recycled ones, stay static until setStatistic resets the flags.
			if (!mPage2Animations[groupPosition]) {
				pb.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.increase_size));
				mPage2Animations[groupPosition] = true;
			}
			
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 is incomes and any other index is expenses, the same split used in
			// getChildView.
			return groupPosition == 0 ? mStatistic.mIncomesList.size() : mStatistic.mExpensesList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Fixed at two groups, which getPage2 relies on when expanding them.
			return 2;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup arg3) {

			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.activity_statistics_page_categories_head, null);
				// Set only on inflation; a recycled header already carries this background.
				view.setBackgroundResource(mSelectorOrange);
			}else{
				view = convertView;
			}
			
			
			ImageView indicator = (ImageView) view.findViewById(R.id.activity_statistics_page_categories_head_icon);
			// The arrow is refreshed on every bind so it follows the current expanded state.
			if (isExpanded) {
				indicator.setImageResource(R.drawable.icon_arrow_down_grey);
			}else{
				indicator.setImageResource(R.drawable.icon_arrow_right_grey);
			}

			
			RobotoTextView titleTextView = (RobotoTextView) view.findViewById(R.id.activity_statistics_page_categories_head_tv);
			
			if(groupPosition == 0){
				// Group 0 is titled as incomes and group 1 as expenses, matching the lists its
				// rows read.
				titleTextView.setText(mContext.getResources().getString(R.string.activity_statistics_page_overview_incomes));
			}else{
				titleTextView.setText(mContext.getResources().getString(R.string.activity_statistics_page_overview_expenses));
			}
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids from getGroupId and getChildId are all 0, so they cannot be stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only and cannot be selected or clicked.
			return false;
		}
	}
}
