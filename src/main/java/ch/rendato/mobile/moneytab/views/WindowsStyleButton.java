/*
 * Styles a button with the app's regular typeface, a selector background and dark grey text. The
 * text turns lighter while a finger is down.
 */
package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.enums.TypefaceStyle;
import ch.rendato.mobile.moneytab.util.FontProvider;

public class WindowsStyleButton extends Button {
	// Fields
	private Context mContext;

	public WindowsStyleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}

	public WindowsStyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public WindowsStyleButton(Context context) {
		super(context);
		
		init(context, null);
	}
	
	private void init(Context context, AttributeSet attrs){
		mContext = context;
		
		FontProvider fp = new FontProvider(context);
		setTypeface(fp.getTypeface(TypefaceStyle.REGULAR));
		
		setBackgroundResource(R.drawable.selector_windows);
		setTextColor(mContext.getResources().getColor(R.color.text_dark_grey));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		// Only press, release and cancel change the color; move events leave it as it is.
		if (e.getAction() == MotionEvent.ACTION_DOWN){
			setTextColor(mContext.getResources().getColor(R.color.text_brightest_grey));
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP){
			setTextColor(mContext.getResources().getColor(R.color.text_dark_grey));
		}
		
		
		// Passing the event on keeps the normal button handling, such as click dispatch and the
		// selector's pressed state.
		return super.onTouchEvent(e);
	}
}
