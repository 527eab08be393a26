/*
 * Contract for objects that save their state into a Bundle or Intent and restore it, given a
 * Context.
 */
package ch.rendato.mobile.moneytab.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface Bundleable {
	public Bundle storeToBundle(Bundle bundle);

	public void loadFromBundle(Intent intent, Context context);

	public void storeToBundle(Intent intent);

	public void loadFromBundle(Bundle bundle, Context context);
}
