/*
 * Shows details for the player's selected item. A MusicFile gets artist, album, record label, year
 * and covers; an Episode gets title, year, author and show. refreshData is the entry point: it
 * reads the selection from PalmMusicPlayer's playlist, skips ads and gone hosts, and stops while
 * detailsLoaded is true. For remote tracks that are not external it also calls loadTrackDetails,
 * whose response sets detailsLoaded, fills year and label, may add an artist, then calls
 * refreshLabels. onPlayerVisibilityChanged and setExternal clear detailsLoaded so the next refresh
 * runs again, and taps open the matching detail screen.
 */
package com.obrerel.ui.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Artist;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.MusicPlayerPlaylistByIdActivity;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.util.AppUtils;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.image.ImageLoader;

import io.reactivex.disposables.Disposable;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import java.util.Calendar;
import java.util.Date;

/**
 * Label state is shared between the UI methods and the network callback. releaseYear, recordLabel,
 * artistName and albumName are written by bindTrackInfo or the detail response, and read by
 * refreshLabels and showMusicInfo.
 */
public class MusicPlayInfoFragment extends BaseAdFragment {
    @BindView(R.id.imgAblum)
    ImageView albumImg;
    @BindView(R.id.imgArtistIcon)
    ImageView artistImg;
    @BindView(R.id.txtSongName)
    TextView txtSongName;
    @BindView(R.id.txtRecordLabel)
    TextView txtRecordLabel;
    @BindView(R.id.txtYear)
    TextView txtYear;
    @BindView(R.id.txtArtistName)
    TextView txtArtistName;
    @BindView(R.id.txtAblumName)
    TextView txtAblumName;
    @BindView(R.id.txtPlaylistName)
    TextView txtPlaylistName;
    @BindView(R.id.imgPlaylist)
    ImageView imgPlaylist;

    @BindView(R.id.playInfoScrollView)
    NestedScrollView playInfoScrollView;
    @BindView(R.id.layoutMusicInfo)
    View layoutMusicInfo;
    @BindView(R.id.layoutPodCastInfo)
    View layoutPodCastInfo;
    @BindView(R.id.txtPodcastName)
    TextView txtPodcastName;
    @BindView(R.id.txtPodcastYear)
    TextView txtPodcastYear;
    @BindView(R.id.txtAuthor)
    TextView txtAuthor;
    @BindView(R.id.imgShowIcon)
    ImageView imgShowIcon;
    @BindView(R.id.txtShow)
    TextView txtShow;

    View rootView;

    /**
     * Stands in for any missing record label, year, author or show name. refreshLabels also writes
     * it back into recordLabel and releaseYear when they are empty.
     */
    final String placeholderText = "---";
    String fmType;
    String releaseYear;
    String recordLabel;
    /**
     * When true, refreshData binds only the data already on the track and sends no detail request.
     * It is changed through setExternal.
     */
    private boolean isExternal;
    /**
     * Set by a detail response, including one with a null body. While it is true, refreshData
     * returns before binding anything, so the labels keep what the response left until
     * onPlayerVisibilityChanged or setExternal clears it.
     */
    private boolean detailsLoaded;
    /**
     * Resolved in the constructor from the application instance, so it exists before onAttach. It
     * is passed to every image load as the placeholder color.
     */
    private int placeholderColor;
    /**
     * Set in onAttach. It supplies the locale for every formatted label and is the start context
     * for the detail screens; isActivityGone treats null as gone.
     */
    private MusicPlayerCoverActivity coverActivity;
    /**
     * bindTrackInfo overwrites these only when it finds a name, so a track with no artist or album
     * name keeps the previous value.
     */
    String artistName = "---";
    String albumName = "---";

