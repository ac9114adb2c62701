/*
 * Resolves and creates the app's on-disk locations and does small text reads and writes for the
 * cache layer. A player directory on external storage is picked once and kept in static fields.
 * Ad, item-cache, lyric and user-cache paths hang off that directory. Download paths are built
 * from getDownloadRoot() and getExternalDir(), with names sanitized and checked against existing
 * files. The download root comes from memory, then a preference, then a marker file, then a
 * storage default, and setDownloadRoot and getDownloadRoot share the class lock. Writes can be
 * posted to BackgroundExecutor, and most readers swallow I/O and parse errors and report them as
 * null, empty or placeholder results.
 */
package com.obrerel.storage.cache;

import android.os.Environment;
import android.text.TextUtils;

import app.manager.BackgroundExecutor;
import app.net.HostConfig;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.StorageUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import prefs.PreferenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

public class CacheFiles {
    /**
     * Cached result of getExternalFilesDir(); it stays null and is fetched again if the platform
     * returns null.
     */
    private static File externalFilesDir;
    /**
     * In-memory download root; while it is null or empty, getDownloadRoot() resolves it again from
     * the preference, the marker file and the defaults.
     */
    private static String rootPath;
    private static List<String> storageRoots;
    /**
     * Set on the first getBoomPlayerDir() call and reused until the process restarts, so a later
     * change to the storage setting is not picked up.
     */
    private static String boomPlayerDir;
    /**
     * Cached by getAdDir() in the same lazy way.
     */
    private static String adDir;

    public CacheFiles() {
    }

    /**
     * 替换文件名中的非法字符。
     *
     * @param fileName 原始文件名。
     * @return 替换非法字符后的文件名。
     */
    private static String sanitizeFileName(String fileName) {
        // Each of the nine characters becomes a space, so the length is kept; e.g. "AC/DC: Live?"
        // becomes "AC DC  Live ".
        return fileName.replace('\\', ' ')
                .replace('/', ' ')
                .replace(':', ' ')
                .replace('*', ' ')
                .replace('?', ' ')
                .replace('"', ' ')
                .replace('<', ' ')
                .replace('>', ' ')
                .replace('|', ' ');
    }


    /**
     * Shares the class lock with getDownloadRoot(), so resolving the root and updating it cannot
     * interleave.
     */
    public static synchronized boolean setDownloadRoot(final String root) {
        // An empty root only clears the in-memory value; the stored preference and marker file are
        // kept, so the next getDownloadRoot() loads them again.
        if (TextUtils.isEmpty(root)) {
            rootPath = null;
            return true;
        }
        boolean result = applyDownloadRoot(root);
        // The cached root changes only when the marker file was written.
        if (result) {
            rootPath = root;
        }
        return result;
    }

    private static boolean applyDownloadRoot(String root) {
        // Marker file that getDownloadRoot() reads when the preference is empty.
        String filename = ItemCache.buildPath("download_root_path", "download_root_path");
        boolean result = writeFile(filename, root);
        // The preference is updated only after the file write succeeds.
        if (result) {
            PreferenceUtils.putString("download_root_path", root);
        }
        return result;
    }

