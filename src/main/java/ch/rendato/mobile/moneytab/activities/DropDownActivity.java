/*
 * Shows a popup list of strings, with one entry passed to the adapter as the selected index, and
 * returns the position the user taps. The caller can set the list width and, by passing both
 * offsets, place it at a given left and top margin. The result reuses the launching intent, so all
 * of the caller's extras come back with the clicked position. A tap outside the list cancels.
 */
package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.DropDownActivityAdapter;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

public class DropDownActivity extends SuperActivity implements OnItemClickListener
{
	private ListView			mListView;
	private String[]			mItems;
	/**
	 * Stays 0 when no selector extra is given.
	 */
	private int					mSelector;

	// CONSTANTS
	public static final String	EXTRA_FIELD_ITEMS			= "items";
	/**
	 * Returned unchanged in the result, since the launching intent is what gets sent back.
	 */
	public static final String	EXTRA_FIELD_EXTRA			= "extraextra";
	public static final String	EXTRA_FIELD_SELECTOR		= "selector";
	public static final String	EXTRA_FIELD_CLICKED			= "clickeditem";
	public static final String	WIDTH_EXTRA					= "itemwidth";
	public static final String	POSLEFT_EXTRA				= "posleft";
	public static final String	POSTOP_EXTRA				= "postop";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drop_down);
		mListView = (ListView) findViewById(R.id.activity_drop_down_list_view);
		// getInt yields 0 when WIDTH_EXTRA is missing, so both the layout width and the adapter
		// then get 0.
		int itemWidth = 0;
		if (getIntent().getExtras() != null)
		{
			itemWidth = getIntent().getExtras().getInt(WIDTH_EXTRA);
			// Margins are applied only when both offsets are present; for example, left 40 and top
			// 120 place the list 40 px from the left edge and 120 px from the top.
			if (getIntent().getExtras().containsKey(POSLEFT_EXTRA) && getIntent().getExtras().containsKey(POSTOP_EXTRA))
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
				params.setMargins(getIntent().getExtras().getInt(POSLEFT_EXTRA), getIntent().getExtras().getInt(POSTOP_EXTRA), 0, 0);
				mListView.setLayoutParams(params);
			}
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_ITEMS))
				mItems = getIntent().getExtras().getStringArray(EXTRA_FIELD_ITEMS);
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_SELECTOR))
				mSelector = getIntent().getExtras().getInt(EXTRA_FIELD_SELECTOR);
		}
		// mItems stays null if the caller passed no items extra.
		DropDownActivityAdapter adapter = new DropDownActivityAdapter(this, mItems, mSelector, itemWidth);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is the index into the items array; for example, tapping the third entry
		// returns 2.
		getIntent().putExtra(EXTRA_FIELD_CLICKED, position);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Also returns the launching intent, but as RESULT_CANCELED with no clicked position added.
	 */
	public void onOutsideClicked(View view) {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
}
