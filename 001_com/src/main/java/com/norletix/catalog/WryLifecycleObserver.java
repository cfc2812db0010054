/*
 * Lifecycle observer kept as one shared static instance; its onCreate callback ignores the owner and
 * calls Rust.onFirstActivityCreate, then Rust.onFirstActivityCreateWry, in that order.
 */
package com.norletix.catalog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class WryLifecycleObserver implements DefaultLifecycleObserver {
  public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

  @Override
  public final void onCreate(LifecycleOwner owner) {
    Rust.onFirstActivityCreate();
    Rust.onFirstActivityCreateWry();
  }
}
