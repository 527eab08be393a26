/*
 * Shows a dialog that creates a new account or edits an existing one. When the intent carries an
 * account id, onCreate loads that account, fills in the name and comment, and hands its icon path
 * to the icon gallery adapter. The adapter later calls onDataChanged, which selects that stored
 * icon. onButtonClick checks the name, the comment and the selected icon in that order. It then
 * updates or inserts the account, depending on whether it has an id, and finishes with RESULT_OK.
 */
package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.GalleryIconAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

public class CreateAccountActivity extends SuperActivity implements OnDatasetChangedListener
{
	/**
	 * The id is read with getString and parsed to an int, so a caller must pass it as text, such
	 * as "12", not as an int extra.
	 */
	public final static String			EXTRA_ID			= "accid";
	private GalleryIconAdapter			mCreateAccountAdapter;
	private Gallery						mGallery;
	private EditText					mAccountNameEditText;
	private EditText					mAccountCommentEditText;
	private TextView					mTitleTV;
	/**
	 * Starts as a fresh Account and is replaced by the loaded one in edit mode; whether its id is
	 * set decides between insert and update on save.
	 */
	private Account						mAccount;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_account);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Set first so that cancel, back or the early finish on a bad id all report
		// RESULT_CANCELED; only a successful save replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		mTitleTV = (TextView) findViewById(R.id.activity_create_account_title);
		mAccountNameEditText = (EditText) findViewById(R.id.activity_create_account_edit_title);
		mAccountCommentEditText = (EditText) findViewById(R.id.activity_create_account_edit_comment);
		
		String preselectedIconPath = null;
		
		mAccount = new Account();
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_ID))
		{
			Log.v("", "EXTRA: " + (getIntent().getExtras().getString(EXTRA_ID)));
			String accountIdStr = getIntent().getExtras().getString(EXTRA_ID);
			// Parsing, loading and prefilling share one try block, so a non-numeric id such as
			// "abc" or any exception from the lookup or the setters ends the activity.
			try{
				int accountId = Integer.parseInt(accountIdStr);
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				mAccount = mdb.getAccountById(getContentResolver(), accountId);
				mAccountNameEditText.setText(mAccount.getName());
				mAccountCommentEditText.setText(mAccount.getComment());
				preselectedIconPath = mAccount.getIconDrawablePath();
			}catch(Exception e)
			{
				Log.w(getClass().getName(), "Exception while parsing account id. Finishing activity.");
				// finish() only schedules closing, so onCreate still goes on to set up the gallery
				// below.
				finish();
			}
		}
		
		mGallery = (Gallery) findViewById(R.id.activity_create_account_gallery);
		// The preselected path is null when creating, and the stored icon path when editing.
		mCreateAccountAdapter = new GalleryIconAdapter(this, preselectedIconPath);
		mCreateAccountAdapter.registerOnDataSetChangedListener(this);
		mGallery.setAdapter(mCreateAccountAdapter);
	
	}
	
	/**
	 * The cancel button closes the dialog; any other view that calls this handler is treated as
	 * save.
	 */
	public void onButtonClick(View view)
	{
		if(view.getId() == R.id.activity_create_account_button_cancel)
		{
			finish();
		} else
		{
			String filename = "";
			// With nothing selected, filename stays "", so the icon check further down fails as
			// well and nothing is saved.
			if(mGallery.getSelectedItemPosition() == Gallery.INVALID_POSITION)
			{
				super.notification(getResources().getString(R.string.activity_create_account_error_noicon_title),
						getResources().getString(R.string.activity_create_account_error_noicon_text));
			} else
			{
				int selectedItem = mGallery.getSelectedItemPosition();
				filename = (String) mCreateAccountAdapter.getItem(selectedItem);
			}
			String accDescription = mAccountCommentEditText.getText().toString();
			String accName = mAccountNameEditText.getText().toString();
			
			// Validate input
			if(accName.trim().equals(""))
			{
				// Only the first failing check among name, comment and icon shows its
				// notification, and the dialog stays open so the user can correct it.
				super.notification(getResources().getString(R.string.activity_create_account_error_notitle_title), getResources().getString(R.string.activity_create_account_error_notitle_text));
			} else if(accDescription.trim().equals(""))
			{
				super.notification(getResources().getString(R.string.activity_create_account_error_nodescription_title),
						getResources().getString(R.string.activity_create_account_error_nodescription_text));
			} else if(filename.trim().equals(""))
			{
				super.notification(getResources().getString(R.string.activity_create_account_error_noicon_title), getResources()
						.getString(R.string.activity_create_account_error_noicon_text));
			} else
			{
				if(mAccount == null)
					mAccount = new Account();
				
				mAccount.setName(accName);
				mAccount.setComment(accDescription);
				mAccount.setIcon(filename);
				// New and edited accounts are both marked MODIFIED before they are written.
				mAccount.setModified(SyncState.MODIFIED);
				
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				// Only an account loaded in onCreate has an id, so it is updated; the new
				// Account() created there is inserted.
				if (mAccount.isIdSet()) {
					mdb.modifyAccount(getContentResolver(), mAccount);
				} else {
					mdb.createAccount(getContentResolver(), mAccount);
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onDataChanged()
	{
		// Runs when the adapter reports a data change, and selects the stored icon with animation
		// once the adapter has a position for it.
		if (mCreateAccountAdapter.hasPreselectedIconPosition()) {
			mGallery.setSelection(mCreateAccountAdapter.getPreselectedIconPosition(), true);
		}
	}

}
