/*
 * Posts the app's download notifications through NotificationManagerCompat on the application
 * instance, using two fixed IDs. ID 667677 holds the in-progress notification and ID 667678 holds
 * the completed one. Each show method first creates the "boomplayer_notification" channel with
 * sound turned off on Android O and later. The in-progress and progress notifications open the
 * download queue through one shared PendingIntent. The completed notification opens
 * TrampolineActivity for the file's type and removes the in-progress one. Progress updates share
 * one static timestamp that limits how often they are posted.
 */
package com.obrerel.biz.download.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.DownloadFile;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.download.activity.TrampolineActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PermissionUtils;
import com.galviza.obrerel.lite.R;

public class DownloadNotificationHelper {
    /**
     * Created once, when the class is initialized, so MusicApplication.getInstance() must already
     * return the application by the first use of this class.
     */
    private static final PendingIntent queuePendingIntent = createQueuePendingIntent();

    public static void clearDownloadNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MusicApplication.getInstance());
        // Removes only the in-progress notification (ID 667677) and leaves a completed
        // notification in place.
        notificationManager.cancel(667677);
    }

    public static PendingIntent createQueuePendingIntent() {
        Intent intent = new Intent(MusicApplication.getInstance(), DownloadQueueActivity.class);
        // Uses 667677 as the request code, the same number as the in-progress notification ID that
        // this intent is attached to.
        return AppUtils2.getActivityPendingIntent(MusicApplication.getInstance(), 667677, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressLint("MissingPermission")
    public static void showDownloadedNotification(DownloadFile file) {
        // Returns without posting anything when notification permission is missing, before the
        // null check on file.
        if (!PermissionUtils.hasNotificationPermission(MusicApplication.getInstance())) {
            return;
        }

        if (file == null) return;
        Intent intent = TrampolineActivity.createIntent(file.getItemType());
        // Request code 667678 matches the completed notification's ID. Each completed download
        // reuses this code and this notification ID, so a new completion replaces the previous
        // one.
        PendingIntent contentPendingIntent = AppUtils2.getActivityPendingIntent(MusicApplication.getInstance(), 667678, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MusicApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing ID does not make a second channel, so repeating
            // this on every call is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("boomplayer_notification", "boomplayer_notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicApplication.getInstance().getApplicationContext(), "boomplayer_notification");

        String downloadToClick = MusicApplication.getInstance().getString(R.string.notify_downloaded_to_click);
        // Priority 0 is NotificationCompat.PRIORITY_DEFAULT, and auto-cancel removes the
        // notification when the user taps it.
        Notification notification = builder.setAutoCancel(true)
                .setPriority(0)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(Color.BLACK)
                .setContentTitle(file.getName())
                .setContentText(downloadToClick)
                .setContentIntent(contentPendingIntent).build();
        notificationManager.notify(667678, notification);
        // Posts the completion first and then cancels ID 667677, so the progress bar does not
        // remain beside the finished notification.
        notificationManager.cancel(667677);
    }

    @SuppressLint("MissingPermission")
    public static void showDownloadingNotification(String songName) {
        if (!PermissionUtils.hasNotificationPermission(MusicApplication.getInstance())) {
            return;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MusicApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("boomplayer_notification", "boomplayer_notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicApplication.getInstance().getApplicationContext(), "boomplayer_notification");

        // The song name is appended directly to the resource string with no separator added.
        String downloadingToClick = MusicApplication.getInstance().getString(R.string.notify_downloading) + songName;
        Notification notification = builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(Color.BLACK)
                .setContentTitle(downloadingToClick)
                .setProgress(1000, 0, false)
                .setContentIntent(queuePendingIntent).build();
        // Cancels ID 667677 before posting again under it, so any earlier progress notification is
        // replaced rather than updated in place.
        notificationManager.cancel(667677);
        notificationManager.notify(667677, notification);
    }

    /**
     * Shared by all callers and not reset by the other methods. Because it starts at 0, the first
     * progress call always posts.
     */
    private static long lastProgressTime = 0;

    // 进度通知每 2 秒最多刷新一次
    @SuppressLint("MissingPermission")
    public static void showProgressNotification(String album, int progress, int max) {
        long downloadTime = System.currentTimeMillis();
        // Calls less than 2000 ms after the last posted one are dropped. For example, with posts
        // at t=10000 and a call at t=11500, the difference is 1500 and the call is dropped; a call
        // at t=12000 gives 2000 and posts.
        if (downloadTime - lastProgressTime < 2000) return;
        lastProgressTime = downloadTime;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MusicApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("boomplayer_notification", "boomplayer_notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicApplication.getInstance().getApplicationContext(), "boomplayer_notification");

        String downloadingToClick = MusicApplication.getInstance().getString(R.string.notify_downloading) + album;
        Notification notification = builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(Color.BLACK)
                .setContentTitle(downloadingToClick)
                .setProgress(max, progress, false)
                .setContentIntent(queuePendingIntent).build();
        // FLAG_NO_CLEAR stops the user from clearing this notification with "clear all".
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Posts under the same ID as showDownloadingNotification, so progress replaces the plain
        // "downloading" notification.
        notificationManager.notify(667677, notification);
    }
}
