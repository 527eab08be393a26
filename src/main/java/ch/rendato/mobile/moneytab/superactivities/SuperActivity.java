/*
 * Base Activity that adds a lock-screen check and helpers that start the app's dialog-style
 * activities for a result. Each helper tags its Intent with an ActivityResultType name under
 * TYPE_EXTRA and starts the target with the caller's request code. onActivityResult reads that tag
 * back from the returned data and calls one of the empty hooks at the end, which subclasses
 * override. The lock flag is kept in mPreferences: onStop sets it, onPause clears it, and onResume
 * opens UnlockActivity when locking is enabled and the flag is set.
 */
package ch.rendato.mobile.moneytab.superactivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ch.rendato.mobile.moneytab.activities.DropDownActivity;
import ch.rendato.mobile.moneytab.activities.EditTextActivity;
import ch.rendato.mobile.moneytab.activities.ListDialogActivity;
import ch.rendato.mobile.moneytab.activities.NotificationActivity;
import ch.rendato.mobile.moneytab.activities.PickDateActivity;
import ch.rendato.mobile.moneytab.activities.PickRecurringDateActivity;
import ch.rendato.mobile.moneytab.activities.SetupNotificationActivity;
import ch.rendato.mobile.moneytab.activities.UnlockActivity;
import ch.rendato.mobile.moneytab.enums.ActivityResultType;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;

public abstract class SuperActivity extends Activity {

	private Preferences mPreferences;
	
	// ACTIVITY RESULTS
	public static final int RESULT_CODE_FAILED_PIN = 9911;
	public static final int RESULT_CODE_CORRECT_PIN = 9912;
	
