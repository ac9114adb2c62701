/*
 * Retries a failing OkHttp call against the other hosts of the same host group until one answers
 * or the group runs out. intercept runs the call in a loop. An IOException, a null response or a
 * non-2xx response hands control to selectNextHost. On its first call, selectNextHost fills the
 * shared host list and RetryState from the group holding the current host. On each call it logs
 * the failure, drops the failed host and returns a copy of the request aimed at the next host,
 * with updated bp-phase and bp-isFinal headers. The list and RetryState are created fresh in each
 * intercept call.
 */
package net.landevex;

import android.text.TextUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Logger;
import com.obrerel.model.net.BaseHostsBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.host.DomainHostUpdater;
import app.isp.IspManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostFailoverInterceptor implements Interceptor {

    /**
     * Retry bookkeeping shared by one intercept call's selectNextHost calls: resolved marks that
     * the host list has been filled, attemptCount is the list size at fill time plus one, and
     * ispHost is the group's ISP host used for bundled ISP users.
     */
    public static class RetryState {
        public boolean resolved;
        public int attemptCount;
        public String ispHost;
    }

    /**
     * Builds the retry request for the next backup host, or returns null when no host is left.
     */
    Request selectNextHost(Response response, ArrayList<String> backupHosts, RetryState retryState, Request request, String responseMessage) {
        HttpUrl httpUrl = request.url();
        String originalHost = httpUrl.host();
        if (null == backupHosts) {
            return null;
        }
        // The body runs at most once per intercept call because resolved is set before any check,
        // so later calls go straight to logging and removal. A host in no known group leaves the
        // list empty and returns null, so such requests are never retried.
        while (!retryState.resolved) {
            retryState.resolved = true;

            List<String> apiHosts = Arrays.asList(DomainHostUpdater.apiHosts);
            if (apiHosts.contains(originalHost)) {
                // Only the config fetch path gets the API ISP host put ahead of the API group, so
                // its first retry goes to the ISP host: with group [a, b, c] and original host a
                // the list becomes [isp, a, b, c].
                if (TextUtils.equals("/BoomPlayer/confInfo/getConfs", httpUrl.url().getPath())) {
                    if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.apiIsp)) {
                        backupHosts.add(MusicApplication.hostsData.apiIsp);
                    } else {
                        backupHosts.add("api-isp.tunely-media.example");
                    }
                }

                backupHosts.addAll(apiHosts);
                // attemptCount minus the remaining list size gives the attempt number. With group
                // [a, b, c] and original host a, attemptCount is 4. Removing a leaves [b, c], so
                // the retry is phase 4 − 2 = 2. When b fails, [c] gives phase 3 with bp-isFinal 1.
                // When c fails, the empty list returns null.
                retryState.attemptCount = backupHosts.size() + 1;
                // The ISP host comes from the runtime host data when it holds a non-empty value
                // and otherwise from a fixed default; the groups below repeat this with their own
                // fields.
                if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.apiIsp)) {
                    retryState.ispHost = MusicApplication.hostsData.apiIsp;
                } else {
                    retryState.ispHost = "api-isp.tunely-media.example";
                }
                break;
            }
            List<String> uploadHosts = Arrays.asList(DomainHostUpdater.uploadHosts);
            if (uploadHosts.contains(originalHost)) {
                backupHosts.addAll(uploadHosts);
                retryState.attemptCount = backupHosts.size() + 1;
                if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.uploadIsp)) {
                    retryState.ispHost = MusicApplication.hostsData.uploadIsp;
                } else {
                    retryState.ispHost = "upload-isp.tunely-media.example";
                }
                break;
            }
            List<String> h5Hosts = Arrays.asList(DomainHostUpdater.h5Hosts);
            if (h5Hosts.contains(originalHost)) {
                backupHosts.addAll(h5Hosts);
                retryState.attemptCount = backupHosts.size() + 1;
                if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.h5Isp)) {
                    retryState.ispHost = MusicApplication.hostsData.h5Isp;
                } else {
                    retryState.ispHost = "www-isp.tunely.example";
                }
                break;
            }
            List<String> sourceHosts = Arrays.asList(DomainHostUpdater.sourceHosts);
            if (sourceHosts.contains(originalHost)) {
                backupHosts.addAll(sourceHosts);
                retryState.attemptCount = backupHosts.size() + 1;
                if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.sourceIsp)) {
                    retryState.ispHost = MusicApplication.hostsData.sourceIsp;
                } else {
                    retryState.ispHost = "source-isp.tunely-media.example";
                }
                break;
            }
            List<String> logHosts = Arrays.asList(DomainHostUpdater.logHosts);
            if (logHosts.contains(originalHost)) {
                backupHosts.addAll(logHosts);
                retryState.attemptCount = backupHosts.size() + 1;
                if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.logIsp)) {
                    retryState.ispHost = MusicApplication.hostsData.logIsp;
                } else {
                    retryState.ispHost = "log-isp.tunely-media.example";
                }
                break;
            }
            List<String> msgHosts = Arrays.asList(DomainHostUpdater.msgHosts);
            if (msgHosts.contains(originalHost)) {
                backupHosts.addAll(msgHosts);
                retryState.attemptCount = backupHosts.size() + 1;
                if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.msgIsp)) {
                    retryState.ispHost = MusicApplication.hostsData.msgIsp;
                } else {
                    retryState.ispHost = "msg-isp.tunely-media.example";
                }
                break;
            }
            if (backupHosts.isEmpty()) {
                return null;
            }
        }
        // The failure is reported only with a response or a non-empty message, and before the
        // failed host is removed, so the reported phase is the failed attempt's number and the
        // final flag is 1 when that host was the last in the list.
        if (null != response || !TextUtils.isEmpty(responseMessage)) {
            EvlEventFactory.sendApiFailLog(request.url().url().getPath(), originalHost, backupHosts.get(0), response == null ? 0 : response.code(), responseMessage, request.header("bp-traceId"), retryState.attemptCount - backupHosts.size(), backupHosts.size() == 1 ? 1 : 0);
        }
        // Only the first occurrence of the failed host is removed; the next target is the head of
        // the list, so hosts are tried in group order.
        backupHosts.remove(originalHost);
        if (backupHosts.isEmpty()) {
            return null;
        } else {
            // For bundled ISP users the retry goes straight to the ISP host and the list is
            // cleared, so the headers below see an empty list: bp-phase equals attemptCount and
            // bp-isFinal is 0.
            if (IspManager.bundleUser && !TextUtils.isEmpty(retryState.ispHost)) {
                httpUrl = httpUrl.newBuilder()
                        .host(retryState.ispHost)
                        .build();
                backupHosts.clear();
            } else {
                httpUrl = httpUrl.newBuilder()
                        .host(backupHosts.get(0))
                        .build();
            }

            // Each header is removed before being added so the retry carries exactly one value,
            // replacing the previous attempt's.
            return request.newBuilder()
                    .url(httpUrl)
                    .removeHeader("bp-phase")
                    .addHeader("bp-phase", (retryState.attemptCount - backupHosts.size()) + "")
                    .removeHeader("bp-isFinal")
                    .addHeader("bp-isFinal", (backupHosts.size() == 1 ? 1 : 0) + "")
                    .build();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Bundled ISP users get a single attempt with no failover.
        if (IspManager.bundleUser) {
            return chain.proceed(request);
        }

        // An empty list and an unresolved state make the first failure fill the list from the
        // request's host group.
        ArrayList<String> hosts = new ArrayList<>();
        RetryState retryState = new RetryState();
        retryState.resolved = false;

        while (true) {
            Response response = null;
            try {
                Logger.log("BpRetry", "url = " + request.url().url().toString());
                // costTime covers only this attempt's chain.proceed, not earlier failed attempts.
                long time = System.currentTimeMillis();
                response = chain.proceed(request);
                long costTime = System.currentTimeMillis() - time;
                if (null != response && response.isSuccessful()) {
                    // Success timing is logged only for this fixed set of path suffixes, with the
                    // trace and phase headers of the attempt that succeeded.
                    if (request.url().url().getPath().endsWith("BoomPlayer/search/getPickKeyWordsList")
                            || request.url().url().getPath().endsWith("BoomPlayer/search/topMusics")
                            || request.url().url().getPath().endsWith("BoomPlayer/search/topArtists")
                            || request.url().url().getPath().endsWith("BoomPlayer/trending/getHome")
                            || request.url().url().getPath().endsWith("BoomPlayer/trending/getSongsTags")
                            || request.url().url().getPath().endsWith("BoomPlayer/trending/getArtistAlbums")
                            || request.url().url().getPath().endsWith("BoomPlayer/points/account/listRecommendProducts")
                            || request.url().url().getPath().endsWith("BoomPlayer/points/account/getUserPointDetail")
                            || request.url().url().getPath().endsWith("BoomPlayer/points/account/listRecommendTasks")
                            || request.url().url().getPath().endsWith("BoomPlayer/auth/encrypt/emailLogin")
                            || request.url().url().getPath().endsWith("room/create")
                            || request.url().url().getPath().endsWith("room/page-hot-room")
                            || request.url().url().getPath().endsWith("user/registered-im-token")
                    ) {
                        EvlEventFactory.sendApiSuccessLog(request.url().url().getPath(), request.header("bp-traceId"), request.header("bp-phase"), costTime, response.protocol().name());
                    }
                }
            } catch (IOException e) {
                // After an I/O failure response is still null; with no host left the original
                // exception is rethrown, otherwise the loop retries with the new request.
                if (null == (request = this.selectNextHost(response, hosts, retryState, request, e.getMessage()))) {
                    throw e;
                }
                continue;
            }
            if (null != response) {
                Logger.log("dev protocol = " + response.protocol().name() + " , url = " + request.url().url().toString());
                // A non-2xx response is closed before a retry so its connection is released; with
                // no host left it is returned unclosed as the final answer.
                if (!response.isSuccessful()) {
                    if (null != (request = this.selectNextHost(response, hosts, retryState, request, ""))) {
                        response.close();
                        continue;
                    }
                }
            } else {
                // A null response is handled like a failure, but with an empty message nothing is
                // logged for it.
                if (null != (request = this.selectNextHost(response, hosts, retryState, request, ""))) {
                    continue;
                }
            }
            return response;
        }
    }
}
