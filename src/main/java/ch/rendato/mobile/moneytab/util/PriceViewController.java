/*
 * Keeps the amount typed on a keypad and mirrors it into a TextView. Each key, type change or
 * direct set passes the raw string and type to the Amount holder and rewrites the view with its
 * displayable form. The padded saveable form is read back from the holder.
 */
package ch.rendato.mobile.moneytab.util;

import android.content.Context;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.enums.TransactionType;

public class PriceViewController {
	
	private Amount mAmountHolder;
	
	private TextView mTextView;
	
	/**
	 * Raw keyed string such as "12." or "3.5", before any padding.
	 */
	private String mAmount = "0";
	private TransactionType mTransactionType = TransactionType.EXPENSE;
	
	public PriceViewController(TextView textView, Context context){
		
		mAmountHolder = new Amount(context);
		
		mTextView = textView;
		mAmountHolder.setAmount("0.00", mTransactionType);
		mTextView.setText(mAmountHolder.getDisplayableAmount());
	}
	
	public void setTransactionType(TransactionType type){
		
		mTransactionType = type;
		mAmountHolder.setAmount(mAmount, mTransactionType);
		mTextView.setText(mAmountHolder.getDisplayableAmount());
		
	}
	
	/**
	 * "C" deletes the last character, and a single character falls back to "0". "." is added only
	 * once. Any other symbol is appended as a digit, but at most two fraction digits are kept:
	 * after "3.5", "7" gives "3.57", and a further digit is ignored.
	 */
	public void sendSymbol(String symbol){
		// A prefilled "0.00" counts as "0", so the symbol is handled as on an empty amount.
		if(mAmount.equals("0.00")) mAmount = "0";
		if(symbol.equals("C")){
			if (mAmount.length() == 1) mAmount = "0";
			else mAmount = mAmount.substring(0, mAmount.length() - 1);
		} else if (symbol.equals(".")){
			if(!mAmount.contains("."))mAmount += symbol;
		}else {
			if(mAmount.contains(".")){
				// at most two digits after the decimal point
				if (mAmount.matches("\\d+\\p{Punct}\\d?")){
			   		mAmount += symbol;
				}
			} else {
				
				// Caps the integer part. The holder still has the previous input, e.g. "1234567"
				// saved as "1234567.00", 10 characters, so an eighth digit is refused.
				if(getSaveableAmount().length()>=10)return;
				
				// Replaces the lone zero, so "0" then "5" gives "5", not "05".
				if(mAmount.equals("0"))mAmount = symbol;
				else mAmount += symbol;
			}
		}
		
		mAmountHolder.setAmount(mAmount, mTransactionType);
		mTextView.setText(mAmountHolder.getDisplayableAmount());
	}
	
	public void setAmount(String amount){
		mAmount = amount;
		mAmountHolder.setAmount(amount, mTransactionType);
		mTextView.setText(mAmountHolder.getDisplayableAmount());
	}
	
	public String getSaveableAmount(){
		return mAmountHolder.getSaveableAmount();
	}
	
	public boolean isZero(){
		return mAmountHolder.getSaveableAmount().equals("0.00");
	}
}
