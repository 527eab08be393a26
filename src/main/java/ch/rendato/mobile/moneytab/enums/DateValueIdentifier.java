/*
 * Two relative day values: today and yesterday, nothing further back.
 */
package ch.rendato.mobile.moneytab.enums;

public enum DateValueIdentifier {
	TODAY, YESTERDAY;
}
