package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * The adapter for the galleries of the recurring date picker. It starts empty, and the position of
 * an item carries its meaning, so the order given to setData is kept.
 */
public class PickRecurringDateAdapter extends BaseAdapter {

	/** The context. */
	private Context mContext;

	/** The items. */
	private String[] mItems = new String[0];

	public PickRecurringDateAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the items and refreshes the gallery.
	 */
	public void setData(String[] items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.length;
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
			convertView = new RobotoTextView(mContext);
			((RobotoTextView) convertView).setTextSize(24);
			((RobotoTextView) convertView).setTextColor(mContext.getResources().getColor(R.color.text_dark_grey));
		}
		((RobotoTextView) convertView).setText(mItems[position]);
		return convertView;
	}
}
