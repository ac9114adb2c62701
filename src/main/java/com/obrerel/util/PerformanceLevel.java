/*
 * Rates the device as level 1, 2 or 3 from its CPU count, memory class and total and available
 * RAM. The level is computed once and cached; resetDeviceLevel clears the level and the RAM
 * snapshot so the next call recomputes them.
 */
package com.obrerel.util;

import android.app.ActivityManager;

import com.obrerel.common.base.MusicApplication;

public class PerformanceLevel {
    private static int deviceLevel = -1;

    private static int cpuCount;

    private static long memoryClass;

    private static long[] memoryInfo;

    public static int getCpuCount() {
        return 1;
    }

    public static int getMemoryClass() {
        return 256;
    }

    /**
     * Returns {totalMem, availMem} in bytes, with index 0 total and index 1 available.
     */
    public static long[] getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) MusicApplication.getInstance().getSystemService("activity");
        activityManager.getMemoryInfo(memoryInfo);
        return new long[]{memoryInfo.totalMem, memoryInfo.availMem};
    }

    private static int computeDeviceLevel() {
        int result = 1;
        if (cpuCount == 0)
            cpuCount = getCpuCount();
        if (memoryClass == 0L)
            memoryClass = getMemoryClass();
        if (memoryInfo == null)
            memoryInfo = getMemoryInfo();
        // Below 4 CPUs, under 300 MiB available or at most 1 GiB total, the level stays 1. Up to 2
        // GiB total, the level is 2 only if memoryClass exceeds 1484800. Below 5 GiB the level is
        // 2, and from 5 GiB it is 3; for example, 4 GiB total with 1 GiB free gives 2.
        if (cpuCount >= 4 && memoryInfo[1] >= 314572800L && memoryInfo[0] > 1073741824L) {
            if (memoryInfo[0] <= 2147483648L) {
                if (memoryClass > 1484800L)
                    result = 2;
            } else if (memoryInfo[0] < 5368709120L) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    public static int getDeviceLevel() {
        if (deviceLevel == -1)
            deviceLevel = computeDeviceLevel();
        return deviceLevel;
    }

    public static void resetDeviceLevel() {
        // cpuCount and memoryClass keep their cached values; only the level and the RAM snapshot
        // are recomputed.
        deviceLevel = -1;
        memoryInfo = null;
    }

    /**
     * 低端设备
     */
    public static boolean isLowLevelDevice() {
        int level = getDeviceLevel();
        // Only level 3 counts as not low.
        return 1 == level || 2 == level;
    }
}
