package com.caltania.core;

/** Component versions a new container is configured with. */
public final class DefaultVersion {
    private DefaultVersion() {}

    public static String DXVK() {
        return "2.3.1";
    }
}
