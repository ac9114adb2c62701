/*
 * Lets playback stream music through a local HTTP proxy that caches tracks on disk, and fetches
 * the next track ahead of time so it is cached before it plays. The cache limit is the
 * "music_cache_size" preference in MB, and 0 turns caching off. getProxyUrl and preloadNext read
 * that preference on every call and build or rebuild the shared proxy when the value has changed.
 * They also check free space in the saved-files directory, deleting the oldest files when less
 * than 25 MB is free. The static proxyServer and cacheSizeMb are shared by all callers, and
 * releaseProxy resets both so the next call builds a new proxy.
 */
package com.obrerel.biz.media;

import android.os.StatFs;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Item;
import com.obrerel.util.SavedFileUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import prefs.PreferenceUtils;

public class MusicCacheManager {
    /**
     * Null while caching is off, after releaseProxy, or when building the proxy threw.
     */
    private static HttpProxyCacheServer proxyServer;
    /**
     * The MB size the current proxy was built with; -1 forces a rebuild on the next getProxyServer
     * call.
     */
    private static int cacheSizeMb = -1;
    /**
     * Deletes files directly inside the directory, oldest modification time first, until the
     * summed length of the deleted files reaches length bytes. The file that crosses the limit is
     * deleted too: with 10, 10 and 10 MB files and a 25 MB target, all three go, since 30 ≥ 25
     * only after the third.
     */
    private static void trimCache(File file, final long length) {
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }

        // oldest files first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The result comes from the sign of the long difference, which avoids narrowing it
                // to int, where overflow could flip the sign.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0L) {
                    return 1;
                }
                if (diff < 0L) {
                    return -1;
                }
                return 0;
            }
        });
        long size = 0;

        for (File singleFile : files) {
            size += singleFile.length();
            try {
                singleFile.delete();
                if (size >= length)
                    break;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Truncates to whole MB, so 30000 free blocks of 4096 bytes (122,880,000 bytes) give 117.
     */
    private static long getAvailableSpaceMb(File dir) {
        StatFs statFs = new StatFs(dir.getAbsolutePath());
        long availableBlocks = statFs.getAvailableBlocks();
        long sizeMb = (availableBlocks * statFs.getBlockSize()) / 1024L / 1024L;
        return sizeMb;
    }

    /**
     * Returns null when caching is off, the proxy could not be built, or no more than 10 MB is
     * free after trimming. Passing true lets the library return a local file URI for a track that
     * is already fully cached, instead of a proxy address.
     */
    public static String getProxyUrl(String url) {
        HttpProxyCacheServer proxy = getProxyServer();
        if (proxy == null) {
            return null;
        }
        if (!isCacheAvailable()) {
            return null;
        }
        return proxy.getProxyUrl(url, true);
    }

    /**
     * Reuses the proxy only when the stored size still matches the preference; otherwise the old
     * server is shut down before a new one is built. A failed build leaves proxyServer null, so
     * each later call tries again.
     */
    private static HttpProxyCacheServer getProxyServer() {
        int size = PreferenceUtils.getInt("music_cache_size", 0);
        if (size == 0) { // disable cache
            if (proxyServer != null) {
                proxyServer.shutdown();
                proxyServer = null;
            }
            return null;
        }
        if (size == cacheSizeMb && proxyServer != null) {
            return proxyServer;
        }

        if (proxyServer != null)
            proxyServer.shutdown();
        proxyServer = buildProxyServer();
        return proxyServer;
    }

    /**
     * Below 25 MB free, about 25 MB of the oldest files are deleted, then free space is measured
     * again. For example, 8 MB free triggers a trim, and the result is true only if more than 10
     * MB is free afterwards.
     */
    private static boolean isCacheAvailable() {
        File file = SavedFileUtils.getSavedDir(MusicApplication.getInstance().getApplicationContext());
        if (getAvailableSpaceMb(file) < 25)
            trimCache(file, 25L * 1024L * 1024L);
        return getAvailableSpaceMb(file) > 10;
    }

    /**
     * cacheSizeMb is recorded before building, so getProxyServer's size comparison holds even when
     * the build fails. The long factor turns 512 into 536,870,912 bytes without int overflow. The
     * cache lives in the same directory that trimCache prunes.
     */
    private static HttpProxyCacheServer buildProxyServer() {
        int size = PreferenceUtils.getInt("music_cache_size", 0);
        cacheSizeMb = size;
        if (size == 0) { // disable cache
            return null;
        }
        try {
            HttpProxyCacheServer proxy = new HttpProxyCacheServer.Builder(MusicApplication.getInstance().getApplicationContext())
                    .maxCacheSize(size * 1024L * 1024L).cacheDirectory(SavedFileUtils.getSavedDir(MusicApplication.getInstance().getApplicationContext()))
                    .fileNameGenerator(new CacheFileNameGenerator())
                    .build();
            return proxy;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Nothing is preloaded when space is short, the queue has fewer than two items, or
     * single-track mode is on. In shuffle mode nothing is preloaded from the last index.
     */
    public static void preloadNext(PlaybackSession session, Playlist playlist) {
        if (!isCacheAvailable())
            return;
        if (playlist.isEmpty() || (playlist.size() == 1) || (playlist.getPlayMode() == Playlist.PLAY_MODE_SINGLE))
            return;
        int index = playlist.getSelectedIndex();
        if (index == playlist.size() - 1 && playlist.getPlayMode() == Playlist.PLAY_MODE_SHUFFLE) {
            return;
        }
        // Wraps around: with 5 items, index 4 becomes 0 in loop or order mode.
        index = (index + 1) % playlist.size();
        Item item;
        try {
            item = playlist.getItemList().get(index);
        } catch (Exception e) {
            e.getMessage();
            return;
        }
        if (item == null)
            return;
        String playUrl = PlaySourceUtil.getPlaySourceId(item, session.getQuality());
        String proxyUrl = getProxyUrl(playUrl);
        if (proxyUrl == null)
            return;
        // Only a proxy address on the loopback host is requested; a file URI for a track that is
        // already cached is skipped.
        if (proxyUrl.startsWith("http://127.0.0.1")) {
            // served through the local proxy: request it so it gets cached
            SavedFileUtils.fetchUrl(proxyUrl);
        }
    }

    /**
     * Also resets cacheSizeMb to -1, so the next getProxyServer call builds a fresh server.
     */
    public static void releaseProxy() {
        if (proxyServer != null) {
            proxyServer.shutdown();
            proxyServer = null;
        }
        cacheSizeMb = -1;
    }

    public static class CacheFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String url) {
            int start = url.lastIndexOf("/") + 1;
            int end = url.lastIndexOf(".");
            if (end < start) {
                end = url.length();
            }
            String musicName = url.substring(start, end) + ".bp";
            String tag = SavedFileUtils.TAG;
            new StringBuilder().append("musicName : ").append(musicName);
            return musicName;
        }
    }
}
