/*
 * Provides a small download button that shows one of three download states for a single Item and
 * starts the matching download flow when tapped. The owner first calls setPodcastDetail and
 * setAllDownloaded where they apply, and setSourceEvtData. It then calls setDownloadStatus, which
 * records the item and picks the icon and progress visibility. onClick reads that item and the
 * flags to choose a dialog, a toast or a direct download. The static showDownloadDialog checks a
 * song list before it opens the multi-select dialog.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.widget.BlurCommonDialog.ColDetailDialogs;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.kit.widget.BlurCommonDialog.PodcastDialogs;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

import skin.SkinManager;

/** 可下载按钮 */
public class DownloadView extends FrameLayout implements View.OnClickListener {

    /**
     * Looked up in init, and only when the default drawable loads.
     */
    ImageView downloadIcon;

    /**
     * Inflated lazily from a ViewStub by getProgressBar; it stays null until the first call or if
     * inflation fails.
     */
    ProgressBar progressBar;

    private Context context;
    /**
     * Set by setDownloadStatus; while it is null, clicks do nothing.
     */
    Item item;
    String source;

    /**
     * Makes show, playlist and Col clicks show an "already downloaded" toast instead of a dialog.
     * Music and Episode clicks ignore it.
     */
    boolean allDownloaded;

    /**
     * Switched on by setAllDownloaded and never switched off in this class. It selects the artist
     * drawables and hides the icon in the finished state.
     */
    boolean useArtistStyle;

    /**
     * Set by setPodcastDetail; it selects the podcast drawables and keeps the progress bar hidden
     * in every state.
     */
    boolean podcast;

    SourceEvtData sourceEvtData;

    public DownloadView(Context context) {
        super(context);
        init(context);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The checks run in order: network, then a non-empty list, then at least one song that can
     * still be downloaded. Each failed check returns, and two of them show a toast. The dialog is
     * shown only while the activity is still alive.
     */
    public static void showDownloadDialog(
            Activity activity, List<Music> musics, SourceEvtData sourceEvtData) {
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.prompt_network_error);
            return;
        }

        if (musics == null || musics.isEmpty()) {
            return;
        }

        boolean hasDownloadableSongs = ColDetailDialogs.hasDownloadableSongs(musics);
        if (!hasDownloadableSongs) {
            ToastUtils.showToastResId(R.string.download_songs_has_bean_downloaded);
            return;
        }

