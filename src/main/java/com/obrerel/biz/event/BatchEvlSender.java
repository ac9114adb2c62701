/*
 * Stores VIP events in the "evl_events_vip" table and uploads them in batches of 50. Every public
 * or package entry point only posts a message to a handler on a private "VIPChannel" thread, so
 * inserts, state resets and the read that starts each upload run one at a time, in posting order.
 * After an insert, and only if the network is connected, the stored rows are marked with post
 * state 1, sent as compressed JSON batches, and then deleted on code 0 or set back to 0 on any
 * other result.
 */
package com.obrerel.biz.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.lib.util.GzipUtil;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import app.rx.Schedulers;
import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.List;

/**
 * 在后台线程缓存VIP事件，并分批上报
 */
public class BatchEvlSender {

    public static final int ZERO = 0;

    /**
     * The instance is built on the first call, when InstanceHolder is initialized, and building it
     * starts the handler thread.
     */
    public static BatchEvlSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final BatchEvlSender INSTANCE = new BatchEvlSender();
    }


    private volatile Looper looper;
    private volatile VipEventHandler handler;


    /**
     * Runs on the "VIPChannel" looper; the what values 0, 1 and 2 must match those set by
     * clearEvents, sendEvent and sendEvents, and any other value is ignored.
     */
    private final class VipEventHandler extends Handler {

        public VipEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://重置发送状态为0
                    EvlSqlUtils.resetPostState("evl_events_vip");
                    break;
                case 1://缓存单条VIP事件
                    cacheEvent((EvlEvent) msg.obj);
                    break;
                case 2://缓存多条VIP事件
                    cacheEvents((List<EvlEvent>) msg.obj);
                    break;
            }
        }


    }

    /**
     * Upload is tried only when the insert returns a value above -1 and the network is connected;
     * otherwise the row stays in the table for a later upload.
     */
    private void cacheEvent(EvlEvent event) {
        long result = EvlSqlUtils.insertEvent("evl_events_vip", event);
        if (result > -1) {
            if (!AppUtils3.isNetworkConnected()) {
                return;
            }
            uploadCachedEvents();
        }
    }

    private void cacheEvents(List<EvlEvent> list) {
        long result = EvlSqlUtils.insertEvents("evl_events_vip", list);
        if (result > -1) {
            if (!AppUtils3.isNetworkConnected()) {
                return;
            }
            uploadCachedEvents();
        }
    }

    private void uploadCachedEvents() {
        List<EvlEvent> eventList = EvlSqlUtils.getEvents("evl_events_vip", false);
        if (eventList != null) {
            int listSize = eventList.size();
            if (listSize != 0) {
                // Marking the rows 1 before any request records them as in flight; each batch's
                // callbacks later delete them or reset them to 0.
                EvlSqlUtils.updatePostState("evl_events_vip", eventList, 1);
                Gson gson = new Gson();
                //Split into batches of 50 events
                int number = 50;
                // Ceiling division: 120 events give 120 / 50 = 2 with remainder 20, so 3 batches
                // covering indices 0-49, 50-99 and 100-119.
                int batches = 0;
                if (listSize % number == 0) {
                    batches = (listSize / number);
                } else {
                    batches = (listSize / number) + 1;
                }
                for (int i = 0; i < batches; i++) {
                    // subList returns a view of eventList, so batch names exactly these rows when
                    // the callbacks run.
                    List<EvlEvent> list = eventList.subList((i * number), Math.min(((i + 1) * number), listSize));
                    String evtsJsonString = gson.toJson(list);
                    final List<EvlEvent> batch = list;
                    String encrypt = GzipUtil.compress(evtsJsonString);
                    // Subscribing on the io scheduler lets this loop return without waiting, so
                    // all batches can be in flight at once; doOnNext checks the code before
                    // results move to the main thread.
                    ApiClient.getLogApi().batchUploadLogs(encrypt)
                            .doOnNext(new Consumer<CommonCode>() {
                                @Override
                                public void accept(CommonCode retCode) throws Exception {
                                    int code = retCode.getCode();
                                    if (code == 0) {
                                        //Upload succeeded, remove the batch
                                        EvlSqlUtils.deleteEvents("evl_events_vip", batch);
                                    } else {
                                        //Upload failed, reset the post state
                                        EvlSqlUtils.updatePostState("evl_events_vip", batch, 0);
                                    }
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorObserver<CommonCode>() {
                                @Override
                                protected void onFailure(ResultException e) {
                                    // Request errors arrive here on the main thread and put the
                                    // batch back to state 0.
                                    EvlSqlUtils.updatePostState("evl_events_vip", batch, 0);
                                }

                                @Override
                                protected void onData(CommonCode retCode) {
                                    String msg = "onDone:batchUploadLogs " + retCode.getDesc();
                                }
                            });
                }

            }
        }
    }


    /**
     * Null is ignored; otherwise the event goes to the handler thread with what 1, so the caller
     * never waits on the database or network.
     */
    void sendEvent(EvlEvent event) {
        if (event == null) return;
        Message message = handler.obtainMessage();
        message.obj = event;
        message.what = 1;
        handler.sendMessage(message);
    }

    void sendEvents(List<EvlEvent> events) {
        if (events == null || events.isEmpty()) return;
        Message message = handler.obtainMessage();
        message.obj = events;
        message.what = 2;
        handler.sendMessage(message);
    }


    /**
     * Posts what 0, which makes the handler thread call EvlSqlUtils.resetPostState for the table
     * after any messages already queued.
     */
    public void clearEvents() {
        Message message = handler.obtainMessage();
        message.what = 0;
        handler.sendMessage(message);
    }

    private BatchEvlSender() {

        // The thread is started before getLooper is called, so the looper exists when the handler
        // is bound to it.
        HandlerThread thread = new HandlerThread("VIPChannel");
        thread.start();
        looper = thread.getLooper();
        handler = new VipEventHandler(looper);
    }


}
