/*
 * Seven relative date buckets, ordered from today back to older.
 */
package ch.rendato.mobile.moneytab.enums;

public enum DateRangeIdentifier {
	TODAY, YESTERDAY, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH, OLDER;
}
