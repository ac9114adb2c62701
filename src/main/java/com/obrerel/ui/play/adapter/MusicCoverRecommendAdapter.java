/*
 * Binds a list of Music rows for a recommendation list, where each row shows title, artist, album,
 * download state, an exclusive tag, a video button and a highlight when it is the player's
 * selected track. The constructor wires three refresh sources: a PlayingIndexTracker over the same
 * data list that redraws all rows when the playing index changes, a DownloadStatusNotifier
 * observer owned by the activity that redraws when a download event concerns a listed track, and
 * click handlers that play the whole list or open a row's video. convert reads the player,
 * download cache and download queue afresh for each bound row. The owner calls unregisterObserver
 * to end the tracker registration.
 */
package com.obrerel.ui.play.adapter;

import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galviza.obrerel.lite.R;

import java.util.List;

import skin.SkinManager;

public class MusicCoverRecommendAdapter extends TrackPointAdapter<Music> {

    /**
     * Created and registered in the constructor; unregisterObserver sets it to null, so a second
     * call skips the unregister.
     */
    private PlayingIndexTracker<Music> musicChangedReceive;

    /**
     * Resolved once from the activity so convert does not look colors up per row; textColor4_b is
     * the idle title color, and textColor6_b is the idle artist, album and divider color and the
     * video icon tint.
     */
    private int textColor4_b;
    private int textColor6_b;

