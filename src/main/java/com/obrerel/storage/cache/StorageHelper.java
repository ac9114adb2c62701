/*
 * Picks the directory for the app's files and decides whether a "Boom Player" folder should be
 * used. getStorageDir prefers the app's external files directory and otherwise builds
 * Android/data/<package>/files under external storage. isBoomFolderUsed works its answer out once
 * and keeps it as the text "true" or "false" in a static field. That answer combines
 * scoped-storage status, which Boom Player folders already exist and, on Android 11 and above for
 * some manufacturers, a write probe.
 */
package com.obrerel.storage.cache;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;

import java.io.File;

public class StorageHelper {

    /**
     * Null until the first isBoomFolderUsed call; afterwards holds "true" or "false" and is
     * reused.
     */
    private static String useBoomFolderFlag;

    /**
     * Creates a file named with the current milliseconds, inside the Boom Player folder at the
     * storage root if that folder exists, else at the root. It is true only if the file is newly
     * created and writable, and the file is deleted afterwards either way.
     */
    private static boolean canCreateTestFile() {
        File testFile = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + System.currentTimeMillis());
        try {
            File boomPlayerDri =
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator
                            + "Boom Player");
            if (boomPlayerDri.exists()) {
                testFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + "Boom Player" + File.separator + System.currentTimeMillis());
            }
        } catch (Exception e) {
            // ignore
        }

        try {
            // createNewFile returns false if the name is already taken, which also counts as a
            // failed probe.
            return testFile.createNewFile() && testFile.exists() && testFile.canWrite();
        } catch (Exception ignore) {
            return false;
        } finally {
            try {
                testFile.delete();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static File getStorageDir() {
        File file = null;
        try {
            file = CacheFiles.getExternalFilesDir();
        } catch (Exception e) {
            // ignore
        }
        // Used both when the lookup throws and when it returns null.
        if (file == null) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Android" + File.separator + "data" + File.separator +
                    MusicApplication.getInstance().getPackageName() + File.separator + "files");
        }
        return file;
    }

    public static String getStoragePath() {
        return getStorageDir().getAbsolutePath();
    }

    /**
     * Case-insensitive substring match on the manufacturer, so "vivo" matches the "vivo" entry; an
     * empty manufacturer is never restricted.
     */
    private static boolean isOemRestricted() {
        String deviceMan = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceMan)) {
            return false;
        }
        String[] models = new String[]{"XiaomiRedmi", "OPPO","OnePlus","vivo"};
        for (int i = 0; i < models.length; i++) {
            String model = models[i];
            if (deviceMan.toLowerCase().contains(model.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on API 30 or later unless the app still runs in legacy external storage mode; the
     * version check comes first, so the legacy query is never made on older systems.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy();
    }

    public static boolean isBoomFolderUsed() {
        if (TextUtils.isEmpty(useBoomFolderFlag)) {
            if (TextUtils.isEmpty(useBoomFolderFlag)) {
                File boomFolder =
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator
                                + "Boom Player");
                boolean exist = boomFolder.exists();

                File sharedStorageBoomFolder = new File(getStoragePath()
                        + File.separator
                        + "Boom Player");
                // Only one case gives false: storage is not scoped, Boom Player exists at the
                // storage root and does not exist under the app storage directory.
                boolean shouldUseBoomFolder =
                        isScopedStorage() || sharedStorageBoomFolder.exists() || !exist;

                useBoomFolderFlag = shouldUseBoomFolder ? String.valueOf(true) : String.valueOf(false);
            }
            boolean shouldUseBoomFolder = Boolean.parseBoolean(useBoomFolderFlag);
            // On Android 11 and above, a false answer turns true for the listed manufacturers when
            // the probe cannot write, and that stays cached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !shouldUseBoomFolder && isOemRestricted() && !canCreateTestFile()) {
                useBoomFolderFlag = String.valueOf(true);
            }
        }
        return TextUtils.equals(useBoomFolderFlag, String.valueOf(true));
    }
}
