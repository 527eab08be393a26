package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;

import ch.rendato.mobile.moneytab.R;

/**
 * Rows of the {@link ch.rendato.mobile.moneytab.activities.ListDialogActivity}. The same rows as the
 * drop-down, in the dialog's own item layout.
 */
public class ListActivityAdapter extends DropDownActivityAdapter {

	public ListActivityAdapter(Context context, String[] items, int selector) {
		super(context, items, selector, 0, R.layout.activity_list_dialog_item, R.id.activity_list_dialog_item_text);
	}
}
