package app.download;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

class TaskProgressListener implements ProgressListener {
    final DownloadState state;
    final String url;
    final DownloadListener listener;

    TaskProgressListener(DownloadState state, String url, DownloadListener listener) {
        this.state = state;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onProgress(long current, long total) {
        // After a cancel, reads still in flight report nothing.
        if (state.getDisposable() != null && state.getDisposable().isDisposed()) {
            StringBuilder builder2 = new StringBuilder();
            builder2.append("isDisposed").append(state.getDisposable()).append("-->")
                    .append(current).append("-->").append(total);

            return;
        }

        // For a range response, total counts only the remaining bytes, so the gap is added. For
        // example, expected size 10,000,000 and total 4,000,000 turn current 1,000 into 6,001,000.
        // Otherwise total becomes the expected size.
        if (state.getExpectedSize() > total) {
            current += (state.getExpectedSize() - total);
        } else {
            state.setExpectedSize(total);
        }

        state.setDownloadedBytes(current);
        // Each call builds its own one-item stream, so debounce never merges values across calls.
        // The consumer reports the state's latest figures, not the emitted value.
        Observable.just(current)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(200L, TimeUnit.MILLISECONDS)
                .subscribe(new DebouncedProgressConsumer(this));
    }
}
