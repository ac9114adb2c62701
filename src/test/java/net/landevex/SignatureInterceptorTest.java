/*
 * Checks the bp-sign header that SignatureInterceptor adds, using plain JUnit without Robolectric.
 * signOf sends the URL through a client whose second interceptor records that header and returns
 * an empty JSON 200 without touching the network. The request is a POST when a form is given and a
 * GET otherwise. The one test changes a form value, a query value and the path in turn, expecting
 * a different signature each time and the same one for an identical request.
 */
package net.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

/** The bp-sign header covers the path, the query and the form fields of a request. */
public class SignatureInterceptorTest {

    private static String signOf(String url, FormBody form) throws IOException {
        String[] seen = new String[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SignatureInterceptor())
                .addInterceptor(chain -> {
                    seen[0] = chain.request().header("bp-sign");
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("ok")
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
                })
                .build();
        Request.Builder request = new Request.Builder().url(url);
        // Every call in this test passes a form, so each request here is a POST.
        if (form != null) {
            request.post(form);
        }
        client.newCall(request.build()).execute().close();
        return seen[0];
    }

    private static FormBody form(String password) {
        return new FormBody.Builder().add("account", "ann@example.org").add("password", password).build();
    }

    @Test
    public void everyPartOfTheRequestChangesTheSignature() throws IOException {
        String base = "http://127.0.0.1:1/BoomPlayer/auth/emailLogin?channel=a";
        String sign = signOf(base, form("p1"));
        // Checked before any comparison, so a missing header (null) fails here with a
        // NullPointerException.
        assertTrue(sign.matches("[0-9a-f]{32}"));
        // This equality would fail if the signature took in anything that changes between calls
        // for the same request.
        assertEquals("the same request signs the same", sign, signOf(base, form("p1")));
        assertNotEquals("form value", sign, signOf(base, form("p2")));
        // replace turns only channel=a into channel=b, so the query value is the sole difference
        // from the base request.
        assertNotEquals("query value", sign, signOf(base.replace("channel=a", "channel=b"), form("p1")));
        assertNotEquals("path", sign, signOf(base.replace("emailLogin", "phoneLogin"), form("p1")));
    }
}
