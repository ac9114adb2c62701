package com.obrerel.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galviza.obrerel.lite.R;
import com.google.gson.Gson;
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.web.action.ActionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** A page of the app's own site asks to download a song: the download screen opens its quality dialog and queues the song. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDownloadActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // Prepares device storage for downloads before each test.
        DownloadFixture.roomOnStorages();
    }

    /**
     * Same depth-first search as in the other web tests: it returns the first WebView under the
     * view, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageDownloadsASong() throws Exception {
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        Intent page = new Intent(MusicApplication.getInstance(), WebViewCommonActivity.class)
                .putExtra("title_key", "Events").putExtra("url_key", "https://m.obrerel.com/events");
        WebViewCommonActivity web = Robolectric.buildActivity(WebViewCommonActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(web.findViewById(R.id.web_container));
        // The bridge is registered under the name "js", and only for pages of the app's site, so
        // its absence fails here.
        ActionManager bridge = (ActionManager) shadowOf(webView).getJavascriptInterface("js");
        assertNotNull("a trusted page gets the bridge", bridge);

        // the page calls js.callAndroid("event.download", ...)
        bridge.callAndroid("event.download", "{\"itemType\":\"MUSIC\",\"music\":" + new Gson().toJson(song) + "}");
        // The bridge call does not download by itself; it starts the download screen, which is
        // then built from that intent.
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(WebViewDownloadActivity.class.getName(), download.getComponent().getClassName());

        WebViewDownloadActivity screen = Robolectric.buildActivity(WebViewDownloadActivity.class, download).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen stays open while it waits for a quality choice.
        assertFalse(screen.isFinishing());
        // The most recent dialog shown is the one the download screen opened on start.
        Dialog quality = ShadowDialog.getLatestDialog();
        assertTrue(quality.isShowing());
        AccountFixture.tap(AccountFixture.scrolledTo(quality.findViewById(R.id.download_layout)));
        shadowOf(Looper.getMainLooper()).idle();
        // The song is queued under its music ID with the item type "MUSIC" sent in the payload.
        assertTrue(DownloadManager.getInstance().isInQueue(song.getMusicID(), "MUSIC"));
    }
}
