package ch.rendato.mobile.moneytab.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * Special {@link Activity} that just shows a piece of text.
 * This shall only be used with startActivityForResult().
 * You can define the following extras when starting the Activity:
 * EXTRA_FIELD_TITLE: The title of the text that is shown
 * EXTRA_FIELD_TEXT: The text that is shown
 * <br><br>
 * The <code>onActivityResult(int requestCode, int resultCode, Intent data)</code> callback will then be
 * triggered on the calling {@link Activity}
 * <br><br>
 * The <code>resultCode</code> will be <code>RESULT_OK</code> when the user clicked the OK button,
 * and <code>RESULT_CANCELED</code> when he clicked cancel.
 * 
 * <br><br>
 * Special extra from the data Intent in onActivityResult:
 * EXTRA_FIELD_EXTRA: Extra provided in the event another dialog was nested.
 */
public class NotificationActivity extends SuperActivity {
	
	/**
	 * See {@link NotificationActivity}
	 */
	public static String EXTRA_FIELD_TITLE = "eftitle";
	/**
	 * See {@link NotificationActivity}
	 */
	public static String EXTRA_FIELD_TEXT = "eftext";
	/**
	 * Returned in the event another dialog was nested.
	 * See {@link NotificationActivity}
	 */
	public static String EXTRA_FIELD_EXTRA = "efextra";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_notification);
		// Applied after the content is set. The window spans the full width and wraps its height,
		// so it looks like a dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		RobotoTextView titleView = (RobotoTextView) findViewById(R.id.activity_notification_title);
		RobotoTextView textView = (RobotoTextView) findViewById(R.id.activity_notification_text);		
		
		// Missing extras leave the layout's default title and text.
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey(EXTRA_FIELD_TITLE)){
				titleView.setText(getIntent().getExtras().getString(EXTRA_FIELD_TITLE));
			}
			if(getIntent().getExtras().containsKey(EXTRA_FIELD_TEXT)){
				textView.setText(getIntent().getExtras().getString(EXTRA_FIELD_TEXT));
			}
		}
	}
	
	
	/**
	 * Handles the clicked Buttons
	 */
	public void onButtonClick(View v){
		// Only the cancel button gives RESULT_CANCELED; any other button counts as OK.
		if(v.getId() == R.id.activity_notification_button_cancel){
			// The launching Intent is returned as data, so extras the caller put in (such as
			// EXTRA_FIELD_EXTRA) come back in onActivityResult.
			setResult(Activity.RESULT_CANCELED, getIntent());
		}
		else{
			setResult(Activity.RESULT_OK, getIntent());
		}
		finish();
	}

}
