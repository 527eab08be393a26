/*
 * Shows a titled dialog list of strings, passes the adapter a selected index, and returns the
 * tapped position. Every extra is optional. The result stays RESULT_CANCELED unless an item is
 * tapped; a tap puts the position under EXTRA_FIELD_CLICKED in the launching intent, which is
 * returned, so the caller's extras such as EXTRA_FIELD_EXTRA come back with it.
 */
package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.ListActivityAdapter;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class ListDialogActivity extends SuperActivity implements OnItemClickListener
{
	private ListView			mListView;
	private String[]			mItems;
	/**
	 * Passed to the adapter as 0 when the caller gives no selector extra.
	 */
	private int					mSelector;

	// CONSTANTS
	public static final String	EXTRA_FIELD_TITLE		= "title";
	public static final String	EXTRA_FIELD_ITEMS		= "items";
	public static final String	EXTRA_FIELD_EXTRA		= "extraextra";
	public static final String	EXTRA_FIELD_SELECTOR	= "selector";
	public static final String	EXTRA_FIELD_CLICKED		= "clickeditem";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (getIntent().getExtras() != null)
		{
			// Without a title extra, the title view keeps the text from the layout.
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_TITLE))
			{
				String title = getIntent().getExtras().getString(EXTRA_FIELD_TITLE);
				RobotoTextView titleTextView = (RobotoTextView) findViewById(R.id.activity_list_dialog_title);
				titleTextView.setText(title);
			}
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_ITEMS))
				mItems = getIntent().getExtras().getStringArray(EXTRA_FIELD_ITEMS);
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_SELECTOR))
				mSelector = getIntent().getExtras().getInt(EXTRA_FIELD_SELECTOR);
		}
		mListView = (ListView) findViewById(R.id.activity_list_dialog_list_view);
		ListActivityAdapter adapter = new ListActivityAdapter(this, mItems, mSelector);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position matches the index in mItems; for example, tapping the first entry returns
		// 0.
		getIntent().putExtra(EXTRA_FIELD_CLICKED, position);
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
