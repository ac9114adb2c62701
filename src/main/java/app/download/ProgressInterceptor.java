/*
 * Wraps every response body so that reads report progress to the given listener, and adds two
 * headers to the response it returns: a hashed bp-referer value and Connection: close.
 */
package app.download;

import com.obrerel.lib.util.Md5Utils;
import com.obrerel.util.DeviceIdentifiers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：下载进度监听的拦截器
 */
public class ProgressInterceptor implements Interceptor {
    private ProgressListener progressListener;

    public ProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The string is a fixed prefix, the MD5 of the device IMEI and a fixed suffix; the header
        // then carries the MD5 of that whole string.
        String referer = "AndroidV5.5"
                + Md5Utils.md5(DeviceIdentifiers.getInstance().getImei())
                + "REFERER_SALT_PLACEHOLDER";
        return response
                .newBuilder()
                .body(new ProgressResponseBody(response.body(), progressListener))
                .addHeader("bp-referer", Md5Utils.md5(referer))
                .addHeader("Connection", "close")
                .build();
    }
}
