/*
 * Keeps the downloaded Col list in memory and persists it through ObjectCache. removeCols edits
 * the list on an io scheduler thread and getCols hands out copies; both hold the same lock, and
 * each removal rewrites the whole list to the download col path asynchronously.
 */
package com.obrerel.storage.cache;

import android.text.TextUtils;

import app.rx.Schedulers;
import com.obrerel.model.Cache;
import com.obrerel.model.Col;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ColCache {

    private LinkedList<Col> cols;
    //以 ColID 为键的 Col 映射
    private Map<String, Col> colMap;
    private final ObjectCache cache;
    /**
     * Guards cols and colMap between the io thread and callers.
     */
    private final Object lock = new Object();

    public ColCache(ObjectCache cache) {
        cols = new LinkedList<>();
        colMap = new HashMap<>();
        this.cache = cache;
    }

    private void persist() {
        // Writes the whole current list under the download col path through putAsync, so the file
        // write happens later on the executor.
        cache.putAsync(ItemCache.getDownloadColPath(), new Cache<List<Col>>(cols));
    }

    public void removeCols(final List<Col> cols) {
        if (cols == null) {
            return;
        }
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                synchronized (lock) {
                    // Matches by ColID; only the first matching entry per input col is removed,
                    // and the break right after remove stops iterating over the changed list.
                    for (Col col : cols) {
                        for (Col tempCol : ColCache.this.cols) {
                            if (tempCol.getColID().equals(col.getColID())) {
                                ColCache.this.cols.remove(tempCol);
                                ColCache.this.colMap.remove(tempCol.getColID());
                                break;
                            }
                        }
                    }
                    // Persists even when nothing matched.
                    persist();
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public List<Col> getCols() {
        List<Col> colList = new ArrayList<>();
        // Copies under the lock so callers can iterate the result without holding it.
        synchronized (lock) {
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            for (Col col : cols) {
                colList.add(col);
            }
        } else {
            for (Col col : cols) {
                colList.add(col);
            }
        }
        }
        return colList;
    }
}
