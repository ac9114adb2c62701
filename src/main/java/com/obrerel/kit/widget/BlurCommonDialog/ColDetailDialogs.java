/*
 * Builds and wires the full-screen action sheet shown for a collection (an album when the type is
 * 5, otherwise a playlist). It also provides the download, save and hint flows that the sheet
 * starts. showColDetailDialog creates one FullscreenDialogHolder, and every bind step reads its
 * views, attaches listeners and dismisses through that holder. Song lists come from ItemCache on
 * each call, not from a stored copy. Subscription and login state come from UserManager. Download
 * counts computed once in computeDownloadState feed the hint banner through a DownloadState value.
 * Most click handlers dismiss the sheet before starting a follow-up screen, dialog or analytics
 * event.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import promo.config.RewardAdConfigManager;
import app.core.ActionCallback;
import app.ads.RewardAdManager2;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayChecker;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadMusicSelectDialog;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.timePicker.TimePickerUtils;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Ower;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import user.guide.NewUserGuideManager;

import java.util.ArrayList;
import java.util.List;

public class ColDetailDialogs {

    /**
     * Adds the album or playlist popup source, chosen by collection type 5. A null detail sends
     * nothing.
     */
    static void sendColClickEvent(ColDetail detail, String value) {
        if (detail == null) return;
        SourceEvtData data = new SourceEvtData();
        if (detail.getColType() == 5)
            data.setClickSource("AlbumDetail_UpRightPopup");
        else data.setClickSource("PlaylistDetail_UpRightPopup");
        EvlEventFactory.sendClickEventWithSource(value, data);
    }

    /**
     * Copies the collection's songs into a new local collection. It shows a toast for the outcome
     * and always dismisses the sheet.
     */
    static void saveColToLocal(BaseActivity activity, ColDetail colDetail, FullscreenDialogHolder holder) {
        List<Music> musics = ItemCache.getInstance().loadMusics(colDetail.getColID(), colDetail.getLocalColID(), 0);
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        String formattedDate = TimePickerUtils.formatDate("yyyyMMdd");
        // The new name is the collection name, a hyphen, then the current date in yyyyMMdd form.
        String playlistName = colDetail.getName() + "-" + formattedDate;
        Col newCol = localColCache.createEmptyCol(playlistName, false);

        // A null result or one with no local id counts as a failed create. The method stops there
        // without adding songs.
        if (newCol == null || TextUtils.isEmpty(newCol.getLocalColID())) {
            ToastUtils.showToastResId(R.string.save_col_failed);
            holder.dismiss();
            return;
        }

        // The songs were loaded before the collection was created. An empty or null list is passed
        // on as is.
        boolean success = localColCache.addSongsWithDetail(newCol.getLocalColID(), colDetail, musics);
        // A failed add gives no toast, but the sheet is still dismissed below.
        if (success) {
            ToastUtils.showToastResId(R.string.save_playlist_success);
            // Posts 2 to the library dot refresh channel so its listeners can update.
            LiveEventBus.get("notification_lib_dot_to_refresh").post(2);
        }
        holder.dismiss();
    }

    /**
     * Builds the sheet, binds every row and shows it. It returns the Dialog, or null when there is
     * no detail. The holder is created first because every bind step reads its views. Download
     * state is computed before the hint that depends on it. The dialog is shown only after all
     * listeners are set.
     */
    public static Dialog showColDetailDialog(BaseActivity baseActivity, ColDetail colDetail,
                                             ActionCallback favouriteCallback,
                                             ActionCallback editCallback,
                                             ActionCallback shareCallback,
                                             ActionCallback reportCallback,  ActionCallback privateCallback, int privateLayout,
                                             ActionCallback dismissCallback) {
        if (colDetail == null) return null;
        FullscreenDialogHolder dialogHolder = createFullscreenDialog(baseActivity, dismissCallback);
        loadCoverImage(baseActivity, colDetail, dialogHolder.getDialog());
        bindAlbumName(colDetail.getName(), colDetail, dialogHolder.getDialog());
        bindArtistName(baseActivity, colDetail, dialogHolder);
        bindShareButton(baseActivity, colDetail, dialogHolder, shareCallback);
        bindFavouriteButton(baseActivity, colDetail, dialogHolder.getDialog(), favouriteCallback);
        bindAddToPlaylistButton(baseActivity, colDetail, dialogHolder);
        bindCommentButton(baseActivity, colDetail, dialogHolder);
        bindPlayNextButton(baseActivity, colDetail, dialogHolder);
        bindReportButton(baseActivity, dialogHolder, reportCallback);
        // computeDownloadState also hides or wires the download row as a side effect.
        DownloadState dlState = computeDownloadState(baseActivity, colDetail, dialogHolder);
        bindDownloadHint(baseActivity, colDetail, dialogHolder.getDialog(), dlState);
        bindEditButton(baseActivity, colDetail, dialogHolder, editCallback);
        bindPrivateToggle(baseActivity, colDetail, dialogHolder, privateCallback, privateLayout);
        showDialogIfVisible(dialogHolder);
        return dialogHolder.getDialog();
    }

    /**
     * Carries the song-list results computed by computeDownloadState into bindDownloadHint. The
     * counts only include songs not yet downloaded, and only for the user state in which they are
     * counted.
     */
    private static class DownloadState {
        public boolean hasPlatformSong;
        public boolean allFreeDownloadable;
        public boolean allLiteSubscribable;
        public int freeUndownloadedCount = 0;
        public int liteUndownloadedCount = 0;
    }

    /**
     * Sets the bottom slide animation when a window exists. It shows the dialog only if its
     * context is still alive. Any exception from show is swallowed, leaving the dialog hidden.
     */
    private static void showDialogIfVisible(FullscreenDialogHolder dialogHolder) {
        if (dialogHolder.getDialog().getWindow() != null) {
            dialogHolder.getDialog().getWindow().setWindowAnimations(R.style.AnimBottom);
        }
        try {
            if (!ImageLoader.isContextDestroyed(dialogHolder.getDialog().getContext())) {
                dialogHolder.getDialog().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the collection's current songs from ItemCache and hands them to
     * createDownloadSelectDialog.
     */
    public static DownloadMusicSelectDialog<Music> showDownloadSelectDialog(FragmentActivity baseActivity, ColDetail colDetail, SourceEvtData data) {
        List<Music> musics = ItemCache.getInstance().loadMusics(colDetail.getColID(), colDetail.getLocalColID(), 0);
        return createDownloadSelectDialog(baseActivity, colDetail, musics, data);
    }

    /**
     * Runs its checks in a fixed order: missing detail, no network, empty list, nothing left to
     * download. Each failure shows a toast, except a missing detail, and returns null. A non-null
     * result is returned even when the context was destroyed and the list was not shown.
     */
    public static DownloadMusicSelectDialog<Music> createDownloadSelectDialog(FragmentActivity baseActivity, ColDetail colDetail, List<Music> musics, SourceEvtData data) {
        if (colDetail == null) return null;
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.prompt_network_error);
            return null;
        }
        if (musics == null || musics.isEmpty()) {
            ToastUtils.showToastResId(R.string.col_is_empty);
            return null;
        }
        // Reached only with a non-empty list. When every song is already downloaded, the toast
        // text follows collection type 5 (album) or other (playlist).
        if (!hasDownloadableSongs(musics)) {
            if (colDetail.getColType() == 5)
                ToastUtils.showToastResId(R.string.album_have_been_downloaded);
            else ToastUtils.showToastResId(R.string.playlist_have_been_downloaded);
            return null;
        }

        // The dialog is built before the liveness check, so callers get an instance whether or not
        // it was shown.
        DownloadMusicSelectDialog<Music> downloadMusicSelectDialog = new DownloadMusicSelectDialog<>(baseActivity);
        {
            try {
                if (!ImageLoader.isContextDestroyed(baseActivity)) {
                    downloadMusicSelectDialog.showMusicList(colDetail, musics, data);
                }
            } catch (Exception ignored) {
            }
        }
        return downloadMusicSelectDialog;
    }

    /**
     * Sends a click event with the network state and the keyword. An empty event id sends nothing.
     */
    private static void sendNetworkEvent(String eventId, String keyStr) {
        if (TextUtils.isEmpty(eventId)) return;
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setKeyword(keyStr);
        EvlEvent event = EvlEventFactory.buildClickEventWithData(eventId, data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Works like sendNetworkEvent but builds an impression event. bindDownloadHint uses it when
     * the hint is shown.
     */
    private static void sendKeywordEvent(String eventId, String keyStr) {
        if (TextUtils.isEmpty(eventId)) return;
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setKeyword(keyStr);
        EvlEvent event = EvlEventFactory.buildImpressEvent(eventId, data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Without a local collection cache or a login, this shows the login dialog with source 2 and
     * leaves the sheet open. Otherwise it opens the add-to-playlist picker and dismisses the
     * sheet.
     */
    static void saveColOrPromptLogin(BaseActivity baseActivity, ColDetail colDetail, FullscreenDialogHolder holder) {
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        if (localColCache == null || !UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(baseActivity, 2);
            return;
        }
        AddToPlaylistDialog.showAddToPlaylistForCol(baseActivity, colDetail, localColCache);
        holder.dismiss();
    }

    /**
     * Used when the user taps the area outside the content. Dismissal is skipped for a null holder
     * or a destroyed context, and its exceptions are swallowed.
     */
    private static void dismissAndCallback(FullscreenDialogHolder holder, ActionCallback dismissCallback) {
        {
            try {
                if (holder != null && !ImageLoader.isContextDestroyed(holder.getDialog().getContext())) {
                    holder.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
        // The callback runs even when the dismiss was skipped, and always receives null.
        if (dismissCallback != null) dismissCallback.onAction(null);
    }

    /**
     * The ColDetail passed in is used here only as a Col for its ids. The full detail is then
     * reloaded from ItemCache.
     */
    private static void bindAddToPlaylistButton(BaseActivity baseActivity, Col col, FullscreenDialogHolder holder) {
        // A collection with no cached detail or no cached songs hides the button.
        ColDetail colDetail = ItemCache.getInstance().loadColDetail(col.getColID(), col.getLocalColID());
        if (colDetail == null) {
            holder.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setVisibility(View.GONE);
            return;
        }
        List<Music> list = ItemCache.getInstance().loadMusics(colDetail.getColID(), colDetail.getLocalColID(), 0);
        if (list == null || list.size() == 0) {
            holder.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setVisibility(View.GONE);
            return;
        }
        // The button shows when availability is "T" or no pre-order flag is set. For example,
        // availability "F" with pre-order "T" hides it.
        if ((colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("T"))
                || colDetail.getIsPreOrder() == null) {
            holder.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setVisibility(View.VISIBLE);
            holder.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setOnClickListener(new AddToPlaylistClickListener(col, colDetail, baseActivity, holder));
        } else {
            holder.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setVisibility(View.GONE);
        }
    }

    /**
     * Collections without a server id (local only) get no comment button. Tapping opens
     * CommentActivity for this collection id with target type "COL", then dismisses the sheet.
     */
    private static void bindCommentButton(Activity activity, ColDetail colDetail, FullscreenDialogHolder holder) {
        if (TextUtils.isEmpty(colDetail.getColID())) {
            holder.getDialog().findViewById(R.id.btn_operate_comments).setVisibility(View.GONE);
            return;
        }
        holder.getDialog().findViewById(R.id.btn_operate_comments).setOnClickListener(v -> {
            sendColClickEvent(colDetail, "BUT_POP_UPRIGHT_Comment_Click");
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("targetID", colDetail.getColID());
            intent.putExtra("targetType", "COL");
            intent.putExtra("colType", colDetail.getColType());
            activity.startActivity(intent);
            holder.dismiss();
        });
    }

    /**
     * Picks a fallback drawable by collection type. The fallback is shown directly when there is
     * no cover id, and is passed as the placeholder when there is one.
     */
    private static void loadCoverImage(Activity activity, ColDetail colDetail, Dialog dialog) {
        int imgUrl;
        if (colDetail != null && colDetail.getColType() == 5) {
            imgUrl = R.drawable.default_col_icon;
        } else {
            imgUrl = R.drawable.my_playlist_icon;
        }
        ImageView imgIv = (ImageView) dialog.findViewById(R.id.img);
        // The 120x120 size suffix is passed to get the small or low-resolution icon id. The id is
        // then expanded into a media URL.
        String coverUrl = colDetail.getSmIconIdOrLowIconId("_120_120.");
        if (TextUtils.isEmpty(coverUrl)) {
            imgIv.setImageResource(imgUrl);
        } else {
            ImageLoader.loadImageWithColor(imgIv,
                    ItemCache.getInstance().buildMediaUrl(colDetail.getSmIconIdOrLowIconId("_120_120.")),
                    imgUrl);
        }
    }

    /**
     * Inflates the full-screen layout and wraps the dialog and its outer content layout in one
     * holder that every bind step shares.
     */
    private static FullscreenDialogHolder createFullscreenDialog(Activity mContext, ActionCallback dismissCallback) {
        Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, mContext, R.color.black);
        dialog.setContentView(R.layout.dialog_comment_col_layout);
        RelativeLayout dialogLayout = dialog.findViewById(R.id.main_dialog_content_layout);
        dialog.findViewById(R.id.dialog_content_layout);
        FullscreenDialogHolder dialogHolder = new FullscreenDialogHolder(dialog, dialogLayout);
        // A tap on the outer layout closes the sheet and notifies the caller through the dismiss
        // callback.
        dialogLayout.setOnClickListener(v -> dismissAndCallback(dialogHolder, dismissCallback));
        return dialogHolder;
    }

    /**
     * Picks the download hint banner from the subscription state and the counts in DownloadState.
     * It logs an impression and shows the banner unless the chosen branch marked it invisible.
     * Nothing is shown when there is no platform song.
     */
    private static void bindDownloadHint(Activity context, ColDetail colDetail, Dialog dialog, DownloadState dlState) {
        if (!dlState.hasPlatformSong) return;

        String hintContent = null;
        String operationStr = null;
        // Starts at 5 (the premium lite banner). Only the subscribed path that finds every song
        // lite-subscribable keeps this value.
        int hintType = 5;
        String pathEvent = null;
        boolean isVisible = true;
        String callId = null;

        boolean allFreeDownloadable = dlState.allFreeDownloadable;
        boolean allLiteSubscribable = dlState.allLiteSubscribable;
        boolean isSubscribed = UserManager.getInstance().hasSubscription();

        // There are four branches, checked in order: subscribed, subscription available, all
        // free-downloadable, everything else.
        if (isSubscribed) {
            int subLevel = UserManager.getInstance().getSubscriptionLevel();
            if (subLevel == 1) {
                hintContent = context.getResources().getString(colDetail.getColType() == 5 ? R.string.downloadvip_albums : R.string.downloadvip_playlists);
                // A level 1 subscriber sees the premium banner only while hasActiveSubscription
                // reports false.
                isVisible = !UserManager.getInstance().hasActiveSubscription();
                hintType = 1;
            } else {
                // Any other subscriber level gets the lite banner when every song is
                // lite-subscribable. Otherwise the user gets a count hint with an upgrade action.
                if (allLiteSubscribable) {
                    hintContent = context.getResources().getString(colDetail.getColType() == 5 ? R.string.downloadvip_lite_album : R.string.downloadvip_lite_playlist);
                    callId = "LITESUBGUIDE_IMPRESS";
                } else {
                    // liteUndownloadedCount is only counted at subscription level 2. At other
                    // levels it stays 0, which hides this hint.
                    isVisible = dlState.liteUndownloadedCount > 0;
                    hintContent = getPluralHintText(colDetail.getColType() == 5 ? R.string.downloadvip_somelite_album : R.string.downloadvip_somelite_playlist, dlState.liteUndownloadedCount);
                    operationStr = context.getResources().getString(R.string.downloadvip_somelite_become);
                    hintType = 6;
                    callId = "SUBFROMLITE_IMPRESS";
                    pathEvent = "SUBFROMLITE_CLICK";
                }
            }
        } else if (UserManager.getInstance().isSubscriptionAvailable()) {
            if (allFreeDownloadable) {
                int remaining = UserManager.getInstance().getPlaylistLimit();
                hintContent = getDownloadHintText(R.string.downloadfree_1, remaining);
                operationStr = context.getResources().getString(R.string.downloadfree_some_resume);
                // The quota hint appears only below 20 remaining. For example, 19 shows it and 25
                // hides it.
                isVisible = remaining < 20;
                pathEvent = "REFREEQUOTA_CLICK";
                callId = "REFREEQUOTA_IMPRESS";
            } else {
                hintContent = getPluralHintText(colDetail.getColType() == 5 ? R.string.downloadvip_some_album_1 : R.string.downloadvip_some_playlist_1, dlState.freeUndownloadedCount);
                operationStr = context.getResources().getString(R.string.downloadvip_some_resume);
                isVisible = dlState.freeUndownloadedCount > 0;
                pathEvent = "REFROMFREE_CLICK";
                callId = "REFROMFREE_IMPRESS";
            }
            hintType = 7;
        } else if (allFreeDownloadable) {
            if (UserManager.getInstance().isLoggedIn()) {
                int remaining = UserManager.getInstance().getPlaylistLimit();
                hintContent = getDownloadHintText(R.string.downloadfree, remaining);
                operationStr = context.getResources().getString(R.string.downloadfree_some_become);
                isVisible = remaining < 20;
                hintType = 3;
            } else {
                int remaining = UserManager.getInstance().getDownloadLimit();
                hintContent = getDownloadHintText(R.string.downloadfree, remaining);
                operationStr = context.getResources().getString(R.string.downloadfree_some_become);
                isVisible = remaining < 20;
                hintType = 4;
            }
            pathEvent = "SUBFREEQUOTA_CLICK";
            callId = "SUBFREEQUOTA_IMPRESS";
        } else {
            isVisible = dlState.freeUndownloadedCount > 0;
            hintContent = getPluralHintText(colDetail.getColType() == 5 ? R.string.downloadvip_some_album : R.string.downloadvip_some_playlist, dlState.freeUndownloadedCount);
            operationStr = context.getResources().getString(R.string.downloadvip_some_become);
            hintType = 2;
            callId = "SUBFROMFREE_IMPRESS";
            pathEvent = "SUBFROMFREE_CLICK";
        }

        // The impression event is sent only when the hint is actually shown.
        if (!isVisible) return;
        if (!TextUtils.isEmpty(callId)) {
            // The keyword joins the hint text and the action text with an underscore. A null
            // action becomes the text "null".
            sendKeywordEvent(callId, hintContent + "_" + operationStr);
        }
        showHintView(context, dialog, hintType, hintContent, operationStr, pathEvent);
    }

    /**
     * Scans the cached songs once to fill DownloadState. It also decides whether the download row
     * is hidden or wired, and which tag it shows.
     */
    private static DownloadState computeDownloadState(FragmentActivity activity, ColDetail colDetail, FullscreenDialogHolder holder) {
        DownloadState dlState = new DownloadState();
        // hasPlatformSong starts true but is overwritten. It becomes false for an empty list, or
        // takes the loop's result otherwise.
        dlState.hasPlatformSong = true;

        List<Music> musics = ItemCache.getInstance().loadMusics(colDetail.getColID(), colDetail.getLocalColID(), 0);
        if (musics == null || musics.isEmpty()) {
            holder.getDialog().findViewById(R.id.sync_layout).setVisibility(View.GONE);
            dlState.hasPlatformSong = false;
            return dlState;
        }

        // Free-download counts apply only to users without a subscription. Lite counts apply only
        // at subscription level 2.
        boolean notAbleFreeDownload = !UserManager.getInstance().hasSubscription();
        boolean notLiteSubscribable = UserManager.getInstance().getSubscriptionLevel() == 2;
        boolean allFreeDownloadable = true;
        boolean allLiteSubscribable = true;

        boolean hasPlatformSong = false;
        int freeUndownloadedCount = 0;
        int liteUndownloadedCount = 0;
        boolean hasAvailableSong = false;

        // Null entries are skipped. For example, take four songs and a user with no subscription,
        // where two songs are not free-downloadable and one of those two is already downloaded.
        // The result is freeUndownloadedCount 1, allFreeDownloadable false, and hasAvailableSong
        // true.
        for (Music music : musics) {
            if (music == null) continue;
            if (!hasPlatformSong && music.isPlatform()) hasPlatformSong = true;
            if (!music.isAbleLiteSubscribe()) {
                if (notLiteSubscribable) {
                    boolean isDownloaded = DownloadCacheManager.getInstance().isMusicDownloaded(music.getMusicID());
                    if (!isDownloaded) liteUndownloadedCount++;
                }
                allLiteSubscribable = false;
            }
            if (!music.isAbleFreeDownload()) {
                if (notAbleFreeDownload) {
                    boolean isDownloaded = DownloadCacheManager.getInstance().isMusicDownloaded(music.getMusicID());
                    if (!isDownloaded) freeUndownloadedCount++;
                }
                allFreeDownloadable = false;
            } else {
                hasAvailableSong = true;
            }
        }

        // The state is fully set before any early return below. The hint can still appear while
        // the download row is hidden.
        dlState.hasPlatformSong = hasPlatformSong;
        dlState.allFreeDownloadable = allFreeDownloadable;
        dlState.allLiteSubscribable = allLiteSubscribable;
        dlState.freeUndownloadedCount = freeUndownloadedCount;
        dlState.liteUndownloadedCount = liteUndownloadedCount;

        // Local-only collections (no server id), and a detail page that reports everything
        // downloaded, keep the row hidden with no click handler.
        if (TextUtils.isEmpty(colDetail.getColID())) {
            holder.getDialog().findViewById(R.id.sync_layout).setVisibility(View.GONE);
            return dlState;
        }

        if (activity instanceof DetailColActivity) {
            if (((DetailColActivity) activity).isAllDownloaded()) {
                holder.getDialog().findViewById(R.id.sync_layout).setVisibility(View.GONE);
                return dlState;
            }
        }

        CommonTagView downloadTagView = holder.getDialog().findViewById(R.id.downloadTagView);
        // Tag type 0 is used when at least one song is free-downloadable, and type 1 when none is.
        if (hasAvailableSong) {
            downloadTagView.setTagType(0);
        } else {
            downloadTagView.setTagType(1);
        }

        // Dismisses the sheet first. It then sends the generic download click and the popup click,
        // and opens the song selection for download with the same source data.
        holder.getDialog().findViewById(R.id.sync_layout).setOnClickListener(view -> {
            holder.dismiss();
            String source;
            source = colDetail.getColType() == 5
                    ? "AlbumDetail_UpRightPopup"
                    : "PlaylistDetail_UpRightPopup";
            SourceEvtData data = new SourceEvtData();
            data.setDownloadSource(source);
            data.setClickSource(source);
            EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK", data);
            sendColClickEvent(colDetail, "BUT_POP_UPRIGHT_Download_Click");
            showDownloadSelectDialog(activity, colDetail, data);
        });

        return dlState;
    }

    /**
     * The edit row is shown only to the collection's owner, matched by comparing the numeric
     * current uid with the owner afid.
     */
    private static void bindEditButton(Activity activity, ColDetail colDetail, FullscreenDialogHolder holder, ActionCallback editCallback) {
        Ower ower = colDetail.getOwner();
        String currentUid = UserManager.getInstance().getCurrentUid();
        if (!TextUtils.isEmpty(currentUid) && ower != null && Integer.valueOf(currentUid).intValue() == ower.getAfid()) {
            // The two pre-order types listed here return before the row is made visible.
            if (colDetail.getPreOrderType(colDetail).equals("PREORDER_TYPE_NO_AVAILABLE_PREORDER_2") ||
                colDetail.getPreOrderType(colDetail).equals("PREORDER_TYPE_NO_PREORDER_0")) {
                return;
            }
            holder.getDialog().findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
            holder.getDialog().findViewById(R.id.edit_layout).setOnClickListener(v -> {
                // Login is checked again at tap time. If logged out, the sheet stays open behind
                // the login dialog.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialog(activity);
                    return;
                }
                holder.dismiss();
                // A caller-supplied edit callback takes priority. Without one, the collection page
                // opens with group 1.
                if (editCallback != null) {
                    editCallback.onAction(null);
                } else {
                    DetailColActivity.startColPageWithGroup(activity, colDetail, 1, "", null);
                }
            });
        }
    }

    /**
     * Hidden for collections without a server id. The icon reflects the current favourite state,
     * and the unselected icon is tinted with the skin colour.
     */
    private static void bindFavouriteButton(Activity activity, ColDetail colDetail, Dialog dialog, ActionCallback favouriteCallback) {
        if (TextUtils.isEmpty(colDetail.getColID())) {
            dialog.findViewById(R.id.favourite_img).setVisibility(View.GONE);
            return;
        }
        ImageView imgFavourite = (ImageView) dialog.findViewById(R.id.imgFavourite);
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        // A missing favourite cache is shown as not favourite.
        if (favoriteCache != null && favoriteCache.isFavorite(colDetail.getColID(), "COL")) {
            imgFavourite.setImageResource(R.drawable.btn_favorite_p);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_favorite_n);
            drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
            imgFavourite.setImageDrawable(drawable);
        }
        dialog.findViewById(R.id.favourite_img).setOnClickListener(v -> {
            FavoriteCache favCache = UserManager.getInstance().getFavoriteCache();
            if (favCache == null || !UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialogForSource(activity, 2);
                return;
            }
            // The state is read back after the toggle, so the icon and toast follow the cache's
            // real result rather than an assumed flip.
            favCache.toggleItem(colDetail);
            boolean nowFavourite = favCache.isFavorite(colDetail.getColID(), "COL");
            if (nowFavourite) {
                imgFavourite.setImageResource(R.drawable.btn_favorite_p);
                ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_favorite_n);
                drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
                imgFavourite.setImageDrawable(drawable);
                ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
            }
            // The callback gets the detail after the UI update. The item click event below carries
            // its own source data, separate from the popup click event.
            if (favouriteCallback != null) favouriteCallback.onAction(colDetail);
            SourceEvtData data = new SourceEvtData();
            if (colDetail.getColType() == 5) {
                data.setClickSource("AlbumDetail_UpRightPopup");
            } else {
                data.setClickSource("PlaylistDetail_UpRightPopup");
            }
            sendColClickEvent(colDetail, "BUT_POP_UPRIGHT_Favourite_Click");
            EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", colDetail.getItemID(), colDetail.getBeanType(), data);
        });
    }

    /**
     * Shows the album artist for type 5 or the owner name for type 1. A tap opens that person's
     * page. Other types, and a missing or empty name, leave the text unset and add no listener.
     */
    private static void bindArtistName(Activity activity, ColDetail colDetail, FullscreenDialogHolder holder) {
        TextView songName = (TextView) holder.getDialog().findViewById(R.id.song_name);
        Drawable image = activity.getResources().getDrawable(R.drawable.more_arrow);
        image.setColorFilter(activity.getResources().getColor(R.color.textColor7_b), PorterDuff.Mode.SRC_ATOP);
        songName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, image, null);

        String artistName = null;
        if (colDetail.getColType() == 5) {
            Artist artist = colDetail.getArtist();
            if (artist != null && !TextUtils.isEmpty(artist.getName())) {
                artistName = artist.getName();
            }
        } else if (colDetail.getColType() == 1) {
            Ower ower = colDetail.getOwner();
            if (ower != null && !TextUtils.isEmpty(ower.getUserName())) {
                artistName = ower.getUserName();
            }
        }

        // While the new-user guide is on, a guide user's collection hides this row. Its text and
        // listener are still set below.
        if (NewUserGuideManager.getInstance().isGuideEnabled() && colDetail.isFromGuideUser()) {
            songName.setVisibility(View.GONE);
        }
        if (artistName == null) return;
        songName.setText(artistName);
        songName.setOnClickListener(v -> {
            holder.dismiss();
            // The activity is cast to BaseActivity here. showColDetailDialog always supplies one.
            SourceEvtData data = ((BaseActivity) activity).getSourceData();
            data.setVisitSource("PlaylistDetail_UpRightPopup");
            if (colDetail.getColType() == 5 && colDetail.getArtist() != null) {
                // An artist is opened by its column id. An owner is opened by afid, through a
                // different launcher.
                ArtistsDetailActivity.launchAndTrack(activity, colDetail.getArtist().getColID() + "", data);
            } else if (colDetail.getColType() == 1 && colDetail.getOwner() != null) {
                ArtistsDetailActivity.launchWithOwner(activity, colDetail.getOwner().getAfid() + "", data);
            }
        });
    }

    /**
     * Play next starts the collection when the queue is empty. Otherwise it inserts the songs
     * right after the current track. When private FM is playing, the label is greyed at bind time.
     */
    private static void bindPlayNextButton(Activity activity, ColDetail colDetail, FullscreenDialogHolder holder) {
        if (FavoriteFmHelper.isFmPlaying()) {
            ((TextView) holder.getDialog().findViewById(R.id.play_next)).setTextColor(Color.GRAY);
        }
        holder.getDialog().findViewById(R.id.play_next_layout).setOnClickListener(v -> {
            holder.dismiss();
            sendColClickEvent(colDetail, "BUT_POP_UPRIGHT_PlayNext_Click");
            // The sheet is dismissed and the event sent before this check, so a destroyed activity
            // only loses the playback step.
            if (ImageLoader.isContextDestroyed(activity)) return;

            List<Music> netList = ItemCache.getInstance().loadMusics(colDetail.getColID(), colDetail.getLocalColID(), 0);

            Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
            boolean shouldPlayImmediately = true;
            // An existing non-empty queue switches to the insert path.
            if (playlist != null && playlist.getItemList() != null && playlist.getItemList().size() > 0) {
                shouldPlayImmediately = false;
            }
            if (shouldPlayImmediately) {
                if (netList != null && netList.size() > 0) {
                    List<MusicFile> musicFileList;
                    if (activity instanceof DetailColActivity) {
                        // On the collection detail page the files are tagged with the collection
                        // id. Elsewhere they are built without it.
                        musicFileList = MusicFile.newMusicFiles(netList, colDetail.getColID());
                    } else {
                        musicFileList = MusicFile.newMusicFiles(netList);
                    }
                    PlayCheckerTempBean playCheckerTempBean = PalmMusicPlayer.getInstance().checkAndPlayList(musicFileList, 0, colDetail, null);
                    int playResult = playCheckerTempBean.getResult();
                    if (playResult == 0) {
                        DownloadPermissionSync
                                .showSongsLimitDialog(playCheckerTempBean.getVipMusicCount(), colDetail);
                        ToastUtils.showToastResId(R.string.added_to_queue);
                    } else if (playResult == -1) {
                        ToastUtils.postToastText(activity.getResources().getString(R.string.song_egional_copyright_issues));
                    }
                }
            } else {
                // This is the playlist's own item list, so the edits below act on the live queue.
                List<MusicFile> playList = (List) playlist.getItemList();
                // Queuing is refused while private FM is playing.
                if (playList.size() > 0 && FavoriteFmHelper.isFmPlaying()) {
                    ToastUtils.showToastResId(R.string.can_not_add_to_queue_enjoy_private_fm);
                    return;
                }
                List<MusicFile> musics;
                if (activity instanceof DetailColActivity) {
                    musics = MusicFile.newMusicFiles(netList, colDetail.getColID());
                } else {
                    musics = MusicFile.newMusicFiles(netList);
                }
                // The insert position is one past the selected track, capped at the queue size.
                // For example, size 5 with selected 2 gives 3, and selected 4 gives 5.
                int index = playList.size() <= playlist.getSelected() + 1 ? playList.size() : (playlist.getSelected() + 1);
                int size = musics.size();
                // Filtering uses mode 3 at the computed index. Its result code picks the branch
                // below.
                PlayCheckerTempBean playCheckerTempBean = (PlayChecker.filterPlayableItems(musics, 3, index));
                int result = playCheckerTempBean.getResult();
                // -7 shows the subscription guide. The single or multi-song text depends on how
                // many files were built before filtering.
                if (-7 == result) {
                    DownloadPermissionSync.showVipGuide(size == 1 ? R.string.subsintplay : R.string.submultplay, "SUBMULTPLAYGUIDE");
                } else {
                    if (musics.size() > 0) {
                        // The queue stops being treated as a library list, presumably once foreign
                        // songs go in.
                        if (Playlist.isLibraryList(playlist.getPlayListType())) {
                            playlist.setPlayListType(0);
                        }
                        // Appends or inserts using the same position rule as the index computed
                        // above.
                        if (playList.size() <= 0) {
                            playList.addAll(0, musics);
                        } else if (playList.size() <= playlist.getSelected() + 1) {
                            playList.addAll(musics);
                        } else {
                            playList.addAll(playlist.getSelected() + 1, musics);
                        }
                        // The merged list is copied, the live list cleared, and the copy re-added
                        // through the playlist so it takes the full add path.
                        ArrayList<MusicFile> itemList = new ArrayList<>(playList);
                        playList.clear();
                        playlist.addPlayListAddAll(itemList);
                        // The updated queue is persisted only when a trending cache exists.
                        if (ItemCache.getInstance().getTrendingCache() != null)
                            ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
                        ToastUtils.showToastResId(R.string.added_to_queue);
                        DownloadPermissionSync.showSongsLimitDialog(playCheckerTempBean.getVipMusicCount(), colDetail);
                    } else if (playCheckerTempBean.getResult() == -1) {
                        ToastUtils.postToastText(activity.getResources().getString(R.string.song_egional_copyright_issues));
                    } else if (playCheckerTempBean.getResult() == -4) {
                        LoginDialogHelper.showLoginDialog(activity);
                    } else if (playCheckerTempBean.getResult() == -3) {
                        LoginDialogHelper.showLoginDialog(activity);
                    }
                }
            }
        });
    }

    /**
     * The sheet closes before the login check. A logged-out user sees only the login dialog, and
     * the callback is skipped.
     */
    private static void bindReportButton(Activity activity, FullscreenDialogHolder holder, ActionCallback reportCallback) {
        holder.getDialog().findViewById(R.id.report_layout).setOnClickListener(v -> {
            holder.dismiss();
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialog(activity);
                return;
            }
            if (reportCallback != null) {
                reportCallback.onAction(null);
            }
        });
    }

    /**
     * Shown only to a logged-in user whose local collection cache contains this collection. The
     * tap runs the callback and then dismisses.
     */
    private static void bindPrivateToggle(Activity activity, Col col, FullscreenDialogHolder holder,
                                          ActionCallback privateCallback, int privateLayout) {
        if (!UserManager.getInstance().isLoggedIn()) return;
        if (UserManager.getInstance().getLocalColCache() == null) return;
        if (!UserManager.getInstance().getLocalColCache().containsCol(col)) return;

        holder.getDialog().findViewById(R.id.set_as_private_layout).setVisibility(View.VISIBLE);
        TextView setPrivateTxt = (TextView) holder.getDialog().findViewById(R.id.set_as_private_tx);

        // A layout value of 5 offers "set as public". Any other value offers "set as private".
        if (privateLayout == 5) {
            setPrivateTxt.setText(R.string.set_as_public);
        } else {
            setPrivateTxt.setText(R.string.set_as_private);
        }

        holder.getDialog().findViewById(R.id.set_as_private_layout).setOnClickListener(v -> {
            privateCallback.onAction(null);
            holder.dismiss();
        });
    }

    /**
     * Needs a TransBaseActivity with a share manager and a collection with a server id. Otherwise
     * the share button is hidden.
     */
    private static void bindShareButton(Activity activity, ColDetail colDetail, FullscreenDialogHolder holder, ActionCallback shareCallback) {
        ShareCallbackManager sharedCallbackManager = activity instanceof TransBaseActivity ? ((TransBaseActivity) activity).getShareManager() : null;
        if (sharedCallbackManager == null || TextUtils.isEmpty(colDetail.getColID())) {
            holder.getDialog().findViewById(R.id.btn_operate_share).setVisibility(View.GONE);
            return;
        }
        holder.getDialog().findViewById(R.id.btn_operate_share).setOnClickListener(new View.OnClickListener() {
            // The listener keeps the last tap time and the last share dialog across taps.
            long currentTimeMillis = 0L;
            Dialog dialog = null;

            @Override
            public void onClick(View v) {
                // ignore repeated taps within 700 ms
                if (System.currentTimeMillis() - currentTimeMillis < 700) return;
                currentTimeMillis = System.currentTimeMillis();
                // Any previous share dialog is closed before a new one is created, so at most one
                // stays referenced.
                ShareDialogs.dismissDialog(dialog);
                dialog = ShareDialogs.shareCol(activity, sharedCallbackManager, colDetail, holder, null);
                holder.dismiss();
                shareCallback.onAction(null);

                SourceEvtData data = new SourceEvtData();
                if (colDetail != null) {
                    if (colDetail.getColType() == 5)
                        data.setClickSource("AlbumDetail_UpRightPopup");
                    else data.setClickSource("PlaylistDetail_UpRightPopup");
                    // The item share event always uses type "COL", unlike the favourite event,
                    // which uses the bean type.
                    EvlEventFactory.sendItemClick("BUT_SHARE_CLICK", colDetail.getItemID(), "COL", data);
                }
                sendColClickEvent(colDetail, "BUT_POP_UPRIGHT_Share_Click");
            }
        });
    }

    /**
     * The name is rendered as HTML. A null or empty name gives an empty label.
     */
    private static void bindAlbumName(String value, ColDetail colDetail, Dialog dialog) {
        ((TextView) dialog.findViewById(R.id.album_name)).setText(TextUtils.isEmpty(value) ? "" : Html.fromHtml(value));
    }

    /**
     * Fills a single "%s" in the resource text with the count. For example, 5 becomes "5".
     */
    private static String getDownloadHintText(int id, int count) {
        String valueStr = MusicApplication.getInstance().getResources().getString(id);
        final String topHint = valueStr;
        // Templates with zero or several "%s", or a format that throws, are returned unformatted.
        if (topHint != null && DownloadMusicSelectDialog.countOccurrences(topHint, "%s") == 1) {
            try {
                valueStr = String.format(topHint, count);
            } catch (Exception ignored) {
            }
        }
        return valueStr;
    }

    /**
     * Fills a two-slot template with a count phrase and a pronoun. A count of 1 gives "is 1 song"
     * and "it". Any other count, including 0, gives "are N songs" and "them".
     */
    private static String getPluralHintText(int id, int count) {
        String valueStr = MusicApplication.getInstance().getString(id);
        final String topHint = valueStr;
        // Only templates with exactly two "%s" are formatted. All others come back as the raw
        // text.
        if (topHint != null && DownloadMusicSelectDialog.countOccurrences(topHint, "%s") == 2) {
            String countPhrase = null;
            String pronoun = null;
            if (count != 1) {
                countPhrase = "are " + count + " songs";
                pronoun = "them";
            } else {
                countPhrase = "is 1 song";
                pronoun = "it";
            }
            try {
                valueStr = String.format(topHint, countPhrase, pronoun);
            } catch (Exception ignored) {
            }
        }
        return valueStr;
    }

    /**
     * Inflates the hint stub for the type, styles its background and sets the texts. The action
     * only becomes clickable when the layout has an operation view.
     */
    private static void showHintView(Activity context, Dialog dialog, int hintType, String hintContent, String operationStr, String pathEvent) {
        ViewStub vs = null;
        // 1: premium banner, 5: premium lite banner, others: hint with an action button
        switch (hintType) {
            case 1:
                vs = dialog.findViewById(R.id.vs_premium_already);
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                vs = dialog.findViewById(R.id.vs_hint_watch_video);
                break;
            case 5:
                vs = dialog.findViewById(R.id.vs_premium_lite_already);
                break;
            default:
                return;
        }
        // A ViewStub can be inflated only once, so this method must run at most once per dialog.
        final View inflated = vs.inflate();
        View bgView = inflated.findViewById(R.id.v_hint_background);
        if (hintType == 1) {
            Drawable[] layers = new Drawable[2];
            layers[0] = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.vip_bg_bottom);
            layers[1] = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.vip_bg_top);
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            bgView.setBackground(layerDrawable);
        } else if (hintType == 5) {
            bgView.setBackgroundResource(R.drawable.vip_bg_bottom_lite);
        } else {
            // The radii array sets the two top corners to 8dp and leaves the two bottom corners
            // square.
            int cornerRadius = DensityUtils.dpToPx(MusicApplication.getInstance(), 8.0F);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
            gradientDrawable.setColor(Color.WHITE);
            inflated.findViewById(R.id.v_hint_back).setBackground(gradientDrawable);
        }
        TextView tvHintContent = (TextView) inflated.findViewById(R.id.tv_hint_content);
        tvHintContent.setText(hintContent);
        TextView tvHintOperation = (TextView) inflated.findViewById(R.id.tv_hint_operation);
        // The tap target is the background view, not the button. A tap dismisses the sheet before
        // handling the click.
        if (tvHintOperation != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 25.0F));
            gradientDrawable.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_121212));
            tvHintOperation.setBackground(gradientDrawable);
            tvHintOperation.setText(operationStr);
            bgView.setOnClickListener(v1 -> {
                dialog.dismiss();
                onHintClicked(context, hintType, hintContent, operationStr, pathEvent);
            });
        }
    }

    /**
     * Returns true at the first song DownloadCacheManager does not report as downloaded. A null or
     * empty list gives false.
     */
    public static boolean hasDownloadableSongs(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return false;
        }
        for (Music music : musics) {
            if (!DownloadCacheManager.getInstance().isMusicDownloaded(music.getMusicID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the click with the same keyword used for the impression. Type 7 opens the subscribe
     * dialog. Other types offer a rewarded ad when the config reports it as shown, and otherwise
     * open subscription navigation.
     */
    private static void onHintClicked(Activity activity, int code, String hintContent, String operationStr, String pathEvent) {
        sendNetworkEvent(pathEvent, hintContent + "_" + operationStr);
        if (code == 7) {
            RewardAdManager2.getInstance().openSubscribeDialog(activity, false, -1);
        } else if (RewardAdConfigManager.getInstance().isRewardAdShown()) {
            RewardAdManager2.getInstance().requestRewardedAd(activity, "lite-scene-guide-rewarded", null, -1);
        } else
            NavigationUtils.checkSubscriptionAndOpen(activity, 0);
    }
}
