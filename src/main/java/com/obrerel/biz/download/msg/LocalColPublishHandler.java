/*
 * Publishes a locally created collection to the server when a message with a "localColID" body
 * arrives. It loads the collection from the local collection cache, builds a gzip-compressed JSON
 * list of its tracks, and sends it together with the name, description, visibility and image ids.
 * A non-zero server code leads to either the session-expired handler or a toast. On success the
 * ids and images assigned by the server are written back through syncColFromServer. The method
 * returns false when the user is not logged in or the server returns no colID.
 */
package com.obrerel.biz.download.msg;

import android.text.Html;
import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.lib.util.GzipUtil;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONObject;

import app.net.ApiClient;
import app.net.ErrorObserver;
import retrofit2.Response;

public class LocalColPublishHandler implements MessageTask {

    /**
     * Builds the track payload for the collection. A track with a platform id is sent by that id
     * alone, and any other track is described by name and artist so the server can match it.
     * Returns an empty string when the item cache gives no list.
     */
    private String buildMusicListJson(String localColID, String serverColID) {
        List<Music> musics = ItemCache.getInstance().loadMusics(serverColID, localColID, 0);

        if (musics == null) {
            return "";
        }

        JsonArray data = new JsonArray();
        for (Music music : musics) {
            JsonObject musicObj = new JsonObject();
            String platformMusicID = music.getPlatformMusicID();
            if (!TextUtils.isEmpty(platformMusicID)) {
                musicObj.addProperty("musicID", platformMusicID);
            } else {
                MusicFile mFile = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
                // Html.fromHtml strips markup from the stored name, and a local file's non-empty
                // metadata title replaces it.
                String trackName = Html.fromHtml(music.getName()).toString();
                if (mFile != null
                        && mFile.isLocal()
                        && !TextUtils.isEmpty(mFile.getMetaTitle())) {
                    trackName = mFile.getMetaTitle();
                }
                musicObj.addProperty("name", trackName);
                if (mFile != null) {
                    musicObj.addProperty("artist", Html.fromHtml(mFile.getArtist()).toString());
                } else {
                    // With no download record there is no artist to send, so an empty string is
                    // used.
                    musicObj.addProperty("artist", "");
                }
            }
            data.add(musicObj);
        }

        return GzipUtil.compress(data.toString());
    }

    @Override
    public boolean handle(String fileId, String messageBody) throws Exception {
        // The body is parsed before the login check, so a malformed body throws even for a
        // logged-out user.
        JSONObject jsonObject = new JSONObject(messageBody);

        if (!UserManager.getInstance().isLoggedIn()) {
            return false;
        }

        final String localColID = jsonObject.getString("localColID");

        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        Col col = localColCache.getCol(localColID);
        final String musicList = buildMusicListJson(localColID, col.getColID());

        final String name = col.getName();
        final String desc = col.getDescr();

        // Visibility is sent as "T" only when the collection's public status is 5, and as null
        // otherwise.
        String publicStatus = (col.getColPublicStatus() == 5) ? "T" : null;
        String smIconID = col.getSmIconID();
        String lowIconID = col.getLowIconID();
        String bigIconID = col.getBigIconID();
        String bannerID1 = col.getBannerID1();

        // The publish status is set to 1 before the request unless it is already 2, so it remains
        // changed even if the request later fails or throws.
        if (col.getPublishStatus() != 2) {
            col.setPublishStatus(1);
        }

        Response<String> okResponse =
                ApiClient.getUserApi()
                        .publishCollection(
                                localColID,
                                col.getColID(),
                                name,
                                publicStatus,
                                desc,
                                smIconID,
                                lowIconID,
                                bigIconID,
                                bannerID1,
                                musicList)
                        .execute();

        String response = okResponse.body();

        JSONObject responseJsonObject = new JSONObject(response);

        // A response without "code" counts as success (0).
        int errorCode =
                responseJsonObject.has("code") ? responseJsonObject.getInt("code") : 0;
        if (errorCode != 0) {
            String errorResult =
                    responseJsonObject.has("desc") ? responseJsonObject.get("desc").toString() : "";
            // Code 2005 with a non-empty description goes to the session-expired handler. Any
            // other error shows the description as a toast, possibly an empty one, and the method
            // still returns true.
            if (!TextUtils.isEmpty(errorResult)
                    && errorCode == 2005) {
                ErrorObserver.handleSessionExpired(errorResult);
            } else {
                ToastUtils.postToastText(errorResult);
            }
            return true;
        }

        // The user id is checked only after the server has accepted the publish, so a missing id
        // skips the local write-back.
        String uid = UserManager.getInstance().getCurrentUid();
        if (TextUtils.isEmpty(uid)) {
            return true;
        }

        // optString returns "" for absent keys, so any image id the server omits is passed on as
        // an empty string rather than the value sent.
        String colId = responseJsonObject.optString("colID");
        smIconID = responseJsonObject.optString("smIconID");
        lowIconID = responseJsonObject.optString("lowIconID");
        bigIconID = responseJsonObject.optString("bigIconID");
        String iconMagicUrl = responseJsonObject.optString("iconMagicUrl");
        bannerID1 = responseJsonObject.optString("bannerID1");
        String picColor = responseJsonObject.optString("picColor");

        // Without a server collection id nothing is written back and the method returns false.
        if (TextUtils.isEmpty(colId)) {
            return false;
        }

        if (col.isFromGuideUser()) {
            col.setFromGuideUser(false);
        }

        localColCache.syncColFromServer(
                uid,
                localColID,
                colId,
                smIconID,
                lowIconID,
                bigIconID,
                iconMagicUrl,
                bannerID1,
                picColor);
        return true;
    }
}
