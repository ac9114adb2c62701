/*
 * Storage helpers: free-space checks through StatFs, a list of app-specific external folders
 * filtered by removability, and crash text written to a crash folder under the app's root on
 * shared storage. writeCrashLog builds a timestamped file name and passes it to writeFile, which
 * returns that name on success or null on failure.
 */
package com.obrerel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obrerel.storage.cache.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StorageUtils {


    /**
     * 检测磁盘空间是否够（默认10M）
     */
    public static boolean hasEnoughSpace(String checkDir, long... threshold) {
        // The threshold never drops below 10 MiB and only the first extra argument is read.
        // Passing 5 MiB checks against 10 MiB, and passing 50 MiB checks against 50 MiB. Free
        // space must be strictly greater.
        long checkThreshold = Math.max(10 * 1024 * 1024, threshold != null && threshold.length > 0 ? threshold[0] : 0);
        return getAvailableSpace(checkDir) > checkThreshold;
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A missing path or a folder gives 0.
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * 获取可用空间
     */
    private static long getAvailableSpace(String path) {
        StatFs sf = null;
        try {
            sf = new StatFs(path);
        } catch (Exception e) {
        }

        if (sf == null) {
            // An unreadable path counts as unlimited space, so hasEnoughSpace returns true for it.
            return Long.MAX_VALUE;
        }
        return sf.getAvailableBytes();
    }

    /**
     * @param external true:获取可移除外部路径； false：获取内部存储路径;null：获取所有路径列表
     */
    public static List<String> getExternalStoragePaths(Context context, boolean... external) {
        List<String> result = new ArrayList<>();
        try {
            File[] files = context.getExternalFilesDirs("");
            for (File item : files) {
                if (item != null) {
                    String path = item.getPath();
                    boolean isExternal = Environment.isExternalStorageRemovable(item);
                    //过滤有效路径
                    if (external == null || external.length <= 0 || external[0] == isExternal) {
                        result.add(path);
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static List<String> getExternalStoragePathsSafe(Context context, boolean... external) {
        if (context == null) {
            // A null context gives an empty list instead of a failure.
            return new ArrayList<>();
        }
        return getExternalStoragePaths(context, external);
    }

    /**
     * 判断sd卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 保存异常日志到本地
     */
    public static String writeCrashLog(String exceptionStr) {
        if (!isExternalStorageMounted()) {
            return null;
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        String dateStr = dateFormat.format(new Date());
        long timestamp = System.currentTimeMillis();
        // The name is the version name, "-log-", the second-level date and the millisecond time; a
        // null version name shows as "null". The millisecond part keeps names apart within the
        // same second.
        String fileName = AppUtils3.getAppVersionName() + "-log-" + dateStr + "-" + timestamp
                + ".log";
        exceptionStr = dateStr + "==  ==  ==" + exceptionStr + "\n";
        return writeFile(fileName, exceptionStr);
    }

    /**
     * 写入文件
     *
     * @param filePath 文件路径
     * @param content  内容
     */
    private static String writeFile(final String filePath, final String content) {
        // Writes content with the platform default charset to a file in the crash folder,
        // replacing any file of that name. Returns only the file name, not the full path, and
        // returns null on any I/O failure.
        String fileName = null;

        FileOutputStream fos = null;
        try {
            File path = new File(StorageHelper.getStoragePath() + File.separator
                    + "Tune Box" + File.separator + "crash");
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(path, filePath);
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fileName = filePath;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }

        return fileName;
    }

    public static String formatThrowable(Throwable ex) {
        return null;
    }
}
