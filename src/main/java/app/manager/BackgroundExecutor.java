/*
 * Runs work on three lazily created HandlerThreads, one each for download, JSON and write tasks,
 * so tasks posted to the same kind run one after another in posting order. A task is queued only
 * when the caller is on the main thread; from any other thread it runs synchronously on the
 * caller's thread. A thread that has stopped is replaced on the next main-thread post.
 */
package app.manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.jeremyliao.liveeventbus.utils.ThreadUtils;

public class BackgroundExecutor {

    private HandlerThread downloaderThread;
    private HandlerThread writeThread;
    private HandlerThread jsonThread;

    private Handler downloaderHandler;
    private Handler jsonHandler;
    private Handler writeHandler;

    private BackgroundExecutor() {
    }

    private static class Holder {
        private static BackgroundExecutor instance = new BackgroundExecutor();
    }

    public static BackgroundExecutor getInstance() {
        return Holder.instance;
    }

    private void ensureDownloaderThread() {
        // Creates a new thread and handler when either is missing or the thread is no longer
        // alive. This is reached only from the main thread, so two threads are never created
        // concurrently.
        if (downloaderHandler == null || downloaderThread == null || !downloaderThread.isAlive()) {
            downloaderThread = new HandlerThread("downloaderThread");
            downloaderThread.start();
            downloaderHandler = new Handler(downloaderThread.getLooper());
        }
    }

    private void ensureJsonThread() {
        if (jsonHandler == null || jsonThread == null || !jsonThread.isAlive()) {
            jsonThread = new HandlerThread("jsonThread");
            jsonThread.start();
            jsonHandler = new Handler(jsonThread.getLooper());
        }
    }

    private void ensureWriteThread() {
        if (writeHandler == null || writeThread == null || !writeThread.isAlive()) {
            writeThread = new HandlerThread("writeThread");
            writeThread.start();
            writeHandler = new Handler(writeThread.getLooper());
        }
    }


    /**
     * Off the main thread the runnable runs inline before this returns, and a null runnable is
     * skipped.
     */
    public void postDownload(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            ensureDownloaderThread();
            downloaderHandler.post(runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void postJson(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            ensureJsonThread();
            jsonHandler.post(runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void postWrite(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            ensureWriteThread();
            writeHandler.post(runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
