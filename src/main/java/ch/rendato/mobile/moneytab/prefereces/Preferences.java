/*
 * Wraps the default SharedPreferences in typed getters and setters, each bound to its own key
 * string. Enum settings are stored as their constant names and parsed back with valueOf, so
 * renaming an enum constant makes an already stored value throw IllegalArgumentException on read.
 * Each setter opens an editor, writes one value and commits at once, so every call is a separate
 * synchronous write. Each getter passes a default for a missing key, so reads on a fresh install
 * return those defaults instead of failing.
 */
package ch.rendato.mobile.moneytab.prefereces;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import ch.rendato.mobile.moneytab.enums.CurrencySignIdentificator;
import ch.rendato.mobile.moneytab.enums.SignPosition;
import ch.rendato.mobile.moneytab.enums.Weekday;

import java.util.Date;

public class Preferences {

	/**
	 * These key strings identify stored values; changing one leaves values saved under the old key
	 * unread.
	 */
	private static final String SIGN_POSITION = "signPosition";
	private static final String CURRENCY_SIGN_IDENTIFICATOR = "currencySignIdent";
	private static final String CURRENCY_SIGN_CUSTOM = "customsign";
	private static final String WEEKSTART = "weekstart";
	private static final String CARRY = "carry";
	private static final String SOUNDS = "sounds";
	private static final String IS_LOCKING_ENABLED = "islockingenabled";
	private static final String IS_LOCKED_STATE = "islocked";
	private static final String UNLOCK_CODE = "lockcode";
	private static final String SETUP_MESSAGE_VERSION = "setupversion";
	private static final String BEGIN_MONTH = "beginmonth";
	private static final String CLOUD_ACCOUNT = "cloudaccount";
	private static final String CLOUD_ACCOUNT_SET = "cloudaccountset";
	private static final String CLOUD_SYNC_ENABLED = "cloudsyncenabled";
	private static final String VISUAL_AID = "visualaid";
	private static final String CLOUD_LAST_SYNC = "cloudlastsync";
	private static final String CLOUD_CHUNK_SIZE = "cloudchunksize";
	private static final String CLOUD_SERVER_URL = "cloudserverurl";

	/**
	 * Used only in the constructor to look up the default preferences.
	 */
	private Context mContext;
	/**
	 * The default preferences file, shared with any other code that reads PreferenceManager
	 * defaults.
	 */
	private SharedPreferences mPreferences;

