/*
 * Callback for an item long click, passing the view and its tag.
 */
package ch.rendato.mobile.moneytab.interfaces;

import android.view.View;

public interface OnItemLongClickedListener {
	public void onItemLongClicked(View view, String tag);
}
