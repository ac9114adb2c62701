/*
 * Batches events in memory and writes them to the evl_events table in groups. Uploads are started
 * by a call counter rather than by each insert. addEvent collects events in pendingEvents and,
 * once batchSize are waiting, posts a copy to the handler thread (what 1) for a bulk insert. Every
 * flushCounterLimit calls it posts an upload (what 2) if the network is connected. Both messages
 * go through one handler, so a batch posted before an upload is stored before that upload reads
 * the table.
 */
package com.obrerel.biz.event;

import android.os.Bundle;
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

import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.functions.Consumer;

public class RedChannel {
	/**
	 * Static, so the count runs across all addEvent calls in the process. It is set back to 0 each
	 * time it reaches the limit.
	 */
	private static AtomicInteger eventCounter = new AtomicInteger(0);
	/**
	 * Both limits are public and non-final and are read on every addEvent call. With 11 and 20,
	 * the 11th event posts the first batch. The 20th call posts an upload of the stored rows while
	 * 9 events wait in memory. The 22nd call posts the second batch.
	 */
	public static int flushCounterLimit = 20;
	public static int batchSize = 11;
	/**
	 * Events live only in memory until a full batch is posted; enqueueClear does not touch this
	 * list.
	 */
	private CopyOnWriteArrayList<EvlEvent> pendingEvents = new CopyOnWriteArrayList<>();
    private volatile Looper looper;
    private volatile RedChannelHandler handler;
	private RedChannel() {
		HandlerThread thread = new HandlerThread("RedChannel");
		thread.start();

		this.looper = thread.getLooper();
		handler = new RedChannelHandler(looper);
	}

	private static class RedChannelHolder {
		public final static RedChannel INSTANCE = new RedChannel();
	}

	public static RedChannel getInstance() {
		return RedChannel.RedChannelHolder.INSTANCE;
	}

	/**
	 * Checks connectivity again on the channel thread, because it may have changed after addEvent
	 * posted the message.
	 */
	private void uploadBatch() {
		if (!AppUtils3.isNetworkConnected()) {
			return;
		}
		final List events = EvlSqlUtils.getEvents("evl_events", true);
		if (events==null||events.size()==0){
			return;
		}
		EvlSqlUtils.updatePostState("evl_events",events,1);
		String s = new Gson().toJson(events);
		String compress = GzipUtil.compress(s);
		ApiClient.getLogApi().batchUploadLogs(compress)
				.doOnNext(new Consumer<CommonCode>() {
					@Override
					public void accept(CommonCode commonCode) throws Exception {
						if (commonCode.getCode()==0){
							EvlSqlUtils.deleteEvents("evl_events",events);
						}else{
							EvlSqlUtils.updatePostState("evl_events",events,0);
						}
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new ErrorObserver<CommonCode>() {
					@Override
					protected void onFailure(ResultException e) {
						EvlSqlUtils.updatePostState("evl_events",events,0);
					}

					@Override
					protected void onData(CommonCode data) {
						new StringBuilder().append("onDone:batchUploadLogs ").append(data.getDesc());
					}
				});
	}

	/**
	 * synchronized, so the size check, copy and clear run as one step and no event is added
	 * between the copy and the clear.
	 */
	public synchronized void addEvent(EvlEvent event) {
		pendingEvents.add(event);
		if (pendingEvents.size() >= batchSize) {
			// Copies the list into an ArrayList so it can go into the Bundle as a Serializable
			// before pendingEvents is cleared.
			ArrayList evlList = new ArrayList(pendingEvents);
			pendingEvents.clear();
			Bundle bundle = new Bundle();
			bundle.putSerializable("EVLLIST_KEY", evlList);
			Message msg = handler.obtainMessage();
			msg.obj = bundle;
			msg.what = 1;
			handler.sendMessage(msg);
		}
		if (eventCounter.incrementAndGet() >= flushCounterLimit) {
			eventCounter.set(0);
			// The counter is reset before the connectivity check, so an offline flush point is
			// skipped rather than postponed. The next upload is posted only after another
			// flushCounterLimit calls.
			if (!AppUtils3.isNetworkConnected()) {
				return;
			}
			handler.sendEmptyMessage(2);
		}
	}

	public void enqueueClear() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	private final class RedChannelHandler extends Handler{
		RedChannelHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// 0 trims and resets evl_events, 1 bulk-inserts the batch carried in the Bundle, and 2
			// uploads.
			if (what == 0) {
				EvlSqlUtils.trimEvents("evl_events");
				EvlSqlUtils.resetPostState("evl_events");
			} else if (what == 1) {
				Bundle data = (Bundle) msg.obj;
				ArrayList<EvlEvent> list = (ArrayList<EvlEvent>) data.getSerializable("EVLLIST_KEY");
				EvlSqlUtils.insertEvents("evl_events",list);
			} else if (what == 2) {
				uploadBatch();
			}
		}
	}
}
