package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.views.QuickBuyView;

/**
 * The adapter that provides the quick buy views.
 */
public class QuickBuyPageAdapter extends PagerAdapter {

	// Number of pages, also used as number of quick buy slots per page
	private int PAGECOUNT = 3;

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * The constructor.
	 * 
	 * @param context
	 *            The current context.
	 */
	public QuickBuyPageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return PAGECOUNT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		LinearLayout page = (LinearLayout) mInflater.inflate(R.layout.activity_main_qbpage, null);
		QuickBuyView qbv1 = (QuickBuyView) page.findViewById(R.id.activity_main_qbviewpage_1);
		QuickBuyView qbv2 = (QuickBuyView) page.findViewById(R.id.activity_main_qbviewpage_2);
		QuickBuyView qbv3 = (QuickBuyView) page.findViewById(R.id.activity_main_qbviewpage_3);

		// Each page holds three consecutive slots starting at PAGECOUNT times the page position.
		// Page 1, for example, gets slots 3, 4 and 5. This only lines up while PAGECOUNT equals
		// the three views in the page layout.
		qbv1.setSlot(PAGECOUNT * position);
		qbv2.setSlot((PAGECOUNT * position) + 1);
		qbv3.setSlot((PAGECOUNT * position) + 2);

		// The page is attached to the pager before the views are updated.
		collection.addView(page);
		qbv1.update();
		qbv2.update();
		qbv3.update();

		return page;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself, so the key and the view are the same
		// object.
		return view == obj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged makes the pager rebuild all pages
		// and reassign their slots.
		return POSITION_NONE;
	}
}
