/*
 * Watches connectivity through a ConnectivityManager network callback and, on each change,
 * refreshes cached network state and starts uploads and refreshes. register builds a monitor, sets
 * the static pendingInit flag and registers a NetworkCallbackListener; unregister removes that
 * same callback instance. The listener reads and clears pendingInit, so the first onAvailable
 * after registration skips the host update. Network-state reads go through AppUtils3, and state
 * refreshes are posted to the application's main handler.
 */
package com.obrerel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.obrerel.biz.event.DailyActiveChannel;
import com.obrerel.biz.event.PlayChannel;
import com.obrerel.common.base.MusicApplication;
import app.core.AppInitializer;
import app.host.DomainHostUpdater;
import app.isp.IspManager;
import app.ads.OfflineAdManager;
import ads3.AbstractAdHandler;

public class NetworkMonitor {

    private ConnectionReceiver receiver;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Set by register and cleared once the listener's first callback gets past the bundle check;
     * it is static, so every monitor shares it.
     */
    static boolean pendingInit;

    /**
     * Returns null if any setup step throws, so callers must check before passing the result to
     * unregister. If the system service is null, a monitor is still returned, with a null manager
     * and no callback registered.
     */
    public static NetworkMonitor register(Context context) {
        try {
            ConnectivityManager manager;
            ConnectivityManager.NetworkCallback networkCallback;
            NetworkMonitor networkMonitor = new NetworkMonitor();
            pendingInit = true;

            // The request adds no capabilities or transports, so the builder's defaults decide
            // which networks are reported.
            networkCallback = new NetworkCallbackListener();
            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .build();

            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                manager.registerNetworkCallback(request, networkCallback);
            }
            // Stored so that unregister can remove exactly this callback instance.
            networkMonitor.connectivityManager = manager;
            networkMonitor.networkCallback = networkCallback;
            return networkMonitor;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Does nothing when the manager is null, which matches a register that could not get the
     * system service.
     */
    public static void unregister(NetworkMonitor networkMonitor) {
        ConnectionReceiver receiver = networkMonitor.receiver;
        ConnectivityManager manager = networkMonitor.connectivityManager;
        ConnectivityManager.NetworkCallback networkCallback = networkMonitor.networkCallback;
        if (manager != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
    }

    static class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
        }
    }

    static class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Captured before updateNetworkState, so the delayed task can tell whether the device
            // was offline just before this network came up.
            boolean isConnected = AppUtils3.isNetworkConnected();
            AppUtils3.updateNetworkState();
            // After 500 ms the network type is re-read. Ad spaces reload only on an
            // offline-to-online change, and startup ads preload only if the ad SDK's ready flag is
            // also set.
            MusicApplication.getMainHandler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils3.refreshNetworkType();
                                    if (!isConnected) {
                                        AppInitializer.getInstance().loadAdSpaces(true);
                                        if (AbstractAdHandler.sdkReady)
                                            OfflineAdManager.preloadStartupAds(false);
                                    }
                                    new StringBuilder()
                                            .append("onAvailable--->")
                                            .append(AppUtils3.isNetworkConnected())
                                            .append(", networkType = ")
                                            .append(AppUtils3.getCachedNetworkType());
                                }
                            },
                            500);

            DailyActiveChannel.getInstance().requestFlush();
            PlayChannel.getInstance().enqueueUpload();
            try {
                // The host update is skipped on the first callback after register. If
                // checkBundleUser throws, the flag stays set, so the next callback skips the
                // update too.
                if (!pendingInit) {
                    DomainHostUpdater.scheduleUpdate(
                            MusicApplication.getAppContext(), null);
                }
                IspManager.checkBundleUser();
                pendingInit = false;
            } catch (Exception e) {
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);

            // Only the state update goes to the main thread. The bundle check and flag clearing
            // run at once on the callback's thread, without the try guard used in onAvailable.
            MusicApplication.getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils3.updateNetworkState();
                                }
                            });
            IspManager.checkBundleUser();
            pendingInit = false;
        }
    }
}
