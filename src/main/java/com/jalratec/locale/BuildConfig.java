package com.jalratec.locale;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
