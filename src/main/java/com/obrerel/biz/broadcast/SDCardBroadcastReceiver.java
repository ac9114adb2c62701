/*
 * Reacts to media mount and unmount broadcasts by resetting the download root, telling the
 * download cache that music and video contents changed, and posting the action on the
 * SD_CARD_MOUNTED_OR_NOT event channel. onReceive drops broadcasts that arrive before the
 * application exists and its initializer has started. dispatch moves the work onto the io
 * scheduler, and handleWork forwards to onHandleWork.
 */
package com.obrerel.biz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.CacheFiles;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.core.AppInitializer;

import io.reactivex.Observable;

import app.rx.Schedulers;

public class SDCardBroadcastReceiver extends BroadcastReceiver {
    private static void handleWork(Context context, Intent intent, String param1) throws Exception {
        onHandleWork(context, intent);
    }

    private static void onHandleWork(Context context, Intent intent) {
        new StringBuilder().append("SDCardIntentService onHandleWork---").append(intent.getAction());

        // Any other action falls through and has no effect.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            CacheFiles.setDownloadRoot(null);
            DownloadCacheManager.getInstance().notifyMusicChanged();
            DownloadCacheManager.getInstance().notifyVideoChanged();
            LiveEventBus.get("SD_CARD_MOUNTED_OR_NOT").post(intent.getAction());
        }
    }

    public void dispatch(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The one-element stream exists only to run handleWork on an io thread, which keeps the
        // reset and the notifications off the thread that delivered the broadcast.
        Observable.just("")
                .observeOn(Schedulers.io())
                .doOnNext(
                        s -> {
                            handleWork(context, intent, s);
                        })
                .subscribe();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (MusicApplication.getInstance() == null
                || !AppInitializer.getInstance().isStarted()) {
            return;
        }
        dispatch(context, intent);
    }
}
