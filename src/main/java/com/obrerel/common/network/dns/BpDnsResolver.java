/*
 * OkHttp DNS hook that sends the app's own API, source, upload, H5, message and log hosts through
 * BpDnsHelper, and every other host to the system resolver. A cached address string joined by
 * "---" is split into one InetAddress per part; a cache miss, an empty result or any exception
 * falls back to Dns.SYSTEM.
 */
package com.obrerel.common.network.dns;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obrerel.lib.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.host.DomainHostUpdater;

import okhttp3.Dns;

public class BpDnsResolver implements Dns {

    private List<String> hostWhitelist;

    /**
     * The list is copied from DomainHostUpdater's arrays when this object is built, so later
     * changes to those arrays don't reach this instance.
     */
    public BpDnsResolver() {
        this.hostWhitelist = new ArrayList<>();
        hostWhitelist.addAll(Arrays.asList(DomainHostUpdater.apiHosts));
        hostWhitelist.addAll(Arrays.asList(DomainHostUpdater.sourceHosts));
        hostWhitelist.addAll(Arrays.asList(DomainHostUpdater.uploadHosts));
        hostWhitelist.addAll(Arrays.asList(DomainHostUpdater.h5Hosts));
        hostWhitelist.addAll(Arrays.asList(DomainHostUpdater.msgHosts));
        hostWhitelist.addAll(Arrays.asList(DomainHostUpdater.logHosts));
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        if (host == null) {
            throw new UnknownHostException("host == null");
        }

        if (hostWhitelist != null && hostWhitelist.contains(host)) {
            try {
                String ipStr = BpDnsHelper.getInstance().resolveIp(host);

                if (!TextUtils.isEmpty(ipStr)) {
                    List<InetAddress> list = new ArrayList<>();
                    // Example: "A---B" yields two addresses in that order; parsing an address
                    // literal does not itself query DNS.
                    String[] strArray = ipStr.split("---");
                    for (int i = 0; i < strArray.length; i++) {
                        list.add(InetAddress.getByName(strArray[i]));
                    }
                    Logger.log("BpDns", " host:" + host + "  ip:" + ipStr);
                    return list;
                }

            } catch (Exception e) {

            }
        }

        return Dns.SYSTEM.lookup(host);
    }
}
