/*
 * Builds and caches the app's HTTP stack. createHttpClient assembles an OkHttp client with custom
 * DNS, a chain of interceptors, TLS settings and optional Cronet transport. The build methods wrap
 * one of two clients in one Retrofit per host taken from HostConfig. Service getters create each
 * API proxy once and keep it in a static field, and the main and user services share one Retrofit.
 * Host updates and resetApis drop the cached Retrofits, so the next build reads the current
 * HostConfig values and the services are recreated from it.
 */
package app.net;

import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.network.dns.BpDnsResolver;
import com.obrerel.storage.cache.ItemCache;
import com.google.android.gms.net.CronetProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.net.cronet.okhttptransport.CronetInterceptor;

import java.util.concurrent.TimeUnit;

import app.network.GsonConverterFactory2;
import app.network.ResponseCodeInterceptor;
import app.network.SslHelper;

import net.landevex.HostFailoverInterceptor;
import net.landevex.ParamsInterceptor;
import net.landevex.SignatureInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.chromium.net.CronetEngine;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * API client — Retrofit service builders, OkHttp client creation,
 * and Cronet transport management.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Build OkHttp clients, optionally with the Cronet interceptor
 *   <li>Expose cached Retrofit service instances (mainApi, userApi, etc.)
 *   <li>Rebuild Retrofit instances on host change
 *   <li>Reset all API instances
 *   <li>Manage Cronet enable/disable lifecycle
 * </ul>
 */
public class ApiClient {

    /**
     * Cached service proxies, filled lazily by the getters and replaced whenever their Retrofit is
     * rebuilt; a proxy keeps calling the base URL of the Retrofit that created it.
     */
    private static MainApiService mainApi;
    private static UserApi userApi;
    private static UploadApi uploadApi;
    private static LogUploadApi logApi;
    private static MessageApi messageApi;
    private static HeInfoApi heInfoApi;

    /**
     * One Retrofit per host, built once and reused until resetApis or a host update sets it to
     * null.
     */
    private static Retrofit apiRetrofit;
    private static Retrofit logRetrofit;
    private static Retrofit messageRetrofit;
    private static Retrofit heRetrofit;
    private static Retrofit apiRetrofitBackup;
    private static Retrofit uploadRetrofit;

    /**
     * httpClient backs the main, he, log and message Retrofits with 10-second timeouts;
     * uploadHttpClient backs only uploads, with 60-second timeouts.
     */
    private static OkHttpClient httpClient;
    private static OkHttpClient uploadHttpClient;

    /**
     * Cronet switch. When true, OkHttp clients built afterwards add the
     * Cronet interceptor.
     */
    public static boolean cronetEnabled = false;

    /**
     * Created lazily by the first Cronet-enabled createHttpClient call and shared by every client
     * built after it; shut down and cleared when Cronet is disabled.
     */
    private static CronetEngine cronetEngine;

    /**
     * Timeouts are in seconds. OkHttp runs application interceptors in the order they are added,
     * so a request passes the params, response code, signature and host failover interceptors in
     * turn, then the Cronet one last when it is enabled.
     */
    private static OkHttpClient createHttpClient(int timeoutRead, int timeoutWrite, int timeoutConnect) {
        // With OkHttp's silent retry turned off, connection failures reach the interceptors and
        // callers directly.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(new BpDnsResolver())
                .retryOnConnectionFailure(false)
                .readTimeout(timeoutRead, TimeUnit.SECONDS)
                .writeTimeout(timeoutWrite, TimeUnit.SECONDS)
                .connectTimeout(timeoutConnect, TimeUnit.SECONDS)
                .addInterceptor(new ParamsInterceptor());

        ResponseCodeInterceptor responseCodeInterceptor = new ResponseCodeInterceptor();
        builder.addInterceptor(responseCodeInterceptor);

        SignatureInterceptor signatureInterceptor = new SignatureInterceptor();
        builder.addInterceptor(signatureInterceptor);

        HostFailoverInterceptor hostFailInterceptor = new HostFailoverInterceptor();
        builder.addInterceptor(hostFailInterceptor);

        builder.sslSocketFactory(SslHelper.createSocketFactory(), SslHelper.createTrustManager());
        builder.hostnameVerifier(new SslHelper.HostVerifier());

        // The flag is read only at build time, so an existing client keeps or lacks Cronet until
        // it is replaced.
        if (cronetEnabled) {
            try {
                if (cronetEngine == null) {
                    cronetEngine = new CronetEngine.Builder(MusicApplication.getAppContext()).build();
                }
                Interceptor interceptor = CronetInterceptor.newBuilder(cronetEngine).build();
                builder.addInterceptor(interceptor);
            } catch (Throwable t) {
                // If the engine or interceptor cannot be created, Cronet is switched off for all
                // later builds and this client is built without it; cronetEngine stays null if its
                // build threw.
                cronetEnabled = false;
            }
        }

        return builder.build();
    }

    /**
     * Lazily creates the main service from the main-host Retrofit; later calls return the same
     * proxy.
     */
    public static MainApiService getMainApi() {
        if (mainApi == null) {
            mainApi = buildApiRetrofit().create(MainApiService.class);
        }
        return mainApi;
    }

