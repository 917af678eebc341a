package com.calvodor.kamkomapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
