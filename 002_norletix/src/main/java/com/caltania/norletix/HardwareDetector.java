/*
 * Recommends a graphics driver pair and a DirectX wrapper from the device's GPU and SoC
 * identifiers. detect checks for Adreno first, by the kgsl device node or the GL renderer string.
 * It then checks for MediaTek, Exynos and Unisoc by substring matches on Build.HARDWARE,
 * Build.BOARD and, from API 31, Build.SOC_MODEL. It returns the first match as an immutable
 * HardwareProfile, or a generic profile when nothing matches.
 */
package com.caltania.norletix;

import android.content.Context;
import android.os.Build;

import com.caltania.core.GPUHelper;

import java.io.File;

public class HardwareDetector {

    public enum CpuType {
        SNAPDRAGON, MEDIATEK, EXYNOS, UNISOC, GENERIC
    }

    /**
     * Immutable result; recommendedDriver is a comma-separated pair of driver names such as
     * "turnip,zink".
     */
    public static class HardwareProfile {
        public final CpuType cpuType;
        public final String chipName;
        public final String recommendedDriver;
        public final String recommendedDxWrapper;
        public final String statusSummary;

        public HardwareProfile(CpuType cpuType, String chipName, String recommendedDriver, String recommendedDxWrapper, String statusSummary) {
            this.cpuType = cpuType;
            this.chipName = chipName;
            this.recommendedDriver = recommendedDriver;
            this.recommendedDxWrapper = recommendedDxWrapper;
            this.statusSummary = statusSummary;
        }
    }

    public static HardwareProfile detect(Context context) {
        String renderer = "";
        try {
            // A failed renderer query becomes an empty string, so detection continues on the build
            // properties alone.
            renderer = GPUHelper.glGetRenderer(context);
        } catch (Exception e) {
            renderer = "";
        }

        // Adreno is checked first, so it wins even when the build strings would match a later
        // vendor.
        boolean hasAdreno = new File("/dev/kgsl-3d0").exists() || (renderer != null && renderer.toLowerCase().contains("adreno"));

        String hw = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase() : "";
        String board = Build.BOARD != null ? Build.BOARD.toLowerCase() : "";
        // SOC_MODEL exists only from API 31, so older devices use an empty string and rely on the
        // hardware and board names.
        String socModel = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.SOC_MODEL != null) ? Build.SOC_MODEL.toLowerCase() : "";

        if (hasAdreno) {
            return new HardwareProfile(CpuType.SNAPDRAGON, "Qualcomm Snapdragon (Adreno)", "turnip,zink", "dxvk", 
                "Snapdragon Adreno detectado - Turnip + DXVK activo (Alto Rendimiento)");
        } 
        
        // The first branch whose substrings match wins; for example, a hardware or board name
        // containing "mt" is reported as MediaTek before the Exynos and Unisoc checks run.
        if (hw.contains("mt") || board.contains("mt") || socModel.contains("dimensity") || socModel.contains("helio")) {
            return new HardwareProfile(CpuType.MEDIATEK, "MediaTek (Mali GPU)", "vortek,zink", "wined3d", 
                "MediaTek/Mali detectado - Vortek + Zink + WineD3D (GL 4.5 sobre Vulkan)");
        }
        
        if (hw.contains("exynos") || board.contains("universal")) {
            return new HardwareProfile(CpuType.EXYNOS, "Samsung Exynos", "vortek,zink", "wined3d", 
                "Samsung Exynos detectado - Vortek + Zink + WineD3D");
        }
        
        if (hw.contains("ums") || hw.contains("unisoc") || board.contains("sp")) {
            return new HardwareProfile(CpuType.UNISOC, "Unisoc", "vortek,zink", "wined3d", 
                "Unisoc detectado - Vortek + Zink + WineD3D");
        }
        
        // The generic label embeds the renderer string, or "Emulador / PC" when no renderer was
        // obtained.
        String rStr = (renderer != null && !renderer.isEmpty()) ? renderer : "Emulador / PC";
        return new HardwareProfile(CpuType.GENERIC, "Emulador / Universal (" + rStr + ")", "vortek,gladio", "dxvk", 
            "Emulador/Universal detectado - Vortek + Gladio + DXVK activo");
    }
}
