/*
 * Holds the host lists for message, log, API, source, upload and web services, each seeded with
 * four defaults. applyHostConfig swaps in the lists from MusicApplication.hostsData, gives the
 * first entry of each to its consumer, and passes the part of each host after its first dot to
 * SslHelper.setTrustedHosts. The two scheduling methods run doUpdateWork once on the RxJava io
 * scheduler, and they share lock, updating, lastUpdateTime and updateTask. Outside a forced run, a
 * new run starts only when none is running and 30 seconds have passed since lastUpdateTime.
 */
package app.host;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Logger;
import com.obrerel.storage.cache.ItemCache;

import app.net.ApiClient;
import app.net.HostConfig;
import app.isp.IspManager;
import app.network.SslHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

/**
 * Domain hosts update manager
 *
 */
public class DomainHostUpdater {

    static final String TAG = "d";

    /**
     * Guards the re-check and setting of updating and lastUpdateTime and the handling of
     * updateTask, so two threads that both pass the unlocked check cannot both start a run.
     */
    static final Object lock = new Object();
    /**
     * True from queueing until the run's doOnNext lambda finishes doUpdateWork; volatile so the
     * unlocked checks see the reset made on the io thread.
     */
    public static volatile boolean updating = false;

    /**
     * Set when a non-forced run is queued and again by doUpdateWork, so the 30-second window
     * counts from the later of the two stamps.
     */
    public static long lastUpdateTime = 0;
    // Pending update subscription
    static volatile Disposable updateTask;

    // Message server
    public static String[] msgHosts = new String[]{
            "msg.audiohost.example",
            "msg1.audiohost.example",
            "msg2.audiohost.example",
            "msg3.audiohost.example"
    };
    public static String[] logHosts = new String[]{
            "log.audiohost.example",
            "log1.audiohost.example",
            "log2.audiohost.example",
            "log3.audiohost.example"
    };
    public static String[] apiHosts = new String[]{
            "api.audiohost.example",
            "api1.audiohost.example",
            "api2.audiohost.example",
            "api3.audiohost.example"
    };
    public static String[] sourceHosts = new String[]{
            "source.audiohost.example",
            "source1.audiohost.example",
            "source2.audiohost.example",
            "source3.audiohost.example"
    };
    public static String[] uploadHosts = new String[]{
            "upload.audiohost.example",
            "upload1.audiohost.example",
            "upload2.audiohost.example",
            "upload3.audiohost.example"
    };
    public static String[] h5Hosts = new String[]{
            "www.audiosite.example",
            "www1.audiosite.example",
            "www2.audiosite.example",
            "www3.audiosite.example"
    };


   /**
    * Example: "api1.audiohost.example" has its first dot at index 4, giving "audiohost.example",
    * so a list's four defaults collapse to one set entry. With no dot, indexOf is -1 and the whole
    * host is added.
    */
   static void addHostSuffixes(Set<String> set, String[] values) {
        // Keep only the part of each host after its first dot.
        for (String h : values) {
            int index = h.indexOf(".");
            set.add(h.substring(index + 1));
        }
    }

    /**
     * Runs an update in the background unless one is running or the last one
     * was less than 30 seconds ago.
     */
    public static void scheduleUpdate(Context context, Intent intent) {

        Logger.log(TAG, "enqueueWork");
        // Bundle users and any environment other than 0 get no run here; context and intent are
        // not read.
        if(IspManager.bundleUser || HostConfig.environment != 0) {
            return;
        }

        // Unlocked fast check, repeated under the lock; e.g. last update at 1,000,000 ms and now
        // 1,020,000 ms gives 20,000 < 30,000, so the call returns.
        if(updating || (System.currentTimeMillis() - lastUpdateTime < 30000)) {
            return;
        }

        synchronized (lock) {
            if(updating || (System.currentTimeMillis() - lastUpdateTime < 30000)) {
                return;
            }

            updating = true;
            lastUpdateTime = System.currentTimeMillis();
        }

        Logger.log(TAG, "enqueueWork true");

        // observeOn delivers the single dummy item on the io scheduler, so the caller returns at
        // once; this subscription is not kept in updateTask.
        Observable.just("")
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(s -> {
                    doUpdateWork(null);
                    updating = false;
                })
                .subscribe();
    }


