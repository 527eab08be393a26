/*
 * Callback for an item click, passing the clicked view and a tag.
 */
package ch.rendato.mobile.moneytab.interfaces;

import android.view.View;

public interface OnItemClickedListener {
	public void onItemClicked(View view, String tag);
}
