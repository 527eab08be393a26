/*
 * Callback for a long-pressed transaction, identified only by its identifier string.
 */
package ch.rendato.mobile.moneytab.interfaces;

public interface OnViewLatestItemLongClickedListener {
	public void onTransactionLongClicked(String transactionIdentifier);
}
