/*
 * Points the app's host configuration at a local StubServer through the baseconfig_hosts
 * preference, then sends real requests through ApiClient. Results come back either as beans
 * through blockingFirst or, through failureOf, as the ResultException an ErrorObserver receives.
 * One test uses its own JDK HttpServer to show that a failing API host is retried on the next one.
 * Another stops the server to get the network-unavailable error.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.net.GenresBean;
import com.obrerel.model.net.GenresNewBean;
import com.obrerel.net.ResultException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.PreferenceUtils;
import stubserver.StubServer;

/**
 * Requests made through ApiClient, with the hosts setting pointing at the stand-in server, come
 * back through the app's converters: a bean, or a ResultException handed to ErrorObserver.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientServerTest {

    private StubServer server;

    @Before
    public void pointTheAppAtTheServer() throws IOException {
        server = StubServer.start(0);
        // The host is quoted so it can go straight into the JSON arrays below, where api, msg, log
        // and upload all get the same server.
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"msg\":[" + host
                + "],\"log\":[" + host + "],\"upload\":[" + host + "]}");
        // Called after the preference is written so that it reads the new hosts.
        HostConfig.initHosts();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T> ResultException failureOf(io.reactivex.Observable<T> request) {
        // blockingSubscribe runs the observer on this thread until the stream ends, so the array
        // is filled before the assertion reads it.
        ResultException[] failure = new ResultException[1];
        request.blockingSubscribe(new ErrorObserver<T>() {
            @Override
            protected void onData(T data) {
                fail("no data expected: " + data);
            }

            @Override
            protected void onFailure(ResultException rex) {
                failure[0] = rex;
            }
        });
        assertNotNull("onFailure was not called", failure[0]);
        return failure[0];
    }

    @Test
    public void aRequestComesBackAsABean() {
        GenresBean bean = ApiClient.getMainApi().getGenres(0, 12).blockingFirst();
        assertFalse(bean.getGenres().isEmpty());
        assertNotNull(bean.getGenres().get(0).getName());
    }

    @Test
    public void anErrorEnvelopeReachesErrorObserverAsResultException() {
        ResultException rex = failureOf(ApiClient.getMainApi().getGenresDetail(999999, 0, 12, "MUSIC"));
        assertEquals(1, rex.getCode());
        assertTrue(rex.getDesc(), rex.getDesc().contains("does not exist"));
    }

    @Test
    public void aServerErrorOnTheFirstApiHostIsAnsweredByTheNext() throws IOException {
        // one server on this machine, named by address first and by name second; it fails the first
        HttpServer hosts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hosts.createContext("/", ex -> {
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] body = host.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(host.startsWith("127.0.0.1") ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        hosts.start();
        int port = hosts.getAddress().getPort();
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[\"127.0.0.1\",\"localhost\"]}");
        HostConfig.initHosts();
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/BoomPlayer/item/getGenres").build();
        // callFactory is the OkHttp client behind the API Retrofit, so its retry applies without
        // any converter. try-with-resources closes the response, and finally stops the server even
        // on failure.
        try (Response response = ApiClient.getApiRetrofit().callFactory().newCall(request).execute()) {
            assertEquals("localhost:" + port, response.body().string());
        } finally {
            hosts.stop(0);
        }
    }

    @Test
    public void anUnreachableServerIsReportedAsNetworkUnavailable() {
        // Stopping the server makes the connection fail. The client reports this as code 2 with
        // the network_unavailable string.
        server.stop();
        ResultException rex = failureOf(ApiClient.getMainApi().getGenres(0, 12));
        assertEquals(2, rex.getCode());
        assertEquals(MusicApplication.getAppContext().getString(R.string.network_unavailable), rex.getDesc());
    }
}