    public MusicPlayInfoFragment() {
        placeholderColor =
                ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_50ffffff);
    }

    /**
     * Puts the type under "TYPE_FM" and the flag under "IS_EXTERNAL" in the argument bundle;
     * onActivityCreated copies TYPE_FM into fmType.
     */
    public static MusicPlayInfoFragment newInstance(String type, boolean isExternal) {
        Bundle args = new Bundle();
        args.putString("TYPE_FM", type);
        args.putBoolean("IS_EXTERNAL", isExternal);
        MusicPlayInfoFragment fragment = new MusicPlayInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches to the music layout and resets it to a neutral state: current field values in the
     * labels, no arrows, and default images loaded from a null source. refreshData then overwrites
     * these through loadCoverImages and bindTrackInfo; it also reinstalls the scroll listener each
     * time.
     */
    private void showMusicInfo() {
        layoutMusicInfo.setVisibility(View.VISIBLE);
        layoutPodCastInfo.setVisibility(View.GONE);
        refreshLabels();
        txtArtistName.setText(String
                .format(FormatUtils.getLocale(coverActivity), getResources().getString(R.string.artist_label),
                        artistName));
        txtAblumName.setText(String.format(FormatUtils.getLocale(coverActivity),
                getResources().getString(R.string.albums_label), albumName));
        // Clearing the end drawables removes any arrow left by bindTrackInfo, which adds one only
        // for a structured artist or album.
        txtArtistName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0,
                0);
        txtAblumName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0,
                0);
        ImageLoader.loadImageWithResource(albumImg, null,
                R.drawable.default_col_icon, placeholderColor);
        ImageLoader.loadImageWithResource(artistImg, null,
                R.drawable.icon_siger_man_b, placeholderColor);
        ImageLoader.loadImageWithResource(imgPlaylist, null,
                R.drawable.my_playlist_icon, placeholderColor);
        setupScrollListener();
    }

    private void showPodcastInfo(Episode episode) {
        layoutPodCastInfo.setVisibility(View.VISIBLE);
        layoutMusicInfo.setVisibility(View.GONE);
        // The title is parsed as HTML, so markup in it is rendered rather than shown as tags; a
        // null title gives an empty label.
        txtPodcastName.setText(
                episode.getTitle() != null ? Html.fromHtml(episode.getTitle())
                        : "");

        // getPubDate is used as epoch milliseconds, and only the year in the default time zone is
        // shown. For example, 0 shows 1970 in zones at or east of UTC but 1969 west of it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(episode.getPubDate()));
        txtPodcastYear.setText(String
                .format(FormatUtils.getLocale(coverActivity), getResources()
                        .getString(R.string.year_of_release_lite),
                        String.valueOf(calendar.get(Calendar.YEAR))));

        // Without an author object the placeholder is shown, and the same fallback applies to the
        // show below.
        txtAuthor.setText(String
                .format(FormatUtils.getLocale(coverActivity),
                        getResources().getString(R.string.author_label),
                        episode.getBeAuthor() != null
                                ? episode.getBeAuthor().getName() :
                                placeholderText));

        txtShow.setText(String
                .format(FormatUtils.getLocale(coverActivity),
                        getResources().getString(R.string.show_label),
                        episode.getBeShow() != null
                                ? episode.getBeShow().getTitle() :
                                placeholderText));

        ImageLoader.loadImageWithResource(imgShowIcon,
                CoverCache.loadItemCover(episode, "_80_80."),
                R.drawable.default_col_icon, placeholderColor);
    }

    /**
     * Returns quietly when the host is gone or the views are unbound. With no playlist on the
     * proxy player it shows a no-music toast and backs out of the cover activity. Otherwise it
     * loads the artist, album and playlist images.
     */
    private void loadCoverImages(MusicFile musicFile) {
        if (isActivityGone()) return;
        if (albumImg == null) return;
        if (getPlaylistHolder().getPlaylist() == null) {
            ToastUtils.showToastResId(R.string.no_music);
            coverActivity.onBackPressed();
            return;
        }
        // A missing file or artist gives an empty sex and so the man avatar; "F" picks the woman
        // avatar and "G" the group one.
        String sex = musicFile != null && musicFile.getBeArtist() != null
                ? musicFile.getBeArtist().getSex() : "";
        int defalAvatar = "F".equals(sex) ? R.drawable.icon_siger_woman_b
                : ("G".equals(sex) ? R.drawable.icon_siger_group_bg
                        : R.drawable.icon_siger_man_b);

        ImageLoader.loadImageWithResource(artistImg,
                CoverCache.getMusicArtwork(musicFile, "_80_80."), defalAvatar,
                placeholderColor);
        ImageLoader.loadImageWithResource(albumImg,
                CoverCache.getDefaultCover(musicFile),
                R.drawable.default_col_icon, placeholderColor);
        // The playlist image is given an empty source with the playlist icon as its default.
        ImageLoader.loadImageWithResource(imgPlaylist, "",
                R.drawable.my_playlist_icon, placeholderColor);

    }

    /**
     * True when there is no host, the host is finishing or destroyed, or the fragment is detached
     * or not added. refreshData, loadCoverImages and bindTrackInfo check it before touching views.
     */
    private boolean isActivityGone() {
        return coverActivity == null || coverActivity.isFinishing()
                || coverActivity.isDestroyed() || isDetached() || !isAdded();
    }

    /**
     * Fetches the track detail on the io scheduler and handles it on the main thread. Loading
     * status is set with musicId before the call and reset with "0" on either result. A failure
     * leaves detailsLoaded false, so a later refresh tries again.
     */
    private void loadTrackDetails(String musicId) {
        WebControl.updatePlayLoadingStatus(musicId, "0", 0);
        ApiClient.getMainApi().getMusicDetail(musicId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {

                    @Override
                    protected void onFailure(ResultException ex) {
                        WebControl.updatePlayLoadingStatus("0", "0", 0);
                    }

                    @Override
                    protected void onData(JsonObject jsonObject) {
                        // Marked loaded even for a null body, so refreshData won't ask again until
                        // the flag is cleared.
                        detailsLoaded = true;
                        WebControl.updatePlayLoadingStatus("0", "0", 0);
                        if (jsonObject != null) {
                            JsonElement mPublicYear = jsonObject
                                    .get("publicYear");
                            // A missing key keeps whatever value bindTrackInfo set.
                            if (mPublicYear != null) {
                                releaseYear = mPublicYear.getAsString();
                            }
                            JsonElement mRecordLabel = jsonObject
                                    .get("recordLabel");
                            if (mRecordLabel != null) {
                                recordLabel = mRecordLabel.getAsString();
                            }

                            // The selection is read again here because it may have changed during
                            // the request; the musicId comparison below ignores a response for a
                            // track that is no longer selected.
                            Playlist playlist = PalmMusicPlayer.getInstance()
                                    .getPlaylist();
                            Item item = playlist != null
                                    ? playlist.getSelectedTrack() : null;
                            // Fill in the artist from the response when the track has no artist artwork yet
                            if (item instanceof MusicFile) {
                                MusicFile musicFile = (MusicFile) item;
                                Object artwork = CoverCache.getMusicArtwork(musicFile,
                                        "_80_80.");
                                if ((artwork == null || TextUtils.isEmpty(artwork
                                        .toString())) && TextUtils.equals(
                                        musicId, musicFile.getMusicID())) {
                                    JsonElement jsonArtist = jsonObject
                                            .getAsJsonObject(
                                                    "beArtist");
                                    if (jsonArtist != null) {
                                        // The parsed Artist is stored on the playlist's own
                                        // MusicFile, and loadCoverImages then reloads the artwork
                                        // and avatar from it.
                                        musicFile.setBeArtist(
                                                new Gson().fromJson(
                                                        jsonArtist.toString(),
                                                        Artist.class));
                                    }
                                    loadCoverImages(musicFile);
                                }
                            }

                        }
                        // Runs for a null body too, turning empty fields into the placeholder.
                        refreshLabels();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The subscription goes into the inherited disposables collection only
                        // when that collection exists.
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }
                });
    }

    /**
     * Returns the player's proxy controller. loadCoverImages and onClick read the playlist through
     * it, while refreshData and the detail callback use PalmMusicPlayer's own playlist.
     */
    private PlayerController2 getPlaylistHolder() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    private void setupScrollListener() {
        // Any scroll calls checkVisibility(false) on the inherited track session when there is
        // one. The listener is replaced on each showMusicInfo and cleared in onDestroy.
        playInfoScrollView.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v,
                            int scrollX, int scrollY, int oldScrollX,
                            int oldScrollY) {
                        if (getTrackSession() != null) {
                            getTrackSession().checkVisibility(false);
                        }
                    }
                });
    }

    /**
     * Names come first from the structured artist and album objects, then from the plain string
     * fields.
     */
    private void bindTrackInfo(MusicFile track) {
        if (track == null || txtRecordLabel == null) return;
        if (isActivityGone()) return;

        // Prefer the downloaded copy of the track when there is one
        MusicFile dlTrack
                = DownloadCacheManager.getInstance().getMusic(track.getMusicID());
        if (dlTrack != null) track = dlTrack;
        if (track.getBeArtist() != null && !TextUtils
                .isEmpty(track.getBeArtist().getName())) {
            artistName = track.getBeArtist().getName();
        } else if (!TextUtils.isEmpty(track.getArtist())) {
            artistName = track.getArtist();
        }

        if (track.getBeAlbum() != null && track.getBeAlbum().getName() != null) {
            albumName = track.getBeAlbum().getName();
        } else if (!TextUtils.isEmpty(track.getAlbumt())) {
            albumName = track.getAlbumt();
        }
        // Only third-party tracks carry label and year on the file. Others clear both so the
        // previous track's values don't linger; refreshLabels then shows the placeholder until a
        // detail response fills them.
        if (track.isThirdPartMusic()) {
            recordLabel = track.getRecordLabel();
            releaseYear = track.getYear();
        } else {
            recordLabel = null;
            releaseYear = null;
        }
        refreshLabels();

        txtSongName.setText(track.getName());

        txtArtistName.setText(String
                .format(FormatUtils.getLocale(coverActivity), getResources().getString(R.string.artist_label),
                        artistName));
        txtAblumName.setText(String.format(FormatUtils.getLocale(coverActivity),
                getResources().getString(R.string.albums_label), albumName));

        // The arrow appears only when a structured artist exists, the same condition onClick
        // checks on the selected track before opening the artist screen; the album arrow below
        // works the same way.
        if (track.getBeArtist() != null) {
            txtArtistName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.detail_singer_arrows_no_skin, 0);
        } else {
            txtArtistName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    0, 0);
        }

        if (track.getBeAlbum() != null) {
            txtAblumName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.detail_singer_arrows_no_skin, 0);
        } else {
            txtAblumName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    0, 0);
        }

    }

    /**
     * Empty or null values are replaced in the fields themselves, so afterwards neither field is
     * empty. For example, a null releaseYear becomes "---" and the year label is formatted with
     * it.
     */
    private void refreshLabels() {
        if (TextUtils.isEmpty(recordLabel)) {
            recordLabel = placeholderText;
        }
        if (TextUtils.isEmpty(releaseYear)) {
            releaseYear = placeholderText;
        }
        txtRecordLabel.setText(String
                .format(FormatUtils.getLocale(coverActivity),
                        getResources().getString(R.string.record_label_lite),
                        recordLabel));
        txtYear.setText(String.format(FormatUtils.getLocale(coverActivity),
                getResources().getString(R.string.year_of_release_lite),
                releaseYear));
    }

    /**
     * If a playlist exists but nothing is selected, this returns before anything else. Otherwise
     * it clears detailsLoaded so the next refresh reloads, and refreshes only when visible is true.
     */
    public void onPlayerVisibilityChanged(boolean visible) {
        if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
            if (getPlaylistHolder().getPlaylist().getSelectedTrack() == null) {
                return;
            }
            detailsLoaded = false;
        }
        if (visible) {
            refreshData();
        }
    }

    /**
     * Clears detailsLoaded so the next refreshData binds again and, when external is false, may
     * fetch details.
     */
    public void setExternal(boolean external) {
        isExternal = external;
        detailsLoaded = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only TYPE_FM is copied from the arguments, and only when arguments were set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fmType = bundle.getString("TYPE_FM");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a MusicPlayerCoverActivity host; any other host throws
        // ClassCastException here.
        coverActivity = (MusicPlayerCoverActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is kept and reused; detach it from its old parent first
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_music_play_info, container, false);
            // Binding runs only on the first inflation; later calls reuse the same bound views.
            ButterKnife.bind(this, rootView);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast selects NestedScrollView's own listener overload, since a bare null would be
        // ambiguous with View's. Clearing it drops the anonymous listener that references this
        // fragment.
        if (playInfoScrollView != null) {
            playInfoScrollView.setOnScrollChangeListener(
                    (NestedScrollView.OnScrollChangeListener) null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        Item item = playlist != null ? playlist.getSelectedTrack() : null;
        // Only a Music item gets the music layout prepared here; the podcast layout and the real
        // data come from refreshData.
        if (item instanceof Music) {
            showMusicInfo();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();

        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        Item item = playlist != null ? playlist.getSelectedTrack() : null;
        // An empty selection or an ad leaves the view as it is, and a null albumImg means the
        // views are not bound yet.
        if (item == null || item instanceof BPAudioAdBean || albumImg == null
                || isActivityGone()) return;

        if (detailsLoaded) return;
        if (item instanceof Episode) {
            showPodcastInfo((Episode) item);
        } else if (item instanceof MusicFile) {
            MusicFile musicFile = ((MusicFile) item);
            // The order matters: showMusicInfo resets to defaults, then the cover and track calls
            // overwrite them. Swapping the order would blank the freshly bound data.
            showMusicInfo();
            loadCoverImages(musicFile);
            bindTrackInfo(musicFile);
            // Local files and external playback use only the data already on the file.
            if (!musicFile.isLocal() && !isExternal) {
                loadTrackDetails(musicFile.getMusicID());
            }
        }
    }

    @OnClick({R.id.imgArtistIcon, R.id.txtArtistName, R.id.imgAblum,
            R.id.txtAblumName, R.id.imgPlaylist, R.id.txtPlaylistName,
            R.id.txtShow, R.id.imgShowIcon})
    public void onClick(View v) {
        Playlist playlist = getPlaylistHolder().getPlaylist();

        // The rapid-click check comes before any other work, so a repeated tap does nothing.
        if (AppUtils.isRapidClick()) {
            return;
        }

        // Without a playlist no tap has any effect.
        if (playlist == null) return;

        Item item = playlist.getSelectedTrack();

        SourceEvtData data;
        switch (v.getId()) {
            case R.id.imgAblum:
            case R.id.txtAblumName:

                if (item instanceof MusicFile) {
                    MusicFile music = (MusicFile) item;

                    if (music.getBeAlbum() != null) {
                        // Builds a minimal Col holding only the album id as a string and type 5,
                        // then opens the collection page with it.
                        Col col = new Col();
                        col.setColID("" + music.getBeAlbum().getColID());
                        col.setColType(5);
                        DetailColActivity.startColPageSimple(coverActivity, col,
                                new SourceEvtData("Play_Home_L",
                                        "Play_Home_L"));
                    }
                }
                break;
            case R.id.imgArtistIcon:
            case R.id.txtArtistName:
                if (item instanceof MusicFile) {
                    MusicFile music = (MusicFile) item;

                    if (item != null && music.getBeArtist() != null) {
                        ArtistsDetailActivity
                                .launchAndTrack(coverActivity,
                                        "" + music.getBeArtist().getColID(),
                                        new SourceEvtData(
                                                "Play_Home_L",
                                                "Play_Home_L"));
                    }
                }
                break;
            case R.id.imgPlaylist:
            case R.id.txtPlaylistName:
                // Ads and an empty selection end the handler. Otherwise the item id is passed as
                // "musicID" to the playlist screen.
                if (item == null || item instanceof BPAudioAdBean) return;
                Intent it = new Intent(getContext(),
                        MusicPlayerPlaylistByIdActivity.class);
                Bundle b1 = new Bundle();
                b1.putString("musicID", item.getItemID());
                it.putExtras(b1);
                startActivity(it);
                break;
            case R.id.imgShowIcon:
            case R.id.txtShow:
                if (item instanceof Episode) {
                    data = new SourceEvtData();
                    data.setPlaySource("Play_Home_Recommend");
                    data.setVisitSource("Play_Home_Recommend");

                    Episode episode = (Episode) item;
                    // A missing show sends "0" as the show id.
                    String showID = episode.getBeShow() != null
                            ? episode.getBeShow().getShowID() : "0";
                    PodcastDetailActivity.start(coverActivity, showID, data);
                }
                break;
            default:
                break;
        }
    }

}
