package com.lordetra;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
