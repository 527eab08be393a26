/*
 * Adapts a string array to list rows. It inflates a given item layout, applies a selector
 * background and a minimum width to each new row, and sets the item text on every bind. The public
 * constructor uses the drop-down item layout; ListActivityAdapter reuses the protected one with
 * its own layout and a width of 0.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * Rows of the {@link ch.rendato.mobile.moneytab.activities.DropDownActivity}: one text per item,
 * on the caller's selector background. Clicks are handled by the list.
 */
public class DropDownActivityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mItems;
	private int mSelector;
	private int mItemWidth;
	private int mLayout;
	private int mTextId;

	public DropDownActivityAdapter(Context context, String[] items, int selector, int itemWidth) {
		this(context, items, selector, itemWidth, R.layout.activity_drop_down_item, R.id.activity_drop_down_item_text);
	}

	protected DropDownActivityAdapter(Context context, String[] items, int selector, int itemWidth, int layout, int textId) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
		mSelector = selector;
		mItemWidth = itemWidth;
		mLayout = layout;
		mTextId = textId;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list instead of failing.
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			// A selector of 0 keeps the layout's own background.
			if (mSelector != 0)
				convertView.setBackgroundResource(mSelector);
			// Background and width are set only on freshly inflated rows; recycled rows keep them,
			// so only the text changes per position.
			convertView.setMinimumWidth(mItemWidth);
		}
		RobotoTextView text = (RobotoTextView) convertView.findViewById(mTextId);
		text.setText(mItems[position]);
		return convertView;
	}
}
