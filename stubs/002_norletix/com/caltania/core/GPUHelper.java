/*
 * Stand-in for the GPU query (a device): the renderer string comes from the system property
 * norletix.gpu.renderer, empty when unset, as on a machine with no GPU.
 */
package com.caltania.core;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GPUHelper {
    private GPUHelper() {}

    public static String glGetRenderer(Context context) {
        return System.getProperty("norletix.gpu.renderer", "");
    }

    /** The model number in an Adreno renderer name ("Adreno (TM) 740" gives 740), else 0. */
    public static short getAdrenoModelId(Context context) {
        Matcher m = Pattern.compile("(?i)adreno\\D*(\\d+)").matcher(glGetRenderer(context));
        return m.find() ? Short.parseShort(m.group(1)) : 0;
    }
}
