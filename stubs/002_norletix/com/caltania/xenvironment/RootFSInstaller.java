/*
 * Stand-in for the installer of the container root file system (Wine, Box64: the host engine,
 * not rebuilt here). It only makes the rootfs directory and marks it installed.
 */
package com.caltania.xenvironment;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class RootFSInstaller {
    private RootFSInstaller() {}

    public static boolean installIfNeeded(Context context) {
        File marker = new File(context.getFilesDir(), "rootfs/.installed");
        if (marker.exists()) return false;
        marker.getParentFile().mkdirs();
        try {
            return marker.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
