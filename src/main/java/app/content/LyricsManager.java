/*
 * Loads lyrics for a track in stages: cached lyric info is read on an IO thread and reported on
 * the main thread if its lyric file exists, then the network is queried, and a response with a
 * lyric ID is cached and its file downloaded into a per-track lyric directory before the info is
 * reported again. The shared field currentMusicId is set by loadLyrics, and most later
 * asynchronous stages compare the track's ID with it, so results for a track that is no longer
 * current are dropped. A callback can therefore receive onLyricsLoaded twice for one call: once
 * from the cache, then again from the download.
 */
package app.content;

import android.text.TextUtils;

import com.obrerel.model.LycisInfo;
import com.obrerel.model.MusicFile;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LycisInfoCache;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.UiUtils;

import app.download.DownloadListener;
import app.download.Downloader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;

/**
 * 歌词加载管理类
 * 负责处理歌词文件的加载、下载和缓存逻辑
 */
public class LyricsManager {
    
    /**
     * ID of the track most recently passed to loadLyrics. Calling fetchLyricsFromNetwork or
     * downloadLyric directly does not update it, so their stale checks compare against whatever
     * loadLyrics last stored.
     */
    private String currentMusicId;
    
    /**
     * 歌词加载回调接口
     */
    public interface LyricsCallback<T> {
        void onLyricsLoaded(T result);
        void onLyricsError(Throwable error);
    }
    
    
    /**
     * 加载歌词
     * @param music 当前歌曲
     * @param callback 加载结果回调
     */
    public void loadLyrics(final MusicFile music, final LyricsCallback<LycisInfo> callback) {
        // A null track returns at once without calling the callback.
        if (music == null) {
            return;
        }

        // Stored before any asynchronous work starts, so callbacks from an earlier track see the
        // new ID and discard their results.
        this.currentMusicId = music.getMusicID();
        
        // 首先检查本地缓存
        Observable.create(new ObservableOnSubscribe<LycisInfo>() {
            @Override
            public void subscribe(ObservableEmitter<LycisInfo> emitter) throws Exception {
                // 从本地缓存加载歌词信息
                LycisInfo infoCache = LycisInfoCache.loadLycisInfo(UiUtils.getItemId(music));
                // In RxJava 2 a null from the cache turns into onError with a
                // NullPointerException, which sends control to the error consumer below and on to
                // the network.
                emitter.onNext(infoCache);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new Consumer<LycisInfo>() {
            @Override
            public void accept(LycisInfo lycisInfo) throws Exception {
                // Even when the cached file exists, the network fetch still runs afterwards.
                try{
                    // 检查歌词文件是否存在
                    if (LycisInfoCache.getLyricFile(lycisInfo).exists()) {
                        if (callback != null) {
                            callback.onLyricsLoaded(lycisInfo);
                        }
                    }
                    // 从网络获取歌词信息
                    fetchLyricsFromNetwork(music, callback);
                }catch (Exception ex){
                    // If checking the lyric file throws, the cached info is delivered as is and no
                    // network fetch happens.
                    if (callback != null) {
                        callback.onLyricsLoaded(lycisInfo);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Also reached when the cache read throws or yields null; either way the network is
            // queried instead.
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 加载出错，从网络获取歌词信息
                fetchLyricsFromNetwork(music, callback);
            }
        });
    }
    
    /**
     * 从网络获取歌词信息
     */
    public void fetchLyricsFromNetwork(final MusicFile music, final LyricsCallback<LycisInfo> callback) {
        String musicId = UiUtils.getItemId(music);
        ApiClient.getMainApi().getLyricInfo(musicId, music.getName())
            .doOnNext(new Consumer<LycisInfo>() {
                @Override
                public void accept(LycisInfo info) throws Exception {
                    // Runs on the IO thread before delivery; a stale track skips caching entirely.
                    if (!music.getMusicID().equals(currentMusicId)) {
                        return;
                    }
                    // Only info with a lyric ID is written to the cache, keyed by the track's item
                    // ID.
                    if (!TextUtils.isEmpty(info.getLyricID())) {
                        LycisInfoCache.saveTimestampedLyric(UiUtils.getItemId(music), info.toString());
                    }
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new ErrorObserver<LycisInfo>(){
                @Override
                protected void onFailure(ResultException ex) {
                    // A network failure is reported as onLyricsLoaded(null), not through
                    // onLyricsError.
                    if (!music.getMusicID().equals(currentMusicId)) {
                        return;
                    }
                    if (callback != null) {
                        callback.onLyricsLoaded(null);
                    }
                }

                @Override
                protected void onData(LycisInfo info) {
                    if (!music.getMusicID().equals(currentMusicId)) {
                        return;
                    }
                    // An empty lyric ID means there are no lyrics and yields null; otherwise the
                    // file is downloaded, and the callback fires only after the download finishes.
                    if (TextUtils.isEmpty(info.getLyricID())) {
                        if (callback != null) {
                            callback.onLyricsLoaded(null);
                        }
                    } else {
                        downloadLyric(music, info, callback);
                    }
                }
            });
    }

    
    /**
     * 下载歌词文件
     */
    public void downloadLyric(final MusicFile music, final LycisInfo info, final LyricsCallback callback) {
        String lycTimestampUrl = ItemCache.getInstance().buildMediaUrl(info.getLyricID());
        final String lrcDir = AppUtils3.getLrcPath(UiUtils.getItemId(music));
        // The file name comes from the server response and is joined to the track's lyric
        // directory without changes.
        final String lyricPath = lrcDir + File.separator + info.getLyricFileName();
        // Rejects names that resolve outside lrcDir, such as "../x.lrc"; the error goes to the
        // callback only if the track is still current.
        if (!isInsideDir(lrcDir, lyricPath)) {
            if (callback != null && music.getMusicID().equals(currentMusicId)) {
                callback.onLyricsError(new IOException("Invalid lyric file name: " + info.getLyricFileName()));
            }
            return;
        }
        Downloader.download(lycTimestampUrl, lyricPath, new DownloadListener() {
            @Override
            public void onSavedInIoThread() throws IOException {
                File lyricsFile = new File(lyricPath);
                // A download that left no file ends here silently, and nothing is written to the
                // lyric cache.
                if (!lyricsFile.exists())
                    return;

                // 在后台线程中读取文件内容
                final String content = CacheFiles.readFileText(lyricsFile);
                new StringBuilder().append("onSavedInIoThread: ").append(content);
                // The downloaded text is also stored in LycisInfoCache under the track's item ID
                // and the lyric file name.
                LycisInfoCache.saveLyricFile(UiUtils.getItemId(music), info.getLyricFileName(), content.getBytes());
            }

            @Override
            public void onProgress(long total, long progress) {
            }

            @Override
            public void onCompleted() {
                // Success is reported with the network info only while this track is still
                // current.
                if (callback != null && music.getMusicID().equals(currentMusicId) ) {
                    if (callback != null) {
                        callback.onLyricsLoaded(info);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (callback != null && music.getMusicID().equals(currentMusicId)) {
                    callback.onLyricsError(error);
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops "/a/lrc2/x" from matching the base "/a/lrc". For example, base "/a/lrc" with path
     * "/a/lrc/../b.lrc" becomes "/a/b.lrc", which does not start with "/a/lrc/", so the result is
     * false. An IOException while resolving either path also gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
}
