package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.util.UnlockPIN;

/**
 * PIN keypad. While locking is off it sets up a new PIN and answers RESULT_OK. While locking is on
 * it checks the PIN and answers RESULT_CODE_CORRECT_PIN or RESULT_CODE_FAILED_PIN. Back gives
 * RESULT_CANCELED.
 */
public class UnlockActivity extends SuperActivity {

	private Preferences mPreferences;
	private UnlockPIN mPin;
	/** True when a new PIN is set up, false when the stored one is checked. */
	private boolean mNewPin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_unlock);

		mPreferences = new Preferences(this);
		mNewPin = !mPreferences.isLockingEnabled();

		TextView title = (TextView) findViewById(R.id.activity_unlock_title);
		TextView message = (TextView) findViewById(R.id.activity_unlock_message);
		title.setText(mNewPin ? R.string.activity_unlock_title_new : R.string.activity_unlock_title);
		message.setText(mNewPin ? R.string.activity_unlock_message_new : R.string.activity_unlock_message);

		// The new PIN is shown in clear, a PIN to check is hidden.
		mPin = new UnlockPIN(!mNewPin,
				(TextView) findViewById(R.id.activity_unlock_pin_one),
				(TextView) findViewById(R.id.activity_unlock_pin_two),
				(TextView) findViewById(R.id.activity_unlock_pin_three),
				(TextView) findViewById(R.id.activity_unlock_pin_four));
	}

	/**
	 * Every key carries its symbol in the tag: "0" to "9", "C" and "CC".
	 */
	public void onDigitClick(View v) {
		mPin.sendKey(String.valueOf(v.getTag()));
		if (!mPin.isPINready())
			return;

		if (mNewPin) {
			mPreferences.setUnlockCode(mPin.getPIN());
			setResult(RESULT_OK);
		} else if (mPin.getPIN().equals(mPreferences.getUnlockCode())) {
			setResult(RESULT_CODE_CORRECT_PIN);
		} else {
			setResult(RESULT_CODE_FAILED_PIN);
			finish();
			return;
		}
		// The parent resumes next and checks the lock flag again, so it must be clear by then.
		mPreferences.setIsLocked(false);
		finish();
	}
}
