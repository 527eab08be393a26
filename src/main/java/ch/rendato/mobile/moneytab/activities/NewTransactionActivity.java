/*
 * Edits one of three record kinds in a single screen: a one-off transaction, a reusable
 * transaction template, or a recurring transaction, handed in as a serialized intent extra.
 * onCreate keeps the record it finds and derives the starting account(s) and preselected category
 * id from the record's category ids. It then calls init, which rebuilds titles, colors,
 * visibility, account names and the category pager from the current mode, type and account fields.
 * Drop-down and dialog callbacks change those fields and call init again or store text and dates
 * on the record. The save button validates the input, writes the record through MoneyNowDatabase,
 * and finishes with RESULT_OK.
 */
package ch.rendato.mobile.moneytab.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.adapters.CategoryFlipperAdapter;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.dto.TransactionTemplate;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;
import ch.rendato.mobile.moneytab.util.PriceViewController;
import ch.rendato.mobile.moneytab.views.CategoryFlipperIndicator;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity to create or modify a transaction, a transaction template or a
 * recurring transaction.<br />
 * <b>Required Parameters (one of):</b><br />
 * SERIALIZED_NEW_TRANSACTION (Transaction)<br />
 * SERIALIZED_NEW_TEMPLATE (TransactionTemplate)<br />
 * SERIALIZED_NEW_RECURRING (RecurringTransaction)
 */
