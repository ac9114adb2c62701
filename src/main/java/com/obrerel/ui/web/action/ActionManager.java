/*
 * Turns calls from web-page JavaScript into native screens and actions. initJsCallAndroid exposes
 * a new ActionManager bound to an Activity under the name "js", and scripts then call callAndroid
 * with an action name and a JSON string. callAndroid routes by name prefix to event handlers
 * (play, download, trend detail), deep links, follow changes, a music dialog, a like list, a web
 * router, or callActivity. callActivity maps class names onto an allow-list and starts the screen
 * by reflection with typed extras. Every handler uses the activity field, which the getInstance
 * singleton leaves null.
 */
package com.obrerel.ui.web.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.model.ActionData;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.comment.activity.CommentTrendsDetailActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.play.LikeListActivity;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.ui.web.WebViewDownloadActivity;
import com.obrerel.ui.web.event.PlayEventParams;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playback.stats.OperationResult;

public class ActionManager {
    // Intent传递字段
    public static final String TITLE_KEY = "title_key";
    public static final String DESC_KEY = "desc_key";
    /**
     * callActivity also reads this key from the parameters to find the start URL for the common
     * web screen.
     */
    public static final String URL_KEY = "url_key";
    public static final String FROM_KEY = "from_key";
    public static final String ACCOUNTFUNCTION_KEY = "ACCOUNTFUNCTION_KEY";
    public static final String IS_FROM_MAIN_ACTIVITY = "isFromMainActivity";

    // http 切换activity相关配置

    public static final String CLASS_RECHARGE_ACTIVITY = "com.obrerel.ui.recharge.RechargeActivity";
    public static final String CLASS_PREMIUM_ACTIVITY = "com.tecno.boomplayer.home.PremiumActivity";
    public static final String CLASS_OTHER_PROFILE = "com.tecno.boomplayer.newUI.OtherProfileActivity";
    public static final String CLASS_EPISODE_DETAIL_ACTIVITY =
            "com.obrerel.ui.podcast.EpisodeDetailActivity";
    public static final String CLASS_SHOW_DETAIL_ACTIVITY =
            "com.obrerel.ui.podcast.PodcastDetailActivity";
    /**
     * callActivity compares the incoming name with this exact string and opens video detail
     * through NavigationUtils instead of by reflection.
     */
    public static final String CLASS_DETAIL_VIDEO = "com.tecno.boomplayer.newUI.DetailVideoActivity";
    /**
     * An exact match with this name makes callActivity return without starting anything.
     */
    public static final String CLASS_DETAIL_BUZZ = "com.tecno.boomplayer.newUI.BuzzDetailActivity";

    public static final String CLASS_DETAIL_COL = "com.tecno.boomplayer.newUI.DetailColActivity";
    public static final String CLASS_ARTIST_DETAIL =
            "com.tecno.boomplayer.newUI.ArtistsDetailActivity";
    public static final String CLASS_WEB_BUZZ =
            "com.tecno.boomplayer.webview.WebViewCommonBuzzActivity";
    public static final String CLASS_WEB_COMMON_ACTIVITY =
            "com.tecno.boomplayer.webview.WebViewCommonActivity";
    public static final String CLASS_BUZZ_ARTICLE =
            "com.tecno.boomplayer.webview.WebViewArticleActivity";
    /**
     * callAndroid leaves names containing this marker unchanged and rewrites other
     * OtherProfileActivity names to ArtistsDetailActivity.
     */
    public static final String OTHER_PROFILE_ACTIVITY_BUZZ_MODEL = "OtherProfileActivity.BuzzModel";

    // 跳转到新的指定界面 使用该类的 反射机制

