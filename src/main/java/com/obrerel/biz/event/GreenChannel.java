/*
 * Queues green-channel events on a dedicated HandlerThread and stores them in the evl_events_green
 * table. After each stored insert it uploads when the network is connected. enqueueEvent and
 * enqueueClear post messages (what 1 and 0), which the handler runs one at a time, in order, on
 * that thread. An upload reads pending rows, marks them with post state 1 and sends them as
 * gzipped JSON. It then deletes them on result code 0, or sets them back to 0 on any other code or
 * on failure.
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

import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.List;

import io.reactivex.functions.Consumer;

public class GreenChannel {
	public static final int CLEAR_WHAT = 0;
	private volatile Looper looper;
    private volatile GreenChannelHandler handler;
	/**
	 * The thread starts when the holder class is first loaded, on the first getInstance call. No
	 * code in this class quits it.
	 */
	private GreenChannel() {
		HandlerThread thread = new HandlerThread("GreenChannel");
		thread.start();

		this.looper = thread.getLooper();
		handler = new GreenChannelHandler(looper);
	}

	private static class GreenChannelHolder {
		public final static GreenChannel INSTANCE = new GreenChannel();
	}

	public static GreenChannel getInstance() {
		return GreenChannel.GreenChannelHolder.INSTANCE;
	}

	/**
	 * Runs on the channel thread. A row id of -1 means nothing was stored, so no upload starts.
	 * When the device is offline, the stored row stays in the table.
	 */
	private void insertEvent(EvlEvent event) {
		long rowId = EvlSqlUtils.insertEvent("evl_events_green",event);
		if (rowId > -1) {
			if (!AppUtils3.isNetworkConnected()) {
				return;
			}
			uploadBatch();
		}
	}

	private void uploadBatch() {
		final List events = EvlSqlUtils.getEvents("evl_events_green", true);
		if (events==null||events.size()==0){
			return;
		}
		EvlSqlUtils.updatePostState("evl_events_green",events,1);
		String s = new Gson().toJson(events);
		String compress = GzipUtil.compress(s);
		// doOnNext sits before observeOn, so the delete or reset runs on the thread that emits the
		// response, not on the main thread.
		ApiClient.getLogApi().batchUploadLogs(compress)
				.doOnNext(new Consumer<CommonCode>() {
					@Override
					public void accept(CommonCode commonCode) throws Exception {
						if (commonCode.getCode()==0){
							EvlSqlUtils.deleteEvents("evl_events_green",events);
						}else{
							EvlSqlUtils.updatePostState("evl_events_green",events,0);
						}
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new ErrorObserver<CommonCode>() {
					@Override
					protected void onFailure(ResultException e) {
						// A failure sets the batch back to post state 0, the same as a non-zero
						// result code.
						EvlSqlUtils.updatePostState("evl_events_green",events,0);
					}

					@Override
					protected void onData(CommonCode data) {
						new StringBuilder().append("onDone:batchUploadLogs ").append(data.getDesc());
					}
				});
	}

	void enqueueEvent(EvlEvent event) {
		if(null == event) return;
		Message msg = handler.obtainMessage();
		msg.obj = event;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	void enqueueClear() {
		Message msg = handler.obtainMessage();
		msg.what = CLEAR_WHAT;
		handler.sendMessage(msg);
	}

	private final class GreenChannelHandler extends Handler{
		GreenChannelHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// 0 is CLEAR_WHAT and 1 carries an event in msg.obj; the handler ignores any other
			// value.
			if (what == 0) {
				EvlSqlUtils.trimEvents("evl_events_green");
				EvlSqlUtils.resetPostState("evl_events_green");
			} else if (what == 1) {
				insertEvent((EvlEvent) msg.obj);
			}
		}
	}
}
