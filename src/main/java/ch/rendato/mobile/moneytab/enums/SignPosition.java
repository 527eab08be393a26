/*
 * Sign placement before or after amounts; Preferences stores it, defaulting to PRE.
 */
package ch.rendato.mobile.moneytab.enums;

public enum SignPosition {
	PRE, POST;
}
