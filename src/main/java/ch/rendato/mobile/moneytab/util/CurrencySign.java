/*
 * Pairs a currency identificator with its sign text and a string resource id; no field changes
 * after construction, and toString gives the bare sign so it can be concatenated into displayed
 * amounts.
 */
package ch.rendato.mobile.moneytab.util;

import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;

public class CurrencySign {
	private CurrencySignIdentificator mIdentificator;
	private String mSign;
	private int mTextResource;
	
	public CurrencySign(CurrencySignIdentificator identificator, String sign, int textResource){
		mIdentificator = identificator;
		mSign = sign;
		mTextResource = textResource;
	}
	
	public CurrencySignIdentificator getIdentificator(){
		return mIdentificator;
	}
	
	public String getSign(){
		return mSign;
	}
	
	public int getTextResource(){
		return mTextResource;
	}
	
	@Override
	public String toString(){
		return this.getSign();
	}
}
