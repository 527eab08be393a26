/*
 * A dialog-style date picker built from three galleries for year, month and day. The caller can
 * pass a start date as a string of epoch milliseconds, plus an optional title. onCreate sets each
 * gallery to the matching part of that date. On save, onButtonClick turns the selected positions
 * back into a date and returns it under the same key. onItemSelected highlights the chosen item in
 * each gallery and passes year and month changes to the day adapter.
 */
package ch.rendato.mobile.moneytab.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.PickDateAdapter;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.Calendar;

public class PickDateActivity extends SuperActivity implements AdapterView.OnItemSelectedListener {
		
	
	/**
	 * Defines the field name that will be added to the {@link Intent} with key=EXTRA_FIELD_DATE in the <code>onActivityResult</code> callback
	 * if the user clicks on save in the {@link Dialog}.
	 */
	public static String EXTRA_FIELD_DATE = "datevalue";
	/**
	 * Defines the title of the {@link Dialog}.
	 * Use this when calling this {@link Dialog} in order to customize the title.
	 */
	public static String EXTRA_FIELD_TITLE = "titlevalue";
	
	/**
	 * Gallery positions are converted to years with mLowerYear, while the adapters are built from
	 * mYearLower and mYearUpper. Both start at 1990, so position 25 stands for 2015.
	 */
	public int mLowerYear = 1990;
	
	private int mYearLower = 1990;
	private int mYearUpper = 2030;
	
	private Gallery mGalleryYear;
	private Gallery mGalleryMonth;
	private Gallery mGalleryDay;
	
	private PickDateAdapter mGalleryYearAdapter;
	private PickDateAdapter mGalleryMonthAdapter;
	private PickDateAdapter mGalleryDayAdapter;
	
	private RobotoTextView mGalleryYearSelected;
	private RobotoTextView mGalleryMonthSelected;
	private RobotoTextView mGalleryDaySelected;
	
