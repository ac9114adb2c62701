/*
 * Binds rows of a download selection list, where each row is a podcast episode or a music item,
 * showing its title, artist, album, video and exclusivity tags, a check icon and a download
 * indicator. For music, convert takes the cached MusicFile from DownloadCacheManager when there is
 * one, and otherwise builds one from the item itself. It then sets the row indent, text dimming
 * and check icon from the caller's selectStatusMap and the select-mode flag. Finally it chooses
 * between a progress bar and a status icon, using DownloadManager's queue and
 * DownloadStatusHelper's status code.
 */
package com.obrerel.ui.download.adapter;

import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import java.util.HashMap;
import java.util.List;

import skin.SkinManager;

public class DownloadMusicSelectAdapter<T extends Item> extends BaseCommonAdapter<T> implements LoadMoreModule {

    /**
     * Values for fromType: FROM_MULTI_DOWNLOAD dims rows whose ID has no map entry, and
     * FROM_DOWNLOAD_HISTORY always hides the video icon.
     */
    public static final int FROM_MULTI_DOWNLOAD = 1;
    public static final int FROM_DOWNLOAD_HISTORY = 2;

    /**
     * Shared with the caller and keyed by item ID; true draws a checked icon, false an unchecked
     * one, and a missing key (null) a half-transparent unchecked one.
     */
    private final HashMap<String, Boolean> selectStatusMap;
    private final int fromType;
    /**
     * 28dp converted to pixels once; it becomes the start margin of the info block in select mode,
     * which leaves room for the check icon.
     */
    private final int dp28;
    private boolean isSelectMode;

