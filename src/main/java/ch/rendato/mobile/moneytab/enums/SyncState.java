/*
 * Four synchronization states: stable, modified, transitional and deleted.
 */
package ch.rendato.mobile.moneytab.enums;

public enum SyncState {
	STABLE, MODIFIED, TRANSITIONAL, DELETED;
}
