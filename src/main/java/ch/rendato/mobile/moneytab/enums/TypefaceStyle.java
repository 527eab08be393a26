/*
 * Two typeface weights a caller can request: regular or bold.
 */
package ch.rendato.mobile.moneytab.enums;

public enum TypefaceStyle {
	REGULAR, BOLD;
}
