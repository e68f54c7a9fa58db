package jp.galrimex.crystal_paid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
