/*
 * Builds a fresh OkHttpClient and Retrofit instance for each DownloadService request, because the
 * progress listener is bound into the client's first interceptor. Responses pass back through the
 * interceptors in the reverse order of adding, so ProgressInterceptor, added first, wraps the body
 * last and sees what the later interceptors return.
 */
package app.download;

import java.util.concurrent.TimeUnit;

import com.obrerel.common.network.dns.BpDnsResolver;

import net.landevex.ParamsInterceptor;
import net.landevex.HostFailoverInterceptor;

import app.network.ResponseCodeInterceptor;

import app.net.HostConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建Retrofit的工厂类
 */
public class RetrofitFactory {
    private static OkHttpClient createClient(ProgressListener progressListener) {
        // Connection failures are not retried automatically, and connect, read and write each time
        // out after 60 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(new BpDnsResolver()).retryOnConnectionFailure(false)//对失败重连禁止
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new ProgressInterceptor(progressListener));
                builder.addInterceptor(new ResponseCodeInterceptor());
                builder. addInterceptor(new ParamsInterceptor());
        HostFailoverInterceptor hostFailoverInterceptor = new HostFailoverInterceptor();
        builder. addInterceptor(hostFailoverInterceptor);
        return builder.build();
    }

    /**
     * 创建下载用的Service
     */
    public static DownloadService createService(ProgressListener progressListener) {
        return createRetrofit(progressListener).create(DownloadService.class);
    }

    protected static Retrofit createRetrofit(ProgressListener progressListener) {
        OkHttpClient client = createClient(progressListener);
        // Retrofit requires a base URL, but both endpoints take a full @Url, which replaces the
        // base for absolute URLs.
        return new Retrofit.Builder()
                .baseUrl(HostConfig.apiHost)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }
}
