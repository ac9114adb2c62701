/*
 * Shows a full-screen player above the keyguard with a clock, the current track's title, artist
 * and cover, and previous, play and next buttons. onCreate binds the views and subscribes to the
 * playing-changed bus event. onResume rebinds the track, starts a clock refresh every 30 seconds
 * and registers playerListener, and onPause undoes both, so player callbacks and clock updates
 * reach the views only while the activity is resumed. Player state is read on demand through
 * getPlayer, and the play-button drawable and the alpha and enabled state of the controls follow
 * both the player and the audio ad manager. A completed slide, a user-leave hint or a missing
 * playlist finishes the activity, and an application flag is set to true in onCreate and back to
 * false in onDestroy and onUserLeaveHint.
 */
package com.obrerel.ui.lock;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.PlayerListener;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.widget.lockScreen.SildingFinishLayout;
import com.obrerel.model.Artist;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ads.AudioAdManager;
import analytics.AppEventTracker;
import handler.HandlerProvider;
import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;

/**
 * View fields are assigned in onCreate after setContentView, and playerListener and
 * refreshTimeRunnable use them, so both are attached only from onResume onward.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {

    private TextView timeView;
    private TextView dateView;
    private TextView musicNameView;
    private TextView artistView;
    private ImageView playButton;
    private ImageView previousButton;
    private ImageView nextButton;
    /**
     * Obtained from HandlerProvider in onCreate and used only to run refreshTimeRunnable.
     */
    private Handler timeHandler;
    /**
     * Hidden whenever applyCoverColor colours the background, after which playpageBgView carries
     * the track tint as its foreground and the main colour as its background.
     */
    private ImageView lowDeviceBgView;
    private ImageView playpageBgView;
    private ImageView circleCoverView;

    /**
     * Registered with the player in onResume and cleared in onPause; each callback only swaps the
     * play-button drawable or refreshes the controls, and events with no effect on this screen are
     * left empty.
     */
    private final PlayerListener playerListener =
            new PlayerListener() {
                @Override
                public void onPositionChanged(int position) {
                    int playedSeconds = getPlayer().getPlayedSeconds();
                    // Skip controls are refreshed only when the ad manager reports that the played
                    // time needs it.
                    if (AudioAdManager.getInstance().isAtSkipTime(playedSeconds)) {
                        updateSkipControls();
                    }
                }

                @Override
                public void onStopped() {
                    playButton.setImageResource(R.drawable.icon_lockscreen_pause);
                }

                @Override
                public void onPaused() {
                    playButton.setImageResource(R.drawable.icon_lockscreen_pause);
                }

                @Override
                public void onResumed() {
                    // When prepared, icon_lockscreen_play is chosen; otherwise the pause drawable
                    // is shown, the same one that onPaused and onStopped set.
                    boolean isStart = getPlayer().isPrepared();
                    if (isStart) {
                        playButton.setImageResource(R.drawable.icon_lockscreen_play);
                    } else {
                        playButton.setImageResource(R.drawable.icon_lockscreen_pause);
                    }
                }

                @Override
                public void onLoadingChanged(boolean loading) {
                    // Unlike onResumed, a player that is not yet prepared shows the start drawable
                    // while its loading state changes.
                    if (getPlayer().isPrepared()) {
                        playButton.setImageResource(R.drawable.icon_lockscreen_play);
                    } else {
                        playButton.setImageResource(R.drawable.icon_lock_screen_start);
                    }
                }

                @Override
                public void onPlayModeChanged(int playMode) {
                }

                @Override
                public void onBufferChanged(int currentPosition) {
                }

                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onError(int updateTrigger, String playUrl) {
                }

                @Override
                public boolean onTrackStarted(Item currentTrack) {
                    // A new track first rebinds the title, artist, cover and control state, then
                    // shows the start drawable while still loading and the play drawable once
                    // loading is done.
                    bindCurrentTrack();
                    if (getPlayer().isLoading()) {
                        playButton.setImageResource(R.drawable.icon_lock_screen_start);
                    } else {
                        playButton.setImageResource(R.drawable.icon_lockscreen_play);
                    }
                    return true;
                }
            };
    /**
     * Refreshes the clock and date, then re-posts itself 30 seconds later, so it keeps running
     * until onPause removes it; the first run is posted straight from onResume.
     */
    private final Runnable refreshTimeRunnable =
            new Runnable() {
                @Override
                public void run() {
                    LockActivity.DateTimeText dateTimeText = LockActivity.this.buildTimeInfo(LockActivity.this);
                    LockActivity.this.timeView.setText(dateTimeText.getTime());
                    // The date is upper-cased for display, so 'Tue, 3 Mar' becomes 'TUE, 3 MAR'; a
                    // null date shows empty text.
                    LockActivity.this.dateView.setText(
                            dateTimeText.getDate() == null ? "" : dateTimeText.getDate().toUpperCase());
                    LockActivity.this.timeHandler.postDelayed(this, 30 * 1_000);
                }
            };

    FingerprintManager fingerprintManager;
    CancellationSignal cancellationSignal;

    private void observePlayingChanges() {
        // The subscription uses this activity as its lifecycle owner, so LiveEventBus stops
        // delivering once the activity is destroyed; onPlayingChanged ignores the String payload.
        LiveEventBus.get("playing.music.changed.action", String.class)
                .observe(this, this::onPlayingChanged);
    }

    /**
     * Called from onResume; any exception from binding or from choosing the icon is swallowed, so
     * a player in an unexpected state cannot crash the resume.
     */
    private void refreshPlayerState() {
        try {
            bindCurrentTrack();
            updatePlayIcon();
        } catch (Exception ignored) {
        }
    }

    /**
     * With no playlist there is nothing to show, so a toast appears and the activity finishes, and
     * the early return keeps the cover and text code from running. A null selected track still
     * reaches the loaders, and bindTrackInfo ignores it.
     */
    private void bindCurrentTrack() {
        Playlist currentPlaylistObj = getPlayer().getPlaylist();
        if (currentPlaylistObj == null) {
            ToastUtils.showToastResId(R.string.no_music);
            finish();
            return;
        }
        Item currentTrack = currentPlaylistObj.getSelectedTrack();
        loadCoverImage(currentTrack);
        bindTrackInfo(currentTrack);
        updatePlaybackControls();
    }

    /**
     * Writes the application-wide flag through setDataFetched: true from onCreate, false from
     * onDestroy and onUserLeaveHint.
     */
    private void setLockScreenState(boolean locked) {
        MusicApplication.getInstance().setDataFetched(locked);
    }

    /** Colours the background from the track when the blurred cover is not used. */
    private void applyCoverColor(Item currentTrack) {
        // Foreground tint is a MusicFile's stored lock colour or an Episode's parsed picture
        // colour; any other type keeps 0, and ColorDrawable(0) is fully transparent.
        int lockCoverColor = 0;
        if (currentTrack instanceof MusicFile) {
            lockCoverColor = ((MusicFile) currentTrack).getLockCoverColor();
        } else if (currentTrack instanceof Episode) {
            lockCoverColor = AppUtils2.parseRgbColor(((Episode) currentTrack).getPicColor());
        }
        lowDeviceBgView.setVisibility(View.GONE);
        playpageBgView.setForeground(new ColorDrawable(lockCoverColor));
        // Background colour is the artist's picture colour for music and the item's own picture
        // colour for episodes and ads. Music without an artist and a null track both parse an
        // empty string instead, and any other Item type keeps 0.
        int mainColor = 0;
        if (currentTrack != null) {
            if (currentTrack instanceof MusicFile) {
                Artist beArtist = ((MusicFile) currentTrack).getBeArtist();
                mainColor =
                        null != beArtist
                                ? AppUtils2.parseRgbColor(beArtist.getPicColor())
                                : AppUtils2.parseRgbColor("");
            } else if (currentTrack instanceof Episode) {
                mainColor = AppUtils2.parseRgbColor(((Episode) currentTrack).getPicColor());
            } else if (currentTrack instanceof BPAudioAdBean) {
                mainColor = AppUtils2.parseRgbColor(((BPAudioAdBean) currentTrack).getPicColor());
            }
        } else {
            mainColor = AppUtils2.parseRgbColor("");
        }
        playpageBgView.setBackgroundColor(mainColor);
    }

    /**
     * Records a USER_ACT event with action source Play and the current network state, then reports
     * the act to AppEventTracker; onClick calls this for previous, next and play-start, but not
     * for pause.
     */
    private void sendPlayEvent() {
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID("USER_ACT");
        evlEvent.setEvtCat("ACT");
        evlEvent.setEvtTrigger("ACT");
        EvtData evtData = new EvtData().setActSource("Play");
        evtData.setNetworkState();
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
        AppEventTracker.reportAct();
    }

    /**
     * When the skin's bgColor1 equals bgColor1_c, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives the status
     * bar dark icons; otherwise only the layout-fullscreen and stable flags are set.
     */
    private void applyImmersiveUi(View decorView, Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null && decorView != null) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (SkinAttribute.bgColor1 == getResources().getColor(R.color.bgColor1_c)) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API level 26 the platform throws when a translucent or floating activity requests a
        // fixed orientation, so the orientation stored in its ActivityInfo is reset before
        // super.onCreate can check it.
        if (Build.VERSION.SDK_INT == 26) {
            if (isTranslucentOrFloating()) {
                fixScreenOrientation();
            }
        }
        super.onCreate(savedInstanceState);

        setLockScreenState(true);

        Window window = getWindow();
        View decorView = window != null ? window.getDecorView() : null;
        applyImmersiveUi(decorView, window);

        if (window != null) {
            // FLAG_SHOW_WHEN_LOCKED lets this window appear over the keyguard, and
            // FLAG_DISMISS_KEYGUARD asks the system to dismiss a non-secure keyguard.
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        setContentView(R.layout.activity_lock_screen);

        timeView = findViewById(R.id.lock_time);
        dateView = findViewById(R.id.lock_date);
        musicNameView = findViewById(R.id.lock_music_name);
        artistView = findViewById(R.id.lock_music_artsit);
        circleCoverView = findViewById(R.id.circle_cover);
        previousButton = findViewById(R.id.lock_music_pre);
        playButton = findViewById(R.id.lock_music_play);
        nextButton = findViewById(R.id.lock_music_next);
        SildingFinishLayout slidingLayout = findViewById(R.id.lock_root);
        playpageBgView = findViewById(R.id.playpage_bg_image);
        lowDeviceBgView = findViewById(R.id.low_device_bg);

        // A completed slide gesture is the swipe-to-dismiss path and simply finishes the activity.
        slidingLayout.setOnSildingFinishListener(() -> finish());
        slidingLayout.setTouchView(getWindow().getDecorView());
        // Assigned here because onResume posts refreshTimeRunnable to it, and onResume always
        // follows onCreate.
        timeHandler = HandlerProvider.getHandler();

        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        observePlayingChanges();
    }

    /**
     * canSkip is checked against the played seconds. When it returns true, previous and next are
     * both dimmed to 0.3 alpha and disabled; otherwise both return to full alpha and are enabled.
     */
    private void updateSkipControls() {
        // pre and next
        boolean isAd = AudioAdManager.getInstance().canSkip(getPlayer().getPlayedSeconds());
        previousButton.setAlpha(isAd ? 0.3f : 1f);
        nextButton.setAlpha(isAd ? 0.3f : 1f);
        previousButton.setEnabled(!isAd);
        nextButton.setEnabled(!isAd);
    }

    /**
     * The play button follows isAdPlaying in the same way, and the skip buttons are refreshed too,
     * so one call brings all three controls in line with the ad state.
     */
    private void updatePlaybackControls() {
        boolean adPlaying = AudioAdManager.getInstance().isAdPlaying();
        playButton.setAlpha(adPlaying ? 0.3f : 1f);
        playButton.setEnabled(!adPlaying);
        updateSkipControls();
    }

    /** Loads the cover; the background is blurred from it when enabled, else coloured from the track. */
    private void loadCoverImage(Item currentTrack) {
        // Copied into a final local so the anonymous listener can still read the track when Glide
        // calls back.
        final Item item = currentTrack;
        // Devices above level 1 request the 464x464 cover and the rest request 200x200.
        String resolution = AppUtils2.shouldShowPromptLevel1() ? "_464_464." : "_200_200.";
        // Both callbacks return false, so Glide still goes on to update the target itself as
        // usual, and the listener only deals with the background.
        ImageLoader.loadImageWithListener(
                circleCoverView,
                CoverCache.loadItemCover(currentTrack, resolution),
                R.drawable.img_lock_cover_default,
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e,
                            Object model,
                            Target<Bitmap> target,
                            boolean isFirstResource) {
                        // With level-2 prompts, a failed load uses img_playpage_pic_default1 as
                        // the background image and tints it by type; otherwise applyCoverColor
                        // colours the background.
                        if (AppUtils2.shouldShowPromptLevel2()) {
                            ImageLoader.loadImageWithResource(
                                    playpageBgView, null, R.drawable.img_playpage_pic_default1, 0);
                            int colorTemp = 0;
                            if (item instanceof MusicFile) {
                                colorTemp = ((MusicFile) item).getLockCoverColor();
                            } else if (item instanceof Episode) {
                                colorTemp = AppUtils2.parseRgbColor(((Episode) item).getPicColor());
                            }
                            playpageBgView.setForeground(new ColorDrawable(colorTemp));
                        } else {
                            applyCoverColor(item);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            Bitmap resource,
                            Object model,
                            Target<Bitmap> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        if (AppUtils2.shouldShowPromptLevel2()) {
                            // Here the loaded cover bitmap itself is handed to loadImageWithColor
                            // for playpageBgView and is tinted the same way as on failure.
                            ImageLoader.loadImageWithColor(playpageBgView, resource, 0);
                            int colorTemp = 0;
                            if (item instanceof MusicFile) {
                                colorTemp = ((MusicFile) item).getLockCoverColor();
                            } else if (item instanceof Episode) {
                                colorTemp = AppUtils2.parseRgbColor(((Episode) item).getPicColor());
                            }
                            playpageBgView.setForeground(new ColorDrawable(colorTemp));
                        } else {
                            applyCoverColor(item);
                        }
                        return false;
                    }
                });
    }

    private void updatePlayIcon() {
        // Prepared takes priority over loading. A prepared player shows icon_lockscreen_play, a
        // loading player that is not yet prepared shows icon_lock_screen_start, and a player that
        // is neither shows icon_lockscreen_pause.
        if (getPlayer().isPrepared() || getPlayer().isLoading()) {
            if (getPlayer().isPrepared()) {
                playButton.setImageResource(R.drawable.icon_lockscreen_play);
            } else {
                playButton.setImageResource(R.drawable.icon_lock_screen_start);
            }
        } else {
            playButton.setImageResource(R.drawable.icon_lockscreen_pause);
        }
    }

    /**
     * Each branch prefers the copy held by DownloadCacheManager, looked up by ID, and falls back
     * to the playlist's item when the cache returns null.
     */
    private void bindTrackInfo(Item currentTrack) {
        if (currentTrack == null) return;
        if (currentTrack instanceof MusicFile) {
            MusicFile music = DownloadCacheManager.getInstance().getMusic(((MusicFile) currentTrack).getMusicID());
            if (music == null) music = (MusicFile) currentTrack;
            musicNameView.setText(music.getName());
            // The artist line is set in two steps: first the linked artist's name or the unknown
            // string, then getArtist overwrites it when non-empty. For example, a linked artist
            // 'A' with getArtist 'B' shows 'B'.
            if (music.getBeArtist() != null && !TextUtils.isEmpty(music.getBeArtist().getName())) {
                artistView.setText(music.getBeArtist().getName());
            } else {
                artistView.setText(getString(R.string.unknown));
            }
            if (!TextUtils.isEmpty(music.getArtist())) {
                artistView.setText(music.getArtist());
            }
        } else if (currentTrack instanceof Episode) {
            Episode podcast = DownloadCacheManager.getInstance().getEpisode(((Episode) currentTrack).getEpisodeID());
            if (podcast == null) podcast = (Episode) currentTrack;
            musicNameView.setText(podcast.getTitle());
            // An episode without an author shows the unknown string, while an author with an empty
            // name is shown as it is.
            artistView.setText(
                    podcast.getBeAuthor() != null
                            ? podcast.getBeAuthor().getName()
                            : getString(R.string.unknown));
        } else if (currentTrack instanceof BPAudioAdBean) {
            // Ads show their title and advertiser name, with no cache lookup.
            BPAudioAdBean audioAdBean = (BPAudioAdBean) currentTrack;
            musicNameView.setText(audioAdBean.getAdTitle());
            artistView.setText(audioAdBean.getAdvertiserName());
        }
    }

    /**
     * Reaches Activity's private mActivityInfo by reflection and sets its orientation to
     * unspecified; any failure is ignored and leaves the orientation as it was.
     */
    private void fixScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            if (activityInfo != null) {
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            field.setAccessible(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Formats the current time once and splits it at the dash in the pattern. In 24-hour mode with
     * an English locale, 14:05 on Tuesday 3 March gives '14:05-Tue, 3 Mar', so the time is '14:05'
     * and the date is 'Tue, 3 Mar'. In 12-hour mode the am/pm marker follows the dash and lands in
     * the date, as in 'PM  Tue, 3 Mar'.
     */
    private DateTimeText buildTimeInfo(Context context) {
        DateTimeText info = new DateTimeText();
        Locale locale = FormatUtils.getLocale(context);
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(
                        DateFormat.is24HourFormat(context)
                                ? "HH:mm-EEE, d MMM"
                                : "hh:mm-aa  EEE, d MMM",
                        locale);
        String datetext = dateFormat.format(new Date());
        String[] texts = datetext.split("-");
        String time = texts[0];
        if (time != null) {
            info.setTime(time);
        }
        String date = texts[1];
        if (date != null) {
            info.setDate(date);
        }
        return info;
    }

    /**
     * Holds the two halves that buildTimeInfo produces for refreshTimeRunnable.
     */
    private static class DateTimeText {
        String time;
        String date;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Looked up on every call, so each caller gets whatever proxy player PalmMusicPlayer holds at
     * that moment.
     */
    private PlayerController2 getPlayer() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    /**
     * Reads the hidden Window styleable array and calls ActivityInfo.isTranslucentOrFloating by
     * reflection; any failure returns false, so callers then behave as they would for an opaque
     * activity.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        TypedArray ta;
        try {
            int[] styleableRes =
                    (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            ta = obtainStyledAttributes(styleableRes);
            Method m =
                    ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception ignored) {
        }
        return isTranslucentOrFloating;
    }

    /**
     * Changes only the play icon: the play drawable when prepared, otherwise the start drawable.
     */
    private void onPlayingChanged(String s) {
        if (getPlayer().isPrepared()) {
            playButton.setImageResource(R.drawable.icon_lockscreen_play);
        } else {
            playButton.setImageResource(R.drawable.icon_lock_screen_start);
        }
    }

    @Override
    public void onClick(View v) {
        // Previous and next always send a play event. The play button pauses a prepared player
        // without sending one; otherwise it starts the selected track and sends one.
        switch (v.getId()) {
            case R.id.lock_music_pre:
                getPlayer().previous(true);
                sendPlayEvent();
                break;
            case R.id.lock_music_play:
                if (getPlayer().isPrepared()) {
                    getPlayer().pause();
                } else {
                    getPlayer().playSelected(false);
                    sendPlayEvent();
                }
                break;
            case R.id.lock_music_next:
                getPlayer().next();
                sendPlayEvent();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Rebinding comes first so the views are up to date before the clock starts and the
        // listener is registered.
        super.onResume();
        refreshPlayerState();
        timeHandler.post(refreshTimeRunnable);
        PalmMusicPlayer.getInstance().setPlayerListener(playerListener);
    }

    @Override
    protected void onPause() {
        // Undoes onResume: the clock stops re-posting and the player's listener is cleared.
        super.onPause();
        timeHandler.removeCallbacks(refreshTimeRunnable);
        PalmMusicPlayer.getInstance().setPlayerListener(null);
    }

    @Override
    protected void onDestroy() {
        // Clears the application flag that onCreate set, and drops anything still queued on
        // timeHandler.
        setLockScreenState(false);
        fingerprintManager = null;
        cancellationSignal = null;
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Matches the check in onCreate: on API level 26, a translucent or floating activity drops
        // orientation requests instead of passing them to the platform.
        if (Build.VERSION.SDK_INT == 26) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies immersive sticky mode each time the window regains focus, because the system
        // can clear hide-navigation flags while focus is elsewhere.
        if (hasFocus) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or a similar user action clears the flag and finishes, so the lock
        // screen is not left behind in the task.
        setLockScreenState(false);
        finish();
    }
}
