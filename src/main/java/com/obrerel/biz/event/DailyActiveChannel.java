/*
 * Records daily-active events in the local table "evl_events_daily_active" and uploads them to the
 * log API. Public calls only post messages to a handler on one background thread, so inserts,
 * clears and flushes run one at a time in the order they were posted. Saving an event also caches
 * the first event of each day in preferences, then uploads it together with the pending rows.
 * Uploads are gzip-compressed JSON batches of up to 50 events; a success deletes the batch, and a
 * failure resets its post state to 0 and writes it back.
 */
package com.obrerel.biz.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.lib.util.GzipUtil;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.util.JsonUtils;
import com.obrerel.util.TimeUtils;
import com.google.gson.Gson;

import app.net.ApiClient;

import prefs.PreferenceUtils;

import app.net.ErrorObserver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import app.rx.Schedulers;
import io.reactivex.functions.Consumer;

public class DailyActiveChannel {
    public static final int DEFAULT_CODE = 0;
    /**
     * Preference key holding the JSON of the first event saved on the current day; it is added to
     * uploads until a batch succeeds.
     */
    private static final String Daily_Active = "daily_active";
    /**
     * Preference key holding the millisecond time at which the Daily_Active cache was last
     * written, used to detect a new day.
     */
    private static final String Lock_Same_Day = "same_day";

    /**
     * Set once in the constructor; every public method posts through it, so all table and
     * preference work runs on the looper thread.
     */
    private volatile ChannelHandler handler;
    private volatile Looper looper;

    /**
     * Starts a dedicated HandlerThread whose looper is never quit, so it lives as long as the
     * process.
     */
    private DailyActiveChannel() {
        HandlerThread handlerThread = new HandlerThread("DailyActiveChannel");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ChannelHandler(looper);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        public static final DailyActiveChannel INSTANCE = new DailyActiveChannel();
    }

    public static DailyActiveChannel getInstance() {
        return DailyActiveChannel.InstanceHolder.INSTANCE;
    }

    /**
     * Null events are dropped here, before a message is queued, so handleMessage can cast msg.obj
     * without a null check.
     */
    void sendEvent(EvlEvent event) {
        if (null == event) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.obj = event;
        msg.what = ChannelHandler.WHAT_SEND_EVENT;
        handler.sendMessage(msg);
    }

    public void requestFlush() {
        Message msg = handler.obtainMessage();
        msg.what = ChannelHandler.WHAT_FLUSH;
        handler.sendMessage(msg);
    }

    void requestClear() {
        Message msg = handler.obtainMessage();
        msg.what = ChannelHandler.WHAT_TABLE_CLEAR;
        handler.sendMessage(msg);
    }

    private final class ChannelHandler extends Handler {
        public static final int WHAT_TABLE_CLEAR = 0;
        public static final int WHAT_SEND_EVENT = 1;
        public static final int WHAT_FLUSH = 2;

        public ChannelHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each case catches every exception so that one failing insert or upload cannot kill the
         * looper thread and stop later messages.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TABLE_CLEAR:
                    try {
                        // Delegates the whole table to EvlSqlUtils.resetPostState; queued messages
                        // still run after it, in order.
                        EvlSqlUtils.resetPostState("evl_events_daily_active");
                    } catch (Exception e) {
                    }
                    break;
                case WHAT_SEND_EVENT:

