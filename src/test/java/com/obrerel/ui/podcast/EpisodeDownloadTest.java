package com.obrerel.ui.podcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import app.net.HostConfig;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.podcast.adapter.EpisodeAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceUtils;

/**
 * Episodes are downloaded from the episode page and by the show's "download all": each is queued,
 * fetched from the stand-in server, stored as downloaded and listed in the library's podcast
 * downloads. Its own class: the app keeps the storage folder of the first test of a process,
 * which is gone in a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // media addresses go to the stand-in server too, through the stored hosts setting
        String host = "\"http://127.0.0.1:" + server.get().port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"msg\":[" + host
                + "],\"log\":[" + host + "],\"upload\":[" + host + "],\"source\":[" + host + "]}");
        HostConfig.initHosts();
        DownloadFixture.roomOnStorages();
        AccountFixture.createAccount(server.get(), "ears@example.org", "secret1");
        AccountFixture.logIn("ears@example.org", "secret1");
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout(true, false);
    }

    /** Waits for the episodes to be stored, then checks each file holds the server's audio. */
    private void assertDownloaded(String... ids) throws Exception {
        DownloadCacheManager cache = DownloadCacheManager.getInstance();
        for (int i = 0; i < 300 && !Arrays.stream(ids).allMatch(cache::isEpisodeDownloaded); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (String id : ids) {
            assertTrue(id, cache.isEpisodeDownloaded(id));
            byte[] stored = Files.readAllBytes(new File(cache.getEpisode(id).getFilePath()).toPath());
            try (InputStream in = new URL(server.get().baseUrl() + "audio/" + id + ".wav").openStream()) {
                byte[] wav = in.readAllBytes();
                assertArrayEquals(wav, Arrays.copyOf(stored, wav.length));
            }
        }
    }

    @Test
    public void anEpisodeFromItsPageThenTheRestOfTheShowByDownloadAll() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EpisodeDetailActivity.launch(caller, "6001", new SourceEvtData("ShowDetail", "ShowDetail"));
        EpisodeDetailActivity episode = Robolectric.buildActivity(EpisodeDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        AccountFixture.waitFor(() -> ((TextView) episode.findViewById(R.id.tv_name)).length() > 0);

        AccountFixture.tap(AccountFixture.layOut(episode).findViewById(R.id.iv_download));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog quality = ShadowDialog.getLatestDialog();
        AccountFixture.tap(AccountFixture.layOut(quality.getWindow()).findViewById(R.id.switch_nornal_layout));
        AccountFixture.tap(AccountFixture.layOut(quality.getWindow()).findViewById(R.id.download_layout));
        assertDownloaded("6001");

        PodcastDetailActivity.start(caller, "5001", new SourceEvtData("Podcast", "Podcast"));
        PodcastDetailActivity show = Robolectric.buildActivity(PodcastDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        AccountFixture.waitFor(() -> show.findViewById(R.id.downloadView) != null && show.findViewById(R.id.downloadView).isEnabled());
        List<String> queued = new CopyOnWriteArrayList<>();
        DownloadStatusNotifier.observeForever(s -> {
            if ("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION".equals(s.getAction())) queued.add(s.getDownloadFile().getItemID());
        });
        AccountFixture.tap(AccountFixture.layOut(show).findViewById(R.id.downloadView));
        shadowOf(Looper.getMainLooper()).idle();
        // the list comes with its episodes selected; "download" queues those not yet downloaded
        AccountFixture.tap(AccountFixture.layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.fl_download));
        assertDownloaded("6002");
        assertEquals(Collections.singletonList("6002"), queued);

        // the library's podcast downloads list both, in alphabetical order with the letter index beside them
        LibraryFavouritePodcastActivity.launch(caller, 1); // the library tab's "downloads" row
        LibraryFavouritePodcastActivity downloads = Robolectric.buildActivity(LibraryFavouritePodcastActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        AccountFixture.waitUntil(() -> AccountFixture.rows(AccountFixture.layOut(downloads), EpisodeAdapter.class).size() == 2);
    }
}
