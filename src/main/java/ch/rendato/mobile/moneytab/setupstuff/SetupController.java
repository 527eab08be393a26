/*
 * Decides whether a setup message is pending, and picks its title and text from a version number
 * kept in Preferences, where zero means nothing to show.
 */
package ch.rendato.mobile.moneytab.setupstuff;

import android.content.Context;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.prefereces.Preferences;

public class SetupController {

	private Context mContext;
	private Preferences mPreferences;
	
	public SetupController(Context context) {
		mContext = context;
		mPreferences = new Preferences(mContext);
	}
	
	/**
	 * Any nonzero stored version, including -1, counts as pending.
	 */
	public boolean needToShowMessage() {
		if(mPreferences.getSetupMessageVersion() != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void markMessageAsRead() {
		mPreferences.setSetupMessageVersion(0);
	}
	
	/**
	 * Stores a version so the matching message shows until markMessageAsRead resets it to zero.
	 */
	public void setNewDatabaseVersion(int version) {
		mPreferences.setSetupMessageVersion(version);
	}
	
	public String getMessageTitle() {
		
		String text = "Default";
		
		// Only -1 (welcome) and 4 have their own strings; any other version keeps the default.
		switch(mPreferences.getSetupMessageVersion()) {
			case -1 : text = mContext.getResources().getString(R.string.setup_welcome_title); break;
			case 4 : text = mContext.getResources().getString(R.string.setup_versiontwo_title); break;
		}
		
		return text;
	}
	
	public String getMessageText() {
		
		String text = "Default text. This should never be displayed. Please write a bugreport. Thank you.";
		
		switch(mPreferences.getSetupMessageVersion()) {
			case -1 : text = mContext.getResources().getString(R.string.setup_welcome_text); break;
			case 4 : text = mContext.getResources().getString(R.string.setup_versiontwo_text); break;
		}
		
		return text;
	}
	
}
