/*
 * Empty final class with no fields, only a public no-argument constructor.
 */
package com.norletix.catalog;

public final class WryActivityKt {
  public WryActivityKt() {}
}
