package jp.norlevel.android.cafenavi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
