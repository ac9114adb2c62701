/*
 * Loads recommendation lists for library screens, trying the server first and falling back to
 * local data. For songs, a server failure or an empty list falls back to cached local songs, which
 * are seeded from a bundled raw JSON file the first time. For collections, a failure or fewer than
 * five items falls back to an ItemCache list chosen by the type number. Every subscription is
 * added to the caller's CompositeDisposable, so clearing it cancels pending work. onFinish fires
 * once per server response, before onRecommend or the fallback runs, so onItems from a fallback
 * always arrives after onFinish.
 */
package com.obrerel.ui.library.helper;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.net.RecommendColBean;
import com.obrerel.model.net.RecommendMusicBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import app.net.ErrorObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.functions.Consumer;

public class LibraryRecommendHelper {
  /**
   * onFinish marks the end of the server request whether it succeeded or not; onRecommend receives
   * server results; onItems receives local fallback results, delivered on the main thread.
   */
  public interface RecommendCallback<T extends Item> {
    void onFinish();

    void onItems(List<T> items);

    void onRecommend(List<T> items);
  }

  public static void loadRecommendMusics(
      final CompositeDisposable disposables, final RecommendCallback<Music> callback) {

    ApiRequestHelper.requestRecommendMusic(
        new ErrorObserver<RecommendMusicBean>() {
          @Override
          public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            // Registering the request lets the caller cancel it by clearing the composite; with
            // null disposables the request is tied to no lifecycle.
            if (disposables != null) {
              disposables.add(d);
            }
          }

          @Override
          protected void onFailure(final ResultException e) {
            // onFinish is called before the fallback starts, so the caller can stop its loading
            // state even though local items arrive later.
            if (callback != null) {
              callback.onFinish();
            }
            loadLocalMusics(disposables, callback);
          }

          @Override
          protected void onData(final RecommendMusicBean data) {
            if (callback != null) {
              callback.onFinish();
            }
            if (data != null) {
              List<Music> musics = data.getMusics();
              if (musics != null && !musics.isEmpty()) {
                int size = musics.size();
                // Trims the list to at most three songs; for example 7 songs become the first 3,
                // while 2 songs pass through unchanged.
                if (size > 3) {
                  musics = musics.subList(0, Math.min(size, 3));
                }
                if (callback != null) {
                  callback.onRecommend(musics);
                }
                return;
              }
            }
            // No usable recommendation from the server, fall back to local songs.
            loadLocalMusics(disposables, callback);
          }
        });
  }

  /**
   * Reads on the io scheduler and delivers on the main thread. The bundled defaults are parsed and
   * saved the first time the cache is empty, so later calls read from ItemCache.
   */
  public static void loadLocalMusics(
      final CompositeDisposable disposables, final RecommendCallback<Music> callback) {
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Music>>() {
                  @Override
                  public void subscribe(ObservableEmitter<List<Music>> emitter) throws Exception {
                    List<Music> musics = ItemCache.getInstance().loadLocalSongRecommend();
                    if (musics == null || musics.isEmpty()) {
                      // Nothing cached yet: read the bundled default songs and cache them.
                      Type listType = new TypeToken<List<Music>>() {}.getType();
                      Gson gson = new Gson();
                      String json =
                          AppUtils3.readStreamAsString(
                              MusicApplication.getInstance()
                                  .getResources()
                                  .openRawResource(R.raw.local_music_songs));
                      musics = gson.fromJson(json, listType);
                      // Saving the parsed defaults means the raw resource is read and parsed only
                      // until the cache holds songs.
                      ItemCache.getInstance().saveLocalSongRecommend(musics);
                    }

                    emitter.onNext(musics);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new Consumer<List<Music>>() {
                  @Override
                  public void accept(List<Music> musics) throws Exception {
                    if (callback != null) {
                      callback.onItems(musics);
                    }
                  }
                });
    if (disposables != null) {
      disposables.add(disposable);
    }
  }

  /**
   * type is sent to the server request and reused for the local fallback, so both sources return
   * the same kind of collection.
   */
  public static void loadRecommendCols(
      final CompositeDisposable disposables, final RecommendCallback<Col> callback, final int type) {

    ApiRequestHelper.requestRecommendCols(
        new ErrorObserver<RecommendColBean>() {
          @Override
          public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            if (disposables != null) {
              disposables.add(d);
            }
          }

          @Override
          protected void onFailure(final ResultException e) {
            if (callback != null) {
              callback.onFinish();
            }
            loadLocalCols(disposables, callback, type);
          }

          @Override
          protected void onData(final RecommendColBean data) {
            if (callback != null) {
              callback.onFinish();
            }
            if (data != null) {
              List<Col> cols = data.getCols();
              // At least five server items are needed: with 4 the local cache is used, while with
              // 5 or more the whole list goes to onRecommend untrimmed, unlike the three-song
              // limit for music.
              if (cols != null && cols.size() >= 5) {
                if (callback != null) {
                  callback.onRecommend(cols);
                }
                return;
              }
            }
            // Too few recommendations from the server, fall back to the local cache.
            loadLocalCols(disposables, callback, type);
          }
        },
        type);
  }

  /**
   * type 1 reads album recommendations, 2 artist recommendations, and 3 and 4 the two
   * favourite-playlist cache lists; any other type leaves cols null.
   */
  public static void loadLocalCols(
      final CompositeDisposable disposables, final RecommendCallback<Col> callback, final int type) {
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Col>>() {
                  @Override
                  public void subscribe(ObservableEmitter<List<Col>> emitter) throws Exception {
                    List<Col> cols = null;
                    if (type == 1) {
                      cols = ItemCache.getInstance().loadLocalAlbumsRecommend();
                    } else if (type == 2) {
                      cols = ItemCache.getInstance().loadLocalArtistsRecommend();
                    } else if (type == 3) {
                      cols = ItemCache.getInstance().loadFavPlaylistsRecommendList();
                    } else if (type == 4) {
                      cols = ItemCache.getInstance().loadFavPlaylistsRecommend();
                    }
                    // Empty or null results emit nothing but completion, so onItems is not called
                    // at all in that case.
                    if (cols != null && !cols.isEmpty()) {
                      emitter.onNext(cols);
                    }
                    emitter.onComplete();
                  }
                })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new Consumer<List<Col>>() {
                  @Override
                  public void accept(List<Col> cols) throws Exception {
                    if (callback != null) {
                      callback.onItems(cols);
                    }
                  }
                });
    if (disposables != null) {
      disposables.add(disposable);
    }
  }
}
