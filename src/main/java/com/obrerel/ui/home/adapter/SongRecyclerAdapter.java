/*
 * Binds Music rows for two layouts, a home new-song row and a search recommend row, and reacts to
 * taps and download changes. Before binding, each row's Music is replaced by the download cache's
 * copy when one exists. Whether that Music is the player's selected track then sets the row's
 * colours, sound-wave icon, cover visibility and favourite icon. Every tap goes to the one
 * onClick, which routes on the view's tag: a Video opens video detail, a position on an ImageView
 * toggles the favourite, and any other position plays the list. A download-status observer is
 * registered by the constructor and by setList, and is removed by unRegisterReceiver; callers set
 * sourceEvtData, col and group before rows are tapped.
 */
package com.obrerel.ui.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Group;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.SkinManager;

import java.util.Collection;
import java.util.List;

/**
 * Shared click listener for every row; the tags set while binding tell onClick which action a tap
 * means.
 */
public class SongRecyclerAdapter extends TrackPointAdapter<Music> implements View.OnClickListener {
    /**
     * Picks the binding branch in convert; a layout other than the two known ones gets only the
     * name and artist binding.
     */
    private final int layoutId;
    /**
     * When true, rows that are not playing use fixed white-alpha text colours instead of the skin
     * colours.
     */
    private boolean isSearch;
    private SourceEvtData sourceEvtData;
    private BaseActivity activity;
    /**
     * Starts empty and is handed to DownloadView with every download status.
     */
    private String colId = "";
    private Group group;
    private Col col;
    /**
     * Localised fallback shown when a song has no artist.
     */
    private String defaultValue;

    public SongRecyclerAdapter(Context context, List<Music> data, int layoutId) {
        super(layoutId, data);
        this.layoutId = layoutId;
        // The context must be a BaseActivity or this cast throws; the activity supplies resources
        // and is the host for navigation and the login dialog.
        this.activity = (BaseActivity) context;
        this.defaultValue = context.getResources().getString(R.string.unknown);
        // Registers at construction so download changes refresh rows before setList is ever
        // called.
        registerObserver();
    }

