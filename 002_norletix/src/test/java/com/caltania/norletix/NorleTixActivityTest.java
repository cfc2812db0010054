/*
 * Drives the launcher activity through Robolectric as a user would, checking the screen, the
 * "saved_games" list in preferences and the intents it starts. Each test gets fresh external
 * storage whose Download folder is filled with fake game folders before or after the activity
 * starts. The static helpers build game folders, start the activity, read or seed the saved list,
 * and wait for a launch. Tests that set the GPU renderer property rely on tearDown to clear it.
 */
package com.caltania.norletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caltania.R;
import com.caltania.XServerDisplayActivity;
import com.caltania.core.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The runner's jobs, each from the launcher activity as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class NorleTixActivityTest {
    /**
     * The exact argument string a repaired Unity entry must hold after startup, compared in full
     * against its launchArgs.
     */
    static final String UNITY_ARGS = "-force-d3d11 -force-gfx-direct -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log";
    /**
     * Download folder of this test's fresh storage, set anew by setUp before every test.
     */
    File downloads;

    @Before
    public void setUp() {
        // Storage and permission must exist before start(), since the activity scans Download
        // while it is created.
        downloads = StartApp.grantStorage();
        // The folder may not exist yet on new storage, and game() writes into it.
        downloads.mkdirs();
    }

    @After
    public void tearDown() {
        // GPUHelper reads this property, and an unset one gives an empty renderer, so one test's
        // GPU does not leak into the next.
        System.clearProperty("norletix.gpu.renderer");
    }

    /**
     * Builds a game folder under parent: a name ending in "/" becomes a directory, any other an
     * empty file with its parents made, so "Old_Data/" gives a folder and "Games/Doom" nests two
     * levels.
     */
    static File game(File parent, String name, String... files) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        for (String f : files) {
            File file = new File(dir, f);
            if (f.endsWith("/")) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        }
        return dir;
    }

    static NorleTixActivity start() {
        // setup() runs the full create, start and resume sequence, so the initial scan has
        // happened when this returns.
        return Robolectric.buildActivity(NorleTixActivity.class).setup().get();
    }

    static GridView grid(NorleTixActivity activity) {
        return activity.findViewById(R.id.gamesGrid);
    }

    static JSONArray saved() throws Exception {
        // Reads the same preferences file and key the activity writes, parsed as a JSON array of
        // game objects.
        return new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("OnlyEmulatorPrefs", Context.MODE_PRIVATE).getString("saved_games", ""));
    }

    static void save(JSONObject... games) {
        JSONArray arr = new JSONArray();
        for (JSONObject g : games) arr.put(g);
        // commit() writes at once, so the list is in place before the next start() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("OnlyEmulatorPrefs", Context.MODE_PRIVATE).edit().putString("saved_games", arr.toString()).commit();
    }

    static View card(NorleTixActivity activity, int position) {
        // Asks the adapter for a new item view with nothing to recycle, so buttons can be clicked
        // on it.
        return grid(activity).getAdapter().getView(position, null, grid(activity));
    }

    static Intent awaitLaunch(NorleTixActivity activity) throws Exception {
        // The launch may come from work that is not on the main thread, so this idles the looper
        // and polls up to 300 times, 10 ms apart, about three seconds in all.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void hardwareLabelShowsTheDetectedProfile() {
        System.setProperty("norletix.gpu.renderer", "Adreno (TM) 740");
        TextView label = start().findViewById(R.id.tvHardwareInfo);
        assertTrue(label.getText().toString().startsWith("Snapdragon Adreno detectado"));
    }

    @Test
    public void autoScanListsDownloadedGamesAsCards() throws Exception {
        game(downloads, "Rimworld", "RimWorldWin64.exe", "UnityPlayer.dll", "cover.png");
        NorleTixActivity activity = start();
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
        View card = card(activity, 0);
        assertEquals("Rimworld", ((TextView) card.findViewById(R.id.tvGameTitle)).getText().toString());
        assertEquals("Unity", ((TextView) card.findViewById(R.id.tvEngineBadge)).getText().toString());
        assertEquals("Rimworld", saved().getJSONObject(0).getString("title"));
    }

    @Test
    public void emptyDownloadsShowTheEmptyState() {
        NorleTixActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());
    }

    @Test
    public void folderBrowserImportsThePickedExecutablesFolder() throws Exception {
        NorleTixActivity activity = start();
        // The folder is made after start(), so the scan missed it and only the browser import
        // brings the count to 1.
        game(downloads, "Games/Doom", "doom.exe");
        activity.findViewById(R.id.fabAddGame).performClick();
        shadowOf(latestDialog()).clickOnItem(1);          // browse folders, from Download
        shadowOf(latestDialog()).clickOnItem(1);          // "Games" (0 is the parent)
        shadowOf(latestDialog()).clickOnItem(1);          // "Doom"
        shadowOf(latestDialog()).clickOnItem(1);          // doom.exe
        assertEquals("¡Juego añadido: Doom!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid(activity).getAdapter().getCount());

        // The same four picks from the empty-state button reach doom.exe again, which gives the
        // duplicate message.
        activity.findViewById(R.id.btnEmptyAdd).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("Este juego ya está en la lista", ShadowToast.getTextOfLatestToast());

        new File(downloads, "Empty").mkdir();
        activity.findViewById(R.id.fabAddGame).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(latestDialog()).clickOnItem(1);          // "Empty"
        // The positive button picks the folder being shown, and idling lets the toast posted after
        // it appear.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No se encontró ningún archivo .exe en: Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedGamesAreRepairedAndSavedAgain() throws Exception {
        // These folders sit beside Download, not in it.
        File moved = game(downloads.getParentFile(), "Moved", "new.exe");
        File unity = game(downloads.getParentFile(), "Old", "old.exe", "Old_Data/");
        File copy = game(downloads.getParentFile(), "Copy", "new.exe");
        // Five entries: a missing folder, an exe that is gone ("Moved" now holds new.exe), a Unity
        // entry with old args, a case variant of its title on the same path, and a second "Moved"
        // on another path.
        save(new GameModel("Gone", "/nowhere", "a.exe", "PC Game", "x86", "", "").toJson(),
            new GameModel("Moved", moved.getPath(), "old.exe", "PC Game", "x86", "", "").toJson(),
            new GameModel("Old", unity.getPath(), "old.exe", "Unity", "x86", "", "-force-d3d9").toJson(),
            new GameModel("OLD", unity.getPath(), "old.exe", "Unity", "x86", "", "").toJson(),
            new GameModel("Moved", copy.getPath(), "new.exe", "PC Game", "x86", "", "").toJson());
        start();
        JSONArray games = saved();
        // Only three remain: the missing-folder entry and the same-path "OLD" are dropped; the
        // first "Moved" now points at new.exe and "Old" gets the Unity arguments and driver.
        assertEquals(3, games.length());
        assertEquals(copy.getPath(), games.getJSONObject(2).getString("folderPath"));
        assertEquals("new.exe", games.getJSONObject(0).getString("exeName"));
        assertEquals(UNITY_ARGS, games.getJSONObject(1).getString("launchArgs"));
        assertEquals("vortek,gladio", games.getJSONObject(1).getString("graphicsDriver"));
    }

    @Test
    public void playCreatesAContainerAndStartsTheDisplay() throws Exception {
        File dir = game(downloads, "Quake", "quake.exe");
        NorleTixActivity activity = start();
        card(activity, 0).findViewById(R.id.btnCardPlay).performClick();
        Intent launch = awaitLaunch(activity);
        assertEquals(XServerDisplayActivity.class.getName(), launch.getComponent().getClassName());
        // The first container created gets id 1, whose config is read from
        // files/containers/container-1 below.
        assertEquals(1, launch.getIntExtra("container_id", 0));
        // Compared as a canonical path, as the activity passes it.
        assertEquals(new File(dir, "quake.exe").getCanonicalPath(), launch.getStringExtra("exec_path"));
        assertEquals("version=2.3.1", launch.getStringExtra("dxwrapper_config"));
        JSONObject container = new JSONObject(FileUtils.readString(new File(activity.getFilesDir(), "containers/container-1/container.json")));
        assertEquals("Container-1", container.getString("name"));
        assertEquals("vortek,gladio", container.getString("graphicsDriver"));
        assertEquals("1280x720", container.getString("screenSize"));
    }

    @Test
    public void detailDialogChangesModeRemovesAndReports() throws Exception {
        game(downloads, "Hollow", "hollow.exe", "Hollow_Data/");
        NorleTixActivity activity = start();
        card(activity, 0).performClick();
        AlertDialog detail = latestDialog();
        detail.findViewById(R.id.btnDetailChangeConfig).performClick();
        // Dialog items are zero-based, so index 11 is the twelfth mode; its label and the saved
        // "vulkan" renderer are checked.
        shadowOf(latestDialog()).clickOnItem(11);          // Modo 12
        assertTrue(((TextView) detail.findViewById(R.id.tvDetailConfig)).getText().toString().startsWith("🔥 Modo 12"));
        assertEquals("vulkan", saved().getJSONObject(0).getString("dxRenderer"));

        detail.findViewById(R.id.btnDetailChangeConfig).performClick();
        // Index 12 is the diagnostic entry, which writes its report into Download.
        shadowOf(latestDialog()).clickOnItem(12);          // diagnostic report
        assertTrue(FileUtils.readString(new File(downloads, "norletix_diagnostico.txt")).startsWith("=== HARDWARE DEL TELÉFONO ==="));

        // Removing the only game empties the saved list and shows the empty state again.
        detail.findViewById(R.id.btnDetailRemove).performClick();
        assertEquals(0, saved().length());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
    }

    @Test
    public void headlessLaunchStartsTheDisplayWithTheCatalogsExtras() throws Exception {
        File dir = game(downloads.getParentFile(), "Py", "main.exe", "_internal/");
        // The headless activity takes the game from these extras alone, with no scan or saved
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeadlessLaunchActivity.class)
            .putExtra("exe_path", new File(dir, "main.exe").getPath()).putExtra("working_dir", dir.getPath())
            .putExtra("engine_type", "PC Game").putExtra("game_title", "Py").putExtra("override_lc_all", "en_US.UTF-8");
        HeadlessLaunchActivity activity = Robolectric.buildActivity(HeadlessLaunchActivity.class, intent).setup().get();
        Intent launch = awaitLaunch(activity);
        assertEquals(XServerDisplayActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(dir.getPath(), launch.getStringExtra("working_dir"));
        assertEquals("en_US.UTF-8", launch.getStringExtra("override_lc_all"));
        // An extra not given to the headless activity is not added to the launch.
        assertFalse(launch.hasExtra("override_extra_env"));
        assertTrue(activity.isFinishing());
    }
}
