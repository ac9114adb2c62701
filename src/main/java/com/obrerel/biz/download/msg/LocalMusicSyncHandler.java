/*
 * Uploads the list of locally stored music files to the server and applies the server's matching
 * track records back onto them. It does nothing when the app has not started or no local files
 * exist. Each file is sent as name, artist and its own music id under "localMusicID",
 * gzip-compressed. The server's "musics" entries that carry "localMusicID" are parsed into Music
 * objects, keyed by that id, and handed with the original list to the download cache's
 * updateMusicInfo.
 */
package com.obrerel.biz.download.msg;

import android.text.Html;
import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.lib.util.GzipUtil;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppInitializer;
import app.net.ApiClient;

public class LocalMusicSyncHandler implements MessageTask {
    private String buildLocalMusicJson(List<MusicFile> files) {
        JsonArray data = new JsonArray();
        for (MusicFile file : files) {
            JsonObject fileObj = new JsonObject();
            // Every file is expected to have a DownloadCacheManager record, because getMetaTitle is
            // called on it unconditionally.
            MusicFile mFile = DownloadCacheManager.getInstance().getMusic(file.getMusicID());
            // The name has its markup stripped, and a non-empty metadata title from the download
            // record replaces it.
            String trackName = Html.fromHtml(file.getName()).toString();
            if (!TextUtils.isEmpty(mFile.getMetaTitle())) {
                trackName = mFile.getMetaTitle();
            }

            fileObj.addProperty("name", trackName);
            fileObj.addProperty("artist", Html.fromHtml(file.getArtist()).toString());
            // The server echoes this id back, and the reply map is keyed by it.
            fileObj.addProperty("localMusicID", file.getMusicID());
            data.add(fileObj);
        }
        return GzipUtil.compress(data.toString());
    }

    @Override
    public boolean handle(String fileId, String body) throws Exception {
        if (!AppInitializer.getInstance().isStarted()) {
            return true;
        }

        List<MusicFile> localMusicFiles = DownloadCacheManager.getInstance().getLocalMusicFiles();

        if (localMusicFiles == null || localMusicFiles.size() == 0) {
            return true;
        }

        final String musics = buildLocalMusicJson(localMusicFiles);

        JsonObject responseObj = (JsonObject) ApiClient.getUserApi().syncTracks(musics).execute().body();
        // A reply without "musics" ends the handling without touching any local record.
        if (!responseObj.has("musics")) {
            return true;
        }

        JsonArray musicArray = responseObj.getAsJsonArray("musics");
        Map<String, Music> localMusicIdMapServerMusic = new HashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < musicArray.size(); i++) {
            JsonObject musicObj = musicArray.get(i).getAsJsonObject();
            // Entries without "localMusicID" are skipped. When two entries share an id, the later
            // one replaces the earlier in the map.
            if (musicObj.has("localMusicID")) {
                Music mMusic = gson.fromJson(musicObj.toString(), Music.class);
                localMusicIdMapServerMusic.put(musicObj.get("localMusicID").getAsString(), mMusic);
            }
        }
        DownloadCacheManager.getInstance()
                .updateMusicInfo(localMusicFiles, localMusicIdMapServerMusic);
        return true;
    }
}