public class NewTransactionActivity extends SuperActivity implements
		OnDatasetChangedListener, ViewPager.OnPageChangeListener {

	/**
	 * Intent extra keys. onCreate checks them in the order transaction, recurring, template, so
	 * the first key found decides the mode.
	 */
	public static final String SERIALIZED_NEW_TRANSACTION = "serializedNewTransaction";
	public final static String SERIALIZED_NEW_TEMPLATE = "serializedNewTemplate";
	public final static String SERIALIZED_NEW_RECURRING = "serializedNewRecurring";

	/**
	 * Request codes passed to showDropDown, requestText, requestDate and requestRecurringDate and
	 * handed back to the matching callback. Codes 1, 2, 6 and 7 arrive in onDropDownClick, 3 and 5
	 * in onTextRequestReceived, and 4 in onPickDateReceived, so codes must stay distinct within
	 * each callback's switch.
	 */
	public final static int REQUEST_CODE_SELECT_ACCOUNT = 1;
	public final static int REQUEST_CODE_SELECT_TYPE = 2;
	public final static int REQUEST_CODE_SELECT_ALT_ACCOUNT = 7;
	public final static int REQUEST_CODE_ADD_COMMENT = 3;
	public final static int REQUEST_CODE_SET_DATE = 4;
	public final static int REQUEST_CODE_SET_TEMPLATE_NAME = 5;
	public final static int REQUEST_CODE_CHOOSE_MODE = 6;
	public final static int REQUEST_CODE_CHOOSE_RECURRING_DATE = 8;

	/**
	 * Result reported when no non-deleted account exists; its value 2 differs from RESULT_OK and
	 * RESULT_CANCELED, so callers can tell this case apart.
	 */
	public static final int RESULT_CODE_NO_ACCOUNTS = 2;

	private RobotoTextView mPriceTV;
	private ViewPager mCategoriesViewPager;
	private CategoryFlipperAdapter mCategoriesAdapter;
	private RobotoTextView mAccountNameTV;
	private RobotoTextView mAltAccountNameTV;
	private RobotoTextView mTypeNameTV;
	private RobotoTextView mAltTypeNameTV;
	private CategoryFlipperIndicator mCategoryFlipperIndicator;
	private RobotoTextView mTitleTV;
	private ImageView mDateButtonIV;
	private ImageView mCommentButtonIV;

	/**
	 * Ids of the preselected income or expense category, passed to the adapter as the initial
	 * selection. -1 means nothing is preselected, and every account, type or mode change resets
	 * them to -1.
	 */
	private int mIncomeId = -1;
	private int mExpenseId = -1;
	private PriceViewController mPriceViewController;
	private Transaction mTransaction;
	private TransactionTemplate mTransactionTemplate;
	private Account mAccount = null;
	private Account mAltAccount = null;
	private RecurringTransaction mRecurringTransaction;

	/**
	 * Null until onCreate copies the type from the record; after that only the drop-down callbacks
	 * change it.
	 */
	private TransactionType mTransactionType = null;
	/**
	 * Non-deleted accounts, reloaded on every init; the account drop-downs list names in this
	 * order, so a clicked index maps straight back into this list.
	 */
	private ArrayList<Account> mAccountList = new ArrayList<Account>();
	private Preferences mPreferences;
	/**
	 * Drawable resources for keypad and button backgrounds; init swaps them to green, blue or pink
	 * depending on which record kind is being edited.
	 */
	private int mSelector = R.drawable.selector_green;
	private int mSelectorTitle = R.drawable.selector_green_title;

	private RobotoTextView mLoadingTV;
	private RobotoTextView mNoCategoriesTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancel is the default result, so leaving by any path other than a successful save
		// reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_newtransaction);

		mPreferences = new Preferences(this);

		MoneyNowDatabase mdb = new MoneyNowDatabase();

		// No usable account exists, so a category or transfer cannot be chosen; the caller
		// receives RESULT_CODE_NO_ACCOUNTS instead.
		if (mdb.getAccountsCount(getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED) < 1) {
			
			setResult(RESULT_CODE_NO_ACCOUNTS);
			finish();
			
		} else {

			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey(SERIALIZED_NEW_TRANSACTION)) {

				mTransaction = (Transaction) getIntent().getExtras().getSerializable(
						SERIALIZED_NEW_TRANSACTION);

				// Both category ids set marks a transfer. Here the ids are account ids: the
				// expense id is the source account (mAccount) and the income id is the destination
				// account (mAltAccount).
				if (mTransaction.isIncomeCategoryIdSet() && mTransaction.isExpenseCategoryIdSet()) {

					// Transfers (the category ids hold the account ids)
					mAccount = mdb.getAccountById(getContentResolver(),
							mTransaction.getExpenseCategoryId());
					mAltAccount = mdb.getAccountById(getContentResolver(),
							mTransaction.getIncomeCategoryId());

				} else if (mTransaction.isIncomeCategoryIdSet()) {

					// Income
					mIncomeId = mTransaction.getIncomeCategoryId();

					// For a plain income or expense, the account is not stored on the record, so
					// it is looked up through the category's account id.
					Category category = mdb.getCategoryById(getContentResolver(), mIncomeId);
					mAccount = mdb.getAccountById(getContentResolver(), category.getAccountId());

				} else if (mTransaction.isExpenseCategoryIdSet()) {

					// Expense
					mExpenseId = mTransaction.getExpenseCategoryId();

					Category category = mdb.getCategoryById(getContentResolver(), mExpenseId);
					mAccount = mdb.getAccountById(getContentResolver(), category.getAccountId());

				}

				// The type comes from the record itself, not from which ids are set; init relies
				// on it to choose the layout.
				mTransactionType = mTransaction.getTransactionType();

			} else if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey(SERIALIZED_NEW_RECURRING)) {

				// Same id-to-account mapping as for a single transaction, applied to the recurring
				// record.
				mRecurringTransaction = (RecurringTransaction) getIntent().getExtras()
						.getSerializable(SERIALIZED_NEW_RECURRING);

				if (mRecurringTransaction.isIncomeCategoryIdSet()
						&& mRecurringTransaction.isExpenseCategoryIdSet()) {

					// Transfers (the category ids hold the account ids)
					mAccount = mdb.getAccountById(getContentResolver(),
							mRecurringTransaction.getExpenseCategoryId());
					mAltAccount = mdb.getAccountById(getContentResolver(),
							mRecurringTransaction.getIncomeCategoryId());

				} else if (mRecurringTransaction.isIncomeCategoryIdSet()) {

					// Income
					mIncomeId = mRecurringTransaction.getIncomeCategoryId();

					Category category = mdb.getCategoryById(getContentResolver(), mIncomeId);
					mAccount = mdb.getAccountById(getContentResolver(), category.getAccountId());

				} else if (mRecurringTransaction.isExpenseCategoryIdSet()) {

					// Expense
					mExpenseId = mRecurringTransaction.getExpenseCategoryId();

					Category category = mdb.getCategoryById(getContentResolver(), mExpenseId);
					mAccount = mdb.getAccountById(getContentResolver(), category.getAccountId());

				}

				mTransactionType = mRecurringTransaction.getTransactionType();

			} else if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey(SERIALIZED_NEW_TEMPLATE)) {

				// Same id-to-account mapping again, applied to the template.
				mTransactionTemplate = (TransactionTemplate) getIntent().getExtras()
						.getSerializable(SERIALIZED_NEW_TEMPLATE);

				if (mTransactionTemplate.isIncomeCategoryIdSet()
						&& mTransactionTemplate.isExpenseCategoryIdSet()) {

					// Transfers (the category ids hold the account ids)
					mAccount = mdb.getAccountById(getContentResolver(),
							mTransactionTemplate.getExpenseCategoryId());
					mAltAccount = mdb.getAccountById(getContentResolver(),
							mTransactionTemplate.getIncomeCategoryId());

				} else if (mTransactionTemplate.isIncomeCategoryIdSet()) {

					// Income
					mIncomeId = mTransactionTemplate.getIncomeCategoryId();

					Category category = mdb.getCategoryById(getContentResolver(), mIncomeId);
					mAccount = mdb.getAccountById(getContentResolver(), category.getAccountId());

				} else if (mTransactionTemplate.isExpenseCategoryIdSet()) {

					// Expense
					mExpenseId = mTransactionTemplate.getExpenseCategoryId();

					Category category = mdb.getCategoryById(getContentResolver(), mExpenseId);
					mAccount = mdb.getAccountById(getContentResolver(), category.getAccountId());

				}

				mTransactionType = mTransactionTemplate.getTransactionType();

			} else {
				// None of the three extras is present.
				finish();
			}

			mTitleTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_title);
			mDateButtonIV = (ImageView) findViewById(R.id.activity_new_transaction_date_icon);
			mCommentButtonIV = (ImageView) findViewById(R.id.activity_new_transaction_comment_icon);
			mAccountNameTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_accountname);
			mAltAccountNameTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_accountname_alt);
			mTypeNameTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_typename);
			mAltTypeNameTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_typename_alt);
			mCategoriesViewPager = (ViewPager) findViewById(R.id.activity_new_transaction_category_flipper);
			mCategoryFlipperIndicator = (CategoryFlipperIndicator) findViewById(R.id.activity_new_transaction_category_flipper_indicator);
			mPriceTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_price_text);
			// The controller owns the price text view and receives every keypad symbol through
			// onDigitClick.
			mPriceViewController = new PriceViewController(mPriceTV, this);
			mLoadingTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_loading_tv);
			mNoCategoriesTV = (RobotoTextView) findViewById(R.id.activity_new_transaction_no_content_tv);

			// Views must be bound before init, because init writes into all of them.
			init();

		}
	}

	/**
	 * Sets up the views according to the current mode, type and accounts.
	 */
	private void init() {

		// init may run many times (after each drop-down choice), so it recomputes every view state
		// from the fields instead of toggling what it changed before.
		final MoneyNowDatabase mdb = new MoneyNowDatabase();

		// Reloaded so the account drop-downs and their index mapping reflect the current database
		// contents.
		mAccountList = mdb.getAccounts(getContentResolver(),
				MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);

		// Mode decides title, date-button visibility and color. Transfers share one title across
		// all three modes. Templates hide the date button because they carry no date of their own.
		if (mTransaction != null) {

			if (mTransactionType != TransactionType.TRANSFER) {
				mTitleTV.setText(getResources().getString(
						R.string.activity_new_transaction_title_transaction));
			} else {
				mTitleTV.setText(getResources().getString(
						R.string.activity_new_transaction_title_transfer));
			}
			mDateButtonIV.setVisibility(View.VISIBLE);

			mSelector = R.drawable.selector_green;
			mSelectorTitle = R.drawable.selector_green_title;

		} else if (mTransactionTemplate != null) {

			if (mTransactionType != TransactionType.TRANSFER) {
				mTitleTV.setText(getResources().getString(
						R.string.activity_new_transaction_title_template));
			} else {
				mTitleTV.setText(getResources().getString(
						R.string.activity_new_transaction_title_transfer));
			}
			mDateButtonIV.setVisibility(View.INVISIBLE);

			mSelector = R.drawable.selector_blue;
			mSelectorTitle = R.drawable.selector_blue_title;

		} else if (mRecurringTransaction != null) {

			if (mTransactionType != TransactionType.TRANSFER) {
				mTitleTV.setText(getResources().getString(
						R.string.activity_new_transaction_title_recurring));
			} else {
				mTitleTV.setText(getResources().getString(
						R.string.activity_new_transaction_title_transfer));
			}
			mDateButtonIV.setVisibility(View.VISIBLE);

			mSelector = R.drawable.selector_pink;
			mSelectorTitle = R.drawable.selector_pink_title;

		}

		// Restores an amount already stored on the record into the price display; a null amount
		// leaves the display as the controller has it.
		if (mTransaction != null) {
			// Set the price, if it was set beforehand
			if (mTransaction.getAmount() != null) {
				mPriceViewController.setAmount(mTransaction.getAmount());
			}
		} else if (mTransactionTemplate != null) {
			// Set the price, if it was set beforehand
			if (mTransactionTemplate.getAmount() != null) {
				mPriceViewController.setAmount(mTransactionTemplate.getAmount());
			}
		} else if (mRecurringTransaction != null) {
			// Set the price, if it was set beforehand
			if (mRecurringTransaction.getAmount() != null) {
				mPriceViewController.setAmount(mRecurringTransaction.getAmount());
			}
		}
		// Sets the type on the controller early; the type branch below sets it again explicitly.
		mPriceViewController.setTransactionType(mTransactionType);

		// A transfer shows the second account/type row and the transfer icon and hides the
		// category pager and its indicator; any other type shows the reverse.
		if (mTransactionType != TransactionType.TRANSFER) {

			findViewById(R.id.activity_new_transaction_iconstitle_layout_alt).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.activity_new_transaction_transfer_icon_layout).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.activity_new_transaction_category_flipper)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.activity_new_transaction_flipper_indicator_layout).setVisibility(
					View.VISIBLE);

		} else {

			findViewById(R.id.activity_new_transaction_iconstitle_layout_alt).setVisibility(
					View.VISIBLE);
			findViewById(R.id.activity_new_transaction_transfer_icon_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.activity_new_transaction_category_flipper).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.activity_new_transaction_flipper_indicator_layout).setVisibility(
					View.INVISIBLE);

		}

		// Missing accounts fall back to the database default. For a transfer, both sides can
		// resolve to the same default account, which the same-account check on save rejects until
		// the user changes one of them.
		if (mTransactionType == TransactionType.TRANSFER) {

			if (mAccount == null) {
				mAccount = mdb.getDefaultAccount(getContentResolver());
			}

			if (mAltAccount == null) {
				mAltAccount = mdb.getDefaultAccount(getContentResolver());
			}

		} else {

			if (mAccount == null) {
				mAccount = mdb.getDefaultAccount(getContentResolver());
			}

		}

		// mAccount is non-null here only if the record lookup or getDefaultAccount returned an
		// account.
		mAccountNameTV.setText(mAccount.getName());

		if (mAltAccount != null) {
			mAltAccountNameTV.setText(mAltAccount.getName());
		}

		// Any type other than expense or income is treated as a transfer, labelled expense on the
		// source side and income on the destination side.
		if (mTransactionType == TransactionType.EXPENSE) {
			mTypeNameTV.setText(getResources().getString(
					R.string.activity_new_transaction_iconstitle_expense));
			mPriceViewController.setTransactionType(TransactionType.EXPENSE);
		} else if (mTransactionType == TransactionType.INCOME) {
			mTypeNameTV.setText(getResources().getString(
					R.string.activity_new_transaction_iconstitle_income));
			mPriceViewController.setTransactionType(TransactionType.INCOME);
		} else {
			mTypeNameTV.setText(getResources().getString(
					R.string.activity_new_transaction_iconstitle_expense));
			mAltTypeNameTV.setText(getResources().getString(
					R.string.activity_new_transaction_iconstitle_income));
			mPriceViewController.setTransactionType(TransactionType.TRANSFER);
		}

		// if selected, select the category

		CategoryFlipperAdapter.COLOR adapterColor = null;

		// The pager color follows the mode with the same green/blue/pink scheme as mSelector.
		if (mTransaction != null) {
			adapterColor = CategoryFlipperAdapter.COLOR.GREEN;
		} else if (mTransactionTemplate != null) {
			adapterColor = CategoryFlipperAdapter.COLOR.BLUE;
		} else if (mRecurringTransaction != null) {
			adapterColor = CategoryFlipperAdapter.COLOR.PINK;
		}

		// A new adapter is built on each init for the current account, category type and
		// preselected id. Registering this activity as its data listener lets onDataChanged update
		// the indicator and empty-state texts when the categories load. For transfers the previous
		// adapter is left in place but its pager is hidden.
		if (mTransactionType != TransactionType.TRANSFER) {

			if (mTransactionType == TransactionType.EXPENSE) {
				mCategoriesAdapter = new CategoryFlipperAdapter(this, mAccount.getId(),
						CategoryType.EXPENSE, mExpenseId, adapterColor);				
			} else if (mTransactionType == TransactionType.INCOME) {
				// Income
				mCategoriesAdapter = new CategoryFlipperAdapter(this, mAccount.getId(),
						CategoryType.INCOME, mIncomeId, adapterColor);
		
			}

			mCategoriesAdapter.registerOnDataChangedListener(this);
			mCategoriesViewPager.setOnPageChangeListener(this);
			mCategoriesViewPager.setAdapter(mCategoriesAdapter);

		}



		// Title-row icons take the title variant of the mode color.
		mDateButtonIV.setBackgroundResource(mSelectorTitle);
		mCommentButtonIV.setBackgroundResource(mSelectorTitle);

		// Set the layoutbacgrounds
		findViewById(R.id.activity_new_transaction_digit_1).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_2).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_3).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_4).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_5).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_6).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_7).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_8).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_9).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_0).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_dot).setBackgroundResource(mSelector);
		findViewById(R.id.activity_new_transaction_digit_c).setBackgroundResource(mSelector);

		findViewById(R.id.activity_new_transaction_button_cancel).setBackgroundResource(
				mSelector);
		findViewById(R.id.activity_new_transaction_button_save).setBackgroundResource(mSelector);

		// With the visual-aid preference on, key text is sized to half the parent's height and
		// button text to 40 percent.
		if (mPreferences.isVisualAidEnabled() == true) {

			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_1))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_2))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_3))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_4))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_5))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_6))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_7))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_8))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_9))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_0))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_dot))
					.setHeightOfParent(0.5f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_digit_c))
					.setHeightOfParent(0.5f);

			((RobotoTextView) findViewById(R.id.activity_new_transaction_button_cancel))
					.setHeightOfParent(0.4f);
			((RobotoTextView) findViewById(R.id.activity_new_transaction_button_save))
					.setHeightOfParent(0.4f);

		}

		// Hides the loading text once init finishes and shows the no-categories text only for a
		// non-transfer with an empty adapter; onDataChanged repeats this check when the adapter
		// reports new data.
		if (mTransactionType != TransactionType.TRANSFER && mCategoriesAdapter.getCount() == 0) {
			mLoadingTV.setVisibility(View.INVISIBLE);
			mNoCategoriesTV.setVisibility(View.VISIBLE);
		} else {
			mLoadingTV.setVisibility(View.INVISIBLE);
			mNoCategoriesTV.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the source-account drop-down just below the tapped view. The y position converts
	 * window coordinates into layout coordinates, for example a view at window y 300 with offset
	 * 75 and height 60 opens at 285. The width is the view's width but at least 200.
	 */
	public void onAccountSelectorClicked(View v) {

		int[] position = new int[2];
		v.getLocationInWindow(position);

		// Names are listed in mAccountList order so onDropDownClick can use the clicked index
		// directly.
		String[] accountList = new String[mAccountList.size()];

		for (int c = 0; c < accountList.length; c++) {
			accountList[c] = mAccountList.get(c).getName();
		}

		showDropDown(REQUEST_CODE_SELECT_ACCOUNT, accountList, mSelector, "", position[0],
				position[1] - getOffset() + v.getHeight(), v.getWidth() > 200 ? v.getWidth()
						: 200);

	}

	/**
	 * Same as onAccountSelectorClicked, but the result lands in mAltAccount through
	 * REQUEST_CODE_SELECT_ALT_ACCOUNT.
	 */
	public void onAltAccountSelectorClicked(View v) {
		int[] position = new int[2];
		v.getLocationInWindow(position);

		String[] accountList = new String[mAccountList.size()];

		for (int c = 0; c < accountList.length; c++) {
			accountList[c] = mAccountList.get(c).getName();
		}

		showDropDown(REQUEST_CODE_SELECT_ALT_ACCOUNT, accountList, mSelector, "", position[0],
				position[1] - getOffset() + v.getHeight(), v.getWidth() > 200 ? v.getWidth()
						: 200);

	}

	/**
	 * The type can only be switched between expense and income. Option 0 is expense and option 1
	 * is income, the order onDropDownClick expects. For transfers the tap does nothing.
	 */
	public void onTypeToggleClicked(View v) {

		if (mTransactionType != TransactionType.TRANSFER) {

			int[] position = new int[2];
			v.getLocationInWindow(position);

			showDropDown(
					REQUEST_CODE_SELECT_TYPE,
					new String[] {
							getResources().getString(
									R.string.activity_new_transaction_iconstitle_expense),
							getResources().getString(
									R.string.activity_new_transaction_iconstitle_income) },
					mSelector, "", position[0], position[1] - getOffset() + v.getHeight(),
					v.getWidth());
		}

	}

	/**
	 * Each handled choice updates fields and calls init to rebuild the screen; request codes not
	 * listed here are ignored.
	 */
	@Override
	public void onDropDownClick(int requestCode, String[] options, int clickedOption,
			String extraextra) {

		switch (requestCode) {
		// Category ids are cleared because a category of the old account or type cannot be
		// preselected in the new one.
		case REQUEST_CODE_SELECT_ACCOUNT:
			// reset category ids
			mIncomeId = -1;
			mExpenseId = -1;
			mAccount = mAccountList.get(clickedOption);
			init();
			break;
		case REQUEST_CODE_SELECT_ALT_ACCOUNT:
			// reset category ids
			mIncomeId = -1;
			mExpenseId = -1;
			mAltAccount = mAccountList.get(clickedOption);
			init();
			break;
		case REQUEST_CODE_SELECT_TYPE:
			// reset category ids
			mIncomeId = -1;
			mExpenseId = -1;
			if (clickedOption == 1) {
				mTransactionType = TransactionType.INCOME;
			} else {
				mTransactionType = TransactionType.EXPENSE;
			}
			init();
			break;
		// Option 1 switches to transfer and any other option to expense. Both accounts are cleared
		// so init refills them from the default account.
		case REQUEST_CODE_CHOOSE_MODE:
			if (clickedOption == 1) {
				mTransactionType = TransactionType.TRANSFER;
				mAccount = null;
				mAltAccount = null;
				mIncomeId = -1;
				mExpenseId = -1;
			} else {
				mTransactionType = TransactionType.EXPENSE;
				mAccount = null;
				mAltAccount = null;
				mIncomeId = -1;
				mExpenseId = -1;
			}
			init();
			break;
		}
	}

	/**
	 * Get the top offset of the main layout
	 * 
	 * @return screen height minus the measured height of the main layout
	 */
	private int getOffset() {
		View globalView = findViewById(R.id.activity_new_transaction_main_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int topOffset = dm.heightPixels - globalView.getMeasuredHeight();

		return topOffset;
	}

	/**
	 * Each key's tag is its symbol; concatenating with an empty string turns the tag into a String
	 * for the controller.
	 */
	public void onDigitClick(View view) {
		mPriceViewController.sendSymbol(view.getTag() + "");
	}

	public void onButtonClick(View view) {

		switch (view.getId()) {
		case R.id.activity_new_transaction_button_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.activity_new_transaction_button_save:
			// Save path for a single transaction. Checks run in order (amount, category, same
			// account) and only the first failure is shown.
			if (mTransaction != null) {

				// A missing date defaults to the current time truncated to whole seconds. The date
				// is set before validation, so it stays even if the save is then rejected.
				if (mTransaction.getDate() == null) {
					// Drop milliseconds from calendar entry
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.MILLISECOND, 0);

					Date date = new Date();
					date.setTime(calendar.getTimeInMillis());

					mTransaction.setDate(date);
				}

				if (mPriceViewController.isZero()) {
					notification(
							getResources().getString(
									R.string.activity_new_transaction_error_no_amount_title),
							getResources().getString(
									R.string.activity_new_transaction_error_no_amount_text));
				} else if (mTransactionType != TransactionType.TRANSFER
						&& mCategoriesAdapter.hasSelectedCategory() == false) {
					notification(
							getResources().getString(
									R.string.activity_new_transaction_error_no_category_title),
							getResources().getString(
									R.string.activity_new_transaction_error_no_category_text));
				} else if (mTransactionType == TransactionType.TRANSFER
						&& mAccount.getId() == mAltAccount.getId()) {
					notification(
							getResources().getString(
									R.string.activity_new_transaction_error_sameaccount_title),
							getResources().getString(
									R.string.activity_new_transaction_error_sameaccount_text));
				} else {

					// Both ids are cleared first so only one side stays set for income or expense;
					// a transfer stores the two account ids in the category id fields, the same
					// encoding onCreate reads.
					mTransaction.setIncomeCategoryId(-1);
					mTransaction.setExpenseCategoryId(-1);

					if (mTransactionType != TransactionType.TRANSFER) {

						Category category = mCategoriesAdapter.getSelectedCategory();

						if (category.getType() == CategoryType.EXPENSE) {
							mTransaction.setExpenseCategoryId(category.getId());
						} else {
							mTransaction.setIncomeCategoryId(category.getId());
						}

					} else {
						mTransaction.setExpenseCategoryId(mAccount.getId());
						mTransaction.setIncomeCategoryId(mAltAccount.getId());
					}

					// The amount is taken from the controller in its saveable form and the record
					// is marked modified for sync.
					mTransaction.setAmount(mPriceViewController.getSaveableAmount());
					mTransaction.setModified(SyncState.MODIFIED);

					MoneyNowDatabase mdb = new MoneyNowDatabase();

					// A record that already has an id is updated; otherwise it is inserted.
					if (mTransaction.isIdSet()) {
						mdb.modifyTransaction(getContentResolver(), mTransaction);
					} else {
						mdb.createTransaction(getContentResolver(), mTransaction);
					}

					setResult(RESULT_OK);
					finish();

				}
			} else if (mTransactionTemplate != null) {

				// Templates skip the zero-amount check, so a template can be saved with an empty
				// amount.
				if (mTransactionType != TransactionType.TRANSFER
						&& mCategoriesAdapter.hasSelectedCategory() == false) {
					notification(
							getResources().getString(
									R.string.activity_new_transaction_error_no_category_title),
							getResources().getString(
									R.string.activity_new_transaction_error_no_category_text));
				} else if (mTransactionType == TransactionType.TRANSFER
						&& mAccount.getId() == mAltAccount.getId()) {
					notification(
							getResources().getString(
									R.string.activity_new_transaction_error_sameaccount_title),
							getResources().getString(
									R.string.activity_new_transaction_error_sameaccount_text));
				} else {

					// Without a name, the save is deferred: a name dialog opens and
					// onTextRequestReceived finishes the save once the name arrives.
					if (mTransactionTemplate.getName() == null
							|| mTransactionTemplate.getName().isEmpty()) {
						super.requestText(
								getResources().getString(
										R.string.activity_new_transaction_enter_template_name_title),
								getResources().getString(
										R.string.activity_new_transaction_enter_template_name_text),
								getResources().getString(
										R.string.activity_new_transaction_enter_template_name_hint),
								REQUEST_CODE_SET_TEMPLATE_NAME);
					} else {
						saveTemplate();
					}

				}

			} else if (mRecurringTransaction != null) {
				// A recurring transaction needs a valid recurring date before any other check
				// runs; after that the checks and id mapping follow the single-transaction path.
				if (mRecurringTransaction.getRecurringDate() == null
						|| mRecurringTransaction.getRecurringDate().isValid() == false) {

					notification(
							getResources().getString(
									R.string.activity_new_transaction_error_no_recdate_title),
							getResources().getString(
									R.string.activity_new_transaction_error_no_recdate_text));

				} else {

					if (mPriceViewController.isZero()) {
						notification(
								getResources().getString(
										R.string.activity_new_transaction_error_no_amount_title),
								getResources().getString(
										R.string.activity_new_transaction_error_no_amount_text));
					} else if (mTransactionType != TransactionType.TRANSFER
							&& mCategoriesAdapter.hasSelectedCategory() == false) {
						notification(
								getResources()
										.getString(
												R.string.activity_new_transaction_error_no_category_title),
								getResources().getString(
										R.string.activity_new_transaction_error_no_category_text));
					} else if (mTransactionType == TransactionType.TRANSFER
							&& mAccount.getId() == mAltAccount.getId()) {
						notification(
								getResources().getString(
										R.string.activity_new_transaction_error_sameaccount_title),
								getResources().getString(
										R.string.activity_new_transaction_error_sameaccount_text));
					} else {

						mRecurringTransaction.setIncomeCategoryId(-1);
						mRecurringTransaction.setExpenseCategoryId(-1);

						if (mTransactionType != TransactionType.TRANSFER) {

							Category category = mCategoriesAdapter.getSelectedCategory();

							if (category.getType() == CategoryType.EXPENSE) {
								mRecurringTransaction.setExpenseCategoryId(category.getId());
							} else {
								mRecurringTransaction.setIncomeCategoryId(category.getId());
							}

						} else {
							mRecurringTransaction.setExpenseCategoryId(mAccount.getId());
							mRecurringTransaction.setIncomeCategoryId(mAltAccount.getId());
						}

						mRecurringTransaction.setAmount(mPriceViewController.getSaveableAmount());
						mRecurringTransaction.setModified(SyncState.MODIFIED);

						MoneyNowDatabase mdb = new MoneyNowDatabase();

						// Same insert-or-update decision on id presence as for single
						// transactions.
						if (mRecurringTransaction.isIdSet()) {
							mdb.modifyRecurringTransaction(getContentResolver(),
									mRecurringTransaction);
						} else {
							mdb.createRecurringTransaction(getContentResolver(),
									mRecurringTransaction);
						}

						setResult(RESULT_OK);
						finish();
					}
				}
			}
			break;

		}

	}

	/**
	 * Opens a text dialog prefilled with the current record's comment; the reply arrives in
	 * onTextRequestReceived under REQUEST_CODE_ADD_COMMENT.
	 */
	public void onCommentClicked(View view) {

		if (mTransaction != null) {
			super.requestText(
					getResources().getString(R.string.activity_new_transaction_enter_comment_title),
					getResources().getString(R.string.activity_new_transaction_enter_comment_text),
					getResources().getString(R.string.activity_new_transaction_enter_comment_hint),
					mTransaction.getComment(), REQUEST_CODE_ADD_COMMENT);
		} else if (mTransactionTemplate != null) {
			super.requestText(
					getResources().getString(R.string.activity_new_transaction_enter_comment_title),
					getResources().getString(R.string.activity_new_transaction_enter_comment_text),
					getResources().getString(R.string.activity_new_transaction_enter_comment_hint),
					mTransactionTemplate.getComment(), REQUEST_CODE_ADD_COMMENT);
		} else if (mRecurringTransaction != null) {
			super.requestText(
					getResources().getString(R.string.activity_new_transaction_enter_comment_title),
					getResources().getString(R.string.activity_new_transaction_enter_comment_text),
					getResources().getString(R.string.activity_new_transaction_enter_comment_hint),
					mRecurringTransaction.getComment(), REQUEST_CODE_ADD_COMMENT);
		}
	}

	/**
	 * Comments are stored on whichever record is active. A template name is stored and then saved
	 * at once, completing the save deferred in onButtonClick.
	 */
	@Override
	public void onTextRequestReceived(int requestCode, String text, String extra) {

		if (requestCode == REQUEST_CODE_ADD_COMMENT) {

			if (mTransaction != null) {
				mTransaction.setComment(text);
			} else if (mTransactionTemplate != null) {
				mTransactionTemplate.setComment(text);
			} else if (mRecurringTransaction != null) {
				mRecurringTransaction.setComment(text);
			}

		} else if (requestCode == REQUEST_CODE_SET_TEMPLATE_NAME) {

			this.mTransactionTemplate.setName(text);
			saveTemplate();

		}
	}

	/**
	 * Writes the current category or transfer accounts and the amount into the template, then lets
	 * the database choose between insert and update before finishing with RESULT_OK.
	 */
	private void saveTemplate() {
		mTransactionTemplate.setAmount(mPriceViewController.getSaveableAmount());

		mTransactionTemplate.setIncomeCategoryId(-1);
		mTransactionTemplate.setExpenseCategoryId(-1);

		// Same encoding as for transactions: one category id for income or expense, or source and
		// destination account ids for a transfer.
		if (mTransactionType != TransactionType.TRANSFER) {

			Category category = mCategoriesAdapter.getSelectedCategory();

			if (category.getType() == CategoryType.EXPENSE) {
				mTransactionTemplate.setExpenseCategoryId(category.getId());
			} else {
				mTransactionTemplate.setIncomeCategoryId(category.getId());
			}

		} else {
			mTransactionTemplate.setExpenseCategoryId(mAccount.getId());
			mTransactionTemplate.setIncomeCategoryId(mAltAccount.getId());
		}

		mTransactionTemplate.setAmount(mPriceViewController.getSaveableAmount());
		MoneyNowDatabase mdb = new MoneyNowDatabase();

		mdb.createOrModifyTransactionTemplate(getContentResolver(), mTransactionTemplate);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Single transactions get a date picker seeded with the stored time in milliseconds as text,
	 * or null when unset. Recurring transactions get a recurring-date picker. Templates have no
	 * date, so the tap does nothing.
	 */
	public void onDateClicked(View view) {
		if (mTransaction != null) {

			super.requestDate(
					mTransaction.getDate() == null ? null : (mTransaction.getDate().getTime() + ""),
					REQUEST_CODE_SET_DATE);

		} else if (mRecurringTransaction != null) {

			super.requestRecurringDate(REQUEST_CODE_CHOOSE_RECURRING_DATE,
					mRecurringTransaction.getRecurringDate());

		}
	}

	/**
	 * The picker returns milliseconds as text. If parsing fails, newDate keeps the current time it
	 * was created with, so a date is always stored.
	 */
	@Override
	public void onPickDateReceived(int requestCode, String date) {
		if (requestCode == REQUEST_CODE_SET_DATE) {

			Date newDate = new Date();
			try {
				long newTimeMs = Long.parseLong(date);
				newDate.setTime(newTimeMs);
			} catch (Exception e) {

			}

			mTransaction.setDate(newDate);
		}
	}

	/**
	 * Stored without checks; validity is tested only when saving.
	 */
	@Override
	public void onPickRecurringDateReceived(int requestCode, RecurringDate date) {
		mRecurringTransaction.setRecurringDate(date);
	}

	/**
	 * The indicator always shows at least one page, even when the adapter is empty.
	 */
	@Override
	public void onDataChanged() {

		mCategoryFlipperIndicator
				.setNumberOfPages(mCategoriesAdapter.getCount() > 0 ? mCategoriesAdapter.getCount()
						: 1);

		if (mCategoriesAdapter.getCount() == 0) {
			mLoadingTV.setVisibility(View.INVISIBLE);
			mNoCategoriesTV.setVisibility(View.VISIBLE);
		} else {
			mLoadingTV.setVisibility(View.INVISIBLE);
			mNoCategoriesTV.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps the indicator dot in step with the visible category page.
	 */
	@Override
	public void onPageSelected(int position) {
		mCategoryFlipperIndicator.setActive(position);
	}

	/**
	 * Opens the mode drop-down below the tapped view's parent, as wide as the space left of the
	 * date button. Option 0 keeps the current record kind and option 1 is transfer, as
	 * REQUEST_CODE_CHOOSE_MODE expects.
	 */
	public void onModeToggle(View view) {

		int[] locationInWindow = new int[2];
		((View) view.getParent()).getLocationInWindow(locationInWindow);

		if (mTransaction != null) {
			showDropDown(
					NewTransactionActivity.REQUEST_CODE_CHOOSE_MODE,
					new String[] {
							getResources().getString(
									R.string.activity_new_transaction_title_transaction),
							getResources().getString(
									R.string.activity_new_transaction_title_transfer) }, mSelector,
					"", locationInWindow[0], locationInWindow[1] - getOffset()
							+ ((View) view.getParent()).getHeight(), mDateButtonIV.getLeft());
		} else if (mTransactionTemplate != null) {
			showDropDown(
					NewTransactionActivity.REQUEST_CODE_CHOOSE_MODE,
					new String[] {
							getResources().getString(
									R.string.activity_new_transaction_title_template),
							getResources().getString(
									R.string.activity_new_transaction_title_transfer) }, mSelector,
					"", locationInWindow[0], locationInWindow[1] - getOffset()
							+ ((View) view.getParent()).getHeight(), mDateButtonIV.getLeft());
		} else if (mRecurringTransaction != null) {
			showDropDown(
					NewTransactionActivity.REQUEST_CODE_CHOOSE_MODE,
					new String[] {
							getResources().getString(
									R.string.activity_new_transaction_title_recurring),
							getResources().getString(
									R.string.activity_new_transaction_title_transfer) }, mSelector,
					"", locationInWindow[0], locationInWindow[1] - getOffset()
							+ ((View) view.getParent()).getHeight(), mDateButtonIV.getLeft());
		}

	}
}
