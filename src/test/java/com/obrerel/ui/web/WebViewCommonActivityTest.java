package com.obrerel.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A help or link page opens as its callers start it: the title shown, the url loaded in the web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCommonActivityTest {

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
        assertEquals(url, loaded.split("\\?")[0]);
    }

    @Test
    public void aTrustedPagesLinkToAnotherHostLeavesTheBridgedWebView() {
        Intent intent = new Intent(MusicApplication.getInstance(), WebViewCommonActivity.class);
        intent.putExtra("url_key", "https://www.obrerel.com/help");
        WebViewCommonActivity activity = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(activity.findViewById(R.id.web_container));
        assertNotNull(shadowOf(webView).getJavascriptInterface("myObj"));

        String link = "http://other.example/page";
        assertTrue("the link stayed in the web view that holds the app's bridge",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
