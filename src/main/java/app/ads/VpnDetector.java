/*
 * Reports whether a VPN network is active and caches the answer in a static field. The first
 * isVpnActive call queries the connectivity service once and registers a callback. From then on,
 * only that callback rewrites the cached value, as VPN networks become available or are lost.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.obrerel.common.base.MusicApplication;

public class VpnDetector {

    /**
     * Null until the first query; volatile so values written by the network callback are seen by
     * callers of isVpnActive.
     */
    private static volatile Boolean vpnActive;

    @SuppressLint("MissingPermission")
    private static boolean queryVpnActive() {
        try {
            ConnectivityManager cm = (ConnectivityManager) MusicApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Uses the active network's capabilities when present; only when those are unavailable
            // does it scan every network for a VPN transport. Any exception yields false.
            if (caps != null) {
                return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
            Network[] networks = cm.getAllNetworks();
            if (networks.length > 0) {
                for (Network n : networks) {
                    caps = cm.getNetworkCapabilities(n);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Synchronized so concurrent first calls run a single query and register a single callback.
     */
    public static synchronized boolean isVpnActive() {
        if (vpnActive == null) {
            vpnActive = queryVpnActive();
            registerVpnCallback(MusicApplication.getInstance());
        }
        return vpnActive;
    }

    @SuppressLint("MissingPermission")
    public static void registerVpnCallback(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return;
            // Builder defaults include NOT_VPN, which would exclude VPN networks, so that
            // capability is removed while the VPN transport is required.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                    .build();
            cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    vpnActive = true;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    vpnActive = false;
                }
            });
        } catch (Exception ignore) {
        }
    }

}
