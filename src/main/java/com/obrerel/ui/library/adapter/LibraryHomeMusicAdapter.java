/*
 * Lists MusicFile tracks with a zero-prefixed number and highlights the one now playing. A
 * PlayingIndexTracker, registered in the constructor, redraws the whole list whenever the playing
 * index changes, and listening stops only when unRegisterReceiver is called. Each bind decides
 * whether its row is playing by comparing the item ID with the tracker's selected ID, or with the
 * player's selected track when the tracker has none.
 */
package com.obrerel.ui.library.adapter;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class LibraryHomeMusicAdapter extends BaseCommonAdapter<MusicFile> {

    private PlayingIndexTracker<MusicFile> musicChangeReceiver;

    public LibraryHomeMusicAdapter() {
        super(R.layout.view_library_home_music_item);
        this.musicChangeReceiver = new PlayingIndexTracker<>();
        // The tracker stays registered until unRegisterReceiver, so every index change until then
        // triggers a full redraw.
        this.musicChangeReceiver.register();
        this.musicChangeReceiver.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null when the player has no playlist, or when its selected track is null or not a
     * MusicFile.
     */
    private String getCurrentPlayingMusicID() {
        Item song = null;
        String currentMusicID = null;
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        if (null != playlist) {
            song = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
        }
        if (song instanceof MusicFile) {
            currentMusicID = song.getItemID();
        }
        return currentMusicID;
    }

    public void unRegisterReceiver() {
        if (musicChangeReceiver != null) {
            musicChangeReceiver.unregister();
        }
    }

    @Override
    protected void convert(BaseViewHolderEx holder, MusicFile item) {
        TextView tv_order = holder.getViewOrNull(R.id.tv_order);
        TextView tv_music_name = holder.getViewOrNull(R.id.tv_music_name);
        ImageView iv_playing_wave = holder.getViewOrNull(R.id.iv_playing_wave);
        // Views from getViewOrNull are used without null checks, so the item layout must contain
        // all three IDs.
        iv_playing_wave.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        // Puts "0" before the one-based position: row 0 shows "01" and row 9 shows "010".
        tv_order.setText("0" + (holder.layoutPosition()+1));
        tv_music_name.setText(item.getName());

        boolean playing = false;

        String selectedItemId = musicChangeReceiver.getSelectedItemId();
        // The tracker's ID wins. The player lookup is only a fallback for when the tracker has no
        // ID yet.
        if (TextUtils.isEmpty(selectedItemId)) {
            selectedItemId = getCurrentPlayingMusicID();
        }
        playing = !TextUtils.isEmpty(selectedItemId) && selectedItemId.equals(item.getItemID());

        if (playing) {
            tv_order.setTextColor(SkinAttribute.textColor1);
            tv_music_name.setTextColor(SkinAttribute.textColor1);
            iv_playing_wave.setVisibility(View.VISIBLE);
        } else {
            tv_order.setTextColor(SkinAttribute.textColor4);
            tv_music_name.setTextColor(SkinAttribute.textColor4);
            iv_playing_wave.setVisibility(View.GONE);
        }

    }
}