    public static HeInfoApi getHeInfoApi() {
        if (heInfoApi == null) {
            heInfoApi = buildHeRetrofit().create(HeInfoApi.class);
        }
        return heInfoApi;
    }

    public static LogUploadApi getLogApi() {
        if (logApi == null) {
            logApi = buildLogRetrofit().create(LogUploadApi.class);
        }
        return logApi;
    }
    public static MessageApi getMessageApi() {
        if (messageApi == null) {
            messageApi = buildMessageRetrofit().create(MessageApi.class);
        }
        return messageApi;
    }

    public static UserApi getUserApi() {
        if (userApi == null) {
            userApi = buildApiRetrofit().create(UserApi.class);
        }
        return userApi;
    }

    public static UploadApi getUploadApi() {
        if (uploadApi == null) {
            uploadApi = buildUploadRetrofit().create(UploadApi.class);
        }
        return uploadApi;
    }

    /**
     * @return the main api retrofit.
     */
    public static Retrofit getApiRetrofit() {
        // Null until buildApiRetrofit or rebuildApiRetrofit has run; this getter never builds.
        return apiRetrofit;
    }

    /**
     * Builds the main-host Retrofit once, creating the shared 10-second client if needed. An empty
     * apiHost triggers HostConfig.initHosts, which reapplies the stored environment and so
     * overwrites every host field, not just this one.
     */
    protected static Retrofit buildApiRetrofit() {
        if (apiRetrofit == null) {
            if (httpClient == null) {
                httpClient = ApiClient.createHttpClient(10, 10, 10);
            }
            if (TextUtils.isEmpty(HostConfig.apiHost)) {
                HostConfig.initHosts();
            }
            apiRetrofit = new Retrofit.Builder()
                    .baseUrl(HostConfig.apiHost)
                    .addConverterFactory(GsonConverterFactory2.createDefault())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return apiRetrofit;
    }

    /**
     * Always builds a new Retrofit on the existing shared client, ignoring the cache, and stores
     * the host in HostConfig so later builds keep it. Services made from the previous Retrofit
     * keep the old URL until recreated, as updateApiHost does.
     */
    protected static Retrofit rebuildApiRetrofit(String apiHost) {
        if (httpClient == null) {
            httpClient = ApiClient.createHttpClient(10, 10, 10);
        }
        HostConfig.apiHost = apiHost;
        apiRetrofit = new Retrofit.Builder()
                .baseUrl(HostConfig.apiHost)
                .addConverterFactory(GsonConverterFactory2.createDefault())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
        return apiRetrofit;
    }

    protected static Retrofit buildHeRetrofit() {
        if (heRetrofit == null) {
            if (httpClient == null) {
                httpClient = ApiClient.createHttpClient(10, 10, 10);
            }
            if (TextUtils.isEmpty(HostConfig.heHost)) {
                HostConfig.initHosts();
            }
            heRetrofit = new Retrofit.Builder()
                    .baseUrl(HostConfig.heHost)
                    .addConverterFactory(GsonConverterFactory2.createDefault())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return heRetrofit;
    }

    protected static Retrofit buildLogRetrofit() {
        if (logRetrofit == null) {
            if (httpClient == null) {
                httpClient = ApiClient.createHttpClient(10, 10, 10);
            }
            if (TextUtils.isEmpty(HostConfig.logHost)) {
                HostConfig.initHosts();
            }
            logRetrofit = new Retrofit.Builder()
                    .baseUrl(HostConfig.logHost)
                    .addConverterFactory(GsonConverterFactory2.createDefault())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return logRetrofit;
    }
    protected static Retrofit buildMessageRetrofit() {
        if (messageRetrofit == null) {
            if (httpClient == null) {
                httpClient = ApiClient.createHttpClient(10, 10, 10);
            }
            if (TextUtils.isEmpty(HostConfig.msgHost)) {
                HostConfig.initHosts();
            }
            messageRetrofit = new Retrofit.Builder()
                    .baseUrl(HostConfig.msgHost)
                    .addConverterFactory(GsonConverterFactory2.createDefault())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return messageRetrofit;
    }

    /**
     * Upload counterpart of buildApiRetrofit: it creates or reuses the separate 60-second client,
     * so uploads do not share the shorter main timeouts.
     */
    protected static Retrofit buildUploadRetrofit() {
        if (uploadRetrofit == null) {
            if (uploadHttpClient == null) {
                uploadHttpClient = ApiClient.createHttpClient(60, 60, 60);
            }
            if (TextUtils.isEmpty(HostConfig.uploadHost)) {
                HostConfig.initHosts();
            }
            uploadRetrofit = new Retrofit.Builder()
                    .baseUrl(HostConfig.uploadHost)
                    .addConverterFactory(GsonConverterFactory2.createDefault())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(uploadHttpClient)
                    .build();
        }
        return uploadRetrofit;
    }

    /**
     * Unlike rebuildApiRetrofit, this also replaces the upload client, so the new Retrofit gets a
     * client built with the current cronetEnabled value.
     */
    protected static Retrofit rebuildUploadRetrofit(String uploadHost) {
        uploadHttpClient = ApiClient.createHttpClient(60, 60, 60);
        HostConfig.uploadHost = uploadHost;
        uploadRetrofit = new Retrofit.Builder()
                .baseUrl(HostConfig.uploadHost)
                .addConverterFactory(GsonConverterFactory2.createDefault())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(uploadHttpClient)
                .build();
        return uploadRetrofit;
    }

    /**
     * Completion callback of the provider install started by setCronetEnabled. On success both
     * clients are dropped before resetApis, because resetApis clears only the upload client;
     * otherwise the main, he, log and message Retrofits would reuse the client built without
     * Cronet.
     */
    private static void onCronetInstalled(Task<Void> task) {
        if (task.isSuccessful()) {
            cronetEnabled = true;
            ApiClient.httpClient = null;
            uploadHttpClient = null;
            resetApis();
        } else {
            cronetEnabled = false;
        }
    }

    /**
     * Clears the cached Retrofit instances and the upload client,
     * then rebuilds every API instance.
     */
    public static void resetApis() {
        ItemCache.getInstance().updateDataVersion(0, "");

        // httpClient is kept, so the shared client survives a reset unless the caller has already
        // nulled it, as onCronetInstalled and setCronetEnabled do.
        uploadHttpClient = null;
        ApiClient.apiRetrofit = null;
        logRetrofit = null;
        messageRetrofit = null;
        heRetrofit = null;
        ApiClient.apiRetrofitBackup = null;
        uploadRetrofit = null;
        // Each build call now finds its Retrofit null and rebuilds it from the current HostConfig
        // host; the second buildApiRetrofit call reuses the instance just made.
        mainApi = ApiClient.buildApiRetrofit().create(MainApiService.class);
        userApi = ApiClient.buildApiRetrofit().create(UserApi.class);
        uploadApi = ApiClient.buildUploadRetrofit().create(UploadApi.class);
        logApi = ApiClient.buildLogRetrofit().create(LogUploadApi.class);
        messageApi = ApiClient.buildMessageRetrofit().create(MessageApi.class);
        heInfoApi = ApiClient.buildHeRetrofit().create(HeInfoApi.class);

    }


    /**
     * Switch he host
     *
     * @param host host url
     */
    public static void updateHeHost(String host) {
        // The host must be a base URL Retrofit accepts, such as one from HostConfig.hostUrl with
        // its trailing slash. Nulling the Retrofit makes buildHeRetrofit use the new host; an
        // empty host instead makes that method call initHosts, restoring the environment defaults.
        // The log and message updates below follow the same steps.
        HostConfig.heHost = host;
        heRetrofit = null;
        heInfoApi = ApiClient.buildHeRetrofit().create(HeInfoApi.class);
    }

    /**
     * Switch log host
     * @param host host url
     */
    public static void updateLogHost(String host) {
        HostConfig.logHost = host;
        logRetrofit = null;
        logApi = ApiClient.buildLogRetrofit().create(LogUploadApi.class);
    }

    /**
     * Switch message host
     * @param host host url
     */
    public static void updateMessageHost(String host) {
        HostConfig.msgHost = host;
        messageRetrofit = null;
        messageApi = ApiClient.buildMessageRetrofit().create(MessageApi.class);
    }

    public static void updateUploadHost(String host) {
        ItemCache.getInstance().updateDataVersion(0, "");
        uploadApi = ApiClient.rebuildUploadRetrofit(host).create(UploadApi.class);
    }

    /**
     * Both main-host services are recreated so neither keeps calling the previous base URL; the
     * user service gets the Retrofit made by the second rebuild call.
     */
    public static void updateApiHost(String host) {
        ItemCache.getInstance().updateDataVersion(0, "");
        mainApi = ApiClient.rebuildApiRetrofit(host).create(MainApiService.class);
        userApi = ApiClient.rebuildApiRetrofit(host).create(UserApi.class);
    }

    /**
     * Enable or disable Cronet transport.
     * When enabling, installs the Cronet provider asynchronously.
     * When disabling, shuts down the engine and resets all API instances.
     * No-op if the state is already the requested one.
     */
    public static void setCronetEnabled(boolean enabled) {
        if (ApiClient.cronetEnabled == enabled) return;
        if (!enabled) {
            // The flag is cleared first so clients rebuilt by resetApis leave out the Cronet
            // interceptor; httpClient is cleared because resetApis would otherwise keep the
            // Cronet-enabled one.
            ApiClient.cronetEnabled = false;
            if (cronetEngine != null) cronetEngine.shutdown();
            ApiClient.httpClient = null;
            uploadHttpClient = null;
            resetApis();
            // Cleared after the reset; with the flag off, no build inside resetApis touches the
            // engine, and a later enable creates a fresh one.
            cronetEngine = null;
            return;
        }
        // Installation is asynchronous and the flag stays false until onCronetInstalled sees a
        // successful task, so clients built in between have no Cronet.
        CronetProviderInstaller.installProvider(MusicApplication.getInstance())
                .addOnCompleteListener(task -> onCronetInstalled(task));
    }
}
