/*
 * Checks that ResponseCodeInterceptor turns HTTP failures into ResultException codes before any
 * converter sees them. Each call runs a one-off OkHttpClient whose second interceptor answers in
 * place of a server. A 2xx status passes through unchanged. A 500, 404 or 302 surfaces as code -1.
 * An IOException from the chain surfaces as code 2.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obrerel.net.ResultException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

/** HTTP failures become ResultExceptions before any converter sees them. */
public class ResponseCodeInterceptorTest {

    private static Response call(Interceptor server) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCodeInterceptor())
                .addInterceptor(server)
                .build();
        return client.newCall(new Request.Builder().url("http://127.0.0.1:1/BoomPlayer/item/getCharts").build())
                .execute();
    }

    private static Interceptor status(int code) {
        return chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "{}")).build();
    }

    private static int failureCode(Interceptor server) throws IOException {
        try {
            // The response is closed on success so its body is released before the test fails.
            call(server).close();
        } catch (ResultException e) {
            return e.getCode();
        }
        fail("no ResultException");
        // fail always throws, so this return is never reached; the method still needs one to
        // compile.
        return 0;
    }

    @Test
    public void statusOutsideTwoHundredsIsServerUnavailable() throws IOException {
        assertEquals(200, call(status(200)).code());
        assertEquals(-1, failureCode(status(500)));
        assertEquals(-1, failureCode(status(404)));
        assertEquals(-1, failureCode(status(302)));
    }

    @Test
    public void aFailedConnectionIsNetworkUnavailable() throws IOException {
        assertEquals(2, failureCode(chain -> {
            throw new IOException("refused");
        }));
    }
}