	/**
	 * This is the key for the result-type tag. The launched activity must return it in its result
	 * Intent, because onActivityResult drops any result data that lacks it.
	 */
	private final String TYPE_EXTRA = "typeextra";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPreferences = new Preferences(this);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		// Android calls onPause before onStop. An activity that is only paused therefore ends with
		// the flag cleared by its own calls, while one that goes on to onStop resumes locked.
		mPreferences.setIsLocked(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		mPreferences.setIsLocked(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkLockScreen();
	}
	
	private void checkLockScreen() {
		// if locking is enabled and it's locked..
		if (mPreferences.isLockingEnabled() && mPreferences.isLocked()) {
			Intent i = new Intent(this, UnlockActivity.class);
			// onActivityResult checks for request code 10233 so that it can treat a cancelled
			// unlock as a failed PIN.
			startActivityForResult(i, 10233);
		}		
	}
	
	public void setupNotification(String title, String text) {	
		Intent i = new Intent(this, SetupNotificationActivity.class);
		i.putExtra(NotificationActivity.EXTRA_FIELD_TITLE, title);
		i.putExtra(NotificationActivity.EXTRA_FIELD_TEXT, text);
		startActivity(i);		
	}
	
	public void notification(String title, String text) {
		Intent i = new Intent(this, NotificationActivity.class);
		i.putExtra(NotificationActivity.EXTRA_FIELD_TITLE, title);
		i.putExtra(NotificationActivity.EXTRA_FIELD_TEXT, text);
		startActivity(i);
	}
	
	public void requestYesNo(String title, String text, int code, String extra) {
		Intent i = new Intent(this, NotificationActivity.class);
		i.putExtra(NotificationActivity.EXTRA_FIELD_TITLE, title);
		i.putExtra(NotificationActivity.EXTRA_FIELD_TEXT, text);
		i.putExtra(NotificationActivity.EXTRA_FIELD_EXTRA, extra);
		i.putExtra(TYPE_EXTRA, ActivityResultType.YESNO_REQUEST.toString());
		startActivityForResult(i, code);
	}
	
	public void requestText(String title, String text, int code) {
		// These overloads set hint and pretext to an empty string and extra to null, then pass
		// everything to the six-argument form.
		requestText(title, text, "", "", code, null);
	}
	
	public void requestText(String title, String text, int code, String extra) {
		requestText(title, text, "", "", code, extra);
	}
	
	public void requestText(String title, String text, String hint, int code) {
		requestText(title, text, hint, "", code, null);
	}
	
	public void requestText(String title, String text, String hint, String pretext, int code) {	
		requestText(title, text, hint, pretext, code, null);
	}
	
	public void requestText(String title, String text, String hint, String pretext, int code, String extra) {
		Intent i = new Intent(this, EditTextActivity.class);
		i.putExtra(EditTextActivity.EXTRA_FIELD_TITLE, title);
		i.putExtra(EditTextActivity.EXTRA_FIELD_TEXT, text);
		i.putExtra(EditTextActivity.EXTRA_FIELD_HINT, hint);
		i.putExtra(EditTextActivity.EXTRA_FIELD_PRETEXT, pretext);
		i.putExtra(EditTextActivity.EXTRA_FIELD_EXTRA, extra);
		i.putExtra(TYPE_EXTRA, ActivityResultType.TEXT_REQUEST.toString());
		startActivityForResult(i, code);
	}
	
	public void requestDate(String preDateMs, int code) {
		Intent i = new Intent(this, PickDateActivity.class);
		i.putExtra(TYPE_EXTRA, ActivityResultType.DATE_REQUEST.toString());
		// The date extra is added only when it is non-null, so PickDateActivity gets no date field
		// at all instead of a null one.
		if (preDateMs != null)
			i.putExtra(PickDateActivity.EXTRA_FIELD_DATE, preDateMs);
		startActivityForResult(i, code);
	}
	
	public void requestDate(String preDateMs, String title, int code) {
		Intent i = new Intent(this, PickDateActivity.class);
		i.putExtra(TYPE_EXTRA, ActivityResultType.DATE_REQUEST.toString());
		if (preDateMs != null)
			i.putExtra(PickDateActivity.EXTRA_FIELD_DATE, preDateMs);
		// The title follows the same rule: it is added only when non-null.
		if (title != null)
			i.putExtra(PickDateActivity.EXTRA_FIELD_TITLE, title);
		startActivityForResult(i, code);
	}
	
	public void requestRecurringDate(int code, RecurringDate date) {
		Intent intent = new Intent(this, PickRecurringDateActivity.class);
		intent.putExtra(TYPE_EXTRA, ActivityResultType.RECURRING_DATE_REQUEST.toString());
		// onActivityResult reads the result back from the same "extradate" key.
		if (date != null)
			intent.putExtra("extradate", date);	
		startActivityForResult(intent, code);
	}
	
	/**
	 * The selector is passed through under "selector". The chosen index comes back under
	 * "clickeditem" and the array under "items".
	 */
	public void listDialog(int code, String title, String[] items, int selector) {
		Intent intent = new Intent(this, ListDialogActivity.class);
		intent.putExtra("items", items);
		intent.putExtra("title", title);
		intent.putExtra("selector", selector);
		intent.putExtra(TYPE_EXTRA, ActivityResultType.LIST_DIALOG.toString());
		startActivityForResult(intent, code);
	}	
	
	public void listDialog(int code, String title, String[] items, int selector, String extra) {
		Intent intent = new Intent(this, ListDialogActivity.class);
		intent.putExtra("items", items);
		intent.putExtra("title", title);
		intent.putExtra("selector", selector);
		// onActivityResult reads "extraextra" from the result and passes it to onListDialogClick
		// unchanged.
		intent.putExtra("extraextra", extra);
		intent.putExtra(TYPE_EXTRA, ActivityResultType.LIST_DIALOG.toString());
		startActivityForResult(intent, code);
	}	
	
	/**
	 * The position and item width are passed through as ints unchanged. The selected value uses
	 * the same "selector" key as listDialog.
	 */
	public void showDropDown(int code, String[] items, int selected, String extra, int posleft, int postop, int itemwidth) {
		Intent intent = new Intent(this, DropDownActivity.class);
		intent.putExtra("items", items);
		intent.putExtra("selector", selected);
		intent.putExtra("posleft", posleft);
		intent.putExtra("postop", postop);
		intent.putExtra("itemwidth", itemwidth);
		intent.putExtra("extraextra", extra);
		intent.putExtra(TYPE_EXTRA, ActivityResultType.LIST_DROPDOWN.toString());
		startActivityForResult(intent, code);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// && binds tighter than ||, so this branch runs for RESULT_CODE_FAILED_PIN from any
		// request, or for RESULT_CANCELED from request 10233 only. A cancel from any other request
		// falls through to the RESULT_OK check below and is dropped.
		if (resultCode == RESULT_CODE_FAILED_PIN ||
				resultCode == RESULT_CANCELED && requestCode == 10233)  {
			// Suppose another SuperActivity started this one for a result. It then gets this code,
			// takes this same branch and finishes too.
			setResult(RESULT_CODE_FAILED_PIN);
			finish();		
			return; 
		}			
		
		// Only RESULT_OK gets past this check, so every hook below, onYesNoReceived included,
		// receives RESULT_OK as the result.
		if (resultCode != RESULT_OK)
			return;
		
		if (data == null)
			return;
		
		if (data.getExtras() == null)
			return;
		
		if (!data.getExtras().containsKey(TYPE_EXTRA))
			return;
		
		// Enum.valueOf throws IllegalArgumentException when the tag matches no ActivityResultType
		// constant.
		ActivityResultType type = 
			ActivityResultType.valueOf(data.getExtras().getString(TYPE_EXTRA));	
		
		switch (type) {
			case YESNO_REQUEST:  {
				String extra = data.getStringExtra(NotificationActivity.EXTRA_FIELD_EXTRA);		
				onYesNoReceived(requestCode, resultCode, extra);
				break;
			}
			case TEXT_REQUEST:  {
				// The result's PRETEXT value is what onTextRequestReceived receives as its text
				// argument.
				String pretext = data.getStringExtra(EditTextActivity.EXTRA_FIELD_PRETEXT);		
				String extra = data.getStringExtra(EditTextActivity.EXTRA_FIELD_EXTRA);		
				onTextRequestReceived(requestCode, pretext, extra);
				break;
			}		
			case DATE_REQUEST:  {
				String date = data.getStringExtra(PickDateActivity.EXTRA_FIELD_DATE);		
				onPickDateReceived(requestCode, date);
				break;
			}	
			case RECURRING_DATE_REQUEST:  {
				// Both hooks get the same request code, with onPickRecurringDateReceived called
				// first. The date is null if the result carries no "extradate".
				RecurringDate date = (RecurringDate) data.getSerializableExtra("extradate");
				onPickRecurringDateReceived(requestCode, date);
				// the recurring date result is also reported as a yes/no result
				String extra = data.getStringExtra(NotificationActivity.EXTRA_FIELD_EXTRA);
				onYesNoReceived(requestCode, resultCode, extra);
				break;
			}	
			case LIST_DIALOG:  {
				String[] items = data.getStringArrayExtra("items");
				// The index is -1 when the result has no "clickeditem", so a hook must handle a -1
				// index.
				int item = data.getIntExtra("clickeditem", -1);
				String extra = data.getStringExtra("extraextra");
				onListDialogClick(requestCode, items, item, extra);
				break;
			}
			case LIST_DROPDOWN:  {
				String[] items = data.getStringArrayExtra("items");
				int item = data.getIntExtra("clickeditem", -1);
				String extra = data.getStringExtra("extraextra");
				onDropDownClick(requestCode, items, item, extra);
				break;
			}			
		}

	}
	
	/**
	 * Interface methods for various activities 
	 */
	public void onListDialogClick(int code, String[] items, int clicked, String extra) { }
	/**
	 * These hooks are empty by default. A subclass overrides only the ones for the requests it
	 * makes, and code is the request code it used at launch.
	 */
	public void onDropDownClick(int code, String[] items, int clicked, String extra) { }
	public void onTextRequestReceived(int code, String text, String extra) { }
	public void onPickDateReceived(int code, String date) { }
	public void onPickRecurringDateReceived(int code, RecurringDate date) { }
	public void onYesNoReceived(int code, int result, String extra) { }
	
}
