/*
 * Funnels reload requests, by module type, through one RxJava PublishSubject, so bursts of
 * requests become a limited number of DownloadCacheManager reloads. dispatch pushes the type into
 * the subject. The subscription set up in the constructor runs the matching reload on
 * Schedulers.io().
 */
package com.obrerel.biz.download.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import app.rx.Schedulers;

public class RefreshDispatcher {
    PublishSubject<String> refreshSubject;

    public RefreshDispatcher() {
        this.refreshSubject = PublishSubject.create();
        // throttleLatest passes the first request at once, then at most the latest one per 3000 ms
        // window. All types share this window, so a MUSIC request can be replaced by a later VIDEO
        // request in the same window before it runs.
        this.refreshSubject
                .throttleLatest(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        new Observer<String>() {

                            @Override
                            public void onSubscribe(Disposable d) {}

                            @Override
                            public void onNext(String o) {
                                new StringBuilder().append("onNext--->").append(o);
                                // Strings other than MUSIC and VIDEO are ignored.
                                if ("MUSIC".equals(o)) {
                                    DownloadCacheManager.getInstance().reloadLocalCache(false, false);
                                } else if ("VIDEO".equals(o)) {
                                    DownloadCacheManager.getInstance().reloadLocalVideos();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {}

                            @Override
                            public void onComplete() {}
                        });
    }

    public void dispatch(String moduleType) {
        if (refreshSubject != null) {
            refreshSubject.onNext(moduleType);
        }
    }
}
