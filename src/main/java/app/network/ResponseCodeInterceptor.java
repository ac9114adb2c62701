/*
 * OkHttp interceptor that passes the request down the chain and turns transport failures and
 * non-2xx statuses into ResultException, so a response is only returned when its status is 200 to
 * 299.
 */
package app.network;

import com.obrerel.net.ResultException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Returns拦截器
 */
public class ResponseCodeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        try {
            Request request = chain.request();
            response = chain.proceed(request);
        } catch (Exception e) {
            // Any failure in the rest of the chain, including a runtime exception, is rethrown
            // with code 2 and the original message.
            throw new ResultException(2, e.getMessage());
        }
        if (response != null) {
            // A rejected response is closed before throwing because nothing else will read its
            // body; 3xx, 4xx and 5xx share one message, and below 200 the message also carries the
            // status.
            if (response.code() >= 300 || response.code() < 200) response.close();
            if (response.code() >= 500) {
                throw new ResultException(-1, "server unavailable");
            } else if (response.code() >= 400) {
                throw new ResultException(-1, "server unavailable");
            } else if (response.code() >= 300) {
                throw new ResultException(-1, "server unavailable");
            } else if (response.code() < 200) {
                throw new ResultException(-1, "server unavailable " + response.code());
            }
        }

        return response;
    }
}
