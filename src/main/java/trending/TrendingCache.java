/*
 * Reads and writes the cached Trending home data off the main thread. loadCache reads on the io
 * scheduler and delivers to the observer on the main thread. A missing cache is replaced with an
 * empty BaseBean, so the observer always gets exactly one onNext followed by onComplete. saveCache
 * writes on the io scheduler, emits no items, and ignores the result.
 */
package trending;

import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingListBean;
import com.obrerel.storage.cache.ItemCache;

import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class TrendingCache {

    public static void loadCache(ErrorObserver<BaseBean<ArrayList<TrendingHomeBean>>> errorObserver) {
        Observable
                .create(new ObservableOnSubscribe<BaseBean<ArrayList<TrendingHomeBean>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<BaseBean<ArrayList<TrendingHomeBean>>> emitter) throws Exception {
                        BaseBean<ArrayList<TrendingHomeBean>> homeData = ItemCache.getInstance().loadTrendingHome();
                        if (homeData == null) {
                            // An empty bean stands in for a cache miss, so callers must check its
                            // data rather than wait for an error.
                            homeData = new BaseBean<>();
                        }
                        emitter.onNext(homeData);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(errorObserver);
    }

    public static void saveCache(BaseBean<ArrayList<TrendingHomeBean>> homeData) {
        Observable
                .create(new ObservableOnSubscribe<TrendingListBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<TrendingListBean> emitter) throws Exception {
                        // Null or empty data is never written, so a failed or empty response
                        // cannot overwrite an earlier good cache.
                        if (homeData != null && homeData.data != null && homeData.data.size() > 0) {
                            ItemCache.getInstance().saveTrendingHome(homeData);
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<TrendingListBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TrendingListBean trendingListBean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
