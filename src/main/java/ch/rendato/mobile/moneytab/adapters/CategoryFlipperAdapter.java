/*
 * Shows the expense or income categories of one account as pages of cells and keeps track of one
 * selected category. A background LoaderTask fetches the categories and an optional preselected
 * category, computes the page count and calls onDataChanged, which forwards to a registered
 * listener and then refreshes the pager. Because getItemPosition returns POSITION_NONE, each
 * refresh rebuilds every page through instantiateItem. Tapping a cell moves the highlight from the
 * previously selected cell to the tapped one, using the tags that instantiateItem puts on the cell
 * and its icon.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;

import java.util.ArrayList;

/**
 * Pages the categories of an account, eight per page in two rows of four.
 */
public class CategoryFlipperAdapter extends PagerAdapter implements OnDatasetChangedListener, View.OnClickListener {
	
	/**
	 * Stays 0 until LoaderTask finishes, so the pager shows no pages before then.
	 */
	private int mPageCount=0;
	private Context mContext;
	private ArrayList<Category> mCategories;
	private Category mSelectedCategory;
	private LayoutInflater mInflater;
	private OnDatasetChangedListener mOnDataChangedListener;
	/**
	 * The cell currently drawn highlighted. It is set by instantiateItem when it lays out the
	 * selected category and by onClick.
	 */
	private View mSelectedView;
	/**
	 * Chooses which palette colour and icon variant the highlighted cell uses.
	 */
	private COLOR mColor;

	
	public enum COLOR{
		BLUE,GREEN,PINK
	}
	
	private CategoryType mCategoryType;
	
	/**
	 * A selectedCategoryId of -1 or lower means no category is preselected, because LoaderTask
	 * only looks up ids above -1.
	 */
	public CategoryFlipperAdapter(Context context, int accountId, CategoryType categoryType, int selectedCategoryId, COLOR color){
		mCategories = new ArrayList<Category>();
		mSelectedCategory=null;
		mSelectedView=null;
		mContext=context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryType= categoryType;
		mColor=color;
		asyncQuery(accountId,selectedCategoryId);

	}
	
	public void asyncQuery(int accountId, int selectCategoryId){
		new LoaderTask().execute(accountId,selectCategoryId);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}
	

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {	
		// The casts below rely on the page layout having two rows of four cells, each with an
		// ImageView at child 0 and a TextView at child 1.
		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.activity_newtransaction_category_page, null);
		linearLayout.setTag(position);
		
		// Index of the first category on this page, raised by one per cell; page 2 starts at 16
		// and its last cell is 23.
		int basePos = position*8;
		
		
		for (int rowc=0; rowc<2; rowc++){
			LinearLayout row =(LinearLayout) linearLayout.getChildAt(rowc);
			for (int itemc=0; itemc<4;itemc++){
				LinearLayout itemLayout =(LinearLayout) row.getChildAt(itemc);
				ImageView	iv = (ImageView) itemLayout.getChildAt(0);
				TextView tv = (TextView) itemLayout.getChildAt(1);
				
				// Cells past the end of the list are left as inflated, with no icon, text or click
				// listener, so a partly filled last page shows blank cells.
				if (mCategories.size()>basePos){
					
					// Compares by id rather than by reference because the selected category comes
					// from its own database lookup.
					if (mSelectedCategory!=null && mSelectedCategory.getId() == mCategories.get(basePos).getId()){
						mSelectedView = itemLayout;
						if (mColor == COLOR.GREEN){
							tv.setTextColor(mContext.getResources().getColor(R.color.palette_green));
							iv.setImageDrawable(mCategories.get(basePos).getIconDrawableGreen(mContext));
						} else if (mColor == COLOR.BLUE){
							tv.setTextColor(mContext.getResources().getColor(R.color.palette_blue));
							iv.setImageDrawable(mCategories.get(basePos).getIconDrawableBlue(mContext));
						} else{
							tv.setTextColor(mContext.getResources().getColor(R.color.palette_pink));
							iv.setImageDrawable(mCategories.get(basePos).getIconDrawablePink(mContext));
						}
						tv.setText(mCategories.get(basePos).getName());
					} else {
						iv.setImageDrawable(mCategories.get(basePos).getIconDrawableGrey(mContext));
						tv.setTextColor(mContext.getResources().getColor(R.color.text_dark_grey));
						tv.setText(mCategories.get(basePos).getName());
					}
					
					
					//basePos is put in the tag field of the imageview, so we get the selected category by the position of the linearlayout		
					iv.setTag(basePos);
					
					//the actual category is put in the tag field of the linearlayout itself
					itemLayout.setTag(mCategories.get(basePos));
					itemLayout.setOnClickListener(this);
				} 
				basePos++;
				
			}
		}
		
					
		// The page view itself is returned as the key object, which is what isViewFromObject
		// compares against.
		collection.addView(linearLayout);
		return linearLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override  
	public int getItemPosition(Object object) {  
	    return POSITION_NONE;  
	} 
	
