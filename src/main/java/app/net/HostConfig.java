/*
 * Holds the process-wide host and URL fields that ApiClient reads when it builds Retrofits. A
 * static initializer runs initHosts on first use of the class; it picks an environment and calls
 * applyEnvironment. That method persists the choice, fills the fields from a per-environment
 * table, then hands stored host data to IspManager or DomainHostUpdater. switchEnvironment adds
 * ApiClient.resetApis so cached Retrofits follow the new hosts, while setWebDomain repoints only
 * the web URLs.
 */
package app.net;

import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;

import prefs.PreferenceUtils;

/**
 * Hosts configuration and switching.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Store current environment
 *   <li>Define hosts and urls per environment
 *   <li>Switch between environments at runtime
 *   <li>Apply stored hosts from PreferenceUtils to MusicApplication.hostsData
 * </ul>
 */
public class HostConfig {

    /**
     * 0: production; 1, 2: test; 3: pre-release
     */
    public static int environment;

    /**
     * Set by initHosts before the environment is chosen.
     */
    public static String buildType;

    /** Main api host */
    public static String apiHost;

    /** Log upload host */
    public static String logHost;

    /** Message host */
    public static String msgHost;

    /** He info request host */
    public static String heHost;

    /** Crawl host */
    public static String crawlHost;

    /**
     * Gets the same URL as liveHost in production and a different one in pre-release.
     */
    public static String testLiveHost;

    public static String sourceHost;

    /**
     * Assigned the same value as sourceHost in every environment case.
     */
    public static String sourceHostAlt;

    public static String b2kbpSourceHost;

    /** Upload host */
    public static String uploadHost;

    /** Web host */
    public static String webHost;

    /** Live api host */
    public static String liveHost;

    public static String artistUrl;

    public static String activityUrl;

    public static String pointsMallUrl;

    /**
     * Has no trailing slash; the derived URLs append paths that start with "/".
     */
    public static String webBaseUrl;

    /** Built from webBaseUrl */
    public static String adUrl;

    public static String pixelUrl;

    static {
        // Runs once, when the class is first initialized, so the host fields are filled before any
        // of them is read through this class.
        initHosts();
    }

    /**
     * Reads the stored environment; release builds always use production.
     */
    public static void initHosts() {
        // -1 is the default when nothing is stored under "api_key".
        int key = PreferenceUtils.getInt("api_key", -1);
        buildType = "release";

        int env;
        // With buildType set to "release" just above, env is 0; the other branches map a missing
        // key to 1 for beta or debug builds and otherwise use the stored value.
        if ("release".equals(buildType)) {
            env = 0;
        } else if (key == -1 && ("beta".equals(buildType) || "debug".equals(buildType))) {
            env = 1;
        } else {
            env = key;
        }
        applyEnvironment(env);
    }

    /** Applies the environment and rebuilds all API instances. */
    public static void switchEnvironment(int value) {
        // applyEnvironment alone only changes the fields; without the reset, cached Retrofits and
        // services keep their old base URLs.
        applyEnvironment(value);
        ApiClient.resetApis();
    }

