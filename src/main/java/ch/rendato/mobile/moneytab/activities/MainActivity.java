/*
 * The app's start screen. onCreate fills a header with the current weekday and date, wires four
 * menu rows, fills a quick-buy pager with transaction templates, starts the recurring-template
 * task and shows a pending setup message once. Row taps open other screens with
 * startActivityForResult, and every result refreshes the pager. The template list dialog edits,
 * renames or deletes a template by the slot number it passes as a string extra. A rename takes two
 * steps: requestText asks for the name, and onTextRequestReceived saves it.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.QuickBuyPageAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.dto.TransactionTemplate;
import ch.rendato.mobile.moneytab.dateutils.DateProvider;
import ch.rendato.mobile.moneytab.recurringutils.RecurringExecutionTask;
import ch.rendato.mobile.moneytab.setupstuff.SetupController;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * The {@link Activity} that is shown when the user starts the app.
 * It allows the user to select the actions he wants to perform.
 */
public class MainActivity extends SuperActivity implements View.OnTouchListener {

	/**
	 * The request codes tell returning activities, list dialogs and text requests apart in the
	 * callbacks below, so each value must stay distinct.
	 */
	public static final int REQUEST_CODE_NEW_TRANSACTION = 1;
	public static final int REQUEST_CODE_VIEW_LATEST = 2;
	public static final int REQUEST_CODE_STATISTICS = 3;
	public static final int REQUEST_CODE_PREFERENCES = 4;
	public static final int REQUEST_CODE_NEW_TRANSACTION_TEMPLATE = 5;
	public static final int REQUEST_CODE_LIST_DIALOG_TEMPLATE = 6;
	public static final int REQUEST_CODE_LIST_DIALOG_NEW_TEMPLATE = 7;
	public static final int REQUEST_CODE_RENAME_TEMPLATE = 8;
	public static final int REQUEST_CODE_EDIT_TRANSACTION_TEMPLATE = 9;
	
	/**
	 * onActivityResult closes this screen when a result arrives with this code.
	 */
	private static final int REQUEST_CODE_SETUP = 15;
	
	private RobotoTextView mRow1TV;
	private RobotoTextView mRow2TV;
	private RobotoTextView mRow3TV;
	private RobotoTextView mRow4TV;
	
	DateProvider mDateProvider;
	
	/**
	 * The adapter is kept so that notifyDataSetChanged can redraw the pager after templates are
	 * created, edited, renamed or deleted.
	 */
	private QuickBuyPageAdapter mViewPageAdapter;
	private ViewPager mViewPager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		TextView dayTV = (TextView) findViewById(R.id.activity_main_title_row_day);
		TextView dateTV = (TextView) findViewById(R.id.activity_main_title_row_date);
		mDateProvider = new DateProvider(this);
		dayTV.setText((mDateProvider.getDayOfWeek(100)).toUpperCase());
		// The header shows the weekday in upper case, then the month and the day of the month.
		dateTV.setText(mDateProvider.getMonth(100)+" "+mDateProvider.getDayOfMonth(2, 2));
		
		RelativeLayout row1 = (RelativeLayout) findViewById(R.id.activity_main_row_1);
		mRow1TV = (RobotoTextView) row1.findViewById(R.id.activity_main_row_1_title);
		// Every row uses this activity as its touch listener, only to tint its title while it is
		// pressed (see onTouch).
		row1.setOnTouchListener(this);
		
		RelativeLayout row2 = (RelativeLayout) findViewById(R.id.activity_main_row_2);
		mRow2TV = (RobotoTextView) row2.findViewById(R.id.activity_main_row_2_title);
		row2.setOnTouchListener(this);
		
		RelativeLayout row3 = (RelativeLayout) findViewById(R.id.activity_main_row_3);
		mRow3TV = (RobotoTextView) row3.findViewById(R.id.activity_main_row_3_title);
		row3.setOnTouchListener(this);
		
