/*
 * Currency sign choices; Preferences stores the chosen name, defaulting to US_DOLLAR.
 */
package ch.rendato.mobile.moneytab.enums;

public enum CurrencySignIdentificator {
	US_DOLLAR, UK_POUND, SWISS_FRANC, JAPANESE_YEN, EURO, RUPEE, RUPIAH, REAL, LEU, RUBLE, ZLOTY, SHEKEL, KDINAR, NONE, CUSTOM;
}