    public MusicCoverRecommendAdapter(AppCompatActivity activity, List<Music> datas) {
        super(R.layout.item_music_cover_recommend, datas);

        textColor4_b = ContextCompat.getColor(activity, R.color.textColor4_b);
        textColor6_b = ContextCompat.getColor(activity, R.color.textColor6_b);

        // The tracker is given the same list the adapter shows, so the indexes it reports refer to
        // these rows; any change redraws every row, not only the old and new ones.
        musicChangedReceive = new PlayingIndexTracker<>(activity);
        musicChangedReceive.setItems(datas);
        musicChangedReceive.register();
        musicChangedReceive.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                notifyDataSetChanged();
            }
        });

        DownloadStatusNotifier.observe(
                activity, new Observer<DownloadStatus>() {
                    @Override
                    public void onChanged(DownloadStatus downloadResponse) {
                        // A status with no download file leaves isChange false and is ignored.
                        DownloadFile file = downloadResponse.getDownloadFile();

                        List<Music> datas = getData();
                        boolean isChange = false;
                        if (file != null) {
                            // Stops at the first row whose music ID equals the file's item ID; if
                            // none matches there is no redraw, so downloads of tracks outside this
                            // list do not refresh it.
                            for (int i = 0, len = getItemCount(); i < len; i++) {
                                Music music = datas.get(i);
                                if (music.getMusicID().equals(file.getItemID())) {
                                    isChange = true;
                                    break;
                                }
                            }
                        }
                        if (!isChange) {
                            return;
                        }
                        notifyDataSetChanged();
                    }
                });

        setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // An empty data list yields no files and the tap does nothing.
                        List<MusicFile> files = MusicFile.newMusicFiles(getData());
                        if (files.isEmpty()) {
                            return;
                        }
                        SourceEvtData evtData =
                                new SourceEvtData("Play_Home_L_RS", "Play_Home_L", null, null);
                        List<MusicFile> playList = MusicFile.newMusicFiles(getData());

                        PlayParamBean param = new PlayParamBean();
                        // Playback starts at the tapped row's position in the whole list.
                        param.setSelected(position);
                        param.setTrackListType(0);
                        param.setSourceEvtData(evtData);
                        param.setOkResultHandler(-1);
                        param.setOnlyForPremiumHanlder(0);
                        param.setTriggerAd(true);
                        // The whole data list is sent as the playlist with the tapped position
                        // selected, so the player holds every recommended track, not just the
                        // tapped one.
                        PalmMusicPlayer.getInstance().playWithParams(playList, param);
                    }
                });

        setOnItemChildClickListener(
                new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        int id = view.getId();
                        // Only the video button is registered as a child click view in
                        // addChildListener, so other ids never reach this handler.
                        if (id == R.id.iv_video) {
                            // A position past the end of the current data returns without action
                            // instead of throwing.
                            if (position >= getData().size()) {
                                return;
                            }
                            Music music = getData().get(position);
                            // Rows without a video do nothing here; convert also hides the button
                            // for them.
                            if (music.getVideo() != null) {
                                NavigationUtils.openVideoDetail(
                                        getContext(),
                                        music.getVideo().getVideoSource(),
                                        music.getVideo().getVideoID(),
                                        false,
                                        null);
                            }
                        }
                    }
                });

        addChildListener();
    }

    /**
     * Without this registration the child click listener set in the constructor is never called
     * for the video button.
     */
    private void addChildListener() {
        addChildClickViewIds(R.id.iv_video);
    }

    /**
     * The download observer was registered with the activity as its owner and is not touched here;
     * only the tracker and the base adapter's visibility tracker are released.
     */
    public void unregisterObserver() {

        if (musicChangedReceive != null) {
            musicChangedReceive.unregister();
            musicChangedReceive = null;
        }
        if (mVisibilityTracker != null) {
            mVisibilityTracker.release();
        }
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Music item) {
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);

        TextView listMusicName = (TextView) helper.getViewOrNull(R.id.list_music_name);
        TextView listArtistName = (TextView) helper.getViewOrNull(R.id.list_artist_name);
        TextView tvMiddleDivide = (TextView) helper.getViewOrNull(R.id.tv_middle_divide);
        TextView listAlbumName = (TextView) helper.getViewOrNull(R.id.list_album_name);
        ImageView ivDownloadIcon = (ImageView) helper.getViewOrNull(R.id.list_dl_icon);
        ProgressBar progress = (ProgressBar) helper.getViewOrNull(R.id.progressbar_downloading);

        ImageView ivVideo = (ImageView) helper.getViewOrNull(R.id.iv_video);
        View markView = helper.getViewOrNull(R.id.mark_view);
        SkinManager.getInstance().setBackgroundColor(markView, SkinAttribute.imgColor2);

        // The video icon gets the idle secondary color on every row, highlighted or not.
        SkinManager.getInstance().setImageTint(ivVideo, textColor6_b);

        // Only the title is forced to right-to-left; in left-to-right contexts its direction is
        // left as the layout set it.
        if (AppUtils2.isRtl(getContext())) {
            listMusicName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        MusicTagUtils.applyTagType(helper.getView(R.id.downloadTagView), item);

        // A cached MusicFile marks the track as known to the download manager and carries its
        // download data; otherwise one built from the item supplies only the display fields.
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
        boolean isInDownloadManager = musicFile != null;
        if (!isInDownloadManager) {
            musicFile = MusicFile.newMusicFile(item);
        }
        // Check whether the track is in downloading queue
        if (DownloadManager.getInstance()
                .isInQueue(musicFile.getMusicID(), "MUSIC")) {
            // A queued track shows the spinner and hides the icon, which takes precedence over any
            // cached download status.
            progress.setVisibility(View.VISIBLE);
            ivDownloadIcon.setVisibility(View.GONE);
        } else {
            if (isInDownloadManager) {
                progress.setVisibility(View.GONE);
                ivDownloadIcon.setVisibility(View.VISIBLE);
                int status =
                        DownloadStatusHelper.getDownloadStatus(
                                musicFile.getMusicID(), "MUSIC");
                // The status value picks the icon image; value 1 hides the icon, value 5 also
                // tints the drawable with the skin's image color, and any value not listed leaves
                // the icon visible with whatever image it last had.
                switch (status) {
                    case 1:
                        ivDownloadIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        ivDownloadIcon.setImageResource(R.drawable.btn_list_other_song);
                        break;
                    case 3:
                        ivDownloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                        break;
                    case 4:
                        ivDownloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                        break;
                    case 5:
                        ivDownloadIcon.setImageResource(R.drawable.icon_edit_chose_p);
                        ivDownloadIcon
                                .getDrawable()
                                .setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                        break;
                }
            } else {
                // A track unknown to the download manager shows neither spinner nor icon.
                progress.setVisibility(View.GONE);
                ivDownloadIcon.setVisibility(View.GONE);
            }
        }

        CommonTagView exclTagView = helper.getViewOrNull(R.id.exclTagView);
        // Only the exact string T shows the exclusive tag; null or any other value hides it.
        if ("T".equals(musicFile.getExclusion())) {
            exclTagView.setVisibility(View.VISIBLE);
            exclTagView.setTagType(2);
        } else {
            exclTagView.setVisibility(View.GONE);
        }

        String musicName = musicFile.getName();
        // Names may carry HTML markup, so they are parsed with Html.fromHtml; a null title becomes
        // empty text.
        listMusicName.setText(musicName == null ? "" : Html.fromHtml(musicFile.getName()));
        // Artist text falls back in order: the linked artist object's name, then the plain artist
        // string, then the unknown label; the album below follows the same chain.
        if (musicFile.getBeArtist() != null && !TextUtils.isEmpty(musicFile.getBeArtist().getName())) {
            listArtistName.setText(Html.fromHtml(musicFile.getBeArtist().getName()));
        } else if (!TextUtils.isEmpty(musicFile.getArtist())) {
            listArtistName.setText(musicFile.getArtist());
        } else {
            listArtistName.setText(getContext().getString(R.string.unknown));
        }
        if (musicFile.getBeAlbum() != null && !TextUtils.isEmpty(musicFile.getBeAlbum().getName())) {
            listAlbumName.setText(Html.fromHtml(musicFile.getBeAlbum().getName()));
        } else if (!TextUtils.isEmpty(musicFile.getAlbumt())) {
            listAlbumName.setText(musicFile.getAlbumt());
        } else {
            listAlbumName.setText(R.string.unknown);
        }
        // The button appears only when the track has a video, matching the null check in the child
        // click handler.
        ivVideo.setVisibility(musicFile.getVideo() != null ? View.VISIBLE : View.GONE);

        // set UI for the playing music
        Item selectedTrack = null;
        if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
            selectedTrack = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
        }
        // Holds the selected track's item ID, or is empty when there is no playlist or no selected
        // track; an empty value never matches, so then no row is highlighted.
        String artistId = selectedTrack != null ? selectedTrack.getItemID() : "";
        // Because rows are recycled, both branches set the mark and all four text colors: the
        // match gets a visible mark and the skin's primary text color, others get an invisible
        // mark that keeps its space, and the idle colors.
        if (!TextUtils.isEmpty(artistId) && artistId.equals(musicFile.getMusicID())) {
            markView.setVisibility(View.VISIBLE);
            SkinManager.getInstance().setTextColor2(listMusicName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(listArtistName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvMiddleDivide, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(listAlbumName, SkinAttribute.textColor1);
        } else {
            markView.setVisibility(View.INVISIBLE);
            SkinManager.getInstance().setTextColor2(listMusicName, textColor4_b);
            SkinManager.getInstance().setTextColor2(listArtistName, textColor6_b);
            SkinManager.getInstance().setTextColor2(tvMiddleDivide, textColor6_b);
            SkinManager.getInstance().setTextColor2(listAlbumName, textColor6_b);
        }
    }
}
