package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.activities.MainActivity;
import ch.rendato.mobile.moneytab.activities.NewTransactionActivity;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.dto.TransactionTemplate;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.sound.SoundController;

public class QuickBuyView extends RelativeLayout implements OnTouchListener, OnClickListener, OnLongClickListener {
	// Fields
	private Context mContext;
	private ImageView mIv;
	private Drawable mSelectedDrawable, mUnselectedDrawable;
	private String mText;
	private RobotoTextView mTv;
	private int mUnselectedColor, mSelectedColor;
	/**
	 * Stays -1 until setSlot is called, and setSlot must come before update().
	 */
	private int mSlot = -1;
	private SoundController mSoundController;

	private TransactionTemplate mTransactionTemplate;

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public QuickBuyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public QuickBuyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	/**
	 * Default constructor
	 * 
	 * @param context
	 */
	public QuickBuyView(Context context) {
		super(context);

		init(context, null);
	}

	private void init(Context context, AttributeSet attrs){
		mContext = context;
		mTv = new RobotoTextView(context);
		addView(mTv);
		mTv.setHeightOfParent(0.18f); // increase or decrease the height depending on if the text should be increased or shrunk. The higher the number, the bigger the text.
		mTv.setEllipsize(TextUtils.TruncateAt.END);
		mTv.setHorizontallyScrolling(true);
		
		mIv = new ImageView(context);
		addView(mIv);
		
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
		
		mSoundController = new SoundController(context);
	}

	public void setSlot(int slot){
		mSlot  = slot;
	}
	
	/**
	 * Must run before any click, long click or launchQuickBuy, since those read
	 * mTransactionTemplate without a null check. Run it again after the slot's template changes so
	 * the icon and text follow.
	 */
	public void update(){
		// Look up the slot and check if a slot exists.
		MoneyNowDatabase mdb = new MoneyNowDatabase();
		if (mdb.existsTransactionTemplateBySlot(mContext.getContentResolver(), mSlot)){
			// If a slot exists, display according the data. 
			mTransactionTemplate = mdb.getTransactionTemplateBySlot(mContext.getContentResolver(), mSlot);
		} else {
			// Create a blank template that is empty and let the system know which slot it is in.
			mTransactionTemplate = new TransactionTemplate();
			// A blank template still carries its slot, so the new-template screen and the
			// long-click menu know which slot to fill.
			mTransactionTemplate.setSlot(mSlot);
		}

		if (!mTransactionTemplate.isIdSet()){
			// If no slot exists display generic icon and text
			mSelectedColor = mContext.getResources().getColor(R.color.palette_blue);
			mUnselectedColor = mContext.getResources().getColor(R.color.text_brightest_grey);
			mText = mContext.getResources().getString(R.string.activity_main_row_5_subtitle);
			mSelectedDrawable = getResources().getDrawable(R.drawable.icon_cross_blue);
			mUnselectedDrawable = getResources().getDrawable(R.drawable.icon_cross_dark_grey);
		} else {
			// If slot exists. Set icon and text to reflect existing category
			mSelectedColor = mContext.getResources().getColor(R.color.palette_blue);
			mUnselectedColor = mContext.getResources().getColor(R.color.text_dark_grey);
			
			mText = mTransactionTemplate.getName();
			// Transfers use their own icons. Otherwise the expense category wins over the income
			// one when both are set, and a template with neither gets the star.
			if (mTransactionTemplate.getTransactionType() == TransactionType.TRANSFER){
				mSelectedDrawable = mTransactionTemplate.getTransferIconBlue(mContext);
				mUnselectedDrawable = mTransactionTemplate.getTransferIconGrey(mContext);
			} else if  (mTransactionTemplate.isExpenseCategoryIdSet()) {
				Category cat = mdb.getCategoryById(mContext.getContentResolver(), mTransactionTemplate.getExpenseCategoryId());
				mSelectedDrawable = cat.getIconDrawableBlue(mContext);
				mUnselectedDrawable = cat.getIconDrawableGrey(mContext);
			}  else if  (mTransactionTemplate.isIncomeCategoryIdSet()) {
				Category cat = mdb.getCategoryById(mContext.getContentResolver(), mTransactionTemplate.getIncomeCategoryId());
				mSelectedDrawable = cat.getIconDrawableBlue(mContext);
				mUnselectedDrawable = cat.getIconDrawableGrey(mContext);
			}  else {
				// Template without a category
				mSelectedDrawable = getResources().getDrawable(R.drawable.icon_star_blue);
				mUnselectedDrawable = getResources().getDrawable(R.drawable.icon_star_grey);
			}
		}
		
		// The view rests in the unselected look. onTouch switches to the selected look only while
		// pressed.
		mTv.setTextColor(mUnselectedColor);
		mTv.setText(mText);
		mIv.setImageDrawable(mUnselectedDrawable);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);

		int layout_width = r - l;
		int layout_height = b - t;

