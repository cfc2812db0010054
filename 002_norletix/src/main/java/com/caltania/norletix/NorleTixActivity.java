/*
 * Presents a grid of Windows games found on shared storage, keeps them in shared preferences as
 * one JSON array, and starts each one inside a container through XServerDisplayActivity. On create
 * it profiles the hardware, loads and repairs the saved list, and scans Downloads when storage
 * access is granted and the list is empty. Games enter the shared gameList from the Downloads
 * scan, the folder browser or the saved list, and each addition or removal is followed by an
 * adapter refresh, saveGames and updateEmptyState so the grid, the stored JSON and the empty view
 * agree. Launching picks or creates a container, writes the game's driver, wrapper and screen
 * settings into it and passes the same values as intent extras. A per-game mode menu rewrites
 * those settings, and a diagnostic dialog gathers device data and log excerpts into a saved
 * report.
 */
package com.caltania.norletix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.caltania.MainActivity;
import com.caltania.R;
import com.caltania.XServerDisplayActivity;
import com.caltania.container.Container;
import com.caltania.container.ContainerManager;
import com.caltania.core.Callback;
import com.caltania.core.PreloaderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lanzador de juegos:
 *  1) Deteccion de hardware (HardwareDetector)
 *  2) Escaneo de Descargas y seleccion manual de carpetas de juegos
 *  3) Configuracion del modo de ejecucion por juego y lanzamiento en un contenedor
 */
public class NorleTixActivity extends AppCompatActivity implements GameAdapter.OnGameClickListener {

    /**
     * PREFS_NAME and KEY_GAMES locate the single JSON array string that loadSavedGames reads and
     * saveGames overwrites as a whole.
     */
    private static final String PREFS_NAME = "OnlyEmulatorPrefs";
    private static final String KEY_GAMES = "saved_games";

    private TextView tvHardwareInfo;
    private GridView gamesGrid;
    private LinearLayout emptyStateLayout;
    private Button btnScan, btnEmptyAdd, fabAddGame;

