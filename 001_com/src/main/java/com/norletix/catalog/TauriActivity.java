/*
 * An abstract subclass of WryActivity that adds no members.
 */
package com.norletix.catalog;

public abstract class TauriActivity extends WryActivity {
}
