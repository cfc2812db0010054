/*
 * Receives results and passes them to one of two callback fields on the WryActivity, chosen by
 * kind. Kind 0 takes a map of Boolean values and reduces it to one granted flag; any other kind
 * forwards the result object unchanged. The callback field is read when the result arrives, and if
 * it is null the result is dropped.
 */
package com.norletix.catalog;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class PermissionResultCallback implements ActivityResultCallback {
    public final int kind;
    public final WryActivity activity;

    public PermissionResultCallback(final WryActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(final Object o) {
        final int kind = this.kind;
        final WryActivity activity = this.activity;
        switch (kind) {
        case 0: {
            final Map map = (Map)o;
            final Function1 callback = activity.permissionsCallback;
            if (callback != null) {
                final Collection values = map.values();
                // true only when every requested permission was granted
                boolean allGranted = true;
                // An empty map skips the loop and is reported as all granted.
                if (values == null || !values.isEmpty()) {
                    final Iterator iterator = values.iterator();
                    while (iterator.hasNext()) {
                        if (!(Boolean)iterator.next()) {
                            allGranted = false;
                            break;
                        }
                    }
                }
                callback.invoke(allGranted);
            }
            return;
        }
        default: {
            // Other kinds must deliver an ActivityResult, or the cast throws.
            final ActivityResult result = (ActivityResult)o;
            final Function1 callback = activity.activityResultCallback;
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        }
    }
}
