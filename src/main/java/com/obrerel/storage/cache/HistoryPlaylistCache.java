/*
 * Keeps a most-recent-first list of played MusicFile entries, loaded at construction from the
 * "history_play_record" store through PlaylistCache2. Adds and removals are posted as
 * BackgroundExecutor write tasks. An add works on a copy from getHistory and then publishes that
 * copy as the new history, while removals change the live list. Removals also delete stored ids
 * and post "history.music.changed.action". The list is capped at 100 entries by evicting from the
 * tail before each insert.
 */
package com.obrerel.storage.cache;

import app.manager.BackgroundExecutor;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HistoryPlaylistCache {
    /**
     * Index 0 is the most recent entry, matching the "desc" order used by loadRecords.
     */
    private LinkedList<MusicFile> history;

    public HistoryPlaylistCache() {
        history = loadRecords();
        // Gson returns null for empty or null JSON, so a missing store yields an empty list.
        if(history == null) history = new LinkedList<>();
    }

    private void deleteRecordIds(String... ids) {
        PlaylistCache2.getInstance().deleteByItemIds("history_play_record", ids);
    }

    // check to see if the new record is a duplicate of existing ones, delete the old if necessary,
    // then persist the record and put into the in-memory "history" queue
    private void insertRecord(MusicFile mf, LinkedList<MusicFile> origins){
        if(mf == null || origins == null) return;
        // Example: with 100 entries, one is evicted, leaving 99, and addFirst brings the count
        // back to 100. Each evicted id is also deleted from the store.
        while (origins.size() >= 100) {
            MusicFile lost = origins.removeLast();
            deleteRecordIds(lost.getMusicID());
        }

        // if the current record was played before, move it to top and update the stored record.
        // otherwise, put the record to top and persist.
        boolean played = false;
        // Entries with a null record or id are skipped, and only the first entry with a matching
        // music id is removed.
        for(int i = 0; i < origins.size();i++) {
            if(origins.get(i) == null || origins.get(i).getMusicID() == null) continue;
            if(!origins.get(i).getMusicID().equals(mf.getMusicID())) continue;
            origins.remove(i);
            deleteRecord(mf);
            played = true;
            break;
        }
        origins.addFirst(mf);
        history = origins;
        // A replay updates the stored row through deleteRecord and returns here, so the store
        // keeps one row per id. Only a first play inserts a new row.
        if(played) return;
        // Only the new head is inserted; the rest of the list is already stored.
        saveRecords(origins.subList(0, 1));
    }

    // delete one music from history list as well as persistent store, then notify observers.
    private synchronized void removeFromList(MusicFile music, List<MusicFile> list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()){
            MusicFile mf = (MusicFile) iterator.next();
            if(mf == null || mf.getMusicID() == null || !mf.getMusicID().equals(music.getMusicID())) continue;
            // Removing through the list rather than the iterator works only because the loop
            // breaks at once; advancing the iterator afterwards would throw
            // ConcurrentModificationException.
            list.remove(mf);
            deleteRecordIds(music.getMusicID());
            LiveEventBus.get("history.music.changed.action").post(null);
            break;
        }
    }

    private synchronized void removeMusicsFromHistory(List<Music> musics){
        // Entries are matched by music id, not by reference; if ids repeat, the last entry wins.
        Map<String,MusicFile> idToMusic = new HashMap<>();
        if(history == null) history = new LinkedList<>();
        for(MusicFile mf : history) {
            idToMusic.put(mf.getMusicID(),mf);
        }
        ArrayList<String> deletingIds = new ArrayList<>();
        for(Music mf : musics) {
            if(idToMusic.containsKey(mf.getMusicID())){
                history.remove(idToMusic.get(mf.getMusicID()));
                deletingIds.add(mf.getMusicID());
            }
        }
        // The store delete and the event run even when nothing matched, with an empty id array.
        deleteRecordIds(deletingIds.toArray(new String[deletingIds.size()]));
        LiveEventBus.get("history.music.changed.action").post(null);
    }

    private void saveRecords(List<MusicFile> records) {
        String db = "history_play_record";
        PlaylistCache2.getInstance().insertItems(db, records);
    }

    private LinkedList<MusicFile> loadRecords() {
        String db = "history_play_record";
        String json = PlaylistCache2.getInstance().queryJson(db, "desc");
        Type type = new TypeToken<LinkedList<MusicFile>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    private void writeRecords(List<MusicFile> records) {
        String db = "history_play_record";
        PlaylistCache2.getInstance().updateItems(db,records);
    }

    private void deleteRecord(MusicFile record){
        String playlistId = "history_play_record";
        PlaylistCache2.getInstance().updateItem(playlistId, record);
    }

    // async add a recent played record
    public void addRecord(final MusicFile mf) {
        if(mf == null) return;
        // The snapshot is taken inside the write task, and insertRecord works on it off-thread.
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                // The copy is taken under the lock; insertRecord then changes it outside the lock
                // and publishes it.
                final LinkedList<MusicFile> deciders = getHistory();
                insertRecord(mf, deciders);
            }
        });
    }

    public synchronized LinkedList<MusicFile> getHistory() {
        if(history == null || history.isEmpty()) return new LinkedList<>();
        // A copy is returned so that callers cannot change the internal list.
        return new LinkedList<>(history);
    }

    // async remove a MusicFile from history record
    public void removeRecord(final MusicFile record) {
        if(record == null) return;
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                // The live history list is passed, and it is changed under removeFromList's lock.
                removeFromList(record, history);
            }
        });
    }

    public void removeMusics(final List<Music> musics){
        // Null or empty input posts no task.
        if(musics == null || musics.size() == 0) return;
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                removeMusicsFromHistory(musics);
            }
        });

    }

    public synchronized void replaceRecords(List<MusicFile> records) {
        // Only the stored rows are updated; the in-memory history is left as it is.
        writeRecords(records);
    }

}
