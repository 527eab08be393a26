package ch.rendato.mobile.moneytab.enums;

/**
 * Ordinal 0 is MONDAY, whereas Calendar numbers SUNDAY as 1, so convert explicitly.
 */
public enum Weekday {
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;
}

//    Calendar.SUNDAY           01
//    Calendar.MONDAY           02
//    Calendar.TUESDAY          03
//    Calendar.WEDNESDAY        04
//    Calendar.THURSDAY         05
//    Calendar.FRIDAY           06
//    Calendar.SATURDAY         07
