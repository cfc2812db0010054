/*
 * Finds games under the device's Downloads folders and turns each candidate folder into a
 * GameModel. scanDownloads hands each direct subfolder to inspectGameFolder. That method first
 * reads an optional caltania_profile.json for a container name and a shortcut command line. It
 * then walks the folder with scanDirectory to pick an executable, detect Unity and find a cover
 * image. The profile's executable is kept only if it exists directly in the folder; otherwise the
 * scanned one is used, and a folder with no executable is dropped. Results are de-duplicated by
 * canonical folder path and by title.
 */
package com.caltania.norletix;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GameScanner {

    /**
     * Shared accumulator filled across the recursive calls; a null exeFile or coverPath means
     * nothing was found, and engine stays "PC Game" unless Unity is detected.
     */
    private static class FolderScanResult {
        File exeFile = null;
        String engine = "PC Game";
        String coverPath = null;
        String launchArgs = "";
    }

    /**
     * Búsqueda recursiva segura de motores (como Unity en Rimworld_data) y carátulas.
     */
    private static void scanDirectory(File dir, int currentDepth, int maxDepth, FolderScanResult result) {
        // Called with depth 0 and a maximum of 2, and recursion happens only below the maximum, so
        // folders at depths 0, 1 and 2 are listed. Example: in dir/a/b/run.exe, b is at depth 2,
        // so run.exe is found, but an exe in dir/a/b/c would not be.
        if (dir == null || !dir.exists() || !dir.isDirectory() || currentDepth > maxDepth) return;
        
        File[] files = dir.listFiles();
        // listFiles returns null when the folder can't be read, so that folder is skipped.
        if (files == null) return;
        
        for (File file : files) {
            String name = file.getName().toLowerCase();
            
            if (file.isFile()) {
                // Substring checks on the lowercased name drop crash handlers, uninstallers, setup
                // programs and redistributable installers.
                if (name.endsWith(".exe") && !name.contains("crash") && !name.contains("unitycrash") && 
                    !name.contains("unins") && !name.contains("setup") && !name.contains("dxsetup") && !name.contains("vcredist")) {
                    // Every accepted name ends in ".exe", so the length test always holds, and a
                    // later exe replaces the current pick unless the current name contains "game"
                    // and the new one does not. Example: launcher.exe then RimWorldWin64.exe ends
                    // on RimWorldWin64.exe, while game.exe then other.exe keeps game.exe. The
                    // result depends on listing and recursion order.
                    if (result.exeFile == null || (name.contains("game") || (!result.exeFile.getName().toLowerCase().contains("game") && name.length() > 3))) {
                        result.exeFile = file;
                    }
                }
                
                // Detección inteligente de Unity
                if (name.equals("unityplayer.dll")) {
                    // For Unity, inspectGameFolder later replaces these arguments with its own
                    // fixed set.
                    result.engine = "Unity";
                    result.launchArgs = "-force-glcore";
                }
                
                // Buscamos posibles imágenes de portada
                if (name.equals("cover.png") || name.equals("icon.png") || name.equals("portada.png") || name.equals("thumb.png")) {
                    // Only the first matching cover name is kept, at whatever depth it is met.
                    if (result.coverPath == null) {
                        result.coverPath = file.getAbsolutePath();
                    }
                }
            } else if (file.isDirectory()) {
                // Una carpeta *_Data indica un juego Unity; no se recorre por dentro
                if (name.endsWith("_data")) {
                    result.engine = "Unity";
                    result.launchArgs = "-force-glcore";
                } else if (!name.startsWith(".") && currentDepth < maxDepth) {
                    scanDirectory(file, currentDepth + 1, maxDepth, result);
                }
            }
        }
    }

    /**
     * Returns null when dir isn't a directory or when neither the profile nor the scan yields an
     * executable.
     */
    public static GameModel inspectGameFolder(File dir) {
        if (!dir.exists() || !dir.isDirectory()) return null;

        String exeName = null;
        String shortcutArgs = null;
        String containerTitle = dir.getName();
        File profile = new File(dir, "caltania_profile.json");
        
        // Any read or parse failure is swallowed; the scan then supplies the executable, and the
        // title keeps whatever value it had reached.
        if (profile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(profile));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close();
                JSONObject json = new JSONObject(sb.toString());
                // The "Container_" prefix is stripped from the profile's container name; without
                // that key the folder name is used.
                containerTitle = json.optString("container_name", dir.getName()).replace("Container_", "");
                JSONObject shortcut = json.optJSONObject("shortcut");
                if (shortcut != null) {
                    String exec = shortcut.optString("exec", "");
                    if (!exec.isEmpty()) {
                        // Example: the command "/sdcard/Games/Foo/Foo.exe -windowed" splits at
                        // ".exe" into the exeName "Foo.exe" and the arguments "-windowed".
                        int exeIndex = exec.toLowerCase().indexOf(".exe");
                        if (exeIndex != -1) {
                            String pathBeforeExe = exec.substring(0, exeIndex + 4).trim();
                            exeName = new File(pathBeforeExe).getName();
                            shortcutArgs = exec.substring(exeIndex + 4).trim();
                        } else {
                            // When the command has no ".exe", the whole trimmed command, or the
                            // text inside its first pair of quotes, is taken as the path, and no
                            // arguments are split out.
                            exec = exec.trim();
                            if (exec.startsWith("\"")) {
                                int endQuote = exec.indexOf("\"", 1);
                                if (endQuote != -1) exeName = new File(exec.substring(1, endQuote)).getName();
                            } else {
                                exeName = new File(exec).getName();
                            }
                        }
                    }
                }
            } catch (Exception e) {}
        }

        FolderScanResult scanResult = new FolderScanResult();
        scanDirectory(dir, 0, 2, scanResult); // Búsqueda profunda interna hasta 2 capas de subcarpetas

        // A profile exe that is missing from the folder root is discarded. Through this branch and
        // the check below, the scanned exe is used whenever one was found. Example: a profile
        // naming Foo.exe when only sub/Foo.exe exists yields Foo.exe from sub.
        if (exeName == null || exeName.isEmpty() || !(new File(dir, exeName).exists())) {
            if (scanResult.exeFile != null) {
                if (scanResult.exeFile.getName().equalsIgnoreCase(exeName)) exeName = scanResult.exeFile.getName();
                else exeName = "";
            } else {
                exeName = "";
            }
        }

        if (exeName.isEmpty() && scanResult.exeFile != null) {
            exeName = scanResult.exeFile.getName();
        }

        // With no executable from either source, the folder is not treated as a game.
        if (exeName.isEmpty()) return null;

        // Si el .exe automático se encuentra dentro de una subcarpeta (ej. Rimworld/RimWorldWin64.exe),
        // definimos la carpeta raíz de trabajo del juego directamente en esa subcarpeta.
        File workingFolder = dir;
        // The name match is case-insensitive, so a profile exe with the same name as the scanned
        // one also moves the working folder to the scanned exe's folder.
        if (scanResult.exeFile != null && scanResult.exeFile.getName().equalsIgnoreCase(exeName)) {
            workingFolder = scanResult.exeFile.getParentFile();
        }

        // The container title is empty only if the profile's name was empty or was just the
        // prefix; the working folder's name is then used.
        String gameTitle = containerTitle.isEmpty() ? workingFolder.getName() : containerTitle;
        
        String finalArgs = scanResult.launchArgs != null ? scanResult.launchArgs : "";
        // Unity detection overrides both the shortcut arguments and the scan's -force-glcore with
        // a fixed Direct3D 11, 1280x720 windowed set. For other engines the scan's arguments are
        // empty, so the shortcut arguments are used when present.
        if (scanResult.engine.equalsIgnoreCase("Unity")) {
            finalArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
        } else if (shortcutArgs != null && !shortcutArgs.isEmpty()) {
            finalArgs = shortcutArgs;
        }

        // arch is always "x86" and the graphics fields are left empty; coverPath may be null.
        return new GameModel(gameTitle, workingFolder.getAbsolutePath(), exeName, scanResult.engine, "x86", scanResult.coverPath, finalArgs, "", "");
    }

    /**
     * The public Downloads folder and the storage root's "Download" folder can be the same place,
     * which is why each base is recorded by canonical path and visited once.
     */
    public static List<GameModel> scanDownloads() {
        List<GameModel> results = new ArrayList<>();
        Set<String> visitedDirs = new HashSet<>();
        
        List<File> searchDirs = new ArrayList<>();
        File extPublicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (extPublicDownloads != null) searchDirs.add(extPublicDownloads);
        searchDirs.add(new File(Environment.getExternalStorageDirectory(), "Download"));

        for (File baseDir : searchDirs) {
            if (baseDir == null || !baseDir.exists() || !baseDir.isDirectory()) continue;
            
            String canonicalPath;
            // If canonical resolution fails, the lowercased absolute path is used instead.
            try { canonicalPath = baseDir.getCanonicalPath().toLowerCase(); } catch (Exception e) { canonicalPath = baseDir.getAbsolutePath().toLowerCase(); }
            if (visitedDirs.contains(canonicalPath)) continue;
            visitedDirs.add(canonicalPath);

            File[] children = baseDir.listFiles();
            if (children == null) continue;

            for (File child : children) {
                // Only direct subfolders are inspected; loose files in Downloads are ignored.
                if (!child.isDirectory()) continue;
                GameModel game = inspectGameFolder(child);
                if (game != null) {
                    boolean exists = false;
                    for (GameModel g : results) {
                        String cPath;
                        try { cPath = new File(game.folderPath).getCanonicalPath().toLowerCase(); } catch (Exception e) { cPath = game.folderPath.toLowerCase(); }
                        String rPath;
                        try { rPath = new File(g.folderPath).getCanonicalPath().toLowerCase(); } catch (Exception e) { rPath = g.folderPath.toLowerCase(); }
                        // A match on either the canonical working folder or the title, ignoring
                        // case, drops the new game. So two folders that resolve to the same
                        // subfolder, or two different games with the same title, keep only the
                        // first one found.
                        if (cPath.equals(rPath) || g.title.equalsIgnoreCase(game.title)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) results.add(game);
                }
            }
        }
        return results;
    }
}
