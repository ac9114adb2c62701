/*
 * Ordered queue of Items with a selected index and a play mode. In shuffle mode, playlist holds
 * the shuffled play order and sourcePlaylist the unshuffled order. Adds and removals are mirrored
 * into sourcePlaylist while shuffle is on, so leaving shuffle can restore that order. Navigation
 * also uses AudioAdManager's state: a pending audio ad is returned as the selected track, and
 * selectNext, selectPrev and clearList clear it. The package-private add and remove methods shift
 * selected so it keeps pointing at the same track, then clamp it into range.
 */
package com.obrerel.biz.media;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Item;

import app.ads.AudioAdManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Playlist implements Serializable{
    private static final long serialVersionUID = 1;

    /**
     * setPlayMode with saveNow false maps any value above PLAY_MODE_SINGLE to PLAY_MODE_LOOP.
     */
    public static final int PLAY_MODE_LOOP = 0;
    public static final int PLAY_MODE_SHUFFLE = 1;
    public static final int PLAY_MODE_ORDER = 2;
    public static final int PLAY_MODE_SINGLE = 3;

    public static final int TRACKS_LIST_FM = -1;
    public static final int TRACKS_LIST_TRACKS = 1;
    public static final int TRACKS_LIST_OTHER = 0;
    public static final int TRACKS_LIST_FAVORITE = 2;
    public static final int TRACKS_LIST_HISTORY = 3;
    public static final int TRACKS_LIST_LIB_ARTIST = 4;
    public static final int TRACKS_LIST_LIB_ALBUM = 5;
    public static final int TRACKS_LIST_Col  = 6;
    public static final int TRACKS_LIST_Extern = 7;
    public static final int TRACKS_LIST_NONE = -99;
    public static final int TRACKS_LIST_LIB_SEARCH_ARTIST = 8;
    public static final int TRACKS_LIST_LIB_SEARCH_ALBUM = 9;

    /**
     * The order tracks actually play in; in shuffle mode this is the shuffled order.
     */
    private final ArrayList<Item> playlist;
    /**
     * Filled only while shuffle is on; setPlayMode empties it when leaving shuffle.
     */
    private final ArrayList<Item> sourcePlaylist;
    private String colID;
    /**
     * -1 means nothing is selected.
     */
    private int selected = -1;
    private int playMode;
    private int trackListType;
    private boolean isPlayFm;
    private SourceEvtData sourceEvtData;
    public int size() {
        return playlist.size();
    }

    /**
     * Has no bounds check; selectNext and selectPrev wrap the result themselves.
     */
    private void moveSelection(boolean next) {
        if (next)
            selected++;
        else
            selected--;
    }

    public boolean isEmpty() {
        return playlist.size() == 0;
    }

    /**
     * Null items are ignored. In shuffle mode the item goes to the end of both lists.
     */
    private void appendItem(Item item) {
        if (item == null) {
            return;
        }
        playlist.add(item);
        if (playMode == Playlist.PLAY_MODE_SHUFFLE) {
            sourcePlaylist.add(item);
        }
    }

    /**
     * 添加整个列表
     */
    public void addPlayListAddAll(List<? extends Item> list) {
        // In shuffle mode the new items are appended unshuffled, at the end of the play order.
        if(playlist!=null && list!=null){
            boolean replace = playlist.isEmpty();
            playlist.addAll(list);
            // In shuffle mode the unshuffled copy is reset to exactly the given list when the queue
            // was emptied first, and otherwise gets the appended tracks too.
            if (playMode == Playlist.PLAY_MODE_SHUFFLE) {
                if (replace) {
                    sourcePlaylist.clear();
                }
                sourcePlaylist.addAll(list);
            }
        }
    }

    /**
     * Appends list and returns where curIndex's item ended up. In shuffle mode a copy of list is
     * shuffled and sourcePlaylist gets list in its given order. The returned index is counted
     * within list, not within the whole queue: [A,B,C] with curIndex 1 (B) shuffled to [C,A,B]
     * returns 2. indexOf matches by equals, so a duplicate item gives its first position. Outside
     * shuffle, curIndex comes back unchanged.
     */
    public int addTracksList(List<? extends Item> list, int curIndex) {
        if (list == null)
            return curIndex;

        if (playMode == Playlist.PLAY_MODE_SHUFFLE) {
            List<Item> newList= new ArrayList<Item>(list);
            Item curItem = null;
            if (curIndex >= 0 && curIndex < list.size()) {
                curItem = list.get(curIndex);
            }
            Collections.shuffle(newList);
            if (curItem != null) {
                curIndex = newList.indexOf(curItem);
            }

            try {
                sourcePlaylist.addAll(list);
            } catch (Exception e) {
            }
            list = newList;
        }

        if (playlist != null) {
            try {
                playlist.addAll(list);
            } catch (Exception e) {
            }

        }

        return curIndex;
    }

    /**
     * With cleanExist, both lists are replaced only in shuffle mode; otherwise sourcePlaylist is
     * left as it was. Without cleanExist, this is an append with -1, so no item is tracked.
     */
    public void addTracksList(List<? extends Item> list, boolean cleanExist) {
        if (cleanExist) {

            if (playMode == Playlist.PLAY_MODE_SHUFFLE && sourcePlaylist != null) {
                sourcePlaylist.clear();
                sourcePlaylist.addAll(list);
            }
            if(playlist != null) {
                playlist.clear();
                playlist.addAll(list);
            }
        } else
            addTracksList(list, -1);
    }

    /**
     * Also disables and drops any audio ad, clears the selection to -1 and forgets colID.
     */
    public void clearList() {
        AudioAdManager.getInstance().setEnabled(false);
        AudioAdManager.getInstance().setAudioAd(null);
        try {
            playlist.clear();
        } catch (Exception e) {
        }
        sourcePlaylist.clear();
        selected = -1;
        colID = null;
    }

    public ArrayList<Item> getItemList() {
        return playlist;
    }

    public int getPlayListType() {
        return trackListType;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Writes selected as a side effect: an empty queue gives -1, and -1 on a non-empty queue
     * becomes 0. Other out-of-range values pass through, which is why getSelectedTrack checks the
     * size.
     */
    public int getSelectedIndex() {
        if (isEmpty())
            selected = -1;
        if (selected == -1 && !isEmpty())
            selected = 0;
        return selected;
    }

    public Item getSelectedTrack() {
        // A pending audio ad wins over the queue.
        Item audioAd = AudioAdManager.getInstance().getAudioAd();
        if (audioAd != null) {
            return audioAd;
        }
        if (isEmpty()) {
            return null;
        }
        int index = getSelectedIndex();
        if (playlist == null || playlist.size() <= index) {
            return null;
        }
        try {
            return playlist.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public SourceEvtData getSourceEvtData() {return sourceEvtData;}

    public ArrayList<Item> getSourcePlaylist() {
        return sourcePlaylist;
    }

    /**
     * 判断list是定制列表
     *
     */
    public static boolean isLibraryList(int TracksListType) {
        // True only for types 1, 4, 5, 8 and 9; FM, favorites, history, other, collection,
        // external and none are false.
        return TracksListType == TRACKS_LIST_TRACKS
                || TracksListType == TRACKS_LIST_LIB_ARTIST
                || TracksListType == TRACKS_LIST_LIB_ALBUM
                || TracksListType ==TRACKS_LIST_LIB_SEARCH_ARTIST
                || TracksListType ==TRACKS_LIST_LIB_SEARCH_ALBUM;
    }

    public boolean isLocalPlaylist() {
        return isLibraryList(this.trackListType);
    }

    public boolean isPlayFm() {
        return isPlayFm;
    }

    /**
     * pos may equal the size, which appends. A selection at or after pos moves up one, so
     * inserting at 1 with selected 2 gives 3. After the clamps, an empty queue with selected -1
     * ends with 0. In shuffle mode the item goes into sourcePlaylist at the same pos only when pos
     * is within that list.
     */
    boolean addItem(int pos, Item item) {
        if (playlist == null || pos > playlist.size()) {
            return false;
        }
        playlist.add(pos, item);
        if (playMode == Playlist.PLAY_MODE_SHUFFLE && sourcePlaylist != null && pos <= sourcePlaylist.size()) {
            sourcePlaylist.add(pos, item);
        }
        if (selected >= pos) {
            selected++;
        }
        if (selected < 0)
            selected = 0;
        if (selected >= playlist.size())
            selected = playlist.size() - 1;
        return true;
    }

    /**
     * Removing the selected track keeps the same index, which now points at the next track.
     * Removing the last remaining item ends with selected -1: it is clamped to 0, then to size -
     * 1. sourcePlaylist removes the first equal item.
     */
    boolean removeItem(int pos) {
        if (playlist == null || playlist.size() <= pos) {
            return false;
        }
        Item removed = playlist.remove(pos);
        if (playMode == Playlist.PLAY_MODE_SHUFFLE && sourcePlaylist != null) {
            sourcePlaylist.remove(removed);
        }
        if (selected > pos) {
            selected--;
        }
        if (selected < 0)
            selected = 0;
        if (selected >= playlist.size())
            selected = playlist.size() - 1;
        return true;
    }

    /**
     * Removes every item with this id and returns the id once per removal; a null id returns an
     * empty list. index is the 1-based position of the current item in the shrinking list.
     * Removing B from [A,B,C] with C selected (2) gives index 2, so selected drops to 1, still C.
     * Every item's id must be non-null.
     */
    List<String> removeItem(String id) {
        List<String> ids = new ArrayList<String>();
        if(id != null) {
            int index = 0;
            Iterator<Item> iterator = playlist.iterator();
            while (iterator.hasNext()){
                Item temp = iterator.next();
                index++;
                if(temp.getItemID().equals(id)){
                    iterator.remove();
                    if (playMode == Playlist.PLAY_MODE_SHUFFLE) {
                        sourcePlaylist.remove(temp);
                    }
                    if (selected >= index) {
                        selected--;
                    }
                    index--;
                    ids.add(id);
                }
            }
            if (selected >= playlist.size())
                selected = playlist.size() - 1;
        }
        return ids;
    }

    /**
     * Each item must be non-null; its ids are collected in list order.
     */
    List<String> removeItemList(List<? extends Item> list) {
        List<String> ids = new ArrayList<String>();

        for (Item item : list) {
            ids.addAll(removeItem(item.getItemID()));
        }
        return ids;
    }

    /**
     * Out-of-range positions are ignored, leaving the selection unchanged.
     */
    public void select(int pos) {
        if (isEmpty())
            return;
        if (pos >= 0 && pos < playlist.size())
            selected = pos;
    }

    /**
     * A null item selects index 0, which does nothing on an empty queue. Matching is by item id
     * and takes the first match; when no item matches, the selection stays.
     */
    public void select(Item item) {

        if(item == null || playlist.size() == 0){
            select(0);
            return;
        }
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getItemID().equals(item.getItemID())) {
                select(i);
                return;
            }
        }

    }

    /**
     * 选择下一个
     */
    public void selectNext(boolean isauto) {
        // with a pending audio ad, only a manual switch while the ad is enabled moves on
        if ((AudioAdManager.getInstance().getAudioAd() == null
                || AudioAdManager.getInstance().isEnabled() && !isauto) && !isEmpty()) {
            // Wraps modulo the size: with 4 items, 3 goes to 0, and -1 goes to 0.
            moveSelection(true);
            selected %= playlist.size();
        }
        // The ad is dropped and disabled whether or not the selection moved.
        AudioAdManager.getInstance().setAudioAd(null);
        AudioAdManager.getInstance().setEnabled(false);
    }

    /**
     * item must be non-null. When an item with the same id exists, the new instance replaces it at
     * the same index in both lists and is selected. Otherwise it is appended and the last index is
     * selected.
     */
    public void selectOrAdd(Item item) {
        for (int i = 0; i < playlist.size(); i++) {
            if ((playlist.get(i).getItemID()).equals((item.getItemID()))) {
                Item localItem = playlist.remove(i);
                playlist.add(i, item);
                if (playMode == Playlist.PLAY_MODE_SHUFFLE) {
                    int spIndex = sourcePlaylist.indexOf(localItem);
                    if (spIndex >= 0) {
                        sourcePlaylist.remove(localItem);
                        sourcePlaylist.add(spIndex, item);
                    }
                }
                select(i);
                return;
            }
        }
        appendItem(item);
        select(playlist.size() - 1);
    }

    /**
     * 选择上一个
     */
    public void selectPrev() {
        // with a pending audio ad, only a disabled ad lets the selection move back
        if ((AudioAdManager.getInstance().getAudioAd() == null
                || !AudioAdManager.getInstance().isEnabled()) && !isEmpty()) {
            // Wraps 0 back to the last index.
            moveSelection(false);
            if (selected < 0)
                selected = playlist.size() - 1;
        }
        AudioAdManager.getInstance().setAudioAd(null);
        // Unlike selectNext, this leaves the ad flag enabled.
        AudioAdManager.getInstance().setEnabled(true);
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public String getColID() {
        return colID;
    }

    public void setPlayFm(boolean isPlayFm) {
        this.isPlayFm = isPlayFm;
    }

    public void setPlayListType(int listType) {
        this.trackListType = listType;
    }

    /**
     * With saveNow the mode is stored as given, with no mapping and no reordering.
     */
    public void setPlayMode(int mode, boolean saveNow) {

        if (saveNow) {
            playMode = mode;
            return;
        }

        // default mode
        if (mode > PLAY_MODE_SINGLE)
            mode = PLAY_MODE_LOOP;

        // Switching between two non-shuffle modes only stores the new mode. Entering shuffle
        // snapshots the order into sourcePlaylist and shuffles in place, and shuffle to shuffle
        // reshuffles without a new snapshot. After either change the selection is found again by
        // item id; with no match, the old index stays.
        if (mode == PLAY_MODE_SHUFFLE || playMode == PLAY_MODE_SHUFFLE) {
            Item selectedMusic = null;
            if (selected >= 0 && selected < playlist.size()) {
                selectedMusic = playlist.get(selected);
            }
            if (mode == PLAY_MODE_SHUFFLE) { // 随机
                //保存原始列表

                if (playMode != PLAY_MODE_SHUFFLE) {
                    sourcePlaylist.clear();
                    sourcePlaylist.addAll(playlist);
                }
                // 随机
                Collections.shuffle(playlist);
            } else {
                // 将原始列表的数据重新互相原始列表
                playlist.clear();
                // The queue becomes exactly sourcePlaylist's content, and sourcePlaylist is then
                // emptied.
                playlist.addAll(sourcePlaylist);
                sourcePlaylist.clear();
            }
            int i = 0;
            for (Item music : playlist) {
                if (selectedMusic != null && selectedMusic.getItemID().equals(music.getItemID())) {
                    selected = i;
                    break;
                }
                i++;
            }
        }

        playMode = mode;

    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Starts empty, with selected -1 and mode 0 (PLAY_MODE_LOOP).
     */
    public Playlist() {
        playlist = new ArrayList<Item>();
        sourcePlaylist = new ArrayList<Item>();
    }

    /**
     * musicList is copied. In shuffle mode sourcePlaylist starts as a copy of musicList too, so
     * leaving shuffle keeps the tracks, and pos is stored without a range check.
     */
    public Playlist(List<? extends Item> musicList, int pos, int playMode, int playListType) {
        playlist = new ArrayList<Item>(musicList);
        sourcePlaylist = playMode == PLAY_MODE_SHUFFLE ? new ArrayList<Item>(musicList) : new ArrayList<Item>();
        selected = pos;
        this.playMode = playMode;
        this.trackListType = playListType;
    }

}
