/*
 * Callback for a long click on a category item, with view and position.
 */
package ch.rendato.mobile.moneytab.interfaces;

import android.view.View;

public interface OnCategoryItemLongClickListener {
	public void onCategoryItemLongClicked(View view, int position);
}
