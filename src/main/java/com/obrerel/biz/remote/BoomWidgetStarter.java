/*
 * Starts the player service for the home-screen widgets, either through the static helper or
 * whenever this receiver gets any broadcast. The service is started only while at least one
 * BoomWidget_tower instance is placed, and any exception from starting it is swallowed.
 */
package com.obrerel.biz.remote;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obrerel.common.base.MusicApplication;
import com.galviza.obrerel.lite.service.PlayerService;

public class BoomWidgetStarter extends BroadcastReceiver {

    public static void startPlayerForWidgets(Context context) {
        Intent serviceIntent = new Intent("widget_startup");
        serviceIntent.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.galviza.obrerel.lite.service.PlayerService"));
        serviceIntent.setClass(context, PlayerService.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context,
                BoomWidget_tower.class));
        // getAppWidgetIds gives an empty array when no instance is placed, so nothing starts then.
        if(widgetIds.length>0){
            try {
                MusicApplication.getInstance().startPlayerService(serviceIntent);
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onReceive(Context context,Intent intent){
        startPlayerForWidgets(context);
    }
}
