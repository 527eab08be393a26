/*
 * Loads a regular and a bold face from the fonts folder of the app's assets once per instance and
 * hands them out by style; BOLD gets the bold face and every other style gets the regular one.
 */
package ch.rendato.mobile.moneytab.util;

import android.content.Context;
import android.graphics.Typeface;

import ch.rendato.mobile.moneytab.enums.TypefaceStyle;

public class FontProvider {
	
	private Context mContext;
	
	private Typeface mTypeface;
	private Typeface mTypefaceBold;
	
	public FontProvider(Context context){
		this.mContext = context;
		this.mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/robotoregular.ttf");
		this.mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/robotobold.ttf");
	}
	
	public Typeface getTypeface(TypefaceStyle typeface){
		
		switch(typeface){
			case BOLD:
				return mTypefaceBold;
			default:
				return mTypeface;	
		}	
	}
}
