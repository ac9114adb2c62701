/*
 * Runs file downloads keyed by URL, with at most one task per URL tracked in the static
 * activeTasks map until it completes, fails or is cancelled. download and resume both go through
 * enqueue, which registers a DownloadState and a TaskProgressListener, then executeRequest sends
 * either a plain GET or, through createRequest, a ranged request that continues from the current
 * file length. writeToFile copies the body to disk on an I/O thread while ProgressResponseBody
 * feeds the progress listener, which updates the shared DownloadState. Terminal events arrive on
 * the main thread and remove the map entry. checkStorage and getStoragePath are separate helpers
 * that test whether a path's storage root exists and has room.
 */
package app.download;

import android.os.Environment;
import android.os.StatFs;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.StorageUtils;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

public class Downloader {
    //url作为活动任务的key值，任务完成或失败时，会从这个map里面移除

    static final Map<String, DownloadState> activeTasks = new HashMap<>();

    /**
     * 外部储存监测
     *
     * @param storagePath 缓存地址
     * @param size        所需的各种SD卡最小值
     * @return true:空间足够
     */
    public static boolean checkStorage(String storagePath, boolean isHintLog, long... size) {
        boolean hasEnoughSpace = true;
        String currStoragePath = getStoragePath(storagePath);
        // The missing-root toast here depends on isHintLog; with isHintLog false a null root goes
        // on to the StatFs check below, whose failures always show a toast.
        if (isHintLog && currStoragePath == null) {
            ToastUtils.showToastResId(R.string.download_manage_sd_card_not_exist);
            hasEnoughSpace = false;
        } else {
            StatFs statFs = null;
            try {
                statFs = new StatFs(currStoragePath);
            } catch (Exception ignored) {}
            if (statFs == null) {// 假如SD地址不存在或者获取信息异常，那么给予提示
                ToastUtils.showToastResId(R.string.download_manage_sd_card_not_exist);
                hasEnoughSpace = false;
            } else if (!StorageUtils.hasEnoughSpace(currStoragePath, size)) {
                // The phone-storage message is chosen when the root lies under the primary
                // external storage directory, the SD-card message otherwise.
                ToastUtils.showToastResId(currStoragePath.startsWith(Environment.getExternalStorageDirectory().
                        getAbsolutePath()) ? R.string.download_manage_phone_storage_not_enough : R.string.download_manage_sd_card_storage_not_enough);
                hasEnoughSpace = false;
            }
        }
        return hasEnoughSpace;
    }

    public static String getStoragePath(String path) {
        String basePath = null;
        // Takes the first external storage root that is a prefix of path, e.g. root R and path
        // R/music/a.mp3 give R; with no match basePath stays null and null is returned.
        for (String p : StorageUtils.getExternalStoragePathsSafe(MusicApplication.getInstance())) {
            if (path.startsWith(p)) {
                basePath = p;
                break;
            }
        }
        // 获取不到存储信息时视为不可用
        try {
            // The StatFs result is discarded; only whether construction throws decides
            // availability.
            new StatFs(basePath);
        } catch (Exception ignored) {
            basePath = null;
        }
        if (basePath != null) {
            File f = new File(basePath);
            // A root that exists but cannot be read also counts as unavailable.
            if (!f.exists() || !f.canRead()) {
                return null;
            }
        }
        return basePath;
    }

    /**
     * 添加至下载队列
     */
    private static void enqueue(String path, String desFile, long expectedSize, DownloadListener listener, boolean isResume) {

        DownloadState task = null;
        // A URL already in activeTasks is ignored with no listener callback, so a second call for
        // a running URL does nothing.
        if (activeTasks.containsKey(path)) {
            return;
        } else {
            task = new DownloadState();
            // The entry is registered before any request is built, so later calls for this URL are
            // rejected from this point on.
            activeTasks.put(path, task);
        }

        ProgressListener progressListener = createProgressListener(task, listener, path);
        executeRequest(path, desFile, expectedSize, listener, isResume, progressListener, task);
    }

