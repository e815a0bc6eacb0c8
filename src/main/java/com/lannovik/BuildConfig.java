package com.lannovik;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
