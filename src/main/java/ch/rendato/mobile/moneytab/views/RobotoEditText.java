/*
 * Text field that applies the regular typeface from FontProvider in every constructor, so it gets
 * the font whether it is inflated from XML or created in code.
 */
package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import ch.rendato.mobile.moneytab.enums.TypefaceStyle;
import ch.rendato.mobile.moneytab.util.FontProvider;

/**
 * EditText using the regular app typeface.
 */
public class RobotoEditText extends EditText {

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RobotoEditText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Runs after super, so this typeface replaces any that the style set.
		setTypeface(new FontProvider(context).getTypeface(TypefaceStyle.REGULAR));
	}
}
