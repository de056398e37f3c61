package com.galroria.attendance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
