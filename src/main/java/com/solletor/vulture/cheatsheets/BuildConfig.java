package com.solletor.vulture.cheatsheets;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
