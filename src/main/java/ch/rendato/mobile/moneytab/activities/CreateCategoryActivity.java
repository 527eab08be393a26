/*
 * Shows a dialog that creates a category for an account or edits an existing category. The intent
 * must carry either a category id, for edit mode, or an account id, for create mode; with neither,
 * the activity finishes. In edit mode the category is loaded and its fields filled in, and the
 * income/expense rows are greyed out and made unclickable, so the type cannot change. In create
 * mode, onTypeToggle switches mCategoryType. On save, the name, comment and icon are checked, the
 * category is marked favourite and MODIFIED, and it is inserted or updated depending on whether
 * its id is set.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.GalleryIconAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

public class CreateCategoryActivity extends SuperActivity implements OnDatasetChangedListener
{
	public static final int		REQUEST_CODE_CREATE_CATEGORY	= 100;
	public static final int		REQUEST_CODE_EDIT_CATEGORY		= 103;
	private GalleryIconAdapter	mIconAdapter;
	private Gallery				mGallery;
	private EditText			mCategoryNameEditText;
	private EditText			mCategoryCommentEditText;
	private TextView			mTitleTV;
	private ImageView			mIncomeCheckBox;
	private ImageView			mExpenseCheckBox;
	/**
	 * Read with getInt, so a caller must pass the id as an int extra, unlike the account dialog,
	 * which takes it as a string.
	 */
	public final static String	EXTRA_ID						= "catid";
	/**
	 * Identifies the account that a new category is attached to; it is read only when EXTRA_ID is
	 * absent.
	 */
	public final static String	EXTRA_ACCOUNT_ID				= "accid";
	/**
	 * A new category is an expense unless the user taps the income row.
	 */
	private CategoryType		mCategoryType					= CategoryType.EXPENSE;
	/**
	 * Starts empty so that create mode has an object to fill; in edit mode it is replaced by the
	 * loaded category.
	 */
	private Category			mCategory						= new Category();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_category);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTitleTV = (TextView) findViewById(R.id.activity_create_category_title);
		mCategoryNameEditText = (EditText) findViewById(R.id.activity_create_category_edit_title);
		mCategoryCommentEditText = (EditText) findViewById(R.id.activity_create_category_edit_comment);
		mIncomeCheckBox = (ImageView) findViewById(R.id.activity_create_category_income_checkbox);
		mExpenseCheckBox = (ImageView) findViewById(R.id.activity_create_category_expense_checkbox);

		// Set the title and the accountId
		Intent intent = getIntent();
		// If both extras are present, EXTRA_ID wins and the screen opens in edit mode.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_ID))
		{
			int categoryId = intent.getExtras().getInt(EXTRA_ID);
			mTitleTV.setText(getResources().getString(R.string.activity_create_category_title_edit));
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			mCategory = mdb.getCategoryById(getContentResolver(), categoryId);
			mCategoryNameEditText.setText(mCategory.getName());
			mCategoryCommentEditText.setText(mCategory.getComment());
			mCategoryType = mCategory.getType();
			// The deactivated radio images show the loaded type as fixed, since both rows are
			// disabled below.
			if (mCategoryType == CategoryType.EXPENSE) {
				mExpenseCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_checked_deactivated);
				mIncomeCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_unchecked_deactivated);
			} else {
				mExpenseCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_unchecked_deactivated);
				mIncomeCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_checked_deactivated);
			}
			// With both rows unclickable, onTypeToggle cannot fire, so an edited category keeps
			// the type it was loaded with.
			RelativeLayout exL = (RelativeLayout) findViewById(R.id.activity_create_category_expense_layout);
			exL.setClickable(false);
			RelativeLayout inL = (RelativeLayout) findViewById(R.id.activity_create_category_income_layout);
			inL.setClickable(false);
			TextView exTv = (TextView) findViewById(R.id.activity_create_category_expense_text);
			exTv.setTextColor(getResources().getColor(R.color.text_brightest_grey));
			TextView inTv = (TextView) findViewById(R.id.activity_create_category_income_text);
			inTv.setTextColor(getResources().getColor(R.color.text_brightest_grey));
			
		} else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_ACCOUNT_ID))
		{
			// The account id stays on the category and is written with it by createCategory.
			mCategory.setAccountId(intent.getExtras().getInt(EXTRA_ACCOUNT_ID));
		} else
		{
			// With neither extra, the activity closes with the RESULT_CANCELED that was already
			// set.
			Log.v(getClass().getName(), "Tried to load accountId. Found no extra.");
			// Invalid call
			finish();
		}

		mGallery = (Gallery) findViewById(R.id.activity_create_category_gallery);
		// Passes the category's icon path so the adapter can report its position to onDataChanged.
		mIconAdapter = new GalleryIconAdapter(this, mCategory.getIconDrawablePath());
		mIconAdapter.registerOnDataSetChangedListener(this);
		mGallery.setAdapter(mIconAdapter);
	}

	/**
	 * Switches the two radio images to their active variants and records the type; taps on any
	 * other view change nothing.
	 */
	public void onTypeToggle(View view)
	{
		if (view.getId() == R.id.activity_create_category_expense_layout)
		{
			mExpenseCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_checked);
			mIncomeCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			mCategoryType = CategoryType.EXPENSE;
		} else if (view.getId() == R.id.activity_create_category_income_layout)
		{
			mExpenseCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_unchecked);
			mIncomeCheckBox.setImageResource(R.drawable.icon_pref_radiobutton_checked);
			mCategoryType = CategoryType.INCOME;
		}
	}

	public void onButtonClick(View view)
	{
		if (view.getId() == R.id.activity_create_category_button_cancel)
		{
			finish();
		} else
		{
			String filename = "";
			// With no gallery selection, filename stays "", so the icon check below also fails.
			if (mGallery.getSelectedItemPosition() == Gallery.INVALID_POSITION)
			{
				super.notification(getResources().getString(R.string.activity_create_category_error_noicon_title), getResources().getString(R.string.activity_create_category_error_noicon_text));
			} else
			{
				int selectedItem = mGallery.getSelectedItemPosition();
				filename = (String) mIconAdapter.getItem(selectedItem);
			}
			String catDescription = mCategoryCommentEditText.getText().toString();
			String catName = mCategoryNameEditText.getText().toString();
			// The checks run in the order name, comment, icon; the first one that fails shows a
			// notification and leaves the dialog open.
			if (catName.trim().equals(""))
			{
				super.notification(getResources().getString(R.string.activity_create_category_error_notitle_title), getResources().getString(R.string.activity_create_category_error_notitle_text));
			} else if (catDescription.trim().equals(""))
			{
				super.notification(getResources().getString(R.string.activity_create_category_error_nodescription_title), getResources().getString(R.string.activity_create_category_error_nodescription_text));
			} else if (filename.trim().equals(""))
			{
				super.notification(getResources().getString(R.string.activity_create_category_error_noicon_title), getResources().getString(R.string.activity_create_category_error_noicon_text));
			} else
			{
				MoneyNowDatabase mdb = new MoneyNowDatabase();
				mCategory.setComment(catDescription);
				mCategory.setIcon(filename);
				mCategory.setName(catName);
				mCategory.setType(mCategoryType);
				// Every category saved here, whether new or edited, is marked as a favourite.
				mCategory.setFavorite(true);
				mCategory.setModified(SyncState.MODIFIED);

				// The id is set only for a category loaded through EXTRA_ID; one started from
				// EXTRA_ACCOUNT_ID is inserted.
				if (mCategory.isIdSet())
				{
					mdb.modifyCategory(getContentResolver(), mCategory);
				} else
				{
					mdb.createCategory(getContentResolver(), mCategory);
				}

				setResult(RESULT_OK);
				finish();
			}
		}
	}


	@Override
	public void onDataChanged() {
		// Selects the stored icon without animation, unlike the account dialog.
		if (mIconAdapter.hasPreselectedIconPosition()) {
			mGallery.setSelection(mIconAdapter.getPreselectedIconPosition());
		}
	}

}
