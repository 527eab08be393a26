/*
 * Pads a decimal string to two fraction digits and decorates it with a transaction sign and the
 * currency sign chosen in preferences. The currency sign and its position are read once in the
 * constructor, so a later preference change only shows in a new instance.
 */
package ch.rendato.mobile.moneytab.util;

import android.content.Context;

import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;
import ch.rendato.mobile.moneytab.enums.SignPosition;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.prefereces.Preferences;

public class AmountFormatter {
	
	private Context mContext;
	private Preferences mPreferences;
	private CurrencySigns mCurrencySigns;
	private CurrencySignIdentificator mCurrencySignIdentificator;
	private CurrencySign mCurrencySign;
	private SignPosition mSignPosition;
	
	public AmountFormatter(Context context){
		mContext = context;
		mPreferences = new Preferences(mContext);
		mCurrencySigns = new CurrencySigns(mContext);
		mCurrencySignIdentificator = mPreferences.getCurrencySignIdentificator();
		mCurrencySign = mCurrencySigns.getCurrencySign(mCurrencySignIdentificator);
		mSignPosition = mPreferences.getSignPosition();
	}
	
	/**
	 * Adds ".00" when there is no point, pads to two digits after the point, and puts a zero in
	 * front of a leading point: "3" becomes "3.00", "3." becomes "3.00" and ".5" becomes "0.50".
	 * Longer fractions are left as they are.
	 */
	public String formatAmount(String amount, TransactionType type){
		if(!amount.contains(".")) amount += ".00";
		if(amount.contains(".") && amount.length()-amount.indexOf(".") < 2) amount += "0";
		if(amount.contains(".") && amount.length()-amount.indexOf(".") < 3) amount += "0";
		if(amount.contains(".") && amount.indexOf(".") == 0) amount = "0"+amount;
		
		return amount;
	}
	
	public String formatPretty(String amount, TransactionType type){
		
		// Any type other than EXPENSE and INCOME gets both marks, "-+".
		if(type == TransactionType.EXPENSE) amount = "-"+amount;
		else if(type == TransactionType.INCOME) amount = "+"+amount;
		else amount = "-+"+amount;
		
		// With NONE no currency sign is added; PRE puts the sign and a space in front, and any
		// other position appends a space and the sign after a leading space.
		if(mCurrencySignIdentificator != CurrencySignIdentificator.NONE){
			if(mSignPosition == SignPosition.PRE) amount = mCurrencySign.toString()+" "+amount;
			else amount = " "+amount+" "+mCurrencySign.toString();
		}

		return amount;
	}
}
