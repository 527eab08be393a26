/*
 * Builds the fixed list of selectable currency signs, taking the custom sign's text from
 * preferences at construction. Callers look a sign up by identificator, or walk the list by index
 * up to getCount.
 */
package ch.rendato.mobile.moneytab.util;

import android.content.Context;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;
import ch.rendato.mobile.moneytab.prefereces.Preferences;

import java.util.ArrayList;

public class CurrencySigns {
	
	/**
	 * List order defines the indices used by the positional getter and getCount, with NONE last.
	 */
	ArrayList<CurrencySign> mCurrencySigns = new ArrayList<CurrencySign>();
	
	public CurrencySigns(Context context){
		
		Preferences preferences = new Preferences(context);
		
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.US_DOLLAR, "$", R.string.currency_usdollar));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.EURO, "€", R.string.currency_euro));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.UK_POUND, "£", R.string.currency_ukpound));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.SWISS_FRANC, "Fr", R.string.currency_swissfranc));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.JAPANESE_YEN, "¥", R.string.currency_japyen));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.RUPEE, "₨", R.string.currency_rupee));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.REAL, "R$", R.string.currency_real));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.LEU, "lei", R.string.currency_leu));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.RUBLE, "руб", R.string.currency_ruble));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.ZLOTY, "zł", R.string.currency_zloty));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.SHEKEL, "₪", R.string.currency_shekel));
		// The custom sign text is read only here, so a changed custom sign shows only in a new
		// instance.
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.CUSTOM, preferences.getCustomSign(), R.string.currency_custom));
		mCurrencySigns.add(new CurrencySign(CurrencySignIdentificator.NONE, "", R.string.currency_none));
	}

	/**
	 * Scans the list in order and returns the first entry whose identificator is the same enum
	 * constant. If no entry matches, it throws an Error instead of returning null. A null argument
	 * finds no match and then fails with a NullPointerException while the message is built.
	 */
	public CurrencySign getCurrencySign(CurrencySignIdentificator identificator){
		for(CurrencySign currencySign : mCurrencySigns){
			if(currencySign.getIdentificator() == identificator) return currencySign;
		}
		throw new Error("Tried to retrieve CurrencySign with identificator " + identificator.toString() + ", but operation failed");
	}

	/**
	 * Position must be from 0 to getCount() - 1; otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public CurrencySign getCurrencySign(int position) {
		return mCurrencySigns.get(position);
	}

	public int getCount() {
		return mCurrencySigns.size();
	}
}
