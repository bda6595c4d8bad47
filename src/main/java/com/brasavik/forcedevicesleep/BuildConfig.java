package com.brasavik.forcedevicesleep;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
