package com.app.skzq;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
