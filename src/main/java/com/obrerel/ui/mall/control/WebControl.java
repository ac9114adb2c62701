/*
 * Bridges a web page's native commands to the app's player, login, subscription, sharing, download
 * and device-info features. Each public static handler takes the page's WebView, a Gson and the
 * parsed WebBean request, performs its action and answers through callH5. callH5 wraps the reply
 * command name, its JSON parameters and an optional native callback name into a
 * javascript:UWNC.callH5(...) call posted to the UI thread. Replies carry an errorCode and desc:
 * 0/SUCCEED for success, -12 when a request lacks a usable id or music, -11 NOT_PERMISSION when
 * the player or a collection fetch refuses, and -1 for other errors. State shared between calls
 * lives in the static observerRegistered flag, in the loading IDs that updatePlayLoadingStatus
 * stores on MusicApplication for sendPlayStatus to read, and in the caller's eventUWNCMap, which
 * caches replies that sendQueryResult can replay later.
 */
package com.obrerel.ui.mall.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayChecker;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DownloadMusicSelectDialog;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.ColDetailDialogs;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.ActionData;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.model.LoginBean;
import com.obrerel.model.LoginStatusBean;
import com.obrerel.model.LoginUserInfo;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.NativeBase64ImageBean;
import com.obrerel.model.NativeBaseBean;
import com.obrerel.model.NativeBean;
import com.obrerel.model.NativeColBean;
import com.obrerel.model.NativeFeedbackBean;
import com.obrerel.model.NativeFollowerBean;
import com.obrerel.model.NativeGetAndPlayBean;
import com.obrerel.model.NativeGoShareBean;
import com.obrerel.model.NativeImageBean;
import com.obrerel.model.NativeInsertMusicListBean;
import com.obrerel.model.NativePlayMusicBean;
import com.obrerel.model.NativePlayMusicListBean;
import com.obrerel.model.NativePreBean;
import com.obrerel.model.NativeRemoteActionBean;
import com.obrerel.model.NativeShareFbBean;
import com.obrerel.model.NativeShareUrlBean;
import com.obrerel.model.NativeShareWpBean;
import com.obrerel.model.NavigationBean;
import com.obrerel.model.PassDataBean;
import com.obrerel.model.ShareBean;
import com.obrerel.model.SubPageBean;
import com.obrerel.model.WebBaseBean;
import com.obrerel.model.WebBean;
import com.obrerel.model.WebCurrentMusicBean;
import com.obrerel.model.WebEvlEvent;
import com.obrerel.model.WebHistoryBean;
import com.obrerel.model.WebQueryBean;
import com.obrerel.model.WebShareBean;
import com.obrerel.model.WebSystemInfo;
import com.obrerel.model.WebUpdatePlayStatusBean;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.model.net.SubBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.DeviceIdentifiers;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.PerformanceLevel;
import com.obrerel.util.ToastUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.ui.AdPlacement2;
import app.ads.RewardAdManager2;
import app.content.CollectionRepository;
import app.content.UserInfoManager;
import app.core.AppFlags;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import playback.stats.OperationResult;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import app.evl.tracking.EvlTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method is static and receives the WebView, Gson and parsed
 * request it needs, so any screen hosting a page can share these handlers.
 */
