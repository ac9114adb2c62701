/*
 * Builds the per-song action sheet and the download-quality sheet, and holds the download gating
 * and play-next logic that those sheets call. createMusicDialog rewrites the source data and
 * creates the dialog through newMusicDialog. It then runs each bind method, which either hides its
 * row or attaches a listener that usually dismisses the sheet and hands off elsewhere.
 * getDownloadType turns subscription and login state into a hint type, which bindVipHint renders
 * through showHintBanner in both sheets. The download row runs checkAndDownload, which opens
 * showDownloadQualityDialog, whose button calls startDownload; every method is static and
 * listeners capture only the dialog, song and source data they were built with.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadFileDeleter;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadPermissionChecker;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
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
import com.obrerel.kit.function.DownloadMusicSelectDialog;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.AppStorageBean;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.artist.activity.SongSearchActivity;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.download.activity.DownloadManagementActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.web.WebViewDownloadActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.QualityPrefs;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import promo.config.RewardAdConfigManager;
import app.core.ActivityResultListener;
import app.core.ActionCallback;
import app.image.ImageLoader;
import prefs.PreferenceUtils;
import app.net.HostConfig;
import app.download.Downloader;
import app.ads.AuthCallback;
import app.ads.RewardAdManager;
import app.ads.RewardAdManager2;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;
import app.evl.tracking.EvlTracker;
import skin.SkinManager;

public class MusicOperateDialog {

    /**
     * Takes the label from the song's artist. When that name is empty, it falls back to the artist
     * of the cached download with the same music ID, and it hides the row when both are empty.
     * Only an artist with a column ID above zero gets a click target, which dismisses the sheet
     * and opens the artist page. The cast to BaseActivity there needs act to be one, which
     * createMusicDialog's signature ensures. Example: artist null and cached file artist "X" gives
     * plain, non-clickable text "X".
     */
    private static void bindArtistName(Activity act, Music item, FullscreenDialogHolder dialog) {
        TextView artistName = dialog.getDialog().findViewById(R.id.song_name);
        MusicFile music = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
        // The tinted end arrow is attached in every case, including a name without an artist ID
        // that has no click action.
        Drawable rightDrawable = act.getResources().getDrawable(R.drawable.more_arrow);
        rightDrawable.setColorFilter(act.getResources().getColor(R.color.textColor7_b), PorterDuff.Mode.SRC_ATOP);
        artistName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
        Artist artist = item.getBeArtist();
        String name = "";
        int id = 0;
        if (artist != null) {
            name = artist.getName();
            id = artist.getColID();
        }
        if (TextUtils.isEmpty(name) && music != null) {
            name = music.getArtist();
        }

        if (TextUtils.isEmpty(name)) {
            artistName.setVisibility(View.GONE);
        } else {
            if (id > 0) {
                artistName.setText(Html.fromHtml(name));
                String finalId = id + "";
                artistName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        ArtistsDetailActivity.launchAndTrack(act, finalId,
                                ((BaseActivity) act).getSourceData());
                    }
                });
            } else {
                artistName.setText(name);
            }
        }
    }

    /**
     * The album row shows the song's own name, HTML-decoded, or empty text when the name is empty.
     */
    private static void bindAlbumName(Music music, FullscreenDialogHolder dialog) {
        TextView albumName = dialog.getDialog().findViewById(R.id.album_name);
        String name = music.getName();
        albumName.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
    }

    /**
     * Formats a string resource with a count only when it contains exactly one "%s". Any other
     * template, or a formatting exception, returns the resource text unchanged. The int goes into
     * %s, which prints its decimal form, so a template "Get %s" with num 20 yields "Get 20".
     */
    private static String formatQuantityString(int id, int num) {
        String title = MusicApplication.getInstance().getResources().getString(id);
        if (title != null && DownloadMusicSelectDialog.countOccurrences(title, "%s") == 1) {
            try {
                title = String.format(title, num);
            } catch (Exception e) {
                // keep the unformatted title
            }
        }
        return title;
    }

    /**
     * Loads the cover with a placeholder. The cover opens the album detail only when the song has
     * an album with a non-zero column ID; otherwise it gets no click listener.
     */
    private static void bindCover(Activity act, FullscreenDialogHolder dialog, Music item) {
        ImageView cover = dialog.getDialog().findViewById(R.id.img);
        Object url = CoverCache.getMusicCover(item, "_120_120.");
        ImageLoader.loadImageWithColor(cover, url, R.drawable.my_playlist_icon);
        Artist album = item.getBeAlbum();
        if (album != null && album.getColID() != 0) {
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    DetailColActivity.startByColIdWithType(act, album.getColID() + "",
                            5, ((BaseActivity) act).getSourceData());
                }
            });
        }
    }

    /**
     * Inflates the hint banner that matches the download type into the dialog
     * and wires its operation button.
     */
    private static void showHintBanner(Activity act, Dialog dialog, int downloadType, String hinttext, String operText, String clickEvent) {
        View hintView;
        // Type 1 inflates vs_premium_already, 5 inflates vs_premium_lite_already, and 2, 3, 4, 6
        // and 7 share vs_hint_watch_video; any other type returns with nothing shown. A ViewStub
        // is removed from the hierarchy once inflated, so this can run only once per dialog. That
        // holds because each caller calls bindVipHint once.
        switch (downloadType) {
            case 1:
                hintView = ((ViewStub) dialog.findViewById(R.id.vs_premium_already)).inflate();
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                hintView = ((ViewStub) dialog.findViewById(R.id.vs_hint_watch_video)).inflate();
                break;
            case 5:
                hintView = ((ViewStub) dialog.findViewById(R.id.vs_premium_lite_already)).inflate();
                break;
            default:
                return;
        }
        View view = hintView.findViewById(R.id.v_hint_background);
        if (downloadType == 1) {
            // Type 1 stacks two drawables as layers, with the bottom layer listed first, while
            // type 5 uses a single background resource.
            view.setBackground(new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.vip_bg_bottom), ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.vip_bg_top)}));
        } else if (downloadType == 5) {
            view.setBackgroundResource(R.drawable.vip_bg_bottom_lite);
        } else {
            // The watch-video banners give the inner back view a white shape rounded by 8dp on the
            // top-left and top-right only. GradientDrawable reads the radii array as x/y pairs
            // clockwise from top-left, so the four trailing zeros keep the bottom corners square.
            int cornerRadius = DensityUtils.dpToPx(MusicApplication.getInstance(), 8.0f);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
            gradientDrawable.setColor(Color.WHITE);
            hintView.findViewById(R.id.v_hint_back).setBackground(gradientDrawable);
        }
        ((TextView) hintView.findViewById(R.id.tv_hint_content)).setText(hinttext);
        // The operation button styling and the click handler on v_hint_background are set only
        // when the inflated layout has tv_hint_operation; without it the banner only displays
        // text. A click dismisses the dialog first and reports clickEvent with "title_operText" as
        // the keyword; a null clickEvent sends nothing. It then runs handleHintAction.
        TextView operTextView = (TextView) hintView.findViewById(R.id.tv_hint_operation);
        if (operTextView != null) {
            GradientDrawable operationBackground = new GradientDrawable();
            operationBackground.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 25.0f));
            operationBackground.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_121212));
            operTextView.setBackground(operationBackground);
            operTextView.setText(operText);
            operTextView.setTextColor(Color.WHITE);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    sendClickEvent(clickEvent, hinttext + "_" + operText);
                    handleHintAction(act, downloadType, hinttext, operText, clickEvent);
                }
            });
        }
    }

    private static void handleHintAction(Activity act, int downloadType, String hinttext, String operText, String clickEvent) {
        // Type 7 opens the subscribe dialog. Every other type gets the rewarded ad when reward
        // ads are shown, else the subscription page.
        if(downloadType == 7){
            RewardAdManager2.getInstance().openSubscribeDialog(act,false,16);
        }else if(RewardAdConfigManager.getInstance().isRewardAdShown()){
            RewardAdManager2.getInstance().requestRewardedAd(act,"lite-scene-guide-rewarded",null,16);
        }else{
            NavigationUtils.checkSubscriptionAndOpen(act,0);
        }
    }

    /**
     * Tracks click events for operations in the popup dialog, but only reports them
     * when the calling activity is one of: ArtistsDetailActivity, DetailColActivity,
     * or SongSearchActivity. For other activities, no click event will be sent.
     */

    static void trackPopupClick(Activity activity, String item, SourceEvtData sourceEvtData) {
        // An empty item sends nothing. The event name is "BUT_POP_LIST_" + item + "_CLICK", so
        // "PlayNext" sends BUT_POP_LIST_PlayNext_CLICK with the given source data.
        if (TextUtils.isEmpty(item)) return;
        if (activity instanceof ArtistsDetailActivity || activity instanceof DetailColActivity || activity instanceof SongSearchActivity) {
            EvlEventFactory.sendClickEventWithSource("BUT_POP_LIST_" + item + "_CLICK", sourceEvtData);
        }
    }

    /**
     * Unlike trackPopupClick, this sends an item-click event carrying the song's item ID and bean
     * type. It skips when either the song or the source data is null, and reports only from the
     * same three activity types.
     */
    private static void trackMusicClick(Activity activity, String item, Music music, SourceEvtData sourceEvtData) {
        if (music == null || sourceEvtData == null) return;
        if (activity instanceof ArtistsDetailActivity || activity instanceof DetailColActivity
                || activity instanceof SongSearchActivity) {
            EvlEventFactory.sendItemClick(item, music.getItemID(),
                    music.getBeanType(), sourceEvtData);
        }
    }

    /**
     * Sets the downloaded music as the system ringtone.
     * Requires WRITE_SETTINGS permission; files rejected by the download cache are not used.
     */
    static void setAsRingtone(Activity activity, FullscreenDialogHolder dialog, Music music) {
        // Without write-settings permission the sheet just closes. bindRingtone requests the
        // permission before it reaches this method.
        if (!Settings.System.canWrite(activity)) {
            dialog.dismiss();
            return;
        }
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        // A downloaded file that the cache marks as external is refused with a toast, and the
        // ringtone is left as it was.
        boolean externalFile = DownloadCacheManager.getInstance().isExternalFile(musicFile);
        if (externalFile) {
            dialog.dismiss();
            ToastUtils.showToastResId(R.string.not_saved_as_ringtone);
            return;
        }
        if (musicFile != null) {
            AppUtils3.setAsRingtone(musicFile.getFilePath(), activity);
        }
        ToastUtils.showToastResId(R.string.have_saved_as_ringtone);
        dialog.dismiss();
    }

    /**
     * Shows the dialog with the bottom animation unless its context is already destroyed.
     */
    private static void showDialogSafely(FullscreenDialogHolder dialogHolder) {
        // The bottom animation is applied to the window before show() so it is used for the
        // entrance.
        if (dialogHolder.getDialog().getWindow() != null) {
            dialogHolder.getDialog().getWindow().setWindowAnimations(R.style.AnimBottom);
        }
        
        // Shows only when the dialog's context is not destroyed. An exception from show() is
        // swallowed, so createMusicDialog still returns the dialog even if it never appeared.
        try {
            if (dialogHolder.getDialog() != null && !ImageLoader.isContextDestroyed(dialogHolder.getDialog().getContext())) {
                dialogHolder.getDialog().show();
            }
        } catch (Exception e) {
            // Activity may be finishing or destroyed, safely ignore
        }
    }

    /**
     * Returns null for a null song; otherwise it returns the built dialog. The remove and delete
     * rows appear only when their callbacks are non-null, and alert is passed to both of their
     * confirm dialogs. callback runs after every favourite toggle.
     */
    public static Dialog createMusicDialog(BaseActivity act,
                                           Col col,
                                           Music music,
                                           ActionCallback removeCallback,
                                           ActionCallback deleteCallback,
                                           String alert,
                                           ActionCallback callback,
                                           SourceEvtData srd) {
        if (music == null) {
            return null;
        }

        // Source data for all tracking from this sheet. A null srd yields "Other" for both
        // sources. Otherwise the click source is used when not marked other, else the download
        // source, with "_Popup" appended, and both fields receive the same value. Example: click
        // source "Search", not other, gives "Search_Popup" for both; both marked other gives
        // "Other". The setters act on the object returned by copy().
        SourceEvtData srdCopy = null;
        if (srd == null) {
            srdCopy = new SourceEvtData();
            srdCopy.setDownloadSource("Other");
            srdCopy.setClickSource("Other");
        } else {
            srdCopy = srd.copy();
            String clickSource = "Other";
            if (!srdCopy.isOtherClickSource()) {
                clickSource = srdCopy.getClickSource() + "_Popup";
            } else if (!srdCopy.isOtherDownloadSource()) {
                clickSource = srdCopy.getDownloadSource() + "_Popup";
            }
            srdCopy.setClickSource(clickSource);
            srdCopy.setDownloadSource(clickSource);
        }

        music.formatName();

        // The artist and album names are written back as plain text decoded from HTML, so the
        // caller's artist and album objects keep the decoded names after the sheet closes.
        if (music.getBeArtist() != null && !TextUtils.isEmpty(music.getBeArtist().getName())) {
            music.getBeArtist().setName(Html.fromHtml(music.getBeArtist().getName()).toString());
        }

        if (music.getBeAlbum() != null && !TextUtils.isEmpty(music.getBeAlbum().getName())) {
            music.getBeAlbum().setName(Html.fromHtml(music.getBeAlbum().getName()).toString());
        }
        // colId stays null without a col. It is handed to the download row, where it travels as
        // checkAndDownload's qualityHD argument.
        String colId = null;
        if (col != null) colId = col.getColID();

        // Every bind call below acts on this one holder and shares srdCopy; each either hides its
        // row or wires a listener.
        FullscreenDialogHolder dialog = newMusicDialog(act);
        //bind cover
        bindCover(act, dialog, music);

        //bind album name
        bindAlbumName(music, dialog);

        //bind artist name
        bindArtistName(act, music, dialog);

        bindShare(act, music, dialog, srdCopy);

        bindFavourite(act, music, dialog, callback, srdCopy);

        bindAddToPlaylist(act, col, music, dialog, srdCopy);

        bindComments(act, music, dialog, srdCopy);
        bindPlayNext(act, col, music, dialog, srdCopy);
        bindSyncDownload(act, music, dialog, colId, srdCopy);

        int downloadType = 0;
        // Local and third-party songs keep type 0 and get no banner. Other songs get the banner
        // chosen by getDownloadType.
        if (!music.isLocal() && !music.isThirdPartMusic()) {
            downloadType = getDownloadType(music);
            bindVipHint(act, music, dialog.getDialog(), downloadType);
        }
        bindRemove(act, dialog, removeCallback, alert, music, srdCopy);
        bindDelete(act, dialog, deleteCallback, alert, music, srdCopy);
        bindPlayVideo(act, dialog, music, srdCopy);

        // bindRingtone reveals item_ringtone_layout for a usable download. hideRingtoneEntry then
        // hides ringtone_layout when its stored preference is non-zero, so it runs afterwards.
        bindRingtone(act, dialog, music, srdCopy);

        hideRingtoneEntry(act, dialog, music, srdCopy);

        // Shown last, after every row has been bound.
        showDialogSafely(dialog);

        return dialog.getDialog();
    }

    public static void showDownloadQualityDialog(FragmentActivity act, Music music
            , final String qualityHD, SourceEvtData final_srd, int downloadType) {
        // Bottom-sheet dialog for choosing ld, md or hd before downloading one song. It returns at
        // once for a destroyed activity. downloadType selects the hint banner the same way the
        // action sheet does. The dismiss listener removes the "download_to_changed" observer
        // registered below.
        if (ImageLoader.isContextDestroyed(act)) {
            return;
        }
        // Starts caching for the "lite-download-rewarded" placement before the dialog is built.
        AdcManager.getInstance().startCachingSpace("lite-download-rewarded");
        Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, act, R.color.black);

        LayoutInflater inflater = LayoutInflater.from(act);
        View dailogContent = inflater.inflate(R.layout.dialog_hd_switch_layout, null);
        dialog.setContentView(dailogContent);
        View blurView = dialog.findViewById(R.id.blur_dialog_view);
        View contentLayout = dialog.findViewById(R.id.dialog_content_layout);
        // With a banner shown, the content uses right_angle_bg. Without one it takes
        // right_angle_bg_top_radius_20dp, so the sheet's own top edge carries the rounding.
        if (bindVipHint(act, music, dialog, downloadType)) {
            contentLayout.setBackgroundResource(R.drawable.right_angle_bg);
        } else {
            contentLayout.setBackgroundResource(R.drawable.right_angle_bg_top_radius_20dp);
        }
        View downLoadLayout = dialog.findViewById(R.id.download_layout);
        TextView download = dialog.findViewById(R.id.txtDownload);
        SkinManager.getInstance().setRoundedBackground(downLoadLayout);
        download.setTextColor(SkinManager.getInstance().isDarkTheme() ? SkinAttribute.bgColor5 : Color.WHITE);
        // The trailing icon appears only for songs that are free to download and need no reward;
        // otherwise any icon is cleared.
        if (music.isAbleFreeDownload() && !RewardAdManager.getInstance().isRewardRequired(music)) {
            download.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_free_download_watch_video, 0);
        } else {
            download.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The save-data label's layout background must be a GradientDrawable, because it is cast
        // to one to recolour it.
        TextView saveData = dialog.findViewById(R.id.tv_save_data);
        ((GradientDrawable) saveData.getBackground()).setColor(SkinAttribute.imgColor14);

        // Tapping the content root closes the dialog; the rows and buttons inside have their own
        // listeners.
        dailogContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        final String[] curQuality = {music.getCurQuality(false)}; //用户当前选中的质量类型

        // The normal row sets "ld" and the high row sets "md"; any other view sets "hd". The rows
        // are re-rendered after each change, and the download button later reads the latest value
        // from the one-element array.
        View.OnClickListener on = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.switch_nornal_layout) {
                    curQuality[0] = "ld";
                } else if (v.getId() == R.id.switch_high_layout) {
                    curQuality[0] = "md";
                } else {
                    curQuality[0] = "hd";
                }
                bindQualitySwitch(act, music, dialog, curQuality[0]);
            }
        };
        // The first render uses the song's current quality before any click.
        bindQualitySwitch(act, music, dialog, curQuality[0]);
        dialog.findViewById(R.id.switch_nornal_layout).setOnClickListener(on);
        dialog.findViewById(R.id.switch_high_layout).setOnClickListener(on);
        dialog.findViewById(R.id.switch_extreme_layout).setOnClickListener(on);

        // Tracks the click, starts the download, then closes. On API level R (30) and above the
        // content is hidden at once and the dismiss is deferred; older levels dismiss directly.
        // Both paths skip the dismiss for a destroyed activity and swallow any exception it
        // throws.
        downLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvlEventFactory.sendClickEventWithSource("BUT_POP_DOWNLOAD_CLICK", final_srd);
                startDownload(act, music, curQuality[0], qualityHD, final_srd);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    dailogContent.setVisibility(View.GONE);
                    //延迟100ms
                    dailogContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!ImageLoader.isContextDestroyed(act)) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 100);
                } else {
                    try {
                        if (!ImageLoader.isContextDestroyed(act)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        }

        CommonTagView vFreeVipLite = dialog.findViewById(R.id.tvFreeVipLite);
        CommonTagView vFreeVipStandard = dialog.findViewById(R.id.tvFreeVipStandard);
        CommonTagView vFreeVipPremium = dialog.findViewById(R.id.tvFreeVipPremium);

        // Free-download songs set tag type 0 on the lite and standard tags, and other songs set 1;
        // the premium tag is always 1 and visible.
        if (music.isAbleFreeDownload()) {
            vFreeVipLite.setTagType(0);
            vFreeVipStandard.setTagType(0);
        } else {
            vFreeVipLite.setTagType(1);
            vFreeVipStandard.setTagType(1);
        }
        vFreeVipPremium.setTagType(1);
        vFreeVipPremium.setVisibility(View.VISIBLE);

        // The dialog is shown before its bottom-sheet behaviour is configured and expanded, and
        // collapsing the sheet dismisses it. BottomSheetBehavior.from throws
        // IllegalArgumentException unless blurView's layout params carry a BottomSheetBehavior.
        dialog.show();

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(blurView);
        bottomSheetBehavior.setGestureInsetBottomIgnored(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            public void onSlide(View view, float slideOffset) {
            }

            public void onStateChanged(View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dialog.dismiss();
                }
            }
        });
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The label defaults to the phone-storage string and takes the name of the first storage
        // whose path equals the current download root. Example: the root matches the second entry,
        // so its name is shown; with no match, phone storage stays.
        List<AppStorageBean> storage = DownloadManagementActivity.getStorageList(act);
        String downloadRoot = CacheFiles.getDownloadRoot();
        String storageName = act.getString(R.string.download_manage_phone_storage);
        for (AppStorageBean appStorageBean : storage) {
            if (appStorageBean.getPath() != null
                    && appStorageBean.getPath().equals(downloadRoot)) {
                storageName = appStorageBean.getName();
                break;
            }
        }
        View downloadToView = dialog.findViewById(R.id.fl_download_to);
        TextView downloadToText = dialog.findViewById(R.id.tv_download_to);
        downloadToText.setText(act.getString(R.string.download_manage_download_to, storageName));

        downloadToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialog(act);
                } else {
                    ActivityLauncher.startActivity(act, DownloadManagementActivity.class);
                }
            }
        });
        TextView txtDownloadTo = dialog.findViewById(R.id.tv_download_to);
        txtDownloadTo.setText(act.getString(R.string.download_manage_download_to, storageName));
        // Keeps the "download to" label current while the dialog is open. The observer is removed
        // in the dismiss listener.
        Observer<String> downloadToObserver = new Observer<String>() {
            @Override
            public void onChanged(String newStorageName) {
                TextView txtDownloadTo = dialog.findViewById(R.id.tv_download_to);
                txtDownloadTo.setText(act.getString(R.string.download_manage_download_to, newStorageName));
            }
        };
        LiveEventBus
                .get("download_to_changed", String.class)
                .observe(act, downloadToObserver);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LiveEventBus
                        .get("download_to_changed", String.class)
                        .removeObserver(downloadToObserver);
            }
        });
        // A Dialog holds a single dismiss listener, so for WebViewDownloadActivity this one
        // replaces the listener above. It repeats the observer removal and also posts
        // "close_web_download".
        if (act instanceof WebViewDownloadActivity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LiveEventBus
                            .get("download_to_changed", String.class)
                            .removeObserver(downloadToObserver);
                    LiveEventBus.get("close_web_download").post(null);
                }
            });
        }
    }

    /**
     * 开始下载
     */
    public static void startDownload(Activity act, Music music, String curQuality, String qualityHD, SourceEvtData final_srd) {
        // The hd check runs first. When hasSubscription is false or hasActiveSubscription is true,
        // a logged-in user is sent to the subscription page and a guest to login, and nothing is
        // downloaded.
        if ("hd".equals(curQuality)
                && (!UserManager.getInstance().hasSubscription() || UserManager.getInstance().hasActiveSubscription())) {
            if (UserManager.getInstance().isLoggedIn()) {
                NavigationUtils.openSubscriptionPage(act, 10, 0);
            } else {
                LoginDialogHelper.showLoginDialogForSource(act, 1);
            }
            return;
        }
        // Storage is checked against the size of the chosen quality; on a false result the method
        // stops without downloading.
        if (!Downloader.checkStorage(CacheFiles.getDownloadRoot(), false, music.getMediaSizeByQuality(curQuality))) {
            return;
        }

        // Free-download songs go through a reward request first. Only a successful result stores
        // the quality preference and starts the download, and a failure in WebViewDownloadActivity
        // posts "close_web_download". Other songs store the preference and download straight away.
        if (music.isAbleFreeDownload()) {
            AuthCallback authCallback = new AuthCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        QualityPrefs.setMusicQuality(curQuality);
                        DownloadHelper.downloadItem(act, music, qualityHD, final_srd);
                    } else {
                        if (act instanceof WebViewDownloadActivity) {
                            LiveEventBus.get("close_web_download").post(null);
                        }
                    }
                }
            };
            RewardAdManager.RewardCallback rewardCallback = new RewardAdManager.RewardCallback<>(authCallback);

            RewardAdManager.getInstance().requestReward(act, music, rewardCallback);
        } else {
            QualityPrefs.setMusicQuality(curQuality);
            DownloadHelper.downloadItem(act, music, qualityHD, final_srd);
        }


    }

    private static void sendClickEvent(String evt, String keyword) {
        // An empty event name sends nothing. Callers pass the keyword as "title_operText", and
        // network state is attached to the event data.
        if (TextUtils.isEmpty(evt)) return;
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setKeyword(keyword);
        EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData(evt, evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    private static void sendImpressEvent(String evt, String keyword) {
        // Same steps as sendClickEvent, but built as an impression event.
        if (TextUtils.isEmpty(evt)) return;
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setKeyword(keyword);
        EvlEvent evlEvent = EvlEventFactory.buildImpressEvent(evt, evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // Maps the user's subscription and login state to the download hint type.
    private static int getDownloadType(Music music) {
        int downloadType;
        // Subscribers at level 1 get 1; other levels get 5 when the song allows lite subscribe,
        // else 6. Non-subscribers get 7 when isSubscriptionAvailable. Otherwise they get 2 for
        // non-free songs, 3 for free songs when logged in and 4 when not. Example: a guest, no
        // subscription available, free song gives 4, for which bindVipHint shows no banner.
        if (UserManager.getInstance().hasSubscription()) {
            int subscriptionLevel = UserManager.getInstance().getSubscriptionLevel();
            if (subscriptionLevel == 1) {
                downloadType = 1;
            } else {
                downloadType = music.isAbleLiteSubscribe() ? 5 : 6;
            }
        } else {
            if (UserManager.getInstance().isSubscriptionAvailable()) {
                downloadType = 7;
            } else {
                if (!music.isAbleFreeDownload()) {
                    downloadType = 2;
                } else {
                    downloadType = UserManager.getInstance().isLoggedIn() ? 3 : 4;
                }
            }
        }
        return downloadType;
    }

    public static boolean checkAndDownload(FragmentActivity act, Music music, String qualityHD, SourceEvtData final_srd) {
        // Checks run in order, and each failure shows a toast and returns false: no network, empty
        // music ID, already queued, already downloaded. True is returned only after
        // showDownloadQualityDialog has been called.
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.prompt_no_network_play);
            return false;
        }
        if (TextUtils.isEmpty(music.getMusicID())) {
            ToastUtils.showToastResId(R.string.download_multi_no_music_id);
            return false;
        }
        if (DownloadManager.getInstance().isInQueue(music.getMusicID(), "MUSIC")) {
            ToastUtils.showToastResId(R.string.song_in_downloading);
            return false;
        }
        if (DownloadCacheManager.getInstance().isMusicDownloaded(music.getMusicID())) {
            ToastUtils.showToastResId(R.string.song_have_been_downloaded);
            return false;
        }
        // Permission code -7 shows the subscription guide and -2 a toast. -3 opens a subscription
        // popup. All three return false; other codes continue to the limit checks.
        int can = DownloadPermissionChecker.checkPermission(music);
        if (can == -7) {
            DownloadPermissionSync.showVipGuide(R.string.subsintdown, "SUBSINTDOWNGUIDE");
            return false;
        }
        if (can == -3) {
            // The method returns false right away, and the observer runs later. Only on a non-null
            // true does it recompute the type, because getDownloadType reads the subscription
            // state that may have changed. It then opens the quality dialog directly, skipping the
            // limit checks below.
            DialogHelper.showSubscriptionPopupWithObserver(act, 3, music, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isSubscribeSuccess) {
                    if (isSubscribeSuccess != null && isSubscribeSuccess) {
                        // recompute the download type and show the quality dialog
                        int downloadType = getDownloadType(music);
                        showDownloadQualityDialog(act, music, qualityHD, final_srd, downloadType);
                    }
                }
            });

            return false;
        } else if (can == -2) {
            ToastUtils.showToastResId(R.string.dialog_not_supper_download_music);
            return false;
        }

        // Type 7 guests with a download limit of zero or below are sent to login. Otherwise type 4
        // with a download limit of exactly 0 goes to login, and type 3 with a playlist limit of 0
        // goes to the subscription check. Logged-in type 7 users reach the else branch and pass
        // both tests. Example: guest, type 4, limit 0 returns false; limit -1 opens the dialog.
        int downloadType = getDownloadType(music);
        int playlimit = UserManager.getInstance().getPlaylistLimit();
        int download_limit = UserManager.getInstance().getDownloadLimit();
        if (downloadType == 7 && !UserManager.getInstance().isLoggedIn()) {
            if (download_limit <= 0) {
                LoginDialogHelper.showLoginDialogForSource(act, 1);
                return false;
            }
        } else {
            if (downloadType == 4 && download_limit == 0) {
                LoginDialogHelper.showLoginDialogForSource(act, 1);
                return false;
            } else if (downloadType == 3 && playlimit == 0) {
                NavigationUtils.checkSubscriptionAndOpen(act, 4);
                return false;
            }
        }
        // Show quality selection dialog for single music item download
        showDownloadQualityDialog(act, music, qualityHD, final_srd, downloadType);
        return true;
    }

    /**
     * Inserts the music after the selected track of the current playlist,
     * or starts playing it when the playlist is empty.
     */
    public static void addToPlayNext(Activity act, Music item, Col col, SourceEvtData srd) {
        Playlist current = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
        // A null playlist, a null item list or zero items all count as empty.
        boolean isEmpty = current == null || current.getItemList() == null || current.getItemList().size() <= 0;
        if (isEmpty) {
            // With an empty queue the song starts playing as a one-item list at index 0 with no
            // ad. The toast appears only when the play check result is 0. The reference column is
            // set only from DetailColActivity with a non-null col.
            MusicFile file = MusicFile.newMusicFile(item);
            if (act instanceof DetailColActivity && col != null) {
                file.setRefrenceCol(col.getColID());
            } else {
                file.setRefrenceCol(null);
            }
            List<MusicFile> musics = Collections.singletonList(file);
            PlayParamBean parama = new PlayParamBean();
            parama.setSelected(0);
            parama.setTrackListType(0);
            parama.setOkResultHandler(-1);
            parama.setOnlyForPremiumHanlder(0);
            parama.setTriggerAd(false);
            parama.setCallBack(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean playCheckerTempBean) {
                    if (playCheckerTempBean.getResult() == 0) {
                        ToastUtils.showToastResId(R.string.added_to_queue);
                    }
                }
            });
            PalmMusicPlayer.getInstance().playWithParams(musics, parama);
        } else {
            Playlist playlist = current;
            List<MusicFile> files = (List) playlist.getItemList();
            // While FavoriteFmHelper reports FM playing, nothing is added and the method returns
            // before tracking. This is the only path that skips trackPopupClick.
            if (files.size() > 0
                    && FavoriteFmHelper.isFmPlaying()
            ) {
                ToastUtils.showToastResId(R.string.can_not_add_to_queue_enjoy_private_fm);
                return;
            }
            MusicFile music = MusicFile.newMusicFile(item);
            if (act instanceof DetailColActivity && col != null) {
                music.setRefrenceCol(col.getColID());
            } else {
                music.setRefrenceCol(null);
            }
            // Codes 0 and -2 add the song, and -2 also opens a subscription popup after the toast.
            // -1 posts the song_egional_copyright_issues text, -3 and -4 open login, and -7 shows
            // the subscription guide. Any other code does nothing.
            int playable = PlayChecker.checkItemPlayable(music, 3);
            if (playable != 0 && playable != -2) {
                if (playable == -1) {
                    ToastUtils.postToastText(act.getResources().getString(R.string.song_egional_copyright_issues));
                } else if (playable == -4) {
                    LoginDialogHelper.showLoginDialog(act);
                } else if (playable == -3) {
                    LoginDialogHelper.showLoginDialog(act);
                } else if (playable == -7) {
                    DownloadPermissionSync.showVipGuide(R.string.subsintplay, "SUBSINTPLAYGUIDE");
                }
            } else {
                // A library-type playlist is switched to type 0 before it is edited.
                if (Playlist.isLibraryList(playlist.getPlayListType())) {
                    playlist.setPlayListType(0);
                }
                //添加
                if (files.size() <= playlist.getSelected() + 1) {
                    files.add(music);
                } else {
                    files.add(playlist.getSelected() + 1, music);
                }
                // The snapshot is taken before clear(), so addPlayListAddAll receives every item
                // including the new one, even when files is the playlist's own list.
                List<MusicFile> filesCopy = new ArrayList<>(files);
                files.clear();
                playlist.addPlayListAddAll(filesCopy);

                //更新缓存
                if (ItemCache.getInstance().getTrendingCache() != null) {
                    ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
                }
                ToastUtils.showToastResId(R.string.added_to_queue);
                if (playable == -2) {
                    DialogHelper.showSubscriptionPopupDefault(act, 1,0, music);
                }
            }
        }
        // Runs after both branches and after a rejected song too, so it counts the click rather
        // than the outcome.
        trackPopupClick(act, "PlayNext", srd);
    }

    private static void bindAddToPlaylist(BaseActivity act, Col col, Music item, FullscreenDialogHolder dialog, SourceEvtData final_srd) {
        // The row is hidden while isExternPlaying is true for the song. The click goes through
        // runIfLoggedIn. Without a local playlist cache it does nothing and the sheet stays open;
        // otherwise the picker opens, the click is tracked and the sheet closes.
        if (DownloadStatusHelper.isExternPlaying(item.getMusicID())) {
            dialog.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setVisibility(View.GONE);
            return;
        }
        dialog.getDialog().findViewById(R.id.btn_operate_add_to_playlsit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.runIfLoggedIn(act, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalColCache playlistCache = UserManager.getInstance().getLocalColCache();
                        if (playlistCache == null)
                            return;
                        AddToPlaylistDialog.showAddMusicDialog(act, col, item, playlistCache);

                        trackPopupClick(act, "AddtoPlaylist", final_srd);
                        dialog.dismiss();
                    }
                }, 2);
            }
        });
    }

    private static void bindSyncDownload(Activity act, Music item, FullscreenDialogHolder dialog
            , String pid, SourceEvtData final_srd) {
        // The download row is hidden for non-platform songs and for songs already downloaded. pid
        // is the column ID from createMusicDialog and is passed on as checkAndDownload's qualityHD
        // argument.
        if (!item.isPlatform()) {
            dialog.getDialog().findViewById(R.id.sync_layout).setVisibility(View.GONE);
            return;
        }
        if (DownloadCacheManager.getInstance().isMusicDownloaded(item.getMusicID())) {
            dialog.getDialog().findViewById(R.id.sync_layout).setVisibility(View.GONE);
            return;
        }

        CommonTagView tv = dialog.getDialog().findViewById(R.id.tvFreeVip);
        // Tag type 0 for free-download songs and 1 otherwise, matching the tags in the quality
        // dialog.
        if (item.isAbleFreeDownload()) {
            tv.setTagType(0);
        } else {
            tv.setTagType(1);
        }

        dialog.getDialog().findViewById(R.id.sync_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes first. The queue is checked again at click time because a
                // download may have started since the sheet opened. act must be a FragmentActivity
                // for the cast below.
                dialog.dismiss();

                if (DownloadManager.getInstance().isInQueue(item.getMusicID(), "MUSIC")) {
                    ToastUtils.showToastResId(R.string.song_in_downloading);
                    return;
                }
                EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK", final_srd);

                checkAndDownload((FragmentActivity) act, item, pid, final_srd);
                trackPopupClick(act, "Download", final_srd);
            }
        });
    }

    // Shows the hint banner for the download type and returns whether it was shown.
    private static boolean bindVipHint(Activity act, Music music, Dialog dialog, int downloadType) {
        String title = "";
        String operText = "";
        String impressEvent = null;
        String clickEvent = null;
        boolean show = true;
        // Type 1 shows a title only, and only when hasActiveSubscription is false. Type 5 always
        // shows, with an impression event and no click event. Types 6 and 2 always show with both
        // events, and type 7 picks its texts by free-download status. Type 3 formats the playlist
        // limit into its title. Any other type, including 4 and 0, shows nothing.
        if (downloadType == 1) {
            title = act.getResources().getString(R.string.downloadvip_songs);
            show = !UserManager.getInstance().hasActiveSubscription();
            impressEvent = null;
            clickEvent = null;
            operText = "";
        } else if (downloadType == 5) {
            title = act.getResources().getString(R.string.downloadvip_lite_song);
            show = true;
            operText = "";
            impressEvent = "LITESUBGUIDE_IMPRESS";
            clickEvent = null;
        } else if (downloadType == 6) {
            title = act.getResources().getString(R.string.downloadvip_somelite_song);
            operText = act.getResources().getString(R.string.downloadvip_somelite_become);
            impressEvent = "SUBFROMLITE_IMPRESS";
            clickEvent = "SUBFROMLITE_CLICK";
        } else if (downloadType == 7) {
            if (music.isAbleFreeDownload()) {
                // The quota is the playlist limit, and at 20 or more the banner is suppressed.
                // Example: quota 5 formats 5 into the title and shows it; quota 20 makes the
                // method return false.
                int quota = UserManager.getInstance().getPlaylistLimit();
                title = formatQuantityString(R.string.downloadfree_1, quota);
                operText = act.getResources().getString(R.string.downloadfree_some_resume);
                if (quota >= 20) {
                    show = false;
                }
                impressEvent = "REFREEQUOTA_IMPRESS";
                clickEvent = "REFREEQUOTA_CLICK";
            } else {
                title = act.getResources().getString(R.string.downloadvip_some_song_1);
                operText = act.getResources().getString(R.string.downloadvip_some_resume);
                impressEvent = "REFROMFREE_IMPRESS";
                clickEvent = "REFROMFREE_CLICK";
            }
        } else if (downloadType == 2) {
            title = act.getResources().getString(R.string.downloadvip_some_song);
            operText = act.getResources().getString(R.string.downloadvip_some_become);
            impressEvent = "SUBFROMFREE_IMPRESS";
            clickEvent = "SUBFROMFREE_CLICK";
        } else if (downloadType == 3) {
            int quota = UserManager.getInstance().getPlaylistLimit();
            title = formatQuantityString(R.string.downloadfree, quota);
            operText = act.getResources().getString(R.string.downloadfree_some_become);
            if (quota >= 20) {
                show = false;
            }
            impressEvent = "SUBFREEQUOTA_IMPRESS";
            clickEvent = "SUBFREEQUOTA_CLICK";
        } else {
            show = false;
        }
        // The impression is sent only when the banner shows and has an event name, with
        // "title_operText" as the keyword. The return value lets showDownloadQualityDialog pick
        // its content background.
        if (show) {
            if (!TextUtils.isEmpty(impressEvent)) {
                sendImpressEvent(impressEvent, title + "_" + operText);
            }

            showHintBanner(act, dialog, downloadType, title, operText, clickEvent);
        }
        return show;
    }


    private static void bindPlayNext(Activity act, Col col, Music item, FullscreenDialogHolder dialog
            , SourceEvtData final_srd) {
        View btn = dialog.getDialog().findViewById(R.id.play_next_layout);
        // While FM is playing the label is greyed, but the row still responds; addToPlayNext then
        // refuses with a toast when the queue is not empty.
        if (FavoriteFmHelper.isFmPlaying()) {
            TextView playNext = dialog.getDialog().findViewById(R.id.play_next);
            playNext.setTextColor(Color.GRAY);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dismiss comes first, and the destroyed-context check stops the queue edit
                // for an activity that is gone.
                if (ImageLoader.isContextDestroyed(act)) {
                    return;
                }
                addToPlayNext(act, item, col, final_srd);
            }
        });
    }

    private static void bindFavourite(Activity act, Music item, FullscreenDialogHolder dialog, ActionCallback pressAction, SourceEvtData final_srd) {
        // Hidden while the song is playing externally. The initial icon follows the favourite
        // cache, and the not-favourite icon is tinted with the skin colour. A click needs both a
        // cache and a login; otherwise it opens login with source 2.
        if (DownloadStatusHelper.isExternPlaying(item.getMusicID())) {
            dialog.getDialog().findViewById(R.id.favourite_img).setVisibility(View.GONE);
            return;
        }
        ImageView favouriteImg = dialog.getDialog().findViewById(R.id.imgFavourite);
        FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
        if (cache != null && cache.isFavorite(item.getMusicID(), "MUSIC")) {
            favouriteImg.setImageResource(R.drawable.btn_favorite_p);
        } else {
            Drawable drawable = act.getResources().getDrawable(R.drawable.btn_favorite_n);
            drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
            favouriteImg.setImageDrawable(drawable);
        }

        dialog.getDialog().findViewById(R.id.favourite_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FavoriteCache cache = UserManager.getInstance().getFavoriteCache();

                if (cache == null || !UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(act, 2);
                    return;
                }

                cache.toggleFavorite(item);

                // toggleFavorite is followed by a fresh isFavorite check. The icon, toast and "T"/"F"
                // broadcast follow the state after the call.
                if (cache.isFavorite(item.getMusicID(), "MUSIC")) {
                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                    favouriteImg.setImageResource(R.drawable.btn_favorite_p);

                    LiveEventBus
                            .get("notification_broadcast_music_like", SyncMusicItemBean.class)
                            .post(new SyncMusicItemBean(item.getMusicID(), -1, -1, -1, "T"));
                } else {
                    ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                    Drawable drawable = act.getResources().getDrawable(R.drawable.btn_favorite_n);
                    drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
                    favouriteImg.setImageDrawable(drawable);

                    LiveEventBus
                            .get("notification_broadcast_music_like", SyncMusicItemBean.class)
                            .post(new SyncMusicItemBean(item.getMusicID(), -1, -1, -1, "F"));
                }
                // Tracking and pressAction run after either outcome, and pressAction receives
                // null.
                trackPopupClick(act, "Favourite", final_srd);
                trackMusicClick(act, "BUT_FAVORITES_CLICK", item, final_srd);
                if (pressAction != null) {
                    pressAction.onAction(null);
                }
            }
        });
    }
    private static void bindComments(Activity act, Music item, FullscreenDialogHolder dialog
            , SourceEvtData final_srd) {
        String pid = item.getPlatformMusicID();
        // Without a platform music ID the comments row is hidden. The click opens comments for
        // that ID with target type "MUSIC", then tracks and closes the sheet.
        if (TextUtils.isEmpty(pid)) {
            dialog.getDialog().findViewById(R.id.btn_operate_comments).setVisibility(View.GONE);
            return;
        }
        dialog.getDialog().findViewById(R.id.btn_operate_comments).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intentSongRadio = new Intent(act, CommentActivity.class);
                intentSongRadio.putExtra("targetID", pid);
                intentSongRadio.putExtra("targetType", "MUSIC");
                act.startActivity(intentSongRadio);
                trackPopupClick(act, "Comment", final_srd);
                dialog.dismiss();
            }
        });
    }

    private static void bindRemove(Activity act, FullscreenDialogHolder dialog, ActionCallback pressDeleteAction, String alert, Music item, SourceEvtData final_srd) {
        // A null callback leaves the remove row as laid out, with no listener. The wrapper
        // dismisses the sheet before calling the caller's callback with the object it receives.
        if (pressDeleteAction == null) {
            return;
        }
        ActionCallback finalPressDeleteAction = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                dialog.dismiss();
                pressDeleteAction.onAction(obj);
            }
        };

        dialog.getDialog().findViewById(R.id.remove_layout).setVisibility(View.VISIBLE);
        dialog.getDialog().findViewById(R.id.remove_layout).setOnClickListener(new View.OnClickListener() {

            // ignores repeated clicks within 300 ms
            long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                // The login check comes before the timing check, so a guest's clicks never set
                // lastClickTime.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialog(act);
                    return;
                }
                // The first click passes because lastClickTime starts at 0. Example: clicks at
                // 1000 and 1200 ms give 200 < 300, so the second is ignored and does not update
                // the time. A third at 1400 measures 400 from 1000 and passes.
                if ((System.currentTimeMillis() - lastClickTime) > 0 && (System.currentTimeMillis() - lastClickTime) < 300)
                    return;
                lastClickTime = System.currentTimeMillis();
                DialogHelper.showConfirmDialog(act, alert, finalPressDeleteAction, item);
                trackPopupClick(act, "Remove", final_srd);
            }
        });
    }

    private static void bindDelete(BaseActivity act, FullscreenDialogHolder dialog,
                                   ActionCallback pressDeleteAction, String alert, Music music, SourceEvtData final_srd) {
        // The delete row is shown and wired only when a callback is given. When showConfirmDialog
        // invokes the wrapper, the object it passes is cast to Music, turned into a MusicFile and
        // deleted through DownloadFileDeleter, and then the sheet closes. This row has no login or
        // repeat-click check.
        if (pressDeleteAction == null) {
            return;
        }
        ActionCallback finalPressDeleteAction = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                MusicFile mf = MusicFile.newMusicFile((Music) obj);
                DownloadFileDeleter.deleteMusic(act, mf);
                dialog.dismiss();
            }
        };

        dialog.getDialog().findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
        dialog.getDialog().findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogHelper.showConfirmDialog(act, alert, finalPressDeleteAction, music);
                trackPopupClick(act, "Delete", final_srd);
            }
        });
    }


    private static void bindShare(Activity act, Music music, FullscreenDialogHolder dialog, SourceEvtData final_srd) {
        // Sharing needs both a platform music ID and a share manager, which only a
        // TransBaseActivity supplies; otherwise the row is hidden.
        ShareCallbackManager scb = act instanceof TransBaseActivity ? ((TransBaseActivity) act).getShareManager() : null;

        if (TextUtils.isEmpty(music.getPlatformMusicID()) || scb == null) {
            dialog.getDialog().findViewById(R.id.btn_operate_share).setVisibility(View.GONE);
            return;
        }
        dialog.getDialog().findViewById(R.id.btn_operate_share).setOnClickListener(new View.OnClickListener() {

            // Kept per listener, so a repeat click dismisses the previous share dialog before
            // opening a new one.
            Dialog shareDialog = null;

            @Override
            public void onClick(View view) {
                // Quick repeat clicks are dropped. Every other click closes the sheet, even when
                // the activity is finishing and no share dialog opens.
                if (AppUtils2.isQuickClick()) return;

                if (!act.isFinishing()) {
                    ShareDialogs.dismissDialog(shareDialog);
                    shareDialog = ShareDialogs.shareMusic(act, scb, music, dialog, null);
                    trackPopupClick(act, "Share", final_srd);
                    trackMusicClick(act, "BUT_SHARE_CLICK", music, final_srd);
                }

                dialog.dismiss();
            }
        });
    }
    /**
     * Binds the play video option in the dialog menu.
     * <p>
     * Only displays and enables the play video layout if the passed music object contains a valid Video.
     * On click, dismisses the dialog, navigates to the video playback page using the video's source
     * and ID, and triggers analytics tracking.
     */
    private static void bindPlayVideo(Activity act, FullscreenDialogHolder dialog
            , Music music, SourceEvtData final_srd) {
        Video video = music.getVideo();
        // Without a video the row keeps its layout's default visibility and gets no listener.
        if (video == null) return;
        dialog.getDialog().findViewById(R.id.item_play_video_layout).setVisibility(View.VISIBLE);
        dialog.getDialog().findViewById(R.id.item_play_video_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                NavigationUtils.openVideoDetail(act, video.getVideoSource(), video.getVideoID(), true, null);
                trackPopupClick(act, "PlayVideo", final_srd);
            }
        });
    }

    /**
     * Creates the full-screen music dialog; tapping its container dismisses it.
     */
    private static FullscreenDialogHolder newMusicDialog(Activity act) {
        Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);

        // Apply common dialog window setup
        LoginDialogHelper.setupDialogWindow(dialog, act, R.color.black);

        // Set the layout for the dialog content
        dialog.setContentView(R.layout.dialog_comment_music_layout);

        // Initialize views
        RelativeLayout container = dialog.findViewById(R.id.main_dialog_content_layout);
        dialog.findViewById(R.id.dialog_content_layout);

        // Create a holder for dialog and container
        FullscreenDialogHolder dialogHolder = new FullscreenDialogHolder(dialog, container);

        // Set click listener for container
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHolder.dismiss();
            }
        });

        // Return the created dialog holder
        return dialogHolder;
    }

    /**
     * Binds the ringtone-related layout in a FullscreenDialogHolder.
     * <p>
     * Displays the layout only if the music is downloaded, not DRM-protected, and not a third-party music source.
     * Sets a click listener to set the music as the phone's ringtone and tracks the click event.
     */
    private static void bindRingtone(Activity activity, FullscreenDialogHolder dialog, Music music, SourceEvtData sourceData) {
        MusicFile localFile = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        if (localFile == null || localFile.isDrm() || localFile.isThirdPartMusic()) return;
        dialog.getDialog().findViewById(R.id.item_ringtone_layout).setVisibility(View.VISIBLE);
        dialog.getDialog().findViewById(R.id.item_ringtone_layout).setOnClickListener(v -> {
            // Without write-settings permission, a result listener for request code 3000 is
            // registered, but only on a TransBaseActivity, and the system settings screen for this
            // package is opened. When a result with that code returns, setAsRingtone runs again
            // and closes the sheet if permission is still missing. Launch failures are swallowed,
            // and this path does not track the click.
            if (!Settings.System.canWrite(activity)) {
                ActivityResultListener activityResultCallback = (requestCode, resultCode, data) -> {
                    if (requestCode == 3000) {
                        setAsRingtone(activity, dialog, music);
                    }
                };
                if (activity instanceof TransBaseActivity) {
                    ((TransBaseActivity) activity).addActivityResultListener(3000, activityResultCallback);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                try {
                    activity.startActivityForResult(intent, 3000);
                } catch (Exception e) {
                }
                return;
            }
            setAsRingtone(activity, dialog, music);
            trackPopupClick(activity, "SetasRingtone", sourceData);
        });
    }

    private static void hideRingtoneEntry(Activity act, FullscreenDialogHolder dialog, Music music, SourceEvtData final_srd) {
        // The entry stays when the preference under "ringtone_morecontrol" plus the host
        // environment is 0 or unset; any other value hides ringtone_layout.
        if (PreferenceUtils.getInt("ringtone_morecontrol" + HostConfig.environment, 0) == 0) return;
        dialog.getDialog().findViewById(R.id.ringtone_layout).setVisibility(View.GONE);
    }

    /**
     * Rebuilds all three rows on each call. Everything is first hidden and unhighlighted, then a
     * row is shown only if the song has a source ID for that quality. Size text fills the template
     * with megabytes to one decimal, or uses fixed text when the size is 0. Example:
     * bytesToMegabytes returning 3.46 shows "3.5", with a comma separator in locales that use one.
     */
    private static void bindQualitySwitch(Activity act, Music music, Dialog dialog, String curQuality) {
        View switchNormal = dialog.findViewById(R.id.switch_nornal_layout);
        View switchHigh = dialog.findViewById(R.id.switch_high_layout);
        View switchExtreme = dialog.findViewById(R.id.switch_extreme_layout);
        ImageView imageNormal = dialog.findViewById(R.id.hd_normal_img);
        ImageView imageHigh = dialog.findViewById(R.id.hd_high_img);
        ImageView imageExtreme = dialog.findViewById(R.id.hd_extreme_img);
        TextView txtNormalInfo = dialog.findViewById(R.id.hd_normal_tx);
        TextView txtHightInfo = dialog.findViewById(R.id.hd_high_tx);
        TextView txtExtremeInfo = dialog.findViewById(R.id.hd_extreme_tx);

        SkinManager.getInstance().setEditChoseIcon(imageNormal, true);
        SkinManager.getInstance().setEditChoseIcon(imageHigh, true);
        SkinManager.getInstance().setEditChoseIcon(imageExtreme, true);

        switchNormal.setVisibility(View.GONE);
        switchNormal.setBackground(null);
        switchHigh.setVisibility(View.GONE);
        switchHigh.setBackground(null);

        switchExtreme.setVisibility(View.GONE);
        switchExtreme.setBackground(null);
        imageNormal.setVisibility(View.GONE);
        imageHigh.setVisibility(View.GONE);
        imageExtreme.setVisibility(View.GONE);

        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(FormatUtils.getLocale(act));
        // The pattern forces at least one integer digit and exactly one decimal: 0.04 becomes
        // "0.0" and 12 becomes "12.0". DecimalFormat rounds half-even by default.
        df.applyPattern("######0.0");

        if (!TextUtils.isEmpty(music.getLdSourceID())) {
            switchNormal.setVisibility(View.VISIBLE);
            if (music.getLdSize() == 0l) {
                txtNormalInfo.setText(act.getString(R.string.dialog_switch_normal_info));
            } else {
                txtNormalInfo.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", ""
                        + df.format(AppUtils2.bytesToMegabytes(music.getLdSize()))
                        , act.getString(R.string.replace_dialog_normal_info)));
            }
        }
        if (!TextUtils.isEmpty(music.getMdSourceID())) {
            switchHigh.setVisibility(View.VISIBLE);
            if (music.getMdSize() == 0l) {
                txtHightInfo.setText(act.getString(R.string.dialog_switch_high_info));
            } else {
                txtHightInfo.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", ""
                        + df.format(AppUtils2.bytesToMegabytes(music.getMdSize()))
                        , act.getString(R.string.replace_dialog_high_info)));
            }
        }

        if (!TextUtils.isEmpty(music.getHdSourceID())) {
            switchExtreme.setVisibility(View.VISIBLE);
            if (music.getHdSize() == 0l) {
                txtExtremeInfo.setText(act.getString(R.string.dialog_switch_extreme_info));
            } else {
                txtExtremeInfo.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", ""
                        + df.format(AppUtils2.bytesToMegabytes(music.getHdSize()))
                        , act.getString(R.string.replace_dialog_extreme_info)));
            }
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 4));
        gradientDrawable.setColor(SkinAttribute.imgColor4);
        // The chosen row gets the 4dp rounded skin-coloured background and its check image. Any
        // value other than "hd", "md" or "ld" highlights nothing, and a highlighted row whose
        // source ID is empty stays hidden.
        switch (curQuality) {
            case "hd":
                imageExtreme.setVisibility(View.VISIBLE);
                switchExtreme.setBackground(gradientDrawable);
                break;
            case "md":
                imageHigh.setVisibility(View.VISIBLE);
                switchHigh.setBackground(gradientDrawable);
                break;
            case "ld":
                imageNormal.setVisibility(View.VISIBLE);
                switchNormal.setBackground(gradientDrawable);
                break;
        }
    }
}
