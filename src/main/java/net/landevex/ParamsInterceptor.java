/*
 * Adds shared app and device parameters and tracing headers to outgoing OkHttp requests. intercept
 * picks where the parameters go by body type. Form bodies get them merged into the form, and
 * multipart bodies get them as leading form parts. Requests with no body or another body type get
 * them as query parameters through buildSignedRequest. For paths in encryptedPaths the fields and
 * common parameters go encrypted in one "param" field, with channel and sessionID in plain text
 * beside it. commonParams builds a new map per call, so each builder can remove entries freely.
 */
package net.landevex;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.CryptoUtils;
import com.obrerel.lib.util.Md5Utils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.DeviceIdentifiers;
import com.obrerel.util.PerformanceLevel;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ParamsInterceptor implements Interceptor {

    /**
     * Paths whose parameters are sent encrypted in a single "param" field.
     */
    private final List<String> encryptedPaths = Arrays.asList(
            "/BoomPlayer/auth/encrypt/phoneLogin",
            "/BoomPlayer/auth/encrypt/regByToken",
            "/BoomPlayer/auth/encrypt/emailLogin",
            "/BoomPlayer/auth/encrypt/regByEmailToken",
            "/BoomPlayer/user/encrypt/bindEmailByToken",
            "/BoomPlayer/auth/encrypt/snsAuthV1",
            "/BoomPlayer/user/encrypt/deleteUser",
            "/gift/collect"
    );

    private FormBody encryptFormBody(FormBody formBody, HttpUrl httpUrl) {
        FormBody.Builder newBuilder = new FormBody.Builder();
        Map<String, String> params = commonParams();
        String path = httpUrl.encodedPath();
        if (encryptedPaths.contains(path)) {
            // channel and sessionID leave the map so they travel beside the encrypted field. An
            // empty channel falls back to AppUtils3.getChannel(), and sessionID is added only when
            // present. Form fields are put after the common parameters, so a same-named form field
            // overrides the common one.
            String channel = params.remove("channel");
            String sessionId = params.remove("sessionID");
            for (int i = 0; i < formBody.size(); i++) {
                params.put(formBody.name(i), formBody.value(i));
            }
            newBuilder.add("param", CryptoUtils.encryptParams(params));
            newBuilder.add("channel", TextUtils.isEmpty(channel) ? AppUtils3.getChannel() : channel);
            if (!TextUtils.isEmpty(sessionId)) {
                newBuilder.add("sessionID", sessionId);
            }
        } else {
            // Other paths send every common parameter first, null keys and values turned into
            // empty strings, then the original fields, so a name present in both is sent twice.
            // addEncoded copies the original fields without encoding them again.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey() == null ? "" : entry.getKey();
                String value = entry.getValue() == null ? "" : entry.getValue();
                newBuilder.add(name, value);
            }
            for (int i = 0; i < formBody.size(); i++) {
                newBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
            }
        }
        return newBuilder.build();
    }

    /**
     * Common parameters become the first form-data parts and every original part follows
     * unchanged; the rebuilt body is always multipart/form-data.
     */
    private MultipartBody addCommonParts(MultipartBody multipartBody, HttpUrl httpUrl) {
        MultipartBody.Builder newBuilder = new MultipartBody.Builder();
        newBuilder.setType(MultipartBody.FORM);
        Map<String, String> params = commonParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey() == null ? "" : entry.getKey();
            String value = entry.getValue() == null ? "" : entry.getValue();
            newBuilder.addFormDataPart(name, value);
        }
        for (int i = 0; i < multipartBody.size(); i++) {
            newBuilder.addPart(multipartBody.part(i));
        }
        return newBuilder.build();
    }

    private Request buildSignedRequest(Chain chain) {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String path = httpUrl.encodedPath();
        Map<String, String> params = commonParams();

        HttpUrl.Builder builder;
        // For encrypted paths the URL is rebuilt from scheme, host, port and path only, so the
        // original query survives only inside "param"; for a repeated query name only its first
        // value is taken.
        if (encryptedPaths.contains(path)) {
            String channel = params.remove("channel");
            String sessionId = params.remove("sessionID");
            Set<String> names = httpUrl.queryParameterNames();
            for (String name : names) {
                params.put(name, httpUrl.queryParameter(name));
            }
            String param = CryptoUtils.encryptParams(params);
            builder = new HttpUrl.Builder()
                    .scheme(httpUrl.scheme())
                    .host(httpUrl.host())
                    .port(httpUrl.port())
                    .encodedPath(httpUrl.encodedPath())
                    .addQueryParameter("param", param)
                    .addQueryParameter("channel", TextUtils.isEmpty(channel) ? AppUtils3.getChannel() : channel);
            if (!TextUtils.isEmpty(sessionId)) {
                builder.addQueryParameter("sessionID", sessionId);
            }
        } else {
            // Other paths keep the existing query and append the common parameters after it.
            builder = httpUrl.newBuilder().scheme(httpUrl.scheme()).host(httpUrl.host());

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey() == null ? "" : entry.getKey();
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.addQueryParameter(name, value);
            }
        }

        // Method and body are kept. addHeader appends, so an existing header of the same name
        // stays beside the new one, while User-Agent is removed first to leave one value. bp-phase
        // 1 and bp-isFinal 0 mark a first attempt; HostFailoverInterceptor rewrites both on each
        // retry.
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .addHeader("bp-traceId", AppUtils.getSessionId())
                .addHeader("bp-phase", "1")
                .addHeader("bp-isFinal", "0")
                .addHeader("bp-referer", buildReferer())
                .addHeader("Connection", "close")
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "Tunely/" + AppUtils3.getAppVersionName()).build();
    }

    /**
     * Optional values are added only when present: imei and gaid when non-empty, imsi only while
     * the SIM is ready, sessionID only for a non-empty user session, and ua only when manufacturer
     * and model are both non-empty.
     */
    public static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("lan", AppUtils3.getLocaleCode());
        params.put("curClientVersionCode", AppUtils3.getVersionCode() + "");
        params.put("channel", AppUtils3.getChannel());
        if (!TextUtils.isEmpty(DeviceIdentifiers.getInstance().getImei())) {
            params.put("imei", DeviceIdentifiers.getInstance().getImei());
        }
        params.put("systemVersionCode", AppUtils3.getSdkVersion() + "");
        params.put("netType", AppUtils3.getNetworkType2());
        String gaid = DeviceIdentifiers.getInstance().getCachedExtraId();
        if (!TextUtils.isEmpty(gaid)) {
            params.put("gaid", gaid);
        }
        TelephonyManager telephonyManager = (TelephonyManager) MusicApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        //SIM card status
        if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
            params.put("imsi", DeviceIdentifiers.getInstance().getImsi());
        }
        if (!TextUtils.isEmpty(UserManager.getInstance().getSessionId())) {
            params.put("sessionID", UserManager.getInstance().getSessionId());
        }
        String userAgent = Build.MODEL;
        if (!TextUtils.isEmpty(userAgent)) {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                // Manufacturer and model are joined with no separator, so "Acme" and "X1" give
                // "AcmeX1".
                userAgent = manufacturer + userAgent;
                params.put("ua", userAgent);
            }
        }
        params.put("deviceID", DeviceIdentifiers.getInstance().getDeviceId2());
        params.put("bppl", PerformanceLevel.getDeviceLevel() + "");
        params.put("androidId", DeviceIdentifiers.getInstance().getAndroidId());
        return params;
    }

    public static String buildReferer() {
        // The result depends only on the IMEI: a hash over a fixed prefix, the IMEI's own hash and
        // a fixed suffix.
        return Md5Utils.md5("AndroidV5.5" +
                Md5Utils.md5(DeviceIdentifiers.getInstance().getImei()) + "REFERER_SALT_PLACEHOLDER");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body == null) {
            return chain.proceed(buildSignedRequest(chain));
        }
        // Bodies other than form and multipart, such as JSON, leave newBody null and fall through
        // to buildSignedRequest, which keeps the body and adds the parameters to the query.
        RequestBody newBody = null;
        if (body instanceof FormBody) {
            FormBody formBody = (FormBody) body;
            newBody = encryptFormBody(formBody, request.url());
        } else if (body instanceof MultipartBody) {
            MultipartBody multipartBody = (MultipartBody) body;
            newBody = addCommonParts(multipartBody, request.url());
        }
        if (newBody != null) {
            // Form and multipart requests keep their URL as it is and carry the parameters in the
            // body, with the same headers buildSignedRequest sets.
            return chain.proceed(request.newBuilder()
                .url(request.url().newBuilder().build())
                .method(request.method(), newBody)
                .addHeader("bp-traceId", AppUtils.getSessionId())
                .addHeader("bp-phase", "1")
                .addHeader("bp-isFinal", "0")
                .addHeader("bp-referer", buildReferer())
                .addHeader("Connection", "close")
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "Tunely/" + AppUtils3.getAppVersionName())
                .build());
        }
        return chain.proceed(buildSignedRequest(chain));
    }
}
