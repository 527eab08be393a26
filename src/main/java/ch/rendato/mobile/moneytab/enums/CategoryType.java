/*
 * Two constants that tell income categories from expense categories.
 */
package ch.rendato.mobile.moneytab.enums;

public enum CategoryType {
	INCOME, EXPENSE;
}
