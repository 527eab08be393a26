/*
 * Shows a dialog that asks for one text value, with an optional title, explanatory text, hint and
 * prefilled value, all taken from intent extras. Save puts the entered text under
 * EXTRA_FIELD_PRETEXT in the launching intent and returns it with RESULT_OK, so the caller's other
 * extras come back too. Blank input is ignored and the dialog stays open. Any other button
 * cancels.
 */
package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.views.RobotoEditText;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

public class EditTextActivity extends SuperActivity
{
	// CONSTANTS
	public static String		EXTRA_FIELD_TITLE	= "eftitle";
	public static String		EXTRA_FIELD_TEXT	= "eftext";
	/**
	 * Serves both ways: as the prefilled value on the way in and as the entered text in the
	 * result.
	 */
	public static String		EXTRA_FIELD_PRETEXT	= "pretext";
	public static String		EXTRA_FIELD_HINT	= "hint";
	public static String		EXTRA_FIELD_EXTRA	= "extra";
	private RobotoEditText	mEditTextView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_edit_text);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RobotoTextView titleView = (RobotoTextView) findViewById(R.id.activity_edit_text_title);
		RobotoTextView textView = (RobotoTextView) findViewById(R.id.activity_edit_text_text);
		mEditTextView = (RobotoEditText) findViewById(R.id.activity_edit_text_edit);
		// Each extra is optional; a view whose extra is missing keeps its text from the layout.
		if (getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_TITLE))
				titleView.setText(getIntent().getExtras().getString(EXTRA_FIELD_TITLE));
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_TEXT))
				textView.setText(getIntent().getExtras().getString(EXTRA_FIELD_TEXT));
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_HINT))
				mEditTextView.setHint(getIntent().getExtras().getString(EXTRA_FIELD_HINT));
			if (getIntent().getExtras().containsKey(EXTRA_FIELD_PRETEXT))
			{
				mEditTextView.setText(getIntent().getExtras().getString(EXTRA_FIELD_PRETEXT));
				// Puts the cursor after the prefilled text; for "Rent", the cursor goes to
				// position 4.
				mEditTextView.setSelection(mEditTextView.length());
			}
		}

	}

	public void onButtonClick(View view)
	{
		switch (view.getId())
		{
			case R.id.activity_edit_text_button_save:
				// Input that is only whitespace, such as "  ", does nothing and shows no message;
				// otherwise the text is returned untrimmed.
				if (!mEditTextView.getText().toString().trim().equals(""))
				{
					getIntent().putExtra(EXTRA_FIELD_PRETEXT, mEditTextView.getText().toString());
					setResult(RESULT_OK, getIntent());
					finish();
				}
				break;
			// Any button id other than save closes the dialog as cancelled, without a result
			// intent.
			default:
				setResult(RESULT_CANCELED);
				finish();
		}

	}
}
