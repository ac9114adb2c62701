package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.mall.activity.UWNCWebActivity;
import com.obrerel.util.QualityPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account menu's settings: audio quality (HD stays locked without VIP), cache and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Serves the account screens with an existing account for these credentials, so the settings
     * open as a logged-in user would see them.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("listener2@example.org", "secret1");

    /** The screens drop taps that follow one another too closely. */
    private static void pause() throws InterruptedException {
        // Sleeps on the real clock, not the looper's, so the next tap arrives after the gap the
        // screens require.
        Thread.sleep(600);
        // Then runs whatever the previous tap posted to the main thread before the next assertion
        // or tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenAndHdNeedsVip() throws Exception {
        BPAccountActivity account = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        // The audio-quality row may not exist at setup, so the test polls until the screen has
        // laid it out.
        AccountFixture.waitFor(() -> account.findViewById(R.id.tv_audio_quality) != null);

        AccountFixture.tap(AccountFixture.swipedTo(account, R.id.tv_audio_quality));
        // Pops the intent the tap queued; it is then used to build the screen, so that screen
        // receives exactly the extras the account screen set.
        Intent toAudio = shadowOf(account).getNextStartedActivity();
        AudioSettingActivity audio = Robolectric.buildActivity(AudioSettingActivity.class, toAudio).setup().get();
        pause();
        AccountFixture.tap(AccountFixture.swipedTo(audio, R.id.ll_streaming_premium));
        Intent toSubscribe = shadowOf(audio).getNextStartedActivity();
        // Without VIP, tapping the HD row sends the user to the subscription web page instead of
        // selecting it.
        assertEquals(UWNCWebActivity.class.getName(), toSubscribe.getComponent().getClassName());
        // With "md" as the fallback, this passes whether the key is unset or still "md"; what
        // matters is that the premium tap never stored a new level.
        assertEquals("md", QualityPrefs.getString("audioLevel", "md"));
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.iv_streaming_premium).getVisibility());
        pause();
        AccountFixture.tap(AccountFixture.swipedTo(audio, R.id.rl_streaming_lite));
        // The lite row has no gate, so its tap stores "ld" at once and moves the check mark to
        // that row.
        assertEquals("ld", QualityPrefs.getString("audioLevel", "md"));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.iv_streaming_lite).getVisibility());

        // The account activity is still live, so the test goes back to it for the next settings
        // screen.
        AccountFixture.tap(AccountFixture.swipedTo(account, R.id.rl_cache_management));
        Intent toCache = shadowOf(account).getNextStartedActivity();
        CacheManagementActivity cache = Robolectric.buildActivity(CacheManagementActivity.class, toCache).setup().get();
        pause();
        AccountFixture.tap(AccountFixture.swipedTo(cache, R.id.cache_size_l));
        // Picking a cache size shows the check mark beside that size.
        assertEquals(View.VISIBLE, cache.findViewById(R.id.ib_size_l).getVisibility());

        AccountFixture.tap(AccountFixture.swipedTo(account, R.id.rl_language));
        Intent toLanguage = shadowOf(account).getNextStartedActivity();
        LanguageSettingActivity language = Robolectric.buildActivity(LanguageSettingActivity.class, toLanguage).setup().get();
        RecyclerView list = language.findViewById(R.id.recyclerLanguage);
        assertNotNull(list.getAdapter());
        // More than one row means the language list was filled, not just given an empty adapter.
        assertTrue(list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void playScreenSwitchKeepsItsChoiceOnReopen() throws Exception {
        BPAccountActivity account = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> account.findViewById(R.id.iv_close_play_screen_arrow) != null);
        // The switch starts checked on a fresh install.
        ToggleButton playScreen = (ToggleButton) AccountFixture.swipedTo(account, R.id.iv_close_play_screen_arrow);
        assertTrue(playScreen.isChecked());
        AccountFixture.tap(playScreen);

        // A second, separate activity instance is built, so the switch's state can only come from
        // what the first tap stored, not from the first view.
        BPAccountActivity again = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> again.findViewById(R.id.iv_close_play_screen_arrow) != null);
        assertFalse(((ToggleButton) AccountFixture.swipedTo(again, R.id.iv_close_play_screen_arrow)).isChecked());
    }
}
