/*
 * Turns an incoming Intent into a start of MainActivity carrying extras that describe what to
 * show. The custom scheme "bpmain" is dispatched by host, http, https and "bpmain1" by URL path,
 * and anything else is passed through as a raw URI. Before routing, handleIntent records an
 * attribution source for intents with a scheme, unless DeepLinkManager already holds one. Some
 * targets fetch details from the API first, then build the intent on the main thread. When routing
 * starts from a ControllerActivity, the start is delayed by one second and that activity is
 * finished afterwards, while other activities stay open.
 */
package app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.net.VideoDetailBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.util.IntentBundleParser;
import com.obrerel.util.ToastUtils;
import com.google.gson.JsonObject;

import app.evl.tracking.EvlTracker;
import analytics.AppEventTracker;

import app.net.ErrorObserver;
import app.net.ApiClient;
import app.net.HostConfig;

public class DeepLinkRouter {
    /**
     * Created lazily on first use and bound to the main looper, so every Runnable posted through
     * runOnMainThread runs on the UI thread.
     */
    private static Handler mainHandler;

    private static void dispatchHostIntent(BaseActivity act, Intent intent) {
        Uri dlUri = intent.getData();
        String host = dlUri.getHost();
        if ("col".equals(host)) {
            // colType must be present and numeric. Otherwise Integer.valueOf throws, and the
            // exception is swallowed by handleIntent, so nothing is opened.
            openCollection(act, dlUri.getPath().substring(1), Integer.valueOf(dlUri.getQueryParameter("colType")));
        } else if ("buzz".equals(host)) {
            String buzzId = dlUri.getPath().substring(1);
            String metadata = dlUri.getQueryParameter("metadata");
            openBuzzPost(act, metadata, buzzId);
        } else if ("music".equals(host)) {
            openMusic(act, dlUri.getPath().substring(1));
        } else if ("video".equals(host)) {
            openVideo(act, dlUri.getPath().substring(1));
        } else if ("blog".equals(host)) {
            openBlog(act, dlUri.getPath().substring(1));
        } else if ("shareUser".equals(host)) {
            openShareUser(act, dlUri.getPath().substring(1));
        } else if ("invite".equals(host)) {
            openInvite(act, HostConfig.webHost + dlUri.getPath());
        } else if ("playlist_create".equals(host)) {
            openCreatePlaylist(act);
        } else if ("bpsdkplaykit".equals(host)) {
            openSdkPlayKit(act, intent);
        } else if ("ra".equals(host)) {
            openSdkPlayKit(act, intent);
        } else {
            openHome(act);
        }
    }


    private static String getSdkPlayKitChannel(Intent intent) {
        String chn = null;
        try {
            if (isSdkPlayKitIntent(intent)) {
                Bundle handlerBundle = IntentBundleParser.extractHandlerBundle(intent);
                String from = handlerBundle.getString("ih_intent_from");
                String action = handlerBundle.getString("ih_intent_action");
                BaseBundle data = handlerBundle.getBundle("ih_intent_data");
                if (data != null && TextUtils.equals("ih_from_sdk_play_kit", from)) {
                    chn = data.getString("channel");
                }
            }
        } catch (Exception ignored) {
        }
        return chn;
    }

