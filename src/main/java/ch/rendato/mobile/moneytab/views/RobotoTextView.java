package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.enums.TypefaceStyle;
import ch.rendato.mobile.moneytab.util.FontProvider;

/**
 * TextView using the regular app typeface. The text size can optionally be scaled
 * to a fraction of the height of the parent or of the parent's parent.
 */
public class RobotoTextView extends TextView {
	// Fields
	private float mHeightOfParent = -1;
	/**
	 * Both fractions default to -1, meaning not set. Any value above -1, including 0, turns sizing
	 * on.
	 */
	private float mHeightOfParentParent = -1;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RobotoTextView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
		FontProvider fp = new FontProvider(context);
		
        setTypeface(fp.getTypeface(TypefaceStyle.REGULAR));

        if (attrs != null){
			// Read from the app's own XML namespace. A missing attribute keeps -1.
			mHeightOfParent = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/ch.rendato.mobile.moneytab", "height_of_parent", -1);
			mHeightOfParentParent = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/ch.rendato.mobile.moneytab", "height_of_parent_parent", -1);
		}
    }
    
    /**
     * Sets the text size in pixels to the fraction times the parent's height, so 0.15 of a 200 px
     * parent gives 30 px. Needs a parent, and before the parent is laid out its height is 0.
     */
    public void setHeightOfParent(float hp){
    	mHeightOfParent = hp;
    	if (mHeightOfParent > -1){
    		View v = (View) getParent();
    		setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeightOfParent*v.getHeight()); // Takes the height of the first parent.

    		if (mHeightOfParent == 0.16f)
      		Log.v("", "PARENT Height is: "+ v.getHeight() + ", setting fraction "+mHeightOfParent+". Size now "+getTextSize());
    	}
    }
    
    public void setHeightOfParentParent(float hp){
    	mHeightOfParentParent = hp;
    	if (mHeightOfParentParent > -1){
    		// Same as setHeightOfParent, but needs a grandparent.
    		setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeightOfParentParent*((View)getParent().getParent()).getHeight()); // Takes the height of the parent's parent.
    	}
    }
    
    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b){
    	// Only apply the sizing if a height fraction was set.
    	if (mHeightOfParent > -1){
    		setHeightOfParent(mHeightOfParent);
    	}
    	
    	if (mHeightOfParentParent > -1){
    		setHeightOfParentParent(mHeightOfParentParent);
    	}

    	if (mHeightOfParent == 0.16f)
  		Log.v("", "RobotoLayout: "+l+", "+t+", "+r+", "+b+". Height = "+(b-t));
    	super.onLayout(changed, l, t, r, b);
    }
}
