/*
 * Shows one dot image per page, with the current page drawn filled and the rest unfilled.
 * setNumberOfPages rebuilds all child images and selects page 0. setActive swaps the filled image
 * from the previously selected child to the one at the given index. mNumberOfPages and
 * mSelectedImageView carry state between these calls.
 */
package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.rendato.mobile.moneytab.R;

public class CategoryFlipperIndicator extends LinearLayout {
	// Fields
	private Context mContext;
	/**
	 * Starts at 0, so setActive logs and ignores every position until setNumberOfPages has run.
	 */
	private int mNumberOfPages;
	private ImageView mSelectedImageView = null;

	public CategoryFlipperIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		init();
	}
	public CategoryFlipperIndicator(Context context) {
		super(context);

		mContext = context;
		init();
	}

	private void init(){
	}

	public void setNumberOfPages(int number){
		mNumberOfPages = number;
		if (number < 1){
			throw new Error ("NumberOfPages can not be <1");
		} else {
			if (number == 1){
				// A single page shows no indicator; INVISIBLE still keeps the row's space in the
				// layout.
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
			}
			// Remove all existing views
			this.removeAllViews();

			// Layout the appropriate number of images
			for (int i = 0; i < number; i++){
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.MATCH_PARENT);
				params.setMargins(4, 4, 4, 4);

				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setLayoutParams(params);
				iv.setImageResource(R.drawable.indicator_unfilled);
				addView(iv);
			}

			// Fills the first dot; with 3 pages the children are indices 0 to 2, and index 0
			// becomes filled.
			setActive(0);
		}
	}

	/**
	 * Selects the provided position.
	 * 
	 * Note: positions are counted from 0.
	 */
	public void setActive(int position){
		// Accepts 0 to mNumberOfPages-1; with 3 pages, position 3 falls to the else branch and is
		// only logged.
		if (position >= 0 && position <= mNumberOfPages - 1){
			if (mSelectedImageView != null){
				// Reset the old
				mSelectedImageView.setImageResource(R.drawable.indicator_unfilled);
			}

			// The child index equals the page position because setNumberOfPages adds only dot
			// images, in order.
			mSelectedImageView = (ImageView)this.getChildAt(position);
			mSelectedImageView.setImageResource(R.drawable.indicator_filled);
		} else {
			Log.v(this.getClass().getName(), "selected position was " + position + " but this is not possible. IGNORED.");
		}
	}

	public int getNumberOfPages(){
		return mNumberOfPages;
	}
}
