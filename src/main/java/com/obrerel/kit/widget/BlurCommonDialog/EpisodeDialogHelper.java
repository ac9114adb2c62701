/*
 * Builds and wires two bottom-sheet dialogs for a podcast episode: a full-screen actions sheet and
 * a download-quality picker. showEpisodeDialogWithOptions derives a popup event source, shows the
 * sheet, then runs one bind step per row. Each step attaches a listener that closes the sheet and
 * hands off to favourites, comments, sharing, deletion, the play queue, episode detail or the
 * played-state callback. The download row goes through startDownload, which screens network,
 * login, queue and permission state before opening the quality picker. The picker keeps the chosen
 * quality in a one-element array shared by its listeners and passes it to downloadByQuality when
 * the download button is tapped.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.core.ActionCallback;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadFileDeleter;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadPermissionChecker;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayChecker;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.AppStorageBean;
import com.obrerel.model.podcast.Author;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.download.activity.DownloadManagementActivity;
import com.obrerel.ui.podcast.EpisodeDetailActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.QualityPrefs;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.download.Downloader;
import app.image.ImageLoader;
import app.ads.AuthCallback;
import app.ads.RewardAdManager;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;
import skin.SkinManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for episode "more" bottom sheet dialog and download flow.
 */
public class EpisodeDialogHelper {

    // ---- Quality download helper ----