	@Override
	public void destroyItem(ViewGroup viewGroup, int pageNumber, Object viewToRemove) {
		viewGroup.removeView((View) viewToRemove);
	}
	
	public void registerOnDataChangedListener(OnDatasetChangedListener listener){
		mOnDataChangedListener= listener;
	}

	@Override
	public void onDataChanged() {
		if (mOnDataChangedListener!=null){
			mOnDataChangedListener.onDataChanged();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Finds the category through the index stored in the icon's tag. The text is left alone
	 * because instantiateItem already set it.
	 */
	private void modifyViewToSelected(View v){
		LinearLayout itemLayout = (LinearLayout) v;
		ImageView	iv = (ImageView) itemLayout.getChildAt(0);
		TextView tv = (TextView) itemLayout.getChildAt(1);
		
		int basePos =(Integer) iv.getTag();
		
		
		if (mColor == COLOR.GREEN){
			tv.setTextColor(mContext.getResources().getColor(R.color.palette_green));
			iv.setImageDrawable(mCategories.get(basePos).getIconDrawableGreen(mContext));
		} else if (mColor == COLOR.BLUE){
			tv.setTextColor(mContext.getResources().getColor(R.color.palette_blue));
			iv.setImageDrawable(mCategories.get(basePos).getIconDrawableBlue(mContext));
		} else{
			tv.setTextColor(mContext.getResources().getColor(R.color.palette_pink));
			iv.setImageDrawable(mCategories.get(basePos).getIconDrawablePink(mContext));
		}
	}

	private void modifyViewToUnselected(View v){
		LinearLayout itemLayout = (LinearLayout) v;
		ImageView	iv = (ImageView) itemLayout.getChildAt(0);
		TextView tv = (TextView) itemLayout.getChildAt(1);
		
		int basePos = (Integer) iv.getTag();

		iv.setImageDrawable(mCategories.get(basePos).getIconDrawableGrey(mContext));
		tv.setTextColor(mContext.getResources().getColor(R.color.text_dark_grey));

	}
	
	@Override
	public void onClick(View v) {
		if (mSelectedCategory == null || (mSelectedCategory.getId() != ((Category)v.getTag()).getId())){
			mSelectedCategory = (Category) v.getTag();
			modifyViewToSelected(v);
			if (mSelectedView!=null){
				modifyViewToUnselected(mSelectedView);
			}
			mSelectedView= v;
		}		
	}
	
	public boolean hasSelectedCategory(){
		if (mSelectedCategory!=null){
			return true;
		}
		return false;
	}
	
	public Category getSelectedCategory(){
		return mSelectedCategory;
	}
	
	
	private class LoaderTask extends AsyncTask<Integer, Integer, Pair<ArrayList<Category>, Category>>{

		@Override
		protected Pair<ArrayList<Category>, Category> doInBackground(Integer... params) {
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			ArrayList<Category> categories = new ArrayList<Category>();
			
			if (mCategoryType==CategoryType.EXPENSE){
				 categories = mdb.getCategoriesByAccount(mContext.getContentResolver(), params[0],CategoryType.EXPENSE,MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			} else{
				 categories = mdb.getCategoriesByAccount(mContext.getContentResolver(), params[0],CategoryType.INCOME,MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			}
			
			Category selectedCategory=null;

			// The second parameter is the category to preselect, and -1 or lower skips the lookup.
			if (params[1]>-1){
			selectedCategory = mdb.getCategoryById(mContext.getContentResolver(), params[1]);
			}
			return new Pair<ArrayList<Category>, Category>(categories, selectedCategory);
		}
		
		protected void onPostExecute(Pair<ArrayList<Category>, Category> pair ){
			mCategories = pair.first;
			int categoryCount = mCategories.size();
			
			// Computes the page count as the category count divided by eight, rounded up; 19
			// categories give a leftover of 3, then 16/8 = 2 pages, plus 1 for the leftover, for
			// 3.
			if (mCategories.size()>0){
			int leftover= categoryCount%8;
			categoryCount -=(leftover);
			mPageCount=categoryCount/8;
			if (leftover>0){
				mPageCount++;
			}
			} else{
				mPageCount=0;
			}
			
			mSelectedCategory=pair.second;
			
			onDataChanged();
		}

	
	}
}
