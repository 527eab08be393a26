/*
 * Argument-less callback invoked to signal that some underlying data has changed.
 */
package ch.rendato.mobile.moneytab.interfaces;

public interface OnDatasetChangedListener {
	public void onDataChanged();
}
