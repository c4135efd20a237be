package com.rentenia.squaredance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
