/*
 * Decides whether the device belongs to a bundle user and, if so, switches the app's service hosts
 * to ISP variants. checkBundleUser asks the server only when ispMode is 1, and never on Wi-Fi in
 * environment 0. A true answer sets bundleUser and calls applyIspHosts, which takes hosts from
 * MusicApplication.hostsData or fixed fallbacks and pushes them into ApiClient, ItemCache and
 * HostConfig. toIspUrl rewrites the host of a single URL in the same way. All state is static, and
 * loadingIsp keeps at most one query in flight.
 */
package app.isp;

import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.HelInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.AppUtils3;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.net.HostConfig;
import app.network.SslHelper;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;

public class IspManager {
    //0--no 1--yes
    public static int ispMode;
    /**
     * Tested and set under the class lock; cleared on both the success and the failure path.
     */
    private static volatile boolean loadingIsp;
    /**
     * Written from the io thread in checkBundleUser; reset to false whenever the check is skipped.
     */
    public static boolean bundleUser;

    /**
     * Swaps the host only when it exactly equals the main host for the current environment,
     * keeping path and query. Any other host comes back unchanged, as does a url HttpUrl cannot
     * parse, since parse then returns null and the exception is caught.
     */
    public static String toIspUrl(String url) {
        try {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            HttpUrl.Builder builder = parsedUrl.newBuilder();
            if (HostConfig.environment == 0) {
                if (TextUtils.equals("www.streamsite.example", parsedUrl.host())) {
                    return builder.host("www-isp.streamsite.example").toString();
                }
            } else {
                if (TextUtils.equals("test.streamsite.example", parsedUrl.host())) {
                    return builder.host("test-isp.streamsite.example").toString();
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    public static void checkBundleUser() {
        // An ispMode other than 1, or Wi-Fi in environment 0, skips the query and resets
        // bundleUser to false.
        if (ispMode != 1 || (HostConfig.environment == 0 && AppUtils3.isWifi())) {
            bundleUser = false;
            return;
        }
        Observable<BaseBean<HelInfoBean>> observable;
        // Environment 0 queries the HeInfo API; any other value uses the main API.
        if (HostConfig.environment != 0) {
            observable = ApiClient.getMainApi().getHelInfo(1);
        } else {
            observable = ApiClient.getHeInfoApi().getHeInfo(1);
        }
        // The flag is tested and set together under the lock, so two concurrent calls cannot both
        // subscribe. The observable above is built either way, but only the first call subscribes.
        synchronized (IspManager.class) {
            if (loadingIsp) {
                return;
            }
            loadingIsp = true;
        }
        observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ErrorObserver<BaseBean<HelInfoBean>>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Clearing the flag on failure lets a later call retry.
                        loadingIsp = false;
                    }

                    @Override
                    protected void onData(BaseBean<HelInfoBean> baseBean) {
                        // A null body or data leaves bundleUser as it was. A false answer sets it
                        // false without touching hosts, so hosts switched earlier stay switched.
                        if (baseBean != null && baseBean.getData() != null) {
                            boolean isBundle = baseBean.getData().isBundleUser();
                            bundleUser = isBundle;
                            if (isBundle) {
                                applyIspHosts();
                            }
                        }
                        loadingIsp = false;
                    }
                });
    }

    // Points every service host at its ISP variant and registers the ISP domains
    public static void applyIspHosts() {
        // With hostsData, each non-empty field is used and an empty one falls back to a fixed ISP
        // host, whatever HostConfig.environment is. Without hostsData, a fixed set for the current
        // environment is used.
        if (MusicApplication.hostsData != null) {
            // Gathers the parent domain of each host taken from hostsData; hosts from the
            // fallbacks are not added, and duplicates collapse in the set.
            Set<String> hosts = new HashSet<>();
            if (!TextUtils.isEmpty(MusicApplication.hostsData.apiIsp)) {
                ApiClient.updateApiHost("https://" + MusicApplication.hostsData.apiIsp + "/");
                // The domain is everything after the first dot, so a.b.c gives b.c. A host with no
                // dot makes indexOf return -1, so the whole host is kept.
                String domain = MusicApplication.hostsData.apiIsp.substring(MusicApplication.hostsData.apiIsp.indexOf(".") + 1);
                hosts.add(domain);
            } else {
                ApiClient.updateApiHost("https://api-isp.streamservice.example/");
            }
            if (!TextUtils.isEmpty(MusicApplication.hostsData.sourceIsp)) {
                ItemCache.getInstance().setHost(MusicApplication.hostsData.sourceIsp);
                String domain = MusicApplication.hostsData.sourceIsp.substring(MusicApplication.hostsData.sourceIsp.indexOf(".") + 1);
                hosts.add(domain);
            } else {
                ItemCache.getInstance().setHost("source-isp.streamservice.example");
            }
            if (!TextUtils.isEmpty(MusicApplication.hostsData.uploadIsp)) {
                ApiClient.updateUploadHost("https://" + MusicApplication.hostsData.uploadIsp + "/");
                String domain = MusicApplication.hostsData.uploadIsp.substring(MusicApplication.hostsData.uploadIsp.indexOf(".") + 1);
                hosts.add(domain);
            } else {
                ApiClient.updateUploadHost("https://upload-isp.streamservice.example/");
            }
            if (!TextUtils.isEmpty(MusicApplication.hostsData.h5Isp)) {
                HostConfig.setWebDomain(MusicApplication.hostsData.h5Isp);
                String domain = MusicApplication.hostsData.h5Isp.substring(MusicApplication.hostsData.h5Isp.indexOf(".") + 1);
                hosts.add(domain);
            } else {
                HostConfig.setWebDomain("www-isp.streamsite.example");
            }
            if (!TextUtils.isEmpty(MusicApplication.hostsData.logIsp)) {
                ApiClient.updateLogHost("https://" + MusicApplication.hostsData.logIsp + "/");
                String domain = MusicApplication.hostsData.logIsp.substring(MusicApplication.hostsData.logIsp.indexOf(".") + 1);
                hosts.add(domain);
            } else {
                ApiClient.updateLogHost("https://log-isp.streamservice.example/");
            }
            if (!TextUtils.isEmpty(MusicApplication.hostsData.msgIsp)) {
                ApiClient.updateMessageHost("https://" + MusicApplication.hostsData.msgIsp + "/");
                String domain = MusicApplication.hostsData.msgIsp.substring(MusicApplication.hostsData.msgIsp.indexOf(".") + 1);
                hosts.add(domain);
            } else {
                ApiClient.updateMessageHost("https://msg-isp.streamservice.example/");
            }
            // With every field empty an empty set is passed; the branch taken when hostsData is
            // null never calls SslHelper.
            SslHelper.setTrustedHosts(hosts);
        } else {
            // Environment 0 gets one fixed host set and any other value gets the test set.
            if (HostConfig.environment == 0) {
                ApiClient.updateApiHost("https://api-isp.streamservice.example/");
                ItemCache.getInstance().setHost("source-isp.streamservice.example");
                ApiClient.updateUploadHost("https://upload-isp.streamservice.example/");
                HostConfig.setWebDomain("www-isp.streamsite.example");
                ApiClient.updateLogHost("https://log-isp.streamservice.example/");
                ApiClient.updateMessageHost("https://msg-isp.streamservice.example/");
            } else {
                ApiClient.updateApiHost("https://test-api-isp.streamservice.example/");
                ItemCache.getInstance().setHost("testsource-isp.streamservice.example");
                ApiClient.updateUploadHost("https://test-api.streamservice.example/");
                HostConfig.setWebDomain("test-isp.streamsite.example");
                ApiClient.updateLogHost("https://test-log-isp.streamservice.example/");
                ApiClient.updateMessageHost("https://test-msg-isp.streamservice.example/");
            }
        }
    }
}
