package com.rennodor.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
