package com.obrerel.biz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jeremyliao.liveeventbus.LiveEventBus;

/**
 * Registered by the video screens for headphones unplugged and alarms; asks the screen showing a
 * video to pause it.
 */
public class VideoPauseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LiveEventBus.get("my.video.broadcast.action.pause").post(intent.getAction());
    }
}
