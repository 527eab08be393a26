/*
 * Collects up to four PIN keys and shows them in four TextViews, one per position, either as the
 * key itself or as "*" when hidden. Each sendKey edits the value and then refreshes all four
 * views. isPINready turns true once exactly four keys are held.
 */
package ch.rendato.mobile.moneytab.util;

import android.widget.TextView;

import java.util.ArrayList;

public class UnlockPIN {

	private String mValue = "";
	
	private TextView mOne, mTwo, mThree, mFour;
	
	ArrayList<TextView> mViews;
	
	boolean mHidden;
	
	public UnlockPIN(boolean hidden, TextView one, TextView two, TextView three, TextView four){
	
		mHidden = hidden;
		
		mOne = one;
		mTwo = two;
		mThree = three;
		mFour = four;
		
		mOne.setText("");
		mTwo.setText("");
		mThree.setText("");
		mFour.setText("");
		
		mViews = new ArrayList<TextView>();
		mViews.add(mOne);
		mViews.add(mTwo);
		mViews.add(mThree);
		mViews.add(mFour);
		
	}
	
	/**
	 * "CC" clears everything; "C" removes the last key and does nothing on an empty value; any
	 * other key is appended only while fewer than four are held.
	 */
	public void sendKey(String key){
		if(key.equals("CC")) mValue = "";
		else if(key.equals("C")){ 
			if(mValue.length()>0) mValue = mValue.substring(0, mValue.length()-1);
		}
		else if(mValue.length()<4) mValue += key;	
		
		setViews();
	}
	
	private void setViews(){
		// Positions beyond the current length are blanked, so removed keys disappear from the
		// display.
		for(int i = 0; i < 4; i++){
			if(mValue.length() > i)
				if(mHidden) mViews.get(i).setText("*");
				else mViews.get(i).setText(mValue.subSequence(i, i+1));
			else mViews.get(i).setText("");
		}
	}
	
	public boolean isPINready(){
		return mValue.length() == 4;
	}
	
	public String getPIN(){
		return mValue;
	}
}
