package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The adapter for the date picker spinner.
 */
public class PickDateAdapter extends BaseAdapter {

	/** The context. */
	private Context mContext;

	/** The items. */
	private ArrayList<String> mItems = new ArrayList<String>();

	/** The position of the selected item, shown in a darker color. */
	private int mSelectedPosition = -1;

	/** Options for the spinner type. */
	public static enum SpinnerType {
		TYPE_YEAR, TYPE_MONTH, TYPE_DAY
	};

	/** The current spinner type. */
	private SpinnerType mSpinnerType;

	/** The amount of days in each month, starting with January of the lower year. */
	private int[] mNumberOfDays;

	/** How many days there are in the currently shown month. */
	private int mVariableNumberOfDays;

	/** The lower limit on the year that can be chosen. */
	private int mYearLower;
	/**
	 * The upper limit on the year that can be chosen.
	 */
	private int mYearUpper;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The current context.
	 * @param type
	 *            The type of the spinner.
	 * @param startYear
	 *            The first year that should be shown.
	 * @param endYear
	 *            The last year that should be shown.
	 */
	public PickDateAdapter(Context context, SpinnerType type, int startYear, int endYear) {
		mYearLower = startYear;
		mYearUpper = endYear;
		mContext = context;
		mSpinnerType = type;

		switch (type) {
		case TYPE_YEAR:
			for (int i = startYear; i <= endYear; i++) {
				String j = new StringBuilder().append(i).toString();
				mItems.add(j);
			}
			break;

		case TYPE_MONTH:
			mItems.add(mContext.getResources().getString(R.string.misc_month_january));
			mItems.add(mContext.getResources().getString(R.string.misc_month_february));
			mItems.add(mContext.getResources().getString(R.string.misc_month_march));
			mItems.add(mContext.getResources().getString(R.string.misc_month_april));
			mItems.add(mContext.getResources().getString(R.string.misc_month_may));
			mItems.add(mContext.getResources().getString(R.string.misc_month_june));
			mItems.add(mContext.getResources().getString(R.string.misc_month_july));
			mItems.add(mContext.getResources().getString(R.string.misc_month_august));
			mItems.add(mContext.getResources().getString(R.string.misc_month_september));
			mItems.add(mContext.getResources().getString(R.string.misc_month_october));
			mItems.add(mContext.getResources().getString(R.string.misc_month_november));
			mItems.add(mContext.getResources().getString(R.string.misc_month_december));
			break;

		case TYPE_DAY:

			mItems.clear();
			for (int i = 1; i <= 31; i++) {
				String j = new StringBuilder().append(i).toString();
				// Single-digit days are padded to two characters, so 1 becomes "01".
				if (j.length() == 1) {
					j = "0" + j;
				}
				mItems.add(j);
			}

			// All 31 days are shown until setChangedDate narrows the count to a real month.
			mVariableNumberOfDays = mItems.size();

			// Number of days for every month of every year in the range
			int years = endYear - startYear + 1;
			// There is one slot per month of every year in the range, ordered year by year with
			// January first.
			mNumberOfDays = new int[years * 12];
			Calendar calendar = Calendar.getInstance();
			// Counting starts at January of the lower year. Calendar.add then rolls over into the
			// following years, so entry i belongs to month i of that sequence.
			calendar.set(Calendar.YEAR, startYear);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);

			for (int i = 0; i < years * 12; i++) {
				mNumberOfDays[i] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.add(Calendar.MONTH, 1);
			}
			break;

		default:
			break;

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// For days, mItems always holds 31 entries, but only the first mVariableNumberOfDays of
		// them are exposed. This hides the days a short month does not have.
		return mSpinnerType == SpinnerType.TYPE_DAY ? mVariableNumberOfDays : mItems.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new RobotoTextView(mContext);
			((RobotoTextView) convertView).setTextSize(24);
		}

		// Only the view at mSelectedPosition gets the dark color. Recycled views are recolored
		// every time, so they never keep the previous selection.
		if (mSelectedPosition == position) {
			((RobotoTextView) convertView).setTextColor(mContext.getResources().getColor(R.color.text_dark_grey));
		} else {
			((RobotoTextView) convertView).setTextColor(mContext.getResources().getColor(R.color.text_brightest_grey));
		}

		((RobotoTextView) convertView).setText(mItems.get(position));

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Set the selected view (for the color).
	 * 
	 * @param position
	 *            The position of the element to be colored.
	 */
	public void setSelectedView(int position) {
		mSelectedPosition = position;
	}

	/**
	 * Return the current spinnertype.
	 * 
	 * @return The current spinnertype.
	 */
	public SpinnerType getSpinnerType() {
		return mSpinnerType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Sets the current Date to extract the number of days.
	 * 
	 * @param year
	 *            the year, as index counted from the lower year.
	 * @param month
	 *            the month.
	 */
	public void setChangedDate(int year, int month) {

		// The index is the year offset from the lower year times 12, plus the month counted from 0
		// for January. For example, year 2 and month 3 read entry 27. Only TYPE_DAY adapters fill
		// mNumberOfDays.
		mVariableNumberOfDays = mNumberOfDays[(year * 12) + month];

		notifyDataSetChanged();
	}
}
