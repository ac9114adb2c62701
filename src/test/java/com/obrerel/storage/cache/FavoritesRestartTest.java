/*
 * Each test writes favourites or playlists through UserManager, waits until they are stored, then
 * calls restoreUserInfo and restoreAuthState and checks the rebuilt caches. The first test works
 * offline with a hand-built user. The second runs a StubServer, so favourites come from the sync
 * that each sign-in performs. The first line of each cache file is polled because the restore
 * reads what is stored.
 */
package com.obrerel.storage.cache;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.ui.login.AccountFixture;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;
import stubserver.StubServer;

/** A signed-in user's favourites and own playlists come back when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesRestartTest {

    @Test
    public void favouritesAndLocalPlaylistsAreKeptAcrossARestart() throws Exception {
        UserManager users = UserManager.getInstance();
        User user = new User();
        user.setAfid(4242);
        // An empty auth bean with a fixed session and afid 4242 logs the user in, and 4242 is the
        // uid that names the cache paths below.
        users.onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);

        MusicFile song = new MusicFile("1001", "Morning Light");
        // The toggle must report true for a song that is not yet a favourite.
        assertTrue(users.getFavoriteCache().toggleItem(song));
        Col playlist = users.getLocalColCache().createCol("Road trip", Collections.<Music>singletonList(song), false);
        // Polls until the favourite file mentions 1001 and the playlist file mentions "Road trip".
        // String.valueOf turns a missing first line into "null" rather than throwing.
        waitUntil(() -> String.valueOf(CacheFiles.readFirstLine(users.getFavoritePath("4242", "MUSIC"))).contains("1001")
                && String.valueOf(CacheFiles.readFirstLine(users.getLocalColPath("4242"))).contains("Road trip"));

        // what the start runs: the saved session is read, then the caches are rebuilt from storage
        users.restoreUserInfo();
        users.restoreAuthState();

        assertTrue(users.isLoggedIn());
        assertTrue(users.getFavoriteCache().isFavorite("1001", "MUSIC"));
        // 1002 was never favoured, so only what was written comes back.
        assertFalse(users.getFavoriteCache().isFavorite("1002", "MUSIC"));
        // The playlist is looked up by its local id, which must survive the restart.
        Col kept = users.getLocalColCache().getCol(playlist.getLocalColID());
        assertNotNull(kept);
        assertEquals("Road trip", kept.getName());
    }

    @Test
    public void aFavouriteRemovedOnAnotherPhoneStaysGoneAfterARestart() throws Exception {
        // The server is stopped in finally, so a failed assert doesn't leave it running.
        StubServer server = AccountFixture.startServer();
        try {
            AccountFixture.createAccount(server, "fan@example.org", "secret1");
            AccountFixture.logIn("fan@example.org", "secret1");
            UserManager users = UserManager.getInstance();
            // The music favourite file for the signed-in uid, watched across the sign-ins below.
            String path = users.getFavoritePath(users.getCurrentUid(), "MUSIC");
            String songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 50).blockingFirst().getData().data.get(0).getMusicID();

            // the song is favoured on another phone; signing in here syncs it and stores it
            ApiClient.getUserApi().addFavorite("", songId, "MUSIC").execute();
            AccountFixture.logIn("fan@example.org", "secret1");
            waitUntil(() -> String.valueOf(CacheFiles.readFirstLine(path)).contains(songId));

            // it is unfavoured there, and the next sign-in here syncs an empty list of songs
            ApiClient.getUserApi().removeFavorite(songId, "MUSIC").execute();
            AccountFixture.logIn("fan@example.org", "secret1");
            // Once the id has left the file, the empty sync has overwritten the stored list.
            waitUntil(() -> !String.valueOf(CacheFiles.readFirstLine(path)).contains(songId));

            users.restoreUserInfo();
            users.restoreAuthState();
            // The restored cache must follow the file, not the favourite synced earlier.
            assertFalse(users.getFavoriteCache().isFavorite(songId, "MUSIC"));
        } finally {
            server.stop();
        }
    }
}
