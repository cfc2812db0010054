/*
 * Holds one container's JSON settings in memory, together with its id and directory. Setters
 * change the JSONObject, and nothing reaches disk until saveData writes the whole object to
 * container.json. Extra values live in a nested extraData object.
 */
package com.caltania.container;

import com.caltania.core.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A container's settings, stored as container.json in its own directory. */
public class Container {
    public final int id;
    private final File rootDir;
    private final JSONObject data;

    Container(int id, File rootDir, JSONObject data) {
        this.id = id;
        this.rootDir = rootDir;
        this.data = data;
    }

    public void setScreenSize(String screenSize) { set("screenSize", screenSize); }

    public void setGraphicsDriver(String graphicsDriver) { set("graphicsDriver", graphicsDriver); }

    public void setDXWrapper(String dxwrapper) { set("dxwrapper", dxwrapper); }

    public void setDXWrapperConfig(String dxwrapperConfig) { set("dxwrapperConfig", dxwrapperConfig); }

    /** Sets an extra value; null removes it. */
    public void putExtra(String name, String value) {
        // extraData is created on first use and put back after each change, so a missing or
        // non-object entry is replaced.
        JSONObject extras = data.optJSONObject("extraData");
        if (extras == null) extras = new JSONObject();
        try {
            if (value == null) extras.remove(name);
            else extras.put(name, value);
            data.put("extraData", extras);
        } catch (JSONException ignored) {}
    }

    /** Writes the settings; false when they could not be written. */
    public boolean saveData() {
        // The directory is created first because Files.write does not create parent directories;
        // the mkdirs result itself is not checked.
        rootDir.mkdirs();
        return FileUtils.writeString(new File(rootDir, ContainerManager.CONFIG_FILE), data.toString());
    }

    private void set(String key, String value) {
        // The keys are literals here, so put has no null key to reject.
        try {
            data.put(key, value);
        } catch (JSONException ignored) {}
    }
}