    /**
     * The adapter is built on this same list instance, so the list is final and changed only in
     * place, with notifyDataSetChanged after each change that should show in the grid.
     */
    private final List<GameModel> gameList = new ArrayList<>();
    private GameAdapter adapter;
    /**
     * Set once in onCreate and read by loading, launching and labelling for the recommended driver
     * and wrapper, the chip name and the CPU type.
     */
    private HardwareDetector.HardwareProfile hwProfile;
    /**
     * Created lazily on the first onPlay and reused by later launches.
     */
    private ContainerManager containerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norletix);

        tvHardwareInfo = findViewById(R.id.tvHardwareInfo);
        gamesGrid = findViewById(R.id.gamesGrid);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        btnScan = findViewById(R.id.btnScan);
        btnEmptyAdd = findViewById(R.id.btnEmptyAdd);
        fabAddGame = findViewById(R.id.fabAddGame);

        // 1) Deteccion de hardware
        hwProfile = HardwareDetector.detect(this);
        // hwProfile has to be assigned before loadSavedGames further down, because that method
        // reads its recommended driver and wrapper when it migrates Unity entries.
        tvHardwareInfo.setText(hwProfile.statusSummary + " (Toca para ver Diagnóstico)");
        tvHardwareInfo.setOnClickListener(v -> showDiagnosticReportDialog());

        // Adaptador de la cuadricula
        adapter = new GameAdapter(this, gameList, this);
        // The adapter must be attached before loadSavedGames runs, since loading ends with
        // adapter.notifyDataSetChanged.
        gamesGrid.setAdapter(adapter);

        // Cargar juegos guardados
        loadSavedGames();

        // Botones
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage access the button only asks for it; the scan then happens later
                // through onRequestPermissionsResult on older Android versions, or through
                // onResume after the user returns from the all-files settings screen.
                if (checkStoragePermission()) {
                    autoScanDownloads();
                } else {
                    requestStoragePermission();
                }
            }
        });

        // One listener serves both the empty-state button and the floating add button, so both
        // open the same add dialog.
        View.OnClickListener addGameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddGameDialog();
            }
        };
        btnEmptyAdd.setOnClickListener(addGameListener);
        fabAddGame.setOnClickListener(addGameListener);

        // Pulsacion larga en el titulo: abre la pantalla principal clasica
        View appTitle = findViewById(R.id.tvAppTitle);
        // findViewById returns null when the layout has no view with that id, so the long-press
        // shortcut is wired only when the title view exists.
        if (appTitle != null) {
            appTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so no ordinary click is delivered
                    // afterwards.
                    startActivity(new Intent(NorleTixActivity.this, MainActivity.class));
                    return true;
                }
            });
        }

        // Si ya hay permisos, instalar el RootFS y escanear automaticamente
        if (checkStoragePermission()) {
            // The RootFS install and the first scan need storage access; onResume, which always
            // follows onCreate, repeats this same guarded block.
            com.caltania.xenvironment.RootFSInstaller.installIfNeeded(this);
            if (gameList.isEmpty()) {
                autoScanDownloads();
            }
        } else {
            requestStoragePermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Granting all-files access in system settings does not call onRequestPermissionsResult,
        // so resuming is where installation and the first scan catch up; the scan runs only while
        // the list is empty, so a filled grid is not rescanned on every resume.
        if (checkStoragePermission()) {
            com.caltania.xenvironment.RootFSInstaller.installIfNeeded(this);
            if (gameList.isEmpty()) {
                autoScanDownloads();
            }
        }
    }

    /** Muestra el estado vacio o la cuadricula segun haya juegos. */
    private void updateEmptyState() {
        // Exactly one of the two views is visible: the empty layout when gameList has no entries,
        // the grid otherwise.
        if (gameList.isEmpty()) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            gamesGrid.setVisibility(View.GONE);
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            gamesGrid.setVisibility(View.VISIBLE);
        }
    }

    // ============================================================================================
    // --- ESCANEO DE JUEGOS DE DESCARGAS ---
    // ============================================================================================

    private void autoScanDownloads() {
        // Merges scan results into gameList, skipping any game whose title or folder path matches
        // an existing entry ignoring case. Found games are appended as they pass, so duplicates
        // inside the scan result are caught too; for example existing "Game" at /a makes a found
        // "GAME" at /b a duplicate.
        List<GameModel> found = GameScanner.scanDownloads();
        int added = 0;
        for (GameModel g : found) {
            boolean duplicate = false;
            for (GameModel existing : gameList) {
                if (existing.title.equalsIgnoreCase(g.title) || existing.folderPath.equalsIgnoreCase(g.folderPath)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                gameList.add(g);
                added++;
            }
        }
        // Storage and grid are touched only when something was added; a non-empty list with
        // nothing new gives no toast, while updateEmptyState runs in every case.
        if (added > 0) {
            adapter.notifyDataSetChanged();
            saveGames();
            Toast.makeText(this, "Se añadieron " + added + " juegos encontrados", Toast.LENGTH_SHORT).show();
        } else if (gameList.isEmpty()) {
            Toast.makeText(this, "No se encontraron juegos en Descargas. Usa el botón '+' para buscar la carpeta.", Toast.LENGTH_SHORT).show();
        }
        updateEmptyState();
    }

    private void showAddGameDialog() {
        // Both add paths read shared storage, so without access the dialog is replaced by the
        // permission request.
        if (!checkStoragePermission()) {
            requestStoragePermission();
            return;
        }

        String[] options = {
                "🔍 Buscar en Descargas (Automático)",
                "📁 Explorar carpetas manualmente (Elegir juego)"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Añadir Juego");
        builder.setItems(options, (dialog, which) -> {
            // which is the zero-based index into options, so 0 is the automatic scan and any other
            // index opens the browser.
            if (which == 0) {
                autoScanDownloads();
            } else {
                // Abrir navegador/selector de carpetas hacia la carpeta de Descargas
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // When the public Downloads directory is missing, browsing starts at the external
                // storage root instead.
                if (downloadDir == null || !downloadDir.exists()) {
                    downloadDir = Environment.getExternalStorageDirectory();
                }
                showFolderBrowser(downloadDir);
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    private void showFolderBrowser(File currentDir) {
        // A null or vanished directory ends browsing silently, with no dialog.
        if (currentDir == null || !currentDir.exists()) return;

        // listFiles returns null when the directory cannot be read, in which case only the parent
        // entry is offered.
        File[] files = currentDir.listFiles();
        List<File> directories = new ArrayList<>();
        List<File> exeFiles = new ArrayList<>();

        if (files != null) {
            for (File f : files) {
                // Hidden directories are left out, and executables match by a lower-cased suffix,
                // so "GAME.EXE" is listed too.
                if (f.isDirectory() && !f.getName().startsWith(".")) {
                    directories.add(f);
                } else if (f.isFile() && f.getName().toLowerCase().endsWith(".exe")) {
                    exeFiles.add(f);
                }
            }
        }

        // Directories and executables are sorted separately so all folders come before all
        // executables, each group in case-insensitive name order.
        directories.sort((f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
        exeFiles.sort((f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));

        List<String> optionList = new ArrayList<>();
        // fileList is kept parallel to optionList, so the item index the dialog reports picks the
        // matching File: parent first, then folders, then executables.
        final List<File> fileList = new ArrayList<>();

        // Opcion para subir de directorio
        if (currentDir.getParentFile() != null) {
            optionList.add("📁 .. (Subir un nivel)");
            fileList.add(currentDir.getParentFile());
        }

        for (File dir : directories) {
            optionList.add("📁 " + dir.getName());
            fileList.add(dir);
        }

        for (File exe : exeFiles) {
            optionList.add("🎮 " + exe.getName());
            fileList.add(exe);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Carpeta: " + currentDir.getName());
        builder.setItems(optionList.toArray(new String[0]), (dialog, which) -> {
            File selected = fileList.get(which);
            // Picking a folder opens a fresh dialog one level deeper; picking an executable
            // imports the folder that contains it rather than the file itself.
            if (selected.isDirectory()) {
                showFolderBrowser(selected);
            } else if (selected.isFile()) {
                // El usuario selecciono directamente un .exe, importamos esta carpeta
                importGameFromFolder(selected.getParentFile());
            }
        });

        builder.setPositiveButton("Seleccionar esta carpeta", (dialog, which) -> {
            // Imports the folder being shown even if it lists no executable directly;
            // inspectGameFolder decides whether it holds a game.
            importGameFromFolder(currentDir);
        });

        builder.setNegativeButton("Cerrar", null);
        builder.show();
    }

    private void importGameFromFolder(File folder) {
        // inspectGameFolder returns null when it finds no game, which leads to the error toast
        // below.
        GameModel game = GameScanner.inspectGameFolder(folder);
        if (game != null) {
            // Verificar duplicados
            for (GameModel existing : gameList) {
                // Unlike the Downloads scan, a manual import is treated as a duplicate only by
                // folder path, so two different folders with the same title can both be added.
                if (existing.folderPath.equalsIgnoreCase(game.folderPath)) {
                    Toast.makeText(this, "Este juego ya está en la lista", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            gameList.add(game);
            adapter.notifyDataSetChanged();
            saveGames();
            updateEmptyState();
            Toast.makeText(this, "¡Juego añadido: " + game.title + "!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No se encontró ningún archivo .exe en: " + folder.getName(), Toast.LENGTH_LONG).show();
        }
    }

    // ============================================================================================
    // --- PERSISTENCIA LOCAL DE JUEGOS ---
    // ============================================================================================

    private void loadSavedGames() {
        // The default "[]" makes a first run with nothing stored parse as an empty array.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String json = prefs.getString(KEY_GAMES, "[]");
        // Clearing first makes the method a full rebuild, so a repeated call does not duplicate
        // entries.
        gameList.clear();
        try {
            // Any exception stops the loop; entries already added are kept, and the saveGames call
            // after the loop stores only those.
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                GameModel game = GameModel.fromJson(arr.getJSONObject(i));
                if (game != null) {
                    // Verificar que la carpeta aun exista!
                    File gameFolder = new File(game.folderPath);
                    // Entries whose folder no longer exists are dropped, and the save after the
                    // loop removes them from storage as well.
                    if (gameFolder.exists()) {
                        // 1. Verificamos si el exe de la lista sigue existiendo
                        File exeFile = new File(game.folderPath, game.exeName);
                        // When the stored executable is gone the folder is rescanned, and the
                        // result is accepted only if its executable exists; otherwise the entry is
                        // kept unchanged.
                        if (!exeFile.exists()) {
                            // Si no existe, se vuelve a escanear la carpeta
                            GameModel corrected = GameScanner.inspectGameFolder(new File(game.folderPath));
                            if (corrected != null && new File(corrected.folderPath, corrected.exeName).exists()) {
                                game.exeName = corrected.exeName;
                                game.folderPath = corrected.folderPath;
                                // Actualizamos argumentos de lanzamiento si el escaneo trae unos
                                if (corrected.launchArgs != null && !corrected.launchArgs.isEmpty()) {
                                    game.launchArgs = corrected.launchArgs;
                                }
                            }
                        }

                        // 2. Solo migramos a D3D11 si es Unity y aun no esta configurado con drivers validos
                        if (game.engine.equalsIgnoreCase("Unity")) {
                            // Resets a Unity entry to the hardware-recommended driver and wrapper
                            // plus default arguments when its driver is empty, its arguments are
                            // null, they contain -force-d3d9, or they contain the log path in
                            // quotes with doubled backslashes. The new arguments hold the path
                            // with one backslash and no quotes, so a migrated entry does not match
                            // again on the next load. game.engine is read without a null check, so
                            // GameModel.fromJson must supply it.
                            if (game.graphicsDriver == null || game.graphicsDriver.isEmpty() || game.launchArgs == null ||
                                    game.launchArgs.contains("-force-d3d9") || game.launchArgs.contains("\"D:\\\\unity_player.log\"")) {
                                game.graphicsDriver = hwProfile.recommendedDriver;
                                game.dxwrapper = hwProfile.recommendedDxWrapper;
                                // Forzar DirectX 11 y registro de Unity
                                game.launchArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            }
                        }
                        // Evitar duplicados en la carga
                        boolean exists = false;
                        // Duplicates while loading are judged by folder path, ignoring case, as a
                        // manual import judges them, and the first stored entry wins.
                        for (GameModel g : gameList) {
                            if (g.folderPath.equalsIgnoreCase(game.folderPath)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            gameList.add(game);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        adapter.notifyDataSetChanged();
        // Saving right after loading stores repaired paths, migrated settings and dropped entries.
        saveGames(); // guardar la version corregida con referencias reales
        updateEmptyState();
    }

    /**
     * Rewrites the whole array from gameList each time; apply writes asynchronously, so the call
     * returns before the data reaches disk.
     */
    private void saveGames() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        JSONArray arr = new JSONArray();
        for (GameModel g : gameList) {
            arr.put(g.toJson());
        }
        prefs.edit().putString(KEY_GAMES, arr.toString()).apply();
    }

    // ============================================================================================
    // --- LANZAMIENTO DE JUEGOS ---
    // ============================================================================================

    @Override
    public void onPlay(GameModel game) {
        // Launching reads the game folder on shared storage, so it waits for storage access first.
        if (!checkStoragePermission()) {
            requestStoragePermission();
            return;
        }

        if (containerManager == null) {
            containerManager = new ContainerManager(this);
        }

        // With no containers one is created from the hardware profile; otherwise an existing one
        // is reused.
        ArrayList<Container> containers = containerManager.getContainers();
        if (containers.isEmpty()) {
            // Crear un contenedor por defecto
            PreloaderDialog preloader = new PreloaderDialog(this);
            // The preloader stays visible while the container is built and is closed in the
            // callback whatever the outcome.
            preloader.show("Configurando motor para " + hwProfile.chipName + "...");

            // A "dxvk" wrapper gets the default DXVK version string; any other wrapper gets the
            // fixed "version=10.10".
            String wrapperConfig = hwProfile.recommendedDxWrapper.equals("dxvk") ? "version=" + com.caltania.core.DefaultVersion.DXVK() : "version=10.10";

            JSONObject data = new JSONObject();
            // A failed put is ignored, so creation proceeds with whatever keys were set.
            try {
                data.put("name", "Container-1");
                data.put("screenSize", "1280x720");
                data.put("graphicsDriver", hwProfile.recommendedDriver);
                data.put("dxwrapper", hwProfile.recommendedDxWrapper);
                data.put("dxwrapperConfig", wrapperConfig);
                data.put("audioDriver", "alsa");
                data.put("box64Preset", "PERFORMANCE");
                data.put("wow64Mode", true);
            } catch (Exception ignored) {}

            // The game is captured by the callback and launched only when a container comes back;
            // a null result shows an error toast instead.
            containerManager.createContainerAsync(data, new Callback<Container>() {
                @Override
                public void call(Container container) {
                    preloader.close();
                    if (container != null) {
                        launchGameWithContainer(game, container);
                    } else {
                        Toast.makeText(NorleTixActivity.this, "Error al crear contenedor", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Utilizar el primer contenedor existente
            Container container = containers.get(0);
            // The first container serves every game, and launchGameWithContainer overwrites its
            // settings on each launch, so it holds the settings of the last game launched.
            launchGameWithContainer(game, container);
        }
    }

    /**
     * Resolves arguments, driver and wrapper from the game with hardware fallbacks, saves them
     * into the container, checks the executable and starts XServerDisplayActivity with the same
     * values as extras.
     */
    private void launchGameWithContainer(GameModel game, Container container) {
        // Configuracion del contenedor para este juego especifico
        String args = (game.launchArgs != null) ? game.launchArgs : "";
        // A null or empty driver or wrapper on the game falls back to the hardware recommendation.
        String driver = (game.graphicsDriver != null && !game.graphicsDriver.isEmpty()) ? game.graphicsDriver : hwProfile.recommendedDriver;
        String dxwrapper = (game.dxwrapper != null && !game.dxwrapper.isEmpty()) ? game.dxwrapper : hwProfile.recommendedDxWrapper;

        // Ajustes para juegos Unity
        if (game.engine.equalsIgnoreCase("Unity")) {
            // Sobreescribimos configuraciones vacias o con -force-d3d9
            if (args.isEmpty() || args.contains("-force-d3d9")) {
                // Empty arguments or ones with -force-d3d9 are replaced by hardware defaults for
                // this launch only; unlike loadSavedGames, nothing is written back to the game.
                driver = hwProfile.recommendedDriver;
                dxwrapper = hwProfile.recommendedDxWrapper;
                args = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
            }
            // Inyectar el registro de depuracion si no estaba
            if (!args.contains("-logFile")) {
                args += " -logFile D:\\unity_player.log";
            }
        }

        // Trimming removes surrounding spaces that stored or appended arguments may carry.
        args = args.trim();

        // Calcular dimensiones dinamicamente para el contenedor
        String screenSize = "1280x720";
        // The size is taken only when width and height appear in that order separated by
        // whitespace: "-screen-width 960 -screen-height 540" gives "960x540", while arguments
        // without them keep 1280x720.
        Pattern p = Pattern.compile("-screen-width\\s+(\\d+)\\s+-screen-height\\s+(\\d+)");
        Matcher m = p.matcher(args);
        if (m.find()) {
            screenSize = m.group(1) + "x" + m.group(2);
        }

        // Fuera de Snapdragon se quita -force-gfx-direct de los argumentos
        if (hwProfile.cpuType != HardwareDetector.CpuType.SNAPDRAGON) {
            // On any CPU type other than SNAPDRAGON the flag is removed and the whitespace
            // collapsed, e.g. "-force-d3d11 -force-gfx-direct -screen-fullscreen 0" becomes
            // "-force-d3d11 -screen-fullscreen 0"; this runs after the size is parsed, so it does
            // not affect it.
            args = args.replace("-force-gfx-direct", "").replaceAll("\\s+", " ").trim();
        }

        // Configuracion del wrapper; renderer Vulkan si el juego lo pide y no se usa DXVK
        String wrapperConfig = dxwrapper.equals("dxvk") ? "version=" + com.caltania.core.DefaultVersion.DXVK() : "version=10.10";
        // The Vulkan renderer is appended only for non-DXVK wrappers, so wined3d with dxRenderer
        // "vulkan" gives "version=10.10,renderer=vulkan".
        if (!dxwrapper.equals("dxvk") && "vulkan".equalsIgnoreCase(game.dxRenderer)) {
            wrapperConfig += ",renderer=vulkan";
        }

        // Actualizar contenedor
        container.setScreenSize(screenSize);
        container.setGraphicsDriver(driver);
        container.setDXWrapper(dxwrapper);
        container.setDXWrapperConfig(wrapperConfig);

        // Limpiar el extra "dxwrapper" del contenedor
        container.putExtra("dxwrapper", null);

        // saveData comes after all the setters and the extra removal so every change is persisted
        // together.
        container.saveData();

        // Verificar ejecutable
        File exeFile = new File(game.folderPath, game.exeName);
        // This check runs after the container has already been saved, so an unrecoverable missing
        // executable returns here with a toast while the container keeps the new settings.
        if (!exeFile.exists()) {
            GameModel corrected = GameScanner.inspectGameFolder(new File(game.folderPath));
            if (corrected != null && new File(corrected.folderPath, corrected.exeName).exists()) {
                game.exeName = corrected.exeName;
                game.folderPath = corrected.folderPath;
                if (corrected.launchArgs != null && !corrected.launchArgs.isEmpty()) {
                    game.launchArgs = corrected.launchArgs;
                }
                // Corrected paths are persisted and the grid refreshed before the launch continues
                // with the new executable file.
                saveGames();
                adapter.notifyDataSetChanged();
                exeFile = new File(game.folderPath, game.exeName);
            } else {
                Toast.makeText(this, "No se encontró el ejecutable (" + game.exeName + ") en: " + game.folderPath, Toast.LENGTH_LONG).show();
                return;
            }
        }

        String exePath;
        try {
            // getCanonicalPath resolves symbolic links and dot segments but can throw an
            // IOException, in which case the absolute path is used.
            exePath = exeFile.getCanonicalPath();
        } catch (Exception e) {
            exePath = exeFile.getAbsolutePath();
        }

        // Lanzar el juego
        Intent intent = new Intent(this, XServerDisplayActivity.class);
        // The receiving activity gets the container id plus every resolved value, including the
        // screen size parsed from the arguments.
        intent.putExtra("container_id", container.id);
        intent.putExtra("exec_path", exePath);
        intent.putExtra("exec_args", args);
        intent.putExtra("graphics_driver", driver);
        intent.putExtra("dxwrapper", dxwrapper);
        intent.putExtra("dxwrapper_config", wrapperConfig);
        intent.putExtra("screen_size", screenSize);
        startActivity(intent);
    }

    /** Etiqueta legible del driver grafico y wrapper configurados para un juego. */
    private String formatDriverLabel(GameModel game) {
        // Uses the same fallbacks as launchGameWithContainer, so the label describes what a launch
        // would use.
        String driver = (game.graphicsDriver != null && !game.graphicsDriver.isEmpty()) ? game.graphicsDriver : hwProfile.recommendedDriver;
        String wrapper = (game.dxwrapper != null && !game.dxwrapper.isEmpty()) ? game.dxwrapper : hwProfile.recommendedDxWrapper;

        // Caso especial: renderer Vulkan con WineD3D (Modo 12)
        if ("vulkan".equalsIgnoreCase(game.dxRenderer) && wrapper.equals("wined3d")) return "🔥 Modo 12: Vortek + WineD3D Vulkan (sin Zink/OpenGL)";

        // Check order matters: the Vulkan-renderer case is tested first because its "vortek,zink"
        // driver with wined3d would otherwise match the Mode 7/8 rule. Matching uses contains, so
        // "turnip,zink" with wined3d reads as Mode 2 even when chosen as Mode 5, whose difference
        // lies only in the arguments; "vortek,virgl" with dxvk passes the earlier checks and
        // reaches Mode 4.
        if (driver.contains("turnip") && wrapper.equals("dxvk")) return "⚡ Modo 1: Turnip + DXVK (DirectX 11 Nativo)";
        if (driver.contains("turnip") && wrapper.equals("wined3d")) return "🟢 Modo 2: Turnip + Zink + WineD3D (OpenGL 4.5)";
        if (driver.contains("virgl") && wrapper.equals("wined3d")) return "🛡️ Modo 3: VirGL + WineD3D (Universal OpenGL 3.3)";
        if (driver.contains("vortek") && driver.contains("zink")) return "🟠 Modo 7/8: Vortek + Zink + WineD3D (GL 4.5 sobre Vulkan Mali)";
        if (driver.contains("vortek") && wrapper.equals("dxvk")) return "🔵 Modo 4: Vortek + DXVK (Vulkan Universal)";
        // Combinations none of the rules match are shown as "driver / wrapper".
        return driver + " / " + wrapper;
    }

    // ============================================================================================
    // --- DETALLE / GESTION DE UN JUEGO ---
    // ============================================================================================

    @Override
    public void onDetail(GameModel game) {
        // Builds the detail dialog from a custom layout, showing the game and offering mode
        // change, play and removal.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_game_detail, null);
        builder.setView(dialogView);

        // create is used instead of show so the play and remove listeners can dismiss the dialog
        // through this reference.
        AlertDialog dialog = builder.create();

        TextView tvDetailTitle = dialogView.findViewById(R.id.tvDetailTitle);
        TextView tvDetailEngine = dialogView.findViewById(R.id.tvDetailEngine);
        TextView tvDetailConfig = dialogView.findViewById(R.id.tvDetailConfig);
        Button btnDetailChangeConfig = dialogView.findViewById(R.id.btnDetailChangeConfig);
        Button btnDetailPlay = dialogView.findViewById(R.id.btnDetailPlay);
        Button btnDetailRemove = dialogView.findViewById(R.id.btnDetailRemove);

        tvDetailTitle.setText(game.title);
        tvDetailEngine.setText("Motor: " + game.engine + " (" + game.exeName + ")");
        String readableDriver = formatDriverLabel(game);
        // Null launch arguments are shown as "(estándar)".
        tvDetailConfig.setText(readableDriver + "\nArgs: " + (game.launchArgs != null ? game.launchArgs : "(estándar)"));

        btnDetailChangeConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index from the list is zero-based, so case n selects "Modo n+1", and index
                // 12, the last entry, opens the diagnostic report; inserting an entry shifts every
                // later case and that index.
                String[] modes = new String[]{
                        "⚡ Modo 1 (Snapdragon Nativo): Turnip + DXVK (DirectX 11 -> Vulkan)",
                        "🟢 Modo 2 (Snapdragon Alternativo): Turnip + Zink + WineD3D (DirectX 11 -> OpenGL 4.5)",
                        "🛡️ Modo 3 (Universal Seguro): VirGL + WineD3D (DirectX 11 -> OpenGL 3.3)",
                        "🔵 Modo 4 (Vulkan Universal): Vortek + DXVK (DirectX 11 -> Vortek)",
                        "🟣 Modo 5: OpenGL Core Directo (-force-glcore con Turnip + Zink)",
                        "⚪ Modo 6: Estándar Limpio (Sin argumentos forzados)",
                        "🟠 Modo 7 (Mali): Vortek + Zink + WineD3D (GL 4.5 sobre Vulkan)",
                        "🟤 Modo 8 (Mali): Vortek + Zink + WineD3D + -force-glcore",
                        "🧪 Modo 9 (Mali): Modo 7 a 960x540 (menos fill-rate)",
                        "🧵 Modo 10 (Mali): Modo 7 a 1280x720 sin -force-gfx-direct",
                        "🖥️ Modo 11 (Mali): ventana = escritorio (sin -screen-width/height)",
                        "🔥 Modo 12 (Mali): Vortek + WineD3D Vulkan (sin Zink/OpenGL)",
                        "📋 Ver Diagnóstico / Registro de Errores (unity_player.log)"
                };
                AlertDialog.Builder modeBuilder = new AlertDialog.Builder(NorleTixActivity.this);
                modeBuilder.setTitle("Elegir Modo de Ejecución");
                modeBuilder.setItems(modes, (d, which) -> {
                    // The diagnostic entry changes nothing about the game and returns before the
                    // renderer is cleared.
                    if (which == 12) {
                        showDiagnosticReportDialog();
                        return;
                    }
                    // Se limpia el renderer Vulkan; solo el Modo 12 lo vuelve a activar.
                    game.dxRenderer = "";
                    // Each case mutates the same GameModel object that gameList holds, so
                    // saveGames afterwards persists it without looking the entry up.
                    switch (which) {
                        case 0: // Modo 1
                            game.graphicsDriver = "turnip,zink";
                            game.dxwrapper = "dxvk";
                            game.launchArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 1: // Modo 2
                            game.graphicsDriver = "turnip,zink";
                            game.dxwrapper = "wined3d";
                            game.launchArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 2: // Modo 3
                            game.graphicsDriver = "vortek,virgl";
                            game.dxwrapper = "wined3d";
                            game.launchArgs = "-force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 3: // Modo 4
                            game.graphicsDriver = "vortek,virgl";
                            game.dxwrapper = "dxvk";
                            game.launchArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 4: // Modo 5
                            game.graphicsDriver = "turnip,zink";
                            game.dxwrapper = "wined3d";
                            game.launchArgs = "-force-glcore -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 5: // Modo 6
                            // Mode 6 keeps only the log flag; at launch a Unity game's non-empty
                            // arguments without -force-d3d9 are left as they are, so no screen
                            // size is found and 1280x720 is used.
                            game.graphicsDriver = hwProfile.recommendedDriver;
                            game.dxwrapper = hwProfile.recommendedDxWrapper;
                            game.launchArgs = "-logFile D:\\unity_player.log";
                            break;

                        case 6: // Modo 7 (Mali): Vortek + Zink + WineD3D (GL 4.5 sobre Vulkan)
                            game.graphicsDriver = "vortek,zink";
                            game.dxwrapper = "wined3d";
                            game.launchArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 7: // Modo 8 (Mali): igual al 7 pero con -force-glcore
                            game.graphicsDriver = "vortek,zink";
                            game.dxwrapper = "wined3d";
                            game.launchArgs = "-force-glcore -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 8: // Modo 9 (Mali): Modo 7 a 960x540
                            game.graphicsDriver = "vortek,zink";
                            game.dxwrapper = "wined3d";
                            // The launch regex turns these arguments into a 960x540 container
                            // screen size.
                            game.launchArgs = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 960 -screen-height 540 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 9: // Modo 10 (Mali): Modo 7 a 1280x720 sin -force-gfx-direct
                            game.graphicsDriver = "vortek,zink";
                            game.dxwrapper = "wined3d";
                            // On CPU types other than SNAPDRAGON the launch strips
                            // -force-gfx-direct anyway, so there this mode gives the same
                            // arguments as Mode 7.
                            game.launchArgs = "-force-d3d11 -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                        case 10: // Modo 11 (Mali): Modo 7 sin -screen-width/height
                            game.graphicsDriver = "vortek,zink";
                            game.dxwrapper = "wined3d";
                            // Without -screen-width and -screen-height the launch regex finds no
                            // size and the container stays at 1280x720.
                            game.launchArgs = "-force-d3d11 -screen-fullscreen 0 -popupwindow -logFile D:\\unity_player.log";
                            break;

                        case 11: // Modo 12 (Mali): Vortek + WineD3D con renderer Vulkan
                            game.graphicsDriver = "vortek,zink";
                            game.dxwrapper = "wined3d";
                            // Setting the renderer makes launches append ",renderer=vulkan" to the
                            // wined3d configuration and makes the label show Mode 12.
                            game.dxRenderer = "vulkan";
                            game.launchArgs = "-force-d3d11 -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
                            break;
                    }
                    // The new configuration is stored and the dialog text refreshed; the grid
                    // adapter is not notified here.
                    saveGames();
                    tvDetailConfig.setText(formatDriverLabel(game) + "\nArgs: " + game.launchArgs);
                    Toast.makeText(NorleTixActivity.this, "Configuración guardada", Toast.LENGTH_SHORT).show();
                });
                modeBuilder.setNegativeButton("Cancelar", null);
                modeBuilder.show();
            }
        });

        btnDetailPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail dialog is dismissed before launching so it is not left open behind
                // the new activity.
                dialog.dismiss();
                onPlay(game);
            }
        });

        btnDetailRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // List.remove(Object) drops the first entry equal to this game, and the change is
                // then persisted and reflected in both views.
                gameList.remove(game);
                adapter.notifyDataSetChanged();
                saveGames();
                updateEmptyState();
                Toast.makeText(NorleTixActivity.this, "Juego quitado de la lista", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Collects device identifiers, the GPU renderer and excerpts of two logs in Downloads into one
     * text, saves it as a report file and shows it in a dialog.
     */
    private void showDiagnosticReportDialog() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== HARDWARE DEL TELÉFONO ===\n");

        String renderer = "";
        short adrenoModelId = 0;
        try {
            // If the GPU queries throw, the report still shows an empty renderer and an id of 0.
            renderer = com.caltania.core.GPUHelper.glGetRenderer(this);
            adrenoModelId = com.caltania.core.GPUHelper.getAdrenoModelId(this);
        } catch (Exception ignored) {}

        sb.append("Modelo: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        // Build.SOC_MODEL exists only from Android 12 (API 31), so the line is omitted on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sb.append("SoC: ").append(Build.SOC_MODEL).append("\n");
        }
        sb.append("Hardware/Board: ").append(Build.HARDWARE).append(" / ").append(Build.BOARD).append("\n");
        sb.append("GPU Renderer: ").append(renderer).append(" (Adreno ID: ").append(adrenoModelId).append(")\n\n");

        sb.append("=== UNITY LOG (Download/unity_player.log) ===\n");
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File unityLog = new File(downloadDir, "unity_player.log");
        if (unityLog.exists()) {
            String content = com.caltania.core.FileUtils.readString(unityLog);
            if (content != null && !content.isEmpty()) {
                // Truncar si el log es inmenso: inicio y final
                if (content.length() > 3500) {
                    // Logs over 3500 characters keep the first 1800 and the last 1700 around a
                    // "..." line; a 5000-character log keeps characters 0 to 1800 and 3300 to
                    // 5000.
                    content = content.substring(0, 1800) + "\n...\n" + content.substring(content.length() - 1700);
                }
                sb.append(content).append("\n\n");
            } else {
                sb.append("(Archivo vacío)\n\n");
            }
        } else {
            sb.append("(Aún no generado - ejecuta un juego primero)\n\n");
        }

        File engineLog = new File(downloadDir, "norletix_engine.log");
        sb.append("=== MOTOR WINE/BOX64 (Download/norletix_engine.log) ===\n");
        if (engineLog.exists()) {
            String content = com.caltania.core.FileUtils.readString(engineLog);
            if (content != null && !content.isEmpty()) {
                // Only the last 2500 characters of the engine log are kept, since the end of that
                // log is what the report needs.
                if (content.length() > 2500) {
                    content = content.substring(content.length() - 2500); // el final del registro
                }
                sb.append(content).append("\n");
            } else {
                sb.append("(Archivo vacío)\n");
            }
        } else {
            sb.append("(Aún no generado)\n");
        }

        // Guardar tambien el reporte completo en Download
        try {
            // A failed write is ignored, and the dialog is shown either way.
            com.caltania.core.FileUtils.writeString(new File(downloadDir, "norletix_diagnostico.txt"), sb.toString());
        } catch (Exception ignored) {}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("📋 Diagnóstico Técnico (Guardado en Download/norletix_diagnostico.txt)");
        builder.setMessage(sb.toString());
        builder.setPositiveButton("Cerrar", null);
        builder.show();
    }

    // ============================================================================================
    // --- PERMISOS ---
    // ============================================================================================

    private boolean checkStoragePermission() {
        // From Android 11 (API 30) access means all-files access; below it both runtime storage
        // permissions must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the per-app all-files settings screen cannot be opened, the general all-files
            // access list is opened instead.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
        } else {
            // Request code 100 is what onRequestPermissionsResult matches to run the install and
            // scan.
            requestPermissions(new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked before continuing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                com.caltania.xenvironment.RootFSInstaller.installIfNeeded(this);
                // Unlike onResume, this scan runs whether or not the list already holds games,
                // with duplicates filtered inside autoScanDownloads.
                autoScanDownloads();
            }
        }
    }
}
