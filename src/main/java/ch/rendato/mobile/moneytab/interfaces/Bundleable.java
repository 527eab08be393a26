package ch.rendato.mobile.moneytab.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Implementations write state into a Bundle or Intent and read it back. Loading also receives a
 * Context.
 */
public interface Bundleable {
	public Bundle storeToBundle(Bundle mBundle);

	public void loadFromBundle(Intent mIntent, Context mContext);

	public void storeToBundle(Intent mIntent);

	public void loadFromBundle(Bundle mBundle, Context mContext);
}
