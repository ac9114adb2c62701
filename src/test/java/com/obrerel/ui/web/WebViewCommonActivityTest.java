/*
 * Opens the shared web screen from intents the way its callers do and checks the title, the loaded
 * URL, link handling, request interception and JavaScript alerts. openPageAt and the one test that
 * also sets a title build the activity and idle the main looper so the load has run. findWebView
 * then finds the web view inside the container by a depth-first search. The later tests drive the
 * web view's client and chrome client directly, as the web view itself would. The redirect test
 * runs a local HTTP server on the loopback address and adds this machine to the host list.
 */
package com.obrerel.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.RoyalHostManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A help or link page opens as its callers start it: the title shown, the url loaded in the web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCommonActivityTest {

    /**
     * Depth first, it returns the first WebView found, or null if the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the page at url in its screen, as its callers start it. */
    private static WebViewCommonActivity openPageAt(String url) {
        // Only the URL extra is set, so these pages open without a title.
        Intent intent = new Intent(MusicApplication.getInstance(), WebViewCommonActivity.class).putExtra("url_key", url);
        WebViewCommonActivity activity = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        // The page load is posted, so the looper must idle before the web view reports a loaded
        // URL.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensUrlUnderTitle() {
        String url = "https://example.org/help";
        Intent intent = new Intent(MusicApplication.getInstance(), WebViewCommonActivity.class);
        intent.putExtra("title_key", "Help");
        intent.putExtra("url_key", url);
        WebViewCommonActivity activity = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Help", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = findWebView(activity.findViewById(R.id.web_container));
        assertNotNull(webView);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(loaded);
        // Only the part before the first "?" is compared, so query parameters the screen appends
        // do not fail the test.
        assertEquals(url, loaded.split("\\?")[0]);
    }

    @Test
    public void aTrustedPagesLinkToAnotherHostLeavesTheBridgedWebView() {
        WebViewCommonActivity activity = openPageAt("https://www.obrerel.com/help");
        WebView webView = findWebView(activity.findViewById(R.id.web_container));
        // A page on the app's own site gets the "myObj" JavaScript bridge.
        assertNotNull(shadowOf(webView).getJavascriptInterface("myObj"));

        String link = "http://other.example/page";
        assertTrue("the link stayed in the web view that holds the app's bridge",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link leaves as a VIEW intent whose data is the exact URL the page linked to.
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void aTrustedPagesRedirectIsLeftToTheWebViewToFollow() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", "/new");
            ex.getResponseHeaders().add("Content-Type", "text/html");
            // Every path answers 302 to /new, and -1 sends the headers with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        site.start();
        // the app's config names this machine among the site's hosts
        List<String> hosts = new ArrayList<>(RoyalHostManager.getInstance().getHosts());
        hosts.add("localhost");
        // The test keeps the existing hosts and adds localhost to the copied list, so the page at
        // localhost is handled like one of the site's own pages.
        RoyalHostManager.getInstance().setRoyalHosts(Integer.MAX_VALUE, hosts);
        // Points at /old, which the server redirects.
        String url = "http://localhost:" + site.getAddress().getPort() + "/old";
        WebViewCommonActivity activity = openPageAt(url);
        WebView webView = findWebView(activity.findViewById(R.id.web_container));
        // the web view asks its client for the page, as it does for every resource
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The server is stopped in finally so its port is freed even when the assertion fails.
        try {
            // Null from shouldInterceptRequest means the client supplies no response, so the web
            // view fetches the URL and follows the 302 itself.
            assertNull("the redirect was served as an ordinary page",
                    shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request));
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void aPageAlertClosedWithBackLetsThePageGoOn() {
        WebViewCommonActivity activity = openPageAt("https://www.obrerel.com/help");
        WebView webView = findWebView(activity.findViewById(R.id.web_container));
        // the page calls alert("Saved") and waits for the answer
        JsResult result = new JsResult(answered -> { });
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://www.obrerel.com/help", "Saved", result);
        shadowOf(Looper.getMainLooper()).idle();

        // Back on the alert dialog should cancel the alert rather than leave it unanswered.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the page still waits for its alert", shadowOf(result).wasCancelled());
    }
}
