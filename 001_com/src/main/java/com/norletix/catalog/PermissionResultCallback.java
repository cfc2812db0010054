/*
 * Receives results and passes them to one of two callback fields on the WryActivity, chosen by
 * kind. Kind 0 takes a map of Boolean values and reduces it to one granted flag; any other kind
 * forwards the result object unchanged. The callback field is read when the result arrives, and if
 * it is null the result is dropped.
 */
package com.norletix.catalog;

import C1.l_2;

import c.a_2;
import c.b_2;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class PermissionResultCallback implements b_2 {
    public final int kind;
    public final WryActivity activity;

    public PermissionResultCallback(final WryActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void a(final Object o) {
        final int kind = this.kind;
        final WryActivity activity = this.activity;
        switch (kind) {
        case 0: {
            final Map map = (Map)o;
            final D1.f_2 callback = activity.permissionsCallback;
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
                ((l_2)callback).d(allGranted);
            }
            return;
        }
        default: {
            // Other kinds must deliver an a_2, or the cast throws.
            final a_2 result = (a_2)o;
            final D1.f_2 callback = activity.activityResultCallback;
            if (callback != null) {
                ((l_2)callback).d(result);
            }
            return;
        }
        }
    }
}
