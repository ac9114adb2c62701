/*
 * Binds recommended songs into list rows on the lock-screen recommendation screen and turns taps
 * into playback actions. Tapping a row plays the whole adapter list through PalmMusicPlayer,
 * starting at that row and tagged with a "LockScreen" source. Tapping the play-next view first
 * checks that the song is playable, then inserts it into the player's current queue right after
 * the selected track, and then closes the activity. Both listeners are registered once in the
 * constructor. convert fills in the cover, the title and an artist-album line, and binds
 * click-tracking events to the row and to the play-next view.
 */
package com.obrerel.ui.lock.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.event.EvlManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayChecker;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.lock.LockRecommendActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.List;

public class LockRecommendAdapter extends TrackPointAdapter<Music> {
    LockRecommendActivity activity;
    /**
     * Resolved once in the constructor and passed to every cover load as the placeholder
     * background color.
     */
    int defaultBgColor;

    public LockRecommendAdapter(LockRecommendActivity activity, List<Music> data) {
        super(R.layout.lock_you_may_also_lick_item, data);
        this.activity = activity;
        defaultBgColor = activity.getResources().getColor(R.color.imgColor10_b,null);
        // Registering txtPlayNext as a child-click view routes its taps to onItemChildClick
        // instead of the row's item click.
        addChildClickViewIds(R.id.txtPlayNext);

        setListener();
    }

    private void setListener() {
        this.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                                            SourceEvtData sourceEvtData = new SourceEvtData();
                                            sourceEvtData.setPlaySource("LockScreen");

                                            PlayParamBean params = new PlayParamBean();
                                            // The tapped position becomes the start index, while
                                            // the entire data list, converted below, becomes the
                                            // new queue.
                                            params.setSelected(position);
                                            params.setTrackListType(0);
                                            params.setSourceEvtData(sourceEvtData);
                                            params.setOkResultHandler(-1);
                                            params.setOnlyForPremiumHanlder(-1);
                                            params.setTriggerAd(false);
                                            PalmMusicPlayer.getInstance().playWithParams(MusicFile.newMusicFiles(getData()),params);

                                            EvlEvent evlEvent = EvlEventFactory.buildClickEvent("LOCKSCREENSONGS_CLICK");
                                            EvlManager.getInstance().dispatchEvent(evlEvent);
                                        }
                                    }
        );

        this.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every branch below either starts an activity or finishes this one, so nothing
                // runs once the activity is destroyed.
                if (ImageLoader.isContextDestroyed(activity)) {
                    return;
                }
                Playlist list = PalmMusicPlayer.getInstance().getPlaylist();
                List playList = list.getItemList();
                //如果添加列表中有歌曲，则fm不让进入,只有在正在播放fm时才作出判断
                if (playList.size() > 0 && FavoriteFmHelper.isFmPlaying()) {
                    ToastUtils.showToastResId(R.string.can_not_add_to_queue_enjoy_private_fm);
                    return;
                }
                MusicFile musicFile = MusicFile.newMusicFile(getItem(position));
                musicFile.setRefrenceCol(null);
                int checkOk = PlayChecker.checkItemPlayable(musicFile, 3);
                // Checker results: 0 queues the song, -2 shows the subscription popup, -1 only
                // opens the player screen, and any other value shows the login dialog.
                if (checkOk == 0) {
                    // A library-type list has its type reset to 0 before it is edited.
                    if (Playlist.isLibraryList(list.getPlayListType()))
                        list.setPlayListType(0);

                    // Example: with 5 queued songs and selected index 4, 5 <= 5 so the song is
                    // appended; with selected index 1 it goes in at index 2, directly after the
                    // current track.
                    if (playList.size() <= list.getSelected() + 1) {
                        playList.add(musicFile);//当播放队列是列表最后一首歌时，将要添加的歌曲移动到播放列表末尾
                    } else {
                        playList.add((list.getSelected() + 1), musicFile);
                    }
                    // The edited queue is saved only when a trending cache exists.
                    if (ItemCache.getInstance().getTrendingCache() != null) {
                        ItemCache.getInstance().getTrendingCache().savePlaylist(list);
                    }
                    ToastUtils.showToastResId(R.string.added_to_queue);
                    MusicPlayerCoverActivity.start(activity);
                } else if (checkOk == -2) {
                    DialogHelper.showSubscriptionPopupDefault(activity, 1, 0, musicFile);
                } else if (checkOk == -1) {
                    MusicPlayerCoverActivity.start(activity);
                } else {
                    LoginDialogHelper.showLoginDialog(activity);
                }
                // Reached on every checker result, so the lock screen closes after any play-next
                // tap that passes the two early returns.
                activity.finish();
            }
        });

    }

    @Override
    protected void convert(BaseViewHolderEx holder, Music item) {
        super.convert(holder, item);


        // Binds the same event name that onItemClick also dispatches, this time to the row view
        // through EvlTracker.
        EvlEvent evlEvent = EvlEventFactory.buildClickEvent("LOCKSCREENSONGS_CLICK");
        EvlTracker.getInstance().bindClickEvent(holder.itemView(), evlEvent);

        EvlEvent evlEvent1 = EvlEventFactory.buildClickEvent("LOCKSCREENPLAYNEXT_CLICK");
        EvlTracker.getInstance().bindClickEvent(holder.getView(R.id.txtPlayNext), evlEvent1);

        ImageView imgCover = holder.getView(R.id.imgCover);
        TextView txtSongName = holder.getView(R.id.txtSongName);
        TextView txtDesc = holder.getView(R.id.txtDesc);

        ImageLoader.loadImageWithResource(imgCover,ItemCache.getInstance().buildMediaUrl(item.getAlbumCover("_120_120.")),R.drawable.img_cover_default,defaultBgColor);


        txtSongName.setText(item.getName());

        // Example: artist "A" with a null album gives "A-" followed by the unknown string; an
        // empty artist with album "B" gives the unknown string, then "-B".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(item.getArtist())) {
            sb.append(item.getArtist());
        } else {
            sb.append(getContext().getString(R.string.unknown));
        }
        sb.append("-");
        if (item.getBeAlbum() != null && !TextUtils.isEmpty(item.getBeAlbum().getName())) {
            sb.append(item.getBeAlbum().getName());
        } else {
            sb.append(getContext().getString(R.string.unknown));
        }
        txtDesc.setText(sb);
    }
}
