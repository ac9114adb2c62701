package webview;

import android.webkit.WebViewClient;

/**
 * The web view client of the app's embedded pages: pages and their links load inside the view.
 */
public class BPWebViewClient extends WebViewClient {
}
