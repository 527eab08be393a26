/*
 * Callback that receives whether sync is currently running.
 */
package ch.rendato.mobile.moneytab.sync;

public interface OnSyncStateChangedObserver {

	public void OnSyncStateChanged(boolean isRunning);
	
}
