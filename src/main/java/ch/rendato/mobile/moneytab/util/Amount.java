/*
 * Holds one amount in two forms: a saveable string with two decimals, and a displayable string
 * with a sign and a currency sign, both built by an AmountFormatter made from the context. Each
 * setter recomputes both forms together, so the getters return null until a setter has run.
 */
package ch.rendato.mobile.moneytab.util;

import android.content.Context;

import ch.rendato.mobile.moneytab.enums.TransactionType;

public class Amount {
	
	
	String mDisplayableAmount = null, mSaveableAmount = null;
	
	private AmountFormatter mAmountFormatter;
	
	public Amount(Context context){
		mAmountFormatter = new AmountFormatter(context);
	}
	
	public void setAmount(String amount, TransactionType type){
		mSaveableAmount = mAmountFormatter.formatAmount(amount, type);
		mDisplayableAmount = mAmountFormatter.formatPretty(mSaveableAmount, type);
	}
	
	/**
	 * Reads the digits as cents and inserts the point before the last two: "" becomes "0.00", "5"
	 * becomes "0.05", "42" becomes "0.42" and "1234" becomes "12.34".
	 */
	public void setAmountInCents(String amount, TransactionType type){
		if(amount.length() == 0) amount = "0.00";
		else if(amount.length() == 1) amount = "0.0"+amount;
		else if(amount.length() == 2) amount = "0."+amount;
		else if(amount.length() >= 3){
			String cents = amount.substring(amount.length()-2, amount.length());
			String dollars = amount.substring(0, amount.length()-2);
			amount = dollars+"."+cents;
		}
		mSaveableAmount = mAmountFormatter.formatAmount(amount, type);
		mDisplayableAmount = mAmountFormatter.formatPretty(mSaveableAmount, type);
	}
	
	public String getSaveableAmount(){
		return mSaveableAmount;
	}

	public String getDisplayableAmount(){ 
		return mDisplayableAmount;
	}
	
}
