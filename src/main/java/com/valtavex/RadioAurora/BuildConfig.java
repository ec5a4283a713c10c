package com.valtavex.RadioAurora;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
