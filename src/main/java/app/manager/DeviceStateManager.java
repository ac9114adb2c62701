/*
 * Singleton that holds device services used for playback: a Wi-Fi lock, the TelephonyManager, a
 * NetworkMonitor registration and a locale-change receiver. init sets up the first three unless
 * AppFlags.adsEnabled is set; registerReceivers registers the locale receiver and sends a refresh
 * broadcast to the home-screen widget. acquireWifiLock and releaseWifiLock do nothing until init
 * has created the lock.
 */
package app.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.core.AppFlags;
import app.playback.notification.PlayerNotificationManager;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.NetworkMonitor;

public class DeviceStateManager {

    public static String LOCK_TAG = "PlayerService";
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private NetworkMonitor helper;
    private BroadcastReceiver localeReceiver;
    private TelephonyManager telephonyManager;

    private DeviceStateManager() {

    }

    /**
     * The receiver object is created only on the first call. On a locale change it reapplies the
     * app language, restarts the launcher task and redraws the player notification with the
     * selected track, or null when there is no playlist.
     */
    private void registerLocaleReceiver() {
        if(localeReceiver == null){
            localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                        AppUtils3.applyAutoLanguage();
                        ActivityStack.getInstance().restartLauncher();
                        PlayerNotificationManager.showNotification(
                                PalmMusicPlayer.getInstance().getPlaylist() == null ? null : PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack(),
                                4,
                                getTelephonyManager(), true, true);
                    }
                }
            };
        }
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // From API 33 on, either RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED must be passed
        // explicitly (androidx core 1.6 has no ContextCompat.registerReceiver for this).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            MusicApplication.getInstance().registerReceiver(localeReceiver, iFilter, android.content.Context.RECEIVER_EXPORTED);
        } else {
            MusicApplication.getInstance().registerReceiver(localeReceiver, iFilter);
        }
    }

    private static class Holder {
        private static DeviceStateManager instance = new DeviceStateManager();
    }

    public static DeviceStateManager getInstance() {
        return Holder.instance;
    }


    private void initHelper() {
        helper = NetworkMonitor.register(MusicApplication.getInstance());
    }

    private void initTelephony(Context context){
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * The broadcast is sent explicitly to the widget component in this app's package, so only that
     * receiver gets it.
     */
    private void sendWidgetRefresh(Context context) {
        Intent newIntent = new Intent("android.appwidget.action.REFRESH_IDSET");
        ComponentName name = new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower");
        newIntent.setComponent(name);
        context.sendBroadcast(newIntent);
    }


    private void initWifiLock(Context context) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(LOCK_TAG);
        }
        // With reference counting off, one release undoes any number of acquires.
        wifiLock.setReferenceCounted(false);
    }


    /**
     * Fetched lazily from the application context, so it also works when init returned early.
     */
    public TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) MusicApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public void init(Context context){
        // When the flag is set nothing is created, which leaves the Wi-Fi lock, the telephony
        // service and the network monitor null.
        if(AppFlags.adsEnabled){
            return;
        }
        initWifiLock(context);
        initTelephony(context);
        initHelper();
    }

    public void registerReceivers(Context context){
        registerLocaleReceiver();
        sendWidgetRefresh(context);
    }



    public void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
        }
    }


    public void acquireWifiLock() {
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    /**
     * Unregisters the monitor and nulls it, so a second call does nothing; any exception is
     * ignored.
     */
    public void releaseHelper() {
        try {
            if (helper != null) {
                NetworkMonitor.unregister(helper);
                helper = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }

}
