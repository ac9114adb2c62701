package net.landevex;

import com.obrerel.lib.util.Md5Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Signs each request after ParamsInterceptor has added the common parameters: header bp-sign is
 * the MD5 of the path, the encoded query and the encoded form fields, followed by a salt.
 */
public class SignatureInterceptor implements Interceptor {

    static String sign(Request request) {
        StringBuilder sb = new StringBuilder(request.url().encodedPath());
        String query = request.url().encodedQuery();
        if (query != null) {
            sb.append('?').append(query);
        }
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                sb.append('&').append(form.encodedName(i)).append('=').append(form.encodedValue(i));
            }
        }
        return Md5Utils.md5(sb.append("SIGN_SALT_PLACEHOLDER").toString());
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().header("bp-sign", sign(request)).build());
    }
}
