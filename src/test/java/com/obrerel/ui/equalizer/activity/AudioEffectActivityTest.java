/*
 * Checks the equalizer screen against a playing song, with Robolectric shadows for the device
 * effects: DeviceAudioEffect keeps every live AudioEffect and its session in a static list, and
 * DeviceEqualizer answers the equalizer's setup queries with five bands and a -1500 to 1500 level
 * range. Each test first plays the server's first trending song through PlayerService and taps the
 * player screen's equalizer button, then builds the AudioEffectActivity that tap started.
 * Reflection reaches the playing MediaPlayer for its session and volumes, and equalizerOn matches
 * recorded effects to that session. Each test destroys the service it created at its end.
 */
package com.obrerel.ui.equalizer.activity;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.assertTextsRead;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.equalizer.view.EqCircularSeekBar;
import com.obrerel.ui.play.MusicPlayerCoverActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.net.ApiClient;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** The equalizer, opened from the player screen while a song plays, shapes that song's audio session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectActivityTest.DeviceAudioEffect.class, AudioEffectActivityTest.DeviceEqualizer.class})
public class AudioEffectActivityTest {
    // Started on a free port (0) once for the class and stopped after all tests; each test points
    // the API host at it.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The phone's audio effects: each one is made on the audio session it is asked for. */
    @Implements(AudioEffect.class)
    public static class DeviceAudioEffect extends ShadowAudioEffect {
        /**
         * Static, so it is shared by every shadow and every test: an effect is added when its
         * native setup runs and removed when it is released.
         */
        static final List<AudioEffect> made = new ArrayList<>();
        @RealObject
        AudioEffect effect;
        /**
         * The audio session passed to native setup; equalizerOn compares it with the playing
         * player's session.
         */
        int session;

        /**
         * Replaces native setup on API 35 and later: it records the session and the effect and
         * reports SUCCESS without touching real audio.
         */
        @Implementation(minSdk = 35)
        protected int native_setup(Object self, String type, String uuid, int priority, int audioSession,
                int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            session = audioSession;
            made.add(effect);
            return AudioEffect.SUCCESS;
        }

        @Override
        @Implementation
        protected void native_release() {
            // Removed before the parent's release so the list holds only effects that have not
            // been released.
            made.remove(effect);
            super.native_release();
        }
    }

