/*
 * Lets the user edit a RecurringDate handed in through the launching intent, and returns it as
 * result data on save. There are three galleries, each with its own PickRecurringDateAdapter. The
 * repeat-every gallery gives the factor, the on-the gallery gives a weekday or a day of month, and
 * the begin-on gallery lists candidate first dates. init fills all three from the date's base and
 * runs again whenever a base row is tapped, while a selection in the first two galleries rebuilds
 * the begin-on list through onItemSelected. On save, the chosen positions are turned back into an
 * init year and day of year and a last-execution day.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.PickRecurringDateAdapter;
import ch.rendato.mobile.moneytab.dateutils.DateProvider;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

import java.util.Calendar;

/**
 * This activity enables the user to pick a recurring date. The result is saved in
 * RecurringDate.java and passed back to the starting activity.
 * @see RecurringDate
 *
 */
public class PickRecurringDateActivity extends SuperActivity implements AdapterView.OnItemSelectedListener{
	/**
	 * The caller must supply a RecurringDate under this key, and the edited one is returned under
	 * the same key.
	 */
	public final static String EXTRA_RECURRING_DATE = "extradate";
	
	/**
	 * This object is edited in place, and its base decides what every gallery shows.
	 */
	private RecurringDate mRecurringDate;
	private Gallery mRepeatEveryGallery;
	private PickRecurringDateAdapter mRepeatEveryAdapter;
	private PickRecurringDateAdapter mOnTheAdapter;
	private Gallery mOnTheGallery;
	private Gallery mBeginOnGallery;
	private PickRecurringDateAdapter mBeginOnAdapter;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// cancel as default result
		setResult(RESULT_CANCELED);
		
        // This must come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pick_recurring_date);
		// The window is stretched to full width, while its height follows the content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// get extras
		final Intent intent = getIntent();		
		final Bundle extras = intent.getExtras();		
		// Every later step reads this object, so the launching intent must carry a RecurringDate
		// under EXTRA_RECURRING_DATE.
		mRecurringDate = (RecurringDate) extras.get(EXTRA_RECURRING_DATE);
		
		mRepeatEveryGallery = (Gallery) findViewById(R.id.activity_pick_recurring_repeatevery_gallery);
		mRepeatEveryAdapter = new PickRecurringDateAdapter(this);
		// Without fling callbacks, onItemSelected fires only once the gallery settles, so the
		// begin-on dates are rebuilt once per gesture instead of for each item passed.
		mRepeatEveryGallery.setCallbackDuringFling(false);
		mRepeatEveryGallery.setAdapter(mRepeatEveryAdapter);
		mRepeatEveryGallery.setOnItemSelectedListener(this);

		mOnTheGallery = (Gallery) findViewById(R.id.activity_pick_recurring_onthe_gallery);
		mOnTheAdapter = new PickRecurringDateAdapter(this);
		mOnTheGallery.setCallbackDuringFling(false);
		mOnTheGallery.setAdapter(mOnTheAdapter);
		mOnTheGallery.setOnItemSelectedListener(this);

		// The begin-on gallery gets no selection listener, so its position is only read when
		// saving.
		mBeginOnGallery = (Gallery) findViewById(R.id.activity_pick_recurring_beginafter_gallery);
		mBeginOnAdapter = new PickRecurringDateAdapter(this);
		mBeginOnGallery.setCallbackDuringFling(false);
		mBeginOnGallery.setAdapter(mBeginOnAdapter);
		
