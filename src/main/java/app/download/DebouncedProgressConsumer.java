package app.download;

import io.reactivex.functions.Consumer;

class DebouncedProgressConsumer implements Consumer<Long> {
    final TaskProgressListener owner;

    DebouncedProgressConsumer(TaskProgressListener owner_) {
        owner = owner_;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        // Drops updates once the task has been removed, so no progress follows completion, error
        // or cancel.
        if (!Downloader.activeTasks.containsKey(owner.url)) {
            return;
        }

        // The arguments are the bytes done and the expected size, taken from the state.
        owner.listener.onProgress(owner.state.getDownloadedBytes(), owner.state.getExpectedSize());
    }
}
