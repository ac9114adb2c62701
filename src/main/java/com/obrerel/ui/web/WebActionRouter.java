/*
 * Turns action records (a key string plus optional arguments) into screen launches, external app
 * intents, playback or rewarded-ad requests. Callers pass an ActionData to handleAction or
 * dispatchAction, which compares the action key against a fixed chain of key strings and runs the
 * matching branch. Branches that open a screen build their Intent through buildIntent, so the
 * SourceEvtData tracking object rides along under one extra key. Phone, SMS, WhatsApp, Messenger
 * and deeplink actions go through dedicated helpers that fall back to a landing page or an app
 * store page when the target app cannot be opened. Only the song-playback action is asynchronous:
 * it fetches details off the main thread and acts on the result back on it.
 */
package com.obrerel.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.ActionArg;
import com.obrerel.model.ActionData;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.artist.activity.AllArtistActivity;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.genre.activity.DetailGenresActivity;
import com.obrerel.ui.genre.activity.GenresActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.library.activity.PlaylistActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.message.activity.MessageActivity;
import com.obrerel.ui.message.activity.MessageObreRelActivity;
import com.obrerel.ui.message.activity.MessageCommentsActivity;
import com.obrerel.ui.message.activity.MessageFollowersActivity;
import com.obrerel.ui.message.activity.MessageLikesActivity;
import com.obrerel.ui.message.activity.MessageMentionsActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.podcast.EpisodeDetailActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.profile.activity.MyProfileActivity;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.setting.CacheManagementActivity;
import com.obrerel.ui.setting.FeedbackActivity;
import com.obrerel.ui.video.activity.DetailVideoActivity;
import com.obrerel.ui.video.activity.VideoActivity;
import com.obrerel.ui.web.action.ActionManager;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.ads.RewardAdManager2;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import java.util.Collections;
import java.util.List;

/**
 * Stateless router; every member is static and there are no fields, so calls can come from any
 * screen without setup or call order.
 */
public class WebActionRouter {

    /**
     * Creates an explicit Intent for the target screen and attaches the tracking data under
     * "SOURCE_EVTDATA_KEY" only when it is non-null, so a receiver sees the extra absent rather
     * than present with a null value.
     */
    private static Intent buildIntent(Context context, Class tClz, SourceEvtData sourceEvtData) {
        Intent intent = new Intent(context, tClz);
        if (sourceEvtData != null)
            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
        return intent;
    }