    public static final String JUMP_TO_WEB_VIEW_ARTICLE_ACTIVITY =
            "com.obrerel.ui.web.WebViewArticleActivity";
    public static final String JUMP_TO_WEB_VIEW_COMMON_BUZZ_ACTIVITY =
            "com.obrerel.ui.web.WebViewCommonBuzzActivity";
    public static final String JUMP_TO_DETAIL_VIDEO_ACTIVITY =
            "com.obrerel.ui.video.activity.DetailVideoActivity";
    public static final String JUMP_TO_BUZZ_DETAIL_ACTIVITY =
            "com.obrerel.ui.buzz.activity.BuzzDetailActivity";
    public static final String JUMP_TO_ARTIST_DETAIL_ACTIVITY =
            "com.obrerel.ui.artist.activity.ArtistsDetailActivity";
    public static final String JUMP_TO_WEB_COMMON_ACTIVITY =
            "com.obrerel.ui.web.WebViewCommonActivity";
    public static final String JUMP_TO_LOGIN_AND_SIGNUP_ACTIVITY =
            "com.obrerel.ui.setting.LogAndSignUpActivity";
    public static final String JUMP_TO_PREMIUM_ACTIVITY =
            "com.obrerel.ui.home.PremiumActivity";
    public static final String JUMP_TO_DETAIL_COL_ACTIVITY =
            "com.obrerel.ui.home.activity.DetailColActivity";
    public static final String JUMP_TO_RECHARGE_ACTIVITY =
            "com.obrerel.ui.recharge.RechargeActivity";
    public static final String JUMP_TO_HOT_COMMENT_ACTIVITY =
            "com.obrerel.ui.comment.activity.HotCommentActivity";
    public static final String JUMP_TO_BUZZ_TOPIC_ACTIVITY =
            "com.obrerel.ui.buzz.activity.BuzzTopicActivity";
    public static final String IS_OPEN_LAYER_TYPE_HARDWARE ="is_open_layer_type_hardware";

    /**
     * Allow-list for callActivity: after remapping, only a name equal to one of these twelve
     * entries is loaded by reflection and started; the login entry is turned into a dialog before
     * this check.
     */
    private static final List<String> JUMP_TO_ACTIVITIES = Arrays.asList(
            JUMP_TO_WEB_VIEW_ARTICLE_ACTIVITY,
            JUMP_TO_WEB_VIEW_COMMON_BUZZ_ACTIVITY,
            JUMP_TO_DETAIL_VIDEO_ACTIVITY,
            JUMP_TO_BUZZ_DETAIL_ACTIVITY,
            JUMP_TO_ARTIST_DETAIL_ACTIVITY,
            JUMP_TO_WEB_COMMON_ACTIVITY,
            JUMP_TO_LOGIN_AND_SIGNUP_ACTIVITY,
            JUMP_TO_PREMIUM_ACTIVITY,
            JUMP_TO_DETAIL_COL_ACTIVITY,
            JUMP_TO_RECHARGE_ACTIVITY,
            JUMP_TO_HOT_COMMENT_ACTIVITY,
            JUMP_TO_BUZZ_TOPIC_ACTIVITY);

    /**
     * callAndroid sends names starting with this to callBuzzPage.
     */
    public static final String JUMP_TO_THE_BUZZ_PAGE = "Jump_to_the_buzz_page";
    /**
     * Context for every Intent, dialog and runOnUiThread call here; it is set by the public
     * constructor or directly, since it is public.
     */
    public Activity activity;

    /**
     * When this is the first parameter's key, callActivity opens MainActivity for playlist
     * creation, whatever the class name.
     */
    public static final String PLAYLIST_CREATE = "PLAYLIST_CREATE";
    /**
     * When this is the first parameter's key, callActivity treats the class name as a package name
     * and opens its store page.
     */
    public static final String GOOGLE_STORE = "GOOGLE_STORE";

    public static final String BUZZ_FOLLOW = "BUZZ_FOLLOW";

    public static final String SHOW_MUSIC_DIALOG = "SHOW_MUSIC_DIALOG";

    /**
     * Holder idiom: the JVM creates HOLDER on the first getInstance call, thread-safely, using the
     * private constructor, so activity stays null.
     */
    private static final class InstanceHolder {
        private static final ActionManager HOLDER = new ActionManager();
    }

