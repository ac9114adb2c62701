/*
 * Checks ParamsInterceptor by sending requests through an OkHttpClient that runs it first and a
 * capturing interceptor second. The second interceptor records the request it receives and answers
 * with an empty JSON 200 itself, so nothing goes over the network. The three tests then read that
 * rewritten request. A GET must keep its query and gain the common fields and headers, and a plain
 * form must keep its fields in clear. A form on an encrypt path must move its fields into one
 * param field, which CryptoUtils.decrypt turns back into JSON.
 */
package net.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrerel.lib.util.CryptoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The common parameters go into the query or the form, and into one cipher field on the encrypted paths. */
@RunWith(RobolectricTestRunner.class)
public class ParamsInterceptorTest {

    private static Request send(Request request) throws IOException {
        // A one-slot array, because the lambda can only capture effectively final locals but still
        // has to hand the request back.
        Request[] seen = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ParamsInterceptor())
                .addInterceptor(chain -> {
                    // Registered after ParamsInterceptor, so it sees the request after the common
                    // parameters have been added.
                    seen[0] = chain.request();
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("ok")
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
                })
                .build();
        // Closing the response releases its body; only the captured request matters.
        client.newCall(request).execute().close();
        return seen[0];
    }

    /**
     * FormBody exposes its fields by index only; the list keeps their order, so indexOf below
     * finds the matching value.
     */
    private static List<String> names(FormBody form) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < form.size(); i++) {
            names.add(form.name(i));
        }
        return names;
    }

    private static FormBody login() {
        return new FormBody.Builder().add("email", "ann@example.org").add("password", "p1").build();
    }

    @Test
    public void aQueryKeepsItsFieldsAndGainsTheCommonOnes() throws IOException {
        Request sent = send(new Request.Builder()
                .url("http://127.0.0.1:1/BoomPlayer/item/getGenres?pageIndex=2").build());
        // The request's own pageIndex=2 must survive next to the added query fields.
        assertEquals("2", sent.url().queryParameter("pageIndex"));
        assertNotNull(sent.url().queryParameter("channel"));
        assertNotNull(sent.url().queryParameter("deviceID"));
        assertTrue(sent.header("User-Agent").startsWith("Tunely/"));
        assertNotNull(sent.header("bp-referer"));
    }

    @Test
    public void aPlainFormKeepsItsFieldsInClear() throws IOException {
        FormBody form = (FormBody) send(new Request.Builder()
                .url("http://127.0.0.1:1/BoomPlayer/auth/emailLogin").post(login()).build()).body();
        assertTrue(names(form).contains("password"));
        assertTrue(names(form).contains("deviceID"));
        // A path without encrypt gets no param field; the cipher field belongs only to the
        // encrypted paths.
        assertFalse(names(form).contains("param"));
    }

    @Test
    public void anEncryptedPathSendsItsFieldsInOneCipherField() throws IOException, JSONException {
        FormBody form = (FormBody) send(new Request.Builder()
                .url("http://127.0.0.1:1/BoomPlayer/auth/encrypt/emailLogin").post(login()).build()).body();
        // On the encrypt path the password leaves the clear form, while channel stays in it.
        assertFalse(names(form).contains("password"));
        assertTrue(names(form).contains("channel"));
        // indexOf gives -1 when no param field was sent, and value(-1) then throws instead of
        // failing an assertion.
        JSONObject fields = new JSONObject(CryptoUtils.decrypt(form.value(names(form).indexOf("param"))));
        assertEquals("p1", fields.getString("password"));
        assertTrue(fields.has("deviceID"));
        assertFalse("channel stays in clear", fields.has("channel"));
    }
}
