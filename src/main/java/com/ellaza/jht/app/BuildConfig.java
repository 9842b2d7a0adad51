package com.ellaza.jht.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