    /** The phone's equalizer: five bands at 60 Hz .. 14 kHz, levels from -15 dB to +15 dB, no presets of its own. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceAudioEffect {
        private static final int[] CENTER_MILLI_HZ = {60000, 230000, 910000, 3600000, 14000000};

        /**
         * Native byte order matches how param is read; callers rewind after writing so the reader
         * starts at the first value.
         */
        private static ByteBuffer value(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // A duplicate in native order leaves the caller's buffer position and order as they
            // were; the first int is the parameter id.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return Optional.of(value(2).putShort((short) CENTER_MILLI_HZ.length).rewind());
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(value(2).putShort((short) 0).rewind());
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Two shorts, the lowest level then the highest: -1500 and 1500.
                    return Optional.of(value(4).putShort((short) -1500).putShort((short) 1500).rewind());
                case Equalizer.PARAM_CENTER_FREQ:
                    // The int after the id is the band index, so band 2 answers 910000 milliHz.
                    return Optional.of(value(4).putInt(CENTER_MILLI_HZ[p.getInt(4)]).rewind());
                default:
                    // Any other parameter falls back to the parent shadow's defaults.
                    return super.getDefaultParameter(param);
            }
        }
    }

    /** The MediaPlayer that plays the selected song. */
    private static MediaPlayer playingMediaPlayer() {
        // Follows private fields by name, player then currentPlayer then mediaPlayer; if a field
        // is renamed, getField fails.
        Object controller = ReflectionHelpers.getField(PalmMusicPlayer.getInstance(), "player");
        Object engine = ReflectionHelpers.getField(controller, "currentPlayer");
        return ReflectionHelpers.getField(engine, "mediaPlayer");
    }

    /** The session of the MediaPlayer that plays the selected song. */
    private static int playingSession() {
        return playingMediaPlayer().getAudioSessionId();
    }

    /** The live, enabled equalizer on a session, or null. */
    private static Equalizer equalizerOn(int session) {
        // Returns the first recorded effect that is an Equalizer, is enabled and was set up on
        // that session; disabled ones are skipped.
        for (AudioEffect effect : DeviceAudioEffect.made) {
            if (effect instanceof Equalizer && effect.getEnabled()
                    && ((DeviceAudioEffect) Shadow.extract(effect)).session == session) {
                return (Equalizer) effect;
            }
        }
        return null;
    }

    private ServiceController<PlayerService> service;

    /** The first trending song plays; the player screen's equalizer button is tapped. Returns what it starts. */
    private Intent tapEqualizerWhileASongPlays() throws Exception {
        ApiClient.updateApiHost(server.baseUrl());
        PreferenceUtils.putBoolean("private_policy_and_eula", true);
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        // Every data source reports a 30000 ms duration and no preparation delay, so preparing
        // finishes without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Created but not started; deliverCommands hands it the commands that playQueueAt sent.
        service = Robolectric.buildService(PlayerService.class).create();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        deliverCommands(service);
        // Waits until the player is prepared and the selection is that first song before the
        // player screen is opened.
        waitFor(() -> player().isPrepared() && songs.get(0).getItemID().equals(selected()));

        // the player screen's equalizer button
        MusicPlayerCoverActivity screen = Robolectric.buildActivity(MusicPlayerCoverActivity.class,
                new Intent(MusicApplication.getInstance(), MusicPlayerCoverActivity.class)).setup().get();
        tap(layOut(screen).findViewById(R.id.ib_equalizer));
        // Only the intent is returned; it is null if the tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aBandMovedOnTheEqualizerScreenShapesThePlayingSession() throws Exception {
        Intent started = tapEqualizerWhileASongPlays();
        assertEquals(AudioEffectActivity.class.getName(), started.getComponent().getClassName());
        AudioEffectActivity eq = Robolectric.buildActivity(AudioEffectActivity.class, started).setup().get();
        // Waits for five laid-out band columns, one for each band DeviceEqualizer reports.
        waitFor(() -> {
            ViewGroup bars = eq.findViewById(R.id.bar_parent);
            return bars != null && bars.getChildCount() == 5 && bars.isLaidOut();
        });

        // the 910 Hz band raised to +6 dB turns the equalizer on, on the playing song's session
        ViewGroup bars = eq.findViewById(R.id.bar_parent);
        // The child with id 2 is band 2, which is 910 Hz in CENTER_MILLI_HZ.
        SeekBar band = bars.findViewById(2).findViewById(R.id.eqVerticalSeekBar);
        // Progress counts up from the lowest level, so 2100 is 2100 - 1500 = 600 millibels, which
        // the assertion below reads back as band 2's level.
        band.setProgress(600 + 1500);
        // Polls until an enabled equalizer exists on the playing song's session specifically, not
        // on any session.
        waitFor(() -> equalizerOn(playingSession()) != null);
        assertEquals(600, equalizerOn(playingSession()).getBandLevel((short) 2));
        assertTrue(PreferenceUtils.getBoolean("eq_is_open", false));

        // the slider fills its column above its Hz label; the words of the title and the Equalizer page read on the screen's
        // picture (eq_bg, one colour)
        layOut(eq);
        View column = bars.getChildAt(2);
        // The slider's height must be its column's height minus the Hz label under it.
        assertEquals(column.getHeight() - column.findViewById(R.id.txtHz).getHeight(), band.getHeight());
        // One pixel of the background bitmap gives the colour that every text below is read
        // against.
        int picture = ((BitmapDrawable) eq.findViewById(R.id.activity_eq_man).getBackground()).getBitmap().getPixel(0, 0);
        for (int id : new int[] {R.id.btn_back, R.id.tabLayout, R.id.toggleButtonEq, R.id.view_eq_parent, R.id.ll_bottom}) {
            assertTextsRead(eq.findViewById(id), picture);
        }
        service.destroy();
    }

    /** A finger put down and lifted on the laid-out dial at the angle (degrees, clockwise from 3 o'clock). */
    private static void turnTo(AudioEffectActivity eq, EqCircularSeekBar dial, double degrees) {
        int[] at = new int[2];
        dial.getLocationInWindow(at);
        // The touch lands a quarter of the dial's height from its centre; window y grows
        // downwards, so angles turn clockwise and 270 is straight up.
        float x = at[0] + dial.getWidth() / 2f + (float) (dial.getHeight() / 4f * Math.cos(Math.toRadians(degrees)));
        float y = at[1] + dial.getHeight() / 2f + (float) (dial.getHeight() / 4f * Math.sin(Math.toRadians(degrees)));
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, with no move between them.
        eq.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        eq.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theBalanceJustOffTheMiddleKeepsOneChannelFullAndLowersTheOther() throws Exception {
        AudioEffectActivity eq = Robolectric.buildActivity(AudioEffectActivity.class, tapEqualizerWhileASongPlays()).setup().get();
        ViewGroup tabs = eq.findViewById(R.id.tabLayout);
        layOut(eq);
        tap(tabs.getChildAt(1));
        EqCircularSeekBar balance = eq.findViewById(R.id.seekbar_volume);
        int[] at = new int[2];
        // the Effect page has slid in
        waitFor(() -> {
            layOut(eq);
            balance.getLocationInWindow(at);
            return at[0] == 0;
        });
        assertTrue(balance.isShown() && balance.getHeight() > 0);
        MediaPlayer song = playingMediaPlayer();

        // 89 of 200, just left of the middle: the left channel stays full, the right one drops to 0.89
        turnTo(eq, balance, 258);
        assertEquals(89, balance.getProgress());
        // Reads the volumes set on the playing MediaPlayer's shadow: at 89 the left stays 1 and
        // the right becomes 0.89.
        assertEquals(1f, shadowOf(song).getLeftVolume(), 0.001f);
        assertEquals(0.89f, shadowOf(song).getRightVolume(), 0.001f);
        // 111, just right of it, the other way round; the dial still shows 111 when the page is shown again
        turnTo(eq, balance, 286);
        assertEquals(0.89f, shadowOf(song).getLeftVolume(), 0.001f);
        assertEquals(1f, shadowOf(song).getRightVolume(), 0.001f);
        // Leaves the page and comes back, so the check below shows the dial kept 111.
        tap(tabs.getChildAt(0));
        layOut(eq);
        tap(tabs.getChildAt(1));
        layOut(eq);
        assertEquals(111, balance.getProgress());
        service.destroy();
    }

    @Test
    public void afterTheScreenTurnsSplitScreenShowsTheTipInsteadOfThePages() throws Exception {
        ActivityController<AudioEffectActivity> controller =
                Robolectric.buildActivity(AudioEffectActivity.class, tapEqualizerWhileASongPlays()).setup();
        layOut(controller.get());

        // the phone turns: the screen is made again and its pages come back from the saved state
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // visible().get() returns the activity the controller holds after the change, so the
        // checks run on that instance.
        AudioEffectActivity eq = controller.visible().get();
        layOut(eq);
        // the user puts it beside another app
        eq.onMultiWindowModeChanged(true);
        assertEquals(View.VISIBLE, eq.findViewById(R.id.viewMultiWindow).getVisibility());
        assertEquals(View.GONE, eq.findViewById(R.id.viewpage_eq).getVisibility());
        service.destroy();
    }
}
