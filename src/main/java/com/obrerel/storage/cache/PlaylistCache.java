/*
 * Loads and saves the current Playlist. Once playlist_moved_to_db is set, the playlist is read
 * back as a Java-serialized blob from PlaylistCache2; before that it is rebuilt from the legacy
 * PlaylistCache JSON file. Saving a non-null playlist goes to PlaylistCache2 on an RxJava io
 * thread and sets the flag afterwards, so the first successful save switches later loads to the
 * database.
 */
package com.obrerel.storage.cache;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import prefs.PreferenceUtils;

public class PlaylistCache {
	
	/**
	 * 读取PlayList
	 */
	public  Playlist loadPlaylist() {
		long startTime = System.currentTimeMillis();
		Playlist playlist = null;
		boolean moveToDb = PreferenceUtils.getBoolean("playlist_moved_to_db",false);
		if (moveToDb){
			try {
				// Any read or deserialization error is swallowed and leaves playlist null.
				byte[] blobBytes = PlaylistCache2.getInstance().loadPlayListBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(blobBytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				playlist = (Playlist) ois.readObject();
				if (playlist != null){
					// The restored tracks are passed back through addTracksList as a fresh list
					// copy.
					playlist.addTracksList(new ArrayList<>(playlist.getItemList()), true);
				}
			} catch (IOException | ClassNotFoundException exception){
			} catch (Exception exception){
			}
		}else {
			JsonElement jsonElement = CacheFiles.readInternalJsonElement("PlaylistCache");
			// With no legacy file there is no playlist, and null is returned.
			if(jsonElement == null) return null;
			// A parse error midway is swallowed, and the partly filled, non-null Playlist is still
			// returned.
			try {
				playlist = new Playlist();
				Gson gson = new Gson();

				JSONObject jsonObject = new JSONObject(jsonElement.toString());
				if (jsonObject.has("playlist")){
					JSONArray jsonArray = jsonObject.getJSONArray("playlist");
					List playableItems = new ArrayList();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.optJSONObject(i);
						// episodeID entries become Episode and musicID entries become MusicFile;
						// any other entry is dropped.
						if (item.has("episodeID")){
							playableItems.add(gson.fromJson(item.toString(), Episode.class));
						}else if (item.has("musicID")){
							playableItems.add(gson.fromJson(item.toString(), MusicFile.class));
						}
					}
					// Tracks are added before the play mode and selected index are applied.
					playlist.addTracksList(playableItems, true);
				}
				if (jsonObject.has("playMode")){
					playlist.setPlayMode(jsonObject.getInt("playMode"), true);
				}
				if (jsonObject.has("selected")){
					playlist.select(jsonObject.getInt("selected"));
				}
				if (jsonObject.has("isPlayFm")){
					playlist.setPlayFm(jsonObject.getBoolean("isPlayFm"));
				}
				if (jsonObject.has("trackListType")){
					playlist.setPlayListType(jsonObject.getInt("trackListType"));
				}
				if (jsonObject.has("sourceEvtData")){
					JSONObject sourceEvtDataObject = jsonObject.getJSONObject("sourceEvtData");
					playlist.setSourceEvtData(gson.fromJson(sourceEvtDataObject.toString(), SourceEvtData.class));
				}
				if (jsonObject.has("colID")){
					playlist.setColID(jsonObject.getString("colID"));
				}
			} catch (Exception e) {
			}
		}
		long loadTime = System.currentTimeMillis() - startTime;
		return playlist;
	}
	
	/**
	 * 持久化PlayList
	 */
	public void savePlaylist(Playlist newPlayList) {
		if(newPlayList == null) {
			return;
		}
		Playlist finalNewPlayList = newPlayList;
		long startTime = System.currentTimeMillis();
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
				// The snapshot is taken on the io thread when the Observable runs. It copies the
				// item list into a new ArrayList along with selection, mode, type, source data, FM
				// flag and colID.
				Playlist playlistCopy = new Playlist(new ArrayList<>(finalNewPlayList.getItemList()), finalNewPlayList.getSelected(),
						finalNewPlayList.getPlayMode(), finalNewPlayList.getPlayListType());
				playlistCopy.setSourceEvtData(finalNewPlayList.getSourceEvtData());
				playlistCopy.setPlayFm(finalNewPlayList.isPlayFm());
				playlistCopy.setColID(finalNewPlayList.getColID());
				PlaylistCache2.getInstance().savePlaylist(playlistCopy);
				// The flag is set only after PlaylistCache2.savePlaylist returns. An exception
				// skips it and lands in the empty error consumer, so later loads keep using the
				// JSON file.
				if (!PreferenceUtils.getBoolean("playlist_moved_to_db",false)){
					PreferenceUtils.putBoolean("playlist_moved_to_db", true);
				}
				long saveTime = System.currentTimeMillis() - startTime;
				emitter.onComplete();
			}
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Integer>() {
			@Override
			public void accept(Integer o) throws Exception {
			}
		}, new io.reactivex.functions.Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
			}
		});
	}

}