        DownloadMusicSelectDialog downloadMusicSelectDialog =
                new DownloadMusicSelectDialog(activity);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                // The null first argument is passed through unchanged to showMusicList.
                downloadMusicSelectDialog.showMusicList(null, musics, sourceEvtData);
            }
        } catch (Exception e) {

        }
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the download_view layout into this FrameLayout itself, so findViewById below
        // searches that layout.
        inflate(context, R.layout.download_view, this);
        Drawable drawable =
                ContextCompat.getDrawable(
                        MusicApplication.getInstance(), R.drawable.artist_btn_download_n);
        if (drawable != null) {
            // SRC_ATOP keeps the drawable's alpha mask and paints it in the current skin colour
            // imgColor3.
            drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            downloadIcon = findViewById(R.id.imgDown);
            downloadIcon.setImageDrawable(drawable);
            ViewGroup.LayoutParams layoutParams = downloadIcon.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // Gives the icon a 2.5dp margin on every side, but only when its layout params
                // support margins.
                int dp =
                        DensityUtils.dpToPx(
                                MusicApplication.getInstance(),
                                2.5f);
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(dp, dp, dp, dp);
            }
        }

        // -2 is WRAP_CONTENT in both directions, which makes onMeasure apply its fixed 22dp size.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        setOnClickListener(this);
    }

    /**
     * The result is cached because a ViewStub can be inflated only once and then leaves the
     * hierarchy, so a second lookup would fail. Any failure yields null, and every caller checks
     * for it.
     */
    private ProgressBar getProgressBar() {
        if (progressBar == null) {
            try {
                ViewStub viewStub = (ViewStub) findViewById(R.id.down_load_progress_view_stub);
                progressBar = (ProgressBar) viewStub.inflate();
            } catch (Exception e) {
                progressBar = null;
            }
        }
        return progressBar;
    }

    @Override
    public void onClick(View v) {
        // The casts below need an Activity context, and the click is ignored until
        // setDownloadStatus has supplied an item.
        if (item == null || !(context instanceof Activity)) return;
        EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK", sourceEvtData);
        if (item instanceof ShowDTO) {
            // Downloading a show requires login; otherwise the login dialog opens with source code
            // 1 and nothing else happens.
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialogForSource((Activity) context, 1);
                return;
            }
            ShowDTO showDTO = (ShowDTO) item;
            if (allDownloaded) {
                ToastUtils.showToastResId(R.string.podcast_download_show_is_downloaded);
            } else {
                PodcastDialogs.showDownloadDialog(
                        (FragmentActivity) context, showDTO, sourceEvtData);
            }
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            EpisodeDialogHelper.startDownload((FragmentActivity) context, episode, sourceEvtData);
        } else if (item instanceof Music) {
            Music music = (Music) item;
            // The artist and album names are passed through Html.fromHtml before the download, so
            // stored values such as "Tom &amp; Jerry" become "Tom & Jerry".
            music.formatName();
            if (music.getBeArtist() != null
                    && !TextUtils.isEmpty(music.getBeArtist().getName())) {
                music.getBeArtist().setName(Html.fromHtml(music.getBeArtist().getName()).toString());
            }
            if (music.getBeAlbum() != null && !TextUtils.isEmpty(music.getBeAlbum().getName())) {
                music.getBeAlbum().setName(Html.fromHtml(music.getBeAlbum().getName()).toString());
            }
            MusicOperateDialog.checkAndDownload(
                    (FragmentActivity) context, music, source, sourceEvtData);
        } else if (item instanceof ColDetail) {
            ColDetail colDetail = (ColDetail) item;
            if (allDownloaded) {
                // A colType of 5 picks the album wording; any other type gets the playlist
                // wording.
                int text =
                        colDetail.getColType() == 5
                                ? R.string.album_have_been_downloaded
                                : R.string.playlist_have_been_downloaded;
                ToastUtils.showToastResId(text);
            } else {
                ColDetailDialogs.showDownloadSelectDialog(
                        (FragmentActivity) context, colDetail, sourceEvtData);
            }
        } else if (item instanceof Col) {
            if (allDownloaded) {
                ToastUtils.showToastResId(R.string.songs_have_been_downloaded);
            } else {
                Col colDetail = (Col) item;
                // Col downloads go through the static helper above, so its network, empty-list and
                // already-downloaded checks also apply here.
                DownloadView.showDownloadDialog(
                        (FragmentActivity) context, colDetail.getMusics(), sourceEvtData);
            }
        }
    }

    /**
     * super.onMeasure runs first so that every branch has a measurement to keep or override. A
     * WRAP_CONTENT dimension becomes 22dp, and an explicit dimension keeps its spec size. For
     * example, width WRAP_CONTENT with height MATCH_PARENT measures 22dp by the parent's height.
     * If neither dimension is WRAP_CONTENT, super's result stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = DensityUtils.dpToPx(MusicApplication.getInstance(), 22);
        int height = DensityUtils.dpToPx(MusicApplication.getInstance(), 22);

        if (getLayoutParams().width == -2 && getLayoutParams().height == -2) {
            setMeasuredDimension(width, height);
        } else if (getLayoutParams().width == -2) {
            setMeasuredDimension(width, heightSize);
        } else if (getLayoutParams().height == -2) {
            setMeasuredDimension(widthSize, height);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    }

    /**
     * Besides storing the flag, this permanently switches to artist styling and resets the icon to
     * the artist default drawable. The owner can then call setDownloadStatus to show the real
     * state.
     */
    public void setAllDownloaded(boolean allDownloaded) {
        this.allDownloaded = allDownloaded;
        useArtistStyle = true;
        Drawable drawable =
                ContextCompat.getDrawable(
                        MusicApplication.getInstance(), R.drawable.artist_btn_download_n);
        if (drawable != null) {
            drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            downloadIcon.setImageDrawable(drawable);
        }
    }

    /**
     * downloadStats 1 shows the in-progress look, with the progress bar visible outside podcast
     * mode. 2 shows the finished icon, and other values show the default icon. The icon is made
     * visible first, which undoes a GONE left over from an earlier finished state in artist style.
     * Because this also calls getProgressBar, the stub is inflated on the first call.
     */
    public void setDownloadStatus(Item item, String source, int downloadStats) {
        this.item = item;
        this.source = source;
        Drawable drawable;
        ProgressBar progressBar = getProgressBar();
        downloadIcon.setVisibility(VISIBLE);
        switch (downloadStats) {
            case 1:
                if (podcast) {
                    drawable =
                            ContextCompat.getDrawable(
                                    MusicApplication.getInstance(), R.drawable.podcast_downloading);
                    downloadIcon.setImageDrawable(drawable);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Podcast drawables are tinted through SkinManager with imgColor7 instead of
                    // the colour filter used for the other styles.
                    SkinManager.getInstance()
                            .setImageTint(downloadIcon, SkinAttribute.imgColor7);
                } else {
                    if (useArtistStyle) {
                        drawable =
                                ContextCompat.getDrawable(
                                        MusicApplication.getInstance(),
                                        R.drawable.artist_btn_download_p);
                        if (drawable != null) {
                            drawable.setColorFilter(
                                    SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                        }
                    } else {
                        drawable =
                                ContextCompat.getDrawable(
                                        MusicApplication.getInstance(),
                                        R.drawable.trending_download_arr_icon);
                        if (drawable != null) {
                            drawable.setColorFilter(
                                    SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    downloadIcon.setImageDrawable(drawable);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                if (podcast) {
                    drawable =
                            ContextCompat.getDrawable(
                                    MusicApplication.getInstance(), R.drawable.podcast_download_finish);
                    downloadIcon.setImageDrawable(drawable);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    SkinManager.getInstance()
                            .setImageTint(downloadIcon, SkinAttribute.imgColor7);
                } else {
                    drawable =
                            ContextCompat.getDrawable(
                                    MusicApplication.getInstance(),
                                    R.drawable.trending_download_finish_icon);
                    if (drawable != null) {
                        drawable.setColorFilter(
                                SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    }
                    downloadIcon.setImageDrawable(drawable);
                    // In artist style a finished download shows no icon at all.
                    if (useArtistStyle) {
                        downloadIcon.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                if (podcast) {
                    drawable =
                            ContextCompat.getDrawable(
                                    MusicApplication.getInstance(), R.drawable.podcast_download_default);
                    downloadIcon.setImageDrawable(drawable);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    SkinManager.getInstance()
                            .setImageTint(downloadIcon, SkinAttribute.imgColor7);
                } else {
                    if (useArtistStyle) {
                        drawable =
                                ContextCompat.getDrawable(
                                        MusicApplication.getInstance(),
                                        R.drawable.artist_btn_download_n);
                        if (drawable != null) {
                            drawable.setColorFilter(
                                    SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                        }
                    } else {
                        drawable =
                                ContextCompat.getDrawable(
                                        MusicApplication.getInstance(),
                                        R.drawable.trending_download_arr_icon);
                        if (drawable != null) {
                            drawable.setColorFilter(
                                    SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    downloadIcon.setImageDrawable(drawable);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * size is in dp and is applied only when podcast is true; the icon and progress bar become
     * size by size. Call this before setDownloadStatus, because the podcast flag chooses the
     * drawables there. The new sizes are written into the existing layout params.
     */
    public void setPodcastDetail(boolean podcast, int size) {
        this.podcast = podcast;
        if (podcast) {
            int sizePx = DensityUtils.dpToPx(context, size);
            if (downloadIcon != null) {
                ViewGroup.LayoutParams lp = downloadIcon.getLayoutParams();
                lp.height = sizePx;
                lp.width = sizePx;
            }
            ProgressBar progressBar = getProgressBar();
            if (progressBar != null) {
                ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
                if (lp != null) {
                    lp.height = sizePx;
                    lp.width = sizePx;
                }
            }
        }
    }

    /**
     * This data is attached to the click event and passed on to every dialog and download call in
     * onClick.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
