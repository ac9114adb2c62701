/*
 * Shows the home screen's recently played row, capped at six entries. Position 0 always uses the
 * "last played" layout, which is filled from the history playlist cache. Every other position
 * shows a Col or ShowDTO, and artist columns get their own layout. The history list is loaded in
 * the constructor and again before every setList. The view is redrawn when the local-music display
 * setting changes, but only if the history holds a local file. Every row click first sends a
 * tracking event and then navigates by item type. The last-played card's play button either pauses
 * playback, reopens the current list or starts the history from its first song.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.function.HomeLastPlayedView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.HistoryPlaylistCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.LibraryLastPlayedActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.evl.tracking.EvlTracker;

import app.image.ImageLoader;

import skin.SkinManager;

import java.util.Collection;
import java.util.List;

public class RecentPlayedAdapter extends TrackPointAdapter<Item> {

    /**
     * View type ids returned by getDefItemViewType and switched on in onCreateDefViewHolder and
     * convert.
     */
    private final int TYPE_RECENT_PLAYED_DEFAULT = 0;
    private final int TYPE_LAST_PLAYED = 1;
    private final int TYPE_RECENT_PLAYED_ARTIST = 2;
    private final String newGuideTitle;

    private Context context;
    private List<MusicFile> lastPlayedSongs;
    /**
     * Notified when HomeLastPlayedView starts or finishes loading songs. It may be null, and each
     * use checks for that.
     */
    private PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback;
    /**
     * A fixed source used only for navigation in onClickEvent. Play actions build their own
     * SourceEvtData with a play source.
     */
    private final SourceEvtData sourceEvtData;

    public RecentPlayedAdapter(Context context, List<Item> mList) {
        // A layout id of 0 is passed because onCreateDefViewHolder inflates a layout per view type
        // instead.
        super(0, mList);
        this.context = context;
        sourceEvtData = new SourceEvtData("Recent_Play","Recent_Play");
        newGuideTitle = context.getString(R.string.your_personal_playlist);

        // History is loaded before the observer is registered, so the first bind already has
        // songs.
        setLastPlayedSongs();
        // The observer is tied to the context's lifecycle, so the context must implement
        // LifecycleOwner or this cast throws ClassCastException.
        LiveEventBus.get("local_music_display_files_type", Boolean.class).observe
                ((LifecycleOwner) context, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isDisplayFiles) {
                        // Redraws every row only if at least one history file is local. The break
                        // stops the loop after the first match, so notifyDataSetChanged runs at
                        // most once per change.
                        if(lastPlayedSongs != null && lastPlayedSongs.size() > 0){
                            for (MusicFile file:lastPlayedSongs) {
                                if(file.isLocal()){
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Must run after the name text is set, because it reads that text. It prepends two spaces and
     * replaces the first one with the exclusive icon, tinted with the skin color, and the second
     * space keeps the icon apart from the name. For example, "Hits" becomes "  Hits", and the span
     * covers index 0 up to 1.
     */
    private void buildExclIcon(TextView txtName) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_excl);
        String emailString = "  " + txtName.getText().toString();
        SpannableString spannableString = new SpannableString(emailString);
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        // An ImageSpan needs drawable bounds to be measured, so they are set to the drawable's
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, 2);
        int start = 0;
        int end = 1;
        spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtName.setText(spannableString);
    }

    /**
     * Fills the position-0 card. It needs a Col item and a HomeLastPlayedView plus a play button
     * in the last-played layout.
     */
    private void convertLastPlayedData(BaseViewHolderEx helper, Col col) {
        HomeLastPlayedView homeLastPlayedView = (HomeLastPlayedView) helper.getViewOrNull(R.id.lpv_item);
        ImageView imagePlay = (ImageView) helper.getViewOrNull(R.id.iv_play_col);

        // With no history the method returns early, and a recycled card keeps whatever it showed
        // before.
        if (lastPlayedSongs == null || lastPlayedSongs.isEmpty()) {
            return;
        }

        homeLastPlayedView.setData(lastPlayedSongs, col);
        // Must follow setData, because the cover color comes from the data just set.
        setPlayIconBackground(imagePlay, homeLastPlayedView.getCoverColor());
        setLastPlaySongPlayStatus(imagePlay, col.getColID());

        homeLastPlayedView.setOnMusicClickListener(new HomeLastPlayedView.OnMusicClickListener() {
            @Override
            public void onClickItem() {

            }

            @Override
            public void onStartLoadingMusics() {
                if (onMusicsLoadingCallback != null) {
                    onMusicsLoadingCallback.onLoadingStarted();
                }
            }

            @Override
            public void onFinishLoadingMusics() {
                if (onMusicsLoadingCallback != null) {
                    onMusicsLoadingCallback.onLoadingFinished(false);
                }
            }
        });

        // pause, reopen the current list, or start the last played songs
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is fetched at click time, not at bind time, so the branch reflects
                // the current state. With no player, the click does nothing.
                final PlayerController2 proxyPlayer = PalmMusicPlayer.getInstance().getProxyPlayer();
                if (proxyPlayer == null) {
                    return;
                }
                // When the player is prepared, it pauses whatever is loaded, not only this
                // column's list.
                if (proxyPlayer.isPrepared()) {
                    proxyPlayer.pause();
                } else {
                    // If the current track belongs to this column, playback resumes and the player
                    // screen opens with no check result.
                    if (PlayerTrackUtils.isCurrentTrack(col.getColID())) {
                        proxyPlayer.playSelected(false);
                        PalmMusicPlayer.openPlayerScreen((Activity) getContext(), null);
                    } else {
                        if (lastPlayedSongs != null && !lastPlayedSongs.isEmpty()) {
                            MusicFile music = lastPlayedSongs.get(0);
                            music.setRefrenceCol(col.getColID());
                            SourceEvtData sourceEvtData = new SourceEvtData();
                            sourceEvtData.setPlaySource("MusicHome_LastPlayed_Directly");
                            PlayCheckerTempBean checkResult = PalmMusicPlayer.getInstance().checkAndPlayList(lastPlayedSongs, 0, music, sourceEvtData);
                            int result = checkResult.getResult();
                            if (result == 0) {
                                PalmMusicPlayer.openPlayerScreen((Activity) getContext(), checkResult);
                            }else if(result == -1){
                                ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills a default or artist card from either a Col or a ShowDTO.
     */
    private void convertRecentPlayedItemData(BaseViewHolderEx helper, Item item) {

        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setPlaySource("MusicHome_RecentlyPlayed_Directly");
        sourceEvtData.setDownloadSource("MusicHome_RecentPlayed_DownloadAll");

        RoundImageView imageView = (RoundImageView) helper.getViewOrNull(R.id.iv_cover_rp);
        TextView txtName = (TextView) helper.getViewOrNull(R.id.tv_title_rp);
        // An item that is neither Col nor ShowDTO keeps an empty url and just shows the default
        // column icon.
        String url = "";
        int defResId = R.drawable.default_col_icon;
        if (item instanceof Col) {
            Col colVO = (Col) item;
            txtName.setText(colVO.getName());
            url = ItemCache.getInstance().buildMediaUrl(colVO.getSmIconIdOrLowIconId(getImageScene()));
            // column type 2 is an artist
            if (colVO.getColType() == 2) {
                // "F" picks the woman placeholder and "G" the group placeholder. Any other value,
                // including null, picks the man placeholder.
                String gender = colVO.getSex();
                if ("F".equals(gender)) {
                    defResId = R.drawable.icon_siger_woman_b;
                } else if ("G".equals(gender)) {
                    defResId = R.drawable.icon_siger_group_bg;
                } else {
                    defResId = R.drawable.icon_siger_man_b;
                }
                ImageLoader.loadImageWithColor(imageView, url, defResId);
            }
            // Runs after setText, since buildExclIcon prefixes the name already shown.
            if ("T".equals(colVO.getExclusion())) {
                buildExclIcon(txtName);
            }
        } else if (item instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) item;
            txtName.setText(showDTO.getTitle());
            url = ItemCache.getInstance().buildMediaUrl(showDTO.getCover(getImageScene()));
        }
        // The last step loads the cover for every item type, with the placeholder chosen above.
        ImageLoader.loadImageWithColor(imageView, url, defResId);
    }

    private String getImageScene() {
        return !AppUtils2.isTablet() ? "_200_200." : "_320_320.";
    }

    /**
     * Routes by item type: a Col with colType -1 opens the library last-played page and triggers
     * an interstitial, an artist opens the artist page, and any other Col opens column detail. A
     * ShowDTO opens the podcast page, and other types do nothing.
     */
    private void onClickEvent(Item item) {
        if (item instanceof Col) {
            Col uCentre = (Col) item;
            // column type -1 is the last played entry, 2 is an artist
            if (uCentre.getColType() == -1) {
                LibraryLastPlayedActivity.launch(getContext(),sourceEvtData);
                InterstitialAdManager.getInstance().triggerInterstitial(1);
            } else if (uCentre.getColType() == 2) {
                ArtistsDetailActivity.launchAndTrack(getContext(), uCentre.getColID(), sourceEvtData);
            } else {
                DetailColActivity.startColPageSimple(getContext(), uCentre,sourceEvtData);
            }
        } else if (item instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) item;
            PodcastDetailActivity.start(getContext(), showDTO.getShowID(), sourceEvtData);
        }

    }

    /**
     * Shows the pause icon only when the player is prepared, has a playlist, and its selected
     * track is a Music. Every other case, including no player, shows the play icon. The colId
     * argument does not affect the result.
     */
    private void setLastPlaySongPlayStatus(ImageView imagePlay, String colId) {
        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
        boolean isPlay = false;
        if (player != null && player.isPrepared()) {
            Playlist playlist = player.getPlaylist();
            if (playlist != null) {
                if (playlist.getSelectedTrack() instanceof Music) {
                    isPlay = true;
                }
            }
        }
        if (isPlay) {
            imagePlay.setImageResource(R.drawable.musichome_pause_icon);
        } else {
            imagePlay.setImageResource(R.drawable.musichome_play_icon);
        }
    }

    private void setPlayIconBackground(ImageView imagePlay, int coverColor) {
        // The button background must be a GradientDrawable, otherwise this cast throws
        // ClassCastException. Tinting it here changes that drawable in place.
        GradientDrawable drawable = (GradientDrawable) imagePlay.getBackground();
        drawable.setColor(coverColor);
        // Theme types 2 and 3 get a 0 dp stroke and all others get 2 dp, always in bgColor1.
        if (SkinManager.getInstance().getThemeType() == 2 || SkinManager.getInstance().getThemeType() == 3) {
            int dp2Px = DensityUtils.dpToPx(context, 0);
            drawable.setStroke(dp2Px, SkinAttribute.bgColor1);
        } else {
            int dp2Px = DensityUtils.dpToPx(context, 2);
            drawable.setStroke(dp2Px, SkinAttribute.bgColor1);
        }
    }

    private void setTrackData(Item item) {
        //MH_MUSIC_CAT_{模块名}_CLICK
        String itemEvtName = "MH_MUSIC_CAT_";
        StringBuilder eventName;
        // The last-played entry (colType -1) sends "MH_MUSIC_CAT_RecentlyPlayed_LastPlayed_CLICK"
        // with only the network state. Every other item sends "MH_MUSIC_CAT_RecentlyPlayed_CLICK"
        // as an item click with its id, type and recommendation engine data.
        if (item instanceof Col && ((Col) item).getColType() == -1) {
            eventName = new StringBuilder(itemEvtName);
            eventName.append("RecentlyPlayed_LastPlayed").append("_").append("CLICK");
            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData(eventName.toString(),evtData);
            //埋点成功进行上报
            EvlTracker.getInstance().sendEvent(evlEvent);
        } else {
            eventName = new StringBuilder(itemEvtName);
            eventName.append("RecentlyPlayed").append("_").append("CLICK");
            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            evtData.setItemID(item.getItemID());
            evtData.setItemType(item.getBeanType());
            evtData.setNetworkState();
            evtData.setRcmdEngine(item.getRcmdEngine());
            evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());

            EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(eventName.toString(),evtData);
            //埋点成功进行上报
            EvlTracker.getInstance().sendEvent(evlEvent);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Position 0 is the last-played card whatever item it holds. From position 1 on, only a
        // Col with colType 2 gets the artist layout.
        if (position == 0) {
            return TYPE_LAST_PLAYED;
        } else {
            Item item = getData().get(position);
            if (item instanceof Col && ((Col) item).getColType() == 2) {
                return TYPE_RECENT_PLAYED_ARTIST;
            }
            return TYPE_RECENT_PLAYED_DEFAULT;
        }
    }

    @Override
    protected BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Each view type inflates its own layout. Inflating without attaching to the parent lets
        // the RecyclerView add the view itself.
        if (viewType == TYPE_LAST_PLAYED) {
            view = layoutInflater.inflate(R.layout.music_home_recently_item_lastplayed, parent, false);
        } else if (viewType == TYPE_RECENT_PLAYED_ARTIST) {
            view = layoutInflater.inflate(R.layout.music_home_recently_item_artist, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.music_home_recently_item_default, parent, false);
        }
        return new BaseViewHolderEx(view);
    }

    /**
     * If the cache is null, the previous history list is kept rather than cleared.
     */
    public void setLastPlayedSongs() {
        HistoryPlaylistCache historyPlaylistCache = ItemCache.getInstance().getHistoryPlaylistCache();
        if (historyPlaylistCache != null) {
            this.lastPlayedSongs = historyPlaylistCache.getHistory();
        }
    }

    @Override
    public void setList(Collection<? extends Item> list) {
        // History is refreshed before super.setList, so the rebind that follows draws the new
        // songs.
        setLastPlayedSongs();
        super.setList(list);
    }

    @Override
    protected int getDefItemCount() {
        // Caps the row at six. For example, 10 items show 6 rows and 3 items show 3.
        return Math.min(super.getDefItemCount(), 6);
    }

    public void setOnMusicsLoadingCallback(PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback) {
        this.onMusicsLoadingCallback = onMusicsLoadingCallback;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, final Item item) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        if (helper.itemViewType() != TYPE_LAST_PLAYED) {
            convertRecentPlayedItemData(helper, item);
        } else {
            // The item at position 0 must be a Col, otherwise this cast throws ClassCastException.
            convertLastPlayedData(helper, (Col) item);
        }
        // A new listener is made per bind so that it captures the item now bound. Tracking is sent
        // before navigation starts.
        helper.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTrackData(item);
                onClickEvent(item);
            }
        });
    }
}
