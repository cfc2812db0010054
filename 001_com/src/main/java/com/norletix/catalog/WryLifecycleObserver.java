/*
 * Lifecycle observer kept as one shared static instance; its callback b ignores the owner and
 * calls Rust.onFirstActivityCreate, then Rust.onFirstActivityCreateWry, in that order.
 */
package com.norletix.catalog;

import androidx.lifecycle.f_2;
import androidx.lifecycle.u_2;

public final class WryLifecycleObserver implements f_2 {
  public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

  @Override
  public final void b(u_2 owner) {
    Rust.onFirstActivityCreate();
    Rust.onFirstActivityCreateWry();
  }
}
