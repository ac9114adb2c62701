package com.obrerel.ui.play;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.assertTextsRead;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.scrolledTo;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.home.adapter.MusicHomeAdapter;
import com.obrerel.ui.home.fragment.MusicHomeFragment;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.util.MediaSessionManager;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** The full player screen, opened from the app, shows the playing song. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerCoverActivityTest {
    private static StubServer server;
    private ServiceController<PlayerService> service;
    /** The feed's first group, as the main screen laid it out on the way to the player. */
    private View firstGroup;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private static ServiceController<PlayerService> startService() {
        ApiClient.updateApiHost(server.baseUrl());
        PreferenceUtils.putBoolean("private_policy_and_eula", true);
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        return Robolectric.buildService(PlayerService.class).create();
    }

    @Test
    public void openedFromTheAppShowsThePlayingSong() throws Exception {
        service = startService();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 1);
        deliverCommands(service);
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));

        MusicPlayerCoverActivity screen = Robolectric.buildActivity(MusicPlayerCoverActivity.class,
                new Intent(MusicApplication.getInstance(), MusicPlayerCoverActivity.class)).setup().get();
        waitFor(() -> {
            View name = screen.findViewById(R.id.song_name);
            return name instanceof TextView && songs.get(1).getName().equals(((TextView) name).getText().toString());
        });
    }

    /** Main screen -> a playlist of the feed -> its second song: the player screen, once it knows the song's length. */
    private MusicPlayerCoverActivity playASongOfAPlaylist() throws Exception {
        // the phone's player knows a stream's length once it has loaded it, half a second on
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 500));
        MainActivity main = StartFlowTest.launch(server, true);
        service = OpenAudioFileTest.runStartedServices(null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started on its own (e.g. a permission request)
        }
        RecyclerView[] feed = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : main.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof MusicHomeFragment && f.getView() != null) {
                    feed[0] = f.getView().findViewById(R.id.recycler_view);
                }
            }
            return feed[0] != null && !((MusicHomeAdapter) feed[0].getAdapter()).getData().isEmpty();
        });
        int first = ((MusicHomeAdapter) feed[0].getAdapter()).getHeaderLayoutCount();
        feed[0].scrollToPosition(first);
        layOut(main);
        firstGroup = feed[0].findViewHolderForAdapterPosition(first).itemView;
        RecyclerView playlists = firstGroup.findViewById(R.id.innerRecyclerView);
        tap(playlists.getChildAt(0));
        DetailColActivity page = Robolectric.buildActivity(DetailColActivity.class, waitForStart(main)).setup().get();
        RecyclerView[] songs = new RecyclerView[1];
        waitFor(() -> (songs[0] = page.findViewById(R.id.ryvCol)) != null
                && songs[0].getAdapter() instanceof BaseQuickAdapter && !((BaseQuickAdapter<?, ?>) songs[0].getAdapter()).getData().isEmpty());
        int second = ((BaseQuickAdapter<?, ?>) songs[0].getAdapter()).getHeaderLayoutCount() + 1;
        songs[0].scrollToPosition(second);
        layOut(page);
        tap(scrolledTo(songs[0].findViewHolderForAdapterPosition(second).itemView.findViewById(R.id.layout)));
        MusicPlayerCoverActivity screen = Robolectric.buildActivity(MusicPlayerCoverActivity.class, waitForStart(page))
                .setup().get();
        SeekBar bar = screen.findViewById(R.id.playpage_seekBar);
        play(100, () -> bar.getMax() == 0);
        return screen;
    }

    /**
     * From the launcher: the feed's first group reads its name above its cards, which stand side by side, and the
     * player screen's play control shows its word.
     */
    @Test
    public void theFeedsGroupNamesItsCardsAndThePlayersControlShowsItsWord() throws Exception {
        MusicPlayerCoverActivity screen = playASongOfAPlaylist();
        TextView name = firstGroup.findViewById(R.id.tvGroupName);
        RecyclerView cards = firstGroup.findViewById(R.id.innerRecyclerView);
        assertEquals(ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps().get(0).getName(),
                name.getText().toString());
        assertTrue(name.isShown() && onScreen(name)[1] + name.getHeight() <= onScreen(cards)[1]);
        View card = cards.getChildAt(0), next = cards.getChildAt(1);
        assertEquals(onScreen(card)[1], onScreen(next)[1]);
        assertTrue(onScreen(card)[0] + card.getWidth() <= onScreen(next)[0]);

        View play = layOut(screen).findViewById(R.id.playpage_play);
        assertEquals(screen.getString(R.string.player_play_pause), wordOf(play));
    }

    /**
     * The player stands on the song's colour, its cover's as the server sends it, and on black during an audio ad (the
     * second change of song brings the server's); its words and times read on both.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePlayersWordsReadOnTheSongsColourAndOnAnAudioAd() throws Exception {
        MusicPlayerCoverActivity screen = playASongOfAPlaylist();
        int cover = ImageIO.read(new URL(String.valueOf(CoverCache.loadItemCover(player().getPlaylist().getSelectedTrack(),
                "_200_200.")))).getRGB(0, 0);
        View ground = screen.findViewById(R.id.playpage_bg_image);
        waitFor(() -> ground.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) ground.getBackground()).getColor() == cover);
        assertEquals(Integer.toHexString(cover), Integer.toHexString(((ColorDrawable) ground.getBackground()).getColor()));
        assertWordsRead(screen);

        // from the next song on, songs of two seconds: two play to their end, and the ad comes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Thread.sleep(600); // the screen drops a tap within 500 ms of the last (on the wall clock)
        tap(layOut(screen).findViewById(R.id.playpage_next));
        BooleanSupplier ad = () -> player().getPlaylist().getSelectedTrack() instanceof BPAudioAdBean
                && ((ColorDrawable) ground.getBackground()).getColor() == Color.BLACK;
        for (int i = 0; i < 200 && !ad.getAsBoolean(); i++) {
            play(1, () -> true);
            Thread.sleep(10); // the ad's request goes to the server
        }
        assertTrue(player().getPlaylist().getSelectedTrack() instanceof BPAudioAdBean);
        assertEquals(Color.BLACK, ((ColorDrawable) ground.getBackground()).getColor());
        assertWordsRead(screen);
    }

    /**
     * Each shown text of the player's top bar, song and controls, with its views' opacity, reads at 3 or more on the
     * ground that the screen draws behind its pages: the pixel at its left edge under the top bar, in the song's margin.
     */
    static void assertWordsRead(MusicPlayerCoverActivity screen) {
        View root = layOut(screen);
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] pages = new int[2];
        screen.findViewById(R.id.scene_pager).getLocationInWindow(pages);
        int ground = drawn.getPixel(1, pages[1] + 1);
        View[] parts = {screen.findViewById(R.id.cover_top), screen.findViewById(R.id.ll_song_info),
                (View) screen.findViewById(R.id.rl_seek).getParent()};
        for (View part : parts) {
            assertTextsRead(part, ground);
        }
    }

    private static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }

    /** The shown text that stands with a control in its parent, over, under or on its shape: its word. */
    private static String wordOf(View control) {
        ViewGroup parent = (ViewGroup) control.getParent();
        int[] of = onScreen(control);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int[] at = onScreen(view);
            if (view instanceof TextView && view.isShown() && view.getHeight() > 0
                    && at[0] < of[0] + control.getWidth() && of[0] < at[0] + view.getWidth()) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    /** Lets the song play on the looper's clock, in steps of 50 ms, while the condition holds. */
    private void play(int steps, BooleanSupplier condition) {
        for (int i = 0; i < steps && condition.getAsBoolean(); i++) {
            service = OpenAudioFileTest.runStartedServices(service);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The player screen's bar spans the song and seeks in it. */
    @Test
    public void aPlaylistSongFromTheMainScreenSeeksOnTheBar() throws Exception {
        MusicPlayerCoverActivity screen = playASongOfAPlaylist();
        SeekBar bar = screen.findViewById(R.id.playpage_seekBar);
        assertEquals(30, bar.getMax());
        assertEquals("0:30", ((TextView) screen.findViewById(R.id.total_time)).getText().toString());

        // a drag from the bar's start to its middle
        layOut(screen);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, middle, y, 0));
        waitFor(() -> player().getPosition() == 15);
    }

    /** A pause keeps the time and the bar where the song stands, the system's controls see it paused, and play goes on from there. */
    @Test
    public void aPauseKeepsThePlaceAndPlayGoesOnFromIt() throws Exception {
        MusicPlayerCoverActivity screen = playASongOfAPlaylist();
        SeekBar bar = screen.findViewById(R.id.playpage_seekBar);
        TextView time = screen.findViewById(R.id.curr_time);
        play(100, () -> bar.getProgress() < 3);
        Thread.sleep(600); // the screen drops a tap within 500 ms of the last (on the wall clock)
        tap(layOut(screen).findViewById(R.id.playpage_play));
        play(40, () -> true);
        assertEquals(3, bar.getProgress());
        assertEquals("0:03", time.getText().toString());
        PlaybackStateCompat state = MediaSessionManager.getInstance().getMediaSession().getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        assertEquals(3, state.getPosition() / 1000);

        Thread.sleep(600);
        tap(layOut(screen).findViewById(R.id.playpage_play));
        play(40, () -> bar.getProgress() <= 3);
        assertEquals(4, bar.getProgress());
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                MediaSessionManager.getInstance().getMediaSession().getController().getPlaybackState().getState());
    }

    /** A finger drawn straight down the player, past a fifth of its height, closes it. */
    @Test
    public void aSwipeDownClosesThePlayer() throws Exception {
        MusicPlayerCoverActivity screen = playASongOfAPlaylist();
        View root = layOut(screen);
        float x = root.getWidth() / 2f, y = root.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, y + step * 30, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 144, MotionEvent.ACTION_UP, x, y + 240, 0));
        for (int frame = 0; frame < 40 && !screen.isFinishing(); frame++) {
            layOut(screen);
        }
        assertTrue(screen.isFinishing());
    }
}