    /**
     * Each open* helper builds a MainActivity intent with isFromScheme and an itemType and then
     * finishes a ControllerActivity. This one sends no source data extra.
     */
    private static void openBlog(BaseActivity act, String blogId) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("blogID", blogId);
                intent.putExtra("itemType", "EXCLUSIVE");
                act.startActivity(intent);
                finishControllerActivity(act);

            }
        });
    }

    /**
     * Used for web share links, which carry only the buzz id. The metadata is fetched first, and
     * on any API failure MainActivity is opened with no extras.
     */
    private static void openBuzzByGuid(BaseActivity act, String buzzId) {
        ApiClient.getMainApi().getBuzzDetail(buzzId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Skips all work if the starting activity is already finishing, so no
                        // activity is started from a dead context.
                        if (act.isFinishing()) {
                            return;
                        }
                        // Error code 2 opens MainActivity without showing a toast. Every other
                        // code shows its description first.
                        if (2 != e.getCode()) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                        runOnMainThread(act, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, MainActivity.class);
                                act.startActivity(intent);
                                finishControllerActivity(act);
                            }
                        });
                    }

                    @Override
                    protected void onData(JsonObject object) {
                        if (act.isFinishing()) {
                            return;
                        }
                        // Assumes the response has a string "metadata" field. If it is missing,
                        // get returns null and the call throws inside the observer.
                        String metadata = object.get("metadata").getAsString();
                        runOnMainThread(act, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, MainActivity.class);
                                intent.putExtra("isFromScheme", true);
                                intent.putExtra("buzzID", buzzId);
                                intent.putExtra("metadata", metadata);
                                intent.putExtra("itemType", "BUZZ");
                                act.startActivity(intent);
                                finishControllerActivity(act);
                            }
                        });
                    }
                });
    }

    /**
     * Used for bpmain links, where the metadata already comes from the URL query, so no request is
     * made.
     */
    private static void openBuzzPost(BaseActivity act, String metadata, String buzzId) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("metadata", metadata);
                intent.putExtra("buzzID", buzzId);
                intent.putExtra("itemType", "BUZZ");
                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    private static void openCollection(BaseActivity act, String colId, int type) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("colID", colId);
                intent.putExtra("colType", type);
                intent.putExtra("itemType", "COL");
                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    /**
     * Receives the whole URL string, not an id. It is reached only for /GameCentre paths on one of
     * the app's web hosts.
     */
    private static void openGame(BaseActivity act, String src) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("url", src);
                intent.putExtra("itemType", "GAME");
                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    private static void openInvite(BaseActivity act, String inviteUrl) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("inviteUrl", inviteUrl);
                intent.putExtra("itemType", "INVITE_FRIENDS");
                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    /**
     * Does nothing unless the caller is a ControllerActivity. An unmatched link opened from
     * another activity therefore leaves that activity where it is.
     */
    private static void openHome(BaseActivity act) {
        if (act instanceof ControllerActivity) {
            runOnMainThread(act, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(act, MainActivity.class);
                    intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                    act.startActivity(intent);
                    finishControllerActivity(act);
                }
            });
        }
    }

    /**
     * Sets the loading status for this music id before the request. Both the failure and the
     * success path set it back with "0" values before opening MainActivity.
     */
    private static void openMusic(BaseActivity act, String musicId) {
        WebControl.updatePlayLoadingStatus(musicId, "0", 0);
        ApiClient.getMainApi().getMusicDetail(musicId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (act.isFinishing()) {
                            return;
                        }
                        WebControl.updatePlayLoadingStatus("0", "0", 0);
                        if (2 != e.getCode()) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                        runOnMainThread(act, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, MainActivity.class);
                                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                                act.startActivity(intent);
                                finishControllerActivity(act);
                            }
                        });
                    }

                    @Override
                    protected void onData(JsonObject music) {
                        if (act.isFinishing()) {
                            return;
                        }
                        WebControl.updatePlayLoadingStatus("0", "0", 0);
                        runOnMainThread(act, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, MainActivity.class);
                                intent.putExtra("isFromScheme", true);
                                intent.putExtra("itemType", "MUSIC");
                                // The whole detail JSON is passed as a string, so MainActivity
                                // must parse it again.
                                intent.putExtra("music", music.toString());
                                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                                act.startActivity(intent);
                                finishControllerActivity(act);
                            }
                        });
                    }
                });
    }


    private static void openShareUser(BaseActivity act, String userId) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                // Concatenating with "" turns a null id into the text "null" rather than a null
                // extra.
                intent.putExtra("owner", "" + userId);
                intent.putExtra("itemType", "OTHER_PROFILE_SHARE");
                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    private static void openCreatePlaylist(BaseActivity act) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("itemType", "CREATE_PLAYLIST");
                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    /**
     * Passes the handler bundle under "ih_uniform" instead of isFromScheme or itemType extras.
     */
    private static void openSdkPlayKit(BaseActivity act, Intent intent) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent realIntent = new Intent(act, MainActivity.class);
                realIntent.putExtra("ih_uniform", IntentBundleParser.extractHandlerBundle(intent));
                act.startActivity(realIntent);
                finishControllerActivity(act);
            }
        });
    }

    /**
     * Reached only from web share paths of type "buzztag". No source data extra is added.
     */
    private static void openTag(BaseActivity act, String tagId) {
        runOnMainThread(act, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act, MainActivity.class);
                intent.putExtra("isFromScheme", true);
                intent.putExtra("tagID", tagId);
                intent.putExtra("itemType", "TAG");
                act.startActivity(intent);
                finishControllerActivity(act);
            }
        });
    }

    /**
     * The video source is fetched before opening, so a failed request opens plain MainActivity
     * without the video.
     */
    private static void openVideo(BaseActivity act, String videoId) {
        ApiClient.getMainApi().getVideoDetail(videoId, null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<VideoDetailBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (act.isFinishing()) {
                            return;
                        }
                        if (2 != e.getCode()) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                        runOnMainThread(act, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, MainActivity.class);
                                act.startActivity(intent);
                                finishControllerActivity(act);
                            }
                        });
                    }

                    @Override
                    protected void onData(VideoDetailBean bean) {
                        if (act.isFinishing()) {
                            return;
                        }
                        // Assumes getVideo() is non-null in a successful reply.
                        String videoSource = bean.getVideo().getVideoSource();
                        runOnMainThread(act, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, MainActivity.class);
                                intent.putExtra("isFromScheme", true);
                                intent.putExtra("videoID", videoId);
                                intent.putExtra("videoSource", videoSource);
                                intent.putExtra("itemType", "VIDEO");
                                intent.putExtra("SOURCE_EVTDATA_KEY", act.getSourceData());
                                act.startActivity(intent);
                                finishControllerActivity(act);
                            }
                        });
                    }
                });
    }

    /**
     * Returns false only for a null intent, or when openUriInMain finds nothing to open. The
     * scheme branches report true even when the dispatch inside them threw and nothing was
     * started.
     */
    public static boolean handleIntent(BaseActivity act, Intent intent) {
        if (intent == null) return false;
        boolean isRedirected = false;

        // Recording runs before routing, because the open* helpers read act.getSourceData() when
        // they build their extras.
        if (intent.getScheme() != null) {
            recordSourceFromIntent(act, intent);
        }

        if (intent.getScheme() != null && intent.getScheme().equals("bpmain")) {
            try {
                dispatchHostIntent(act, intent);
            } catch (Exception ignored) {

            }
            isRedirected = true;
        } else if ((intent.getScheme() != null && (intent.getScheme().equals("http") || intent.getScheme().equals("https") || intent.getScheme().equals(
                "bpmain1")))) {
            // "bpmain1" is handled by URL path like http and https, not by host.
            try {
                handleHttpIntent(act, intent);
            } catch (Exception ignored) {
            }
            isRedirected = true;
        } else {
            // Intents with no scheme, or with a scheme not listed above, are passed through as a
            // raw URI.
            isRedirected = openUriInMain(act, intent);
        }
        return isRedirected;
    }

    private static boolean isSdkPlayKitIntent(Intent intent) {
        boolean isSdkPlayKitScheme = TextUtils.equals(intent.getScheme(), "bpmain");
        if (!isSdkPlayKitScheme) {
            return false;
        }
        Uri uri = intent.getData();
        return uri != null && TextUtils.equals(uri.getHost(), "bpsdkplaykit");
    }

    /**
     * A file URI is passed as its path with isUri=false, and any other URI as its full string with
     * isUri=true. It returns false only when there is no data, or when a file URI has no path.
     */
    public static boolean openUriInMain(BaseActivity act, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String strUri = null;
            String scheme = uri.getScheme();
            boolean isUri = false;
            if (scheme != null && scheme.equals("file")) {
                strUri = uri.getPath();
            } else {
                isUri = true;
                strUri = uri.toString();
            }

            if (strUri != null) {
                Intent realIntent = new Intent(act, MainActivity.class);
                realIntent.putExtra("isUri", isUri);
                realIntent.putExtra("path", strUri);
                realIntent.setData(uri);
                act.startActivity(realIntent);
                finishControllerActivity(act);
                return true;
            }
        }
        return false;
    }

    /**
     * A path is needed. A null path, or a path outside the recognised shapes, opens home.
     */
    private static void handleHttpIntent(BaseActivity act, Intent intent) {
        Uri dlUri = intent.getData();
        String path = dlUri.getPath();
        if (path == null) {
            openHome(act);
            return;
        }
        // A GameCentre path on a host that is not one of the app's own web hosts goes to home
        // instead of the game page.
        if (path.startsWith("/GameCentre")) {
            if (isAppWebHost(dlUri)) {
                openGame(act, dlUri.toString());
            } else {
                openHome(act);
            }
            return;
        }
        // A prefix check: the path must begin with "/share".
        if (path.indexOf("/share") != 0) {
            openHome(act);
            return;
        }
        // Example: "/share/album/77" splits into ["", "share", "album", "77"], which has length 4.
        // The type is "album", so openCollection is called with "77" and 5. Extra or missing
        // segments fall back to home.
        String[] pathMembers = path.split("/");
        if (pathMembers.length != 4) {
            openHome(act);
            return;
        }

        String type = pathMembers[2];
        String id = pathMembers[3];
        if (type.equals("artist")) {
            openCollection(act, id, 2);
        } else if (type.equals("album") || type.equals("playlist")) {
            openCollection(act, id, 5);
        } else if (type.equals("video")) {
            openVideo(act, id);
        } else if (type.equals("music")) {
            openMusic(act, id);
        } else if (type.equals("buzz")) {
            openBuzzByGuid(act, id);
        } else if (type.equals("buzztag")) {
            openTag(act, id);
        } else if (type.equals("shareUser")) {
            openShareUser(act, id);
        } else if (type.equals("invite")) {
            // Unlike the bpmain invite, the whole /share/invite/... path is appended to the web
            // host.
            openInvite(act, HostConfig.webHost + path);
        } else if ("ra".equals(type)) {
            openSdkPlayKit(act, intent);
        } else {
            openHome(act);
        }
    }

    /**
     * Builds one USER_ACT event from the item, sends it to the event tracker, and also calls the
     * analytics reportAct hook.
     */
    public static void reportTrackData(EvtData item) {
        EvlEvent event = EvlEventFactory.buildActSourceEvent("USER_ACT", item);
        new StringBuilder().append("dlHandler setTrackData ").append(event.toString());
        EvlTracker.getInstance().sendEvent(event);
        AppEventTracker.reportAct();
    }

    private static void recordSourceFromIntent(BaseActivity act, Intent intent) {
        // 深链来源已上报时不再重复上报
        if (DeepLinkManager.consumeAttributionSource()) {
            return;
        }
        // 仅在 ControllerActivity 中记录
        if (!(act instanceof ControllerActivity)) {
            return;
        }
        String srModel = null;
        String schema = intent.getScheme();
        boolean isHandled = true;
        // A source is looked for only under bpmain, bpmain1 and https schemes. Plain http always
        // falls through to the "H5" label below.
        if (intent.getScheme().equals("bpmain") || intent.getScheme().equals("bpmain1") || intent.getScheme().equals("https")) {
            Uri uri = intent.getData();
            srModel = uri.getQueryParameter("srModel");
            String srList = uri.getQueryParameter("srList");
            // getBooleanQueryParameter is true when target_url is present with a value other than
            // "false" or "0". The nested URL is then parsed and its srModel used.
            if (TextUtils.isEmpty(srModel) && uri.getBooleanQueryParameter("target_url", false)) {
                Uri targetUri = Uri.parse(uri.getQueryParameter("target_url"));
                srModel = targetUri.getQueryParameter("srModel");
                String srbList = targetUri.getQueryParameter("srList");
            }
            // Last fallback is the af_sub1 query value. If it is also missing or empty, isHandled
            // becomes false.
            if (TextUtils.isEmpty(srModel)) {
                srModel = uri.getQueryParameter("af_sub1");
                String srmodelSub2 = uri.getQueryParameter("af_sub2");
            }
            if (srModel == null || srModel.length() <= 0) {
                isHandled = false;
            }
        } else {
            isHandled = false;
        }

        // Only a found srModel is stored on the activity as source data. The fallback labels below
        // are reported but not stored.
        if (isHandled) {
            act.setSourceData(new SourceEvtData(srModel, srModel));
            reportTrackData(new EvtData().setActSource(srModel));
        } else if (intent.getScheme().equals("bpmain")) {
            String channel = getSdkPlayKitChannel(intent);
            if (TextUtils.isEmpty(channel)) {
                reportTrackData(new EvtData().setActSource("H5"));
            } else {
                reportTrackData(new EvtData().setActSource(channel));
            }
        } else if (intent.getScheme().equals("http") || intent.getScheme().equals("https")) {
            reportTrackData(new EvtData().setActSource("H5"));
        } else if (intent.getScheme().equals("bpmain1")) {
            reportTrackData(new EvtData().setActSource("Other"));
        } else {
            reportTrackData(new EvtData().setActSource("Other"));
        }
    }

    private static boolean isAppWebHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        // Compares the host without regard to case against the configured web host and two fixed
        // hosts. A null entry, for example when webHost does not parse to a host, is skipped.
        String[] appHosts = {Uri.parse(HostConfig.webHost).getHost(), "www.streamapp.example", "www.streamapp-web.example"};
        for (String appHost : appHosts) {
            if (appHost != null && host.equalsIgnoreCase(appHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a ControllerActivity is finished, so routing from any other activity keeps it in the
     * back stack beneath MainActivity.
     */
    private static void finishControllerActivity(BaseActivity act) {
        if (act instanceof ControllerActivity) {
            act.finish();
        }
    }

    private static void runOnMainThread(BaseActivity act, Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // A ControllerActivity start is delayed by 1000 ms, while any other activity posts at
        // once. In both cases the Runnable runs on the main thread even when it is called from
        // there.
        if (act instanceof ControllerActivity) {
            mainHandler.postDelayed(r, 1000);
        } else {
            mainHandler.post(r);
        }
    }
}
