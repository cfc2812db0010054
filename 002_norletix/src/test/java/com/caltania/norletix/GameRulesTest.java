/*
 * Checks the game scanner, hardware detection and launch settings under Robolectric, using game
 * folders built by NorleTixActivityTest.game in the app's files directory. The
 * norletix.gpu.renderer property drives the GPU check and is cleared after each test; the board
 * name is set through Build.HARDWARE. The launch test plays one game twice from the same activity
 * and reads each captured intent through NorleTixActivityTest.awaitLaunch.
 */
package com.caltania.norletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.caltania.core.FileUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the jobs rest on: game detection, hardware profiles and launch settings. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    final File root = RuntimeEnvironment.getApplication().getFilesDir();

    @After
    public void tearDown() {
        System.clearProperty("norletix.gpu.renderer");
    }

    @Test
    public void scannerPicksTheGameExecutableEngineCoverAndProfile() throws Exception {
        File plain = NorleTixActivityTest.game(root, "Plain", "setup.exe", "UnityCrashHandler.exe", "bin/", "readme.txt");
        // A folder whose only executables are setup.exe and UnityCrashHandler.exe yields no game.
        assertNull(GameScanner.inspectGameFolder(plain));

        File unity = NorleTixActivityTest.game(root, "Celeste", "launcher.exe", "bin/game.exe", "bin/icon.png", "Celeste_Data/");
        GameModel g = GameScanner.inspectGameFolder(unity);
        // launcher.exe at the top is passed over for bin/game.exe. The folder becomes bin, the
        // cover is the icon beside the exe, the engine is Unity, and the Unity default arguments
        // apply.
        assertEquals("game.exe", g.exeName);
        assertEquals(new File(unity, "bin").getAbsolutePath(), g.folderPath);
        assertEquals("Unity", g.engine);
        assertEquals(new File(unity, "bin/icon.png").getAbsolutePath(), g.coverPath);
        assertEquals(NorleTixActivityTest.UNITY_ARGS, g.launchArgs);

        File profiled = NorleTixActivityTest.game(root, "P", "a.exe", "start.exe");
        // The profile takes over from the scan. The title is container_name without its Container_
        // prefix, and the shortcut's exec supplies start.exe and its argument -windowed.
        FileUtils.writeString(new File(profiled, "caltania_profile.json"),
            "{\"container_name\":\"Container_Halo\",\"shortcut\":{\"exec\":\"D:/games/start.exe -windowed\"}}");
        g = GameScanner.inspectGameFolder(profiled);
        assertEquals("Halo", g.title);
        assertEquals("start.exe", g.exeName);
        assertEquals("-windowed", g.launchArgs);
    }

    @Test
    public void hardwareProfilesFollowGpuAndBoard() {
        // The Adreno renderer string gives Snapdragon. With the property cleared, the board name
        // decides: mt6789 gives MediaTek with wined3d, and exynos2100 gives Exynos.
        System.setProperty("norletix.gpu.renderer", "Adreno (TM) 650");
        assertEquals(HardwareDetector.CpuType.SNAPDRAGON, HardwareDetector.detect(RuntimeEnvironment.getApplication()).cpuType);
        System.clearProperty("norletix.gpu.renderer");
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "mt6789");
        HardwareDetector.HardwareProfile p = HardwareDetector.detect(RuntimeEnvironment.getApplication());
        assertEquals(HardwareDetector.CpuType.MEDIATEK, p.cpuType);
        assertEquals("wined3d", p.recommendedDxWrapper);
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "exynos2100");
        assertEquals(HardwareDetector.CpuType.EXYNOS, HardwareDetector.detect(RuntimeEnvironment.getApplication()).cpuType);
    }

    @Test
    public void launchSettingsFollowTheGameAndReuseTheContainer() throws Exception {
        StartApp.grantStorage();
        File dir = NorleTixActivityTest.game(root, "Hades", "hades.exe");
        NorleTixActivity activity = Robolectric.buildActivity(NorleTixActivity.class).setup().get();
        GameModel game = new GameModel("Hades", dir.getPath(), "hades.exe", "Unity", "x86", "", "", "vortek,zink", "wined3d");
        game.dxRenderer = "vulkan";
        activity.onPlay(game);
        Intent first = NorleTixActivityTest.awaitLaunch(activity);
        assertEquals("-force-d3d11 -screen-fullscreen 0 -screen-width 1280 -screen-height 720 -popupwindow -logFile D:\\unity_player.log",
            first.getStringExtra("exec_args"));
        assertEquals("dxvk", first.getStringExtra("dxwrapper"));

        game.engine = "PC Game";
        game.launchArgs = "-screen-width 960 -screen-height 540 -force-gfx-direct";
        game.exeName = "old.exe";
        // The second play reuses container 1. It takes 960x540 from the width and height arguments
        // and keeps only those two arguments. It still launches hades.exe although exeName says
        // old.exe, and it passes version 10.10 with the vulkan renderer in dxwrapper_config.
        activity.onPlay(game);
        Intent second = NorleTixActivityTest.awaitLaunch(activity);
        assertEquals(1, second.getIntExtra("container_id", 0));
        assertEquals("960x540", second.getStringExtra("screen_size"));
        assertEquals("-screen-width 960 -screen-height 540", second.getStringExtra("exec_args"));
        assertEquals("version=10.10,renderer=vulkan", second.getStringExtra("dxwrapper_config"));
        assertEquals(new File(dir, "hades.exe").getCanonicalPath(), second.getStringExtra("exec_path"));
    }
}
