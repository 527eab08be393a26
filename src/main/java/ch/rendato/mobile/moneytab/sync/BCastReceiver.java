/*
 * Relays sync-state broadcasts to one registered observer, ignoring the intent's contents and
 * reporting MTSyncService.isSyncRunning(). Registering also reports the current state at once.
 */
package ch.rendato.mobile.moneytab.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BCastReceiver extends BroadcastReceiver {

	private OnSyncStateChangedObserver mObserver;
	
	public void registerOnSyncStateChangedObserver(OnSyncStateChangedObserver obs) {
		mObserver = obs;
		mObserver.OnSyncStateChanged(MTSyncService.isSyncRunning());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before an observer is registered are ignored.
		if (mObserver != null) {
			mObserver.OnSyncStateChanged(MTSyncService.isSyncRunning());
		}		
	}
	
}