public class WebControl {
    /**
     * Set once subscribeProduct has attached the subscribe-finish LiveEventBus observer, and
     * cleared when that activity reaches ON_DESTROY. Because it is static, it is shared by every
     * screen: while one activity holds the observer, a second activity calling subscribeProduct
     * does not get its own.
     */
    public static boolean observerRegistered;
    /**
     * Loads the icon at iconUrl through WebManager.loadDrawableFromUrl on the io scheduler and
     * sets it on the main thread as the left compound drawable of view. A null view or empty URL
     * returns before any work is done. A load error reaches the empty error consumer, so the view
     * keeps its previous drawables.
     */
    @SuppressLint("CheckResult")
    public static void setTextViewIcon(TextView view, String iconUrl) {
        if (view == null || TextUtils.isEmpty(iconUrl)) return;
        Observable
                .create(new ObservableOnSubscribe<Drawable>() {
                    @Override
                    public void subscribe(ObservableEmitter<Drawable> emitter) throws Exception {
                        Drawable drawable = WebManager.loadDrawableFromUrl(iconUrl);
                        emitter.onNext(drawable);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new Consumer<Drawable>() {
                            @Override
                            public void accept(Drawable drawable) throws Exception {
                                if (drawable == null) return;
                                // setCompoundDrawables draws with the drawable's existing bounds,
                                // so the bounds must be set first; here they become a 21 dp square
                                // converted to pixels by AppUtils2.dpToPx.
                                int s = AppUtils2.dpToPx(21);
                                drawable.setBounds(0, 0, s, s);
                                view.setCompoundDrawables(drawable, null, null, null);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
    }
    /**
     * Turns an Activity result code into a share reply on callbackWcmd. RESULT_OK (-1) gives
     * errorCode 0 SUCCEED, RESULT_CANCELED (0) gives -1 CANCEL, and any other code, such as
     * RESULT_FIRST_USER (1), gives -1 ERROR. The int is compared against result codes, despite its
     * parameter name.
     */
    public static void sendResultCallback(WebView webView, Gson gson, String callbackWcmd, int requstCode) {
        if (webView == null || gson == null) return;
        if (requstCode == Activity.RESULT_OK) {
            sendShareResult(webView, gson, callbackWcmd, 0, "SUCCEED");
        } else if (requstCode == Activity.RESULT_CANCELED) {
            sendShareResult(webView, gson, callbackWcmd, -1, "CANCEL");
        } else {
            sendShareResult(webView, gson, callbackWcmd, -1, "ERROR");
        }
    }
    /**
     * Routes the page's navigation request. BACK and CLOSE go to handleBackOrClose, which either
     * steps back in history or finishes the activity. Any other value, null included, leaves the
     * page where it is and answers callbackWcmd with null parameters so the page's callback still
     * fires.
     */
    public static void handleNavigationAction(Activity activity, WebView webView, Gson gson, String callbackWcmd, String shouldHandle) {
        if (activity == null || webView == null || gson == null) return;
        if ("BACK".equals(shouldHandle)) {
            handleBackOrClose(activity, webView, shouldHandle);
        } else if ("CLOSE".equals(shouldHandle)) {
            handleBackOrClose(activity, webView, shouldHandle);
        } else {
            callH5(webView, gson, callbackWcmd, null, null);
        }
    }
    public static boolean isMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            return true;
        }
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        uri.getPath();
        if ("content".equals(scheme)) {
            if ("media".equals(authority)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * Shows the login dialog, then answers immediately through sendLoginInfo if a user is already
     * logged in. webBean must be non-null because its callback name is read.
     */
    public static void requestPermissionAndCallback(Activity activity, WebView webView, Gson gson, WebBean webBean) {
        if (activity == null || webView == null || gson == null) return;
        LoginDialogHelper.showLoginDialogForSource(activity, 4);
        // a user who is not logged in yet is answered once the login is done, by the screen's login-success observer
        if (UserManager.getInstance().isLoggedIn()) sendLoginInfo(webView, gson, webBean.getCallbackWcmd());
    }
    /**
     * Always reports errorCode 0 and SUCCEED, with boomID set to the current uid and loginState
     * from getLoginState. The page must therefore read loginState, not errorCode, to learn the
     * sign-in state.
     */
    public static void sendLoginInfo(WebView webView, Gson gson, String callbackWcmd) {
        if (webView == null || gson == null) return;
        LoginBean loginBean = new LoginBean();
        loginBean.setDesc("SUCCEED");
        loginBean.setErrorCode(0);
        loginBean.setBoomID(UserManager.getInstance().getCurrentUid());
        loginBean.setLoginState(getLoginState());
        callH5(webView, gson, callbackWcmd, gson.toJson(loginBean), null);
    }
    /**
     * Parses a NativeColBean and plays the whole collection. A colID of zero or less answers -12
     * ERROR and shows the play-error toast. Any other colID goes to loadCollectionMusics, which
     * fetches the tracks and later starts playback at musicID through playCollectionMusics. In
     * that case the page is answered asynchronously from the fetch, not from this method.
     */
    public static void playCollection(
            Activity activity,
            WebView webView,
            Gson gson,
            CompositeDisposable compositeDisposable,
            String url,
            WebBean webBean,
            boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativeColBean colBean = WebManager.parseNativeColBean(webBean, gson);
        if (colBean == null) return;
        long colId = colBean.getColID();
        long musicId = colBean.getMusicID();
        boolean playScreen = colBean.isPlayScreen();
        if (colId <= 0) {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -12,
                    "ERROR");
            ToastUtils.showToastWithStyle(
                    R.string.uwnc_play_error, 1, R.drawable.toast_background);
        } else {
            loadCollectionMusics(
                    activity,
                    webView,
                    gson,
                    compositeDisposable,
                    webBean,
                    colBean,
                    colId,
                    musicId,
                    playScreen);
        }
    }
    /**
     * Fetches one track by musicID from the main API and plays it as a one-item list. Replies are
     * -12 for an id of zero or less, and -1 ERROR when the response cannot become a Music, when an
     * exception is thrown, or when the request fails. When playback is attempted, the player's
     * result gives 0 SUCCEED, and any non-zero result gives -11 NOT_PERMISSION.
     */
    public static void getAndPlayMusic(
            Activity activity, WebView webView, Gson gson, String url, WebBean webBean, boolean playScreen) {
        if (activity == null || webView == null || gson == null) return;
        NativeGetAndPlayBean getAndPlayBean = WebManager.parseNativeGetAndPlayBean(webBean, gson);
        if (getAndPlayBean == null) return;
        final long musicId = getAndPlayBean.getMusicID();
        // Posts the requested id as the loading music before the id is validated. The data and
        // failure paths below both post 0 to clear it.
        updatePlayLoadingStatus("" + musicId, "" + "0", 0);
        final boolean isPlayScreen = getAndPlayBean.isPlayScreen();
        if (musicId <= 0) {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -12,
                    "ERROR");
            ToastUtils.showToastWithStyle(
                    R.string.uwnc_play_error, 1, R.drawable.toast_background);
        } else {
            NativeBaseBean.SourceData sourceData = getAndPlayBean.getSourceData();
            // A one-element array lets the anonymous observer assign the source data it builds
            // inside onData; a plain local variable would have to be effectively final.
            final SourceEvtData[] sourceEvtData = new SourceEvtData[1];
            ApiClient.getMainApi()
                    .getMusicDetail(""+musicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(
                            new ErrorObserver<JsonObject>() {
                                @Override
                                protected void onData(JsonObject jsonObj) {
                                    try {
                                        updatePlayLoadingStatus("0", "0", 0);
                                        String jsonStr = jsonObj.toString();
                                        if (!TextUtils.isEmpty(jsonStr)) {
                                            // A fresh Gson maps the raw response into Music; the
                                            // Gson passed in is still used for every reply.
                                            Music music = new Gson().fromJson(jsonStr, Music.class);
                                            if (music == null) {
                                                sendResult(
                                                        webView,
                                                        gson,
                                                        webBean.getCallbackWcmd(),
                                                        -1,
                                                        "ERROR");
                                                return;
                                            }
                                            // If DownloadCacheManager already holds this music ID,
                                            // that object is played, with its permission copied
                                            // from the fresh server response. Otherwise the
                                            // response is wrapped with MusicFile.newMusicFile.
                                            Music modelPlay =
                                                    DownloadCacheManager.getInstance()
                                                            .getMusic(music.getMusicID());
                                            if (modelPlay != null) {
                                                modelPlay.setPermission(music.getPermission());
                                            } else {
                                                modelPlay = MusicFile.newMusicFile(music);
                                            }
                                            List<Item> tapList = new ArrayList<>();
                                            tapList.add(modelPlay);
                                            if (sourceData != null) {
                                                sourceEvtData[0] =
                                                        new SourceEvtData(
                                                                sourceData.getPlaySource(),
                                                                sourceData.getVisitSource(),
                                                                sourceData.getKeyword(),
                                                                sourceData.getDownloadSource(),
                                                                sourceData.getSingSource(),
                                                                sourceData.getFollowSource(),
                                                                sourceData.getRcmdengine(),
                                                                sourceData.getRcmdengineversion(),
                                                                sourceData.getColGrpID());
                                            } else {
                                                // Without page-supplied source data, the play and
                                                // visit sources both default to Other.
                                                sourceEvtData[0] =
                                                        new SourceEvtData(
                                                                "Other",
                                                                "Other");
                                            }
                                            // Same play parameters as playMusicNow and the
                                            // fallback path of addMusicToQueue: start at index 0,
                                            // list type 0, no ad trigger, and -1 for both
                                            // handlers. The outcome arrives only through the
                                            // PlayCallback set next.
                                            PlayParamBean param = new PlayParamBean();
                                            param.setSelected(0);
                                            param.setTrackListType(0);
                                            param.setSourceEvtData(sourceEvtData[0]);
                                            param.setOkResultHandler(-1);
                                            param.setOnlyForPremiumHanlder(-1);
                                            param.setTriggerAd(false);
                                            param.setCallBack(
                                                    new PlayParamBean.PlayCallback() {
                                                        @Override
                                                        public void playCallBack(
                                                                PlayCheckerTempBean bean) {
                                                            // Result 0 means the player accepted the track. The
                                                            // player screen opens only if the request asked for
                                                            // it, and every non-zero result is reported as -11
                                                            // NOT_PERMISSION.
                                                            if (bean.getResult() == 0) {
                                                                if (isPlayScreen) {
                                                                    PalmMusicPlayer
                                                                            .openPlayerScreen(
                                                                                    activity,
                                                                                    bean);
                                                                }
                                                                sendResult(
                                                                        webView,
                                                                        gson,
                                                                        webBean.getCallbackWcmd(),
                                                                        0,
                                                                        "SUCCEED");
                                                            } else {
                                                                sendResult(
                                                                        webView,
                                                                        gson,
                                                                        webBean.getCallbackWcmd(),
                                                                        -11,
                                                                        "NOT_PERMISSION");
                                                            }
                                                        }
                                                    });
                                            PalmMusicPlayer.getInstance()
                                                    .playWithParams(tapList, param);
                                        }
                                    } catch (Exception e) {
                                        sendResult(
                                                webView,
                                                gson,
                                                webBean.getCallbackWcmd(),
                                                -1,
                                                "ERROR");
                                    }
                                }

                                @Override
                                protected void onFailure(ResultException e) {
                                    // Clears the loading marker before replying, so the page stops
                                    // showing this id as loading once the request has failed.
                                    updatePlayLoadingStatus("0", "0", 0);
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -1,
                                            "ERROR");
                                }
                            });
        }
    }
    /**
     * Queues one page-supplied track to play next. If a playlist with a track list exists, the
     * track is checked with PlayChecker and inserted after the selected track. Otherwise a new
     * one-track playback starts through playWithParams. A missing music object answers -12 ERROR.
     */
    public static void addMusicToQueue(Activity activity, WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativePlayMusicBean music = WebManager.parseNativePlayMusicBean(webBean, gson);
        if (music == null) return;
        Music music_ = music.getMusic();
        if (music_ != null) {
            NativeBaseBean.SourceData sourceData = music.getSourceData();
            SourceEvtData sourceEvtData = null;
            if (sourceData != null) {
                sourceEvtData = new SourceEvtData(
                        sourceData.getPlaySource(),
                        sourceData.getVisitSource(),
                        sourceData.getKeyword(),
                        sourceData.getDownloadSource(),
                        sourceData.getSingSource(),
                        sourceData.getFollowSource(),
                        sourceData.getRcmdengine(),
                        sourceData.getRcmdengineversion(),
                        sourceData.getColGrpID());
            } else {
                sourceEvtData = new SourceEvtData(
                        "Other",
                        "Other");
            }
            Playlist currentList = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
            if (currentList != null && currentList.getItemList() != null) {
                List trackList = currentList.getItemList();
                // While favourite FM is playing, adding to a non-empty queue is refused with a
                // toast, and no reply is sent to the page.
                if (trackList.size() > 0 && FavoriteFmHelper.isFmPlaying()) {
                    ToastUtils.showToastResId(R.string.can_not_add_to_queue_enjoy_private_fm);
                    return;
                }
                int result = PlayChecker.checkItemPlayable(music_, 3);
                if (result == 0) {
                    if (trackList.size() <= 0) {
                        trackList.add(0, music_);
                    } else {
                        // The track goes in at selected + 1, or is appended when that position is
                        // past the end. With 5 tracks and track 2 selected, it lands at index 3.
                        // With track 4 selected, 5 <= 5, so it is appended at index 5.
                        if (trackList.size() <= currentList.getSelected() + 1) {
                            trackList.add(music_);
                        } else {
                            trackList.add(currentList.getSelected() + 1, music_);
                        }
                    }
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            0,
                            "SUCCEED");
                    ToastUtils.showToastResId(R.string.added_to_queue);
                } else if (result == -2) {
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            -11,
                            "NOT_PERMISSION");
                } else if (result == -1) {
                    ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            -11,
                            "NOT_PERMISSION");
                }
            } else {
                // No playlist exists yet, so a fresh one-track playback starts, again preferring
                // the downloaded copy with the request's permission.
                List<Item> list = new ArrayList<>();
                Music localMusic = DownloadCacheManager.getInstance().getMusic(music_.getMusicID());
                if (localMusic != null) {
                    localMusic.setPermission(music_.getPermission());
                } else {
                    localMusic = MusicFile.newMusicFile(music_);
                }
                list.add(localMusic);
                PlayParamBean param = new PlayParamBean();
                param.setSelected(0);
                param.setTrackListType(0);
                param.setSourceEvtData(sourceEvtData);
                param.setOkResultHandler(-1);
                param.setOnlyForPremiumHanlder(-1);
                param.setTriggerAd(false);
                param.setCallBack(
                        new PlayParamBean.PlayCallback() {
                            @Override
                            public void playCallBack(PlayCheckerTempBean bean) {
                                int result = bean.getResult();
                                if (result == 0) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            0,
                                            "SUCCEED");
                                } else if (result == -2) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                } else if (result == -1) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                }
                            }
                        });
                PalmMusicPlayer.getInstance().playWithParams(list, param);
            }
        } else {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -12,
                    "ERROR");
        }
    }
    /**
     * Adds several page-supplied tracks after the selected one, or starts them as a new playlist
     * when none exists. A missing or empty musics list answers -12 ERROR. The favourite FM check
     * refuses a non-empty queue with only a toast and no reply.
     */
    public static void insertMusicListToQueue(Activity activity, WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativeInsertMusicListBean bean = WebManager.parseNativeInsertMusicListBean(webBean, gson);
        if (bean == null) return;
        List<Music> musicList_ = bean.getMusics();
        if (musicList_ != null && musicList_.size() > 0) {
            NativeBaseBean.SourceData sourceData = bean.getSourceData();
            SourceEvtData sourceEvtData = null;
            if (sourceData != null) {
                sourceEvtData =
                        new SourceEvtData(
                                sourceData.getPlaySource(),
                                sourceData.getVisitSource(),
                                sourceData.getKeyword(),
                                sourceData.getDownloadSource(),
                                sourceData.getSingSource(),
                                sourceData.getFollowSource(),
                                sourceData.getRcmdengine(),
                                sourceData.getRcmdengineversion(),
                                sourceData.getColGrpID());
            } else {
                sourceEvtData =
                        new SourceEvtData(
                                "Other",
                                "Other");
            }
            Playlist currentList = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
            if (currentList != null && currentList.getItemList() != null) {
                List list = currentList.getItemList();
                if (list == null) return;
                if (list.size() > 0 && FavoriteFmHelper.isFmPlaying()) {
                    ToastUtils.showToastResId(R.string.can_not_add_to_queue_enjoy_private_fm);
                    return;
                }
                // Clamps the insertion index to the list size. With 4 tracks and index 1 selected,
                // newIndex is 2. With index 3 selected, newIndex is 4, which equals the size and
                // stays 4, so the tracks are appended.
                int newIndex = currentList.getSelected() + 1;
                if (list.size() <= newIndex) {
                    newIndex = list.size();
                }
                List<MusicFile> clickList = MusicFile.newMusicFiles(musicList_);
                // filterPlayableItems is called with the clamped index. Success is then judged by
                // clickList still holding items, and the returned result only chooses which
                // failure reply is sent when it holds none.
                PlayCheckerTempBean bean1 = PlayChecker.filterPlayableItems(clickList, 3, newIndex);
                int result = bean1.getResult();
                if (clickList.size() > 0) {
                    // A library-type playlist is switched to type 0 before the page's tracks are
                    // added to it.
                    if (Playlist.isLibraryList(currentList.getPlayListType())) {
                        currentList.setPlayListType(0);
                    }
                    // Uses the same placement rule as addMusicToQueue: insert at index 0 into an
                    // empty list, append when selected + 1 is past the end, and otherwise insert
                    // right after the selected track.
                    if (list.size() <= 0) {
                        list.addAll(0, clickList);
                    } else {
                        if (list.size() <= currentList.getSelected() + 1) {
                            list.addAll(clickList);
                        } else {
                            list.addAll(currentList.getSelected() + 1, clickList);
                        }
                    }
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            0,
                            "SUCCEED");
                    ToastUtils.showToastResId(R.string.added_to_queue);
                } else if (result == -2) {
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            -11,
                            "NOT_PERMISSION");
                } else if (result == -1) {
                    ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            -11,
                            "NOT_PERMISSION");
                } else {
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            -11,
                            "NOT_PERMISSION");
                }
            } else {
                // With no playlist, checkAndPlayList plays the converted list from index 0, and
                // its result chooses the reply directly. On success, AppFlags.pendingUpdate is
                // cleared.
                if (musicList_.size() > 0) {
                    List<MusicFile> list = MusicFile.newMusicFiles(musicList_);
                    int result = PalmMusicPlayer.getInstance().checkAndPlayList(list, 0, null, sourceEvtData).getResult();
                    if (result == 0) {
                        AppFlags.pendingUpdate = false;
                        sendResult(
                                webView,
                                gson,
                                webBean.getCallbackWcmd(),
                                0,
                                "SUCCEED");
                    } else if (result == -2) {
                        sendResult(
                                webView,
                                gson,
                                webBean.getCallbackWcmd(),
                                -11,
                                "NOT_PERMISSION");
                    } else if (result == -1) {
                        ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                        sendResult(
                                webView,
                                gson,
                                webBean.getCallbackWcmd(),
                                -11,
                                "NOT_PERMISSION");
                    } else {
                        sendResult(
                                webView,
                                gson,
                                webBean.getCallbackWcmd(),
                                -11,
                                "NOT_PERMISSION");
                    }
                }
            }
        } else {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -12,
                    "ERROR");
        }
    }
    /**
     * Answers true only when the page URL passes WebManager.isRightUrl, the id is above zero, and
     * the current playlist's selected track is a non-ad item whose item ID equals the id as text;
     * musicID 42 matches an item ID of "42". Play or pause state is never consulted. An id of zero
     * or less answers -12 ERROR, and every other case answers false.
     */
    public static void isCurrentMusicPlaying(WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (webView == null || gson == null) return;
        NativeGetAndPlayBean getAndPlayBean = WebManager.parseNativeGetAndPlayBean(webBean, gson);
        String callbackWcmd = webBean != null ? webBean.getCallbackWcmd() : null;
        if (getAndPlayBean != null) {
            if (WebManager.isRightUrl(url)) {
                if (getAndPlayBean.getMusicID() <= 0) {
                    sendResult(
                            webView,
                            gson,
                            webBean.getCallbackWcmd(),
                            -12,
                            "ERROR");
                } else {
                    String musicid = "" + getAndPlayBean.getMusicID();
                    Playlist currentList = PalmMusicPlayer.getInstance().getPlaylist();
                    if (currentList != null) {
                        Item currentItem = currentList.getSelectedTrack();
                        if (currentItem == null || currentItem instanceof BPAudioAdBean) {
                            sendCurrentMusicResult(webView, gson, callbackWcmd, false);
                        } else {
                            String itemID = currentItem.getItemID();
                            if (!TextUtils.isEmpty(musicid) && musicid.equals(itemID)) {
                                sendCurrentMusicResult(webView, gson, callbackWcmd, true);
                            } else {
                                sendCurrentMusicResult(webView, gson, callbackWcmd, false);
                            }
                        }
                    } else {
                        sendCurrentMusicResult(webView, gson, callbackWcmd, false);
                    }
                }
            } else {
                sendCurrentMusicResult(webView, gson, callbackWcmd, false);
            }
        } else {
            sendCurrentMusicResult(webView, gson, callbackWcmd, false);
        }
    }
    /**
     * Plays one page-supplied Music without a network fetch. A downloaded copy wins when present
     * and takes the request's permission. Otherwise the page's own Music object is played as is,
     * rather than being wrapped in a MusicFile as getAndPlayMusic does.
     */
    public static void playMusicNow(Activity activity, WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativePlayMusicBean music = WebManager.parseNativePlayMusicBean(webBean, gson);
        if (music == null) return;
        Music music_ = music.getMusic();
        final boolean playScreen = music.isPlayScreen();
        if (music_ != null) {
            NativeBaseBean.SourceData sourceData = music.getSourceData();
            SourceEvtData sourceEvtData = null;
            if (sourceData != null) {
                sourceEvtData =
                        new SourceEvtData(
                                sourceData.getPlaySource(),
                                sourceData.getVisitSource(),
                                sourceData.getKeyword(),
                                sourceData.getDownloadSource(),
                                sourceData.getSingSource(),
                                sourceData.getFollowSource(),
                                sourceData.getRcmdengine(),
                                sourceData.getRcmdengineversion(),
                                sourceData.getColGrpID());
            } else {
                sourceEvtData =
                        new SourceEvtData(
                                "Other",
                                "Other");
            }
            Music modelPlay = DownloadCacheManager.getInstance().getMusic(music_.getMusicID());
            if (modelPlay != null) {
                modelPlay.setPermission(music_.getPermission());
            } else {
                modelPlay = music_;
            }
            List<Item> tapList = new ArrayList<>();
            tapList.add(modelPlay);
            PlayParamBean param = new PlayParamBean();
            param.setSelected(0);
            param.setTrackListType(0);
            param.setSourceEvtData(sourceEvtData);
            param.setOkResultHandler(-1);
            param.setOnlyForPremiumHanlder(-1);
            param.setTriggerAd(false);
            param.setCallBack(
                    new PlayParamBean.PlayCallback() {
                        @Override
                        public void playCallBack(PlayCheckerTempBean bean) {
                            if (bean.getResult() == 0) {
                                if (playScreen) {
                                    PalmMusicPlayer.openPlayerScreen(activity, bean);
                                }
                                sendResult(
                                        webView,
                                        gson,
                                        webBean.getCallbackWcmd(),
                                        0,
                                        "SUCCEED");
                            } else {
                                sendResult(
                                        webView,
                                        gson,
                                        webBean.getCallbackWcmd(),
                                        -11,
                                        "NOT_PERMISSION");
                            }
                        }
                    });
            PalmMusicPlayer.getInstance().playWithParams(tapList, param);
        } else {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -12,
                    "ERROR");
            ToastUtils.showToastWithStyle(
                    R.string.uwnc_play_error, 1, R.drawable.toast_background);
        }
    }
    /**
     * Builds the reply used by the playback commands: errorCode and desc are serialized as a
     * WebBaseBean and sent to the page's callback through callH5.
     */
    public static void sendResult(WebView webView, Gson gson, String callbackWcmd, int errorCode, String desc) {
        if (webView == null || gson == null) return;
        WebBaseBean webBaseBean = new WebBaseBean();
        webBaseBean.setErrorCode(errorCode);
        webBaseBean.setDesc(desc);
        String resultJson = gson.toJson(webBaseBean);
        callH5(webView, gson, callbackWcmd, resultJson, null);
    }
    /**
     * Plays a page-supplied list, starting at the track whose id equals musicID. A musicID of zero
     * or less, or an empty list, answers -12 ERROR with the play-error toast. Otherwise, every
     * non-zero player result is answered -11 NOT_PERMISSION.
     */
    public static void playMusicList(final Activity activity, final WebView webView, final Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativePlayMusicListBean playMusicListBean = WebManager.parseNativePlayMusicListBean(webBean, gson);
        if (playMusicListBean == null) return;
        List<MusicFile> musics = playMusicListBean.getMusics();
        long musicId = playMusicListBean.getMusicID();
        final boolean isPlayScreen = playMusicListBean.isPlayScreen();
        if (musicId <= 0) {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -12,
                    "ERROR");
            ToastUtils.showToastWithStyle(
                    R.string.uwnc_play_error, 1, R.drawable.toast_background);
        } else {
            String itemId = "" + playMusicListBean.getMusicID();
            if (musics != null && musics.size() > 0) {
                int selected = 0;
                if (!TextUtils.isEmpty(itemId)) {
                    // The loop has no break, so the last match wins: for ids 7, 9, 7 and musicID
                    // 7, selected ends at 2, and with no match it stays 0. The cache lookup only
                    // decides which ID is compared; the list handed to playWithParams is musics as
                    // received.
                    for (int i = 0; i < musics.size(); i++) {
                        Music item = musics.get(i);
                        Music playModel =
                                DownloadCacheManager.getInstance().getMusic(item.getMusicID());
                        if (playModel != null) {
                            playModel.setPermission(item.getPermission());
                        } else {
                            playModel = item;
                        }
                        String musicId_ = playModel.getMusicID();
                        if (itemId.equals(musicId_)) {
                            selected = i;
                        }
                    }
                }
                NativeBaseBean.SourceData sourceData = playMusicListBean.getSourceData();
                SourceEvtData sourceEvtData = null;
                if (sourceData != null) {
                    sourceEvtData = new SourceEvtData(
                            sourceData.getPlaySource(),
                            sourceData.getVisitSource(),
                            sourceData.getKeyword(),
                            sourceData.getDownloadSource(),
                            sourceData.getSingSource(),
                            sourceData.getFollowSource(),
                            sourceData.getRcmdengine(),
                            sourceData.getRcmdengineversion(),
                            sourceData.getColGrpID());
                } else {
                    sourceEvtData = new SourceEvtData(
                            "Other",
                            "Other");
                }
                PlayParamBean param = new PlayParamBean();
                param.setSelected(selected);
                param.setTrackListType(0);
                param.setSourceEvtData(sourceEvtData);
                param.setOkResultHandler(-1);
                param.setOnlyForPremiumHanlder(-1);
                param.setTriggerAd(false);
                param.setCallBack(
                        new PlayParamBean.PlayCallback() {
                            @Override
                            public void playCallBack(PlayCheckerTempBean bean) {
                                int result = bean.getResult();
                                if (result == 0) {
                                    if (isPlayScreen) {
                                        PalmMusicPlayer.openPlayerScreen(activity, bean);
                                    }
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            0,
                                            "SUCCEED");
                                } else if (result == -2) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                } else if (result == -1) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                } else {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                }
                            }
                        });
                PalmMusicPlayer.getInstance().playWithParams(musics, param);
            } else {
                sendResult(
                        webView,
                        gson,
                        webBean.getCallbackWcmd(),
                        -12,
                        "ERROR");
                ToastUtils.showToastWithStyle(
                        R.string.uwnc_play_error, 1, R.drawable.toast_background);
            }
        }
    }
    /**
     * Skips to the next track when a controller exists. Without a controller nothing happens and
     * no reply is sent. A null webBean still skips the track but sends no reply.
     */
    public static void playNext(WebView webView, Gson gson, WebBean webBean, boolean isOff) {
        if (webView == null || gson == null) return;
        PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (controller != null) {
            controller.next();
            if (webBean == null) return;
            WebBaseBean webBaseBean = new WebBaseBean();
            webBaseBean.setDesc("SUCCEED");
            webBaseBean.setErrorCode(0);
            String resultJson = gson.toJson(webBaseBean);
            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        }
    }
    /**
     * Steps back a track, passing the page's mayReplay flag to controller.previous. A missing
     * NativePreBean returns before the player is touched, and replies follow the same rules as
     * playNext.
     */
    public static void playPrevious(WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (webView == null || gson == null) return;
        NativePreBean nativePreBean = WebManager.parseNativePreBean(webBean, gson);
        if (nativePreBean == null) return;
        PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
        boolean mayReplay = nativePreBean.isMayReplay();
        if (controller != null) {
            controller.previous(mayReplay);
            if (webBean == null) return;
            WebBaseBean webBaseBean = new WebBaseBean();
            webBaseBean.setDesc("SUCCEED");
            webBaseBean.setErrorCode(0);
            String resultJson = gson.toJson(webBaseBean);
            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        }
    }
    /**
     * Pushes play state under the fixed command MpUpdatingMusicPlayState rather than a request
     * callback. A musicID that is null or not a number is dropped and the bean keeps its default:
     * "123" becomes 123, while "abc" is ignored.
     */
    public static void updatePlayStatus(WebView webView, Gson gson, String musicID, String musicPlayState, String colID, String loadingID, String loadingColID) {
        if (webView == null || gson == null) return;
        WebUpdatePlayStatusBean playStatusBean = new WebUpdatePlayStatusBean();
        try {
            playStatusBean.setMusicID(Long.parseLong(musicID));
        } catch (Exception e) {
        }
        playStatusBean.setMusicPlayState(musicPlayState);
        playStatusBean.setColID(colID);
        playStatusBean.setLoadingMusicID(loadingID);
        playStatusBean.setLoadingColID(loadingColID);
        callH5(webView, gson, "MpUpdatingMusicPlayState", gson.toJson(playStatusBean), null);
    }
    /**
     * Starts a user-info refresh and adds its subscription to compositeDisposable, so disposing
     * the owner cancels it. Data and failures are both ignored, and nothing is sent to the page.
     */
    public static void refreshUserInfo(CompositeDisposable compositeDisposable, WebBean webBean, boolean is) {
        UserInfoManager.fetchUserInfo(
                new ErrorObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    protected void onData(Object data) {
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                    }
                });
    }
    /**
     * Pauses through the proxy controller. A reply of 0 SUCCEED is sent only when a controller
     * exists and webBean is non-null.
     */
    public static void pausePlayback(WebView webView, Gson gson, WebBean webBean, boolean is) {
        if (webView == null || gson == null) return;
        PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (controller != null) {
            controller.pause();
            if (webBean == null) return;
            WebBaseBean webBaseBean = new WebBaseBean();
            webBaseBean.setDesc("SUCCEED");
            webBaseBean.setErrorCode(0);
            String resultJson = gson.toJson(webBaseBean);
            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        }
    }
    /**
     * Calls playSelected(false) on the proxy controller, with the same reply rules as
     * pausePlayback.
     */
    public static void stopPlayback(WebView webView, Gson gson, WebBean webBean, boolean is) {
        if (webView == null || gson == null) return;
        PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (controller != null) {
            controller.playSelected(false);
            if (webBean == null) return;
            WebBaseBean webBaseBean = new WebBaseBean();
            webBaseBean.setDesc("SUCCEED");
            webBaseBean.setErrorCode(0);
            String resultJson = gson.toJson(webBaseBean);
            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        }
    }
    /**
     * Opens the rewarded-subscribe flow using the flag from WebManager.parsePauseFlag, and does
     * nothing if that flag is missing. The page is answered only when the observer receives true
     * and the activity is still alive; false sends nothing. The reply holds isSucc 1 and, when a
     * subscription exists, subDetailInfo as a JSON string nested inside the object, because the
     * gson.toJson output is added as a string property.
     */
    public static void checkSubscriptionStatus(Activity activity, WebView webView, Gson gson, WebBean webBean) {
        Boolean isInsureSubscribeOnly = WebManager.parsePauseFlag(webBean);
        if (isInsureSubscribeOnly == null) return;
        RewardAdManager2.getInstance()
                .openRewardedSubscribe(
                        activity,
                        isInsureSubscribeOnly,
                        -1,
                        new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean sub) {
                                if (ImageLoader.isContextDestroyed(activity)) return;
                                if (sub) {
                                    JsonObject obj = new JsonObject();
                                    SubscriptionManager subManager =
                                            UserManager.getInstance().getSubscription();
                                    if (subManager != null) {
                                        obj.addProperty(
                                                "subDetailInfo",
                                                gson.toJson(
                                                        subManager.getSubDetailInfo()));
                                    }
                                    obj.addProperty("isSucc", 1);
                                    callH5(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            obj.toString(),
                                            null);
                                }
                            }
                        });
    }
    /**
     * Starts a purchase of the page's productId. On the first call, it also listens for the
     * subscribe-finish event for the activity's lifetime. A finish event carrying SubDetailInfo
     * applies the subscription and reloads the WebView; one without it but with a description
     * shows that text as a toast. The activity must be a LifecycleOwner, since it is cast both for
     * the observer and for the lifecycle hook.
     */
    public static void subscribeProduct(Activity activity, WebView webView, Gson gson, WebBean webBean, boolean is) {
        SubPageBean web = WebManager.parseSubPageBean(webBean, gson);
        if (!observerRegistered) {
            LiveEventBus.get("subscribe.broadcast.action.finish", SubBean.class)
                    .observe(
                            (LifecycleOwner) activity,
                            new Observer<SubBean>() {
                                @Override
                                public void onChanged(SubBean sub) {
                                    SubDetailInfo subDetailInfo = null;
                                    if (sub != null) {
                                        subDetailInfo = sub.getSubDetailInfo();
                                    }
                                    if (subDetailInfo != null) {
                                        SubscriptionManager2.onSubscribeSuccess(
                                                activity, sub, subDetailInfo.getCurSubType(), false);
                                        webView.reload();
                                    } else if (sub != null && !TextUtils.isEmpty(sub.getDesc())) {
                                        ToastUtils.postToastText(sub.getDesc());
                                    }
                                }
                            });
            // The flag is raised before the ON_DESTROY hook is added, so a second call during the
            // same activity life does not attach a duplicate observer. The hook lowers it again so
            // the next activity can register its own.
            observerRegistered = true;
            ((LifecycleOwner) activity).getLifecycle().addObserver(
                    new LifecycleEventObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                observerRegistered = false;
                            }
                        }
                    });
        }
        String productId = web != null ? web.getProductId() : null;
        // A null product id skips the purchase, but the observer above may already have been
        // registered.
        if (productId != null) {
            SubscriptionManager2.subscribe(activity, productId);
        }
    }
    /**
     * Passes the page's action key and arguments to WebActionRouter, with source data when the
     * page supplied it and null otherwise. No reply is sent to the page.
     */
    public static void performAction(Activity activity, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || gson == null) return;
        NativeRemoteActionBean remoteActionBean =
                WebManager.parseNativeRemoteActionBean(webBean, gson);
        if (remoteActionBean == null) return;
        NativeBaseBean.SourceData sourceData = remoteActionBean.getSourceData();
        if (sourceData != null) {
            WebActionRouter.handleAction(
                    activity,
                    new ActionData(
                            remoteActionBean.getActionKey(), remoteActionBean.getActionArgs()),
                    new SourceEvtData(
                            sourceData.getPlaySource(),
                            sourceData.getVisitSource(),
                            sourceData.getKeyword(),
                            sourceData.getDownloadSource(),
                            sourceData.getSingSource(),
                            sourceData.getFollowSource(),
                            sourceData.getRcmdengine(),
                            sourceData.getRcmdengineversion(),
                            sourceData.getColGrpID()));
        } else {
            WebActionRouter.handleAction(
                    activity,
                    new ActionData(
                            remoteActionBean.getActionKey(), remoteActionBean.getActionArgs()),
                    null);
        }
    }
    /**
     * Builds the play list from fetched collection tracks, preferring downloaded copies that take
     * the fetched permission, and starts at musicId. An empty or null fetch answers -1 ERROR with
     * the play-error toast. The only-for-premium handler is set to 0 here, where the single-track
     * paths pass -1.
     */
    public static void playCollectionMusics(Activity activity,
                                            WebView webView,
                                            Gson gson,
                                            WebBean webBean,
                                            NativeColBean colBean,
                                            List<Music> musicList_,
                                            long musicId,
                                            boolean isPlayScreen) {
        if (activity == null || webView == null || gson == null) return;
        if (musicList_ != null && musicList_.size() > 0) {
            List list = new ArrayList<>();
            for (Music item : musicList_) {
                Music modelPlay = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
                if (modelPlay != null) {
                    modelPlay.setPermission(item.getPermission());
                } else {
                    modelPlay = MusicFile.newMusicFile(item);
                }
                list.add(modelPlay);
            }
            String betaId = "" + musicId;
            if (list.size() > 0) {
                int selected = 0;
                if (!TextUtils.isEmpty(betaId)) {
                    for (int i = 0; i < list.size(); i++) {
                        // Unlike playMusicList, this loop breaks at the first match: ids 7, 9, 7
                        // with musicId 7 give index 0, and an absent id leaves 0.
                        String musicId_ = ((MusicFile) list.get(i)).getMusicID();
                        if (betaId.equals(musicId_)) {
                            selected = i;
                            break;
                        }
                    }
                }
                NativeBaseBean.SourceData sourceData = colBean.getSourceData();
                SourceEvtData sourceEvtData = null;
                if (sourceData != null) {
                    sourceEvtData =
                            new SourceEvtData(
                                    sourceData.getPlaySource(),
                                    sourceData.getVisitSource(),
                                    sourceData.getKeyword(),
                                    sourceData.getDownloadSource(),
                                    sourceData.getSingSource(),
                                    sourceData.getFollowSource(),
                                    sourceData.getRcmdengine(),
                                    sourceData.getRcmdengineversion(),
                                    sourceData.getColGrpID());
                } else {
                    sourceEvtData = new SourceEvtData("Other", "Other");
                }
                PlayParamBean param = new PlayParamBean();
                param.setSelected(selected);
                param.setTrackListType(0);
                param.setSourceEvtData(sourceEvtData);
                param.setOkResultHandler(-1);
                param.setOnlyForPremiumHanlder(0);
                param.setTriggerAd(false);
                param.setCallBack(
                        new PlayParamBean.PlayCallback() {
                            @Override
                            public void playCallBack(PlayCheckerTempBean bean) {
                                int result = bean.getResult();
                                // Result 0 opens the player screen if asked and answers SUCCEED.
                                // -2 and -1 answer -11 NOT_PERMISSION, and any other result sends
                                // no reply.
                                if (result == 0) {
                                    if (isPlayScreen) {
                                        PalmMusicPlayer.openPlayerScreen(activity, bean);
                                    }
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            0,
                                            "SUCCEED");
                                } else if (result == -2) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                } else if (result == -1) {
                                    sendResult(
                                            webView,
                                            gson,
                                            webBean.getCallbackWcmd(),
                                            -11,
                                            "NOT_PERMISSION");
                                }
                            }
                        });
                PalmMusicPlayer.getInstance().playWithParams(list, param);
            } else {
                sendResult(
                        webView,
                        gson,
                        webBean.getCallbackWcmd(),
                        -1,
                        "ERROR");
            }
        } else {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
            ToastUtils.showToastWithStyle(
                    R.string.uwnc_play_error, 1, R.drawable.toast_background);
        }
    }
    /**
     * Answers isCurrentMusicPlaying with a WebCurrentMusicBean carrying the boolean result.
     */
    public static void sendCurrentMusicResult(WebView webView, Gson gson, String callbackWcmd, boolean isPlaying) {
        if (webView == null || gson == null) return;
        WebCurrentMusicBean currentMusicBean = new WebCurrentMusicBean();
        currentMusicBean.setResult(isPlaying);
        String resultJson = gson.toJson(currentMusicBean);
        callH5(webView, gson, callbackWcmd, resultJson, null);
    }
    /**
     * Decodes base64 image data from the page on the io scheduler and saves it with a name of
     * obreRel_base64_ plus the current milliseconds and .jpg. Missing storage permission, a
     * rejected page URL, a missing bean or empty data each answer -1 ERROR. webBean must be
     * non-null because its callback is read on every path.
     */
    @SuppressLint("CheckResult")
    public static void saveBase64Image(final Activity activity, final WebView webView, final Gson gson, String url, final WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        // Permission is checked before the request is parsed, so a denied permission answers ERROR
        // without reading the payload.
        if (!WebManager.hasStoragePermission()) {
            sendStatusResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
            return;
        }
        NativeBase64ImageBean nativeImageBean =
                WebManager.parseNativeBase64ImageBean(webBean, gson);
        if (nativeImageBean != null && WebManager.isRightUrl(url)) {
            final String base64Str = nativeImageBean.getData();
            if (!TextUtils.isEmpty(base64Str)) {
                Observable
                        .create(
                                new ObservableOnSubscribe<Bitmap>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                                        // The emitter sends either onNext or onComplete, never
                                        // both. A decoded bitmap therefore leads to one SUCCEED
                                        // reply, and an undecodable string to one ERROR reply
                                        // through onComplete.
                                        Bitmap result = WebManager.decodeBase64Bitmap(base64Str);
                                        if (result != null) {
                                            emitter.onNext(result);
                                        } else {
                                            emitter.onComplete();
                                        }
                                    }
                                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new io.reactivex.Observer<Bitmap>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Bitmap bitmap) {
                                        BitmapUtils.saveImage(
                                                activity.getApplicationContext(),
                                                bitmap,
                                                "obreRel_base64_" + System.currentTimeMillis() + ".jpg");
                                        sendStatusResult(
                                                webView,
                                                gson,
                                                webBean.getCallbackWcmd(),
                                                0,
                                                "SUCCEED");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        sendStatusResult(
                                                webView,
                                                gson,
                                                webBean.getCallbackWcmd(),
                                                -1,
                                                "ERROR");
                                    }

                                    @Override
                                    public void onComplete() {
                                        sendStatusResult(
                                                webView,
                                                gson,
                                                webBean.getCallbackWcmd(),
                                                -1,
                                                "ERROR");
                                    }
                                });
            } else {
                sendStatusResult(
                        webView,
                        gson,
                        webBean.getCallbackWcmd(),
                        -1,
                        "ERROR");
            }
        } else {
            sendStatusResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
        }
    }
    /**
     * Shares the page's URL through shareContent. A missing bean or an empty URL returns without
     * any reply.
     */
    public static void shareUrl(Activity activity, WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativeShareUrlBean shareUrlBean = WebManager.parseNativeShareUrlBean(webBean, gson);
        if (shareUrlBean == null) return;
        String shareUrl = shareUrlBean.getUrl();
        if (TextUtils.isEmpty(shareUrl)) return;
        shareContent(activity, webView, gson, webBean, shareUrl);
    }
    /**
     * Sends the same WebBaseBean payload as sendResult; the image-saving commands use this one.
     */
    public static void sendStatusResult(WebView webView, Gson gson, String callbackWcmd, int errorCode, String desc) {
        if (webView == null || gson == null) return;
        WebBaseBean webBaseBean = new WebBaseBean();
        webBaseBean.setErrorCode(errorCode);
        webBaseBean.setDesc(desc);
        String resultJson = gson.toJson(webBaseBean);
        callH5(webView, gson, callbackWcmd, resultJson, null);
    }
    /**
     * Pushes an ad visibility change as AdVisibleChange with a status field. paramsObj is assigned
     * before put, so even if put threw, the object would still be pushed without the status field.
     */
    public static void sendAdVisibleChange(WebView webView, Gson gson, int visibleStatus) {
        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject();
            paramsObj.put("status", visibleStatus);
        } catch (JSONException ignored) {
        }
        if (paramsObj != null) {
            callH5(webView, gson, "AdVisibleChange", paramsObj.toString(), null);
        }
    }
    /**
     * Adds the network state to the web event and tracks it
     */
    private static void reportEvent(WebEvlEvent evlEvent) {
        if (evlEvent == null) return;
        WebEvlEvent.EvlEvent evlUWNCEvent = evlEvent.getEvlUWNCEvent();
        if (evlUWNCEvent == null) return;
        HashMap<String, String> eventData = evlUWNCEvent.getEvtData();
        if (eventData == null) return;
        // Writes networkState Y or N into the event's own data map before the event is built, so
        // the tracked event records connectivity at the moment of sending.
        if (AppUtils3.isNetworkConnected())
            eventData.put("networkState", "Y");
        else
            eventData.put("networkState", "N");
        EvlEvent event = EvlEventFactory.buildWebEvent(evlUWNCEvent, eventData);
        EvlTracker.getInstance().sendEvent(event);
    }
    /**
     * Parses a tracking event from the page and reports it; the page gets no reply.
     */
    public static void trackEvent(Gson gson, String url, WebBean webBean, boolean isOff) {
        if (gson == null) return;
        WebEvlEvent webEvlEvent = WebManager.parseWebEvlEvent(webBean, gson);
        if (webEvlEvent == null) return;
        reportEvent(webEvlEvent);
    }
    /**
     * Call H5 side method
     */
    public static void callH5(final WebView webView, Gson gson, String wcmd, String params, String callbackNcmd) {
        if (webView == null || gson == null) return;
        NativeBean nativeBean = new NativeBean();
        nativeBean.setWparams(params);
        nativeBean.setWcmd(wcmd);
        nativeBean.setCallbackNcmd(callbackNcmd);
        // The request becomes one JSON object literal inside the script. For example, wcmd
        // MpUpdatingMusicPlayState with params P becomes javascript:UWNC.callH5({...}), where P is
        // already JSON text and travels as a string field.
        final String script = "javascript:UWNC.callH5(" + gson.toJson(nativeBean) + ")";
        // loadUrl must run on the WebView's UI thread. A WebView created with the application
        // context posts through the app's main handler; any other posts through WebView.post.
        // Either way the script runs later, so every reply is asynchronous to its caller.
        if (webView.getContext() instanceof MusicApplication) {
            MusicApplication.getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // A BPWebView whose native listener has been cleared receives
                                    // no script; other WebView types always receive it.
                                    if (webView instanceof BPWebView) {
                                        BPWebView bpwebView = (BPWebView) webView;
                                        if (bpwebView.getOnNativeListener() == null) return;
                                    }
                                    webView.loadUrl(script);
                                }
                            });
        } else {
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (webView instanceof BPWebView) {
                                BPWebView bpwebView = (BPWebView) webView;
                                if (bpwebView.getOnNativeListener() == null) return;
                            }
                            webView.loadUrl(script);
                        }
                    });
        }
    }
    // 分享图片
    public static void shareFacebookPhotos(final Activity activity, final WebView webView, final Gson gson, final WebBean webBean, CallbackManager callbackManager, final ShareDialog shareDialog, List<SharePhoto> photoList) {
        // Shares photos after a login with public_profile read permission. If
        // AppFlags.daemonsStopped is false, it only initializes the SDK and returns without a
        // reply. The login callback is registered on callbackManager before login starts, so the
        // activity must forward its results to that manager for onSuccess to open the share
        // dialog. Cancel and error both answer the page and show a toast.
        if (activity == null || webView == null || gson == null) return;
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        final SharePhotoContent content =
                new SharePhotoContent.Builder().addPhotos(photoList).build();
        LoginManager.getInstance()
                .registerCallback(
                        callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                shareDialog.show(content);
                            }

                            @Override
                            public void onCancel() {
                                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "CANCEL");
                                ToastUtils.showToastResId(R.string.share_failed);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
                                ToastUtils.postToastText(exception.getMessage());
                            }
                        });
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }
    /**
     * Tells the page an ad was clicked by pushing ClientAdClick with no parameters.
     */
    public static void sendAdClick(WebView webView, Gson gson) {
        callH5(webView, gson, "ClientAdClick", null, null);
    }
    // 分享url
    public static void shareFacebookLink(final Activity activity, final WebView webView, final Gson gson, final WebBean webBean, CallbackManager callbackManager, final ShareDialog shareDialog, String url) {
        // Follows the same login-then-share sequence as shareFacebookPhotos, with the share
        // content built from url by ShareLinkContent. The same daemonsStopped check returns early
        // without a reply.
        if (activity == null || webView == null || gson == null) return;
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        final ShareLinkContent content =
                new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        LoginManager.getInstance()
                .registerCallback(
                        callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                shareDialog.show(content);
                            }

                            @Override
                            public void onCancel() {
                                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "CANCEL");
                                ToastUtils.showToastResId(R.string.share_failed);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
                                ToastUtils.postToastText(exception.getMessage());
                            }
                        });
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }
    public static void finishActivity(Activity activity) {
        if (activity == null) return;
        // RESULT_OK is set before finishing so the screen that started this one receives a normal
        // result.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
    /**
     * send share result
     */
    public static void sendShareResult(WebView webView, Gson gson, String callbackWcmd, int error, String desc) {
        // desc fills both shareResultState and desc, so the page can read either field; errorCode
        // carries the numeric outcome.
        if (webView == null || gson == null) return;
        WebShareBean webShareBean = new WebShareBean();
        webShareBean.setShareResultState(desc);
        webShareBean.setErrorCode(error);
        webShareBean.setDesc(desc);
        String resultJson = gson.toJson(webShareBean);
        callH5(webView, gson, callbackWcmd, resultJson, null);
    }
    /**
     * Closes the page by finishing the activity with RESULT_OK through finishActivity.
     */
    public static void closePage(Activity activity, WebBean webBean, Gson gson, String json, boolean isOff) {
        if (activity == null) return;
        finishActivity(activity);
    }
    @SuppressLint("CheckResult")
    public static void shareToFacebook(Activity activity, WebView webView, Gson gson, NativeShareFbBean nativeShareFbBean, CallbackManager callbackManager, ShareDialog shareDialog, WebBean webBean, boolean isOff) {
        // If any argument is null, nothing happens, not even a reply. LINK needs share data with a
        // non-empty contentUrl, and PHOTO needs at least one photo. Any other shareType sends no
        // reply.
        if (activity == null || webView == null || gson == null || nativeShareFbBean == null || callbackManager == null || shareDialog == null || webBean == null) return;
        String shareType = nativeShareFbBean.getShareType();
        if ("LINK".equals(shareType)) {
            NativeShareFbBean.ShareData shareData = nativeShareFbBean.getShareData();
            if (shareData == null) {
                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
                return;
            }
            String url = shareData.getContentUrl();
            if (TextUtils.isEmpty(url)) {
                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
                return;
            }
            shareFacebookLink(activity, webView, gson, webBean, callbackManager, shareDialog, url);
        } else if ("PHOTO".equals(shareType)) {
            NativeShareFbBean.ShareData shareData = nativeShareFbBean.getShareData();
            if (shareData == null) {
                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
                return;
            }
            final ArrayList<NativeShareFbBean.PhotoBean> photos = shareData.getPhotos();
            if (photos != null && photos.size() > 0) {
                final List<SharePhoto> pathList = new ArrayList<>();
                // Photos are downloaded and converted on the io scheduler, because
                // loadDrawableFromUrl is called synchronously here. Entries with an empty URL or a
                // failed load are skipped.
                Observable.create(
                        new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                for (NativeShareFbBean.PhotoBean photoBean : photos) {
                                    String imageUrl = photoBean.getImageUrl();
                                    String caption = photoBean.getCaption();
                                    boolean isUserGenerated = photoBean.isUserGenerated();
                                    if (TextUtils.isEmpty(imageUrl)) continue;
                                    Drawable drawable = WebManager.loadDrawableFromUrl(imageUrl);
                                    if (drawable == null) continue;
                                    Bitmap bitmap = WebManager.drawableToBitmap(drawable);
                                    if (bitmap != null) {
                                        SharePhoto sharePhoto =
                                                new SharePhoto.Builder()
                                                        .setBitmap(bitmap)
                                                        .setImageUrl(Uri.parse(imageUrl))
                                                        .setCaption(caption)
                                                        .setUserGenerated(isUserGenerated)
                                                        .build();
                                        pathList.add(sharePhoto);
                                    }
                                }
                                // Sharing goes ahead only if every photo was converted. With 3
                                // requested and 2 loaded, 2 != 3, so the page gets ERROR instead
                                // of a partial share.
                                if (pathList.size() == photos.size()) {
                                    shareFacebookPhotos(activity, webView, gson, webBean, callbackManager, shareDialog, pathList);
                                } else {
                                    sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
                                }
                                // The emitted value only ends the stream; the subscriber ignores
                                // it, and errors reach an empty consumer.
                                emitter.onNext(1);
                                emitter.onComplete();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                    }
                                });
            } else {
                sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
            }
        }
    }
    /**
     * Returns true if the text contains the literal <script> or javascript: anywhere, using a
     * plain case-sensitive substring test. scriptSrc must be non-null.
     */
    public static boolean isUnsafeScript(String scriptSrc) {
        boolean result =
                scriptSrc.contains("<script>") || scriptSrc.contains("javascript:");
        return result;
    }
    /**
     * Shares text or a link with ACTION_SEND to the package held in whatsapp. A missing bean, a
     * page URL rejected by isRightUrl, or missing share data answers ERROR, and an app that cannot
     * be launched answers UNINSTALL. Success is not answered here: the share activity is started
     * for result with request code 6003, so its outcome returns through the activity's
     * onActivityResult. Other share types send nothing.
     */
    public static void shareToWhatsApp(Activity activity, WebView webView, Gson gson, String url, String callbackWcmd, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativeShareWpBean nativeShareWpBean = WebManager.parseNativeShareWpBean(webBean, gson);
        if (nativeShareWpBean == null) {
            sendShareResult(webView, gson, callbackWcmd, -1, "ERROR");
            return;
        }
        if (WebManager.isRightUrl(url)) {
            String shareType = nativeShareWpBean.getShareType();
            NativeShareWpBean.ShareData shareData = nativeShareWpBean.getShareData();
            final String whatsapp = "com.whatsapp";
            if (AppUtils2.isAppLaunchable(whatsapp, activity)) {
                if ("TEXT".equals(shareType)) {
                    if (shareData == null) {
                        sendShareResult(webView, gson, callbackWcmd, -1, "ERROR");
                        return;
                    }
                    String shareText = shareData.getText();
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setPackage(whatsapp);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    activity.startActivityForResult(whatsappIntent, 6003);
                } else if ("LINK".equals(shareType)) {
                    if (shareData == null) {
                        sendShareResult(webView, gson, callbackWcmd, -1, "ERROR");
                        return;
                    }
                    String shareUrl = shareData.getUrl();
                    // The URL is parsed and rebuilt, then sent as plain text, so shareUrl must be
                    // non-null.
                    Uri uri = Uri.parse(shareUrl).buildUpon().build();
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setPackage(whatsapp);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
                    activity.startActivityForResult(whatsappIntent, 6003);
                }
            } else {
                sendShareResult(webView, gson, callbackWcmd, -1, "UNINSTALL");
            }
        } else {
            sendShareResult(webView, gson, callbackWcmd, -1, "ERROR");
        }
    }
    /**
     * Downloads the image at the page-supplied URL through ImageLoader and saves it as obreRel_
     * plus the current milliseconds and .jpg. The storage permission, bean, image URL and page URL
     * are checked in that order, and each failure answers ERROR. Only onResourceReady sends a
     * reply, so a failed load sends none.
     */
    @SuppressLint("CheckResult")
    public static void saveImage(final Activity activity, final WebView webView, final Gson gson, String url, final WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        if (!WebManager.hasStoragePermission()) {
            sendStatusResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
            return;
        }
        NativeImageBean nativeImageBean = WebManager.parseNativeImageBean(webBean, gson);
        if (nativeImageBean == null || TextUtils.isEmpty(nativeImageBean.getUrl())) {
            sendStatusResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
            return;
        }
        if (!WebManager.isRightUrl(url)) {
            sendStatusResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
            return;
        }
        ImageLoader.loadBitmapPlaceholder(
                activity,
                nativeImageBean.getUrl(),
                -1,
                new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapUtils.saveImage(
                                activity.getApplicationContext(),
                                resource,
                                "obreRel_" + System.currentTimeMillis() + ".jpg");
                        sendStatusResult(webView, gson, webBean.getCallbackWcmd(), 0, "SUCCEED");
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
    /**
     * Forwards the share data only when there is a non-empty callback name and a bean; otherwise
     * nothing is sent.
     */
    public static void sendShareData(WebView webView, Gson gson, String callbackWcmd, ShareBean shareBean) {
        if (webView == null || gson == null || TextUtils.isEmpty(callbackWcmd) || shareBean == null)
            return;
        String resultJson = gson.toJson(shareBean);
        callH5(webView, gson, callbackWcmd, resultJson, null);
    }
    /**
     * For each follower entry, followStatus 0 calls MessageSender.sendFollow with false and posts
     * OperationResult(false) on operation_profile_follow_or_not, while any other status uses true
     * for both. Null entries are skipped, so statuses 0, 1 produce one false call and then one
     * true call. No reply is sent to the page.
     */
    public static void updateFollowers(WebView webView, Gson gson, WebBean webBean, String json) {
        if (webView == null || gson == null) return;
        NativeFollowerBean followerBean = WebManager.parseNativeFollowerBean(webBean, gson);
        if (followerBean == null) return;
        ArrayList<NativeFollowerBean.FollowerBean> users = (ArrayList) followerBean.getUsers();
        if (users == null || users.size() <= 0) return;
        for (int i = 0; i < users.size(); i++) {
            NativeFollowerBean.FollowerBean bean = users.get(i);
            if (bean == null) continue;
            long boomID = bean.getBoomID();
            if (bean.getFollowStatus() == 0) {
                MessageSender.sendFollow("", boomID + "", null, false);
                LiveEventBus.get("operation_profile_follow_or_not")
                        .post(new OperationResult(false, WebControl.class.getSimpleName()));
            } else {
                MessageSender.sendFollow("", boomID + "", null, true);
                LiveEventBus.get("operation_profile_follow_or_not")
                        .post(new OperationResult(true, WebControl.class.getSimpleName()));
            }
        }
    }
    /**
     * Hands the content to WebManager.handlePageInfo. Whichever of the four share channels reports
     * back, its ShareBean is sent to the page's callback unchanged; a null bean sends nothing.
     */
    public static void shareContent(final Activity activity, final WebView webView, final Gson gson, final WebBean webBean, String content) {
        if (activity == null || webView == null || gson == null) return;
        WebManager.handlePageInfo(
                activity,
                content,
                new ShareActionListener() {
                    @Override
                    public void onShareFacebook(ShareBean bean) {
                        if (bean != null) {
                            sendShareData(webView, gson, webBean.getCallbackWcmd(), bean);
                        }
                    }

                    @Override
                    public void onShareTwitter(ShareBean bean) {
                        if (bean != null) {
                            sendShareData(webView, gson, webBean.getCallbackWcmd(), bean);
                        }
                    }

                    @Override
                    public void onShareWhatsApp(ShareBean bean) {
                        if (bean != null) {
                            sendShareData(webView, gson, webBean.getCallbackWcmd(), bean);
                        }
                    }

                    @Override
                    public void onShareNative(ShareBean bean) {
                        if (bean != null) {
                            sendShareData(webView, gson, webBean.getCallbackWcmd(), bean);
                        }
                    }
                });
    }
    /**
     * Sends the ad placement's callback data to the page unless an activity context is already
     * destroyed. The application context skips that check.
     */
    public static void sendCallbackData(Context context, WebView webView, AdPlacement2 placement, Gson gson, WebBean webBean, boolean isVisible) {
        if (!(context instanceof MusicApplication)) {
            if (ImageLoader.isContextDestroyed(context)) return;
        }
        String resultJson = gson.toJson(placement.getCallbackData());
        callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
    }
    /**
     * Records and broadcasts what is loading. Status 0 stores musicId through setUserId and marks
     * it as the loading music. Status 1 stores colId through setDeviceKey, sets colID to the
     * current track reference and marks colId as loading. Any other status posts an empty bean.
     * sendPlayStatus later reads these two stored values back as the loading IDs; for example,
     * getAndPlayMusic posts 42 and then 0 once its fetch ends.
     */
    public static void updatePlayLoadingStatus(String musicId, String colId, int status) {
        WebUpdatePlayStatusBean playStatusBean = new WebUpdatePlayStatusBean();
        if (status == 0) {
            MusicApplication.getInstance().setUserId(musicId);
            playStatusBean.setLoadingMusicID(musicId);
        } else if (status == 1) {
            MusicApplication.getInstance().setDeviceKey(colId);
            playStatusBean.setColID(AppUtils2.getCurrentTrackReferenceId());
            playStatusBean.setLoadingColID(colId);
        }
        LiveEventBus.get("notification_broadcast_action_uwnc_music_play_status")
                .post(playStatusBean);
    }
    /**
     * User type 3 maps to LOGOUTED, 2 to EXPIRED, and any other type to LOGINED.
     */
    public static String getLoginState() {
        int type = UserManager.getInstance().getUserType();
        if (3 == type) {
            return "LOGOUTED";
        } else if (2 == type) {
            return "EXPIRED";
        } else {
            return "LOGINED";
        }
    }
    /**
     * Applies a login change reported by the page, but only when its boomID equals the current
     * uid. LOGOUTED calls logout(true, true) unless the user type is already 2. EXPIRED calls
     * logout(false, false) unless the type is already 3. In every case, matched or not, the page
     * then receives the current login info.
     */
    public static void updateLoginStatus(WebView webView, Gson gson, String callbackWcmd, WebBean webBean, boolean isOff) {
        if (webView == null || gson == null) return;
        LoginStatusBean bean = WebManager.parseLoginStatusBean(webBean, gson);
        if (bean == null) return;
        int type = UserManager.getInstance().getUserType();
        String state = bean.getLoginState();
        String boomId = bean.getBoomID();
        String currentBoomId = UserManager.getInstance().getCurrentUid();
        if (currentBoomId != null && currentBoomId.equals(boomId)) {
            if ("LOGOUTED".equals(state)) {
                if (2 != type) {
                    UserManager.getInstance().logout(true, true);
                }
            } else if ("EXPIRED".equals(state)) {
                if (3 != type) {
                    UserManager.getInstance().logout(false, false);
                }
            }
        }
        sendLoginInfo(webView, gson, webBean.getCallbackWcmd());
    }
    /**
     * Builds a full login snapshot: the uid, isVip as the string true or false, the login state,
     * session, user, honour and subscription details. It is sent to the page and, when isOff is
     * true, cached in eventUWNCMap under GetLoginUserInfo for sendQueryResult.
     */
    public static void sendLoginUserInfo(WebView webView, Gson gson, Map<String, Object> eventUWNCMap, WebBean webBean, boolean isOff) {
        LoginUserInfo.Info loginUserInfo = new LoginUserInfo.Info();
        loginUserInfo.setBoomID(UserManager.getInstance().getCurrentUid());
        loginUserInfo.setIsVip(UserManager.getInstance().hasSubscription() + "");
        loginUserInfo.setLoginState(getLoginState());
        loginUserInfo.setSessionID(UserManager.getInstance().getSessionId());
        loginUserInfo.setUser(UserManager.getInstance().getUser());
        if (UserManager.getInstance().getUser() != null)
            loginUserInfo.setUserHonour(UserManager.getInstance().getUser().userHonour);
        SubscriptionManager subManager = UserManager.getInstance().getSubscription();
        if (subManager != null) {
            loginUserInfo.setSubDetailInfo(subManager.getSubDetailInfo());
        }
        LoginUserInfo userinfoObj = new LoginUserInfo();
        userinfoObj.setLoginUserInfo(loginUserInfo);
        String resultJson = gson.toJson(userinfoObj);
        callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        putIfEnabled(eventUWNCMap, "GetLoginUserInfo", userinfoObj, isOff);
    }
    /**
     * Checks the page URL with isRightUrl first; a rejected URL answers -1 ERROR and no session or
     * user data is sent.
     */
    public static void handleLoginUserInfo(WebView webView, Gson gson, Map<String, Object> eventUWNCMap, String url, WebBean webBean, boolean isOff) {
        if (webView == null || webBean == null || gson == null) return;
        if (!WebManager.isRightUrl(url)) {
            sendResult(
                    webView,
                    gson,
                    webBean.getCallbackWcmd(),
                    -1,
                    "ERROR");
            return;
        }
        sendLoginUserInfo(webView, gson, eventUWNCMap, webBean, isOff);
    }
    /**
     * Pushes the current play state under MpUpdatingMusicPlayState. PLAYING is reported whenever
     * the controller is prepared, otherwise PAUSED, and a non-numeric current item ID leaves
     * musicID unset. The loading IDs are the values updatePlayLoadingStatus stored on
     * MusicApplication.
     */
    public static void sendPlayStatus(WebView webView, Gson gson) {
        if (webView == null || gson == null) return;
        WebUpdatePlayStatusBean playStatusBean = new WebUpdatePlayStatusBean();
        String colId = AppUtils2.getCurrentTrackReferenceId();
        String musicId = AppUtils2.getCurrentItemId();
        try {
            playStatusBean.setMusicID(Long.parseLong(musicId));
        } catch (Exception e) {
        }
        PlayerController2 proxy = PalmMusicPlayer.getInstance().getProxyPlayer();
        boolean isPlaying = proxy != null && proxy.isPrepared();
        playStatusBean.setMusicPlayState(isPlaying ? "PLAYING" : "PAUSED");
        playStatusBean.setColID(colId);
        playStatusBean.setLoadingMusicID(MusicApplication.getInstance().getUserID());
        playStatusBean.setLoadingColID(MusicApplication.getInstance().getDeviceKey());
        callH5(webView, gson, "MpUpdatingMusicPlayState", gson.toJson(playStatusBean), null);
    }
    /**
     * Fetches up to 5000 MUSIC items of collection colId and passes them to playCollectionMusics.
     * A collection loading marker is posted first and cleared with an empty id when the fetch
     * returns. If the activity is finishing, it returns before clearing the marker and without a
     * reply. A null result answers -1 ERROR, and a failed fetch answers -11 NOT_PERMISSION.
     */
    public static void loadCollectionMusics(final Activity activity,
                                            final WebView webView,
                                            final Gson gson,
                                            CompositeDisposable compositeDisposable,
                                            final WebBean webBean,
                                            NativeColBean colBean,
                                            final long colId,
                                            final long musicId,
                                            final boolean isPlayScreen) {
        if (activity == null || webView == null || gson == null) return;
        updatePlayLoadingStatus("0", "" + colId, 1);
        CollectionRepository.fetchCol(
                0,
                "" + colId,
                null,
                5000,
                "MUSIC",
                null,
                new ErrorObserver<DetailColBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription joins compositeDisposable so the owner can cancel a
                        // pending fetch when it is torn down.
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    protected void onData(DetailColBean detailColBean) {
                        if (activity.isFinishing()) return;
                        updatePlayLoadingStatus("0", "", 1);
                        if (detailColBean == null) {
                            sendResult(
                                    webView,
                                    gson,
                                    webBean.getCallbackWcmd(),
                                    -1,
                                    "ERROR");
                        } else {
                            List<Music> musicList_ = detailColBean.getMusics();
                            playCollectionMusics(
                                    activity,
                                    webView,
                                    gson,
                                    webBean,
                                    colBean,
                                    musicList_,
                                    musicId,
                                    isPlayScreen);
                        }
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        updatePlayLoadingStatus("0", "", 1);
                        sendResult(
                                webView,
                                gson,
                                webBean.getCallbackWcmd(),
                                -11,
                                "NOT_PERMISSION");
                    }
                });
    }
    /**
     * Answers the page with the visitSource entry from initParams, wrapped in PassDataBean. A null
     * map or an unparseable request returns silently, and any exception is swallowed, so no reply
     * is sent.
     */
    public static void sendVisitSource(WebView webView, Gson gson, Map<String, String> initParams, String url, WebBean webBean, boolean isOff) {
        try {
            if (webView == null || gson == null || initParams == null) return;
            if (WebManager.parseNativeBaseBean(webBean, gson) == null) return;
            PassDataBean.VisitSourceBean visitSourceBean = new PassDataBean.VisitSourceBean();
            String visitSource = initParams.get("visitSource");
            visitSourceBean.setVisitSource(visitSource);
            PassDataBean passDataBean = new PassDataBean();
            passDataBean.setPassData(visitSourceBean);
            String resultJson = gson.toJson(passDataBean);
            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        } catch (Exception ignored) {
        }
    }
    /**
     * send system info
     */
    public static void sendSystemInfo(WebView webView, Gson gson, Map<String, Object> eventUWNCMap, WebBean webBean, boolean isOff) {
        // Collects device identifiers, locale, channel, versions, network type and screen metrics
        // into one WebSystemInfo, together with the native commands the page may call. The result
        // is sent to the page and cached under GetSystemInfo when isOff is true.
        WebSystemInfo.info infoBean = new WebSystemInfo.info();
        infoBean.setImei(DeviceIdentifiers.getInstance().getImei());
        infoBean.setImsi(DeviceIdentifiers.getInstance().getImsi());
        infoBean.setDeviceID(DeviceIdentifiers.getInstance().getDeviceId2());
        infoBean.setLan(AppUtils3.getLocaleCode());
        // Manufacturer and model are joined with no separator, so manufacturer M and model X1 give
        // MX1.
        infoBean.setUa(Build.MANUFACTURER + Build.MODEL);
        infoBean.setChannel(AppUtils3.getChannel());
        infoBean.setCurClientVersionCode(AppUtils3.getVersionCode() + "");
        infoBean.setSystemVersionCode(AppUtils3.getSdkVersion() + "");
        infoBean.setUwncVersionCode(4);
        infoBean.setPlatform("Android");
        String netType = AppUtils3.getNetworkType2();
        // An empty network type becomes null; anything else is upper-cased, so a value such as
        // wifi becomes WIFI.
        infoBean.setNetType(TextUtils.isEmpty(netType) ? null : netType.toUpperCase());
        infoBean.setPixelRatio(DensityUtils.getDisplayMetrics(MusicApplication.getInstance()).density);
        int screenHeight = DensityUtils.getDisplayMetrics(MusicApplication.getInstance()).heightPixels;
        int screenWidth = DensityUtils.getDisplayMetrics(MusicApplication.getInstance()).widthPixels;
        infoBean.setScreenWidth(screenWidth);
        infoBean.setScreenHeight(screenHeight);
        // The window size is reported as equal to the screen size, and the safe bottom area as 0.
        infoBean.setWindowWidth(screenWidth);
        infoBean.setWindowHeight(screenHeight);
        infoBean.setStatusBarHeight(WebManager.getStatusBarHeight(MusicApplication.getInstance()));
        // Computed as 76 dp in pixels minus the status bar height. If dpToPx(76) returns 152 and
        // the status bar is 48, the value is 104.
        infoBean.setNavigationBarHeight(AppUtils2.dpToPx(76) - infoBean.getStatusBarHeight());
        infoBean.setSafeBottomAreaHeight(0);
        infoBean.setPerformanceLevel(PerformanceLevel.getDeviceLevel());
        infoBean.setAndroidId(DeviceIdentifiers.getInstance().getAndroidId());
        infoBean.setPropertyId(DeviceIdentifiers.getInstance().getPropertyId());
        infoBean.setGaid(DeviceIdentifiers.getInstance().getCachedExtraId());
        WebSystemInfo webSystemInfo = new WebSystemInfo();
        webSystemInfo.setDeviceInfo(infoBean);
        // Lists MallJsActions.actionNames, so the page can see which native commands exist before
        // calling them.
        webSystemInfo.setAvailableNcmds(MallJsActions.actionNames);
        String resultJson = gson.toJson(webSystemInfo);
        callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        putIfEnabled(eventUWNCMap, "GetSystemInfo", webSystemInfo, isOff);
    }
    /**
     * Sends system info only for a page URL accepted by isRightUrl; otherwise it answers -1 ERROR,
     * which tolerates a null webBean.
     */
    public static void handleSystemInfo(WebView webView, Gson gson, Map<String, Object> eventUWNCMap, String url, WebBean webBean, boolean isOff) {
        if (webView == null || gson == null) return;
        if (!WebManager.isRightUrl(url)) {
            sendResult(
                    webView,
                    gson,
                    webBean != null ? webBean.getCallbackWcmd() : null,
                    -1,
                    "ERROR");
            return;
        }
        sendSystemInfo(webView, gson, eventUWNCMap, webBean, isOff);
    }
    /**
     * send query result
     */
    public static void sendQueryResult(WebView webView, Gson gson, String jsonStr,
                                       Map<String, Object> eventUWNCMap, WebBean webBean, boolean isOff) {
        // Replays cached replies. The page's request lists native commands as a JSON array of
        // WebBean objects. For each UpdateNavigation, GetVisitHistoryList, GetSystemInfo or
        // GetLoginUserInfo entry whose cached value in eventUWNCMap has the expected type, that
        // value's JSON is collected. Unknown commands and missing entries are skipped, and a parse
        // error stops the loop but keeps what was already collected. Nothing is sent when the list
        // ends up empty.
        if (webView == null || gson == null || eventUWNCMap == null) return;
        String ncmds = WebManager.getNativeCommands(jsonStr);
        if (TextUtils.isEmpty(ncmds)) return;
        ArrayList<String> infoList = new ArrayList<>();
        try {
            JSONArray dataArray = new JSONArray(ncmds);
            int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                String jsonObj = dataArray.getString(i);
                if (TextUtils.isEmpty(jsonObj)) continue;
                WebBean ncmd = gson.fromJson(jsonObj, new TypeToken<WebBean>() {
                }.getType());
                if (ncmd == null) continue;
                String ncmdValue = ncmd.getNcmd();
                if ("UpdateNavigation".equals(ncmdValue)) {
                    // instanceof is false for null, so an absent key adds nothing.
                    if (eventUWNCMap.get("UpdateNavigation") instanceof NavigationBean) {
                        NavigationBean navbarBean = (NavigationBean) eventUWNCMap.get("UpdateNavigation");
                        if (navbarBean != null) {
                            infoList.add(gson.toJson(navbarBean));
                        }
                    }
                } else if ("GetVisitHistoryList".equals(ncmdValue)) {
                    if (eventUWNCMap.get("GetVisitHistoryList") instanceof WebHistoryBean) {
                        WebHistoryBean historyBean = (WebHistoryBean) eventUWNCMap.get("GetVisitHistoryList");
                        if (historyBean != null) {
                            infoList.add(gson.toJson(historyBean));
                        }
                    }
                } else if ("GetSystemInfo".equals(ncmdValue)) {
                    if (eventUWNCMap.get("GetSystemInfo") instanceof WebSystemInfo) {
                        WebSystemInfo systemInfo = (WebSystemInfo) eventUWNCMap.get("GetSystemInfo");
                        if (systemInfo != null) {
                            infoList.add(gson.toJson(systemInfo));
                        }
                    }
                } else if ("GetLoginUserInfo".equals(ncmdValue)) {
                    if (eventUWNCMap.get("GetLoginUserInfo") instanceof LoginUserInfo) {
                        LoginUserInfo infoBean = (LoginUserInfo) eventUWNCMap.get("GetLoginUserInfo");
                        if (infoBean != null) {
                            infoList.add(gson.toJson(infoBean));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if (infoList.size() > 0) {
            WebQueryBean webQueryBean = new WebQueryBean();
            webQueryBean.setList(infoList);
            String resultJson = gson.toJson(webQueryBean);
            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
        }
    }
    /**
     * send visit history list
     */
    public static void sendVisitHistory(final WebView webView, final Gson gson, final ArrayList<String> tempUrlLists,
                                        final Map<String, Object> eventUWNCMap, String url, final WebBean webBean, boolean isOff) {
        // Reads the WebView's back-forward history on its own thread via post, because
        // copyBackForwardList must be called there. It replies with the original URL of every
        // entry in order and caches the result under GetVisitHistoryList when isOff is true.
        if (webView == null || tempUrlLists == null || gson == null) return;
        webView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // tempUrlLists is owned by the caller and reused across calls, so it is
                        // cleared first to keep entries from an earlier call from repeating.
                        tempUrlLists.clear();
                        WebBackForwardList webBackForwardList =
                                webView.copyBackForwardList();
                        for (int i = 0; i < webBackForwardList.getSize(); i++) {
                            String currentUrl =
                                    webBackForwardList.getItemAtIndex(i).getOriginalUrl();
                            tempUrlLists.add(currentUrl);
                        }
                        if (tempUrlLists.size() > 0) {
                            WebHistoryBean webHistoryBean = new WebHistoryBean();
                            webHistoryBean.setList(tempUrlLists);
                            String resultJson = gson.toJson(webHistoryBean);
                            callH5(webView, gson, webBean.getCallbackWcmd(), resultJson, null);
                            putIfEnabled(
                                    eventUWNCMap, "GetVisitHistoryList", webHistoryBean, isOff);
                        }
                    }
                });
    }
    /**
     * Steps back in WebView history when possible, and finishes the activity only when there is no
     * earlier page.
     */
    public static void goBackOrFinish(Activity activity, WebView webView) {
        if (activity == null || webView == null) return;
        if (!webView.canGoBack()) {
            finishActivity(activity);
        } else {
            webView.goBack();
        }
    }
    /**
     * Opens the feedback screen labelled for the page's selected type. MusicContent,
     * UserExperience, UserInterface and Points each map to their own string, while Others, an
     * unknown key or null all use feedback_type4.
     */
    public static void showFeedbackType(Activity activity, Gson gson, String json, WebBean webBean, boolean isOff) {
        if (activity == null || gson == null) return;
        NativeFeedbackBean bean = WebManager.parseNativeFeedbackBean(webBean, gson);
        if (bean == null) return;
        String type = bean.getSelectedTypeKey();
        WebManager.startFeedbackActivity(
                activity,
                ("MusicContent".equals(type))
                        ? activity.getString(R.string.feedback_type1)
                        : ("UserExperience".equals(type))
                        ? activity.getString(R.string.feedback_type2)
                        : ("UserInterface".equals(type))
                        ? activity.getString(R.string.feedback_type3)
                        : ("Points".equals(type))
                        ? activity.getString(R.string.points)
                        : ("Others".equals(type))
                        ? activity.getString(R.string.feedback_type4)
                        : activity.getString(R.string.feedback_type4));
    }
    /**
     * Shows a modal loading dialog, fetches up to 30 MUSIC items of the page's colID, then offers
     * the download selector. The list shown comes from ItemCache, looked up by the fetched
     * collection's IDs, not from the fetch result itself. The page gets no reply on any path, and
     * a failed fetch only dismisses the dialog.
     */
    public static void downloadCollection(final Activity activity, WebView webView, Gson gson, WebBean webBean, boolean isOff) {
        SubPageBean subPageBean = WebManager.parseSubPageBean(webBean, gson);
        if (subPageBean == null) return;
        String id = subPageBean.getColID() != null ? subPageBean.getColID() : null;
        final Dialog dialog = new Dialog(activity, com.galviza.obrerel.lite.R.style.dialog);
        dialog.setContentView(com.galviza.obrerel.lite.R.layout.dialog_common_waiting);
        TextView textView = (TextView) dialog.findViewById(com.galviza.obrerel.lite.R.id.popup_content);
        textView.setText(com.galviza.obrerel.lite.R.string.loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        CollectionRepository.fetchCol(
                0,
                id,
                null,
                30,
                "MUSIC",
                null,
                new ErrorObserver<DetailColBean>() {
                    @Override
                    protected void onData(DetailColBean detailColBean) {
                        // The dialog is dismissed before the finishing check, so it is closed even
                        // when the activity is going away.
                        dialog.dismiss();
                        if (activity.isFinishing()) return;
                        NativeBaseBean.SourceData sourceData = subPageBean.getSourceData();
                        SourceEvtData sourceEvtData;
                        if (sourceData != null) {
                            // A click event is logged only when the page supplied source data,
                            // using its click source, which is also copied onto the download
                            // source data.
                            EvlEventFactory.sendClickEventWithSource(
                                    "BUT_DOWNLOAD_CLICK",
                                    new SourceEvtData(sourceData.getClickSource()));
                            sourceEvtData =
                                    new SourceEvtData(
                                            sourceData.getPlaySource(),
                                            sourceData.getVisitSource(),
                                            sourceData.getKeyword(),
                                            sourceData.getDownloadSource(),
                                            sourceData.getSingSource(),
                                            sourceData.getFollowSource(),
                                            sourceData.getRcmdengine(),
                                            sourceData.getRcmdengineversion(),
                                            sourceData.getColGrpID());
                            sourceEvtData.setClickSource(sourceData.getClickSource());
                        } else {
                            sourceEvtData = new SourceEvtData("Other", "Other");
                        }
                        ColDetail detailCol = detailColBean.getDetailCol();
                        List<Music> musicList =
                                ItemCache.getInstance()
                                        .loadMusics(
                                                detailCol.getColID(),
                                                detailCol.getLocalColID(),
                                                0);
                        // When offline, a network-error toast is shown instead of the selector. An
                        // empty cached list shows nothing, and a list with nothing left to
                        // download shows the already-downloaded toast.
                        if (!AppUtils3.isNetworkConnected()) {
                            ToastUtils.showToastResId(R.string.prompt_network_error);
                            return;
                        }
                        if (musicList != null && !musicList.isEmpty()) {
                            if (!ColDetailDialogs.hasDownloadableSongs(musicList)) {
                                ToastUtils.showToastResId(
                                        R.string.download_songs_has_bean_downloaded);
                                return;
                            }
                            DownloadMusicSelectDialog downloadMusicSelectDialog =
                                    new DownloadMusicSelectDialog(activity);
                            downloadMusicSelectDialog.showMusicList(
                                    detailCol, musicList, sourceEvtData);
                        }
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        dialog.dismiss();
                    }
                });
    }
    /**
     * Answers SUCCEED immediately, before any screen opens, then routes by itemType. MUSIC, VIDEO,
     * COL and PEOPLE open their detail screens with listeners that ignore every share callback,
     * and URL opens the album screen. BUZZ or any other type does nothing further.
     */
    public static void shareItem(Activity activity, WebView webView, Gson gson, String url, WebBean webBean, boolean isOff) {
        if (activity == null || webView == null || gson == null) return;
        NativeGoShareBean nativeShareBean = WebManager.parseNativeGoShareBean(webBean, gson);
        if (nativeShareBean == null) return;
        String itemType = nativeShareBean.getItemType();
        JsonObject item = nativeShareBean.getItem();
        sendShareResult(webView, gson, webBean.getCallbackWcmd(), 0, "SUCCEED");
        if ("MUSIC".equals(itemType)) {
            WebManager.enterMusicDetailActivity(
                    activity,
                    item,
                    gson,
                    new ShareActionListener() {
                        @Override
                        public void onShareFacebook(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareTwitter(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareWhatsApp(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareNative(ShareBean shareBean) {
                        }
                    });
        } else if ("VIDEO".equals(itemType)) {
            WebManager.enterVideoDetailActivity(
                    activity,
                    item,
                    gson,
                    new ShareActionListener() {
                        @Override
                        public void onShareFacebook(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareTwitter(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareWhatsApp(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareNative(ShareBean shareBean) {
                        }
                    });
        } else if ("COL".equals(itemType)) {
            WebManager.enterMusicSetActivity(
                    activity,
                    item,
                    gson,
                    new ShareActionListener() {
                        @Override
                        public void onShareFacebook(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareTwitter(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareWhatsApp(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareNative(ShareBean shareBean) {
                        }
                    });
        } else if ("PEOPLE".equals(itemType)) {
            WebManager.enterUserDetailActivity(
                    activity,
                    item,
                    gson,
                    new ShareActionListener() {
                        @Override
                        public void onShareFacebook(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareTwitter(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareWhatsApp(ShareBean shareBean) {
                        }

                        @Override
                        public void onShareNative(ShareBean shareBean) {
                        }
                    });
        } else if ("BUZZ".equals(itemType)) {
        } else if ("URL".equals(itemType)) {
            WebManager.enterMusicAlbumActivity(activity, item, gson);
        }
    }
    /**
     * BACK steps back in history or finishes the activity, CLOSE always finishes it, and any other
     * value is ignored.
     */
    public static void handleBackOrClose(Activity activity, WebView webView, String shouldHandle) {
        if (activity == null || webView == null) return;
        if ("BACK".equals(shouldHandle)) {
            goBackOrFinish(activity, webView);
        } else if ("CLOSE".equals(shouldHandle)) {
            finishActivity(activity);
        }
    }
    /**
     * Stores value under key only when isOff is true and a map is supplied; these entries are what
     * sendQueryResult later replays.
     */
    public static void putIfEnabled(Map<String, Object> eventUWNCMap, String key, Object value, boolean isOff) {
        if (!isOff || eventUWNCMap == null) return;
        eventUWNCMap.put(key, value);
    }
}