    public static ActionManager getInstance() {
        return InstanceHolder.HOLDER;
    }

    private ActionManager() {

    }

    /**
     * Runs on the WebView's JavaScript bridge thread, not the UI thread. Any exception (bad JSON,
     * short parameter lists, reflection failures, missing activities) is caught and dropped, so a
     * bad call simply does nothing.
     */
    @JavascriptInterface
    public void callAndroid(String actionName, String paramArray) {
        try {
            // Example: "x.OtherProfileActivity" becomes "x.ArtistsDetailActivity", while
            // "OtherProfileActivity.BuzzModel" stays as is.
            if (actionName.contains("OtherProfileActivity")
                    && !actionName.contains(OTHER_PROFILE_ACTIVITY_BUZZ_MODEL)) {
                actionName = actionName.replace("OtherProfileActivity", "ArtistsDetailActivity");
            }
            // Prefixes are tested in order with indexOf == 0, so the first matching prefix wins;
            // events from here always pass isH5 true.
            if (actionName.indexOf("event") == 0) {
                callEvent(actionName, paramArray, true, false);
            } else if (actionName.indexOf("deepLink") == 0) {
                callDeepLink(parseJsonArray(paramArray, ActionParam.class));
            } else if (actionName.indexOf(JUMP_TO_THE_BUZZ_PAGE) == 0) {
                callBuzzPage();
            } else if (actionName.indexOf(BUZZ_FOLLOW) == 0) { // 关注/取消关注
                callFollow(parseJsonArray(paramArray, ActionParam.class));
            } else if (actionName.indexOf(SHOW_MUSIC_DIALOG) == 0) {
                callShowMusicDialog(paramArray);
            } else if (actionName.indexOf("like_user_list") == 0) {
                goLikeUser(paramArray);
            }else  if ("RA".equals(actionName)) {
                ActionData data = ActionData.fromJson(paramArray);
                WebActionRouter.handleAction(activity, data, new SourceEvtData("Other", "Other"));
            } else {
                // Any other name is treated as a class name whose parameters are a JSON array of
                // key, value and type objects.
                callActivity(actionName, parseJsonArray(paramArray, ActionParam.class));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Expects "schema" at index 0 and "packageName" at index 1. Fewer than two entries throws
     * IndexOutOfBoundsException, which callAndroid catches, and a key in the wrong slot or an
     * empty value launches nothing.
     */
    private void callDeepLink(List<ActionParam> activityParams) {
        String schema = null, packageName = null;
        if (activityParams.get(0).getKey().equals("schema"))
            schema = activityParams.get(0).getValue();

        if (activityParams.get(1).getKey().equals("packageName"))
            packageName = activityParams.get(1).getValue();

        if (!TextUtils.isEmpty(schema) && !TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse(schema);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage limits the VIEW intent to that app, so if it is absent startActivity
            // throws ActivityNotFoundException, which is caught in callAndroid.
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * The string is a JSON object, not an array; a missing buzzID throws JSONException and the
     * method returns without navigating.
     */
    private void goLikeUser(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String buzzID = object.getString("buzzID");
            Intent intent = new Intent(activity, LikeListActivity.class);
            intent.putExtra("like_user_buzz_id", buzzID);
            activity.startActivity(intent);
        } catch (JSONException e) {
            return;
        }

    }

    private void callBuzzPage() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("toActivity", "buzz_home");
        activity.startActivity(intent);
    }

    /**
     * Reads myUid, targetUid and followStatus from fixed positions 0, 1 and 2, and a key in
     * another slot keeps the default (empty, null, 0). Status 0 unfollows and any other integer
     * follows; for example followStatus "1" typed "int" sends follow true and posts
     * OperationResult(true).
     */
    private void callFollow(List<ActionParam> activityParams) {
        String myUid = "";
        if (activityParams.get(0).getKey().equals("myUid"))
            myUid = activityParams.get(0).getValue();
        String targetUid = null;
        if (activityParams.get(1).getKey().equals("targetUid"))
            targetUid = activityParams.get(1).getValue();

        int followStatus = 0;
        // The value is parsed only when typed "int", otherwise the status stays 0 and the call
        // unfollows; a non-numeric value throws NumberFormatException.
        if (activityParams.get(2).getKey().equals("followStatus")
                && "int".equals(activityParams.get(2).getType())) {
            followStatus = Integer.parseInt(activityParams.get(2).getValue());
        }

        if (followStatus == 0) {
            // 取关
            MessageSender.sendFollow(myUid, targetUid, null, false);
            // Observers of operation_profile_follow_or_not receive the outcome with this class's
            // simple name as its source.
            LiveEventBus.get("operation_profile_follow_or_not")
                    .post(new OperationResult(false, getClass().getSimpleName()));
        } else {
            MessageSender.sendFollow(myUid, targetUid, null, true);
            LiveEventBus.get("operation_profile_follow_or_not")
                    .post(new OperationResult(true, getClass().getSimpleName()));
        }
    }

    /**
     * params is one JSON object with music, colId and localColID; a missing key throws
     * JSONException, which callAndroid catches.
     */
    private void callShowMusicDialog(String params) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(params);
        JSONObject musicJson = jsonObject.getJSONObject("music");
        Music music = gson.fromJson(musicJson.toString(), Music.class);
        String colID = jsonObject.getString("colId");
        String localColID = jsonObject.getString("localColID");
        ColDetail colDetail =
                com.obrerel.storage.cache.ItemCache.getInstance().loadColDetail(colID, localColID);
        // When the cached collection's IsAvailable is "F", a toast built from available_time and
        // the detail replaces the dialog; a null detail still opens the dialog.
        if (colDetail != null && colDetail.getIsAvailable() != null
                && colDetail.getIsAvailable().equals("F")) {
            String text = TimeUtils.formatTargetText(
                    MusicApplication.getInstance().getString(R.string.available_time), colDetail);
            ToastUtils.postToastText(text);
        } else {
            // The dialog is built through runOnUiThread because this method runs on the JavaScript
            // bridge thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicOperateDialog.createMusicDialog((BaseActivity) activity,
                            colDetail, music, null, null,
                            activity.getString(R.string.remove_form_downloaded_single_song), null,
                            new SourceEvtData());
                }
            });
        }
    }

    /**
     * Order matters: the legacy login rename, a null-list return, the PLAYLIST_CREATE and
     * GOOGLE_STORE first-key routes, the exact buzz and video names, the substring remap, the
     * login dialog and web URL routes, and finally the allow-list check and reflective start.
     */
    public void callActivity(String className, List<ActionParam> activityParams)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException,
            NumberFormatException {

        // This runs before remapping, so "x.LogInActivity" then matches LogAndSignUpActivity below
        // and ends in the login dialog.
        if (className.indexOf("LogInActivity") > -1) { // 兼容原来的 LogInActivity
            className = className.replace("LogInActivity", "LogAndSignUpActivity");
        }
        if (activityParams == null) {
            return;
        }
        if (activityParams.size() > 0
                && PLAYLIST_CREATE.equals(activityParams.get(0).getKey())) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("isFromScheme", true);
            intent.putExtra("itemType", "CREATE_PLAYLIST");
            activity.startActivity(intent);
            return;
        }

        // Here className serves as the package name for the store page.
        if (activityParams.size() > 0 && GOOGLE_STORE.equals(activityParams.get(0).getKey())) {
            launchAppDetail(activity, className);
            return;
        }
        if (CLASS_DETAIL_BUZZ.equals(className)) {
            return;
        }

        if (CLASS_DETAIL_VIDEO.equals(className)) {
            String videoID = null, videoSource = null;
            // All parameters are scanned; a missing videoID or videoSource is passed on as null.
            for (int i = 0; i < activityParams.size(); i++) {
                if (activityParams.get(i).getKey().equals("videoID"))
                    videoID = activityParams.get(i).getValue();
                else if (activityParams.get(i).getKey().equals("videoSource"))
                    videoSource = activityParams.get(i).getValue();
            }
            NavigationUtils.openVideoDetail(activity, videoSource, videoID, false, null);
            return;
        }

        // The fragments are tried in this order and the first one contained decides the name. For
        // example "com.tecno.boomplayer.newUI.DetailColActivity" becomes
        // JUMP_TO_DETAIL_COL_ACTIVITY; a name matching none keeps its value and must already equal
        // an allow-list entry.
        if (className.contains("HotCommentActivity")) { // http 端 跳转到评论界面
            className = JUMP_TO_HOT_COMMENT_ACTIVITY;
        } else if (className.contains("BuzzTopicActivity")) { // http 端 -- Go to the
            // buzz topic page
            className = JUMP_TO_BUZZ_TOPIC_ACTIVITY;
        } else if (className.contains("ArtistsDetailActivity")) {
            className = JUMP_TO_ARTIST_DETAIL_ACTIVITY;
        } else if (className.contains("DetailColActivity")) {
            className = JUMP_TO_DETAIL_COL_ACTIVITY;
        } else if (className.contains("WebViewCommonActivity")) {
            className = JUMP_TO_WEB_COMMON_ACTIVITY;
        } else if (className.contains("OtherProfileActivity")) {
            className = JUMP_TO_ARTIST_DETAIL_ACTIVITY;
        } else if (className.contains("BuzzDetailActivity")) {
            className = JUMP_TO_BUZZ_DETAIL_ACTIVITY;
        } else if (className.contains("DetailVideoActivity")) {
            className = JUMP_TO_DETAIL_VIDEO_ACTIVITY;
        } else if (className.contains("LogAndSignUpActivity")) {
            className = JUMP_TO_LOGIN_AND_SIGNUP_ACTIVITY;
        } else if (className.contains("WebViewArticleActivity")) {
            className = JUMP_TO_WEB_VIEW_ARTICLE_ACTIVITY;
        } else if (className.contains("WebViewCommonBuzzActivity")) {
            className = JUMP_TO_WEB_VIEW_COMMON_BUZZ_ACTIVITY;
        } else if (className.contains("PremiumActivity")) {
            className = JUMP_TO_PREMIUM_ACTIVITY;
        } else if (className.contains("RechargeActivity")) {
            className = JUMP_TO_RECHARGE_ACTIVITY;
        }

        // Login requests never start a screen; they only show the login dialog.
        if (JUMP_TO_LOGIN_AND_SIGNUP_ACTIVITY.equals(className)) {
            LoginDialogHelper.showLoginDialog(activity);
            return;
        } else if (JUMP_TO_WEB_COMMON_ACTIVITY.equals(className)) {
            // The first url_key value is used. If WebManager.isNCWeb accepts it, WebManager opens
            // it and returns; otherwise the common web screen is started below.
            String startWebUrl = null;
            for (int i = 0; i < activityParams.size(); i++){
                if (URL_KEY.equals(activityParams.get(i).getKey())) {
                    startWebUrl = activityParams.get(i).getValue();
                    break;
                }
            }
            if (WebManager.isNCWeb(startWebUrl)) {
                WebManager.goToWebViewWithHtmlJS(activity, startWebUrl);
                return;
            }
        }

        // Names outside JUMP_TO_ACTIVITIES are dropped, so only listed screens are started by
        // reflection.
        if (!JUMP_TO_ACTIVITIES.contains(className)) {
            return;
        }

        Intent intent = new Intent(activity, getClass(className));
        Bundle bundle = new Bundle();
        SourceEvtData evtData = new SourceEvtData();
        // Each parameter becomes an extra by type: "int" uses putInt, and a non-numeric value
        // throws; "boolean" uses putBoolean, giving true only for "true" in any case. Anything
        // else uses putString; for example {key "colID", value "42", type "int"} stores int 42.
        for (int i = 0; i < activityParams.size(); i++) {

            if ("int".equals(activityParams.get(i).getType())) {
                bundle.putInt(activityParams.get(i).getKey(),
                        Integer.parseInt(activityParams.get(i).getValue()));
            } else if ("boolean".equals(activityParams.get(i).getType())) {
                bundle.putBoolean(activityParams.get(i).getKey(),
                        Boolean.parseBoolean(activityParams.get(i).getValue()));
            } else {
                bundle.putString(activityParams.get(i).getKey(),
                        activityParams.get(i).getValue());
            }

            // A visitSource parameter also sets a SourceEvtData extra; if there are several, the
            // last value is the one kept.
            if ("visitSource".equals(activityParams.get(i).getKey())) {
                evtData.setVisitSource(activityParams.get(i).getValue());
                intent.putExtra("SOURCE_EVTDATA_KEY", evtData);
            }

        }
        // putExtras merges the bundle after SOURCE_EVTDATA_KEY was set, so a parameter with that
        // key would replace it.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Static overload of Object.getClass taking a name; Class.forName throws
     * ClassNotFoundException for unknown names, which is caught in callAndroid.
     */
    public static Class getClass(String classString)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return Class.forName(classString);
    }

    /**
     * Names must match exactly, so "event.playX" passes callAndroid's prefix test but does
     * nothing; the two flags only matter for event.play.
     */
    public void callEvent(String actionName, String paramArray, boolean isH5,
            boolean isOpenScreenPlay) throws JSONException {
        if (actionName.equals("event.play")) {
            eventPlay(actionName, paramArray, isH5, isOpenScreenPlay);
        } else if (actionName.equals("event.download")) {
            eventDownload(actionName, paramArray);
        } else if (actionName.equals("event.replyComment")) {
            eventReplyComment(actionName, paramArray);
        } else if (actionName.equals("event.showAllTrend")) {
            eventShowAllTrend(actionName, paramArray);
        }
    }

    /**
     * paramArray is one JSON object that Gson maps onto PlayEventParams; its selected index and
     * collection detail go into a PlayParamBean with track list type 0 and triggerAd false.
     */
    private void eventPlay(String actionName, String paramArray, boolean isH5,
            boolean isOpenScreenPlay) throws JSONException {
        Gson gson = new Gson();
        PlayEventParams eventParams = gson.fromJson(paramArray, PlayEventParams.class);
        List<MusicFile> playlist = eventParams.getMusicList();

        int selected = eventParams.getSelected();

        ColDetail colDetail = eventParams.getColDetail();
        PlayParamBean playParam = new PlayParamBean();
        playParam.setSelected(selected);
        playParam.setItem(colDetail);

        playParam.setTrackListType(0);
        playParam.setOkResultHandler(-1);
        playParam.setOnlyForPremiumHanlder(1);

        playParam.setTriggerAd(false);

        playParam.setCallBack(new PlayParamBean.PlayCallback() {

            @Override
            public void playCallBack(PlayCheckerTempBean playCheckerParam) {
                // On result 0 the player screen opens only when asked: from web pages when
                // isLoadScreenPlay is 1, from native callers when isOpenScreenPlay is true.
                if (playCheckerParam.getResult() == 0) {
                    boolean isNeedOpen;
                    if (isH5) {
                        isNeedOpen = eventParams.getIsLoadScreenPlay() == 1;
                    } else {
                        isNeedOpen = isOpenScreenPlay;
                    }
                    if (isNeedOpen) {
                        PalmMusicPlayer.openPlayerScreen(activity, playCheckerParam);
                    }
                }
            }
        });
        PalmMusicPlayer.getInstance().playWithParams(playlist, playParam);
    }

    /**
     * Dispatches on itemType MUSIC, VIDEO or COL, and any other value does nothing. Each branch
     * passes raw JSON strings to WebViewDownloadActivity rather than parsed objects.
     */
    private void eventDownload(String actionName, String paramArray) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(paramArray);
        String itemType = jsonObject.getString("itemType");
        Intent intent = new Intent(activity, WebViewDownloadActivity.class);
        if (itemType.equals("MUSIC")) {
            JSONObject musicJson = jsonObject.getJSONObject("music");
            String musicString = musicJson.toString();
            Music music = gson.fromJson(musicString, Music.class);
            // The parsed Music is converted with MusicFile.newMusicFile and continues only if
            // non-null and isPlatform; an already downloaded ID shows a toast instead, and the
            // intent still carries the original JSON.
            music = MusicFile.newMusicFile(music);
            if (music != null && music.isPlatform()) {
                boolean isExist = DownloadCacheManager.getInstance().isMusicDownloaded(music.getMusicID());
                if (isExist) {
                    ToastUtils.showToastResId(R.string.song_have_been_downloaded);
                    return;
                }
                intent.putExtra("itemType", "MUSIC");
                intent.putExtra("musicJson", musicString);
                activity.startActivity(intent);
            }
        } else if (itemType.equals("VIDEO")) {
            JSONObject videoJson = jsonObject.getJSONObject("video");
            String videoString = videoJson.toString();
            intent.putExtra("itemType", "VIDEO");
            intent.putExtra("videoJson", videoString);
            activity.startActivity(intent);
        } else if (itemType.equals("COL")) {
            // COL needs both a colDetail object and a musicList array, or JSONException is thrown
            // before any screen starts.
            JSONObject colDetailJson = jsonObject.getJSONObject("colDetail");
            String colDetailString = colDetailJson.toString();
            JSONArray musicListJson = jsonObject.getJSONArray("musicList");
            String musicListString = musicListJson.toString();
            intent.putExtra("itemType", "COL");
            intent.putExtra("colDetailJson", colDetailString);
            intent.putExtra("musicListJson", musicListString);
            activity.startActivity(intent);
        }
    }

    private void eventReplyComment(String actionName, String paramArray) throws JSONException {

    }

    /**
     * Reads commentID and targetID from one JSON object and forwards them under the same keys.
     */
    private void eventShowAllTrend(String actionName, String paramArray) throws JSONException {
        JSONObject jsonObject = new JSONObject(paramArray);
        String commentId = jsonObject.getString("commentID");
        String targetId = jsonObject.getString("targetID");
        Intent intent = new Intent(activity, CommentTrendsDetailActivity.class);
        intent.putExtra("commentID", commentId);
        intent.putExtra("targetID", targetId);
        activity.startActivity(intent);
    }

    public void initJsCallAndroid(Activity activity, WebView webView) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ActionManager(activity), "js"); // 创建一个新的客户端对象并赋给一个js对象
    }

    /**
     * Each WebView gets its own instance bound to its activity through initJsCallAndroid.
     */
    public ActionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or empty input gives an empty mutable list. The TypeToken is fixed to
     * List<ActionParam>, so clazz never changes the element type; invalid JSON throws
     * JsonSyntaxException.
     */
    public static <T> List<T> parseJsonArray(String array,
            Class<T> clazz) {
        // With an empty list, callActivity skips its first-key checks and starts an allowed screen
        // with no extras, while callDeepLink and callFollow throw on get(0).
        if (TextUtils.isEmpty(array))
            return new ArrayList<T>();
        Gson gson = new Gson();
        Type type = new TypeToken<List<ActionParam>>() {}.getType();
        return gson.fromJson(array, type);
    }

    /**
     * 跳到app store app详情页
     */
    public void launchAppDetail(Context context, String packageName) {
        try {
            // A null context or empty package name returns quietly inside the try.
            if (context == null || TextUtils.isEmpty(packageName))
                return;
            // First tries the market URI restricted to the Play Store package; if that throws, for
            // example when the store app is absent, the catch opens the same page over http in any
            // handler.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                final String hplayUrl = "http://play.google.com/store/apps/details?id=";

                String url = hplayUrl + packageName;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e2) {
                // Shown only when neither intent could be started.
                ToastUtils.showToastResId(R.string.google_play_error);
            }
        }
    }
}