    /**
     * Opens the dialer pre-filled with the number without placing the call; nothing happens for a
     * null context or an empty or null number.
     */
    public static void dialPhone(Context act, String data) {
        if (act == null || TextUtils.isEmpty(data)) {
            return;
        }
        String scheme = "tel:" + data;
        // Uri.parse treats '#' as the start of a fragment, which would cut the number short, so
        // each '#' is percent-encoded first; for example "*123#" becomes "tel:*123%23".
        scheme = scheme.replaceAll("#", "%23");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(scheme));
        act.startActivity(intent);
    }

    private static void openDeeplink(Context act, String deeplink, String googlePlayUrl) {
        if (act == null) return;
        try {
            if (!TextUtils.isEmpty(deeplink)) {
                if (deeplink.startsWith("intent://")) {
                    Intent intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME);
                    // Adding CATEGORY_BROWSABLE restricts resolution to activities that declare
                    // they can be opened from a link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // NEW_TASK is needed because act may be a non-Activity Context, which cannot
                    // start an activity without it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Clearing the component and selector parsed from the URI makes the system
                    // resolve the Intent by its action, data and categories instead of a class
                    // named inside the link.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    act.startActivity(intent);
                } else if (deeplink.startsWith("android-app://")) {
                    Intent intent = Intent.parseUri(deeplink, Intent.URI_ANDROID_APP_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    act.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                }
            } else {
                // An empty link and an empty fallback leave nothing to open, so the method returns
                // quietly.
                if (TextUtils.isEmpty(googlePlayUrl)) return;
                ActionManager.getInstance().launchAppDetail(act, googlePlayUrl);
            }
        } catch (Exception e) {
            // Reached on a malformed URI or when no activity handles the Intent; the fallback runs
            // with whatever second argument was given, without the emptiness check used above.
            ActionManager.getInstance().launchAppDetail(act, googlePlayUrl);
        }
    }

    /**
     * Chats with an account in Messenger when that app can be launched; otherwise shows the
     * alternative landing page in a web view, and does nothing when no landing page is given.
     */
    public static void openFacebookMessenger(Context act, String account, String alternativeLandingPage, SourceEvtData sourceEvtData) {
        if (act == null) return;
        if (AppUtils2.isAppLaunchable("com.facebook.orca", act)) {
            try {
                // The m.me link is opened with a plain ACTION_VIEW, so the system resolves which
                // installed app handles it; a failure to start is swallowed without falling back
                // to the landing page.
                Uri uri = Uri.parse("http://m.me/" + account);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            if (TextUtils.isEmpty(alternativeLandingPage)) return;
            // isNCWeb decides the web view: other pages open in WebViewCommonActivity with an
            // empty title, while pages it accepts go through WebManager.goToWebViewWithHtmlJS.
            if (!WebManager.isNCWeb(alternativeLandingPage)) {
                Intent intent = buildIntent(act, WebViewCommonActivity.class, sourceEvtData);
                intent.putExtra("title_key", "");
                intent.putExtra("url_key", alternativeLandingPage);
                act.startActivity(intent);
            } else {
                WebManager.goToWebViewWithHtmlJS(act, alternativeLandingPage, sourceEvtData);
            }
        }
    }

    /**
     * Opens a messaging app addressed to the number through an smsto: URI with ACTION_SENDTO; a
     * null context or empty number is ignored.
     */
    public static void sendSms(Context act, String account) {
        if (act == null || TextUtils.isEmpty(account)) return;
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + account));
        act.startActivity(sendIntent);
    }

    /**
     * Opens a WhatsApp chat for the account, falling back to the landing page only when starting
     * the activity throws.
     */
    public static void openWhatsApp(Context act, String account, String alternativeLandingPage, SourceEvtData sourceEvtData) {
        if (act == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + account));
            // Pinning the package means that without WhatsApp installed no activity resolves and
            // startActivity throws ActivityNotFoundException, which is what routes control into
            // the catch block below.
            intent.setPackage("com.whatsapp");
            act.startActivity(intent);
        } catch (Exception e) {
            if (TextUtils.isEmpty(alternativeLandingPage)) return;
            // Same landing-page split as the Messenger helper: a plain web view for pages isNCWeb
            // rejects, the HTML/JS web view otherwise.
            if (!WebManager.isNCWeb(alternativeLandingPage)) {
                Intent intent = buildIntent(act, WebViewCommonActivity.class, sourceEvtData);
                intent.putExtra("title_key", "");
                intent.putExtra("url_key", alternativeLandingPage);
                act.startActivity(intent);
            } else {
                WebManager.goToWebViewWithHtmlJS(act, alternativeLandingPage, sourceEvtData);
            }
        }
    }

    /**
     * Fetches the song's details, then either opens the player screen when that song is already
     * playing or starts playing it as a one-track list. The activity argument is not used for the
     * launch; the screen current when the response arrives is looked up instead, because the user
     * may have moved on during the request.
     */
    private static void playMusicAndGoToPlayer(Activity activity, String musicID, SourceEvtData sourceEvtData) {
        // Marks the song as loading before the request; both callbacks below reset the status with
        // "0" in place of the ID, so the loading state ends on success and on failure alike.
        WebControl.updatePlayLoadingStatus(musicID, "0", 0);
        // The request runs on the IO scheduler and its callbacks are delivered on the main thread,
        // where starting activities and touching the player is allowed.
        ApiClient.getMainApi().getMusicDetail(musicID)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException exp) {
                        WebControl.updatePlayLoadingStatus("0", "0", 0);
                        ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                    }

                    @Override
                    protected void onData(JsonObject jsonObject) {
                        // Any screen destroyed during the request is skipped here, so nothing is
                        // launched from a dead Activity.
                        Activity ac = AppAdUtils.getInstance().getCurrentActivity();
                        if (ImageLoader.isContextDestroyed(ac)) return;
                        try {
                            WebControl.updatePlayLoadingStatus("0", "0", 0);
                            String songJson = jsonObject.toString();
                            if (!TextUtils.isEmpty(songJson)) {
                                Music music = new Gson().fromJson(songJson, Music.class);
                                Item song = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
                                // Compares the fetched song's ID with the player's selected track;
                                // only when it matches and playback is running does the user go
                                // straight to the player instead of restarting the song.
                                if (PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying() && song != null && music.getMusicID().equals(song.getItemID())) {
                                    ActivityLauncher.startActivity(ac, MusicPlayerCoverActivity.class);
                                } else {
                                    // A downloaded copy is preferred so playback can use the local
                                    // file, but it takes the permission from the fresh server
                                    // response; without a download a new MusicFile is built from
                                    // the response.
                                    Music localMusic = DownloadCacheManager.getInstance().getMusic(musicID);
                                    if (localMusic == null) {
                                        localMusic = MusicFile.newMusicFile(music);
                                    } else {
                                        localMusic.setPermission(music.getPermission());
                                    }
                                    // The list holds exactly one track, so selected index 0 always
                                    // points at the requested song.
                                    List tracks = Collections.singletonList(localMusic);
                                    PlayParamBean mPlayParamBean = new PlayParamBean();
                                    mPlayParamBean.setSelected(0);
                                    mPlayParamBean.setSourceEvtData(sourceEvtData);
                                    mPlayParamBean.setTrackListType(0);
                                    mPlayParamBean.setOkResultHandler(0);
                                    mPlayParamBean.setOnlyForPremiumHanlder(1);
                                    // Playback started from this action is set not to trigger an
                                    // ad.
                                    mPlayParamBean.setTriggerAd(false);
                                    PalmMusicPlayer.getInstance().playWithParams(tracks, mPlayParamBean);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Convenience entry that never finishes the calling screen and discards the result of
     * dispatchAction.
     */
    public static void handleAction(Activity activity, ActionData actionData, SourceEvtData sourceEvtData) {
        dispatchAction(activity, actionData, sourceEvtData, false);
    }

    /**
     * 执行指令数据
     *
     */
    public static boolean dispatchAction(Activity activity, ActionData actionData, SourceEvtData sourceEvtData, boolean isFinish) {
        // Returns false only for a null activity, null action data, an empty key, or a branch that
        // needs missing arguments; any other key returns true, including keys no branch matches
        // and branches that do nothing. isFinish is passed only to the collection and artist
        // detail launchers.
        if (activity == null) return false;
        if (actionData == null) return false;
        String actionKey = actionData.getActionKey();
        ActionArg actionArgs = actionData.getActionArgs();
        // Comparisons below are exact and case-sensitive, so a key differing only in case matches
        // no branch and still returns true.
        if (TextUtils.isEmpty(actionKey)) return false;
        if (actionKey.equals("AK_GoToBuzzTag")) {
            //Buzz的标签页
        } else if (actionKey.equals("AK_GoToMusicHome")) {
            //主页音乐标签
            Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
            // MainActivity reads "toActivity" to pick the tab or sub-page; several branches below
            // reuse this one screen with different values.
            intent.putExtra("toActivity", "music_home");
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToMusicArtists")) {
            //主页音乐-探索的艺人标签
            Intent intent = buildIntent(activity, AllArtistActivity.class, sourceEvtData);
            intent.putExtra("groupType", "search_all_artists");
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToMusicCharts")) {
            //主页音乐-探索的排行榜
        } else if (actionKey.equals("AK_GoToMusicPlaylists")) {
            //主页音乐-探索的歌单标签
            Intent intent = buildIntent(activity, PlaylistActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToMusicGenres")) {
            //主页音乐-探索的流派标签
            Intent intent = buildIntent(activity, GenresActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToMusicVideos")) {
            // 主页视频-探索标签
            Intent intent = buildIntent(activity, VideoActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToLibraryHome")) {
            //主页库标签
            Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
            intent.putExtra("toActivity", "lib_home");
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToLibraryMyPlaylists")) {
            //主页库-已收藏的歌单标签
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("toActivity", "playlist_my_playlist");
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToLibraryMyPlaylistsAdd")) {
            //主页库-创建歌单标签
            UiUtils.requireLogin(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
                    intent.putExtra("toActivity", "playlist_my_playlist_add");
                    activity.startActivity(intent);
                }
            });
        } else if (actionKey.equals("AK_GoToBuzzHome")) {
            //主页Buzz标签
            Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
            intent.putExtra("toActivity", "buzz_home");
            activity.startActivity(intent);
        } else if ("AK_GoToBuzzHome_Position".equals(actionKey)) {
            // The position argument selects the tab; without arguments the action fails rather
            // than opening a default tab.
            if (actionArgs == null) return false;
            int buzzPosition = actionArgs.getPosition();
            Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
            intent.putExtra("toActivity", "buzz_home_position");
            intent.putExtra("position", buzzPosition);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToAccountHome")) {
            //主页账户标签
            Intent intent = buildIntent(activity, BPAccountActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToAccountSubscribe")) {
            //主页-账户-订阅标签
            SubscriptionManager2.openSubscribeScene(activity, 12);
        } else if (actionKey.equals("AK_GoToAccountSettings")) {
            //主页-账户-设置标签
            Intent intent = buildIntent(activity, BPAccountActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToAccountSettingsInviteFriends")) {
            //主页-账户-设置-邀请-好友标签
        } else if (actionKey.equals("AK_GoToAccountSettingsFeedback")) {
            //主页-账户-设置-反馈建议标签
            Intent intent = buildIntent(activity, FeedbackActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToAccountMyProfile")) {
            //主页-账户-我的个人资料
            UiUtils.requireLogin(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = buildIntent(activity, MyProfileActivity.class, sourceEvtData);
                    activity.startActivity(intent);
                }
            });
        } else if (actionKey.equals("AK_GoToAccountNotifications")) {
            //主页-账户-信息列表标签
            Intent intent = buildIntent(activity, MessageActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToSearch")) {
            //主页搜索标签
            Intent intent = buildIntent(activity, OnLineSearchMainActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_PlayAndGoToPrivateFM")) {
            //主页-私人FM的播放器标签
            Intent intent = buildIntent(activity, MusicPlayerCoverActivity.class, sourceEvtData);
            intent.putExtra("TYPE_FM", "TYPE_FM");
            // The first-entry flag is added only when the private FM is not already playing, so
            // reopening the player during FM playback does not mark a fresh start.
            if (!FavoriteFmHelper.isFmPlaying())
                intent.putExtra("FM_FIRST_IN", true);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToMusicPlayHome")) {
            //主页-播放器歌曲标签
            Intent intent = buildIntent(activity, MusicPlayerCoverActivity.class, sourceEvtData);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_PlayMusicAndGoToMusicPlayHome")) {
            //播放musicID的歌曲，若已在播放则跳到播放器
            if (actionArgs == null) return false;
            String musicID = actionArgs.getMusicID();
            playMusicAndGoToPlayer(activity, musicID, sourceEvtData);
        } else if (actionKey.equals("AK_GoToColDetail")) {
            if (actionArgs == null) return false;
            //单个推荐合集跳转
            String colID = actionArgs.getColID();
            DetailColActivity.startByColId(activity, colID, sourceEvtData, isFinish);
        } else if (actionKey.equals("AK_GoToArtistDetail")) {
            //音乐艺人专辑
            if (actionArgs == null) return false;
            // Reads the artist identifier from the collection ID field of the arguments and
            // forwards isFinish to the launcher.
            ArtistsDetailActivity.launchAndTrack(activity, actionArgs.getColID(), sourceEvtData, isFinish);
        } else if (actionKey.equals("AK_GoToVideoDetail")) {
            //主页视频-进入某个视频详情 GoToVideoDetail
            if (actionArgs == null) return false;
            Intent intent = buildIntent(activity, DetailVideoActivity.class, sourceEvtData);
            // Asks the video screen to start playback on open, with the video ID from the
            // arguments.
            intent.putExtra("isAutoPlaying", true);
            intent.putExtra("videoID", actionArgs.getVideoID());
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToProfleDetail")) {
            //进入艺人资料详情
            if (actionArgs == null) return false;
            // Opens the artist screen by the owner ID from the arguments rather than by collection
            // ID as in the artist-detail branch above.
            ArtistsDetailActivity.launchWithOwner(activity, actionArgs.getBoomID(), sourceEvtData);
        } else if (actionKey.equals("AK_GoToBuzzDetail") || actionKey.equals("AK_GoToPointsHome")
                || actionKey.equals("AK_GoToPointsProductDetail")) {
            //不处理
        } else if (actionKey.equals("AK_GoToURL")) {
            //web链接
            if (actionArgs == null) return false;
            String url = actionArgs.getUrl();
            // Same web-view split as the Messenger and WhatsApp fallbacks, but no title extra is
            // set on this path.
            if (!WebManager.isNCWeb(url)) {
                Intent intent = buildIntent(activity, WebViewCommonActivity.class, sourceEvtData);
                intent.putExtra("url_key", url);
                activity.startActivity(intent);
            } else {
                WebManager.goToWebViewWithHtmlJS(activity, url, sourceEvtData);
            }
        } else if (actionKey.equals("AK_GoToLogin")) {
            // Login and signup both show the same login dialog, and only for a signed-out user; a
            // signed-in user gets no feedback.
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialog(activity);
            }
        } else if (actionKey.equals("AK_GoToSignup")) {
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialog(activity);
            }
        } else if (actionKey.equals("AK_GoToNotificationsContent")) {
            Intent intent = buildIntent(activity, MessageActivity.class, sourceEvtData);
            // These three notification branches open the same message screen and differ only in
            // the integer passed as "fromNotify".
            intent.putExtra("fromNotify", 0);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToNotificationsMessages")) {
            Intent intent = buildIntent(activity, MessageActivity.class, sourceEvtData);
            intent.putExtra("fromNotify", 1);
            activity.startActivity(intent);
        } else if (actionKey.equals("AK_GoToNotificationsChats")) {
            //不处理
        } else if (actionKey.equals("AK_GoToNotificationsActivity")) {
            Intent intent = buildIntent(activity, MessageActivity.class, sourceEvtData);
            intent.putExtra("fromNotify", 2);
            activity.startActivity(intent);
        } else if ("AK_GoToMarketDetail".equals(actionKey)) {
            if (actionArgs == null) return false;
            String packageName = actionArgs.getLitePackageName();
            // Opens the store page for the package name taken from the arguments' lite-package
            // field.
            AppUtils2.openMarket(activity, packageName);
        } else if ("AK_GoToPhoneDialing".equals(actionKey)) {
            if (actionArgs == null) return false;
            String phoneNumber = actionArgs.getPhoneNumber();
            dialPhone(activity, phoneNumber);
        } else if ("AK_GoToPhoneMessage".equals(actionKey)) {
            if (actionArgs == null) return false;
            String phoneNumber = actionArgs.getPhoneNumber();
            sendSms(activity, phoneNumber);
        } else if ("AK_GoToWhatsApp".equals(actionKey)) {
            if (actionArgs == null) return false;
            String alternativeLandingPage = actionArgs.getAlternativeLandingPage();
            openWhatsApp(activity, actionArgs.getAccount(), alternativeLandingPage, sourceEvtData);
        } else if ("AK_GoToFBMessenger".equals(actionKey)) {
            if (actionArgs == null) return false;
            String alternativeLandingPage = actionArgs.getAlternativeLandingPage();
            openFacebookMessenger(activity, actionArgs.getAccount(), alternativeLandingPage, sourceEvtData);
        } else if ("AK_GoToDeeplink".equals(actionKey)) {
            if (actionArgs == null) return false;
            String androidPackageName = actionArgs.getAndroidPackageName();
            String deeplink = actionArgs.getDeeplink();
            // The deeplink is tried first; the Android package name is the second argument, which
            // openDeeplink hands to launchAppDetail when the link is empty or fails.
            openDeeplink(activity, deeplink, androidPackageName);
        } else if ("AK_GoToLibDownloadQueue".equals(actionKey)) {
            activity.startActivity(buildIntent(activity, DownloadQueueActivity.class, sourceEvtData));
        } else if ("AK_GoToLibLocal".equals(actionKey)) {
            // Here the extras go into a Bundle that putExtras merges into the Intent's top-level
            // extras, so the screen reads "fromNotify" and "fromType" directly.
            Intent intent = buildIntent(activity, LibraryLocalMusicNewActivity.class, sourceEvtData);
            Bundle data = new Bundle();
            data.putInt("fromNotify", 0);
            data.putInt("fromType", 1);
            intent.putExtras(data);
            activity.startActivity(intent);
        } else if ("AK_GoToRecentPlay".equals(actionKey)) {
            Intent intent = buildIntent(activity, ColsMoreActivity.class, sourceEvtData);
            Bundle data = new Bundle();
            data.putString("titleName", activity.getString(R.string.recently_played));
            data.putString("groupValue", "GRP_VALUE_RECENTLY_PLAYED");
            // Unlike the local-music branch, this Bundle is nested as a single extra named "data",
            // so the screen must unwrap it before reading the title and group value.
            intent.putExtra("data", data);
            activity.startActivity(intent);
        } else if ("AK_GoToGenresMore".equals(actionKey)) {
            if (actionArgs == null) return false;
            String category = actionArgs.getCategory();
            int categoryID = actionArgs.getCategoryID();
            String itemType = actionArgs.getItemType();
            // Maps the display item type to the screen's type constant, defaulting to "ALBUMS";
            // for example "Artists" gives "ARTISTS", while "Songs" or null keeps "ALBUMS". The raw
            // item type is still passed as the title.
            String type = "ALBUMS";
            if ("Artists".equals(itemType)) {
                type = "ARTISTS";
            } else if ("Albums".equals(itemType)) {
                type = "ALBUMS";
            } else if ("Playlists".equals(itemType)) {
                type = "PLAYLISTS";
            }
            Intent intent = buildIntent(activity, DetailGenresActivity.class, sourceEvtData);
            intent.putExtra("category", category);
            intent.putExtra("type", type);
            intent.putExtra("categoryID", categoryID);
            intent.putExtra("strTitle", itemType);
            activity.startActivity(intent);
        } else if ("AK_GoToSearchTabHome".equals(actionKey)) {
            Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
            intent.putExtra("toActivity", "search_home");
            activity.startActivity(intent);
        } else if ("AK_GoToNotificationsObrerelTeam".equals(actionKey)) {
            Intent intent = buildIntent(activity, MessageObreRelActivity.class, sourceEvtData);
            // Each notification sub-screen receives its own action key as "message_child_type", so
            // the screen can tell which list it was opened for.
            intent.putExtra("message_child_type", "AK_GoToNotificationsObrerelTeam");
            activity.startActivity(intent);
        } else if ("AK_GoToNotificationsComments".equals(actionKey)) {
            Intent intent = buildIntent(activity, MessageCommentsActivity.class, sourceEvtData);
            intent.putExtra("message_child_type", "AK_GoToNotificationsComments");
            activity.startActivity(intent);
        } else if ("AK_GoToNotificationsFollows".equals(actionKey)) {
            Intent intent = buildIntent(activity, MessageFollowersActivity.class, sourceEvtData);
            intent.putExtra("message_child_type", "AK_GoToNotificationsFollows");
            activity.startActivity(intent);
        } else if ("AK_GoToNotificationsMention".equals(actionKey)) {
            Intent intent = buildIntent(activity, MessageMentionsActivity.class, sourceEvtData);
            intent.putExtra("message_child_type", "AK_GoToNotificationsMention");
            activity.startActivity(intent);
        } else if ("AK_GoToNotificationsLike".equals(actionKey)) {
            Intent intent = buildIntent(activity, MessageLikesActivity.class, sourceEvtData);
            intent.putExtra("message_child_type", "AK_GoToNotificationsLike");
            activity.startActivity(intent);
        } else if ("AK_GoToTaskCenter".equals(actionKey)) {
            //不处理
        } else if ("AK_GoToNativeCacheManagement".equals(actionKey)) {
            activity.startActivity(buildIntent(activity, CacheManagementActivity.class, sourceEvtData));
        } else if (actionKey.equals("AK_GoToMusicHome_Position")) {
            if (actionArgs == null) return false;
            //跳转到某个Tab
            int musicPosition = actionArgs.getPosition();
            Intent intent = buildIntent(activity, MainActivity.class, sourceEvtData);
            intent.putExtra("toActivity", "music_home_position");
            intent.putExtra("formType", 1);
            intent.putExtra("position", musicPosition);
            activity.startActivity(intent);
        } else if ("AK_GoToADReward".equals(actionKey)) {
            // A rewarded ad needs a placement name and the tracking data, since the latter
            // supplies the fallback user group; missing any of them fails the action.
            if ((actionArgs == null) || TextUtils.isEmpty(actionArgs.getPlacement()) || (sourceEvtData == null)) return false;

            String groupId = actionArgs.getUserGroupId();
            // A group ID in the arguments wins; otherwise the one carried by the tracking data is
            // used.
            if (TextUtils.isEmpty(groupId)) {
                groupId = sourceEvtData.getUserGroupId();
            }
            // The unlock event is reported before the ad load starts, with the same placement and
            // group ID that the load receives.
            AdEventReporter.sendUnlockEvent(actionArgs.getPlacement(), groupId);
            RewardAdManager2.getInstance().loadRewardedAd(activity, actionArgs.getPlacement(),groupId, -1);
        } else if (actionKey.equals("AK_GoToPodcastShow")) {
            if (actionArgs == null) return false;
            // Podcast shows and episodes are opened through their screens' own static launchers
            // with the ID from the arguments.
            PodcastDetailActivity.start(activity, actionArgs.getShowID(), sourceEvtData);
        } else if (actionKey.equals("AK_GoToPodcastEpisode")) {
            if (actionArgs == null) return false;
            EpisodeDetailActivity.launch(activity, actionArgs.getEpisodeID(), sourceEvtData);
        }
        return true;
    }
}