	public Preferences(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * A missing key yields PRE; a stored string that is not an exact constant name makes valueOf
	 * throw IllegalArgumentException rather than fall back to the default.
	 */
	public SignPosition getSignPosition() {
		String signPositionString = mPreferences.getString(SIGN_POSITION, SignPosition.PRE.toString());
		SignPosition signPosition = SignPosition.valueOf(signPositionString);
		return signPosition;
	}

	public void setSignPosition(SignPosition signPosition) {
		Editor edit = mPreferences.edit();
		edit.putString(SIGN_POSITION, signPosition.toString());
		// commit writes synchronously on the calling thread and blocks until done; every setter
		// below follows the same pattern.
		edit.commit();
	}

	/**
	 * Same parsing rule as getSignPosition, with US_DOLLAR as the default.
	 */
	public CurrencySignIdentificator getCurrencySignIdentificator() {
		String currencySignString = mPreferences.getString(CURRENCY_SIGN_IDENTIFICATOR,
				CurrencySignIdentificator.US_DOLLAR.toString());
		CurrencySignIdentificator currencySign = CurrencySignIdentificator.valueOf(currencySignString);
		return currencySign;
	}

	public void setCurrencySignIdentificator(CurrencySignIdentificator currencySignIdentificator) {
		Editor edit = mPreferences.edit();
		edit.putString(CURRENCY_SIGN_IDENTIFICATOR, currencySignIdentificator.toString());
		edit.commit();
	}

	public void setCustomSign(String sign) {
		Editor edit = mPreferences.edit();
		edit.putString(CURRENCY_SIGN_CUSTOM, sign);
		edit.commit();
	}

	/**
	 * Returns "n/a" when no custom sign has been stored yet.
	 */
	public String getCustomSign() {
		return mPreferences.getString(CURRENCY_SIGN_CUSTOM, "n/a");
	}

	/**
	 * Defaults to SUNDAY; an unknown stored name throws like the other enum getters.
	 */
	public Weekday getWeekstart() {
		String weekstartString = mPreferences.getString(WEEKSTART, Weekday.SUNDAY.toString());
		Weekday day = Weekday.valueOf(weekstartString);
		return day;
	}

	public void setWeekstart(Weekday day) {
		Editor edit = mPreferences.edit();
		edit.putString(WEEKSTART, day.toString());
		edit.commit();
	}

	/**
	 * This and every other boolean getter here default to false when nothing was stored.
	 */
	public boolean getCarryState() {
		return mPreferences.getBoolean(CARRY, false);
	}

	public void setCarryState(boolean carry) {
		Editor edit = mPreferences.edit();
		edit.putBoolean(CARRY, carry);
		edit.commit();
	}

	public boolean getSoundOnState() {
		return mPreferences.getBoolean(SOUNDS, false);
	}

	public void setSoundOnState(boolean sound) {
		Editor edit = mPreferences.edit();
		edit.putBoolean(SOUNDS, sound);
		edit.commit();
	}

	public boolean isLockingEnabled() {
		return mPreferences.getBoolean(IS_LOCKING_ENABLED, false);
	}

	public void setIsLockingEnabled(boolean isLockingEnabled) {
		Editor edit = mPreferences.edit();
		edit.putBoolean(IS_LOCKING_ENABLED, isLockingEnabled);
		edit.commit();
	}

	public boolean isLocked() {
		return mPreferences.getBoolean(IS_LOCKED_STATE, false);
	}

	public void setIsLocked(boolean isLocked) {
		Editor edit = mPreferences.edit();
		edit.putBoolean(IS_LOCKED_STATE, isLocked);
		edit.commit();
	}

	/**
	 * An empty string when no unlock code has been stored.
	 */
	public String getUnlockCode() {
		return mPreferences.getString(UNLOCK_CODE, "");
	}

	public void setUnlockCode(String unlockCode) {
		Editor edit = mPreferences.edit();
		edit.putString(UNLOCK_CODE, unlockCode);
		edit.commit();
	}

	/**
	 * Returns -1 when never set, which is below any non-negative version number.
	 */
	public int getSetupMessageVersion() {
		return mPreferences.getInt(SETUP_MESSAGE_VERSION, -1);
	}

	public void setSetupMessageVersion(int setupState) {
		Editor edit = mPreferences.edit();
		edit.putInt(SETUP_MESSAGE_VERSION, setupState);
		edit.commit();
	}

	/**
	 * Defaults to 1 when no value has been stored.
	 */
	public int getBeginningMonth() {
		return mPreferences.getInt(BEGIN_MONTH, 1);
	}

	public void setBeginningMonth(int beginningOfMonth) {
		Editor edit = mPreferences.edit();
		edit.putInt(BEGIN_MONTH, beginningOfMonth);
		edit.commit();
	}

	/**
	 * Defaults to null, which isCloudAccountSet relies on to report no account.
	 */
	public String getCloudAccount() {
		return mPreferences.getString(CLOUD_ACCOUNT, null);
	}

	public void setCloudAccount(String cloudAccount) {
		Editor edit = mPreferences.edit();
		edit.putString(CLOUD_ACCOUNT, cloudAccount);
		edit.commit();
	}

	/**
	 * Derived from the account string, not from a stored flag: storing null as the account makes
	 * this false again.
	 */
	public boolean isCloudAccountSet() {
		return getCloudAccount() != null;
	}

	public boolean isCloudSyncEnabled() {
		return mPreferences.getBoolean(CLOUD_SYNC_ENABLED, false);

	}

	/**
	 * enabled must not be null, since putBoolean takes a primitive and unboxing null throws
	 * NullPointerException.
	 */
	public void setIsCloudSyncEnabled(Boolean enabled) {
		Editor edit = mPreferences.edit();
		edit.putBoolean(CLOUD_SYNC_ENABLED, enabled);
		edit.commit();
	}

	public boolean isVisualAidEnabled() {
		return mPreferences.getBoolean(VISUAL_AID, false);
	}

	public void setVisualAid(Boolean enabled) {
		Editor edit = mPreferences.edit();
		edit.putBoolean(VISUAL_AID, enabled);
		edit.commit();
	}

	/**
	 * Converts the Date to milliseconds since the epoch and delegates to the long overload.
	 */
	public void setLastSync(Date date) {
		this.setLastSync(date.getTime());
	}

	public void setLastSync(long lsync) {
		Editor edit = mPreferences.edit();
		edit.putLong(CLOUD_LAST_SYNC, lsync);
		edit.commit();
	}

	/**
	 * A missing key yields 0, so a never-synced state reads as epoch time zero.
	 */
	public Date getLastSync() {
		long last = mPreferences.getLong(CLOUD_LAST_SYNC, 0);
		Date date = new Date();
		date.setTime(last);
		return date;
	}

	public void setCloudChunkSize(int chunkSize) {
		Editor edit = mPreferences.edit();
		edit.putInt(CLOUD_CHUNK_SIZE, chunkSize);
		edit.commit();
	}

	/**
	 * Defaults to 50 when no chunk size has been stored.
	 */
	public int getCloudChunkSize() {
		return mPreferences.getInt(CLOUD_CHUNK_SIZE, 50);
	}

	public void setCloudServerUrl(String url) {
		Editor edit = mPreferences.edit();
		edit.putString(CLOUD_SERVER_URL, url);
		edit.commit();
	}

	public String getCloudServerUrl() {
		// The address of the sync web service, without a trailing slash.
		return mPreferences.getString(CLOUD_SERVER_URL, "https://sync-backend.example");
	}

}