    @Override
    public void convert(BaseViewHolderEx holder, Music musics) {
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), musics);
        holder.itemView().setOnClickListener(this);
        // The layout position stored here is read back in onClick through
        // Integer.parseInt(tag.toString()) to pick the song to play.
        holder.itemView().setTag(holder.layoutPosition());

        // Any exception while binding is logged, and the row is left only partly bound.
        try {
            // The cached copy replaces the Music only for this bind; the adapter's list itself is
            // unchanged.
            Music musicTemp = DownloadCacheManager.getInstance().getMusic(musics.getMusicID());
            if (musicTemp != null) {
                musics = musicTemp;
            }

            boolean isCurrentItem = isCurrentPlayItem(musics);
            convertBaseView(holder, musics, isCurrentItem);
            if (layoutId == R.layout.music_home_new_song_item) {
                converFavouriteIconView(holder, musics, isCurrentItem);
                ImageView converCoverIconView = converCoverIconView(holder, musics);
                // Visibility is set both ways because recycled views keep their last state; the
                // playing row hides its cover.
                if (isCurrentItem) {
                    converCoverIconView.setVisibility(View.GONE);
                } else {
                    converCoverIconView.setVisibility(View.VISIBLE);
                }
                converTagView(holder, musics);
                converVideoIconView(holder, musics);
                converDownloadView(holder, musics);
            } else if (layoutId == R.layout.search_recommend_song_item) {
                // The search layout shows a rank and a rank change but has no favourite, video or
                // download controls.
                converIndexView(holder, musics);
                coverSearchRankingLiftView(holder, musics);
                converCoverIconView(holder, musics);
                converTagView(holder, musics);
            }
        } catch (Exception e) {
            Log.e("SongRecyclerAdapter", "Failed to bind row at position " + holder.layoutPosition(), e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void converIndexView(BaseViewHolderEx holder, Music musics) {
        TextView mTvRankingIndex = holder.getViewOrNull(R.id.tv_ranking_index);
        // Ranks are 1-based: position 0 shows "1", position 98 shows "99", and position 99 gives
        // 100, which shows "99+".
        int position = holder.layoutPosition() + 1;
        if (position > 99) {
            mTvRankingIndex.setText("99+");
        } else {
            mTvRankingIndex.setText(position + "");
        }
    }

    private void coverSearchRankingLiftView(BaseViewHolderEx holder, Music musics) {

        ImageView mTvRankingLiftIm = holder.getViewOrNull(R.id.iv_ranking_lift);
        TextView mTvRankingLift = holder.getViewOrNull(R.id.tv_ranking_lift);
        // A value of "New" shows text, "-" shows the no-change icon, and anything else is parsed
        // as a number, where a positive value shows the up icon, a negative one the down icon, and
        // zero shows no image.
        String change = musics.getLiftNum();
        if ("New".equals(change)) {
            mTvRankingLift.setVisibility(View.VISIBLE);
            mTvRankingLiftIm.setVisibility(View.GONE);
            mTvRankingLift.setText(R.string.search_new);
        } else if ("-".equals(change)) {
            mTvRankingLift.setVisibility(View.GONE);
            mTvRankingLiftIm.setVisibility(View.VISIBLE);
            BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.icon_rankings_no_change);
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            drawable = (BitmapDrawable) drawable.mutate();
            drawable.setColorFilter(activity.getResources().getColor(R.color.color_E5FFFFFF), PorterDuff.Mode.SRC_ATOP);
            mTvRankingLiftIm.setImageDrawable(drawable);
        } else {
            mTvRankingLift.setVisibility(View.GONE);
            mTvRankingLiftIm.setVisibility(View.VISIBLE);
            int changeNum = 0;
            try {
                // A null or non-numeric value throws here and is swallowed, so changeNum stays 0;
                // for example "abc" leaves the image view visible but empty.
                changeNum = Integer.parseInt(change);
            } catch (Exception e) {
            }
            Drawable drawable = null;
            if (changeNum > 0) {
                drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.icon_rankings_up);
                drawable = (BitmapDrawable) drawable.mutate();
                drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            } else if (changeNum < 0) {
                drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.icon_rankings_down);
                drawable = (BitmapDrawable) drawable.mutate();
                drawable.setColorFilter(activity.getResources().getColor(R.color.color_E5FFFFFF), PorterDuff.Mode.SRC_ATOP);
            }
            mTvRankingLiftIm.setImageDrawable(drawable);
        }
    }


    private void converVideoIconView(BaseViewHolderEx holder, Music musics) {
        ImageView videoIcon = holder.getViewOrNull(R.id.iv_video_icon);
        // The icon appears only when a video exists and its source is not "YOUTUBE"; the Video tag
        // makes onClick open video detail instead of reading a position.
        if (musics.getVideo() != null && !TextUtils.equals(musics.getVideo().getVideoSource(), "YOUTUBE")) {
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setOnClickListener(this);
            videoIcon.setTag(musics.getVideo());
        } else {
            videoIcon.setVisibility(View.GONE);
        }
    }

    private void converTagView(BaseViewHolderEx holder, Music musics) {
        CommonTagView mCtvFreeVip = holder.getViewOrNull(R.id.ctv_free_vip);
        CommonTagView mCtvExcel = holder.getViewOrNull(R.id.ctv_excel);

        // The exclusive tag shows only for the exact value "T"; null or any other value hides it.
        if ("T".equals(musics.getExclusion())) {
            mCtvExcel.setVisibility(View.VISIBLE);
            mCtvExcel.setTagType(2);
        } else {
            mCtvExcel.setVisibility(View.GONE);
        }
        MusicTagUtils.applyTagType(mCtvFreeVip, musics);
    }


    /**
     * Loads the cover through CoverCache with a default icon as placeholder, and returns the view
     * so convert can toggle its visibility.
     */
    private ImageView converCoverIconView(BaseViewHolderEx holder, Music musics) {
        ImageView mIvCoverIcon = holder.getViewOrNull(R.id.iv_cover_icon);
        ImageLoader.loadImageWithColor(mIvCoverIcon, CoverCache.loadItemCover(musics, "_80_80."), R.drawable.default_col_icon);
        return mIvCoverIcon;
    }


    private void converDownloadView(BaseViewHolderEx holder, Music musics) {
        ProgressBar mPbDownload = holder.getViewOrNull(R.id.pb_download_icon);
        Drawable indeterminateDrawable = mPbDownload.getIndeterminateDrawable();
        // The spinner is re-tinted with the skin colour on every bind.
        indeterminateDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

        ImageView mIvDownload = holder.getViewOrNull(R.id.iv_download_icon);
        DownloadView mDownloadView = holder.getViewOrNull(R.id.downloadView);
        mDownloadView.setSourceEvtData(sourceEvtData);

        // The cases are checked in order: queued with state 3 shows the spinner; queued in any
        // other state shows a grey check; not queued but cached uses DownloadStatusHelper's
        // status; neither hides both icons and passes status 0.
        MusicFile dMusic = DownloadCacheManager.getInstance().getMusic(musics.getMusicID());
        boolean isInDb = DownloadManager.getInstance().isInQueue(musics.getMusicID(), "MUSIC");
        // State 3 hides the icon with INVISIBLE rather than GONE, so it still takes its space
        // while the spinner shows.
        if (isInDb && DownloadManager.getInstance().getStateByIds(musics.getMusicID(), "MUSIC") == 3) {
            mPbDownload.setVisibility(View.VISIBLE);
            mIvDownload.setVisibility(View.INVISIBLE);
            mDownloadView.setDownloadStatus(musics, colId, 1);
        } else if (isInDb) {
            mDownloadView.setDownloadStatus(musics, colId, 1);
            mPbDownload.setVisibility(View.GONE);
            mIvDownload.setVisibility(View.VISIBLE);
            mIvDownload.setImageResource(R.drawable.icon_edit_chose_p);
            SkinManager.getInstance().setImageTint(mIvDownload, activity.getResources().getColor(R.color.color_999999));
        } else if (dMusic != null) {
            mDownloadView.setDownloadStatus(musics, colId, 2);
            mPbDownload.setVisibility(View.GONE);
            mIvDownload.setVisibility(View.VISIBLE);
            // Only statuses 1 to 5 change the icon; status 1 hides it even though the line above
            // made it visible.
            switch (DownloadStatusHelper.getDownloadStatus(musics.getMusicID(), "MUSIC")) {
                case 1:
                    mIvDownload.setVisibility(View.GONE);
                    break;
                case 2:
                    mIvDownload.setImageResource(R.drawable.btn_list_other_song);
                    SkinManager.getInstance().setImageTint(mIvDownload, activity.getResources().getColor(R.color.color_999999));
                    break;
                case 3:
                    mIvDownload.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                    SkinManager.getInstance().setImageTint(mIvDownload, activity.getResources().getColor(R.color.icon_color_crown));
                    break;
                case 4:
                    mIvDownload.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    SkinManager.getInstance().setImageTint(mIvDownload, activity.getResources().getColor(R.color.color_999999));
                    break;
                case 5:
                    mIvDownload.setImageResource(R.drawable.icon_edit_chose_p);
                    SkinManager.getInstance().setImageTint(mIvDownload, SkinAttribute.imgColor2);
                    break;
            }
        } else {
            mDownloadView.setDownloadStatus(musics, colId, 0);
            mPbDownload.setVisibility(View.GONE);
            mIvDownload.setVisibility(View.GONE);
        }
    }


    /**
     * The favourite icon shows only on the playing row and is filled only when the user is logged
     * in, a favourite cache exists and the song is in it.
     */
    private void converFavouriteIconView(BaseViewHolderEx holder, Music musics, boolean isPlay) {
        ImageView mIvFavourite = holder.getViewOrNull(R.id.riv_favourite);
        if (isPlay) {
            FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
            mIvFavourite.setVisibility(View.VISIBLE);
            if (UserManager.getInstance().isLoggedIn() && favoriteCache != null && favoriteCache.isFavorite(musics.getMusicID(), "MUSIC")) {
                mIvFavourite.setImageResource(R.drawable.icon_favorite_p);
            } else {
                mIvFavourite.setImageResource(R.drawable.icon_favorite_n);
            }
            mIvFavourite.setOnClickListener(this);
            // An ImageView tagged with a position is what makes onClick call clickFavorite rather
            // than playSong.
            mIvFavourite.setTag(holder.layoutPosition());
        } else {
            mIvFavourite.setVisibility(View.GONE);
        }
    }

    private void convertBaseView(BaseViewHolderEx holder, Music musics, boolean isPlay) {
        TextView mTvSongName = holder.getViewOrNull(R.id.tv_song_name);
        mTvSongName.setText(musics.getName());
        TextView mTvAuthor = holder.getViewOrNull(R.id.tv_artist_name);
        // Null or empty artist falls back to the localised unknown string.
        mTvAuthor.setText(TextUtils.isEmpty(musics.getArtist()) ? defaultValue : musics.getArtist());
        int colorName = SkinAttribute.textColor4;
        int colorAuthor = SkinAttribute.textColor3;
        // The playing row gets textColor1 for both name and artist and a skin-tinted sound-wave
        // icon before the name; other rows clear that icon, since a recycled view may still carry
        // it.
        if (isPlay) {
            colorName = SkinAttribute.textColor1;
            Drawable drawable = activity.getResources().getDrawable(R.drawable.sound_wave);
            drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            mTvSongName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            colorAuthor = colorName;
        } else {
            mTvSongName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // In search mode only the playing row uses skin colours; every other row gets fixed
        // white-alpha colours.
        if (isSearch) {
            if (isPlay) {
                SkinManager.getInstance().setTextColor2(mTvSongName, colorName);
                SkinManager.getInstance().setTextColor2(mTvAuthor, colorAuthor);
            } else {
                SkinManager.getInstance().setTextColor2(mTvSongName, activity.getResources().getColor(R.color.color_E5FFFFFF));
                SkinManager.getInstance().setTextColor2(mTvAuthor, activity.getResources().getColor(R.color.color_99FFFFFF));
            }
        } else {
            SkinManager.getInstance().setTextColor2(mTvSongName, colorName);
            SkinManager.getInstance().setTextColor2(mTvAuthor, colorAuthor);
        }
    }


    @Override
    public void onClick(View view) {
        // Views without a tag are ignored.
        if (view.getTag() != null) {
            Object tag = view.getTag();
            if (tag instanceof Video) {
                Video video = (Video) tag;
                NavigationUtils.openVideoDetail(activity, video.getVideoSource(), video.getVideoID(), false, sourceEvtData);
            } else {
                // Any tag other than a Video must be a position whose text parses as an int, or
                // this throws.
                int clickPosition = Integer.parseInt(tag.toString());
                if (view instanceof ImageView) {
                    clickFavorite((ImageView) view, clickPosition);
                } else {
                    playSong(clickPosition);
                }
            }
        }
    }

    /**
     * The click event is sent before the login check, so it is recorded even for users who are not
     * logged in and only see the login dialog.
     */
    private void clickFavorite(ImageView view, int clickPosition) {
        Music music = getItem(clickPosition);
        EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", music.getItemID(), music.getBeanType(), sourceEvtData);
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(activity, 2);
        } else {
            FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
            // With no favourite cache the tap does nothing more.
            if (favoriteCache == null) return;
            // The icon and toast change only when toggleItem returns true, and they follow the
            // cache's new state instead of assuming the toggle's direction.
            if (favoriteCache.toggleItem(music)) {
                if (favoriteCache.isFavorite(music.getMusicID(), "MUSIC")) {
                    view.setImageResource(R.drawable.icon_favorite_p);
                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                } else {
                    view.setImageResource(R.drawable.icon_favorite_n);
                    ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                }
            }
        }
    }


    /**
     * Compares the player's selected track ID with this song's ID; with no playlist or no selected
     * track the comparison is against an empty string.
     */
    private boolean isCurrentPlayItem(Music musics) {
        if (musics == null) return false;
        //判断当前播放歌曲是否时这首歌
        String id = "";
        Item playing = null;
        if (PalmMusicPlayer.getInstance().getPlaylist() != null)
            playing = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
        if (playing != null) id = playing.getItemID();
        boolean isCurrentItem = TextUtils.equals(id, musics.getMusicID());
        return isCurrentItem;
    }

    /**
     * Plays the whole adapter list starting at the tapped position, with col as the played item
     * and an ad allowed to trigger.
     */
    private void playSong(int postion) {
        PlayParamBean paramBean = new PlayParamBean();
        paramBean.setSelected(postion);
        paramBean.setTrackListType(0);
        paramBean.setItem(col);
        paramBean.setSourceEvtData(sourceEvtData);
        paramBean.setOkResultHandler(0);
        paramBean.setOnlyForPremiumHanlder(0);
        paramBean.setTriggerAd(true);
        PalmMusicPlayer.getInstance().playWithParams(MusicFile.newMusicFiles(getData()), paramBean);

        // Uses the same position as the play request, so the tracking event names the song that
        // was started.
        Music music = getData().get(postion);
        setTrackDataByPlay(music);
    }


    public void setSearch(boolean search) {
        isSearch = search;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public String getColId() {
        return colId;
    }

    public void setCol(Col col) {
        this.col = col;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Re-registering before the data is replaced keeps the download observer attached after an
     * earlier unRegisterReceiver.
     */
    @Override
    public void setList(@Nullable Collection<? extends Music> list) {
        registerObserver();
        super.setList(list);
    }

    /**
     * Created once and reused, so repeated registration always passes the same observer instance.
     */
    Observer<DownloadStatus> downloadObserver;

    private void registerObserver() {
        // Removing first means a second registerObserver call does not leave two registrations of
        // this observer behind.
        unRegisterReceiver();
        if (downloadObserver == null) {
            downloadObserver = new Observer<DownloadStatus>() {
                @Override
                public void onChanged(DownloadStatus status) {
                    // A status without a file is ignored.
                    DownloadFile file = status.getDownloadFile();
                    if (file == null) return;
                    for (Music s : getData()) {
                        // The first row whose ID matches triggers one refresh of the whole list;
                        // the break stops further scanning, since one refresh already covers every
                        // row.
                        if (s.getMusicID().equals(file.getItemID())) {
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            };
        }
        DownloadStatusNotifier.observeForever(downloadObserver);
    }

    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        unRegisterReceiver();
    }

    /**
     * Public so an owner can detach the observer when the adapter is no longer shown; it does
     * nothing if no observer was created.
     */
    public void unRegisterReceiver() {
        if (downloadObserver != null) DownloadStatusNotifier.unobserve(downloadObserver);
    }

    /**
     * Sends a category click event only when both the song and group are set, so a list without a
     * group sends no event.
     */
    private void setTrackDataByPlay(Music music) {
        if (music != null && group != null) {

            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            evtData.setItemID(music.getItemID());
            evtData.setItemType(music.getBeanType());
            evtData.setColGrpID(group.getColGrpID());
            evtData.setRcmdEngine(music.getRcmdEngine());
            evtData.setRcmdEngineVersion(music.getRcmdEngineVersion());

            // The event name embeds the group name, so a group named "Pop" yields
            // "MH_MUSIC_CAT_Pop_CLICK".
            String event = "MH_MUSIC_CAT_" + group.getName() + "_CLICK";
            EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(event, evtData);
            EvlTracker.getInstance().sendEvent(evlEvent);
        }
    }


}
