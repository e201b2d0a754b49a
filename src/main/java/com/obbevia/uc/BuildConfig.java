package com.obbevia.uc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
