/*
 * Sets an exact wake-up alarm that starts PlayerService with the pull action after two-thirds of
 * the poll interval. It does nothing on Android O or later, and it stores the shortened interval
 * in the public field before setting the alarm.
 */
package app.playback.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.service.PlayerService;

public class PullAlarmScheduler {
    public static long pullIntervalMillis = 15 * 60 * 1000;

    public static  void schedulePull() {
        Context context = MusicApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        // 自定义轮询间隔
        if (ItemCache.getInstance().getPollInterval() > 0) {
            // A positive cached interval resets the field before the two-thirds cut. Without one,
            // the field is reset to the default 15-minute interval before the cut.
            pullIntervalMillis = ItemCache.getInstance().getPollInterval();
        } else {
            pullIntervalMillis = 15 * 60 * 1000;
        }

        // 将间隔缩短为三分之二
        pullIntervalMillis = pullIntervalMillis * 2 / 3;

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent startIntent = new Intent(context, PlayerService.class);
        startIntent.setAction("PullAlarmReceiver.PULL_ACTION");
        // Request code 0, FLAG_UPDATE_CURRENT and the same action make each call replace the alarm
        // that was already pending.
        PendingIntent operation = AppUtils2.getServicePendingIntent(
                context, 0, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmMgr.setExactAndAllowWhileIdle(
                (AlarmManager.ELAPSED_REALTIME_WAKEUP),
                SystemClock.elapsedRealtime() + pullIntervalMillis,
                operation);
    }
}
