package app.download;

import io.reactivex.disposables.Disposable;

/**
 * Per-URL task record: the bytes on disk or received so far, and the expected final size.
 */
public class DownloadState {
    private Disposable disposable;
    private long downloadedBytes;
    private long expectedSize;

    public Disposable getDisposable() {
        return disposable;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }
}
