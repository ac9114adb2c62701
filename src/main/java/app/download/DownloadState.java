package app.download;

import io.reactivex.disposables.Disposable;

/**
 * Per-URL task record. During a download, total holds the bytes on disk or received and offset
 * holds the expected final size.
 */
public class DownloadState {
    private Disposable disposable;
    private long total;
    private long offset;

    public Disposable getDisposable() {
        return disposable;
    }

    public long getTotal() {
        return total;
    }

    public long getOffset() {
        return offset;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
