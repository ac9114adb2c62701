/*
 * Hosts a song search screen. initContent first reads a cached Music list from preferences, then
 * attaches SearchLocalMusicFragment, adds the play bar and sends a visit event. Because the cache
 * is read before the fragment transaction runs, searchSongs is already set when the fragment is
 * attached, and the fragment can read it through getSearchSongs.
 */
package com.obrerel.ui.artist.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.Music;
import com.obrerel.ui.search.fragment.SearchLocalMusicFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.evl.tracking.EvlTracker;
import app.playbar.PlayBarFragment;
import prefs.PreferenceUtils;

public class SongSearchActivity extends TransBaseActivity {

    /**
     * Stays null when no cached JSON exists; getSearchSongs returns it as is.
     */
    private List<Music> searchSongs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_search);
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initContent() {
        // 加载缓存的歌曲列表
        loadCachedSongs();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment f = SearchLocalMusicFragment.newInstance(getSourceData(), 2);
        transaction.replace(R.id.song_search_replace_layout, f);
        transaction.commit();
        // Runs the search-fragment transaction at once instead of leaving it queued behind the
        // later play-bar commit.
        fm.executePendingTransactions();

        PlayBarFragment fragment = PlayBarFragment.newInstance(true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, fragment, "PlayCtrlBarFragment")
                .commit();

        // 埋点：搜索页面访问
        trackSearchVisit();
    }

    /**
     * Gson with a TypeToken rebuilds a List of Music from the stored JSON. An empty or missing
     * preference leaves searchSongs null.
     */
    private void loadCachedSongs() {
        String songsJson = PreferenceUtils.getString("search_artist_songs_music_list", null);
        if (!TextUtils.isEmpty(songsJson)) {
            searchSongs = new Gson().fromJson(songsJson, new TypeToken<List<Music>>() {
            }.getType());
        }


    }

    /**
     * Builds a visit event carrying the current network state and sends it through EvlTracker.
     */
    private void trackSearchVisit() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        EvlEvent event = EvlEventFactory.buildVisitEventWithData("ARTISTDETAIL_TAB_Songs_BUT_SEARCH_VISIT", evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    public List<Music> getSearchSongs() {
        return searchSongs;
    }


}