    /**
     * 开始下载，第一次的下载或者下载失败后的重新下载
     */
    public static void download(String path, String desFile, DownloadListener listener) {
        // Expected size 0 and no resume: executeRequest sends a plain GET and writeToFile deletes
        // any existing file before writing.
        enqueue(path, desFile, 0, listener, false);
    }

    /**
     * 断点续传
     *
     * @param path     url
     * @param desFile  存储路径
     * @param expectedSize 文件总大小
     * @param listener 接口回调
     */
    public static void resume(String path, String desFile, long expectedSize, DownloadListener listener) {
        // expectedSize reaches createRequest, where 0 means unknown and a value equal to the file
        // length means the file is already complete.
        enqueue(path, desFile, expectedSize, listener, true);
    }

    private static ProgressListener createProgressListener(DownloadState task, DownloadListener listener, String path) {
        // The listener shares the task's DownloadState, so each read updates the downloadedBytes
        // and expectedSize that writeToFile and executeRequest later read.
        return new TaskProgressListener(task, path, listener);

    }

    private static Observable<ResponseBody> createRequest(final String path, final String desFile,
                                                   long expectedSize, final DownloadListener listener,
                                                   final ProgressListener progressListener, final DownloadState task) {
        File file = new File(desFile);
        // file.length() is the bytes already on disk. The Range header always starts there.
        task.setExpectedSize(expectedSize);
        task.setDownloadedBytes(file.length());
        if (file.exists() && expectedSize == 0) {
            // With no expected size, a partial file of at least 102,400 bytes is kept. A full GET
            // only reads contentLength into the expected size, its body is closed, and a range
            // request continues from the current file length.
            if (file.length() >= 100 * 1024) {// 判断是否大于100kb
                return RetrofitFactory.createService(progressListener).download(path)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(new Function<ResponseBody, ObservableSource<ResponseBody>>() {
                            @Override
                            public ObservableSource<ResponseBody> apply(ResponseBody responseBody) throws Exception {
                                // For example, a full size of 5,000,000 with 300,000 bytes on disk
                                // leads to the range bytes=300000-.
                                task.setExpectedSize(responseBody.contentLength());
                                responseBody.close();
                                return RetrofitFactory.createService(progressListener).downloadRange("bytes=" + task.getDownloadedBytes() + "-", path);
                            }
                        });
            } else {
                // Smaller partial files are removed and downloadedBytes reset, so the request
                // below becomes bytes=0-.
                File newFile = new File(file.getAbsolutePath());
                file.renameTo(newFile);
                newFile.delete();
                task.setDownloadedBytes(0);
            }
        } else if (file.exists() && expectedSize > 0 && expectedSize == task.getDownloadedBytes()) {
            // The file length already equals the known expected size, so nothing is requested:
            // onSavedInIoThread runs on an I/O thread, and the outcome, which also clears the
            // activeTasks entry, is delivered on the main thread.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {

                    listener.onSavedInIoThread();
                    e.onNext(1);
                    e.onComplete();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer s) throws Exception {
                            activeTasks.remove(path);
                            listener.onCompleted();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            activeTasks.remove(path);
                            listener.onError(throwable);
                        }
                    });
            // Null makes executeRequest stop without subscribing; this task's disposable stays
            // unset, so cancel only removes its map entry.
            return null;
        }

        task.getDownloadedBytes();
        // Every other case lands here: a missing file (File.length() is 0, giving bytes=0-), a
        // known size that differs from the file length, or the small-file deletion above; e.g.
        // 3,000 bytes on disk gives bytes=3000-.
        return RetrofitFactory.createService(progressListener).downloadRange("bytes=" + task.getDownloadedBytes() + "-", path);
    }

    private static void executeRequest(final String path, final String desFile,
                                       long expectedSize, final DownloadListener listener,
                                       final boolean isResume, final ProgressListener progressListener, final DownloadState state) {
        Observable<ResponseBody> requestObservable;
        // Only resume goes through createRequest; a fresh download always fetches the whole file.
        if (isResume) {
            requestObservable = createRequest(path, desFile, expectedSize, listener, progressListener, state);
        } else {
            requestObservable = RetrofitFactory.createService(progressListener).download(path);
        }
        // A null request means createRequest has already finished the task itself.
        if (requestObservable == null) {
            return;
        }
        // The body is read and written on an I/O thread; only the Observer callbacks are moved to
        // the main thread.
        requestObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .onTerminateDetach()
                .map(new Function<ResponseBody, DownloadState>() {
                    @Override
                    public DownloadState apply(ResponseBody responseBody) throws Exception {
                        String.valueOf(state.getDisposable());
                        Downloader.writeToFile(responseBody, new File(desFile), state, isResume);
                        // Progress has reached a known expected size, for example 5,000,000 of
                        // 5,000,000. Only then does onSavedInIoThread run.
                        if (state.getExpectedSize() > 0 && state.getDownloadedBytes() >= state.getExpectedSize()) {
                            listener.onSavedInIoThread();
                        }
                        return state;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadState>() {
                    // Nothing is reported per item; completion goes through onComplete.
                    @Override
                    public void onNext(DownloadState task) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Storing the disposable here is what lets cancel and cancelAll stop this
                        // request.
                        state.setDisposable(d);
                        listener.onStart();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Removing the entry on either terminal event lets the same URL be
                        // enqueued again.
                        activeTasks.remove(path);
                        listener.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        activeTasks.remove(path);
                        listener.onCompleted();
                    }
                });
    }

    /**
     * 取消下载
     */
    public static void cancel(String path) {
        // The entry is removed before disposing, so DebouncedProgressConsumer finds the URL gone
        // and drops pending progress; an unknown URL or a task without a disposable only loses its
        // map entry.
        DownloadState task = activeTasks.remove(path);
        if (task != null && task.getDisposable() != null) {
            task.getDisposable().dispose();
        }
    }

    /**
     * 停止全部下载
     */
    public static void cancelAll(String path) {
        if (activeTasks.size() == 0) {
            return;
        }
        Set<Map.Entry<String, DownloadState>> entrySet = activeTasks.entrySet();
        // Removing through the iterator avoids a ConcurrentModificationException while looping
        // over the map.
        Iterator<Map.Entry<String, DownloadState>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadState> next = iterator.next();
            DownloadState task = next.getValue();
            if (task != null && task.getDisposable() != null) {
                String path2 = next.getKey();
                task.getDisposable().dispose();
            }
            // Entries are removed even when nothing could be disposed, so the map ends empty.
            iterator.remove();
        }
    }

    /**
     * 写入到文件中
     *
     * @param body           服务器返回的响应
     * @param file           要保存成的文件
     * @param state          任务信息
     * @param isResume 是否是断点续传
     */
    private static void writeToFile(ResponseBody body, File file, DownloadState state, boolean isResume) throws IOException {
        // A fresh download deletes the existing file, and a resume appends to it. Parent
        // directories are created only on resume.
        if (!isResume && file.exists()) {
            // The old file is renamed to a name with the current time appended and then deleted.
            File newfile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(newfile);
            newfile.delete();
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        // After a fresh-download deletion this is 0; on resume it is the bytes on disk, e.g.
        // 300,000, so writing continues at that offset.
        long bytesWritten = file.length();
        RandomAccessFile out = null;
        long endFileSize = 0;
        // downloadedBytes above zero means a resume from a non-empty file, where the body covers
        // only the remaining range, so the stored expected size is used; otherwise the body's own
        // length is.
        if (state.getDownloadedBytes() > 0) {
            endFileSize = state.getExpectedSize();
        } else {
            endFileSize = body.contentLength();
        }
        // A size of exactly 0 writes nothing; the body is closed and the file is left as it is.
        if (endFileSize == 0) {
            body.close();
            return;
        }

        try {
            // Mode rwd makes each write reach the storage device synchronously.
            out = new RandomAccessFile(file, "rwd");
            out.seek(bytesWritten);
            byte[] data = new byte[8192];
            int count = 0;
            // Copies in 8,192-byte blocks until end of stream; each read also passes through
            // ProgressResponseBody and so drives the progress listener.
            while ((count = body.byteStream().read(data)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            // Both streams are closed even when a read or write throws, and the exception still
            // reaches the Observer's onError.
            body.byteStream().close();
            if (out != null) {
                out.close();
            }
        }
    }
            }