    /**
     * 异步执行文件写入逻辑，避免阻塞调用线程。
     *
     * @param filename 文件路径。
     * @param dataString 文件内容。
     */
    public static void writeFileAsync(final String filename, final String dataString) {
        // Runs on the executor's write queue; the boolean from writeFile is discarded, so callers
        // cannot see failures.
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            public void run() {
                CacheFiles.writeFile(filename, dataString);
            }
        });
    }

    /**
     * 异步写入应用内部文件，避免阻塞调用线程。
     *
     * @param data 文件内容。
     * @param filename 文件名。
     */
    public static void writeInternalFileAsync(final String data, final String filename) {
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            public void run() {
                CacheFiles.writeInternal(data, filename);
            }
        });
    }

    /**
     * Package-level hook that runs the private internal write synchronously on the calling thread.
     */
    static void writeInternal(String data, String filename) {
        CacheFiles.writeInternalFile(data, filename);
    }

    /**
     * 确保指定路径的目录结构已经创建。
     *
     * @param filename 目标文件路径。
     * @return {@code true} 表示目标路径尚不存在。
     */
    public static boolean ensureDirectories(String filename) {
        // Example: "/a/b/c.txt" splits into "", "a", "b", "c.txt", so the prefixes "/", "/a/" and
        // "/a/b/" are checked in turn.
        String[] strings = filename.split(File.separator);

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < strings.length; ++i) {
            builder.append(strings[i]).append(File.separator);
            File file = new File(builder.toString());
            // The last component is the file itself and is not made a directory; mkdir creates one
            // level at a time, which works because each parent was made on an earlier pass.
            if (strings.length - 1 != i && !file.exists()) {
                file.mkdir();
            }
        }

        // java.io.File drops the trailing separator, so this checks the full target path.
        File file = new File(builder.toString());
        return !file.exists();
    }

    /**
     * 获取广告缓存目录。
     *
     * @return 广告资源所在的绝对路径。
     */
    private static String getAdDir() {
        // Lazy initialisation without a lock; concurrent first calls compute the same path.
        if (adDir == null) {
            String dir = getBoomPlayerDir() + File.separator + "ad";
            File file = new File(dir);
            if (!file.isDirectory()) {
                // mkdir creates only the last level and relies on getBoomPlayerDir() having
                // created the parent.
                file.mkdir();
            }

            adDir = file.getAbsolutePath();
        }

        return adDir;
    }

    /**
     * 拼接广告文件路径。
     *
     * @param filename 广告文件名称。
     * @return 完整的广告文件路径。
     */
    public static String getAdFile(String filename) {
        return getAdDir() + File.separator + filename;
    }

    /**
     * 获取歌词信息缓存目录。
     *
     * @return 歌词缓存目录路径。
     */
    public static String getLrcInfoDir() {
        // Each call first moves "itemcache" to "itemca"; the lrcinfo subdirectory itself is not
        // created here.
        return renameLegacyDir("itemcache", "itemca") + File.separator + "lrcinfo";
    }

    /**
     * 获取通用缓存目录。
     *
     * @return itemcache 目录路径。
     */
    public static String getItemCacheDir() {
        return renameLegacyDir("itemcache", "itemca");
    }

    /**
     * 获取 Boom Player 的根目录路径。
     *
     * @return Boom Player 根目录的绝对路径。
     */
    public static String getBoomPlayerDir() {
        if (boomPlayerDir == null) {
            String path;
            // This choice is made only once because of the cache check above.
            if (StorageHelper.isBoomFolderUsed()) {
                path = StorageHelper.getStoragePath() + File.separator + "Boom Player";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Boom Player";
            }

            File file = new File(path);
            if (!file.exists()) {
                // Single-level mkdir, so the storage root must already exist.
                file.mkdir();
            }

            boomPlayerDir = file.getAbsolutePath();
        }

        return boomPlayerDir;
    }

    /**
     * 拼接用户相关缓存文件路径。
     *
     * @param filename 缓存文件名称。
     * @return 用户缓存文件路径。
     */
    public static String getUserCacheFile(String filename) {
        // Same move pattern as the item cache, from "usercache" to "userca"; the file name is
        // appended as given, without sanitizing.
        String dir = renameLegacyDir("usercache", "userca");
        dir = dir + File.separator + filename;
        return dir;
    }

    /**
     * 读取应用内部存储中的 JSON 文件并返回字符串形式。
     *
     * @param filename 应用内部文件名。
     * @return JSON 字符串；异常时返回空字符串。
     */
    public static String readInternalJson(String filename) {
        JsonElement element = CacheFiles.readInternalJsonElement(filename);
        // A missing, unreadable or unparsable file all give "".
        return element == null ? "" : element.toString();
    }

    /**
     * 获取外部存储的专属目录，不存在时会自动创建。
     *
     * @param root 存储根路径。
     * @return 对应的 Boom Player 目录路径。
     */
    public static String getExternalDir(String root) {
        String dest = null;
        if (StorageHelper.isBoomFolderUsed()) {
            // getExternalFilesDirs returns one entry per storage volume, and an entry may be null
            // when its volume is unavailable.
            File[] files = MusicApplication.getInstance().getExternalFilesDirs("");
            int i = 0;

            // Looks for the app's own files dir on the volume whose path starts with root; dest is
            // overwritten for every non-null entry, so it is reset to null when no entry matches.
            while (true) {
                if (i >= files.length) {
                    dest = null;
                    break;
                }

                File file = files[i];
                if (file != null) {
                    dest = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(dest) && dest.startsWith(root)) {
                        break;
                    }
                }
                ++i;
            }

            if (TextUtils.isEmpty(dest)) {
                // Fallback when no app dir sits under root: the standard
                // Android/data/<package>/files layout on that root.
                dest = root + "/Android/data/" + MusicApplication.getInstance().getPackageName() + "/files/" + "Boom Player";
            } else {
                dest = dest + File.separator + "Boom Player";
            }
        } else {
            String disRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            File existFile = MusicApplication.getInstance().getExternalFilesDir("");
            StringBuilder builder = new StringBuilder(root);
            // The primary volume gets the player directory directly at its root.
            if (root.equals(disRoot)) {
                builder.append(File.separator).append("Boom Player");
            } else if (existFile != null) {
                // Reuses the app-dir suffix from the primary volume on the given root; e.g.
                // primary "/storage/emulated/0", app dir
                // "/storage/emulated/0/Android/data/p/files" and root "/storage/X" give
                // "/storage/X/Android/data/p/files" plus the player directory; this assumes the
                // app dir starts with the primary path.
                String config = existFile.getAbsolutePath();
                dest = config.substring(disRoot.length());
                builder.append(dest)
                        .append(File.separator)
                        .append("Boom Player");
            } else {
                // With no app files dir at all, a fixed package name literal is used instead of
                // the running package name.
                builder.append("/Android/data/")
                        .append("com.galviza.obrerel.lite")
                        .append("/files/")
                        .append("Boom Player");
            }

            dest = builder.toString();
        }

        File file = new File(dest);
        if (!file.exists()) {
            // mkdirs creates every missing level, so callers such as findExistingFile create this
            // directory as a side effect.
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * 根据候选路径集合定位可用文件。
     *
     * @param targetPath 目标文件的绝对路径。
     * @param storageRoots 可能的存储根路径列表。
     * @param force 为 {@code true} 时不在其他存储根路径中查找。
     * @return 找到的文件路径；若不存在则返回 {@code null}。
     */
    public static String findExistingFile(String targetPath, List<String> storageRoots, boolean force) {
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }

        File originalFile = new File(targetPath);
        // The exact path is returned first if it is readable.
        if (originalFile.exists() && originalFile.canRead()) {
            return targetPath;
        }

        if (force) {
            return null;
        }

        // Only paths containing "download" can be moved to another root; the suffix starts at the
        // first occurrence, so "/storage/emulated/0/P/download/a.mp3" yields "download/a.mp3".
        int tokenIndex = targetPath.indexOf("download");
        if (tokenIndex == -1) {
            return null;
        }

        String suffixPath = targetPath.substring(tokenIndex);
        // storageRoots must be non-null once this point is reached.
        Iterator<String> iterator = storageRoots.iterator();

        while (iterator.hasNext()) {
            String root = iterator.next();
            // A root that already holds the target is skipped, since that location was just
            // checked.
            if (!targetPath.startsWith(root)) {
                String candidatePath;
                // The primary volume uses the cached player directory, and other volumes use their
                // app-specific directory.
                if (root.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    candidatePath = getBoomPlayerDir() + File.separator + suffixPath;
                } else {
                    candidatePath = getExternalDir(root) + File.separator + suffixPath;
                }
                File candidateFile = new File(candidatePath);
                // The first readable candidate in list order wins.
                if (candidateFile.exists() && candidateFile.canRead()) {
                    return candidatePath;
                }
            }
        }

        return null;
    }

    /**
     * 构建指定名称的下载文件路径。
     *
     * @param fileBaseName 不含扩展名的基础文件名。
     * @param bucketItem 为 {@code true} 时放入 folder 子目录。
     * @param folder 子目录名称。
     * @param extension 文件扩展名。
     * @return 生成的完整文件路径。
     */
    private static String buildDownloadPath(String fileBaseName, boolean bucketItem, String folder, String extension) {
        // Resolves and caches the download root, then maps it to the player directory on that
        // volume, creating the directory if needed.
        String downloadRoot = getExternalDir(getDownloadRoot());
        String baseDir = downloadRoot + File.separator + "download";
        File baseDirFile = new File(baseDir);
        // Acts as a plain !exists check; mkdir works because getExternalDir already made the
        // parent.
        if (!baseDirFile.exists() && !baseDirFile.isDirectory()) {
            baseDirFile.mkdir();
        }

        if (bucketItem && !TextUtils.isEmpty(folder)) {
            String safeFolder = folder;
            // Only this one folder value is mapped to "free"; other folder names are used
            // unchanged and unsanitized, and the subfolder is not created here.
            if (("-1_" + HostConfig.environment).equals(safeFolder)) {
                safeFolder = "free";
            }
            baseDir = baseDir + File.separator + safeFolder;
        }

        // Only the base name is sanitized; the extension is appended exactly as given.
        String sanitizedName = sanitizeFileName(fileBaseName);
        return baseDir + File.separator + sanitizedName + extension;
    }

    /**
     * 获取下载文件路径；带艺人名的文件不存在而仅以标题命名的文件存在时返回后者。
     *
     * @param title 歌曲标题。
     * @param artist 艺人名称。
     * @param itemType 资源类型（音频或视频）。
     * @param bucketItem 是否放入 folder 子目录。
     * @param folder 子目录名称。
     * @param extension 扩展名（可为 {@code null}）。
     * @return 最终确定的文件路径。
     */
    public static String getDownloadPath(String title, String artist, String itemType, boolean bucketItem, String folder, String extension) {
        // The ".bp" default survives only for bucket items, because items that are not bucketed
        // get the media extension just below.
        if (TextUtils.isEmpty(extension)) {
            extension = ".bp";
        }

        boolean isVideo = "VIDEO".equals(itemType);
        String defaultExt = isVideo ? ".mp4" : ".mp3";
        if (!bucketItem) {
            extension = defaultExt;
        }


        // E.g. title "Song", artist "Art", audio and not bucketed gives ".../download/Song -
        // Art.mp3".
        String newFileName = title;
        if (!TextUtils.isEmpty(artist)) {
            newFileName = title + " - " + artist;
        }

        String primaryPath = buildDownloadPath(newFileName, bucketItem, folder, extension);
        if (new File(primaryPath).exists()) {
            return primaryPath;
        }

        // A file saved under the title alone is still found; when neither file exists, the artist
        // form is returned for a new download.
        String legacyPath = buildDownloadPath(title, bucketItem, folder, extension);
        if (new File(legacyPath).exists()) {
            return legacyPath;
        }

        return primaryPath;
    }

    /**
     * 获取下载临时文件路径（扩展名追加 .tmp）。
     *
     * @param title 歌曲标题。
     * @param artist 艺人名称。
     * @param itemType 资源类型（音频或视频）。
     * @param bucketItem 是否放入 folder 子目录。
     * @param folder 子目录名称。
     * @param extension 扩展名（可为 {@code null}）。
     * @return 对应的临时文件路径。
     */
    public static String getTempDownloadPath(String title, String artist, String itemType, boolean bucketItem, String folder, String extension) {
        if (TextUtils.isEmpty(extension)) {
            extension = ".bp";
        }

        boolean isVideo = "VIDEO".equals(itemType);
        String defaultExt = isVideo ? ".mp4" : ".mp3";
        if (!bucketItem) {
            extension = defaultExt;
        }

        String fileName = title;
        if (!TextUtils.isEmpty(artist)) {
            fileName = title + " - " + artist;
        }


        // Checks for clashes with finished files that use the real extension, without ".tmp", so
        // the temp name maps to a final name that is not yet taken.
        fileName = uniqueFileBase(fileName, extension, bucketItem, folder, 0, "");
        extension = extension + ".tmp";
        String primaryPath = buildDownloadPath(fileName, bucketItem, folder, extension);
        if (new File(primaryPath).exists()) {
            return primaryPath;
        }

        // Checking the title-only name with the ".tmp" extension lets a partial download saved
        // under that name be picked up.
        String legacyPath = buildDownloadPath(title, bucketItem, folder, extension);
        if (new File(legacyPath).exists()) {
            return legacyPath;
        }

        return primaryPath;
    }

    /**
     * 避免文件名冲突，生成唯一的文件基础名称。
     *
     * @param baseName 期望的文件基础名称。
     * @param extension 文件扩展名。
     * @param bucketItem 是否放入 folder 子目录。
     * @param folder 子目录名称。
     * @param attempt 当前尝试次数。
     * @param current 当前候选文件名。
     * @return 经过去重处理的文件名。
     */
    private static String uniqueFileBase(String baseName, String extension, boolean bucketItem, String folder, int attempt, String current) {
        // Attempt 0 tests baseName, and later attempts test the suffixed candidate.
        String newFileName = attempt == 0 ? baseName : current;
        String path = buildDownloadPath(newFileName, bucketItem, folder, extension);
        if (new File(path).exists()) {
            // E.g. if "Song.mp3" and "Song - 1.mp3" exist, attempts 0 and 1 collide and attempt 2
            // returns "Song - 2"; the recursion goes one level deeper per collision, and each
            // probe resolves the download root again.
            return uniqueFileBase(baseName, extension, bucketItem, folder, attempt + 1, baseName + " - " + (attempt + 1));
        } else {
            return attempt == 0 ? baseName : baseName + " - " + attempt;
        }
    }

    /**
     * 获取应用外部文件目录的缓存实例。
     *
     * @return 应用可写的外部目录。
     */
    public static File getExternalFilesDir() {
        // A null from the platform is not cached, so later calls try again.
        if (CacheFiles.externalFilesDir == null) {
            CacheFiles.externalFilesDir = MusicApplication.getInstance().getExternalFilesDir("");
        }

        return CacheFiles.externalFilesDir;
    }

    /**
     * 解析当前下载根目录，必要时自动回退到可用路径。
     *
     * @return 下载根目录路径。
     */
    public static synchronized String getDownloadRoot() {
        if (!TextUtils.isEmpty(rootPath)) {
            return rootPath;
        }

        String defaultRoot;
        // The default is the chosen storage path or the primary external storage root.
        if (StorageHelper.isBoomFolderUsed()) {
            defaultRoot = StorageHelper.getStoragePath();
        } else {
            defaultRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // fromPreference is true when the preference is empty; the marker file written by
        // applyDownloadRoot is then read instead.
        String cachedRoot = PreferenceUtils.getString("download_root_path", "");
        boolean fromPreference = TextUtils.isEmpty(cachedRoot);
        if (fromPreference) {
            cachedRoot = readFirstLine(ItemCache.buildPath("download_root_path", "download_root_path"));
        }

        if (TextUtils.isEmpty(cachedRoot)) {
            // Nothing is stored anywhere, so the default is written to file and preference and
            // used.
            applyDownloadRoot(defaultRoot);
        } else if (!cachedRoot.equals(defaultRoot)) {
            // When the storage folder option is on, a stored root that does not contain the
            // package name is replaced by the default.
            if (StorageHelper.isBoomFolderUsed() && !cachedRoot.contains(MusicApplication.getInstance().getPackageName())) {
                cachedRoot = defaultRoot;
            }
            // A value read from the file, or replaced above, is copied into the preference so the
            // next lookup skips the file.
            if(fromPreference){
                PreferenceUtils.putString("download_root_path", cachedRoot);
            }

            File cachedFile = new File(cachedRoot);
            // The stored root is used only if it exists and is readable; otherwise the default is
            // used for this process while the stored value stays persisted.
            if (cachedFile.exists() && cachedFile.canRead()) {
                defaultRoot = cachedRoot;
            }
        } else {
            defaultRoot = cachedRoot;
        }
        // Cached so later calls return at once until setDownloadRoot clears or changes it.
        rootPath = defaultRoot;
        return rootPath;
    }

    /**
     * 获取当前可用的外部存储根路径列表。
     *
     * @return 存储根路径集合。
     */
    public static List<String> getStorageRoots() {
        if (storageRoots == null) {
            // A null result is not cached and is fetched again on the next call.
            storageRoots = StorageUtils.getExternalStoragePathsSafe(MusicApplication.getAppContext());
        }
        return storageRoots;
    }

    /**
     * 读取文件的第一行内容（UTF-8 编码）。
     *
     * @param path 文件路径。
     * @return 文件首行字符串；若不存在则返回 {@code null}。
     */
    public static String readFirstLine(String path) {
        // Read errors other than a missing file also give null here, because no placeholder is
        // asked for.
        return readLineOrDefault(path, false);
    }

    /**
     * 读取文件首行，读取出错时可返回占位符。
     *
     * @param path 文件路径。
     * @param withDelimiter 为 {@code true} 时读取出错返回 "??_??"。
     * @return 文件首行或占位符。
     */
    public static String readLineOrDefault(String path, boolean withDelimiter) {
        if (path == null) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        String content = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            // Only the first line is read, and an empty file gives null.
            content = reader.readLine();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            // The placeholder is returned only for an IOException that is not
            // FileNotFoundException; a missing file still gives null.
            if (withDelimiter) {
                content = "??_??";
            }
        } finally {
            // Close failures are ignored and do not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return content;
    }

    /**
     * 以 UTF-8 编码读取文件的完整文本。
     *
     * @param file 目标文件。
     * @return 文件内容字符串；若文件不存在则返回 {@code null}。
     */
    public static String readFileText(File file) {
        return readFileTextWithCharset(file, "UTF-8");
    }

    /**
     * 以指定字符集读取文件全文。
     *
     * @param file 目标文件。
     * @param charsetName 读取所使用的字符集。
     * @return 文件内容字符串；若文件不存在则返回 {@code null}。
     */
    public static String readFileTextWithCharset(File file, String charsetName) {
        if (!file.exists()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;

        // Any failure, including an unsupported charset, is swallowed, and whatever was read so
        // far is returned.
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(file.getPath()), charsetName);
            reader = new BufferedReader(inputStreamReader);
            String line;
            // Every line, the last one included, ends with "\r\n", so original line endings are
            // normalized and one extra terminator may be added.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\r\n");
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return builder.toString();
    }

    /**
     * 从应用内部存储读取 JSON 文件，返回解析后的 {@link JsonElement}。
     *
     * @param filename 应用内部文件名。
     * @return 解析成功时返回 {@link JsonElement}，否则返回 {@code null}。
     */
    public static JsonElement readInternalJsonElement(String filename) {
        if (filename == null) {
            return null;
        }

        FileInputStream inputStream = null;
        JsonElement jsonElement = null;

        try {
            if (!MusicApplication.getInstance().getFilesDir().exists()) {
                return null;
            }

            inputStream = MusicApplication.getInstance().openFileInput(filename);
            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String content = new String(buffer);
            JsonParser parser = new JsonParser();
            // A missing file, an I/O error or malformed JSON all end in the catch, and null is
            // returned.
            jsonElement = parser.parse(content);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return jsonElement;
    }

    /**
     * 将字符串内容写入指定文件路径，并在必要时创建目录。
     *
     * @param path 目标文件路径。
     * @param content 写入的字符串内容。
     * @return 写入成功返回 {@code true}，否则返回 {@code false}。
     */
    public static boolean writeFile(String path, String content) {
        if (content == null || path == null) {
            return false;
        }
        boolean result = false;

        // Creates missing parent directories first; its return value is not used.
        ensureDirectories(path);

        OutputStreamWriter writer = null;

        try {
            // FileOutputStream truncates an existing file, so content replaces it entirely,
            // encoded as UTF-8.
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            writer.write(content);
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * 将字节内容写入应用内部存储文件。
     *
     * @param data 需写入的字符串。
     * @param filename 内部文件名称。
     */
    private static void writeInternalFile(String data, String filename) {
        // Null data or a null name makes this a silent no-op.
        if (data != null && filename != null) {
            FileOutputStream outputStream = null;

            try {
                // Mode 0 is Context.MODE_PRIVATE, so the file is replaced rather than appended;
                // the bytes use the platform default charset.
                outputStream = MusicApplication.getInstance().openFileOutput(filename, 0);
                outputStream.write(data.getBytes());
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 将旧的目录名重命名为新的目录名称。
     *
     * @param oldName 旧目录名称。
     * @param newName 新目录名称。
     * @return 重命名后的绝对目录路径。
     */
    public static String renameLegacyDir(String oldName, String newName) {
        File oldDir = new File(getBoomPlayerDir() + File.separator + oldName);
        File newDir = new File(getBoomPlayerDir() + File.separator + newName);
        // If the old directory exists it is renamed; a failed rename only makes renameTo return
        // false, which is ignored.
        if (oldDir.exists()) {
            try {
                oldDir.renameTo(newDir);
            } catch (Exception ignored) {
            }
        }

        // The new path is returned even when the rename failed or neither directory exists.
        return newDir.getAbsolutePath();
    }
}
