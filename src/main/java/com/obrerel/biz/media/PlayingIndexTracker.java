/*
 * Tracks where the player's selected track sits in a caller-supplied list and reports that
 * position to an OnIndexChangedListener. register subscribes to the playing-changed event on
 * LiveEventBus and computes the index at once. Every event, whatever its payload, recomputes the
 * index from PalmMusicPlayer's playlist. setItems does not recompute, so the index catches up only
 * at the next register or event. unregister removes the observer.
 */
package com.obrerel.biz.media;

import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

public class PlayingIndexTracker<T extends Item>  {


    private String selectedItemId;
    private int selectedIndex = -1;
    private OnIndexChangedListener listener;
    private List<T> items;

    public PlayingIndexTracker(ContextWrapper wrapper) {

    }

    private void updateSelectedIndex(){
        Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();

        Item selectedTrack = playlist != null ? playlist.getSelectedTrack() : null;
        // Audio ads and an empty selection map to an empty ID, which leaves selectedIndex at -1;
        // otherwise the first item with an equal getItemID wins.
        selectedItemId = selectedTrack == null || selectedTrack instanceof BPAudioAdBean ? "" : selectedTrack.getItemID();


        selectedIndex = -1;
        if (items == null || TextUtils.isEmpty(selectedItemId)) return;

        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);

            if (selectedItemId.equals(item.getItemID())){
                selectedIndex = i;
                break;
            }

        }
    }

    public String getSelectedItemId() {
        return selectedItemId;
    }

    Observer<String> playingObserver;
    public void register(){
        if (playingObserver == null){
            playingObserver = new Observer<String>() {

                @Override
                public void onChanged(String itemId) {
                    updateSelectedIndex();
                    if (listener != null){
                        listener.onIndexChanged(selectedIndex);
                    }
                }
            };
        }
        // observeForever binds the observer to no lifecycle, so it keeps firing until unregister
        // removes it.
        LiveEventBus.get("playing.music.changed.action", String.class).observeForever(playingObserver);
        updateSelectedIndex();
    }

    public void setListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void unregister(){
        if (playingObserver != null){
            LiveEventBus.get("playing.music.changed.action", String.class).removeObserver(playingObserver);
        }
    }

    public PlayingIndexTracker() {

    }

}
