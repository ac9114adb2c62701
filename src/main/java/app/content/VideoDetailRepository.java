/*
 * Loads a video's detail from ItemCache and the main API and publishes it through a ValueHolder or
 * an ErrorObserver. Cache reads and requests run on io, and delivery happens on the main thread.
 * fetchVideoDetail sends the cached version code. applyVideoDetail then either caches the full
 * detail from the response or updates the cached one with fresh counters.
 */
package app.content;

import com.obrerel.model.VideoDetail;
import com.obrerel.model.net.VideoDetailBean;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.ValueHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.android.MainThreadScheduler;

public class VideoDetailRepository {

    public static void applyVideoDetail(String videoId, VideoDetailBean data, ValueHolder<VideoDetail> holder) {
        VideoDetail detail = data.getVideo();
        // A full detail in the response replaces the cache entry. Without one, the cached detail
        // takes the response's counters and downloaded flag and is saved back. If neither exists,
        // the holder is left unchanged.
        if (detail != null) {
            ItemCache.getInstance().saveVideoDetail(detail);
            holder.setValue(detail);
        } else {
            detail = ItemCache.getInstance().loadVideoDetail(videoId);
            if (detail == null) return;
            detail.setDownloadCount(data.getDownloadCount());
            detail.setCollectCount(data.getCollectCount());
            detail.setShareCount(data.getShareCount());
            detail.setCommentCount(data.getCommentCount());
            detail.setViewCount(data.getViewCount());
            detail.setIsDownloaded(data.getIsDownloaded());
            ItemCache.getInstance().saveVideoDetail(detail);
            holder.setValue(detail);
        }
    }

    public static void loadCachedVideo(final String videoId, ErrorObserver errorObserver) {
        Observable.create(new ObservableOnSubscribe<VideoDetail>() {
            @Override
            public void subscribe(ObservableEmitter<VideoDetail> emitter) throws Exception {
                VideoDetail cachedVideo = ItemCache.getInstance().loadVideoDetail(videoId);
                // Emits at most one item. For a video that is not cached, the observer gets
                // onComplete with no onNext.
                if (cachedVideo != null) {
                    emitter.onNext(cachedVideo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(errorObserver);
    }

    public static void fetchVideoDetail(String videoId, ValueHolder<VideoDetail> holder, ErrorObserver errorObserver) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                VideoDetail cachedVideo = ItemCache.getInstance().loadVideoDetail(videoId);
                // A version code of 0 is sent when the video is not cached.
                emitter.onNext(cachedVideo != null ? cachedVideo.getVersionCode() : 0);
                emitter.onComplete();
            }
        }).flatMap(new Function<Integer, ObservableSource<VideoDetailBean>>() {
            @Override
            public ObservableSource<VideoDetailBean> apply(Integer versionCode) throws Exception {
                return ApiClient.getMainApi().getVideoDetail(videoId, versionCode,
                        ItemCache.getInstance().getCacheCountryCode());
            }
        }).doOnNext(new Consumer<VideoDetailBean>() {
            @Override
            public void accept(VideoDetailBean data) throws Exception {
                // Runs before observeOn, so the cache write and holder update finish before the
                // observer is called on the main thread.
                applyVideoDetail(videoId, data, holder);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(errorObserver);
    }
}
