package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

/**
 * Shows the welcome or version message once after setup. Started without a result; both buttons
 * just close it. Takes the title and text extras of {@link NotificationActivity}.
 */
public class SetupNotificationActivity extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setup_notification);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		RobotoTextView titleView = (RobotoTextView) findViewById(R.id.activity_setup_notification_title);
		RobotoTextView textView = (RobotoTextView) findViewById(R.id.activity_setup_notification_text);

		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey(NotificationActivity.EXTRA_FIELD_TITLE)){
				titleView.setText(getIntent().getExtras().getString(NotificationActivity.EXTRA_FIELD_TITLE));
			}
			if(getIntent().getExtras().containsKey(NotificationActivity.EXTRA_FIELD_TEXT)){
				textView.setText(getIntent().getExtras().getString(NotificationActivity.EXTRA_FIELD_TEXT));
			}
		}
	}

	/**
	 * Both buttons close the message.
	 */
	public void onButtonClick(View v){
		finish();
	}

}