		int margin = layout_height / 10;
		int tvHeight = margin * 3;
		int tvWidth = layout_width - margin * 2;

		mTv.measure(MeasureSpec.makeMeasureSpec(tvWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tvHeight, MeasureSpec.EXACTLY));
		mTv.layout(margin, layout_height - tvHeight, layout_width-margin, layout_height);
		mTv.setGravity(Gravity.CENTER_HORIZONTAL);

		// Same scheme as CategoryListItemView, but the icon stops 3.5 margins above the bottom.
		// With a height of 200 that is 130, in the view's own coordinates.
		mIv.layout(margin, margin, layout_width-margin, (int)(layout_height-3.5*margin));
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// ACTION_CANCEL is reset too, so a press that gets cancelled does not leave the highlight
		// on.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			mIv.setImageDrawable(mSelectedDrawable);
			mTv.setTextColor(mSelectedColor);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
			mIv.setImageDrawable(mUnselectedDrawable);
			mTv.setTextColor(mUnselectedColor);
		}

		// Returning false lets onClick and onLongClick still fire.
		return false;
	}

	@Override
	public void onClick(View view) {
		// If there is a transaction template, show a create transaction view with the pre-populated fields. If not, let the user create a new template...
		mSoundController.playSound(SoundController.SoundEffect.Click);
		launchQuickBuy();
	}

	/**
	 * Starts the newTransactionActivity and pre-populates the fields.
	 */
	public void launchQuickBuy(){
		// If there is a transaction template, show a create transaction view with the pre-populated fields. If not, let the user create a new template...
		if (!mTransactionTemplate.isIdSet()){
			// If no valid transaction is available, start new transaction activity for new slot.
			Intent intent = new Intent(mContext, NewTransactionActivity.class);
			// The host context must be a MainActivity, or the cast fails. The template request code
			// is used here and the transaction one below, so the two results can be told apart.
			intent.putExtra("serializedNewTemplate", mTransactionTemplate);
			((MainActivity) mContext).startActivityForResult(intent, MainActivity.REQUEST_CODE_NEW_TRANSACTION_TEMPLATE);
		} else {
			// Initiate a normal new transaction intent, pre-populated.
			
			// Generate a new Transaction object to serialize and fill it with the data from the TransactionTemplate.
			Transaction transaction = new Transaction();
			// Only the fields below are copied. Category ids are set only when the template has
			// them.
			transaction.setAmount(mTransactionTemplate.getAmount());
			transaction.setComment(mTransactionTemplate.getComment());
			if (mTransactionTemplate.isExpenseCategoryIdSet()){
				transaction.setExpenseCategoryId(mTransactionTemplate.getExpenseCategoryId());
			}
			if (mTransactionTemplate.isIncomeCategoryIdSet()){
				transaction.setIncomeCategoryId(mTransactionTemplate.getIncomeCategoryId());
			}
			transaction.setExtra1(mTransactionTemplate.getExtra1());
			transaction.setExtra2(mTransactionTemplate.getExtra2());

			Intent intent = new Intent(mContext, NewTransactionActivity.class);
			intent.putExtra("serializedNewTransaction", transaction);
			((MainActivity)mContext).startActivityForResult(intent, MainActivity.REQUEST_CODE_NEW_TRANSACTION);
		}
	}
	
	/**
	 * True whenever update() has run, blank slots included, because update() always assigns a
	 * template. isIdSet() tells whether the template is stored.
	 */
	public boolean isExistingTemplate(){
		if (mTransactionTemplate != null){
			return true;
		} else {
			return false;
		}
	}
	
	public TransactionTemplate getTransactionTemplate(){
		return mTransactionTemplate;
	}

	@Override
	public boolean onLongClick(View v) {
		// An empty slot offers only "new". A stored slot offers edit, rename and delete. The slot
		// number is passed as a string.
		if (!mTransactionTemplate.isIdSet()){
			((MainActivity)mContext).listDialog(MainActivity.REQUEST_CODE_LIST_DIALOG_NEW_TEMPLATE, getResources().getString(R.string.activity_main_quick_buy_list_title), new String[]{
					getResources().getString(R.string.activity_main_quick_buy_list_new)
			}, R.drawable.selector_blue, mTransactionTemplate.getSlot()+"");
		} else {
			((MainActivity)mContext).listDialog(MainActivity.REQUEST_CODE_LIST_DIALOG_TEMPLATE, getResources().getString(R.string.activity_main_quick_buy_list_title), new String[]{
					getResources().getString(R.string.activity_main_quick_buy_list_edit), 
					getResources().getString(R.string.activity_main_quick_buy_list_change_name),
					getResources().getString(R.string.activity_main_quick_buy_list_delete)
			}, R.drawable.selector_blue, mTransactionTemplate.getSlot()+"");
		}

		// Consumed, so releasing the long press does not also click the slot.
		return true;
	}
}
