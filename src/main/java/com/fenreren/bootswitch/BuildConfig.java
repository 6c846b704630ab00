package com.fenreren.bootswitch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