    public static void applyEnvironment(int env) {
        environment = env;
        // The value is stored before the switch, so any int is persisted; one outside 0 to 3
        // matches no case and leaves every host field as it was, e.g. applyEnvironment(5) stores 5
        // and changes no URL.
        PreferenceUtils.putInt("api_key", environment);
        switch (environment) {
            case 0://PRD
                HostConfig.apiHost = "https://api.streamhost.example/";
                HostConfig.sourceHost = "https://source.streamhost.example/";
                HostConfig.sourceHostAlt = "https://source.streamhost.example/";
                HostConfig.uploadHost = "https://upload.streamhost.example/";
                HostConfig.webHost = "https://www.webportal.example";
                HostConfig.artistUrl = "https://www.webportal.example/ForArtist/";
                HostConfig.pointsMallUrl = "https://www.webportal.example/PointsMall/";
                HostConfig.activityUrl = "https://www.webportal.example/activity/boomsing";
                HostConfig.b2kbpSourceHost = "https://source-b2kbp.streamhost.example";
                HostConfig.webBaseUrl = "https://www.webportal.example";

                // Built from webBaseUrl, which each case assigns first.
                HostConfig.adUrl = webBaseUrl + "/Ad/?bp_noc=1";
                HostConfig.pixelUrl = "https://www.webportal.example/Ad/one-px.html?bp_noc=1";

                HostConfig.liveHost = "https://api-live.streamhost.example/";
                HostConfig.testLiveHost = "https://api-live.streamhost.example/";

                HostConfig.logHost = "https://log.streamhost.example/";

                HostConfig.msgHost = "https://msg.streamhost.example/";
                HostConfig.heHost = "http://api-he.streamhost.example/";
                HostConfig.crawlHost = "https://crawl.streamhost.example/";
                break;
            case 3://PRE
                HostConfig.apiHost = "https://api-pre.streamhost.example";
                HostConfig.sourceHost = "https://source.streamhost.example/";
                HostConfig.sourceHostAlt = "https://source.streamhost.example/";
                HostConfig.uploadHost = "https://upload.streamhost.example/";
                HostConfig.webHost = "https://www.webportal.example";
                HostConfig.artistUrl = "https://www.webportal.example/ForArtist/";
                HostConfig.pointsMallUrl = "https://www.webportal.example/PointsMall/";
                HostConfig.activityUrl = "https://www.webportal.example/activity/boomsing";
                HostConfig.b2kbpSourceHost = "https://source-b2kbp.streamhost.example";
                HostConfig.webBaseUrl = "https://www.webportal.example";

                HostConfig.adUrl = webBaseUrl + "/Ad/?bp_noc=1";
                HostConfig.pixelUrl = "https://www.webportal.example/Ad/one-px.html?bp_noc=1";

                HostConfig.testLiveHost = "https://test-api-live.streamhost.example/";
                HostConfig.liveHost = "https://api-live.streamhost.example/";

                HostConfig.logHost = "https://log.streamhost.example/";

                HostConfig.msgHost = "https://msg.streamhost.example/";
                HostConfig.heHost = "http://api-he.streamhost.example/";
                HostConfig.crawlHost = "https://crawl.streamhost.example/";
                break;
            case 1:
            case 2:
                HostConfig.apiHost = "https://test-api.streamhost.example/";
                HostConfig.sourceHost = "https://testsource.streamhost.example/";
                HostConfig.sourceHostAlt = "https://testsource.streamhost.example/";
                HostConfig.uploadHost = "https://test.streamhost.example/";
                HostConfig.webHost = "https://test.webportal.example";
                HostConfig.artistUrl = "https://test.webportal.example/ForArtist/";
                HostConfig.pointsMallUrl = "https://test.webportal.example/PointsMall/";
                HostConfig.activityUrl = "https://www.webportal.example/activity/boomsing";
                HostConfig.b2kbpSourceHost = "http://testsource-b2kbp.streamhost.example/";
                HostConfig.webBaseUrl = "https://test.webportal.example";

                HostConfig.adUrl = webBaseUrl + "/Ad/?bp_noc=1";
                HostConfig.pixelUrl = "https://test.webportal.example/Ad/one-px.html?bp_noc=1";

                HostConfig.testLiveHost = "https://test-api-live.streamhost.example/";
                HostConfig.liveHost = "https://test-api-live.streamhost.example/";

                HostConfig.logHost = "https://test-log.streamhost.example/";

                HostConfig.msgHost = "https://test-msg.streamhost.example/";
                HostConfig.heHost = "http://api-he.streamhost.example/";
                HostConfig.crawlHost = "https://crawl-test.streamhost.example/";
                break;
        }
        // Runs after the per-environment values on every call, so stored host data is reapplied
        // after each environment switch. Gson throws JsonSyntaxException if the stored text is not
        // valid JSON for the target type.
        String hostsDataJson = PreferenceUtils.getString("baseconfig_hosts", "");
        if (!TextUtils.isEmpty(hostsDataJson)) {
            MusicApplication.hostsData = new com.google.gson.Gson().fromJson(hostsDataJson, com.obrerel.model.net.BaseHostsBean.Data.class);
            if (app.isp.IspManager.bundleUser) {
                app.isp.IspManager.applyIspHosts();
            } else {
                app.host.DomainHostUpdater.applyHostConfig();
            }
        }
    }

    /**
     * The base url of a stored host: "https://host/", or the host as it is (plus "/") when it
     * names its scheme, as "http://127.0.0.1:8080" does for a server on this machine.
     */
    public static String hostUrl(String host) {
        return host.contains("://") ? host + "/" : "https://" + host + "/";
    }

    /** Update all web-related URLs for the given domain */
    public static void setWebDomain(String domain) {
        HostConfig.artistUrl = "https://" + domain + "/ForArtist/";
        HostConfig.pointsMallUrl = "https://" + domain + "/PointsMall/";
        HostConfig.activityUrl = "https://" + domain + "/activity/boomsing";
        HostConfig.webBaseUrl = "https://" + domain;
        // These derived URLs read webBaseUrl, so it must be assigned before them.
        HostConfig.adUrl = webBaseUrl + "/Ad/?bp_noc=1";
        HostConfig.pixelUrl = webBaseUrl + "/Ad/one-px.html?bp_noc=1";
        com.obrerel.biz.privacy.PrivacyLinks.EULA_URL = webBaseUrl + "/eula";
        com.obrerel.biz.privacy.PrivacyLinks.PRIVACY_URL = webBaseUrl + "/privacy-policy";
    }
}
