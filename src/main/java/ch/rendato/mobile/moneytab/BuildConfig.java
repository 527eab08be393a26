package ch.rendato.mobile.moneytab;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
