/*
 * Callbacks Downloader reports a task through; onSavedInIoThread runs on an I/O thread.
 */
package app.download;

import java.io.IOException;

public interface DownloadListener {
    void onStart();

    void onProgress(long current, long total);

    void onCompleted();

    void onError(Throwable t);

    void onSavedInIoThread() throws IOException;
}