    public static void startDownload(final FragmentActivity activity, final Episode episode, final SourceEvtData sourceEvtData) {
        // Checks run in a fixed order and stop at the first that fails: network, then login, then
        // whether the episode is already queued, then whether it is already downloaded, and only
        // then the permission status. A later check is never reached once an earlier one has shown
        // its toast or dialog.
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.prompt_no_network_play);
        } else {
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialogForSource(activity, 1);
            } else if (DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE")) {
                ToastUtils.showToastResId(R.string.podcast_download_episode_downloading);
            } else if (DownloadCacheManager.getInstance().isEpisodeDownloaded(episode.getEpisodeID())) {
                ToastUtils.showToastResId(R.string.podcast_download_episode_is_downloaded);
            } else {
                // The status is compared only against -2 and -3. Every other value falls through
                // to the quality picker: -2 shows a toast, and -3 opens the subscription flow with
                // source 14.
                int status = DownloadPermissionChecker.checkPermission(episode);
                if (status == -2) {
                    ToastUtils.showToastResId(R.string.dialog_not_supper_download_music);
                } else if (status == -3) {
                    NavigationUtils.checkSubscriptionAndOpen(activity, 14);
                } else {
                    EpisodeDialogHelper.showQualityDownloadDialog(activity, episode, sourceEvtData);
                }
            }
        }
    }

    /**
     * Gate, case by case: quality "ld" or "md" always continues. "hd" continues only when
     * hasSubscription is true and hasActiveSubscription is false. Any other "hd" case skips the
     * download and opens the subscription flow with source 10.
     */
    private static void downloadByQuality(final Activity activity, final Episode episode, final String quality, final SourceEvtData sourceEvtData) {
        if (!"hd".equals(quality) || (UserManager.getInstance().hasSubscription() && !UserManager.getInstance().hasActiveSubscription())) {
            // Storage is checked against the size of the chosen quality, so "hd" may fail here
            // where "ld" would pass. On failure the method returns before the quality preference
            // is saved.
            if (!Downloader.checkStorage(CacheFiles.getDownloadRoot(), false, episode.getMediaSizeByQuality(quality))) {
                return;
            }
            // For free-download episodes, the preference is saved and the download started only
            // inside the reward callback, and only when it reports authorized. A declined reward
            // leaves both the preference and the download queue untouched.
            if (episode.isAbleFreeDownload()) {
                AuthCallback authCallback = new AuthCallback() {
                    @Override
                    public void onResult(boolean authorized) {
                        if (authorized) {
                            // On both branches the quality preference is written immediately
                            // before downloadItem is called, so the two always happen together.
                            QualityPrefs.setMusicQuality(quality);
                            DownloadHelper.downloadItem(activity, episode, episode.getShowID(), sourceEvtData);
                        }
                    }
                };
                RewardAdManager.RewardCallback callback = new RewardAdManager.RewardCallback<>(authCallback);
                RewardAdManager.getInstance().requestReward(activity, episode, callback);
            } else {
                QualityPrefs.setMusicQuality(quality);
                DownloadHelper.downloadItem(activity, episode, episode.getShowID(), sourceEvtData);
            }
        } else {
            NavigationUtils.checkSubscriptionAndOpen(activity, 10);
        }
    }

    public static void showQualityDownloadDialog(final FragmentActivity activity, final Episode episode, final SourceEvtData sourceEvtData) {
        // The whole method does nothing for a destroyed activity, so no dialog, listener or bus
        // observer is created in that case.
        if (!ImageLoader.isContextDestroyed(activity)) {
            AdcManager.getInstance().startCachingSpace("lite-download-rewarded");
            final Dialog qualityDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            LoginDialogHelper.setupDialogWindow(qualityDialog, activity, R.color.black);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_hd_switch_layout, null);
            qualityDialog.setContentView(rootView);
            final View viewBottomSheet = qualityDialog.findViewById(R.id.blur_dialog_view);
            qualityDialog.findViewById(R.id.dialog_content_layout).setBackgroundResource(R.drawable.right_angle_bg_top_radius_20dp);
            View layoutDownload = qualityDialog.findViewById(R.id.download_layout);
            TextView txtDownload = qualityDialog.findViewById(R.id.txtDownload);
            SkinManager.getInstance().setRoundedBackground(layoutDownload);
            // -1 is the colour int for opaque white, used on the dark theme; light themes take the
            // skin's bgColor5.
            txtDownload.setTextColor(!SkinManager.getInstance().isDarkTheme() ? SkinAttribute.bgColor5 : -1);
            // The end-side drawable on the download label appears only when the episode allows
            // free download and RewardAdManager reports no reward is required. Otherwise resource
            // 0 clears it.
            txtDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, episode.isAbleFreeDownload() && !RewardAdManager.getInstance().isRewardRequired(episode) ? R.drawable.icon_free_download_watch_video : 0, 0);
            ((GradientDrawable) ((TextView) qualityDialog.findViewById(R.id.tv_save_data)).getBackground()).setColor(SkinAttribute.imgColor14);
            // Taps that reach the root view, rather than being consumed by a child, close the
            // picker without downloading.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qualityDialog.dismiss();
                }
            });
            // A one-element array lets the listeners below change the selection, since anonymous
            // classes can only capture effectively final locals. It starts from the episode's
            // current quality and is what the download button reads.
            final String[] sele = new String[]{episode.getCurQuality(false)};
            EpisodeDialogHelper.updateQualityViews(activity, episode, qualityDialog, sele[0]);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fake;
                    // Only the three switch rows get this listener, so the final else means the
                    // extreme row. For example, tapping switch_high_layout stores "md" and
                    // re-renders the highlight on that row.
                    if (v.getId() == R.id.switch_nornal_layout) {
                        fake = "ld";
                    } else {
                        fake = v.getId() == R.id.switch_high_layout ? "md" : "hd";
                    }
                    sele[0] = fake;
                    EpisodeDialogHelper.updateQualityViews(activity, episode, qualityDialog, fake);
                }
            };
            qualityDialog.findViewById(R.id.switch_nornal_layout).setOnClickListener(onClickListener);
            qualityDialog.findViewById(R.id.switch_high_layout).setOnClickListener(onClickListener);
            qualityDialog.findViewById(R.id.switch_extreme_layout).setOnClickListener(onClickListener);
            layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvlEventFactory.sendClickEventWithSource("BUT_POP_DOWNLOAD_CLICK", sourceEvtData);
                    // The value in sele at tap time decides the quality. If no row was tapped, it
                    // is still the episode's current quality from when the picker opened.
                    downloadByQuality(activity, episode, sele[0], sourceEvtData);
                    // On Android 11+ hide the content first and dismiss shortly afterwards
                    if (Build.VERSION.SDK_INT >= 30) {
                        rootView.setVisibility(View.GONE);
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (qualityDialog != null) {
                                    qualityDialog.dismiss();
                                }
                            }
                        }, 100L);
                        return;
                    }
                    // Below API 30 the picker closes right after the download flow is started.
                    qualityDialog.dismiss();
                }
            });
            // getWindow can return null, hence the guard. The exit animation style is applied
            // before show() below.
            if (qualityDialog.getWindow() != null) {
                qualityDialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
            }
            CommonTagView tvFreeVipLiteNew = qualityDialog.findViewById(R.id.tvFreeVipLite);
            CommonTagView tvFreeVipStandardNew = qualityDialog.findViewById(R.id.tvFreeVipStandard);
            CommonTagView tvFreeVipPremiumNew = qualityDialog.findViewById(R.id.tvFreeVipPremium);
            // Free download sets the lite and standard tags to type 0, otherwise type 1. The
            // premium tag is type 1 in every case.
            if (episode.isAbleFreeDownload()) {
                tvFreeVipLiteNew.setTagType(0);
                tvFreeVipStandardNew.setTagType(0);
            } else {
                tvFreeVipLiteNew.setTagType(1);
                tvFreeVipStandardNew.setTagType(1);
            }
            tvFreeVipPremiumNew.setTagType(1);
            qualityDialog.show();
            final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(viewBottomSheet);
            // Makes the sheet ignore the bottom system gesture inset, so that inset is not added
            // to the sheet's own bottom spacing.
            bottomSheetBehavior.setGestureInsetBottomIgnored(true);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // State 4 is BottomSheetBehavior.STATE_COLLAPSED. Dragging the sheet down to
                    // collapsed closes the whole dialog instead of leaving a partly shown sheet.
                    if (newState == 4) {
                        qualityDialog.dismiss();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
            // State 3 is STATE_EXPANDED, so the picker opens fully expanded rather than at its
            // peek height.
            bottomSheetBehavior.setState(3);
            // The destination label defaults to the phone-storage string. It is replaced by the
            // name of the first storage entry whose path exactly equals the download root. Entries
            // with a null path are skipped, and with no match the default stays.
            List<AppStorageBean> appStorageBeans = DownloadManagementActivity.getStorageList(activity);
            AppStorageBean appStorageBean = null;
            String downloadRoot = CacheFiles.getDownloadRoot();
            String storageName = activity.getString(R.string.download_manage_phone_storage);
            for (AppStorageBean storageBean : appStorageBeans) {
                if (storageBean.getPath() != null && storageBean.getPath().equals(downloadRoot)) {
                    appStorageBean = storageBean;
                    storageName = appStorageBean.getName();
                    break;
                }
            }
            View downloadToLayout = qualityDialog.findViewById(R.id.fl_download_to);
            TextView tvDowndloadTo = qualityDialog.findViewById(R.id.tv_download_to);
            tvDowndloadTo.setText(activity.getString(R.string.download_manage_download_to, storageName));
            downloadToLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changing the download location requires login. A logged-out tap shows the
                    // login dialog with source 1 and leaves the picker open.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        LoginDialogHelper.showLoginDialogForSource(activity, 1);
                        return;
                    }
                    ActivityLauncher.startActivity(activity, DownloadManagementActivity.class);
                }
            });
            final Observer<String> observer = new Observer<String>() {
                @Override
                public void onChanged(String value) {
                    ((TextView) qualityDialog.findViewById(R.id.tv_download_to)).setText(activity.getString(R.string.download_manage_download_to, value));
                }
            };
            // The observer is bound to the activity's lifecycle. It rewrites the download-to label
            // whenever a new location name is posted on the download_to_changed channel while the
            // picker is open.
            LiveEventBus.get("download_to_changed", String.class).observe(activity, observer);
            qualityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every close, whether by cancel or by the dismiss() calls elsewhere
                    // in this method, so the observer is always removed with the dialog.
                    LiveEventBus.get("download_to_changed", String.class).removeObserver(observer);
                }
            });
        }
    }

    // ---- BlurCommonDialog helpers ----

    public static Dialog showEpisodeDialog(final BaseActivity activity, final Episode episode, final boolean hideGotoEP,
                                           final int isMarkAsPlayed, final ActionCallback callback, SourceEvtData sourceEvtData, int isShowDelete) {
        // Passing 2 for showMarkAsPlayer hides the mark-as-played row, since only the value 1
        // makes it visible.
        return showEpisodeDialogWithOptions(activity, episode, hideGotoEP, isMarkAsPlayed, callback, sourceEvtData, isShowDelete, 2);
    }

    public static Dialog showEpisodeDialogWithOptions(final BaseActivity activity, final Episode episode, final boolean hideGotoEP,
                                                      final int isMarkAsPlayed, final ActionCallback callback, SourceEvtData sourceEvtData,
                                                      int isShowDelete, int showMarkAsPlayer) {
        SourceEvtData popupSourceEvtData;
        // Popup source rules: null input gives Other for both fields. Otherwise the click source
        // gets a _Popup suffix when isOtherClickSource is false; failing that, the download source
        // does; failing both, Other is used. For example, click Home gives Home_Popup in both
        // fields, and click Other with download Search gives Search_Popup.
        if (sourceEvtData == null) {
            popupSourceEvtData = new SourceEvtData();
            popupSourceEvtData.setDownloadSource("Other");
            popupSourceEvtData.setClickSource("Other");
        } else {
            popupSourceEvtData = sourceEvtData.copy();
            String sourceNode = !popupSourceEvtData.isOtherClickSource() ? popupSourceEvtData.getClickSource() + "_Popup" : !popupSourceEvtData.isOtherDownloadSource() ? popupSourceEvtData.getDownloadSource() + "_Popup" : "Other";
            popupSourceEvtData.setClickSource(sourceNode);
            popupSourceEvtData.setDownloadSource(sourceNode);
        }
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_comment_episode_layout);
        RelativeLayout rl = dialog.findViewById(R.id.main_dialog_content_layout);
        View bottomSheetView = dialog.findViewById(R.id.dialog_content_layout);
        SkinManager.getInstance().applyDialogBackground(bottomSheetView);
        // The holder is used only by the header and share steps; every other bind step works on
        // the dialog directly.
        FullscreenDialogHolder dialogHolder = new FullscreenDialogHolder(dialog, rl);
        // Tapping the outer content layout closes the sheet.
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialogOnTap(dialog, v);
            }
        });
        // show() is skipped for a destroyed activity, and any exception from it is swallowed. The
        // rows below are bound either way, and the dialog is returned even if it never appeared.
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        bindHeader(activity, dialogHolder, episode);
        // Share and favourite receive the caller's own source data and add a _Popup suffix
        // themselves when reporting. The later rows receive the derived popup source.
        bindShareAction(activity, dialogHolder, episode, sourceEvtData);
        bindFavouriteAction(activity, dialog, episode, callback, sourceEvtData);
        bindCommentAction(activity, dialog, episode, popupSourceEvtData);
        bindDownloadAction(activity, dialog, episode, popupSourceEvtData);
        bindDeleteAction(activity, dialog, episode, popupSourceEvtData, isShowDelete);
        bindPlayNextAction(activity, dialog, episode, popupSourceEvtData);
        bindGoToEpisodeAction(activity, dialog, episode, hideGotoEP, popupSourceEvtData);
        bindMarkAsPlayedAction(dialog, isMarkAsPlayed, callback, popupSourceEvtData);
        // This runs after bindMarkAsPlayedAction, so it decides whether the listener just attached
        // to the row is reachable at all.
        View markAsPlayedRL = dialog.findViewById(R.id.mark_as_played_rl);
        if (markAsPlayedRL != null) {
            if (showMarkAsPlayer == 1) {
                markAsPlayedRL.setVisibility(View.VISIBLE);
            } else {
                markAsPlayedRL.setVisibility(View.GONE);
            }
        }
        return dialog;
    }

    private static void bindHeader(Activity activity, FullscreenDialogHolder dialogHolder, Episode episode) {
        ImageView coverView = (ImageView) dialogHolder.getDialog().findViewById(R.id.iv_episode_cover);
        TextView tvEpisodeName = (TextView) dialogHolder.getDialog().findViewById(R.id.tv_name);
        TextView tvAuthorName = (TextView) dialogHolder.getDialog().findViewById(R.id.tv_authorName);
        // The cover URL is built by ItemCache from the episode's cover path; the podcast default
        // icon is given as the placeholder.
        ImageLoader.loadImageWithColor(coverView, ItemCache.getInstance().buildMediaUrl(episode.getCover("_464_464.")),
                R.drawable.podcast_default_icon);
        tvEpisodeName.setText(episode.getTitle());
        Author author = episode.getBeAuthor();
        // A missing author shows the localized unknown string instead of failing on null.
        tvAuthorName.setText(author == null ? activity.getResources().getString(R.string.unknown) : author.getName());
    }

    private static void bindShareAction(Activity activity, FullscreenDialogHolder dialogHolder, Episode episode, SourceEvtData sourceEvtData) {
        ShareCallbackManager shareCallbackHelper = null;
        // Sharing needs the activity's share manager, which is read here only from a
        // TransBaseActivity. The row is hidden for any other activity, for a null manager, or for
        // an episode with an empty ID.
        if (activity instanceof TransBaseActivity) {
            shareCallbackHelper = ((TransBaseActivity) activity).getShareManager();
        }
        ShareCallbackManager callbackHelper = shareCallbackHelper;
        if (callbackHelper == null || TextUtils.isEmpty(episode.getEpisodeID())) {
            dialogHolder.getDialog().findViewById(R.id.layoutShare).setVisibility(View.GONE);
            return;
        }
        dialogHolder.getDialog().findViewById(R.id.layoutShare).setOnClickListener(new View.OnClickListener() {
            // Kept across taps on this row, so a share dialog left from a previous tap is
            // dismissed before a new one is opened.
            Dialog shareDialog = null;

            public void onClick(View v) {
                ShareDialogs.dismissDialog(shareDialog);
                shareDialog = ShareDialogs.shareEpisode(activity, callbackHelper, episode, dialogHolder, null);
                dialogHolder.dismiss();
                EvlEventFactory.sendClickEventWithSource("BUT_POP_UPRIGHT_Share_Click", sourceEvtData);
                EvlEventFactory.sendItemClick("BUT_POP_LIST_Share_Click", episode.getItemID(), episode.getBeanType(), sourceEvtData);
                // The reported click source gets a _Popup suffix, e.g. Home becomes Home_Popup.
                // When no source was given, a new SourceEvtData is used.
                SourceEvtData copy = sourceEvtData == null ? new SourceEvtData() : sourceEvtData.copy();
                copy.setClickSource(copy.getClickSource() + "_Popup");
                EvlEventFactory.sendItemClick("BUT_SHARE_CLICK", episode.getItemID(), "EPISODE", copy);
            }
        });
    }

    private static void bindFavouriteAction(Activity activity, Dialog dialog, Episode episode, ActionCallback callback, SourceEvtData sourceEvtData) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        ImageView imgFavourite = (ImageView) dialog.findViewById(R.id.imgFavourite);
        // The initial icon follows the cache. With no cache, or an episode not marked favourite,
        // the outline icon is tinted with imgColor6; otherwise the filled icon is shown.
        if (favoriteCache == null || !favoriteCache.isFavorite(episode.getEpisodeID(), "EPISODE")) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_favorite_n);
            drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
            imgFavourite.setImageDrawable(drawable);
        } else {
            imgFavourite.setImageResource(R.drawable.btn_favorite_p);
        }
        dialog.findViewById(R.id.layoutFavourite).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
                // A null cache or a logged-out user is sent to login with source 2, and the sheet
                // stays open with nothing toggled.
                if (favoriteCache == null || !UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(activity, 2);
                    return;
                }
                // The favourite state is read back after toggleFavorite rather than assumed. The toast and
                // icon follow whatever state the cache ends up in.
                favoriteCache.toggleFavorite(episode);
                boolean isFav = favoriteCache.isFavorite(episode.getEpisodeID(), "EPISODE");
                if (isFav) {
                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                    imgFavourite.setImageResource(R.drawable.btn_favorite_p);
                } else {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_favorite_n);
                    drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
                    imgFavourite.setImageDrawable(drawable);
                    ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                }
                dismissDialog(dialog);
                if (callback != null) {
                    // The callback receives the resulting favourite state as a Boolean, after the
                    // sheet has been dismissed.
                    callback.onAction(isFav);
                }
                // Analytics for this row are sent only from the podcast and episode detail
                // screens.
                if (activity instanceof PodcastDetailActivity || activity instanceof EpisodeDetailActivity) {
                    SourceEvtData copy = sourceEvtData == null ? new SourceEvtData() : sourceEvtData.copy();
                    copy.setClickSource(copy.getClickSource() + "_Popup");
                    EvlEventFactory.sendClickEventWithSource("BUT_POP_LIST_Favourite_Click", copy);
                    EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", episode.getItemID(), episode.getBeanType(), copy);
                }
            }
        });
    }

    private static void bindCommentAction(final Activity activity, final Dialog dialog, final Episode episode, final SourceEvtData sourceEvtData) {
        dialog.findViewById(R.id.layoutComment).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CommentActivity receives the episode ID as targetID and the fixed type EPISODE.
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("targetID", episode.getEpisodeID());
                intent.putExtra("targetType", "EPISODE");
                activity.startActivity(intent);
                dismissDialog(dialog);
                // The comment event is reported only when the sheet was opened from
                // PodcastDetailActivity.
                if (activity instanceof PodcastDetailActivity) {
                    EvlEventFactory.sendClickEventWithSource("BUT_POP_LIST_Comment_Click", sourceEvtData);
                }
            }
        });
    }

    private static void bindDownloadAction(final Activity activity, final Dialog dialog, final Episode episode, final SourceEvtData sourceEvtData) {
        View layoutDownload = dialog.findViewById(R.id.layoutDownload);
        // An episode already in the download cache gets no download row, so the listener below is
        // never attached.
        if (DownloadCacheManager.getInstance().isEpisodeDownloaded(episode.getEpisodeID())) {
            layoutDownload.setVisibility(View.GONE);
            return;
        }
        CommonTagView tvFreeVip = dialog.findViewById(R.id.tvFreeVip);
        // Tag type 0 is used for episodes that allow free download and type 1 otherwise, matching
        // the lite and standard tags in the quality picker.
        if (episode.isAbleFreeDownload()) {
            tvFreeVip.setTagType(0);
        } else {
            tvFreeVip.setTagType(1);
        }
        layoutDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sheet closes before the queue check, so a queued episode only produces the
                // toast. startDownload then repeats the queue and downloaded checks along with
                // network and login.
                dialog.dismiss();
                if (DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE")) {
                    ToastUtils.showToastResId(R.string.podcast_download_episode_downloading);
                    return;
                }
                EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK", sourceEvtData);
                if (activity instanceof PodcastDetailActivity) {
                    EvlEventFactory.sendClickEventWithSource("BUT_POP_LIST_Download_Click", sourceEvtData);
                }
                // startDownload takes a FragmentActivity, so this cast relies on the hosting
                // activity being one.
                EpisodeDialogHelper.startDownload((FragmentActivity) activity, episode, sourceEvtData);
            }
        });
    }

    private static void bindDeleteAction(final Activity activity, final Dialog dialog, final Episode episode, final SourceEvtData sourceEvtData, int isShowDelete) {
        // Delete is offered only when isShowDelete is exactly 1; any other value hides the row.
        if (isShowDelete != 1) {
            dialog.findViewById(R.id.delete_layout).setVisibility(View.GONE);
            return;
        }
        // Runs only after confirmation. It expects an Episode as its argument, deletes that
        // episode's local files through DownloadFileDeleter, and then closes the sheet, which
        // stays open while the confirmation is shown.
        final ActionCallback callback = new ActionCallback() {
            public void onAction(Object parms) {
                Episode episode = (Episode) parms;
                DownloadFileDeleter.deleteEpisode(activity, episode);
                dismissDialog(dialog);
            }
        };
        final String title = activity.getString(R.string.query_delete_local_single_episode);
        dialog.findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(activity, title, callback, episode);
                if (activity instanceof PodcastDetailActivity) {
                    EvlEventFactory.sendClickEventWithSource("BUT_POP_LIST_Delete_Click", sourceEvtData);
                }
            }
        });
    }

    private static void bindPlayNextAction(final Activity activity, final Dialog dialog, final Episode episode, final SourceEvtData sourceEvtData) {
        dialog.findViewById(R.id.layoutPlayNext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sheet is closed here, and addToPlayQueue closes it again on several paths;
                // dismissDialog handles the repeat call.
                dismissDialog(dialog);
                if (activity instanceof PodcastDetailActivity) {
                    EvlEventFactory.sendClickEventWithSource("BUT_POP_LIST_PlayNext_Click", sourceEvtData);
                }
                addToPlayQueue(activity, dialog, episode);
            }
        });
    }

    /**
     * Either starts playback with the episode when nothing is queued, or inserts it right after
     * the current track, depending on the queue and on the play check result.
     */
    public static void addToPlayQueue(final Activity activity, final Dialog dialog, final Episode episode) {
        Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
        // The queue counts as empty when the playlist is null, its item list is null, or the list
        // has no items.
        boolean playlistEmpty = (playlist == null || playlist.getItemList() == null || playlist.getItemList() == null || playlist.getItemList().size() <= 0) ? true : false;
        if (playlistEmpty) {
            // With an empty queue, the episode is played directly as a one-item list at index 0,
            // with its show as the item. The added-to-queue toast appears only when the callback's
            // result is 0.
            List list = new ArrayList<>();
            list.add(episode);
            ShowDTO itemDTO = episode.getBeShow();
            PlayParamBean p = new PlayParamBean();
            p.setSelected(0);
            p.setItem(itemDTO);
            p.setTrackListType(0);
            p.setOkResultHandler(-1);
            p.setOnlyForPremiumHanlder(1);
            p.setTriggerAd(false);
            p.setCallBack(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean result) {
                    if (result.getResult() == 0) {
                        ToastUtils.showToastResId(R.string.added_to_queue);
                    }
                }
            });
            dismissDialog(dialog);
            PalmMusicPlayer.getInstance().playWithParams(list, p);
            return;
        }
        List currentPlayList = playlist.getItemList();
        // A non-empty queue is left unchanged while the favourite FM feature is playing. The user
        // gets a toast and the sheet stays open.
        if (currentPlayList.size() > 0 && FavoriteFmHelper.isFmPlaying()) {
            ToastUtils.showToastResId(R.string.can_not_add_to_queue_enjoy_private_fm);
            return;
        }
        // Outcomes by check value: 0 inserts the episode. -2 closes the sheet and opens the
        // subscription flow with source 1. -1 shows the song_egional_copyright_issues toast. -3
        // and -4 show login and leave the sheet open. Any other value does nothing.
        int check = PlayChecker.checkItemPlayable(episode, 3);
        if (check == 0) {
            dismissDialog(dialog);
            // The sheet is already closed at this point, so a finishing activity still loses its
            // sheet but the queue is not changed.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // A library-type playlist is switched to type 0 before the episode is inserted into
            // it.
            if (Playlist.isLibraryList(playlist.getPlayListType())) {
                playlist.setPlayListType(0);
            }
            // Inserts right after the selected track. For example, with 5 items and selected 2, 5
            // > 3 so the episode goes to index 3. With 3 items and selected 2 the test fails and
            // the episode is appended, which is also index 3.
            if (currentPlayList.size() > playlist.getSelected() + 1) {
                currentPlayList.add(playlist.getSelected() + 1, episode);
            } else {
                currentPlayList.add(episode);
            }
            // The contents are copied out before clear() because the copy is what
            // addPlayListAddAll receives. Passing currentPlayList itself after clear() would hand
            // over an empty list.
            ArrayList tempArray = new ArrayList<>(currentPlayList);
            currentPlayList.clear();
            playlist.addPlayListAddAll(tempArray);
            // The updated playlist is persisted only when a trending cache exists.
            if (ItemCache.getInstance().getTrendingCache() != null) {
                ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
            }
            ToastUtils.showToastResId(R.string.added_to_queue);
        } else if (check == -2) {
            dismissDialog(dialog);
            NavigationUtils.checkSubscriptionAndOpen(activity, 1);
        } else if (check == -1) {
            // Here the activity is checked before dismissal, so a finishing activity leaves the
            // sheet open and shows no toast.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            dismissDialog(dialog);
            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        } else if (check == -4) {
            LoginDialogHelper.showLoginDialog(activity);
        } else if (check == -3) {
            LoginDialogHelper.showLoginDialog(activity);
        }
    }

    private static void bindGoToEpisodeAction(final BaseActivity activity, final Dialog dialog, final Episode episode, boolean hideGoToEP, final SourceEvtData sourceEvtData) {
        View goToEp = dialog.findViewById(R.id.go_to_episode_rl);
        // A layout without this row skips both the visibility change and the listener.
        if (goToEp != null) {
            // The listener is attached whether the row is hidden or shown; hideGoToEP only
            // controls visibility.
            if (hideGoToEP) {
                goToEp.setVisibility(View.GONE);
            } else {
                goToEp.setVisibility(View.VISIBLE);
            }
            goToEp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EpisodeDialogHelper.openEpisodeDetail(episode, activity, sourceEvtData, dialog, v);
                }
            });
        }
    }

    private static void openEpisodeDetail(Episode episode, BaseActivity activity, SourceEvtData sourceEvtData, Dialog dialog, View v) {
        // A null episode makes the tap do nothing and leaves the sheet open.
        if (episode != null) {
            EpisodeDetailActivity.launch(activity, episode.getEpisodeID(), sourceEvtData);
            dismissDialog(dialog);
        }
    }

    private static void bindMarkAsPlayedAction(Dialog dialog, final int currentStatus, final ActionCallback callback, final SourceEvtData sourceEvtData) {
        // A null dialog skips binding. Missing icon or text views are handled because
        // updatePlayedIcon checks each for null, and the listener is attached only when the row
        // exists.
        if (dialog == null) {
            return;
        }
        View markAsPlayedRL = dialog.findViewById(R.id.mark_as_played_rl);
        final ImageView markAsPlayedIcon = dialog.findViewById(R.id.mark_as_played_icon);
        final TextView markAsPlayedTextView = dialog.findViewById(R.id.mark_as_played_tv);
        updatePlayedIcon(markAsPlayedIcon, markAsPlayedTextView, currentStatus);
        if (markAsPlayedRL != null) {
            markAsPlayedRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentStatus is captured when the sheet is built, so the tap toggles
                    // relative to that value, not any later state.
                    EpisodeDialogHelper.togglePlayedState(currentStatus, callback, markAsPlayedIcon, markAsPlayedTextView, dialog, v);
                }
            });
        }
    }

    private static void togglePlayedState(int isMarkAsPlayed, ActionCallback callback, ImageView markAsPlayedIcon, TextView markAsPlayedTextView, Dialog dialog, View v) {
        // Status 1 sends 2 to the callback and status 2 sends 1, and the row is redrawn to match.
        // With a null callback or any other status nothing is sent or redrawn, but the sheet still
        // closes.
        if (isMarkAsPlayed == 1) {
            if (callback != null) {
                callback.onAction(2);
                updatePlayedIcon(markAsPlayedIcon, markAsPlayedTextView, 2);
            }
        } else if (isMarkAsPlayed == 2 && callback != null) {
            callback.onAction(1);
            updatePlayedIcon(markAsPlayedIcon, markAsPlayedTextView, 1);
        }
        dismissDialog(dialog);
    }

    private static void updatePlayedIcon(ImageView markAsPlayedIcon, TextView markAsPlayedTextView, int currentState) {
        // State 1 offers mark-as-unplayed and state 2 offers mark-as-played. Any other value
        // leaves the views as the layout defined them.
        if (currentState == 1) {
            if (markAsPlayedIcon != null) {
                markAsPlayedIcon.setImageResource(R.drawable.icon_marks_to_un_played);
            }
            if (markAsPlayedTextView != null) {
                markAsPlayedTextView.setText(MusicApplication.getInstance().getString(R.string.mark_as_unplayed));
            }
        } else if (currentState == 2) {
            if (markAsPlayedIcon != null) {
                markAsPlayedIcon.setImageResource(R.drawable.icon_marks_to_played);
            }
            if (markAsPlayedTextView != null) {
                markAsPlayedTextView.setText(MusicApplication.getInstance().getString(R.string.mark_as_played));
            }
        }
    }

    private static void closeDialogOnTap(Dialog dialog, View v) {
        // Closes for any tap; the tapped view is not used.
        dismissDialog(dialog);
    }

    private static void dismissDialog(Dialog dialog) {
        try {
            // Dismissal is skipped once the dialog's context is destroyed, and any exception from
            // dismiss() is swallowed. This lets bind steps call it late or more than once.
            if (dialog != null && !ImageLoader.isContextDestroyed(dialog.getContext())) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    // ---- Quality views helper ----

    private static void updateQualityViews(final Activity activity, Episode episode, Dialog dialog, String actualSele) {
        // Each call first resets all three rows to hidden, unhighlighted and without checkmarks,
        // then shows only rows whose stream source ID is non-empty. Because it re-renders from
        // scratch on every tap, at most one row is highlighted afterwards.
        View viewNormal = dialog.findViewById(R.id.switch_nornal_layout);
        View viewHigh = dialog.findViewById(R.id.switch_high_layout);
        View viewExtreme = dialog.findViewById(R.id.switch_extreme_layout);
        ImageView imgNormal = (ImageView) dialog.findViewById(R.id.hd_normal_img);
        ImageView imgHigh = (ImageView) dialog.findViewById(R.id.hd_high_img);
        ImageView imgExtreme = (ImageView) dialog.findViewById(R.id.hd_extreme_img);
        TextView tvNormal = (TextView) dialog.findViewById(R.id.hd_normal_tx);
        TextView tvHigh = (TextView) dialog.findViewById(R.id.hd_high_tx);
        TextView tvExtreme = (TextView) dialog.findViewById(R.id.hd_extreme_tx);
        SkinManager.getInstance().setImageTint(imgNormal, SkinAttribute.imgColor2);
        SkinManager.getInstance().setImageTint(imgHigh, SkinAttribute.imgColor2);
        SkinManager.getInstance().setImageTint(imgExtreme, SkinAttribute.imgColor2);
        viewNormal.setVisibility(View.GONE);
        viewNormal.setBackground(null);
        viewHigh.setVisibility(View.GONE);
        viewHigh.setBackground(null);
        viewExtreme.setVisibility(View.GONE);
        viewExtreme.setBackground(null);
        imgNormal.setVisibility(View.GONE);
        imgHigh.setVisibility(View.GONE);
        imgExtreme.setVisibility(View.GONE);
        // Sizes use the activity's locale and the pattern ######0.0: one decimal place and at
        // least one integer digit. For example, a size that converts to 12.34 MB shows as 12.3,
        // using the locale's decimal separator.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(FormatUtils.getLocale(activity));
        df.applyPattern("######0.0");
        if (!TextUtils.isEmpty(episode.getLdStreamSourceID())) {
            viewNormal.setVisibility(View.VISIBLE);
            // A zero size falls back to the plain description string. Otherwise the formatted size
            // replaces {$targetNumber} in the template string.
            if (episode.getLdStreamSize() == 0L) {
                tvNormal.setText(activity.getString(R.string.dialog_switch_normal_info));
            } else {
                tvNormal.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}",
                        "" + df.format(AppUtils2.bytesToMegabytes(episode.getLdStreamSize())),
                        activity.getString(R.string.replace_dialog_normal_info)));
            }
        }
        if (!TextUtils.isEmpty(episode.getMdStreamSourceID())) {
            viewHigh.setVisibility(View.VISIBLE);
            if (episode.getMdStreamSize() == 0L) {
                tvHigh.setText(activity.getString(R.string.dialog_switch_high_info));
            } else {
                tvHigh.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}",
                        "" + df.format(AppUtils2.bytesToMegabytes(episode.getMdStreamSize())),
                        activity.getString(R.string.replace_dialog_high_info)));
            }
        }
        if (!TextUtils.isEmpty(episode.getHdStreamSourceID())) {
            viewExtreme.setVisibility(View.VISIBLE);
            if (episode.getHdStreamSize() == 0L) {
                tvExtreme.setText(activity.getString(R.string.dialog_switch_extreme_info));
            } else {
                tvExtreme.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}",
                        "" + df.format(AppUtils2.bytesToMegabytes(episode.getHdStreamSize())),
                        activity.getString(R.string.replace_dialog_extreme_info)));
            }
        }
        // One 4dp rounded background in imgColor4 is created per call and given only to the
        // selected row.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 4.0F));
        drawable.setColor(SkinAttribute.imgColor4);
        // Highlight the currently selected quality
        switch (actualSele) {
            // An unrecognised selection reaches default and nothing is highlighted. A selected row
            // whose stream ID was empty gets the highlight but stays hidden.
            case "hd":
                imgExtreme.setVisibility(View.VISIBLE);
                viewExtreme.setBackground(drawable);
                break;
            case "ld":
                imgNormal.setVisibility(View.VISIBLE);
                viewNormal.setBackground(drawable);
                break;
            case "md":
                imgHigh.setVisibility(View.VISIBLE);
                viewHigh.setBackground(drawable);
                break;
            default:
                break;
        }
    }
}
