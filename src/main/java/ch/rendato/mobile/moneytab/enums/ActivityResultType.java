/*
 * Seven constants tagging result kinds: lists, text, dates, yes-no, cancelled setup.
 */
package ch.rendato.mobile.moneytab.enums;

public enum ActivityResultType {
	LIST_DIALOG, LIST_DROPDOWN, TEXT_REQUEST, DATE_REQUEST, RECURRING_DATE_REQUEST, YESNO_REQUEST, SETUP_CANCELLED;
}
