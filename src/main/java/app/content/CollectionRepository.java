/*
 * Supplies collection detail pages to an ErrorObserver by combining ItemCache with the main API.
 * The work runs on the io scheduler and results arrive on the main thread. loadColDetail reads
 * only the cache. fetchCol goes through fetchColFromNetwork, which sends the cached version to the
 * server; for the first page it writes the response into the caches and rebuilds the emitted bean
 * from them. The private helpers keep counters from going down, save through LocalColCache when
 * the user has one, and copy stream counts into the favorites cache.
 */
package app.content;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.android.MainThreadScheduler;

import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.Video;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class CollectionRepository {

    /**
     * Emits cached collection data if present, otherwise emits an empty {@link DetailColBean}.
     */
    public static void loadColDetail(final int offset, final String colId,
                                     final String localColId, final ErrorObserver errorObserver) {
        Observable.create(new ObservableOnSubscribe<DetailColBean>() {
            @Override
            public void subscribe(ObservableEmitter<DetailColBean> emitter) throws Exception {
                // Every path emits one bean and then completes. When no songs are cached, the bean
                // holds only the detail.
                ColDetail detailCol = ItemCache.getInstance().loadColDetail(colId, localColId);
                DetailColBean cached = new DetailColBean();
                if (detailCol == null) {
                    emitter.onNext(cached);
                    emitter.onComplete();
                    return;
                }
                cached.setDetailCol(detailCol);
                int version = detailCol.getVersion();
                // Songs are always read from offset 0, while albums and videos below use the
                // requested offset.
                List<Music> cachedMusics = ItemCache.getInstance().loadMusics(
                        detailCol.getColID(), detailCol.getLocalColID(), 0);
                if (cachedMusics == null) {
                    emitter.onNext(cached);
                    emitter.onComplete();
                    return;
                }
                cached.setMusics(cachedMusics);
                // Only collection type 2 loads albums and videos here, keyed by id and cached
                // version.
                if (detailCol.getColType() == 2) {
                    List<Col> cachedAlbums = ItemCache.getInstance().loadAlbums(colId, version, offset);
                    List<Video> cachedVideos = ItemCache.getInstance().loadVideos(colId, version, offset);
                    cached.setAlbums(cachedAlbums);
                    cached.setVideos(cachedVideos);
                }
                emitter.onNext(cached);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(errorObserver);
    }

    /**
     * Fetches collection data from network and merges with local cache.
     */
    public static void fetchCol(final int offset, final String colId, final String localColId,
                                final int size, final String itemType, final String trackPoint,
                                final ErrorObserver errorObserver) {
        // Every caller passes "MUSIC" as the item type. The first page sends null, so it asks for
        // every kind; later pages send the type.
        fetchColFromNetwork(offset, colId, localColId, size, offset == 0 ? null : itemType, trackPoint, errorObserver);
    }

    public static void fetchColFromNetwork(final int offset, final String colId,
                                           final String localColId, final int size,
                                           final String itemType, final String trackPoint,
                                           final ErrorObserver errorObserver) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                Col detailCol = ItemCache.getInstance().loadColDetail(colId, localColId);
                // The cached version, or 0 when nothing is cached, is passed to getColDetail
                // together with the cached country code.
                int version = detailCol != null ? detailCol.getVersion() : 0;
                emitter.onNext(version);
                emitter.onComplete();
            }
        }).flatMap(new Function<Integer, ObservableSource<DetailColBean>>() {
            @Override
            public ObservableSource<DetailColBean> apply(Integer version) throws Exception {
                String country = ItemCache.getInstance().getCacheCountryCode();
                return ApiClient.getMainApi().getColDetail(offset, size, colId, itemType, version, country, trackPoint);
            }
        }).doOnNext(new Consumer<DetailColBean>() {
            @Override
            public void accept(DetailColBean data) throws Exception {
                // Only the first page is merged and cached; later pages reach the observer as
                // received. This step runs before observeOn, so it finishes before the main-thread
                // hand-off.
                if (offset == 0) {
                    // When the response has no detail, only its top-level counters are used, and
                    // mergeLocalCounts folds them into the cached detail.
                    if (data.getDetailCol() == null) {
                        mergeLocalCounts(data, colId);
                    } else {
                        ColDetail cachedCol = ItemCache.getInstance().loadColDetail(colId, localColId);
                        // Stream count never goes down. If the cache has 120 and the server sends
                        // 100, the response is raised to 120 before it is saved.
                        if (cachedCol != null
                                && cachedCol.getStreamCount() > data.getDetailCol().getStreamCount()) {
                            data.getDetailCol().setStreamCount(cachedCol.getStreamCount());
                        }
                        saveColDetail(data, offset);
                    }
                    // The bean is then rebuilt from the cache. The cached detail replaces the
                    // response's, and the songs and, for type 2, the albums and videos replace it
                    // too when the cache has them. The larger stream count is kept again.
                    ColDetail col = ItemCache.getInstance().loadColDetail(colId, localColId);
                    if (col != null) {
                        List<Music> cachedMusics = ItemCache.getInstance().loadMusics(
                                col.getColID(), col.getLocalColID(), offset);
                        if (data.getDetailCol() != null
                                && data.getDetailCol().getStreamCount() > col.getStreamCount()) {
                            col.setStreamCount(data.getDetailCol().getStreamCount());
                        }
                        data.setDetailCol(col);
                        if (cachedMusics != null) {
                            data.setMusics(cachedMusics);
                        }
                        if (col.getColType() == 2) {
                            List<Col> cachedAlbums = ItemCache.getInstance().loadAlbums(
                                    colId, col.getVersion(), offset);
                            List<Video> cachedVideos = ItemCache.getInstance().loadVideos(
                                    colId, col.getVersion(), offset);
                            if (cachedAlbums != null) data.setAlbums(cachedAlbums);
                            if (cachedVideos != null) data.setVideos(cachedVideos);
                        }
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(errorObserver);
    }

    /**
     * Finds the first favorite of the same type with a matching id and copies the stream count to
     * it. It then replaces that type's whole group with the updated list. Without a favorites
     * cache nothing happens.
     */
    private static void updateFavoriteStreamCount(ColDetail col) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache != null) {
            List<Col> items = favoriteCache.getColsByType(col.getColType());
            for (Col item : items) {
                if (item != null && item.getColID().equals(col.getColID())) {
                    item.setStreamCount(col.getStreamCount());
                    break;
                }
            }
            favoriteCache.removeColsByType(col.getColType());
            favoriteCache.addItems(new ArrayList<>(items));
        }
    }

    private static void mergeLocalCounts(DetailColBean data, String colId) {
        // Reads the cached detail with a null local id. If none is cached, the response is left as
        // it is, still without a detail.
        ColDetail col = ItemCache.getInstance().loadColDetail(colId, null);
        if (col == null) return;
        // Each of the five counters keeps the larger value. A response with 40 collects against a
        // cached 50 leaves 50.
        if (data.getStreamCount() > col.getStreamCount()) {
            col.setStreamCount(data.getStreamCount());
        }
        if (data.getCollectCount() > col.getCollectCount()) {
            col.setCollectCount(data.getCollectCount());
        }
        if (data.getCommentCount() > col.getCommentCount()) {
            col.setCommentCount(data.getCommentCount());
        }
        if (data.getShareCount() > col.getShareCount()) {
            col.setShareCount(data.getShareCount());
        }
        if (data.getPreOrderCount() > col.getPreOrderCount()) {
            col.setPreOrderCount(data.getPreOrderCount());
        }
        updateFavoriteStreamCount(col);
        // The counters are saved through LocalColCache when the user has one, and into ItemCache
        // otherwise.
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        if (localColCache != null) {
            localColCache.updateColCounts(col);
        } else {
            ItemCache.getInstance().saveColDetail(col);
        }
        // The response is filled from the cache: the detail, the page-0 songs and, for type 2, the
        // albums and videos, even when those lists are null.
        data.setDetailCol(col);
        data.setMusics(ItemCache.getInstance().loadMusics(
                col.getColID(), col.getLocalColID(), 0));
        if (col.getColType() == 2) {
            List<Col> albums = ItemCache.getInstance().loadAlbums(colId, col.getVersion(), 0);
            List<Video> videos = ItemCache.getInstance().loadVideos(colId, col.getVersion(), 0);
            data.setAlbums(albums);
            data.setVideos(videos);
        }
    }

    /**
     * In the shown code this is called only for the first page. Songs of a local collection are
     * merged through LocalColCache when one exists. All other lists are saved at the given offset,
     * keyed by id, and also by version for albums and videos.
     */
    private static void saveColDetail(DetailColBean data, int offset) {
        ColDetail detailCol = data.getDetailCol();
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        if (localColCache != null) {
            localColCache.updateColCounts(data.getDetailCol());
        } else {
            ItemCache.getInstance().saveColDetailPersistent(data.getDetailCol());
        }
        if (data.getMusics() != null) {
            if (data.getDetailCol().isLocalCol() && localColCache != null) {
                localColCache.mergeSongs(detailCol, data);
            } else {
                ItemCache.getInstance().saveMusicsCopy(detailCol.getColID(),
                        detailCol.getLocalColID(), data.getMusics(), offset);
            }
        }
        if (data.getAlbums() != null) {
            ItemCache.getInstance().saveAlbums(detailCol.getColID(),
                    detailCol.getVersion(), data.getAlbums(), offset);
        }
        if (data.getVideos() != null) {
            ItemCache.getInstance().saveVideos(detailCol.getColID(),
                    detailCol.getVersion(), data.getVideos(), offset);
        }
        updateFavoriteStreamCount(detailCol);
    }
}