    /**
     * Like {@link #scheduleUpdate}; with isForce the pending update is disposed
     * and a new one starts at once.
     */
    public static void scheduleUpdateOrForce(Context context, boolean isForce) {
        Logger.log(TAG, "enqueueWork");

        // A forced update skips the bundle-user, environment and 30-second checks.
        if(isForce){
            // Disposing under the lock stops a queued non-forced run whose item has not been
            // delivered yet; the 30-second check is skipped and lastUpdateTime is left for
            // doUpdateWork to stamp.
            synchronized (lock) {
                if(updateTask!=null){
                    updateTask.dispose();
                }
                Logger.log(TAG, "enqueueWork force start");
                updating = true;
            }
            Observable.just("")
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(s -> {
                        doUpdateWork(null);
                        updating = false;
                        updateTask=null;
                    })
                    .subscribe();
            return;
        }

        if(IspManager.bundleUser || HostConfig.environment != 0) {
            return;
        }

        if(updating || (System.currentTimeMillis() - lastUpdateTime < 30000)) {
            return;
        }

        synchronized (lock) {
            if(updating || (System.currentTimeMillis() - lastUpdateTime < 30000)) {
                return;
            }

            updating = true;
            lastUpdateTime = System.currentTimeMillis();

            Logger.log(TAG, "enqueueWork true");

            updateTask = Observable.just("")
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(s -> {
                        doUpdateWork(null);
                        updating = false;
                        updateTask=null;
                    })
                    .subscribe();
        }
    }

    /**
     * Both callers pass null and intent is not read; of the calls in this class, only a forced one
     * can get here for a bundle user.
     */
    protected static void doUpdateWork(Intent intent) {

        if(IspManager.bundleUser) {
            IspManager.applyIspHosts();
        }

        lastUpdateTime = System.currentTimeMillis();

    }

    public static void applyHostConfig() {

        // Each category is applied on its own; a null or empty list keeps that category's array
        // and live host.
        if(MusicApplication.hostsData == null) {
            return;
        }

        // Built afresh on each call from only the categories applied now plus apiHe, so untouched
        // categories add nothing to the set passed on.
        Set<String> set = new HashSet<>();

        if(MusicApplication.hostsData.api != null && !MusicApplication.hostsData.api.isEmpty()) {
            // An exactly sized array is filled in list order, so the server's first host becomes
            // index 0 and the live host.
            apiHosts = new String[MusicApplication.hostsData.api.size()];
            MusicApplication.hostsData.api.toArray(apiHosts);
            // API, message, log and upload hosts pass through HostConfig.hostUrl; source and web
            // hosts are used raw.
            String host = HostConfig.hostUrl(apiHosts[0]);
            ApiClient.updateApiHost(host);
            addHostSuffixes(set, apiHosts);
        }

        if(MusicApplication.hostsData.source != null && !MusicApplication.hostsData.source.isEmpty()) {
            sourceHosts = new String[MusicApplication.hostsData.source.size()];
            MusicApplication.hostsData.source.toArray(sourceHosts);
            String host = sourceHosts[0];
            ItemCache.getInstance().setHost(host);
            addHostSuffixes(set, sourceHosts);
        }
        if(MusicApplication.hostsData.msg != null && !MusicApplication.hostsData.msg.isEmpty()) {
            msgHosts = new String[MusicApplication.hostsData.msg.size()];
            MusicApplication.hostsData.msg.toArray(msgHosts);
            String host = HostConfig.hostUrl(msgHosts[0]);
            ApiClient.updateMessageHost(host);
            addHostSuffixes(set, msgHosts);
        }
        if(MusicApplication.hostsData.log != null && !MusicApplication.hostsData.log.isEmpty()) {
            logHosts = new String[MusicApplication.hostsData.log.size()];
            MusicApplication.hostsData.log.toArray(logHosts);
            String host = HostConfig.hostUrl(logHosts[0]);
            ApiClient.updateLogHost(host);
            addHostSuffixes(set, logHosts);
        }
        if(MusicApplication.hostsData.upload != null && !MusicApplication.hostsData.upload.isEmpty()) {
            uploadHosts = new String[MusicApplication.hostsData.upload.size()];
            MusicApplication.hostsData.upload.toArray(uploadHosts);
            String host = HostConfig.hostUrl(uploadHosts[0]);
            ApiClient.updateUploadHost(host);
            addHostSuffixes(set, uploadHosts);
        }
        if(MusicApplication.hostsData.h5 != null && !MusicApplication.hostsData.h5.isEmpty()) {
            h5Hosts = new String[MusicApplication.hostsData.h5.size()];
            MusicApplication.hostsData.h5.toArray(h5Hosts);
            String host = h5Hosts[0];
            HostConfig.setWebDomain(host);
            addHostSuffixes(set, h5Hosts);
        }

        if(!TextUtils.isEmpty(MusicApplication.hostsData.apiHe)) {
            String host = "http://" + MusicApplication.hostsData.apiHe + "/";
            ApiClient.updateHeHost(host);
            String temp = MusicApplication.hostsData.apiHe;
            int index = temp.indexOf(".");
            set.add(temp.substring(index + 1));
        }


        SslHelper.setTrustedHosts(set);
    }
}
