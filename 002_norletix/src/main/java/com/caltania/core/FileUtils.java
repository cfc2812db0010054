/*
 * Reads and writes whole files as UTF-8 text and reports I/O failure as null or false instead of
 * throwing.
 */
package com.caltania.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {}

    /** Returns the file's text as UTF-8, or null when it cannot be read. */
    public static String readString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeString(File file, String text) {
        try {
            // This creates or truncates the file but not its parent directories, so a missing
            // directory gives false.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
