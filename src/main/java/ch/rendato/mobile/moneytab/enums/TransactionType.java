/*
 * Three transaction kinds: income, expense and transfer between them.
 */
package ch.rendato.mobile.moneytab.enums;

public enum TransactionType {
	INCOME, EXPENSE, TRANSFER;
}
