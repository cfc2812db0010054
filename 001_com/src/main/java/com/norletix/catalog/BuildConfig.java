package com.norletix.catalog;

public final class BuildConfig {
}
