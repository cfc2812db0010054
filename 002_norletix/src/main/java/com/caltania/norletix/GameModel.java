/*
 * Mutable record of one game entry: display title, folder, executable, engine label, architecture,
 * cover image and launch and graphics options, with conversion to and from org.json objects.
 * toJson writes each field under its own field name and replaces a null optional field with an
 * empty string. fromJson reads the same keys back and fills in defaults for missing ones, so a
 * null optional field comes back as an empty string after a round trip. dxRenderer is outside both
 * constructors and is assigned separately.
 */
package com.caltania.norletix;

import org.json.JSONObject;

public class GameModel {
    public String title;
    public String folderPath;
    public String exeName;
    public String engine;
    public String arch;
    public String coverPath;
    public String launchArgs;
    public String graphicsDriver;
    public String dxwrapper;
    public String dxRenderer = "";

    public GameModel(String title, String folderPath, String exeName, String engine, String arch, String coverPath, String launchArgs, String graphicsDriver, String dxwrapper) {
        this.title = title;
        this.folderPath = folderPath;
        this.exeName = exeName;
        this.engine = engine;
        this.arch = arch;
        this.coverPath = coverPath;
        this.launchArgs = launchArgs;
        this.graphicsDriver = graphicsDriver;
        this.dxwrapper = dxwrapper;
    }

    /**
     * The short form leaves graphicsDriver and dxwrapper as empty strings.
     */
    public GameModel(String title, String folderPath, String exeName, String engine, String arch, String coverPath, String launchArgs) {
        this(title, folderPath, exeName, engine, arch, coverPath, launchArgs, "", "");
    }

    /**
     * title, folderPath, exeName, engine and arch are put without null substitution; any exception
     * is swallowed, so the caller may get an object with only some keys filled.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("folderPath", folderPath);
            obj.put("exeName", exeName);
            obj.put("engine", engine);
            obj.put("arch", arch);
            obj.put("coverPath", coverPath != null ? coverPath : "");
            obj.put("launchArgs", launchArgs != null ? launchArgs : "");
            obj.put("graphicsDriver", graphicsDriver != null ? graphicsDriver : "");
            obj.put("dxwrapper", dxwrapper != null ? dxwrapper : "");
            obj.put("dxRenderer", dxRenderer != null ? dxRenderer : "");
        } catch (Exception e) {}
        return obj;
    }

    /**
     * Missing keys take defaults: "Juego" for title, "Generico" for engine, "x86" for arch and an
     * empty string elsewhere. null is returned only if something throws.
     */
    public static GameModel fromJson(JSONObject obj) {
        try {
            GameModel game = new GameModel(
                obj.optString("title", "Juego"),
                obj.optString("folderPath", ""),
                obj.optString("exeName", ""),
                obj.optString("engine", "Generico"),
                obj.optString("arch", "x86"),
                obj.optString("coverPath", ""),
                obj.optString("launchArgs", ""),
                obj.optString("graphicsDriver", ""),
                obj.optString("dxwrapper", "")
            );
            // dxRenderer is not a constructor argument, so it is read and set after construction.
            game.dxRenderer = obj.optString("dxRenderer", "");
            return game;
        } catch (Exception e) {
            return null;
        }
    }
}
