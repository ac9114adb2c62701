/*
 * Runs event storage and upload on one background HandlerThread owned by a lazily created
 * singleton. A what-1 message inserts the RoomEvlEvent carried in obj. It then uploads that event
 * together with up to 50 pending rows marked postState 1, as gzipped JSON in batches of 50. After
 * each reply the batch rows are deleted, and on a non-zero code or a failure they are written back
 * with postState 0 for a later upload. A what-0 message, sent by scheduleFlush, turns every
 * postState 1 row back to 0.
 */
package app.evl.store;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obrerel.biz.evl.room.LiveDatabase;
import com.obrerel.biz.evl.room.RoomEvlEvent;
import com.obrerel.lib.util.GzipUtil;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.google.gson.Gson;

import app.net.ApiClient;
import app.net.ErrorObserver;
import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 录事件 Channel
 */
public class EvlLogChannel {
    public static final int DEFAULT_CODE = 0;
    private volatile Looper looper;
    private volatile MessageHandler handler;

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM's class
         * initialization rules start the thread lazily and exactly once.
         */
        public static final EvlLogChannel instance = new EvlLogChannel();
    }

    public static EvlLogChannel getInstance() {
        return EvlLogChannel.InstanceHolder.instance;
    }

    private EvlLogChannel() {
        // getLooper blocks until the new thread has prepared its looper, so the handler is never
        // built on a null looper.
        final HandlerThread handlerThread = new HandlerThread("RoomDBChannel");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new MessageHandler(looper);
    }

    private final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case 0: {
                    // Exceptions are dropped, so one failing message never stops the handler
                    // thread from serving later ones.
                    try {
                        LiveDatabase.getInstance().getEvlEventDao().updatePostState(0, 1);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 1: {
                    try {
                        addEvent((RoomEvlEvent) msg.obj);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
    }

    /**
     * 添加事件到数据库
     */
    private void addEvent(final RoomEvlEvent event) {
        try {
            final long result = LiveDatabase.getInstance().getEvlEventDao().insert(event);
        } catch (Exception e) {
        } finally {
            try {
                uploadPendingEvents(event);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 上报待处理数据
     */
    private void uploadPendingEvents(final RoomEvlEvent event) {
        final List<RoomEvlEvent> eventList = new ArrayList<>();
        try {
            eventList.add(event);
            final List<RoomEvlEvent> snapList = LiveDatabase.getInstance().getEvlEventDao().getPendingEvents(50);
            // This return still runs the finally block, so with nothing pending the passed event
            // is uploaded alone; the same holds when the catch returns.
            if (snapList == null || snapList.isEmpty()) {
                return;
            }
            eventList.addAll(snapList);
            // Saving the rows as state 1 keeps the next getPendingEvents call, which reads only
            // state 0, from picking them up again while this upload is in flight.
            for (final RoomEvlEvent roomEvlEvent : eventList) {
                roomEvlEvent.setPostState(1);
            }
            LiveDatabase.getInstance().getEvlEventDao().updateAll(eventList);
        } catch (Exception e) {
            return;
        } finally {
            // The batch count is size divided by 50, rounded up. For example, 120 events give 2
            // full batches plus 1 for the remaining 20: sublists [0,50), [50,100) and [100,120).
            final int size = eventList.size();
            int times = size / 50;
            if (size % 50 != 0) {
                times++;
            }
            final Gson gson = new Gson();
            for (int i = 0; i < times; i++) {
                final List<RoomEvlEvent> batch = eventList.subList(i * 50, Math.min((i + 1) * 50, size));
                final String json = gson.toJson(batch);
                final String content = GzipUtil.compress(json);
                ApiClient.getLogApi().batchUploadLogs(content).doOnNext(new Consumer<CommonCode>() {
                    @Override
                    public void accept(final CommonCode apiEventBase) throws Exception {
                        // Any reply first deletes the batch rows. A non-zero code then writes them
                        // back with the postState 0 set just above, so they are pending again.
                        final List<String> ids = new ArrayList<>();
                        for (RoomEvlEvent roomEvlEvent : batch) {
                            roomEvlEvent.setPostState(0);
                            ids.add(roomEvlEvent.getId());
                        }
                        LiveDatabase.getInstance().getEvlEventDao().deleteByIds(ids);
                        if (apiEventBase.getCode() != 0) {
                            LiveDatabase.getInstance().getEvlEventDao().insertAll(batch);
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new ErrorObserver<CommonCode>() {
                    // Set in onSubscribe and disposed as soon as onData or onFailure runs.
                    private Disposable disposable;

                    @Override
                    protected void onData(final CommonCode r) {
                        if (disposable != null) {
                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                            }
                            disposable = null;
                        }
                    }

                    @Override
                    protected void onFailure(final ResultException exception) {
                        if (disposable != null) {
                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                            }
                            disposable = null;
                        }
                        // On failure the batch is deleted and re-inserted with postState 0, which
                        // returns these events to the pending set.
                        final List<String> ids = new ArrayList<>();
                        for (RoomEvlEvent roomEvlEvent : batch) {
                            roomEvlEvent.setPostState(0);
                            ids.add(roomEvlEvent.getId());
                        }
                        LiveDatabase.getInstance().getEvlEventDao().deleteByIds(ids);
                        LiveDatabase.getInstance().getEvlEventDao().insertAll(batch);
                    }

                    @Override
                    public void onSubscribe(final Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }
                });
            }
        }
    }

    /**
     * 将上报中的事件重置为待上报
     */
    public void scheduleFlush() {
        final Message message = handler.obtainMessage();
        message.what = 0;
        handler.sendMessage(message);
    }
}
