/*
 * Stores a first-launch flag in preferences, true until marked done, and sends a FIRST_OPEN
 * analytics event. Nothing here links reporting to the flag; a caller must call markFirstOpenDone
 * itself, or isFirstOpen keeps returning true.
 */
package com.obrerel.util;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import app.evl.tracking.EvlTracker;
import prefs.PreferenceUtils;

public class FirstOpenHelper {

    private static final String KEY_FIRST_OPEN = "first_open";

    /**
     * 判断是否首次启动（默认为 true）
     */
    public static boolean isFirstOpen() {
        return PreferenceUtils.getBoolean(KEY_FIRST_OPEN, true);
    }

    /**
     * 标记首次启动已处理
     */
    public static void markFirstOpenDone() {
        PreferenceUtils.putBoolean(KEY_FIRST_OPEN, false);
    }

    /**
     * 上报 FIRST_OPEN 事件
     */
    public static void reportFirstOpen() {
        EvtData evtData = new EvtData();
        // The event carries the current network state and the cached network type.
        evtData.setNetworkState();
        evtData.setNetworkType(AppUtils3.getCachedNetworkType());
        EvlEvent evlEvent = EvlEventFactory.buildActEvent("FIRST_OPEN", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
