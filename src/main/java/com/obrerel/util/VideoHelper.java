/*
 * Handles video actions: favoriting, download gating, playability checks and player setup. A
 * download passes subscription and login gates, then queue and cache checks, then a permission
 * code, before DownloadHelper starts it. setupPlayer plays a local copy when a purchased or
 * validly downloaded one exists; otherwise it streams and attaches VideoClickListener, which
 * shares checkedVideoIds with VideoConfirmCallback. lastClickTime is debounce state shared across
 * the process.
 */
package com.obrerel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.cache.FileCrypto;
import app.image.ImageLoader;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadPermissionChecker;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.VideoPlayChecker;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetail;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.video.activity.DetailVideoActivity;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.galviza.obrerel.lite.R;

import java.io.File;
import java.util.HashMap;

public class VideoHelper {
    /**
     * Video IDs whose permission refresh has been confirmed. VideoConfirmCallback writes it,
     * VideoClickListener reads it, and entries are never removed here.
     */
    static final HashMap<String, Boolean> checkedVideoIds = new HashMap<>();
    /**
     * Shared by all callers of downloadVideoDebounced, so a tap on one video also suppresses taps
     * on other videos within the window.
     */
    private static long lastClickTime;

    /**
     * Login is checked before the null test, so a logged-out user is prompted even for a null
     * video. Icon and toast change only when toggleItem reports success, but the count text and
     * refresh broadcast are sent either way.
     */
    public static void toggleFavorite(Context context, VideoDetail video, ImageView favoriteView, TextView collectCountText) {
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource((Activity) context, 2);
            return;
        }
        if (video == null) return;
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache == null) return;

        // The current state sets the direction: a favorite is removed and gets the tinted empty
        // icon; otherwise the video is added and gets the filled icon.
        if (favoriteCache.isFavorite(video.getVideoID(), "VIDEO")) {
            if (favoriteCache.toggleItem(video)) {
                ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                Drawable drawable = context.getResources().getDrawable(R.drawable.video_favorite_n);
                drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                favoriteView.setImageDrawable(drawable);
            }
        } else {
            if (favoriteCache.toggleItem(video)) {
                ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                favoriteView.setImageResource(R.drawable.btn_favorite_p);
            }
        }
        collectCountText.setText(FormatUtils.formatCount(video.getCollectCount()));
        context.sendBroadcast(new Intent("mymusic.broadcast.filter.refresh_favorate"));
    }

    /**
     * Subscription levels 1 and 2 skip the free-download gates, but level 2 still requires the
     * video to allow lite subscription. At other levels, a video without free download sends
     * logged-in users to the subscription flow and everyone else to login.
     */
    public static void downloadVideo(Activity context, Video video, boolean enableSubscriptionLevel) {
        int platlistNum = UserManager.getInstance().getPlaylistLimit();
        int downloadNum = UserManager.getInstance().getDownloadLimit();
        int subscriptionLevel = UserManager.getInstance().getSubscriptionLevel();
        if (subscriptionLevel != 1 && subscriptionLevel != 2) {
            if (!video.isAbleFreeDownload()) {
                if (UserManager.getInstance().isLoggedIn()) {
                    NavigationUtils.checkSubscriptionAndOpen(context, 8);
                    return;
                } else {
                    LoginDialogHelper.showLoginDialogForSource(context, 1);
                    return;
                }
            }

            // A logged-in user is blocked by a zero playlist limit and an anonymous user by a zero
            // download limit; both limits are read before any check.
            if (UserManager.getInstance().isLoggedIn() && platlistNum == 0) {
                SubscriptionManager2.openSubscribeScene(context, 16);
                return;
            } else if (!UserManager.getInstance().isLoggedIn() && downloadNum == 0) {
                LoginDialogHelper.showLoginDialogForSource(context, 1);
                return;
            }
        } else if (subscriptionLevel == 2) {
            if (!video.isAbleLiteSubscribe()) {
                NavigationUtils.checkSubscriptionAndOpen(context, 8);
                return;
            }
        }


        // Queue and cache checks run after the gates, so a blocked user sees the gate, not the
        // in-progress or already-downloaded toast.
        DownloadManager manager = DownloadManager.getInstance();
        if (manager.isInQueue(video.getVideoID(), "VIDEO")) {
            //在下载中
            ToastUtils.showToastResId(R.string.video_in_downloading);
            return;
        }

        if (DownloadCacheManager.getInstance().isVideoDownloaded(video.getVideoID())) {
            ToastUtils.showToastResId(R.string.video_have_been_downloaded);
            return;
        }
        // Code -2 shows a not-supported toast. Code -3 opens the subscription flow or a not-VIP
        // dialog, depending on enableSubscriptionLevel. Any other code starts the download.
        int checkResult = DownloadPermissionChecker.checkPermission(video);
        if (checkResult == -2) {
            ToastUtils.showToastResId(R.string.dialog_not_supper_download_video);
        } else if (checkResult == -3) {
            if (enableSubscriptionLevel) {
                NavigationUtils.checkSubscriptionAndOpen(context, 8);
            } else {
                DialogHelper.showNotVipDialog(context, context.getResources().getString(R.string.video_can_not_try_download), 8);
            }
        } else {
            DownloadHelper.downloadVideo(context, video);
        }

    }

    /**
     * Drops calls made within 700 ms of the last accepted one, and a dropped call does not move
     * the reference time. Example: after a call accepted at 1000, a call at 1500 is dropped, while
     * one at 1701 passes and becomes the new reference. A zero or negative difference also passes.
     */
    public static void downloadVideoDebounced(Context context, Video video) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 0 && now - lastClickTime < 700) {
            return;
        }
        lastClickTime = now;
        downloadVideo((Activity) context, video, true);
    }

    public static boolean checkPlayable(Activity context, Video video, boolean showGlobalLimitTips, boolean isExposure) {
        if(!video.isPlatform()){
            return true;
        }
        int result = VideoPlayChecker.checkVideoPlayable(video, showGlobalLimitTips ? 1 : 3);
        if (result == 0) {
            return true;
        } else if (result == -2) {
            NavigationUtils.openSubscriptionPage(context, 7, 0);
        } else if (result == -1) {
            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        } else if (result == -4) {

            // Skips the dialog when the activity is finishing or destroyed, since its window can
            // no longer host one.
            if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                LoginDialogHelper.showLoginDialog(context);
            }
        } else if (result == -3) {
            if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                LoginDialogHelper.showLoginDialog(context);
            }
        }

        return false;
    }

    /**
     * Returns at once for a null player. An empty duration text makes the label INVISIBLE, so it
     * keeps its layout space.
     */
    public static void setupPlayer(Context context, String posterUrl, VideoFile item, String playUrl, BPJZVideoPlayer player, String videoTitle, int position, String durationText, SourceEvtData sourceEvtData) {
        if (player == null) {
            return;
        }

        if (item != null) {
            player.setVideoData(item, sourceEvtData);
        }
        if (TextUtils.isEmpty(durationText)) {
            player.durationView.setVisibility(View.INVISIBLE);
        } else {
            player.durationView.setVisibility(View.VISIBLE);
        }
        player.durationView.setText(durationText);
        if (posterUrl != null) {
            ImageLoader.loadImageWithColor(player.posterImageView, posterUrl, R.drawable.video_holderplace_icon);
        }

        // A cached copy is used only if it is purchased or validly downloaded; otherwise the
        // stream URL is played.
        VideoFile downloadedExist = item != null ? DownloadCacheManager.getInstance().getVideo(item.getVideoID()) : null;
        if (downloadedExist != null && (downloadedExist.isPurchase() || downloadedExist.isValidDownloaded())) {
            String path = downloadedExist.getFilePath();
            File encFile = new File(path);
            String driveFile = null;
            // Paths that do not start with "http" are treated as local files. When FileCrypto
            // reads the footer flag as the character '0', the file is copied to a temporary path
            // and that copy is played; otherwise the stored path is played as it is.
            if (path.indexOf("http") != 0) {
                Byte footerFlag = FileCrypto.readFooterFlag(encFile);
                if (footerFlag != null && footerFlag == (byte) '0') {
                    driveFile = FileCrypto.copyToTempPath(encFile);
                }
            }
            if (driveFile != null) {
                player.setUp(driveFile, videoTitle, position);
            } else {
                player.setUp(path, videoTitle, position);
            }
        } else {
            player.setUp(playUrl, videoTitle, position);
            // DetailVideoActivity keeps the player's own start-button handler; other screens route
            // the button through VideoClickListener for permission and playability checks.
            if (context instanceof DetailVideoActivity) {
                return;
            }
            player.startButton.setOnClickListener(new VideoClickListener(item, player, context));
        }
    }

    /**
     * Registers for the noisy-audio action and a desk-clock alarm action. RECEIVER_EXPORTED lets
     * broadcasts from other apps reach the receiver, and the caller must unregister it.
     */
    public static void registerNoisyReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");
        filter.addAction("com.android.deskclock.ALARM_ALERT");
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }


    //判断view是否可见，true-完全显示或部分显示
    public static boolean isViewVisible(View view) {

        // Null gives false. Otherwise getLocalVisibleRect overwrites the screen-sized rect with
        // the view's visible part, so the initial bounds do not limit the result.
        if (view == null) return false;
        Rect rect = new Rect(0, 0, AppUtils2.getScreenWidth(), AppUtils2.getScreenHeight());//View 完整显示
        view.getLocationInWindow(new int[2]);

        // 获取view距离view的左、上、右、下边缘的距离，并将距离信息储存到rect中
        return view.getLocalVisibleRect(rect); //完全显示或部分显示
    }

    /**
     * Returns null without showing anything when the video or the callback manager is null;
     * otherwise it returns the share dialog, with the context cast to Activity.
     */
    public static Dialog showVideoDialog(Context mContext, Video video, ShareCallbackManager callbackManager) {
        Dialog shareDialog = null;
        if (video != null && callbackManager != null) {
            shareDialog = ShareDialogs.shareVideo((Activity) mContext, callbackManager, video, null, null);
        }

        return shareDialog;
    }
}
