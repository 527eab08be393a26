package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.rendato.mobile.moneytab.R;

public class CategoryListItemView extends RelativeLayout implements OnTouchListener {
	// Fields
	private Context mContext;
	private RobotoTextView mTv;
	private ImageView mIv;
	private Bitmap mIcon, mAltIcon;
	private int mColor, mAltColor;
	private int mCategoryId;
	private boolean mIsGhost = false;

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public CategoryListItemView(Context context, AttributeSet attrs) {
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
	public CategoryListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	/**
	 * Default constructor
	 * 
	 * @param context
	 */
	public CategoryListItemView(Context context) {
		super(context);

		init(context, null);
	}

	/**
	 * Builds the label and icon in code. Their positions are set by hand in onLayout, not by
	 * RelativeLayout rules.
	 */
	private void init(Context context, AttributeSet attrs){
		mContext = context;
		mTv = new RobotoTextView(context);
		addView(mTv);
		mTv.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
		mTv.setText("notSET");
		mTv.setLines(1);
		// The parent has no height yet at this point, so RobotoTextView reapplies the fraction in
		// its own onLayout.
		mTv.setHeightOfParent(0.15f); // increase or decrease the height depending on if the text should be increased or shrunk. The higher the number, the bigger the text.
		mTv.setEllipsize(TextUtils.TruncateAt.END);
		mTv.setHorizontallyScrolling(true);
		
		mIv = new ImageView(context);
		mIv.setImageResource(R.drawable.icon_cross_dark_grey);
		addView(mIv);
		
		setOnTouchListener(this);
	}

	/**
	 * Set the ghost state. When this is set to true, the text is cleared and the ghost icon is shown.
	 * 
	 * @param isGhost
	 */
	public void setGhost(boolean isGhost){
		// Passing false only clears the flag. The text and icon stay as they are until set again.
		mIsGhost = isGhost;
		if (mIsGhost){
			mTv.setText("");
			mIv.setImageResource(R.drawable.catic_ghost);
		}
	}
	
	public boolean getGhost(){
		return mIsGhost;
	}
	
	/**
	 * Sets the text to be displayed underneath the icon. Commonly, this is the category name.
	 * 
	 * @param text Text to be set.
	 */
	public void setText(String text){
		mTv.setText(text);
	}

	/**
	 * Sets the icon. To change the alternative icon use setAltIcon.
	 * 
	 * @param bm Bitmap
	 */
	public void setIcon(Bitmap bm){
		mIcon = bm;
		mIv.setImageBitmap(mIcon);
	}

	/**
	 * Sets the alternative icon. To change the base icon use setIcon.
	 * 
	 * @param bm Bitmap
	 */
	public void setAltIcon(Bitmap bm){
		mAltIcon = bm;
	}

	/**
	 * Set the colors used to display the text.
	 * 
	 * @param color the default color
	 * @param altColor the color to be used when a category is selected
	 */
	public void setTextColors(int color, int altColor){
		mColor = color;
		mAltColor = altColor;
	}

	/**
	 * Set the category Id
	 * 
	 * @param id the id
	 */
	public void setCategoryId(int id){
		mCategoryId = id;
	}

	/**
	 * Get the category id
	 * 
	 * @return int category id
	 */
	public int getCategoryId(){
		return mCategoryId;
	}
	
	/**
	 * Set the object to display itself as a selected category, using the alternative icon and text color.
	 * 
	 * @param isSelected
	 */
	public void isSelectedCategory(boolean isSelected){
		// Uses the icons and colors stored earlier. Until setTextColors is called, both colors are
		// 0.
		if (isSelected){
			mIv.setImageBitmap(mAltIcon);
			mTv.setTextColor(mAltColor);
		} else {
			mIv.setImageBitmap(mIcon);
			mTv.setTextColor(mColor);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		
		int layout_width = r - l;
		int layout_height = b - t;
		
		// The text takes the bottom 3/10 of the height and the icon the space above it. With a
		// height of 200, margin is 20, the text band is 60 px from 140 to 200, and the icon runs
		// from 20 down to 148. Both are in the view's own coordinates, wherever it sits in its
		// parent.
		int margin = layout_height / 10;
		int tvHeight = margin * 3;
		int tvWidth = layout_width - margin * 2;
		
		mTv.measure(MeasureSpec.makeMeasureSpec(tvWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tvHeight, MeasureSpec.EXACTLY));
		mTv.layout(margin, layout_height - tvHeight, layout_width-margin, layout_height);
		mTv.setGravity(Gravity.CENTER_HORIZONTAL);

		mIv.layout(margin, margin*1, layout_width-margin, (int)(layout_height-2.6*margin));
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so click handling on this view still runs.
		return false;
	}
}