		init();
	}
	
	/**
	 * Rebuilds the whole screen from the current base: the radio icons, the repeat-every range,
	 * the on-the row (hidden by a zero height for daily) and the begin-on list. The first two
	 * galleries go back to position 0, so earlier choices are dropped when the base changes.
	 */
	private void init(){
		if(mRecurringDate.getBase() == RecurringDate.BASE.DAILY){
			((ImageView) findViewById(R.id.activity_pick_recurring_daily_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_checked);
			((ImageView) findViewById(R.id.activity_pick_recurring_weekly_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			((ImageView) findViewById(R.id.activity_pick_recurring_monthly_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
		} else if(mRecurringDate.getBase() == RecurringDate.BASE.WEEKLY){
			((ImageView) findViewById(R.id.activity_pick_recurring_daily_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			((ImageView) findViewById(R.id.activity_pick_recurring_weekly_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_checked);
			((ImageView) findViewById(R.id.activity_pick_recurring_monthly_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
		} else{
			((ImageView) findViewById(R.id.activity_pick_recurring_daily_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			((ImageView) findViewById(R.id.activity_pick_recurring_weekly_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			((ImageView) findViewById(R.id.activity_pick_recurring_monthly_checkbox)).setImageResource(R.drawable.icon_pref_radiobutton_checked);
		}

		/* repeat every */
		if(mRecurringDate.getBase() == RecurringDate.BASE.DAILY){
			// Position p means a factor of p+1, so daily allows 1 to 6 days, weekly 1 to 3 weeks
			// and monthly 1 to 12 months.
			mRepeatEveryAdapter.setData(new String[]{"1", "2", "3", "4", "5", "6"});
			mRepeatEveryGallery.setSelection(0);
			((TextView) findViewById(R.id.activity_pick_recurring_repeatevery_tv_bottom)).setText(R.string.activity_pick_recurring_date_every_daily_bottom);
		} else if(mRecurringDate.getBase() == RecurringDate.BASE.WEEKLY){
			mRepeatEveryAdapter.setData(new String[]{"1", "2", "3"});
			mRepeatEveryGallery.setSelection(0);
			((TextView) findViewById(R.id.activity_pick_recurring_repeatevery_tv_bottom)).setText(R.string.activity_pick_recurring_date_every_weekly_bottom);
		} else{
			mRepeatEveryAdapter.setData(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
			mRepeatEveryGallery.setSelection(0);
			((TextView) findViewById(R.id.activity_pick_recurring_repeatevery_tv_bottom)).setText(R.string.activity_pick_recurring_date_every_monthly_bottom);
		}

		/* on the */
		if(mRecurringDate.getBase() == RecurringDate.BASE.DAILY){
			((LinearLayout) findViewById(R.id.activity_pick_recurring_onthe_layout)).getLayoutParams().height = 0;
		} else if(mRecurringDate.getBase() == RecurringDate.BASE.WEEKLY){
			((LinearLayout) findViewById(R.id.activity_pick_recurring_onthe_layout)).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			((TextView) findViewById(R.id.activity_pick_recurring_onthe_tv)).setText(R.string.activity_pick_recurring_date_on_weekly_top);
			// The days start from Sunday, so that position p plus one equals Calendar.DAY_OF_WEEK
			// (SUNDAY is 1), which the weekly date searches rely on.
			mOnTheAdapter.setData(new String[]{
					getResources().getString(R.string.misc_day_sunday), 
					getResources().getString(R.string.misc_day_monday),
					getResources().getString(R.string.misc_day_tuesday),
					getResources().getString(R.string.misc_day_wednesday),
					getResources().getString(R.string.misc_day_thursday),
					getResources().getString(R.string.misc_day_friday),
					getResources().getString(R.string.misc_day_saturday)
			});
			mOnTheGallery.setSelection(0);
		} else{
			((LinearLayout) findViewById(R.id.activity_pick_recurring_onthe_layout)).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			((TextView) findViewById(R.id.activity_pick_recurring_onthe_tv)).setText(R.string.activity_pick_recurring_date_on_monthly_top);
			// Only days 1 to 28 are offered, so every month contains the chosen day: the search
			// for it always ends, and adding whole months keeps the same day.
			mOnTheAdapter.setData(new String[]{
					"1.", "2.", "3.", "4.", "5.", "6.", "7.", "8.", "9.", "10.", "11.", "12.", "13.", "14.", "15.",
					"16.", "17.", "18.", "19.", "20.", "21.", "22.", "23.", "24.", "25.", "26.", "27.", "28."
			});
			mOnTheGallery.setSelection(0);
		}

		// This is called directly because the begin-on list depends on the selections that were
		// just reset.
		setBeginOnAdapterDate();
	}
	
	/**
	 * Fills the begin-on gallery with candidate first dates, each labelled through DateProvider
	 * from its month and day of month, and always starting after today.
	 */
	private void setBeginOnAdapterDate(){
		/* begin on */
		if(mRecurringDate.getBase() == RecurringDate.BASE.DAILY){
			final Calendar tempCalendar = Calendar.getInstance();
			final DateProvider dateProvider = new DateProvider(this);
			final String[] datesForGallery = new String[7];
			
			// Daily gives seven entries, tomorrow through seven days ahead, so position p is today
			// plus p+1 days.
			for(int i = 0; i < 7; i++){
				tempCalendar.add(Calendar.DATE, 1);
				datesForGallery[i] = 
					""+dateProvider.getMonth(tempCalendar.getTimeInMillis(), 3)+". "
					+dateProvider.getDayOfMonth(tempCalendar.getTimeInMillis(), 2, 2);
			}
			
			mBeginOnAdapter.setData(datesForGallery);
		} else if(mRecurringDate.getBase() == RecurringDate.BASE.WEEKLY){
			final Calendar tempCalendar = Calendar.getInstance();
			final int selectedDay;
			// An empty or not yet laid out gallery reports INVALID_POSITION, and position 0 is
			// used instead.
			if(mOnTheGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
				selectedDay = mOnTheGallery.getSelectedItemPosition();
			else
				selectedDay = 0;
			Log.v("", mOnTheGallery.getSelectedItemPosition()+" in "+mOnTheAdapter.getCount());
			tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
			// Walks forward from tomorrow to the first matching weekday. Example: today is a
			// Monday and position 1 is chosen (Monday, DAY_OF_WEEK 2), which yields next Monday,
			// seven days ahead, not today.
			while(tempCalendar.get(Calendar.DAY_OF_WEEK) != (selectedDay+1))
				tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
			final DateProvider dateProvider = new DateProvider(this);
			final String[] datesForGallery = new String[3];
			
			// Lists three occurrences of that weekday, one week apart.
			for(int i = 0; i < 3; i++){
				datesForGallery[i] = 
					""+dateProvider.getMonth(tempCalendar.getTimeInMillis(), 3)+". "
					+dateProvider.getDayOfMonth(tempCalendar.getTimeInMillis(), 2, 2);
				tempCalendar.add(Calendar.WEEK_OF_YEAR, 1);
			}
			
			mBeginOnAdapter.setData(datesForGallery);
		} else{
			final Calendar tempCalendar = Calendar.getInstance();
			final int selectedDay;
			if(mOnTheGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
				selectedDay = mOnTheGallery.getSelectedItemPosition();
			else
				selectedDay = 0;
			tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
			// Walks forward from tomorrow to the next date whose day of month is position+1. For
			// example, on the 20th with position 4, the first entry is the 5th of next month,
			// followed by eleven further months.
			while(tempCalendar.get(Calendar.DAY_OF_MONTH) != (selectedDay+1))
				tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
			final DateProvider dateProvider = new DateProvider(this);
			final String[] datesForGallery = new String[12];
			
			for(int i = 0; i < 12; i++){
				datesForGallery[i] = 
					""+dateProvider.getMonth(tempCalendar.getTimeInMillis(), 3)+". "
					+dateProvider.getDayOfMonth(tempCalendar.getTimeInMillis(), 2, 2);
				tempCalendar.add(Calendar.MONTH, 1);
			}
			
			mBeginOnAdapter.setData(datesForGallery);
		}
	}
	
	/**
	 * onClick callback of radiobuttons, one of the base types was selected.
	 * Initialize the activity again.
	 * @param view
	 */
	public void onTypeToggle(final View view){
		// Bound from the layout's onClick. A view with any other id leaves the base unchanged, but
		// init still rebuilds the screen.
		switch(view.getId()){
			case R.id.activity_pick_recurring_date_basetype_daily_layout:
				mRecurringDate.setBase(RecurringDate.BASE.DAILY);
				break;
			case R.id.activity_pick_recurring_date_basetype_weekly_layout:
				mRecurringDate.setBase(RecurringDate.BASE.WEEKLY);
				break;
			case R.id.activity_pick_recurring_date_basetype_monthly_layout:
				mRecurringDate.setBase(RecurringDate.BASE.MONTHLY);
				break;
		}
		init();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Fired by both the repeat-every and the on-the gallery, and either one rebuilds the
		// begin-on list.
		setBeginOnAdapterDate();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// do nothing
	}
	
	/**
	 * Bound from the layout's onClick for both buttons. Save turns the gallery positions back into
	 * calendar fields on mRecurringDate.
	 */
	public void onButtonClick(final View view){
		switch(view.getId()){
			case R.id.activity_pick_recurring_date_button_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.activity_pick_recurring_date_button_save:
				/* create modified recurring date and send back to the other activity */
				
				mRecurringDate.setFactor(mRepeatEveryGallery.getSelectedItemPosition()+1);
				
				// Repeat-every position p means every p+1 units of the base.
				final int factor = mRepeatEveryGallery.getSelectedItemPosition()+1;
				mRecurringDate.setFactor(factor);
				
				if(mRecurringDate.getBase() == RecurringDate.BASE.DAILY){
					
					final Calendar calendarNew = Calendar.getInstance();

					final DateProvider dateProvider = new DateProvider(this);
					
					// Position p of the daily list is today plus p+1 days, so this reaches the
					// chosen first date. Stepping back factor days then stores the date one period
					// before it; for example, position 2 and factor 2 give today + 3 - 2, which is
					// tomorrow.
					for(int i = 0; i < (mBeginOnGallery.getSelectedItemPosition()+1); i++){
						calendarNew.add(Calendar.DAY_OF_MONTH, 1);
					}
					for(int i = 0; i < factor; i++){
						calendarNew.add(Calendar.DAY_OF_MONTH, -1);
					}
					
					mRecurringDate.setInitYear(calendarNew.get(Calendar.YEAR));
					mRecurringDate.setInitDay(calendarNew.get(Calendar.DAY_OF_YEAR));
					
					
				} else if(mRecurringDate.getBase() == RecurringDate.BASE.WEEKLY){
					/* FROM WITHIN WEEKLY */
					
					final Calendar calendar = Calendar.getInstance();
					final int selectedDay;
					if(mOnTheGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
						selectedDay = mOnTheGallery.getSelectedItemPosition();
					else
						selectedDay = 0;
					Log.v("", mOnTheGallery.getSelectedItemPosition()+" in "+mOnTheAdapter.getCount());
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					// Finds the same first weekday the begin-on list started from, so that
					// position p is that date plus p weeks. Stepping back factor weeks then stores
					// one period earlier.
					while(calendar.get(Calendar.DAY_OF_WEEK) != (selectedDay+1))
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					
					for(int i = 0; i < mBeginOnGallery.getSelectedItemPosition(); i++){
						calendar.add(Calendar.WEEK_OF_YEAR, 1);
					}
					for(int i = 0; i < factor; i++){
						calendar.add(Calendar.WEEK_OF_YEAR, -1);
					}
					mRecurringDate.setInitYear(calendar.get(Calendar.YEAR));
					mRecurringDate.setInitDay(calendar.get(Calendar.DAY_OF_YEAR));
					
					
				} else{
					/* FROM WITHIN MONTHLY */
					
					final Calendar calendar = Calendar.getInstance();
					final int selectedDay;
					if(mOnTheGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
						selectedDay = mOnTheGallery.getSelectedItemPosition();
					else
						selectedDay = 0;
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					// Monthly does the same: find the first listed date, add p months for the
					// chosen one, then subtract factor months. If the first listed date is the
					// 5th, position 2 and factor 1 store the 5th of the month after it.
					while(calendar.get(Calendar.DAY_OF_MONTH) != (selectedDay+1))
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					
					for(int i = 0; i < mBeginOnGallery.getSelectedItemPosition(); i++){
						calendar.add(Calendar.MONTH, 1);
					}
					for(int i = 0; i < factor; i++){
						calendar.add(Calendar.MONTH, -1);
					}
					mRecurringDate.setInitYear(calendar.get(Calendar.YEAR));
					mRecurringDate.setInitDay(calendar.get(Calendar.DAY_OF_YEAR));
				}
				
				/* SET LAST EXECUTION (VIRTUAL) */
				
				final Calendar calendarToday = Calendar.getInstance();
				// calendarBegin keeps the current time of day, and only its year and day of year
				// are taken from the init date.
				final Calendar calendarBegin = Calendar.getInstance();
				calendarBegin.set(Calendar.YEAR, mRecurringDate.getInitYear());
				calendarBegin.set(Calendar.DAY_OF_YEAR, mRecurringDate.getInitDay());
				// An init date still in the future becomes the last execution; otherwise today is
				// stored, so the stored day is never earlier than today.
				if(calendarToday.before(calendarBegin)){
					mRecurringDate.setLastExecutionWallYear(mRecurringDate.getInitYear());
					mRecurringDate.setLastExecutionWallDay(mRecurringDate.getInitDay());
				} else{
					mRecurringDate.setLastExecutionWallDay(calendarToday.get(Calendar.DAY_OF_YEAR));
					mRecurringDate.setLastExecutionWallYear(calendarToday.get(Calendar.YEAR));
				}

				
				final Calendar calendar = Calendar.getInstance();
				// clear() resets every field first, so the logged date is the init day without the
				// current time of day. Only its DAY_OF_WEEK number is printed.
				calendar.clear();
				calendar.set(Calendar.YEAR, mRecurringDate.getInitYear());
				calendar.set(Calendar.DAY_OF_YEAR, mRecurringDate.getInitDay());
				Log.v("", "This date recurs "+mRecurringDate.getBase()+" ("+mRecurringDate.getFactor()+") on "+calendar.get(Calendar.DAY_OF_WEEK));
				
				// The edited object is written back onto the launching intent, which is then
				// returned as result data with RESULT_OK.
				getIntent().putExtra(EXTRA_RECURRING_DATE, mRecurringDate);
				setResult(RESULT_OK, getIntent());
				finish();
				break;
		}
	}
}