    public DownloadMusicSelectAdapter(List<T> list, HashMap<String, Boolean> selectStatusMap, boolean isSelectMode, int fromType) {
        super(R.layout.item_download_music_select, list);
        this.selectStatusMap = selectStatusMap;
        this.isSelectMode = isSelectMode;
        this.fromType = fromType;
        this.dp28 = DensityUtils.dpToPx(MusicApplication.getInstance(), 28.0F);
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Only sets the flag; rows already on screen keep their old indent and icon until they are
     * bound again.
     */
    public void setSelectMode(boolean selectMode) {
        this.isSelectMode = selectMode;
    }

    /**
     * Returns without changes outside select mode, so the icon keeps whatever state it was last
     * given.
     */
    public void updateChooseView(ImageView ivChoose, Boolean isSelect) {
        if (!this.isSelectMode || ivChoose == null) {
            return;
        }

        if (isSelect == null) {
            ivChoose.setAlpha(0.5f);
            ivChoose.setImageResource(R.drawable.icon_edit_chose_n);
            ivChoose.setBackground(null);
            SkinManager.getInstance().setImageTint(ivChoose, SkinAttribute.imgColor3);
        } else if (isSelect) {
            ivChoose.setAlpha(1f);
            ivChoose.setImageResource(R.drawable.filter_selected_icon);
            ivChoose.getDrawable().setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
            ivChoose.setBackgroundResource(R.drawable.filter_selected_bg);
            SkinManager.getInstance().setBackgroundFilter(ivChoose, SkinAttribute.imgColor2);
        } else {
            ivChoose.setAlpha(1f);
            ivChoose.setImageResource(R.drawable.icon_edit_chose_n);
            ivChoose.setBackground(null);
            SkinManager.getInstance().setImageTint(ivChoose, SkinAttribute.imgColor3);
        }
    }

    @Override
    protected void convert(BaseViewHolderEx helper, T item) {
        RelativeLayout rlInfo = helper.getViewOrNull(R.id.rl_info_content);
        ImageView ivChoose = helper.getViewOrNull(R.id.iv_choose);
        ImageView listDlIcon = helper.getViewOrNull(R.id.list_dl_icon);
        ProgressBar progressBar = helper.getViewOrNull(R.id.progressbar_downloading);
        TextView listMusicName = helper.getViewOrNull(R.id.list_music_name);
        TextView tvArtist = helper.getViewOrNull(R.id.list_artist_name);
        TextView tvDivide = helper.getViewOrNull(R.id.tv_middle_divide);
        TextView tvAlbum = helper.getViewOrNull(R.id.list_album_name);
        View listVideoIcon = helper.getViewOrNull(R.id.list_video_icon);
        CommonTagView tagView = helper.getViewOrNull(R.id.downloadTagView);

        // These hold text only in the music branch; the episode branch sets its views directly.
        CharSequence name = null, artist = null, album = null;
        boolean hasVideo = false;
        boolean isDownloaded = false;
        MusicTagUtils.applyTagType(tagView, item);

        String beanType = item.getBeanType();
        // The bean type decides the cast, so an item reporting "EPISODE" must be an Episode
        // instance; episodes show no album, divider, video or exclusivity tag.
        if ("EPISODE".equals(beanType)) {
            Episode episode = (Episode) item;
            listMusicName.setText(((Episode) item).getTitle());
            tvArtist.setText(episode.getBeAuthor() != null ? episode.getBeAuthor().getName() : null);
            tvDivide.setVisibility(View.GONE);
            tvAlbum.setVisibility(View.GONE);
            listVideoIcon.setVisibility(View.GONE);
            helper.<CommonTagView>getViewOrNull(R.id.exclTagView).setVisibility(View.GONE);

            isDownloaded = DownloadCacheManager.getInstance().isEpisodeDownloaded(episode.getEpisodeID());
        } else {
            tvDivide.setVisibility(View.VISIBLE);
            tvAlbum.setVisibility(View.VISIBLE);

            // A cached file both supplies richer metadata and marks the item as downloaded;
            // without one, the item is cast to Music, so non-episode items must be Music.
            MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(item.getItemID());
            if (musicFile == null) {
                musicFile = MusicFile.newMusicFile((Music) item);
            } else {
                isDownloaded = true;
            }
            // 下载记录不展示视频满足列表要求的数据
            hasVideo = fromType != FROM_DOWNLOAD_HISTORY && null != musicFile.getVideo();
            listVideoIcon.setVisibility(hasVideo ? View.VISIBLE : View.GONE);

            CommonTagView exclTagView = helper.getViewOrNull(R.id.exclTagView);
            // Only the exact string "T" shows the exclusivity tag, as tag type 2; null or any
            // other value hides it.
            if (null != musicFile.getExclusion() && (musicFile.getExclusion().equals("T"))) {
                exclTagView.setVisibility(View.VISIBLE);
                exclTagView.setTagType(2);
            } else {
                exclTagView.setVisibility(View.GONE);
            }

            // Names may carry HTML markup, so Html.fromHtml is used. The artist falls back in
            // order: linked artist name, then the plain artist string, then the "unknown" string.
            // For example, a null linked artist and an empty artist string give "unknown". Album
            // follows the same chain.
            name = musicFile.getName() == null ? "" : Html.fromHtml(musicFile.getName());
            if (musicFile.getBeArtist() != null
                    && !TextUtils.isEmpty(musicFile.getBeArtist().getName())) {
                artist = Html.fromHtml(musicFile.getBeArtist().getName());
            } else {
                if (!TextUtils.isEmpty(musicFile.getArtist())) {
                    artist = musicFile.getArtist();
                } else {
                    artist = getContext().getString(R.string.unknown);
                }
            }
            if (musicFile.getBeAlbum() != null
                    && !TextUtils.isEmpty(musicFile.getBeAlbum().getName())) {
                album = Html.fromHtml(musicFile.getBeAlbum().getName());
            } else {
                if (!TextUtils.isEmpty(musicFile.getAlbumt())) {
                    album = musicFile.getAlbumt();
                } else {
                    album = getContext().getString(R.string.unknown);
                }
            }
            listMusicName.setText(name);
            tvArtist.setText(artist);
            tvAlbum.setText(album);
        }

        //处理左边距
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlInfo.getLayoutParams();
        if (isSelectMode) {
            layoutParams.setMarginStart(dp28);
            ivChoose.setVisibility(View.VISIBLE);
        } else {
            layoutParams.setMarginStart(0);
            ivChoose.setVisibility(View.GONE);
        }


        Boolean isSelect = selectStatusMap.get(item.getItemID());
        // A null status dims the text only when opened for multi-download; in history mode a null
        // status still shows full opacity.
        if (fromType == FROM_MULTI_DOWNLOAD && isSelect == null) {
            listMusicName.setAlpha(0.5f);
            tvArtist.setAlpha(0.5f);
            tvDivide.setAlpha(0.5f);
            tvAlbum.setAlpha(0.5f);
        } else {
            listMusicName.setAlpha(1f);
            tvArtist.setAlpha(1f);
            tvDivide.setAlpha(1f);
            tvAlbum.setAlpha(1f);
        }

        updateChooseView(ivChoose, isSelect);
        // A queued item shows the spinner whether or not it is already downloaded; the status icon
        // is considered only for items that are not in the queue.
        if (DownloadManager.getInstance().isInQueue(item.getItemID(), beanType)) {
            progressBar.setVisibility(View.VISIBLE);
            listDlIcon.setVisibility(View.GONE);
        } else {
            if (isDownloaded) {
                progressBar.setVisibility(View.GONE);
                listDlIcon.setVisibility(View.VISIBLE);
                int downloadStatus = DownloadStatusHelper.getDownloadStatus(item.getItemID(), beanType);
                // Status 1 hides the icon, codes 2 to 5 each pick a drawable, and any other code
                // leaves the icon visible with its current image.
                switch (downloadStatus) {
                    case 1:
                        listDlIcon.setVisibility(View.GONE);

                        break;

                    case 2:
                        listDlIcon.setImageResource(R.drawable.btn_list_other_song);
                        break;
                    case 3:
                        listDlIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                        break;

                    case 4:
                        listDlIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                        break;
                    case 5:
                        listDlIcon.setImageResource(R.drawable.icon_edit_chose_p);
                        // The status 5 icon is tinted with imgColor2 over its own pixels.
                        listDlIcon.getDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                        break;
                    default:

                        break;
                }

            } else {
                progressBar.setVisibility(View.GONE);
                listDlIcon.setVisibility(View.GONE);
            }
        }
    }
}
