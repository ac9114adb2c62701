package rewrite;

import android.net.Uri;
import android.text.TextUtils;

import app.net.HostConfig;

/**
 * Points a web page link at the web domain in use. A link on the environment's web host
 * (HostConfig.webHost) gets the scheme and host of HostConfig.webBaseUrl, which the ISP and domain
 * updaters change, and keeps its path, query and fragment. Other links pass unchanged.
 */
public final class UrlRewriter {

    public static boolean enabled = true;

    private UrlRewriter() {
    }

    public static String rewrite(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(HostConfig.webHost)
                || TextUtils.isEmpty(HostConfig.webBaseUrl)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri from = Uri.parse(HostConfig.webHost);
        Uri to = Uri.parse(HostConfig.webBaseUrl);
        if (uri.getHost() == null || to.getHost() == null
                || !uri.getHost().equalsIgnoreCase(from.getHost())) {
            return url;
        }
        return uri.buildUpon().scheme(to.getScheme()).encodedAuthority(to.getEncodedAuthority()).build().toString();
    }
}