	private Calendar mCalendar; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cancelled result is set first, so leaving the dialog any way other than Save reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pick_date);
		
		// The window spans the full screen width, and its height wraps the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		String dateStr = null;
		String title = null;
		
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey(EXTRA_FIELD_DATE)){
				dateStr = getIntent().getExtras().getString(EXTRA_FIELD_DATE);
			}
			if(getIntent().getExtras().containsKey(EXTRA_FIELD_TITLE)){
				title = getIntent().getExtras().getString(EXTRA_FIELD_TITLE);
			}
		}
		
		mCalendar = Calendar.getInstance();
		if(dateStr != null){
			// The date string must be epoch milliseconds in decimal form, the same format written
			// on save. Anything else makes parseLong throw.
			mCalendar.setTimeInMillis(Long.parseLong(dateStr));
		}
		if(title != null){
			TextView titleTV = (TextView) findViewById(R.id.activity_pick_date_title);
			titleTV.setText(title);
		}
		
		mGalleryYear = (Gallery) findViewById(R.id.activity_pick_date_gallery_year);
		mGalleryYearAdapter = new PickDateAdapter(PickDateActivity.this,PickDateAdapter.SpinnerType.TYPE_YEAR,mYearLower,mYearUpper);
		mGalleryYear.setAdapter(mGalleryYearAdapter);
		
		
		mGalleryMonth = (Gallery) findViewById(R.id.activity_pick_date_gallery_month);
		mGalleryMonthAdapter = new PickDateAdapter(PickDateActivity.this,PickDateAdapter.SpinnerType.TYPE_MONTH,mYearLower,mYearUpper);
		mGalleryMonth.setAdapter(mGalleryMonthAdapter);
		
		
		mGalleryDay = (Gallery) findViewById(R.id.activity_pick_date_gallery_day);
		mGalleryDayAdapter = new PickDateAdapter(PickDateActivity.this, PickDateAdapter.SpinnerType.TYPE_DAY,mYearLower,mYearUpper);
		mGalleryDay.setAdapter(mGalleryDayAdapter);
		
		
		// Year 2015 selects position 2015 - 1990 = 25.
		mGalleryYear.setSelection(mCalendar.get(Calendar.YEAR)-mLowerYear);
		mGalleryYear.setOnItemSelectedListener(this);
		mGalleryYear.setUnselectedAlpha(1.0f);
		mGalleryYear.setCallbackDuringFling(false);
		
		// Calendar.MONTH starts at 0, so March (2) is position 2 and needs no offset.
		mGalleryMonth.setSelection(mCalendar.get(Calendar.MONTH));
		mGalleryMonth.setOnItemSelectedListener(this);
		mGalleryMonth.setCallbackDuringFling(false);
		
		// Days start at 1, so the 15th is position 14.
		mGalleryDay.setSelection(mCalendar.get(Calendar.DAY_OF_MONTH)-1);
		mGalleryDay.setOnItemSelectedListener(this);
		mGalleryDay.setCallbackDuringFling(false);
	}
	
	/**
	 * Handles the clicked Buttons
	 */
	public void onButtonClick(View v){
		switch(v.getId()){
		case R.id.activity_pick_date_button_save:
			// Save does nothing while any gallery has no selection, and the dialog stays open.
			if(mGalleryYear.getSelectedItemPosition() != Gallery.INVALID_POSITION && mGalleryMonth.getSelectedItemPosition() != Gallery.INVALID_POSITION && mGalleryDay.getSelectedItemPosition() != Gallery.INVALID_POSITION){
				int gallerySelectionYear = mGalleryYear.getSelectedItemPosition() + mLowerYear;
				int gallerySelectionMonth = mGalleryMonth.getSelectedItemPosition();
				int gallerySelectionDay = mGalleryDay.getSelectedItemPosition() + 1; //Watch out here because only for days we have to start at one instead of zero
				// The new Calendar starts at the current time, so only the date changes. Hours,
				// minutes and seconds stay as they are now, and only the milliseconds are cleared.
				// Positions 25, 2 and 9 give 10 March 2015.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR,gallerySelectionYear);
				calendar.set(Calendar.MONTH,gallerySelectionMonth);
				calendar.set(Calendar.DAY_OF_MONTH, gallerySelectionDay);
				calendar.set(Calendar.MILLISECOND,0);
				
				// The date goes back on the incoming intent, so the caller gets its own extras
				// back together with the new date string.
				getIntent().putExtra(EXTRA_FIELD_DATE, ""+calendar.getTimeInMillis());

				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
			break;
					
		// Any button other than Save cancels.
		default: //Any other button cancels
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		
		// The adapter shows which gallery sent the event. With setCallbackDuringFling(false), this
		// runs only once a fling has come to rest.
		PickDateAdapter adapter = (PickDateAdapter) parent.getAdapter();
		
		if(adapter.equals(mGalleryYearAdapter)){
			
			mGalleryYearAdapter.setSelectedView(position);
			
			// The previously chosen view goes back to bright grey before the new one turns dark
			// grey. On the first call there is none yet.
			if(mGalleryYearSelected != null){
				mGalleryYearSelected.setTextColor(getResources().getColor(R.color.text_brightest_grey));
				
			}
			
			// This cast expects every item view from the adapter to be a RobotoTextView.
			mGalleryYearSelected = (RobotoTextView) view;
			mGalleryYearSelected.setTextColor(getResources().getColor(R.color.text_dark_grey));
		}
		else if (adapter.equals(mGalleryMonthAdapter)){
			mGalleryMonthAdapter.setSelectedView(position);
			
			if(mGalleryMonthSelected != null){
				mGalleryMonthSelected.setTextColor(getResources().getColor(R.color.text_brightest_grey));
			}	
			mGalleryMonthSelected = (RobotoTextView) view;
			mGalleryMonthSelected.setTextColor(getResources().getColor(R.color.text_dark_grey));
		}
		else{
			mGalleryDayAdapter.setSelectedView(position);
			
			if(mGalleryDaySelected != null){
				mGalleryDaySelected.setTextColor(getResources().getColor(R.color.text_brightest_grey));
	
			}	
			mGalleryDaySelected = (RobotoTextView) view;
			mGalleryDaySelected.setTextColor(getResources().getColor(R.color.text_dark_grey));
		}
		
		if(mGalleryYear.getSelectedItemPosition() != Gallery.INVALID_POSITION && mGalleryMonth.getSelectedItemPosition() != Gallery.INVALID_POSITION && mGalleryDay.getSelectedItemPosition() != Gallery.INVALID_POSITION){
			// The day adapter gets the year and month positions, not the year value. February 2015
			// arrives as 25 and 1. The same call also runs when the day gallery itself fires.
			mGalleryDayAdapter.setChangedDate(mGalleryYear.getSelectedItemPosition(),mGalleryMonth.getSelectedItemPosition());
		}
		
	}

	/**
	 * If the selection is lost, the current highlight stays as it is.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