		RelativeLayout row4 = (RelativeLayout) findViewById(R.id.activity_main_row_4);
		mRow4TV = (RobotoTextView) row4.findViewById(R.id.activity_main_row_4_title);
		row4.setOnTouchListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.activity_main_qbviewpager);
		mViewPageAdapter = new QuickBuyPageAdapter(MainActivity.this);
		mViewPager.setAdapter(mViewPageAdapter);
		mViewPager.setCurrentItem(0);
		
		//Start the Task that will check the recurring transaction templates
		RecurringExecutionTask recTask = RecurringExecutionTask.getInstance(MainActivity.this);
		// This task runs on every onCreate, including when the activity is created again.
		recTask.execute();
		
		MoneyNowDatabase mdb = new MoneyNowDatabase();
		mdb.getAccountsCount(getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
		
		SetupController setupController = new SetupController(this);
		// The message is marked as read right after it is shown, so the next onCreate skips it.
		if(setupController.needToShowMessage()){
			super.setupNotification(setupController.getMessageTitle(), setupController.getMessageText());
			setupController.markMessageAsRead();
		}
	}


	@Override
	public void onListDialogClick(int requestCode, String[] options, int which, String extra) {
		if(requestCode == REQUEST_CODE_LIST_DIALOG_TEMPLATE){
			if(which == 0){
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				TransactionTemplate transactionTemplate = mdb.getTransactionTemplateBySlot(MainActivity.this.getContentResolver(), Integer.parseInt(extra));
				Intent intent = new Intent(MainActivity.this, NewTransactionActivity.class);
				// The stored template is sent under the same extra key as a new template, and the
				// result returns with REQUEST_CODE_EDIT_TRANSACTION_TEMPLATE.
				intent.putExtra("serializedNewTemplate", transactionTemplate);		
				startActivityForResult(intent, REQUEST_CODE_EDIT_TRANSACTION_TEMPLATE);
			}
			else if(which == 2){
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				mdb.deleteTransactionTemplateBySlot(getContentResolver(), Integer.parseInt(extra));
				// Without this refresh the pager would still show the deleted template.
				mViewPageAdapter.notifyDataSetChanged();
			}
			else if(which == 1){
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				TransactionTemplate template = mdb.getTransactionTemplateBySlot(MainActivity.this.getContentResolver(), Integer.parseInt(extra));
				String name = template.getName();
				String title = getResources().getString(R.string.activity_new_transaction_enter_template_name_title);
				String text = getResources().getString(R.string.activity_new_transaction_enter_template_name_text);
				String hint = getResources().getString(R.string.activity_new_transaction_enter_template_name_hint);
				// The current name is passed in as the preset text, and the slot is passed through
				// as extra so onTextRequestReceived knows which template to rename.
				requestText(title, text, hint, name, REQUEST_CODE_RENAME_TEMPLATE, extra);
			}
		}
		else if(requestCode == REQUEST_CODE_LIST_DIALOG_NEW_TEMPLATE){
			// The new template carries only its slot, e.g. extra "3" gives slot 3.
			// NewTransactionActivity fills in the rest.
			TransactionTemplate template = new TransactionTemplate();
			template.setSlot(Integer.parseInt(extra));
			Intent intent = new Intent(MainActivity.this, NewTransactionActivity.class);
			intent.putExtra("serializedNewTemplate", template);		
			startActivityForResult(intent, REQUEST_CODE_NEW_TRANSACTION_TEMPLATE);
		}
	}


	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pager is refreshed after every result, whatever the request code, because a child
		// screen may have changed the templates.
		mViewPageAdapter.notifyDataSetChanged();
		// RESULT_CODE_NO_ACCOUNTS from either editor shows the no-account message.
		if((requestCode == REQUEST_CODE_NEW_TRANSACTION_TEMPLATE || requestCode == REQUEST_CODE_NEW_TRANSACTION) && resultCode == NewTransactionActivity.RESULT_CODE_NO_ACCOUNTS){
			notification(getResources().getString(R.string.activity_new_transaction_error_noaccount_title), getResources().getString(R.string.activity_new_transaction_error_noaccount_text));
		}
		// This branch runs apart from the no-accounts check above, so a setup result always closes
		// this screen.
		if(requestCode == REQUEST_CODE_SETUP){
			finish();
		}
	}

	@Override
	public void onTextRequestReceived(int requestCode, String result, String extra) {
		if(requestCode == REQUEST_CODE_RENAME_TEMPLATE){
			Integer.parseInt(extra);
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			// The template is reloaded by slot, given the entered name and written back.
			TransactionTemplate template = mdb.getTransactionTemplateBySlot(MainActivity.this.getContentResolver(), Integer.parseInt(extra));
			template.setName(result);
			mdb.createOrModifyTransactionTemplate(getContentResolver(), template);
			mViewPageAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * The handler dispatches on the tapped row's id. Row 1 passes a fresh, empty Transaction to
	 * the editor, and the other rows start their screens with no extras.
	 */
	public void onRowClicked(View v){
		switch (v.getId()) {
		case R.id.activity_main_row_1:
			//Open a new NewTransactionActivity
			Intent intent = new Intent(MainActivity.this, NewTransactionActivity.class);
			Transaction transaction = new Transaction();
			intent.putExtra("serializedNewTransaction", transaction);
			startActivityForResult(intent, REQUEST_CODE_NEW_TRANSACTION);
			break;
			
		case R.id.activity_main_row_2:
			//Open a new ViewLatestActivity
			Intent viewLatestIntent = new Intent(MainActivity.this, ViewLatestActivity.class);
			startActivityForResult(viewLatestIntent, REQUEST_CODE_VIEW_LATEST);
			break;
			
		case R.id.activity_main_row_3:
			//Open a new StatisticsActivity
			Intent statisticsIntent = new Intent(MainActivity.this, StatisticsActivity.class);
			startActivityForResult(statisticsIntent, REQUEST_CODE_STATISTICS);
			break;
			
		case R.id.activity_main_row_4:
			//Open a new PreferencesActivity
			Intent preferencesIntent = new Intent(MainActivity.this, PreferencesActivity.class);
			startActivityForResult(preferencesIntent, REQUEST_CODE_PREFERENCES);
			break;
		}
	}


	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		switch(v.getId()){
		case R.id.activity_main_row_1:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mRow1TV.setTextColor(getResources().getColor(R.color.palette_green));
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				mRow1TV.setTextColor(getResources().getColor(R.color.text_dark_grey));
			}
			break;
			
		case R.id.activity_main_row_2:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mRow2TV.setTextColor(getResources().getColor(R.color.palette_yellow));
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				mRow2TV.setTextColor(getResources().getColor(R.color.text_dark_grey));
			}
			break;
			
		case R.id.activity_main_row_3:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mRow3TV.setTextColor(getResources().getColor(R.color.palette_orange));
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				mRow3TV.setTextColor(getResources().getColor(R.color.text_dark_grey));
			}
			break;
			
		case R.id.activity_main_row_4:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mRow4TV.setTextColor(getResources().getColor(R.color.palette_pink));
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				mRow4TV.setTextColor(getResources().getColor(R.color.text_dark_grey));
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the row's normal click handling still
		// runs after the tint changes.
		return false;
	}
	

}
