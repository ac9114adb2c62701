/*
 * Builds share content for collections, episodes, music, users, shows, links and videos, then
 * opens one of two share dialogs for it. Each public share method derives a title, description,
 * image URL, web URL and an in-app Action with parameters. It wraps them in a ShareContent and
 * passes that to showShareDialog along with an item id and a type string. showShareDialog picks
 * ShareBottomDialog for the COL and MUSIC types, or when the content reports no templates view,
 * and ShareNormalDialog otherwise. The ShareCallbackManager passed in is the one the dialogs
 * share; the ShareNormalDialog path installs a result listener on all its channels before showing.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.core.ActionCallback;
import app.net.HostConfig;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.control.ShareActionListener;
import com.obrerel.ui.share.ShareCallbackHelper;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.ui.web.action.Action;
import com.obrerel.ui.web.event.PlayEventParams;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框显示入口
 * 提供各类分享内容（音乐、视频、节目、用户、专辑等）的分享弹窗
 */
public class ShareDialogs {

    /**
     * 统一隐藏对话框方法
     */
    public static void dismissDialog(Dialog dialog) {
        // Does nothing for a null dialog or one that is not currently showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示底部分享对话框（normal 样式）
     */
    private static Dialog showBottomShareDialog(Activity currentActivity,
                                                ShareCallbackManager shareCallbackManager,
                                                ShareContent shareContent,
                                                FullscreenDialogHolder shareDialogHolder,
                                                String id,
                                                String shareType,
                                                ShareActionListener actionListener,
                                                Boolean isShow) {
        // isShow is handed to the dialog unchanged; showShareDialog, its only caller here, always
        // passes TRUE.
        final ShareNormalDialog dialog =
                new ShareNormalDialog(currentActivity, R.style.Share_Dialog_Fullscreen, isShow);

        LoginDialogHelper.setupDialogWindow(dialog, currentActivity, R.color.black);
        LoginDialogHelper.setEdgeToEdge(dialog);

        // 创建回调监听器
        ShareResultListener simpleListener =
                ShareCallbackHelper.createShareListenerWithoutObject(
                        dialog, id, shareType, actionListener);
        // Every channel in the manager now reports results to a listener built for this dialog, id
        // and share type, so results after this point are tied to this share.
        shareCallbackManager.setShareCallback(simpleListener);

        // Given to the dialog's share lists; when invoked it closes the holder, if one was given,
        // and then this dialog. The result value is not used.
        ActionCallback onSelectionCallback = (ret) -> {
            dismissBottomDialog(shareDialogHolder, dialog, ret);
        };

        // getWindow may return null, so the slide animation is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        }

        dialog.setupShareLists(currentActivity, shareContent, shareCallbackManager, onSelectionCallback, shareType);

        // For a finishing activity the dialog is not shown, but it is still built and returned to
        // the caller.
        if (!currentActivity.isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        return dialog;
    }

    /**
     * 显示全屏分享对话框
     */
    private static Dialog showFullscreenShareDialog(Activity currentActivity,
                                                    ShareCallbackManager shareCallbackManager,
                                                    ShareContent shareContent,
                                                    FullscreenDialogHolder shareDialogHolder,
                                                    String id,
                                                    String shareType,
                                                    ShareActionListener actionListener) {
        // Unlike the ShareNormalDialog path, no listener is installed here; the manager, id, type
        // and action listener all go to bindShareContent instead.
        final ShareBottomDialog dialog =
                new ShareBottomDialog(currentActivity, R.style.Share_Dialog_Fullscreen);

        ActionCallback onSelectionCallback = (ret) -> {
            dismissFullscreenDialog(shareDialogHolder, dialog, ret);
        };

        // Cancelling dismisses only this dialog and leaves the holder untouched, unlike the
        // selection callback.
        dialog.setOnCancelListener((dialogInterface) -> {
            onFullscreenCancel(dialog, dialogInterface);
        });

        dialog.bindShareContent(shareCallbackManager, shareContent, id, shareType,
                actionListener, onSelectionCallback);

        if (!currentActivity.isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        return dialog;
    }

    private static void dismissBottomDialog(FullscreenDialogHolder shareDialogHolder, ShareNormalDialog dialog, Object res) {
        // The holder is optional; shareUwncUrl passes null.
        if (shareDialogHolder != null) {
            shareDialogHolder.dismiss();
        }
        dialog.dismiss();
    }

    private static void dismissFullscreenDialog(FullscreenDialogHolder shareDialogHolder, ShareBottomDialog dialog, Object res) {
        if (shareDialogHolder != null) {
            shareDialogHolder.dismiss();
        }
        dialog.dismiss();
    }

    private static void onFullscreenCancel(ShareBottomDialog dialog, DialogInterface dialogInterface) {
        dialog.dismiss();
    }

    /**
     * 分享专辑/歌单/歌手
     */
    public static Dialog shareCol(Activity currentActivity,
                                  ShareCallbackManager shareCallbackManager,
                                  ColDetail colDetail,
                                  FullscreenDialogHolder shareDialogHolder,
                                  ShareActionListener actionListener) {
        // Collections that are not synced produce no dialog and return null.
        if (!colDetail.isSynced()) return null;

        String shareName = colDetail.getName();
        String shareDesc;
        String shareUrl;
        String shareImgUrl = ItemCache.getInstance().buildMediaUrl(colDetail.getSmIconIdOrLowIconId("_464_464."));
        Action action = null;
        String shareType = null;

        // colType 5, 1 and 2 become the ALBUM, PLAYLIST and ARTIST types, each with its own URL
        // path and target screen. Any other type leaves the action null and returns null below.
        if (colDetail.getColType() == 5) {
            // With no artist the description is empty; otherwise the collection name and artist
            // name fill the share_album template.
            shareDesc = colDetail.getArtist() != null ?
                    String.format(currentActivity.getResources().getString(R.string.share_album),
                            shareName, colDetail.getArtist() != null ? colDetail.getArtist().getName()
                                    : currentActivity.getString(R.string.unknown)) : "";
            shareUrl = HostConfig.webHost + "/share/album/" + colDetail.getColID();
            action = new Action("com.tecno.boomplayer.newUI.DetailColActivity");
            shareType = "ALBUM";
        } else if (colDetail.getColType() == 1) {
            // A missing owner puts the unknown string in the owner slot instead.
            shareDesc = String.format(currentActivity.getResources().getString(R.string.share_playlist),
                    shareName, colDetail.getOwner() == null ? currentActivity.getString(R.string.unknown) : colDetail.getOwner().getName());
            shareUrl = HostConfig.webHost + "/share/playlist/" + colDetail.getColID();
            action = new Action("com.tecno.boomplayer.newUI.DetailColActivity");
            shareType = "PLAYLIST";
        } else if (colDetail.getColType() == 2) {
            shareDesc = String.format(currentActivity.getResources().getString(R.string.share_artist_follow), shareName);
            shareUrl = HostConfig.webHost + "/share/artist/" + colDetail.getColID();
            action = new Action("com.tecno.boomplayer.newUI.ArtistsDetailActivity");
            shareType = "ARTIST";
        } else {
            shareDesc = "";
            shareUrl = null;
        }
        // Only the three known collection types get this far with an action.
        if (action == null) return null;
        action.addParam("colID", colDetail.getColID(), "string");
        action.addParam("localColId", colDetail.getLocalColID(), "string");
        // colType is sent as text tagged int, so type 5 becomes the string "5".
        action.addParam("colType", colDetail.getColType() + "", "int");

        ShareContent colShareContent = new ShareContent(shareName, shareDesc, shareImgUrl, shareUrl,
                action, shareType, colDetail);
        // The item type given here is COL, not the ALBUM, PLAYLIST or ARTIST string, so every
        // collection opens ShareBottomDialog.
        return showShareDialog(currentActivity, shareCallbackManager, colShareContent, shareDialogHolder,
                colDetail.getColID(), "COL", actionListener);
    }

    /**
     * 分享单集
     */
    public static Dialog shareEpisode(Activity currentActivity,
                                      ShareCallbackManager shareCallbackManager,
                                      Episode episode,
                                      FullscreenDialogHolder shareDialogHolder,
                                      ShareActionListener actionListener) {
        String shareName = episode.getTitle();
        String shareImgUrl = ItemCache.getInstance().buildMediaUrl(episode.getCover("_464_464."));
        // Episodes and shows link under webBaseUrl, while collections, music, users and videos use
        // /share/ paths under webHost.
        String shareUrl = HostConfig.webBaseUrl + "/episode/" + episode.getEpisodeID();
        String shareDesc = String.format(currentActivity.getResources().getString(R.string.share_episode), shareName);

        Action action = new Action("com.obrerel.ui.podcast.EpisodeDetailActivity");
        action.addParam("episodeID", episode.getEpisodeID(), "string");

        // A new Episode holding only display fields is attached instead of the source object. The
        // author object is reduced to its name, or an empty string when there is none.
        Episode shareEpisode = new Episode();
        shareEpisode.setTitle(episode.getTitle());
        shareEpisode.setEpisodeID(episode.getEpisodeID());
        shareEpisode.setAuthor(episode.getBeAuthor() != null ? episode.getBeAuthor().getName() : "");
        shareEpisode.setCover(episode.getCover());
        shareEpisode.setLowIconID(episode.getLowIconID());
        shareEpisode.setSmIconID(episode.getSmIconID());
        shareEpisode.setBigIconID(episode.getBigIconID());
        shareEpisode.setDescription(episode.getDescription());

        ShareContent episodeShareContent = new ShareContent(shareName, shareDesc, shareImgUrl, shareUrl,
                action, "EPISODE", shareEpisode);

        return showShareDialog(currentActivity, shareCallbackManager, episodeShareContent, shareDialogHolder,
                episode.getEpisodeID(), "EPISODE", actionListener);
    }

    /**
     * 分享音乐
     */
    public static Dialog shareMusic(Activity currentActivity,
                                    ShareCallbackManager shareCallbackManager,
                                    Music music,
                                    FullscreenDialogHolder shareDialogHolder,
                                    ShareActionListener actionListener) {
        String shareName = music.getName();
        String shareImgUrl = ItemCache.getInstance().buildMediaUrl(music.getAlbumCover("_464_464."));
        String artist = music.getArtist();
        String shareUrl = HostConfig.webHost + "/share/music/" + music.getPlatformMusicID();
        // share_song takes the track name first, then the artist string.
        String shareDesc = String.format(currentActivity.getResources().getString(R.string.share_song),
                shareName, artist);

        // The action carries a play event. Its payload is a one-item MusicFile list starting at
        // index 0, serialised to JSON with Gson.
        Action action = new Action("event.play");
        List<MusicFile> musicFiles = new ArrayList<>();
        musicFiles.add(MusicFile.newMusicFile(music));
        PlayEventParams params = new PlayEventParams(musicFiles, 0, null);
        Gson gson = new Gson();
        action.addParam("musicId", music.getMusicID(), "string");
        action.setEventParams(gson.toJson(params));

        ShareContent musicShareContent = new ShareContent(shareName, shareDesc, shareImgUrl, shareUrl,
                action, "MUSIC", music);

        // The MUSIC type also opens ShareBottomDialog.
        return showShareDialog(currentActivity, shareCallbackManager, musicShareContent, shareDialogHolder,
                music.getMusicID(), "MUSIC", actionListener);
    }

    /**
     * 分享用户信息
     */
    public static void shareUser(Activity currentActivity,
                                 ShareCallbackManager shareCallbackManager,
                                 User user,
                                 boolean isMyInfo,
                                 FullscreenDialogHolder shareDialogHolder,
                                 ShareActionListener actionListener) {
        String shareDesc;
        // The title stays empty for user shares; only the description names the user.
        String shareName = "";
        String sharePhoto = ItemCache.getInstance().buildImageUrl(user.getAvatar("_464_464."));
        String shareUserID = user.getUid();
        // An empty uid ends the method without any dialog.
        if (shareUserID.equals("")) return;

        String shareUrl = HostConfig.webHost + "/share/shareUser/" + shareUserID;
        // A null user name is replaced by the unknown string in every description template.
        String userName = user.getUserName() == null ? currentActivity.getString(R.string.unknown)
                : user.getUserName();
        Action action;

        // Both branches target the same profile screen. For one's own profile, owner is the
        // signed-in uid from UserManager, and an empty one stops the share; otherwise owner is the
        // shared user's uid.
        if (isMyInfo) {
            action = new Action("com.tecno.boomplayer.newUI.OtherProfileActivity");
            String id = UserManager.getInstance().getCurrentUid();
            if (TextUtils.isEmpty(id)) return;
            action.addParam("owner", id, "string");
            shareDesc = String.format(currentActivity.getResources().getString(R.string.share_my_profile), userName);
        } else {
            action = new Action("com.tecno.boomplayer.newUI.OtherProfileActivity");
            action.addParam("owner", shareUserID, "string");
            String sex = user.getSex();
            // Only sex "F" picks the female template; any other value, including null, uses the
            // male one.
            if (TextUtils.equals(sex, "F")) {
                shareDesc = String.format(currentActivity.getResources().getString(R.string.share_other_female_profile), userName);
            } else {
                shareDesc = String.format(currentActivity.getResources().getString(R.string.share_other_male_profile), userName);
            }
        }
        ShareContent userShareContent = new ShareContent(shareName, shareDesc, sharePhoto, shareUrl,
                action, "USER", user);
        // The returned dialog is dropped, and the two profile types route to ShareNormalDialog
        // unless the content reports no templates view.
        showShareDialog(currentActivity, shareCallbackManager, userShareContent, shareDialogHolder,
                shareUserID, isMyInfo ? "MY_PROFILE_SHARE" : "OTHER_PROFILE_SHARE", actionListener);
    }

    /**
     * 分享节目
     */
    public static Dialog shareShow(Activity currentActivity,
                                   ShareCallbackManager shareCallbackManager,
                                   ShowDTO show,
                                   FullscreenDialogHolder shareDialogHolder,
                                   ShareActionListener actionListener) {
        String shareName = show.getTitle();
        String shareImgUrl = ItemCache.getInstance().buildMediaUrl(show.getSmIconId("_464_464."));
        String shareDesc = String.format(currentActivity.getResources().getString(R.string.share_show),
                shareName);
        String shareUrl = HostConfig.webBaseUrl + "/podcasts/" + show.getShowID();

        Action action = new Action("com.obrerel.ui.podcast.PodcastDetailActivity");
        action.addParam("showID", show.getShowID(), "string");

        // As with episodes, a trimmed copy with the author reduced to a name is attached instead
        // of the source.
        ShowDTO shareShow = new ShowDTO();
        shareShow.setTitle(show.getTitle());
        shareShow.setShowID(show.getShowID());
        shareShow.setAuthor(show.getBeAuthor() != null ? show.getBeAuthor().getName() : "");
        shareShow.setCover(show.getCover());
        shareShow.setLowIconID(show.getLowIconID());
        shareShow.setSmIconID(show.getSmIconID());
        shareShow.setBigIconID(show.getBigIconID());
        shareShow.setDescription(show.getDescription());

        ShareContent showShareContent = new ShareContent(shareName, shareDesc, shareImgUrl, shareUrl,
                action, "SHOW", shareShow);
        return showShareDialog(currentActivity, shareCallbackManager, showShareContent, shareDialogHolder,
                show.getShowID(), "SHOW", actionListener);
    }

    /**
     * 分享 UWNC 链接（需已登录）
     */
    public static void shareUwncUrl(Activity currentActivity,
                                    ShareCallbackManager shareCallbackManager,
                                    String url,
                                    ShareActionListener actionListener) {
        // A share needs a signed-in user with a non-empty uid; otherwise nothing is shown and
        // nothing is returned.
        if (UserManager.getInstance().getUserCopy() == null) return;
        if (UserManager.getInstance().getUserCopy().getUid().equals("")) {
            return;
        }

        // Only the URL is filled in; title, description and image are empty, and action and
        // payload are null.
        ShareContent userShareContent = new ShareContent("", "", "", url,
                null, "UWNC_SHARE_URL", null);
        // With no holder passed, the dismiss helpers skip it and close only the dialog.
        showShareDialog(currentActivity, shareCallbackManager, userShareContent,  null ,
                "UWNCShareUrl", "UWNC_SHARE_URL", actionListener);
    }

    /**
     * 分享视频
     */
    public static Dialog shareVideo(Activity currentActivity,
                                    ShareCallbackManager shareCallbackManager,
                                    Video video,
                                    FullscreenDialogHolder shareDialogHolder,
                                    ShareActionListener actionListener) {
        // A null video returns null before any field is read.
        if (video == null) return null;
        String shareName = video.getName();
        String shareImgUrl = ItemCache.getInstance().buildMediaUrl(video.getIconID("_464_464."));
        String shareDesc;
        // Without an artist, the no-artist template is filled with the name alone.
        if (video.getArtist() != null) {
            String artist = video.getArtist().getName();
            shareDesc = String.format(currentActivity.getResources().getString(R.string.share_video),
                    shareName, artist);
        } else {
            shareDesc = String.format(currentActivity.getResources().getString(R.string.share_video_no_artist), shareName);
        }
        String shareUrl = HostConfig.webHost + "/share/video/" + video.getVideoID();
        Action action = new Action("com.tecno.boomplayer.newUI.DetailVideoActivity");
        // Both the video id and its source go into the action, so the target screen gets both.
        action.addParam("videoID", video.getVideoID(), "string");
        action.addParam("videoSource", video.getVideoSource(), "string");
        ShareContent videoShareContent = new ShareContent(shareName, shareDesc, shareImgUrl, shareUrl,
                action, "VIDEO", video);
        return showShareDialog(currentActivity, shareCallbackManager, videoShareContent, shareDialogHolder,
                video.getVideoID(), "VIDEO", actionListener);
    }

    /**
     * 统一显示分享 Dialog 的方法
     */
    private static Dialog showShareDialog(Activity currentActivity,
                                          ShareCallbackManager shareCallbackManager,
                                          ShareContent shareContent,
                                          FullscreenDialogHolder shareDialogHolder,
                                          String id,
                                          String shareType,
                                          ShareActionListener actionListener) {
        new StringBuilder().append("itemType is ").append(shareType).append("  shareType is ").append(shareContent.getShareType());
        // For example, VIDEO content that allows a templates view gives ShareNormalDialog with
        // isShow TRUE. COL, MUSIC, or any content reporting no templates view gives
        // ShareBottomDialog.
        if (!"COL".equals(shareType) && !"MUSIC".equals(shareType) && !shareContent.isShareNoTemplatesView()) {
            return showBottomShareDialog(currentActivity, shareCallbackManager, shareContent, shareDialogHolder,
                    id, shareType, actionListener, Boolean.TRUE);
        } else {
            return showFullscreenShareDialog(currentActivity, shareCallbackManager, shareContent, shareDialogHolder,
                    id, shareType, actionListener);
        }
    }
}
