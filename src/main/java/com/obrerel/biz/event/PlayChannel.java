/*
 * Uses the green channel's queue-and-upload design for the evl_events_play table, on a
 * HandlerThread named PlayChannel, with one more message. After each stored insert it uploads at
 * once without checking the network. enqueueUpload (what 2) requests an upload without a new
 * event. Uploads mark the batch with post state 1 and send gzipped JSON through the log API. They
 * delete the rows on result code 0 and set them back to 0 otherwise. Messages 0, 1 and 2 are
 * handled in order on the channel thread.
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
import com.google.gson.Gson;

import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.List;

import io.reactivex.functions.Consumer;

public class PlayChannel {
	public static final int CLEAR_WHAT = 0;
	private volatile Looper looper;
    private volatile PlayChannelHandler handler;
	private PlayChannel() {
		HandlerThread thread = new HandlerThread("PlayChannel");
		thread.start();

		this.looper = thread.getLooper();
		handler = new PlayChannelHandler(looper);
	}

	private static class PlayChannelHolder {
		public final static PlayChannel INSTANCE = new PlayChannel();
	}

	public static PlayChannel getInstance() {
		return PlayChannel.PlayChannelHolder.INSTANCE;
	}

	/**
	 * There is no connectivity check here, unlike the green channel, so each stored event starts
	 * an upload attempt whether or not the device is online.
	 */
	private void insertEvent(EvlEvent event) {
		long rowId = EvlSqlUtils.insertEvent("evl_events_play",event);
		if (rowId > -1) {
			uploadBatch();
		}
	}

	private void uploadBatch() {
		final List events = EvlSqlUtils.getEvents("evl_events_play", true);
		if (events==null||events.size()==0){
			return;
		}
		// Rows are marked with post state 1 before sending. The callbacks below either delete them
		// or set them back to 0.
		EvlSqlUtils.updatePostState("evl_events_play",events,1);
		String s = new Gson().toJson(events);
		String compress = GzipUtil.compress(s);
		ApiClient.getLogApi().batchUploadLogs(compress)
				.doOnNext(new Consumer<CommonCode>() {
					@Override
					public void accept(CommonCode commonCode) throws Exception {
						if (commonCode.getCode()==0){
							EvlSqlUtils.deleteEvents("evl_events_play",events);
						}else{
							EvlSqlUtils.updatePostState("evl_events_play",events,0);
						}
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new ErrorObserver<CommonCode>() {
					@Override
					protected void onFailure(ResultException e) {
						EvlSqlUtils.updatePostState("evl_events_play",events,0);
					}

					@Override
					protected void onData(CommonCode data) {
						new StringBuilder().append("onDone:batchUploadLogs ").append(data.getDesc());
					}
				});
	}

	/**
	 * A null event is dropped before anything is queued.
	 */
	protected void enqueueEvent(EvlEvent event) {
		if(null == event) return;
		Message msg = handler.obtainMessage();
		msg.obj = event;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	public void enqueueClear() {
		Message msg = handler.obtainMessage();
		msg.what = CLEAR_WHAT;
		handler.sendMessage(msg);
	}

	/**
	 * Posting the message is allowed from any thread; the upload itself runs later on the channel
	 * thread.
	 */
	public void enqueueUpload() {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	private final class PlayChannelHandler extends Handler{
		PlayChannelHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 0) {
				EvlSqlUtils.trimEvents("evl_events_play");
				EvlSqlUtils.resetPostState("evl_events_play");
			} else if (what == 1) {
				insertEvent((EvlEvent) msg.obj);
			} else if (what == 2) {
				// Catching here keeps exceptions from reading, marking or starting the upload from
				// escaping handleMessage. The insert path (what 1) has no such guard.
				try {
					uploadBatch();
				}catch (Exception e){
					// a failed upload is retried with the next request
				}
			}
		}
	}
}
