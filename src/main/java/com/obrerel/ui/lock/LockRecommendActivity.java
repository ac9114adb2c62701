/*
 * Shows a lock-screen player over the keyguard with a clock, the current track's title, artist and
 * cover, transport, play-mode and download controls, and up to three recommended songs. Track data
 * comes from the PalmMusicPlayer playlist and its proxy controller, and playerListener pushes
 * later changes into the same update methods. The listener and the 30-second clock updater are
 * bound in onResume and removed in onPause. A flag on MusicApplication is set true in onCreate and
 * false in onDestroy and onUserLeaveHint, and the clock handler is a static field that initView
 * must assign before onResume posts to it.
 */
package com.obrerel.ui.lock;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AudioAdManager;
import app.image.ImageLoader;
import app.net.ErrorObserver;
import analytics.AppEventTracker;
import app.evl.tracking.EvlTracker;

import handler.HandlerProvider;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.PlayerListener;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.widget.lockScreen.SildingFinishLayout;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.RecommendBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.ui.lock.adapter.LockRecommendAdapter;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 锁屏界面（相关推荐）
 */
public class LockRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this screen shares one handler. onDestroy removes this
     * instance's clock updater.
     */
    private static Handler clockHandler;

    FingerprintManager fingerprintManager;

    CancellationSignal cancellationSignal;

    private TextView timeView, dateView, musicNameView, artistView;
    private View backgroundLayout, recommendLayout, downloadLayout, playModeLayout;
    private ImageButton previousButton, playButton, nextButton;
    private ProgressBar loadingBar;
    ImageView downloadIcon;
    ImageView downloadFinishIcon;
    TextView freeVipTag;
    ImageView playModeIcon;
    private ImageView backgroundImage;
    LockRecommendAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Reformats the clock and date, then reposts itself to run again in 30 seconds, so it keeps
     * running until onPause or onDestroy removes it from clockHandler. Both fields are cut from
     * one formatted string at the "-" separator. For example, in 24-hour mode the pattern gives
     * "14:05-Tue, 3 Mar", so the time view shows "14:05" and the date view shows "TUE, 3 MAR". In
     * 12-hour mode the time part is "02:05" and the date part is the AM/PM marker followed by the
     * date.
     */
    Runnable timeUpdater = new Runnable() {
        private SimpleDateFormat dateFormat;

        @Override
        public void run() {
            Locale locale = FormatUtils.getLocale(LockRecommendActivity.this);
            boolean is24h = DateFormat.is24HourFormat(LockRecommendActivity.this);
            // The pattern is rebuilt on every tick, so a change to the locale or to the 24-hour
            // setting shows up within one period without restarting the screen.
            dateFormat = new SimpleDateFormat(is24h ? "HH:mm-EEE, d MMM" : "hh:mm-aa  EEE, d MMM", locale);
            String[] timeAndDate = dateFormat.format(new Date()).split("-");
            timeView.setText(timeAndDate[0]);
            dateView.setText(timeAndDate[1] == null ? "" : timeAndDate[1].toUpperCase());
            clockHandler.postDelayed(timeUpdater, 30000);
        }
    };

    /**
     * Asks the platform, through reflection on the internal Window styleable and the hidden
     * ActivityInfo.isTranslucentOrFloating, whether this activity's theme is translucent or
     * floating. Any lookup or invoke failure is swallowed and gives false, so the callers then
     * treat the window as opaque.
     */
    private boolean isWindowTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            // The TypedArray is recycled only on the success path; if invoke throws, execution
            // jumps straight to the empty catch.
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
        }
        return isTranslucentOrFloating;
    }

    /**
     * Rebuilds the play button and loading spinner whenever the "playing.music.changed.action"
     * event fires. The event's string payload is ignored; the player's own isPlaying state
     * decides. Observing with this activity as the lifecycle owner stops delivery once the
     * activity is destroyed.
     */
    private void observePlayingChange() {
        LiveEventBus.get("playing.music.changed.action", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String changeState) {

                if (getPlayer().isPlaying()) {
                    playButton.setImageResource(R.drawable.icon_lock_recommend_screen_play);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    playButton.setImageResource(R.drawable.icon_lock_recommend_screen_start);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Used from onResume. Any exception from the track refresh or the play-state refresh is
     * dropped, so the screen still resumes with whatever views were last set.
     */
    private void refreshPlaybackState() {
        try {
            refreshTrackInfo();
            updatePlayState();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the play-mode and download controls for the selected item; a null item leaves them
     * unchanged. Play mode defaults to 0 when no playlist exists. The download branch has these
     * outcomes: a song that is not a platform track shows the local-music icon and cannot be
     * clicked. A song or episode already in the download queue shows the in-progress icon. A track
     * with no cached copy is clickable and tagged free or VIP. A cached song shows the default
     * icon without a click listener, and a cached episode shows the finish icon.
     */
    private void updateActionViews(Item item) {
        if (item == null)
            return;
        /* 设置当前播放模式 */
        int playMode = 0;
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        if (playlist != null) playMode = playlist.getPlayMode();
        // While FM or an audio ad is playing, the icon is drawn in its disabled form and the click
        // listener is removed, so play mode cannot be switched.
        if (FavoriteFmHelper.isFmPlaying() || item instanceof BPAudioAdBean) {//FM或广告时播放模式不可点击
            playModeIcon.setImageResource(FormatUtils.getPlayModeLockIcon(playMode, false));
            playModeLayout.setOnClickListener(null);
        } else {
            playModeIcon.setImageResource(FormatUtils.getPlayModeLockIcon(playMode, true));
            playModeLayout.setOnClickListener(this);
        }

        if (item instanceof BPAudioAdBean) {
            freeVipTag.setText(null);
            downloadIcon.setImageResource(R.drawable.icon_musicplayer_local_music);
            downloadLayout.setOnClickListener(null);
            downloadFinishIcon.setVisibility(View.GONE);
        } else if (item instanceof MusicFile) {
            MusicFile musicFile = (MusicFile) item;

            boolean isOnline = musicFile.isPlatform();
            // A cached download takes precedence over the playlist copy when deciding whether the
            // song counts as a platform track.
            Music local = DownloadCacheManager.getInstance().getMusic(((MusicFile) item).getMusicID());
            if (local != null) {
                isOnline = local.isPlatform();
            }

            freeVipTag.setText("");
            downloadFinishIcon.setVisibility(View.GONE);
            if (!isOnline) {
                downloadIcon.setImageResource(R.drawable.icon_musicplayer_local_music);
                downloadLayout.setOnClickListener(null);
                // Returns before downloadIcon visibility is touched, so the icon keeps whatever
                // visibility it had before.
                return;
            }

            if (DownloadManager.getInstance().isInQueue(musicFile.getMusicID(), "MUSIC")) {
                downloadIcon.setImageResource(R.drawable.btn_player_download_ing);
                downloadLayout.setOnClickListener(null);
            } else if (local == null) {
                downloadLayout.setOnClickListener(this);
                if (musicFile.isAbleFreeDownload()) {
                    freeVipTag.setText(R.string.free);
                    freeVipTag.setTextColor(getResources().getColor(R.color.color_60CF84));
                    downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                } else if (musicFile.isAbleSubscribe()) {
                    freeVipTag.setText(R.string.vip);
                    freeVipTag.setTextColor(getResources().getColor(R.color.color_FF8519));
                    downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                } else {
                    downloadIcon.setImageResource(R.drawable.btn_player_download_default);
                }
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setOnClickListener(null);
                downloadIcon.setImageResource(R.drawable.btn_player_download_default);
                downloadIcon.setVisibility(View.VISIBLE);
            }

        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            Episode localEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());

            freeVipTag.setText("");
            downloadFinishIcon.setVisibility(View.GONE);
            if (DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE")) {
                downloadIcon.setImageResource(R.drawable.btn_player_download_ing);
                downloadLayout.setOnClickListener(null);
            } else if (localEpisode == null) {
                downloadLayout.setOnClickListener(this);
                if (episode.isAbleFreeDownload()) {
                    freeVipTag.setText(R.string.free);
                    freeVipTag.setTextColor(getResources().getColor(R.color.color_60CF84));
                    downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                } else if (episode.isAbleSubscribe()) {
                    freeVipTag.setText(R.string.vip);
                    freeVipTag.setTextColor(getResources().getColor(R.color.color_FF8519));
                    downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                } else {
                    downloadIcon.setImageResource(R.drawable.btn_player_download_default);
                }
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setOnClickListener(null);
                downloadIcon.setImageResource(R.drawable.btn_player_download_finish);
                downloadIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Time in epoch milliseconds of the last click that isRapidClick accepted; 0 means no click
     * has been accepted yet.
     */
    long lastClickTime = 0;

    /**
     * Reports true when this call comes less than 500 ms after the last accepted click. Rejected
     * clicks do not move lastClickTime, so the window is always measured from the last accepted
     * click. For example, if a click is accepted at t=1000, a click at t=1300 (300 ms later)
     * returns true, and a click at t=1600 (600 ms later) returns false and becomes the new
     * reference. An elapsed time of 0 or less, such as after the clock moves backward, is also
     * accepted.
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        if (!(elapsedTime > 0 && elapsedTime < 500)) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * With no playlist there is nothing to show, so the user sees a "no music" toast and the
     * activity finishes. Otherwise the background, the title and artist text, and the ad-dependent
     * enabled state of the buttons are refreshed from the selected track.
     */
    private void refreshTrackInfo() {
        PlayerController2 controller = getPlayer();
        if (controller.getPlaylist() == null) {
            ToastUtils.showToastResId(R.string.no_music);
            finish();
            return;
        }
        Item item = controller.getPlaylist().getSelectedTrack();
        updateBackground(item);
        updateTrackText(item);
        updatePlayButtonState();
    }

    /**
     * Bound to the player in onResume and unbound in onPause, so these callbacks only update views
     * while the screen is in the foreground.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPlayModeChanged(int playMode) {
            playModeIcon.setImageResource(FormatUtils.getPlayModeLockIcon(playMode, true));
        }

        @Override
        public void onStopped() {
            playButton.setImageResource(R.drawable.lock_play_pause);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPaused() {
            playButton.setImageResource(R.drawable.lock_play_pause);
            loadingBar.setVisibility(View.GONE);
        }

        // Rebuilds everything tied to the new track: texts, background, button state, the action
        // views and a fresh recommendation request. The button shows the start icon with the
        // spinner while the player is still loading, and the play icon once loading has finished.
        @Override
        public boolean onTrackStarted(Item item) {
            refreshTrackInfo();
            if (getPlayer().isLoading()) {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_start);
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_play);
                loadingBar.setVisibility(View.GONE);
            }
            updateActionViews(item);
            loadRecommend(item);
            return true;
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            if (getPlayer().isPlaying()) {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_play);
                loadingBar.setVisibility(View.GONE);
            } else {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_start);
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(int error, String desc) {
        }

        @Override
        public void onResumed() {
            // Despite the local variable's name, the value checked is isPrepared, not isPlaying,
            // and the spinner is hidden in both branches.
            boolean isPlaying = getPlayer().isPrepared();
            if (isPlaying) {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_play);
                loadingBar.setVisibility(View.GONE);
            } else {
                playButton.setImageResource(R.drawable.lock_play_pause);
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBufferChanged(int percent) {
        }

        @Override
        public void onStateChanged(int progress) {
        }

        // Skip buttons are refreshed only when the played time is the ad's skip time.
        @Override
        public void onPositionChanged(int position) {
            // Checked on every position tick so that prev/next are re-evaluated at the exact
            // second an ad reaches its skip time.
            if (AudioAdManager.getInstance().isAtSkipTime(getPlayer().getPlayedSeconds()))
                updateSkipButtonState();
        }
    };

    /**
     * The flag is stored through MusicApplication.setDataFetched and is shared app-wide. It is set
     * true when the screen is created and false when it is destroyed or left through
     * onUserLeaveHint.
     */
    private void setLockShowing(boolean yes) {
        MusicApplication.getInstance().setDataFetched(yes);
    }

    /**
     * Sends one user-action event with source "Play" and the current network state to EvlTracker,
     * then reports the play through AppEventTracker. It is called after next, previous and a start
     * of playback, but not after pause.
     */
    private void reportPlayEvent() {//上报用户播放行为
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID("USER_ACT");
        evlEvent.setEvtCat("ACT");
        evlEvent.setEvtTrigger("ACT");
        EvtData evtData = new EvtData().setActSource("Play");
        evtData.setNetworkState();
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
        AppEventTracker.reportPlay(null, false);
    }

    /**
     * Lays content out behind the status bar. Dark status-bar icons are requested only when the
     * skin's first background colour equals the bgColor1_c resource. onCreate later overwrites
     * these system UI flags with its own set.
     */
    private void initStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (SkinAttribute.bgColor1 == getResources().getColor(R.color.bgColor1_c)) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * While an audio ad plays, the play button and spinner are dimmed to 30% alpha and disabled.
     * The skip buttons are then re-evaluated for the same ad.
     */
    private void updatePlayButtonState() {
        boolean isPlayingAd = AudioAdManager.getInstance().isAdPlaying();
        loadingBar.setAlpha(isPlayingAd ? 0.3f : 1.0f);
        playButton.setAlpha(isPlayingAd ? 0.3f : 1.0f);
        loadingBar.setEnabled(!isPlayingAd);
        playButton.setEnabled(!isPlayingAd);
        updateSkipButtonState();
    }

    /**
     * When canSkip returns true for the current played seconds, previous and next are dimmed to
     * 30% and disabled; otherwise both are fully shown and enabled.
     */
    private void updateSkipButtonState() {
        boolean disInteraction = AudioAdManager.getInstance().canSkip(getPlayer().getPlayedSeconds());
        previousButton.setAlpha(disInteraction ? 0.3f : 1.0f);
        nextButton.setAlpha(disInteraction ? 0.3f : 1.0f);
        previousButton.setEnabled(!disInteraction);
        nextButton.setEnabled(!disInteraction);
    }

    /**
     * The layout's background must be a GradientDrawable, or this cast fails. Colours run from
     * bottom to top: the first two stops use the item's colour and the top stop is fully
     * transparent, so the colour fades out upward. Ads and episodes fall back to opaque black when
     * no colour string is set, while songs always use their lock cover colour.
     */
    private void updateBackground(Item item) {
        GradientDrawable drawable = (GradientDrawable) backgroundLayout.getBackground();
        drawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        if (item instanceof BPAudioAdBean) {
            String color = ((BPAudioAdBean) item).getPicColor();
            if (TextUtils.isEmpty(color)) {
                drawable.setColors(new int[]{0xff000000, 0xff000000, 0x00000000});
            } else {
                int value = AppUtils2.parseRgbColor(color);
                drawable.setColors(new int[]{value, value, 0x00000000});
            }
        } else if (item instanceof MusicFile) {
            int value = ((MusicFile) item).getLockCoverColor();
            drawable.setColors(new int[]{value, value, 0x00000000});
        } else if (item instanceof Episode) {
            String color = ((Episode) item).getPicColor();
            if (TextUtils.isEmpty(color)) {
                drawable.setColors(new int[]{0xff000000, 0xff000000, 0x00000000});
            } else {
                int value = AppUtils2.parseRgbColor(color);
                drawable.setColors(new int[]{value, value, 0x00000000});
            }
        }
        // The cover is loaded at the "_464_464." size variant, with the default play-page picture
        // shown while it loads or if it fails.
        ImageLoader.loadImageWithResource(backgroundImage, CoverCache.loadItemCover(item, "_464_464."), R.drawable.img_playpage_pic_default1, 0);
    }

    /**
     * When the player is prepared, the play icon shows while it plays, and the start icon with the
     * spinner shows while it is not yet playing. An unprepared player shows the play icon without
     * the spinner.
     */
    private void updatePlayState() {
        if (getPlayer().isPrepared()) {
            if (getPlayer().isPlaying()) {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_play);
                loadingBar.setVisibility(View.GONE);
            } else {
                playButton.setImageResource(R.drawable.icon_lock_recommend_screen_start);
                loadingBar.setVisibility(View.VISIBLE);
            }
        } else {
            playButton.setImageResource(R.drawable.icon_lock_recommend_screen_play);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the cached download of a song or episode over the playlist copy when one exists. For
     * songs the artist is chosen in priority order: a non-empty getArtist string overrides the
     * linked artist's name, which in turn replaces the "unknown" text.
     */
    private void updateTrackText(Item item) {
        if (item == null)
            return;
        if (item instanceof MusicFile) {
            MusicFile musicFile = (MusicFile) item;
            MusicFile local = DownloadCacheManager.getInstance().getMusic(musicFile.getMusicID());
            if (local != null) {
                musicFile = local;
            }
            musicNameView.setText(musicFile.getName());
            if (musicFile.getBeArtist() != null && !TextUtils.isEmpty(musicFile.getBeArtist().getName())) {
                artistView.setText(musicFile.getBeArtist().getName());
            } else {
                artistView.setText(getString(R.string.unknown));
            }
            if (!TextUtils.isEmpty(musicFile.getArtist())) {
                artistView.setText(musicFile.getArtist());
            }
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            Episode localEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
            if (localEpisode != null) {
                episode = localEpisode;
            }
            musicNameView.setText(episode.getTitle());
            artistView.setText(episode.getBeAuthor() != null ? episode.getBeAuthor().getName() : getString(R.string.unknown));
        } else if (item instanceof BPAudioAdBean) {
            BPAudioAdBean adBean = (BPAudioAdBean) item;
            musicNameView.setText(adBean.getAdTitle());
            artistView.setText(adBean.getAdvertiserName());
        }
    }

    /**
     * Uses reflection on Activity.mActivityInfo to set the declared screen orientation to
     * unspecified. It returns false if the field cannot be reached. onCreate calls it before
     * super.onCreate on API 26 for translucent or floating windows, since that platform level
     * rejects a fixed orientation for such windows.
     */
    private boolean resetOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only songs get recommendations; for any other item, including null, the section is hidden.
     */
    private void loadRecommend(Item item) {
        if (!(item instanceof MusicFile)) {//非歌曲不显示相关推荐
            recommendLayout.setVisibility(View.GONE);
            return;
        }

        MusicFile musicFile = (MusicFile) item;
        // Picks the ID sent to the server. A local song sends an empty ID, a platform song sends
        // its music ID, and a third-party song sends its local music ID.
        String musicID = musicFile.isLocal() ? "" : !musicFile.isThirdPartMusic() ? musicFile.getMusicID() : musicFile.getLocalMusicID();
        ApiRequestHelper.requestRecommend(musicID, new ErrorObserver<RecommendBean>() {
            @Override
            protected void onFailure(ResultException e) {
                // A failure hides the section only when no earlier recommendations are showing. If
                // some are showing, they stay, and a toast shows the error text unless the error
                // code is 2.
                if (adapter.getItemCount() == 0) {
                    recommendLayout.setVisibility(View.GONE);
                } else if (2 != e.getCode()) {
                    ToastUtils.postToastText(e.getDesc());
                }
            }

            @Override
            protected void onData(RecommendBean bean) {
                // An empty or null list changes nothing, so earlier recommendations stay on
                // screen.
                if (bean.getMusics() != null && bean.getMusics().size() > 0) {
                    recommendLayout.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtAlsoLikeDesc)).setTextColor(Color.WHITE);
                    List<Music> mList = new ArrayList<>();
                    // At most three songs are shown. A longer list is copied from its first three
                    // elements, while a list of three or fewer is handed to the adapter as is.
                    if (bean.getMusics().size() > 3) {
                        mList.addAll(bean.getMusics().subList(0, 3));
                    } else {
                        mList = bean.getMusics();
                    }
                    adapter.setList(mList);
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Adding the subscription to the activity's disposables collection ties the
                // request to that collection.
                disposables.add(d);

            }
        });

    }

    /**
     * Every playback action and query on this screen goes through the proxy controller returned
     * here.
     */
    private PlayerController2 getPlayer() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    private void initView() {
        timeView = ((TextView) findViewById(R.id.lock_time));
        dateView = ((TextView) findViewById(R.id.lock_date));
        musicNameView = ((TextView) findViewById(R.id.lock_music_name));
        artistView = ((TextView) findViewById(R.id.lock_music_artsit));
        backgroundLayout = findViewById(R.id.layoutBackground);
        previousButton = ((ImageButton) findViewById(R.id.lock_music_pre));
        playButton = ((ImageButton) findViewById(R.id.lock_music_play));
        loadingBar = ((ProgressBar) findViewById(R.id.fullPlayBarLoadingBtn));
        nextButton = ((ImageButton) findViewById(R.id.lock_music_next));
        recommendLayout = findViewById(R.id.layoutRecommend);
        backgroundImage = ((ImageView) findViewById(R.id.playpage_bg_image));
        downloadLayout = findViewById(R.id.layoutDownload);
        downloadIcon = ((ImageView) findViewById(R.id.imgDownload));
        downloadFinishIcon = ((ImageView) findViewById(R.id.imgDownFinishIcon));
        freeVipTag = ((TextView) findViewById(R.id.tv_free_vip_tag));
        playModeIcon = ((ImageView) findViewById(R.id.imgPlayMode));
        playModeLayout = findViewById(R.id.layoutPlayMode);

        SildingFinishLayout outView = (SildingFinishLayout) findViewById(R.id.lock_root);
        outView.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        // The decor view is handed to the sliding layout as its touch view, and a completed slide
        // finishes the activity, which is how the user dismisses this screen.
        outView.setTouchView(getWindow().getDecorView());

        // Must be assigned here, before onResume first posts timeUpdater to it.
        clockHandler = HandlerProvider.getHandler();
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playModeLayout.setOnClickListener(this);

        initRecyclerView();

        // The action views and recommendations are filled once from the current selection here;
        // later changes arrive through playerListener.onTrackStarted.
        Item item = null;
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        if (playlist != null) {
            item = playlist.getSelectedTrack();
        }
        updateActionViews(item);
        loadRecommend(item);

        // Sizes the cover image as a square whose side equals the screen width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        layoutParams.width = UiUtils.getScreenWidth(this);
        layoutParams.height = UiUtils.getScreenWidth(this);
    }

    /**
     * The adapter is created only once and starts empty, so a repeated call only replaces the
     * layout manager.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerViewAlsoLike);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (adapter == null) {
            adapter = new LockRecommendAdapter(this, new ArrayList<>());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_music_next:
                getPlayer().next();
                reportPlayEvent();
                break;
            case R.id.lock_music_play:
                // A prepared player is paused; otherwise the selected track is started, and only
                // starting it is reported as a play event.
                if (getPlayer().isPrepared()) {
                    getPlayer().pause();
                } else {
                    getPlayer().playSelected(false);
                    reportPlayEvent();
                }
                break;
            case R.id.lock_music_pre:
                getPlayer().previous(true);
                reportPlayEvent();
                break;
            case R.id.layoutPlayMode:
                // Taps within 500 ms of the last accepted tap are ignored, so one fast double tap
                // cannot move the play mode two steps.
                if (isRapidClick()) {
                    return;
                }
                if (PalmMusicPlayer.getInstance().getProxyPlayer() == null) {
                    return;
                }
                PalmMusicPlayer.getInstance().getProxyPlayer().switchPlayMode();
                break;
            case R.id.layoutDownload:
                // The download control opens the cover player page with argument 2 instead of
                // downloading from here.
                MusicPlayerCoverActivity.start(this, 2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The API 26 translucent-window orientation workaround has to run before super.onCreate.
        if (Build.VERSION.SDK_INT == 26) {
            if (isWindowTranslucentOrFloating()) {
                resetOrientation();
            }
        }
        super.onCreate(savedInstanceState);

        /* 设置锁屏界面显示 */
        setLockShowing(true);
        initStatusBar();
        // Lets the window show on top of the keyguard and asks the system to dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Each setSystemUiVisibility call replaces the whole flag value, so this call overrides
        // both the HIDE_NAVIGATION call just above and the flags from initStatusBar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The content view must be set before initView, because initView looks up every view by
        // its ID.
        setContentView(R.layout.activity_lock_recommend_screen);
        initView();
        observePlayingChange();
    }


    @Override
    protected void onDestroy() {
        setLockShowing(false);
        fingerprintManager = null;
        cancellationSignal = null;
        // Removing callbacks only stops this instance's runnable, because clockHandler comes from
        // HandlerProvider and may be shared.
        clockHandler.removeCallbacks(timeUpdater);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        clockHandler.removeCallbacks(timeUpdater);
        // Passing null unbinds this screen's listener, so no player callback touches these views
        // while the activity is paused.
        PalmMusicPlayer.getInstance().bindRemoteListener(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the views with the player, because callbacks were unbound while the activity was
        // paused.
        refreshPlaybackState();
        clockHandler.post(timeUpdater);
        PalmMusicPlayer.getInstance().bindRemoteListener(playerListener);
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, orientation requests from a translucent or floating window are ignored
        // instead of being passed to the platform; every other case reaches the normal
        // implementation.
        if (Build.VERSION.SDK_INT == 26) {
            if (isWindowTranslucentOrFloating()) {
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies immersive sticky mode each time the window regains focus, since a dialog or a
        // system bar swipe can bring the bars back.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or another user-started switch clears the lock flag and closes the
        // screen, so it does not stay in the back stack.
        setLockShowing(false);
        finish();
    }
}