                    try {
                        saveDailyActive((EvlEvent) msg.obj);
                    } catch (Exception e) {
                    }
                    break;
                case WHAT_FLUSH:
                    try {
                        uploadPendingEvents();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The insert sits in try with the rest in finally, so the daily cache and the upload run even
     * when the insert throws.
     */
    private void saveDailyActive(EvlEvent event) {
        try {
            EvlSqlUtils.insertEvent("evl_events_daily_active", event);
        } catch (Exception e) {
        } finally {
            try {
                // With no stored time, the default 0L is compared; once a time from today is
                // stored, later events that day skip this block, so only the day's first event is
                // cached.
                if (!TimeUtils.isSameDay(PreferenceUtils.getLong(Lock_Same_Day, 0L))) {
                    PreferenceUtils.putLong(Lock_Same_Day, System.currentTimeMillis());
                    PreferenceUtils.putString(Daily_Active, JsonUtils.toJson(event));
                }
            } catch (Exception e) {
            }
            try {
                // Every saved event triggers an immediate upload attempt rather than waiting for
                // requestFlush.
                saveAndUpload(event);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects pending rows plus the cached daily event, then uploads them; runs only on the
     * handler thread via WHAT_FLUSH.
     */
    private void uploadPendingEvents() {
        List<EvlEvent> allEvents = new ArrayList<>();
        try {
            List<EvlEvent> events = EvlSqlUtils.getEvents("evl_events_daily_active", false);
            if (events != null && !events.isEmpty()) {
                allEvents.addAll(events);
                // Rows are set to post state 1 before uploading; the failure paths below set them
                // back to 0.
                EvlSqlUtils.updatePostState("evl_events_daily_active", events, 1);
            }
            String dailyActive = PreferenceUtils.getString(Daily_Active, "");
            if (!TextUtils.isEmpty(dailyActive)) {
                // The cached event is added only if no collected event has the same ID, so it is
                // not uploaded twice.
                EvlEvent localActive = JsonUtils.fromJson(dailyActive, EvlEvent.class);
                boolean exists = false;
                for (EvlEvent evt : allEvents) {
                    if (TextUtils.equals(evt.getId(), localActive.getId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    allEvents.add(localActive);
                }
            }
        } catch (Exception e) {
        } finally {
            // Upload in batches of 50 events
            final int size = allEvents.size();
            // Ceiling division: 120 events give 120/50 = 2 plus 1 for the remainder 20, so 3
            // batches covering [0,50), [50,100) and [100,120); exactly 50 gives 1.
            final int batchCount = (size / 50) + (size % 50 != 0 ? 1 : 0);
            Gson gson = new Gson();
            for (int i = 0; i < batchCount; i++) {
                // subList is a view of allEvents; each callback captures its own batch range.
                final List<EvlEvent> batch = allEvents.subList(50 * i, Math.min((i + 1) * 50, size));
                String content = GzipUtil.compress(gson.toJson(batch));
                ApiClient.getLogApi().batchUploadLogs(content)
                        .doOnNext(new Consumer<CommonCode>() {
                            @Override
                            public void accept(CommonCode tCommonResponse) throws Exception {
                                // A response code of 0 counts as success; any other code goes down
                                // the same reset-and-replace path as a transport failure.
                                if (tCommonResponse.getCode() == 0) {
                                    EvlSqlUtils.deleteEvents("evl_events_daily_active", batch);
                                    // The cached daily event is cleared after any batch succeeds,
                                    // whichever batch held it.
                                    PreferenceUtils.remove(Daily_Active);
                                } else {
                                    for (EvlEvent item : batch) {
                                        item.setPostState(0);
                                    }
                                    EvlSqlUtils.replaceEvents("evl_events_daily_active", batch);
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ErrorObserver<CommonCode>() {
                            // Filled in onSubscribe and released in onData or onFailure, so each
                            // observer holds its subscription only until the first result arrives.
                            private Disposable disposable;

                            @Override
                            protected void onData(CommonCode tCommonResponse) {
                                // Log message is built but never emitted
                                new StringBuilder().append("onDone:batchUploadLogs ").append(tCommonResponse.getDesc());
                                Disposable cRef = disposable;
                                if (cRef != null) {
                                    if (!cRef.isDisposed()) {
                                        disposable.dispose();
                                    }
                                    disposable = null;
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                // The base class receives the Disposable first, then this observer
                                // keeps its own reference for later disposal.
                                super.onSubscribe(d);
                                disposable = d;
                            }

                            @Override
                            protected void onFailure(ResultException resultException) {
                                Disposable cRef = disposable;
                                if (cRef != null) {
                                    if (!cRef.isDisposed()) {
                                        disposable.dispose();
                                    }
                                    disposable = null;
                                }
                                for (EvlEvent item : batch) {
                                    item.setPostState(0);
                                }
                                EvlSqlUtils.replaceEvents("evl_events_daily_active", batch);
                            }
                        });
            }
        }
    }

    /**
     * Same batch upload as uploadPendingEvents, but the newly saved event is put at the front of
     * the list before the pending rows.
     */
    private void saveAndUpload(EvlEvent event) {
        List<EvlEvent> allEvents = new ArrayList<>();
        try {
            allEvents.add(event);
            List<EvlEvent> events = EvlSqlUtils.getEvents("evl_events_daily_active", false);
            if (events != null && !events.isEmpty()) {
                allEvents.addAll(events);
                // Only rows returned from the table are set to state 1 here; the new event and the
                // cached event are not passed to updatePostState.
                EvlSqlUtils.updatePostState("evl_events_daily_active", events, 1);
            }
            String dailyActive = PreferenceUtils.getString(Daily_Active, "");
            if (!TextUtils.isEmpty(dailyActive)) {
                EvlEvent localActive = JsonUtils.fromJson(dailyActive, EvlEvent.class);
                boolean exists = false;
                for (EvlEvent evt : allEvents) {
                    // The duplicate check also covers the new event, so when it is the day's first
                    // event, which saveDailyActive has just cached under the same ID, the cached
                    // copy is not added again.
                    if (TextUtils.equals(evt.getId(), localActive.getId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    allEvents.add(localActive);
                }
            }
        } catch (Exception e) {
        } finally {
            // Upload in batches of 50 events
            final int size = allEvents.size();
            // Same ceiling division as above: one event gives 0 + 1 = 1 batch.
            final int batchCount = (size / 50) + (size % 50 != 0 ? 1 : 0);
            Gson gson = new Gson();
            for (int i = 0; i < batchCount; i++) {
                final List<EvlEvent> batch = allEvents.subList(50 * i, Math.min((i + 1) * 50, size));
                String content = GzipUtil.compress(gson.toJson(batch));
                ApiClient.getLogApi().batchUploadLogs(content)
                        .doOnNext(new Consumer<CommonCode>() {
                            @Override
                            public void accept(CommonCode tCommonResponse) throws Exception {
                                // On success the batch, which may include the new event, is
                                // deleted from the table.
                                if (tCommonResponse.getCode() == 0) {
                                    EvlSqlUtils.deleteEvents("evl_events_daily_active", batch);
                                    PreferenceUtils.remove(Daily_Active);
                                } else {
                                    for (EvlEvent item : batch) {
                                        item.setPostState(0);
                                    }
                                    // On a non-zero code the batch is written back with state 0,
                                    // so requestFlush or the next save retries it.
                                    EvlSqlUtils.replaceEvents("evl_events_daily_active", batch);
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ErrorObserver<CommonCode>() {
                            private Disposable disposable;

                            @Override
                            protected void onData(CommonCode tCommonResponse) {
                                // Log message is built but never emitted
                                new StringBuilder().append("onDone:batchUploadLogs ").append(tCommonResponse.getDesc());
                                // The subscription is released once the response has been handled,
                                // whatever its code.
                                Disposable cRef = disposable;
                                if (cRef != null) {
                                    if (!cRef.isDisposed()) {
                                        disposable.dispose();
                                    }
                                    disposable = null;
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                disposable = d;
                            }

                            @Override
                            protected void onFailure(ResultException resultException) {
                                Disposable cRef = disposable;
                                if (cRef != null) {
                                    if (!cRef.isDisposed()) {
                                        disposable.dispose();
                                    }
                                    disposable = null;
                                }
                                for (EvlEvent item : batch) {
                                    item.setPostState(0);
                                }
                                // After a failed request the new event is written back too,
                                // through replaceEvents, so a later flush can retry it.
                                EvlSqlUtils.replaceEvents("evl_events_daily_active", batch);
                            }
                        });
            }
        }
    }

}
