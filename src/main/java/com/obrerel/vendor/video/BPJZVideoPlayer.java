/*
 * Shows a video view on top of the Jzvd standard player, in one of two modes: content playback
 * that sends play-start, 30-second play and play-stop events, or ad mode that lays its own close,
 * sound and play/pause buttons over the texture view and reports ad progress milestones.
 * onProgress is the hub: it stores the position and duration, then either feeds reportProgress and
 * reportValidProgress in ad mode, or checks the play-start and 30-second thresholds for content.
 * Callers set data with setVideoData or setLocalVideoTrackData for content, and with setAdParams
 * or setUniformAd for ads, before starting. Clicks and touches are swallowed while touchBlocked is
 * set, which lasts from scheduleLayoutAds until the delayed layoutAdViews runs.
 */
package com.obrerel.vendor.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PlaybackSession;
import com.obrerel.biz.media.PlaySourceUtil;
import com.obrerel.biz.sub.Subscription;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Logger;
import com.obrerel.model.ActionData;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;
import com.iab.omid.library.transsnet.adsession.media.PlayerState;
import com.galviza.obrerel.lite.R;

import ads.AdAdapter;

import analytics.AppEventTracker;

import app.ads.AdEventReporter;
import app.ads.AnchorAdController;
import app.image.ImageLoader;

/**
 * Works on the base player's shared fields (state, screen, startButton, textureView,
 * mediaInterface, jzDataSource); the fields below add tracking and ad state on top of them.
 */
public class BPJZVideoPlayer extends JzvdStd {

    /**
     * Created on demand by the add*Button methods when the ad controls are laid out in full
     * screen, so they stay null until layoutAdViews has run once.
     */
    public ImageView closeView;
    public ImageView soundView;
    public ImageView playPauseView;

    /**
     * Only built for the "lite-startup" space through scheduleSoundIcon, and added to
     * textureViewContainer instead of controlsLayout.
     */
    private ImageView fullscreenSoundView;

    private int playHomeAdHeight;
    /**
     * These three values are copied into a fresh PlaybackSession each time setupMediaTrack runs.
     */
    private VideoFile videoFile;
    private String playSource;
    private String keyword;

    private boolean hasChangedVoice;
    /**
     * Set by scheduleLayoutAds and cleared by layoutAdViews; while true, onTouch consumes every
     * event and onClick returns at once.
     */
    private boolean touchBlocked = false;
    /**
     * Every use in this class checks it for null first, and it is also handed to AdEventReporter
     * with each ad event.
     */
    private MediaEvents mediaEvents;
    public BPJZVideoPlayer.VoiceListener voiceListener;
    public VideoExitListener exitListener;
    private boolean holdPlayback;
    /**
     * Guards so VIDEO_PLAYSTART and VIDEO_PLAY each go out once per run; setPlayEndTrack clears
     * both so the next run reports again.
     */
    private boolean playStartReported;
    private boolean playEndReported;
    /**
     * Holds currentTimeMillis truncated to int; onProgress subtracts a value truncated the same
     * way, so the wrap cancels out for gaps below about 24 days.
     */
    private int playStartTime;
    /**
     * Built by setupMediaTrack; the report methods read it only when videoFile is non-null.
     */
    private PlaybackSession mediaTrack;
    /**
     * Set by onCompletion and cleared on preparing and playing; reset uses it to choose between
     * the full duration and the saved progress.
     */
    private boolean isPausedByUser = false;
    /**
     * Taken from the ad's current space; the value "lite-startup" changes surface-click handling
     * and enables the extra sound icon, and isAdVideo also reads it.
     */
    private String spaceName;
    /**
     * Supplies the click destination for onAdClick and the cover URL for loadCoverImage.
     */
    private BPAdNativeInfo.BPAdBean adBean;

    /**
     * True only after an ad auto-completes; startVideo, onStatePreparing and onStatePlaying clear
     * it.
     */
    private boolean playFinished;

    public TextView durationView;

    /**
     * Gives the ad rank, the current space and the videoStarted flag that reportValidProgress
     * checks.
     */
    private AdAdapter uniformAd;
    /**
     * Both come from onProgress; durationMs only takes positive totals, so a tick with a zero
     * total keeps the last known duration.
     */
    private long currentPositionMs;
    private long durationMs;

    /** Ad mode: ad controls and ad reporting instead of play events. */
    private boolean adPlayer;
    /** Sound off; kept by setVolume and applied again once the media is prepared. */
    public boolean muted;
    /** Anchor (audio) ad: starts on any network. */
    public boolean anchorAd;
    private boolean rtl;
    /**
     * Stored by setPausedState and only while mediaInterface exists.
     */
    private boolean hostPaused;
    /** The layout's root, which holds the ad buttons. */
    private ViewGroup controlsLayout;
    private VideoSizeChangeListener sizeChangeListener;


    /**
     * Called with true when one of the sound buttons mutes and with false when it unmutes.
     */
    public interface VoiceListener {
        void onVoiceChanged(boolean mute);
    }

    /**
     * Called after Jzvd.backPress when the close button, back, or a full-screen ad tap leaves the
     * player.
     */
    public interface VideoExitListener {
        void onExit();
    }

    /**
     * Receives the size reported to onVideoSizeChanged, after the base player has handled it.
     */
    public interface VideoSizeChangeListener {
        void onVideoSizeChanged(int width, int height);
    }


    public BPJZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPJZVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchBlocked) return true;
        try {
            return super.onTouch(v, event);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (touchBlocked) return;

        if (isAdVideo()) {
            onAdClick();
            return;
        }
        int id = v.getId();
        if (id == R.id.start) {
            // pause() and resume() are sent before super.onClick runs, so they follow the state it had
            // before the base player handles the start click.
            if (isAdPlayer() && mediaEvents != null) {
                if (state == STATE_PLAYING) {
                    mediaEvents.pause();

                } else if (state == STATE_PAUSE) {
                    mediaEvents.resume();
                }
            }
        } else if (id == R.id.surface_container) {
            if (isAdPlayer()) {
                // In STATE_AUTO_COMPLETE the surface click is dropped entirely, and super.onClick does not
                // run.
                if (state == STATE_AUTO_COMPLETE) return;
                // In full screen, a tap opens the ad destination and then leaves through Jzvd.backPress and
                // exitListener. super.onClick still runs afterwards.
                if (screen == 1) {
                    onAdClick();
                    if (jzvdContext != null) {
                        Jzvd.backPress();
                    }
                    if (exitListener != null)
                        exitListener.onExit();
                    // screen is read again here, after backPress and the exit listener have run.
                    if (screen != 1 && !isPlaying()) {
                        startButton.setVisibility(View.VISIBLE);
                    }
                } else if ("lite-startup".equals(spaceName)) {
                    onAdClick();
                    Logger.log("JZVD", "BP video not to fullScreen");
                } else {
                    // The anchor ad is hidden before gotoFullscreen(). The ad controls are laid out 500 ms
                    // later, and touches are blocked until then.
                    AnchorAdController.getInstance().setVisible(false);
                    gotoFullscreen();
                    scheduleLayoutAds();
                    if (mediaEvents != null) {
                        mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
                    }
                }
            }
        } else if (id == R.id.fullscreen) {
            // After completion the fullscreen button is ignored and super.onClick does not run.
            if (state == STATE_AUTO_COMPLETE) return;
            if (screen != 1) {
                // Screen metrics are refreshed before super.onClick handles the fullscreen button
                // from a non-full-screen player.
                MusicApplication.getInstance().initScreenMetrics();
            }
        } else if (id == R.id.thumb && screen == 1 && state == STATE_AUTO_COMPLETE) {
            onAdClick();

            if (jzvdContext != null) {
                Jzvd.backPress();
            }
            if (exitListener != null)
                exitListener.onExit();
        }
        super.onClick(v);
    }

    @Override
    public void init(Context context) {
        // super.init creates the views first, and the lookup and tinting below depend on them.
        super.init(context);
        durationView = findViewById(R.id.duration);
        // The ad buttons are later added to this parent with RelativeLayout params.
        controlsLayout = (ViewGroup) textureViewContainer.getParent();
        rtl = AppUtils2.isRtl(context);
        tintProgressBars();
    }

    public void tintProgressBars() {
        // Layer 2 of each progress drawable gets the skin color; both drawables must be
        // LayerDrawables with at least three layers, or the cast or lookup throws.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable dProgress = layerDrawable.getDrawable(2);
        dProgress.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        LayerDrawable layerDrawable2 = (LayerDrawable) bottomProgressBar.getProgressDrawable();
        Drawable dProgress2 = layerDrawable2.getDrawable(2);
        dProgress2.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    private void onAdClick() {
        // Returns quietly with no ad bean or an empty destination.
        if (adBean == null) {
            return;
        }
        String destinationRA = adBean.getDestinationRA();
        if (TextUtils.isEmpty(destinationRA)) return;
        BPJZVideoPlayer adVideo = this;
        AdAdapter ad = adVideo.uniformAd;
        if (ad != null) {
            // Reports the click, then sets videoStarted so the following valid-play check passes
            // whenever the duration is positive.
            AdEventReporter.reportClick(ad.getCurrentSpace(), ad.getPlacement(), ad, mediaEvents);
            ad.setVideoStarted(true);
            //截取播放进度
            float currentTime = adVideo.getCurrentPosition() / 1000.0f;
            float durationTime = adVideo.getDurationTime() / 1000.0f;
            // Positions are in ms and are passed as seconds, for example 12000 of 30000 ms gives
            // 12.0 and 30.0.
            adVideo.reportValidProgress(10, currentTime, durationTime);

        }
        try {
            // A parse failure or a context that is not an Activity is caught and ignored, so the
            // click then just does nothing.
            ActionData actionData = ActionData.fromJson(destinationRA);
            if (jzvdContext != null) {
                SourceEvtData baseEvent = new SourceEvtData("Ad", "Ad");
                WebActionRouter.dispatchAction((Activity) jzvdContext, actionData, baseEvent, true);
            }
        } catch (Exception ignored) {
        }

    }

    public void setVideoData(VideoFile video, SourceEvtData sendEvent) {
        // videoFile is dereferenced below, so video must not be null.
        videoFile = video;
        // A null sendEvent gives the play source "Other" and an empty keyword.
        playSource = sendEvent == null ? "Other" : sendEvent.getPlaySource();
        keyword = sendEvent == null ? "" : sendEvent.getKeyword();
        // The engine fields are filled only when the video has none; each takes the event's value
        // only when it is non-empty, otherwise null.
        if (TextUtils.isEmpty(videoFile.getRcmdEngine())) {
            String engine = sendEvent != null && !TextUtils.isEmpty(sendEvent.getRcmdengine()) ? sendEvent.getRcmdengine() : null;
            String engineVersion = sendEvent != null && !TextUtils.isEmpty(sendEvent.getRcmdengineversion()) ? sendEvent.getRcmdengineversion() : null;
            videoFile.setRcmdEngine(engine);
            videoFile.setRcmdEngineVersion(engineVersion);
        }
        setupMediaTrack();
    }

    public void setAdPlayer(boolean adPlayer) {
        this.adPlayer = adPlayer;
    }

    public boolean isAdPlayer() {
        return adPlayer;
    }


    private void onCloseClick(View v) {
        // Outside ad mode the close button does nothing.
        if (adPlayer) {
            if (jzvdContext != null) {
                Jzvd.backPress();
            }
            if (exitListener != null)
                exitListener.onExit();

            if (screen != 1 && !isPlaying()) {
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }


    private void onSoundClick(View v) {
        if (adPlayer) {
            // When muted is true this sets volume 1 and reports mute false. Otherwise it sets volume 0
            // and reports mute true.
            if (muted) {
                soundView.setImageResource(R.drawable.ad_icon_sound_open);
                // setVolume also updates muted, so the next click takes the other branch.
                setVolume(1f, 1f);
                if (voiceListener != null) {
                    voiceListener.onVoiceChanged(false);
                }
                if (isPlaying()) {
                    // Audio focus is only requested while playing; muting abandons it, so music
                    // can resume.
                    requestAudioFocus();
                }
            } else {
                soundView.setImageResource(R.drawable.ad_icon_sound_close);
                setVolume(0f, 0f);
                if (voiceListener != null) {
                    voiceListener.onVoiceChanged(true);
                }
                if (isPlaying()) {
                    abandonAudioFocus();
                }
            }
        }
    }

    private void onPlayPauseClick(View v) {
        // State changes here go straight to mediaInterface, bypassing the base start button.
        if (adPlayer) {
            // Playing pauses, paused resumes, and a completed video calls startVideo(). Any
            // other value does nothing.
            if (state == STATE_PLAYING) {
                mediaInterface.pause();
                // onStatePause updates the base state and clears the keep-screen-on flag after the
                // media is paused.
                onStatePause();
                abandonAudioFocus();
                playPauseView.setImageResource(R.drawable.ad_video_open);
                if (mediaEvents != null) {
                    mediaEvents.pause();
                }
            } else if (state == STATE_PAUSE) {
                mediaInterface.start();
                onStatePlaying();
                playPauseView.setImageResource(R.drawable.ad_video_stop);
                requestAudioFocus();
                if (mediaEvents != null) {
                    mediaEvents.resume();
                }
            } else if (state == STATE_AUTO_COMPLETE) {
                startVideo();
            }
        }
    }

    public int getAdLocationIndex() {
        // Returns -1 when no ad is attached.
        if (uniformAd != null) {
            return uniformAd.getRank();
        }
        return -1;
    }


    private void onFullscreenSoundClick(View v) {
        // Same toggle as onSoundClick, but it updates the icon of the extra sound button used by
        // the "lite-startup" space.
        if (adPlayer) {
            if (muted) {
                fullscreenSoundView.setImageResource(R.drawable.ad_icon_sound_open);
                setVolume(1f, 1f);
                if (voiceListener != null) {
                    voiceListener.onVoiceChanged(false);
                }
                if (isPlaying()) {
                    requestAudioFocus();
                }
            } else {
                fullscreenSoundView.setImageResource(R.drawable.ad_icon_sound_close);
                setVolume(0f, 0f);
                if (voiceListener != null) {
                    voiceListener.onVoiceChanged(true);
                }
                if (isPlaying()) {
                    abandonAudioFocus();
                }
            }
        }
    }

    private void layoutAdViews() {
        // The ad buttons are positioned from textureView's current position and size, so this must run after
        // textureView has been laid out. That is why it is posted with a delay.
        int x = (int) textureView.getX();
        int y = (int) textureView.getY();
        int w = textureView.getWidth();
        int h = textureView.getHeight();
        addCloseButton(x, y, w, h);
        addPlayPauseButton(x, y, w, h);
        addSoundButton(x, y, w, h);
        updateSoundIcons();
        // Touches are released only once all three buttons are in place.
        touchBlocked = false;
    }

    public void scheduleLayoutAds() {
        // Only in ad mode in full screen with a non-null textureView. Otherwise nothing is scheduled and touches
        // stay unblocked.
        if (adPlayer && screen == 1 && textureView != null) {
            // touches are ignored until the ad controls have been laid out
            touchBlocked = true;
            textureView.postDelayed(this::layoutAdViews, 500);
        }
    }

    public void setReplayText(String text) {
        // replayTextView comes from the base layout, so this needs init to have run.
        replayTextView.setText(text);
    }

    private void reportProgress(int percent, long currentTime, long totalTime) {
        // Milliseconds to seconds. For example, 7500 of 30000 ms gives currentSec 7.5 and totalSec
        // 30, a ratio of 0.25.
        float currentSec = currentTime / 1000f;
        float totalSec = totalTime / 1000f;
        // A zero or negative total returns before any event, including BEGIN.
        if (totalSec <= 0) return;
        if (currentTime > 0) {
            // The begin event goes out as soon as any position above zero is reported, with a
            // start time of 0.
            AdEventReporter.trackBpVideo(8, this.mediaEvents, this.uniformAd, isAdVideo() ? "BP_PLAY_AUDIOAD_BEGIN" : "BP_VIDEOAD_BEGIN", 0.0f, totalSec, muted);
        }

        if (currentSec >= 2) {
            AdEventReporter.trackBpVideo(9, this.mediaEvents, this.uniformAd, isAdVideo() ? "BP_AD_AUDIO_2S" : "BP_AD_VIDEO_2S", 2.0f, totalSec, muted);
        }
        // For example, currentSec 16 and totalSec 30 give 0.53, so the 25 and 50 events fire and
        // the 75 event does not.
        double playedRatio = currentSec / totalSec;
        if (playedRatio >= 0.25) {
            AdEventReporter.trackBpVideo(11, this.mediaEvents, this.uniformAd, isAdVideo() ? "BP_AD_AUDIO_25" : "BP_AD_VIDEO_25", currentSec, totalSec, muted);
        }
        if (playedRatio >= 0.5) {
            AdEventReporter.trackBpVideo(12, this.mediaEvents, this.uniformAd, isAdVideo() ? "BP_AD_AUDIO_50" : "BP_AD_VIDEO_50", currentSec, totalSec, muted);
        }
        if (playedRatio >= 0.75) {
            AdEventReporter.trackBpVideo(13, this.mediaEvents, this.uniformAd, isAdVideo() ? "BP_AD_AUDIO_75" : "BP_AD_VIDEO_75", currentSec, totalSec, muted);
        }
        // Each tick ends with the valid-play check, using second values.
        reportValidProgress(10, currentSec, totalSec);
    }

    @Override
    public void onProgress(int percent, long currentTime, long totalTime) {
        // Position is stored in both modes; ad mode then returns before any content event.
        super.onProgress(percent, currentTime, totalTime);
        this.currentPositionMs = currentTime;
        if (totalTime > 0) durationMs = totalTime;
        if (adPlayer) {
            reportProgress(percent, currentTime, totalTime);
            return;
        }
        // The int division reaches 1 at currentTime 1000 ms, so play start is reported on the
        // first tick at or past one second.
        if ((int) (currentTime / 1000L) > 0 && !playStartReported) {
            reportPlayStart();
            playStartReported = true;
            playEndReported = false;
        }
        // Holds truncated milliseconds, not seconds, matching playStartTime.
        int currentTimeSec = (int) System.currentTimeMillis();
        // Seconds since onStatePlaying() last stored playStartTime. VIDEO_PLAY is sent once when this reaches
        // 30.
        int time = (currentTimeSec - playStartTime) / 1000;
        if (time >= 30 && !playEndReported) {
            playEndReported = true;
            reportPlay();
        }
    }

    public synchronized void reportValidProgress(int adEventValid, float currentTime, float totalTime) {
        // Only code 10 is handled; any other value does nothing.
        if (adEventValid == 10) {
            if (totalTime <= 0) return;
            boolean has30sValid = false;
            // For example a 15 s ad counts as valid at 15 s, while a 60 s ad counts at 30 s;
            // before that, the event only goes out if the ad's videoStarted flag is set.
            if (totalTime < 30) {
                has30sValid = currentTime >= totalTime;
            } else {
                has30sValid = currentTime >= 30;
            }
            boolean isAdValidPlay = uniformAd != null && uniformAd.isVideoStarted();
            if (has30sValid || isAdValidPlay) {
                AdEventReporter.trackBpVideo(adEventValid, this.mediaEvents, this.uniformAd, isAdVideo() ? "BP_AD_AUDIO_VALID" : "BP_AD_VIDEO_VALID", currentTime, totalTime, muted);
            }
        }
    }

    private void reportPlayStart() {
        // Content mode only; nothing is sent until setVideoData or setLocalVideoTrackData has set
        // videoFile.
        if (videoFile == null) return;
        EvlEventFactory.sendPlayEvent("VIDEO_PLAYSTART", mediaTrack);
        AppEventTracker.reportPlayStart(mediaTrack.getPlayType(), mediaTrack.getQuality(), "VIDEO");
    }

    /**
     * duration is in seconds; clearing both flags lets the next run report a new play start.
     */
    private void setPlayEndTrack(int duration) {
        if (videoFile == null) return;
        mediaTrack.setDuration(duration);
        EvlEventFactory.sendPlayEvent("VIDEO_PLAYSTOP", mediaTrack);
        playStartReported = playEndReported = false;
    }

    private void reportPlay() {
        if (videoFile == null) return;
        EvlEventFactory.sendPlayEvent("VIDEO_PLAY", mediaTrack);
    }

    private void setupMediaTrack() {
        // A new session is built on every call, so earlier values are dropped; subscription fields
        // are filled only when a subscription exists.
        mediaTrack = new PlaybackSession(videoFile);
        mediaTrack.setPlaySource(playSource);
        mediaTrack.setPlayType(PlaySourceUtil.getVideoPlayType(videoFile.getVideoID()));
        mediaTrack.setKeyword(keyword);
        Subscription subscription = UserManager.getInstance().getSubscription();
        if (subscription != null) {
            mediaTrack.setSubType(subscription.getSubType());
            mediaTrack.setSubTrialStatus(subscription.getSubTrialStatus());
            mediaTrack.setSubscribed(UserManager.getInstance().hasSubscription());
        }
    }

    public void clearThumbImage() {
        // Clears both the bitmap and any pending load by ImageLoader, so a recycled player does
        // not show the old poster.
        if (posterImageView != null) {
            posterImageView.setImageBitmap(null);
            ImageLoader.clearImage(posterImageView);
        }
    }

    public void resetListeners() {
        // Detaches the ad, the listeners and the media events for reuse; adBean, spaceName and
        // adPlayer keep their values.
        setOutlineProvider(null);
        uniformAd = null;
        voiceListener = null;
        exitListener = null;
        mediaEvents = null;
        setVideoSizeChangeListener(null);
    }

    private void addCloseButton(int x, int y, int w, int h) {
        // Reuses an existing view; with neither a view nor jzvdContext, closeView stays null and
        // the next line throws.
        if (closeView == null && jzvdContext != null) {
            closeView = new ImageView(jzvdContext);
        }
        closeView.setVisibility(View.INVISIBLE);
        closeView.setImageResource(R.drawable.close);
        int size = AppUtils2.dpToPx(20);
        int margin = AppUtils2.dpToPx(6);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        // This puts the button 6 dp from textureView's right edge. For example, w 1080, size 60 and margin
        // 18 give a left margin of 1002.
        lp.setMargins(w - size - margin, y + margin, margin, 0);

        closeView.setLayoutParams(lp);
        if (controlsLayout != null) {
            // Removing before adding keeps one copy when layoutAdViews runs again; removeView does
            // nothing when the view is not a child.
            controlsLayout.removeView(closeView);
            controlsLayout.addView(closeView);
            // The button is only made visible once it is attached to controlsLayout.
            closeView.setVisibility(View.VISIBLE);
        }

        closeView.setOnClickListener(BPJZVideoPlayer.this::onCloseClick);
    }

    private void addSoundButton(int x, int y, int w, int h) {
        if (soundView == null && jzvdContext != null) {
            soundView = new ImageView(jzvdContext);
        }
        soundView.setVisibility(View.INVISIBLE);
        soundView.setImageResource(R.drawable.ad_icon_sound_close);
        int size = AppUtils2.dpToPx(20);
        int margin = AppUtils2.dpToPx(14);
        int bottomMargin = AppUtils2.dpToPx(6);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        if (AppUtils2.isRtlLayout()) {
            // In RTL the margins are mirrored: for w 1080, size 60 and margin 42, the left margin
            // is 42 and the right margin is 978.
            lp.setMargins(margin, y + h - size - bottomMargin, w - size - margin, 0);
        } else {
            // For example, w 1080, size 60 and margin 42 give a left margin of 978. The top margin
            // aligns the button 6 dp above textureView's bottom.
            lp.setMargins(w - size - margin, y + h - size - bottomMargin, margin, 0);
        }

        soundView.setLayoutParams(lp);
        if (controlsLayout != null) {
            controlsLayout.removeView(soundView);
            controlsLayout.addView(soundView);
            soundView.setVisibility(View.VISIBLE);
        }

        soundView.setOnClickListener(BPJZVideoPlayer.this::onSoundClick);
    }

    private void addPlayPauseButton(int x, int y, int w, int h) {
        if (playPauseView == null && jzvdContext != null) {
            playPauseView = new ImageView(jzvdContext);
        }
        playPauseView.setVisibility(View.INVISIBLE);
        // The icon shows stop while playing and open in any other state.
        if (state == STATE_PLAYING) {
            playPauseView.setImageResource(R.drawable.ad_video_stop);
        } else {
            playPauseView.setImageResource(R.drawable.ad_video_open);
        }

        int size = AppUtils2.dpToPx(25);
        int margin = AppUtils2.dpToPx(14);
        int bottomMargin = AppUtils2.dpToPx(6);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        if (AppUtils2.isRtlLayout()) {
            // Bottom-left in LTR and pinned to the right margin in RTL, at the same height as the
            // sound button.
            lp.setMargins(0, y + h - size - bottomMargin, margin, 0);
        } else {
            lp.setMargins(margin, y + h - size - bottomMargin, 0, 0);
        }

        playPauseView.setLayoutParams(lp);
        if (controlsLayout != null) {
            controlsLayout.removeView(playPauseView);
            controlsLayout.addView(playPauseView);
            playPauseView.setVisibility(View.VISIBLE);
        }
        playPauseView.setOnClickListener(BPJZVideoPlayer.this::onPlayPauseClick);
    }


    @Override
    public void onCompletion() {
        super.onCompletion();
        // The keep-screen-on flag is set in onStatePlaying() and cleared here and in onStatePause().
        JZUtils.scanForActivity(getContext()).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This makes reset() report the full duration instead of the saved progress.
        isPausedByUser = true;
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (adPlayer) {
            playFinished = true;
            loadCoverImage();
            // durationMs holds the last positive total, so FINISH passes the full length as both
            // the current and total time, for example 30000 ms gives 30.0 and 30.0.
            float complete = durationMs / 1000f;
            if (complete > 0) {
                AdEventReporter.trackBpVideo(14, mediaEvents, uniformAd, isAdVideo() ? "BP_AD_AUDIO_FINISH" : "BP_AD_VIDEO_FINISH", complete, complete, muted);
            }
            if (uniformAd != null) {
                uniformAd.clearFlags();
                // Clearing videoStarted means the next run's valid-play event again needs the
                // 30-second or full-length rule.
                uniformAd.setVideoStarted(false);
            }
            // With jzDataSource.looping set, the video replays automatically only on Wi-Fi; otherwise the play button
            // is shown.
            if (jzDataSource.looping) {
                if (AppUtils3.isWifi()) {
                    startVideo();
                } else {
                    showPlayButton();
                }
            } else {
                showPlayButton();
            }
            // Without looping, startVideo has not been called, so state is still
            // STATE_AUTO_COMPLETE and the open icon is shown.
            if (!jzDataSource.looping && screen == 1 && adPlayer) {
                if (state == STATE_PLAYING) {
                    if (playPauseView != null) {
                        playPauseView.setImageResource(R.drawable.ad_video_stop);
                    }
                } else if (state == STATE_PAUSE || state == STATE_AUTO_COMPLETE) {
                    if (playPauseView != null) {
                        playPauseView.setImageResource(R.drawable.ad_video_open);
                    }
                }
            }
        }
    }

    private void showPlayButton() {
        startButton.setImageResource(R.drawable.icon_jzvd_play);
        startButton.setVisibility(View.VISIBLE);
    }

    private void loadCoverImage() {
        // Only for video ads in ad mode; audio ads keep their poster.
        if (adBean != null && !isAdVideo()) {
            if (adPlayer) {
                String imageUrl = adBean.getMaterialCoverUrl();
                // The cover URL is resolved through ItemCache before ImageLoader loads it with the
                // placeholder.
                String url = ItemCache.getInstance().buildMediaUrl(imageUrl);
                ImageLoader.loadImageWithColor(posterImageView, url, R.drawable.video_holderplace_icon);
            }
        }
    }

    public boolean isAdVideo() {
        // True selects the audio event names in the ad reports and sends every click to onAdClick.
        return AdUtils.isAnchorAdType(spaceName, adBean);
    }

    @Override
    public void startVideo() {
        // playFinished is cleared before super.startVideo(). The ad controls and sound icon are laid out
        // again on every start.
        playFinished = false;
        super.startVideo();
        scheduleLayoutAds();
        scheduleSoundIcon();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        isPausedByUser = false;
        // The duration label is hidden on each prepare.
        durationView.setVisibility(View.INVISIBLE);
        playFinished = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std_bp;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        playFinished = false;
        // Stored for the 30-second VIDEO_PLAY check in onProgress().
        playStartTime = (int) System.currentTimeMillis();
        // Clearing this lets VIDEO_PLAY be sent again after 30 more seconds of the resumed run.
        playEndReported = false;
        isPausedByUser = false;
        JZUtils.scanForActivity(getContext()).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateSoundIcons();
    }

    @Override
    public void setScreenFullscreen() {
        // The battery and time row is hidden after the base switches to the full-screen layout.
        super.setScreenFullscreen();

        batteryTimeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        JZUtils.scanForActivity(getContext()).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void reset() {
        // super.reset runs first; the stop event is sent afterwards.
        super.reset();
        try {
            if (jzDataSource != null) {
                // For example, isPausedByUser true and durationMs 45000 report 45, otherwise a
                // saved 12500 ms reports 12; any exception is swallowed.
                int savedSec = (int) JZUtils.getSavedProgress(getContext(), jzDataSource.getCurrentUrl()) / 1000;
                setPlayEndTrack(isPausedByUser ? (int) durationMs / 1000 : savedSec);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (muted) setVolume(0f, 0f);
        // Icons are synced again because the volume state may have just changed.
        updateSoundIcons();
    }

    public void updateSoundIcons() {
        // Icons are synced only in ad mode in full screen. When muted is true, the closed-sound icon is
        // shown.
        if (adPlayer && screen == 1) {
            if (muted) {
                // 当前静音状态
                if (soundView != null) {
                    soundView.setImageResource(R.drawable.ad_icon_sound_close);
                }
                if (fullscreenSoundView != null) {
                    fullscreenSoundView.setImageResource(R.drawable.ad_icon_sound_close);
                }
            } else {
                if (soundView != null) {
                    soundView.setImageResource(R.drawable.ad_icon_sound_open);
                }
                if (fullscreenSoundView != null) {
                    fullscreenSoundView.setImageResource(R.drawable.ad_icon_sound_open);
                }
            }
            // 更新播放按钮状态
            if (state == STATE_PLAYING) {
                if (playPauseView != null) {
                    playPauseView.setImageResource(R.drawable.ad_video_stop);
                }
            } else if (state == STATE_PAUSE) {
                if (playPauseView != null) {
                    playPauseView.setImageResource(R.drawable.ad_video_open);
                }
            }
        }
    }

    public void scheduleSoundIcon() {
        // Only "lite-startup" ad players get the extra sound icon, 500 ms after each start.
        if (!"lite-startup".equals(spaceName)) return;
        if (adPlayer && textureView != null) {
            textureView.postDelayed(this::addFullscreenSoundIcon, 500);
        }
    }

    private void addFullscreenSoundIcon() {
        // textureView must be non-null and laid out; only y, w and h go into the margins.
        int x = (int) textureView.getX();
        int y = (int) textureView.getY();
        int w = textureView.getWidth();
        int h = textureView.getHeight();

        // Without jzvdContext and no existing view this stays null and the next line throws.
        if (fullscreenSoundView == null) {
            if (jzvdContext != null) {
                fullscreenSoundView = new ImageView(jzvdContext);
            }
        }

        fullscreenSoundView.setVisibility(View.VISIBLE);
        fullscreenSoundView.setImageResource(muted ? R.drawable.ad_icon_sound_close : R.drawable.ad_icon_sound_open);

        int size = AppUtils2.dpToPx(20);
        int margin = AppUtils2.dpToPx(14);
        int bottomMargin = AppUtils2.dpToPx(6);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        // Placed at the left, bottom-aligned to textureView, and added to textureViewContainer rather than controlsLayout.
        lp.setMargins(margin, y + h - size - bottomMargin, 0, 0);
        fullscreenSoundView.setLayoutParams(lp);

        if (textureViewContainer != null) {
            textureViewContainer.removeView(fullscreenSoundView);
            textureViewContainer.addView(fullscreenSoundView);
        }

        fullscreenSoundView.setOnClickListener(this::onFullscreenSoundClick);
        // Called last so the icon matches muted and state after it is attached.
        updateSoundIcons();
    }


    public void setVoiceListener(BPJZVideoPlayer.VoiceListener listener) {
        this.voiceListener = listener;
    }

    public void setHasChangedVoice(boolean hasChangedVoice) {
        this.hasChangedVoice = hasChangedVoice;
    }

    public void startWithHold(boolean hold) {
        // The flag is stored before startVideo runs.
        holdPlayback = hold;
        startVideo();
    }

    public boolean isPaused() {
        // Always false while mediaInterface is null, whatever setPausedState was given.
        return mediaInterface != null && hostPaused;
    }

    public void setPausedState(boolean paused) {
        // Calls made before mediaInterface exists are ignored.
        if (mediaInterface != null) {
            hostPaused = paused;
        }
    }


    public void setUniformAd(AdAdapter ad) {
        // Does not switch on ad mode; spaceName keeps its old value when the ad or its space is
        // null.
        this.uniformAd = ad;
        if (uniformAd != null) {
            AdSpace adSpace = uniformAd.getCurrentSpace();
            if (adSpace != null) {
                spaceName = adSpace.getSpaceName();
            }
        }

    }

    public MediaEvents getIABMediaEvents() {
        return mediaEvents;
    }

    public void setIABMediaEvents(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    public void onBackClick() {
        // Same exit steps as onCloseClick, but the start button is shown through
        // setStartButtonVisibility.
        if (adPlayer) {
            if (jzvdContext != null) {
                Jzvd.backPress();
            }
            if (exitListener != null)
                exitListener.onExit();

            if (screen != 1 && !isPlaying()) {
                setStartButtonVisibility(View.VISIBLE);
            }
        }
    }


    public void setLocalVideoTrackData(VideoFile videoFile, String playSource) {
        this.videoFile = videoFile;
        this.playSource = playSource;
        // Local videos have no keyword, so the track gets null.
        this.keyword = null;
        setupMediaTrack();

    }

    public void setAdParams(AdAdapter ad, BPAdNativeInfo.BPAdBean ab) {
        // Unlike setUniformAd, this also stores the bean and switches ad mode on.
        this.uniformAd = ad;
        this.adBean = ab;
        adPlayer = true;
        AdSpace adSpace = uniformAd != null ? uniformAd.getCurrentSpace() : null;
        if (adSpace != null) {
            spaceName = adSpace.getSpaceName();
        }
    }

    public void setPlayHomeAdHeight(int height) {
        playHomeAdHeight = height;
    }

    public void saveProgress() {
        // Saves the cached position from onProgress under the current URL, which reset later reads
        // through getSavedProgress.
        long currentPosition = getCurrentPosition();
        if (jzDataSource != null) {
            JZUtils.saveProgress(getContext(), jzDataSource.getCurrentUrl(), currentPosition);
        }
    }

    public void setStartButtonVisibility(int visibility) {
        startButton.setVisibility(visibility);
    }

    public boolean isPlayFinished() {
        return playFinished;
    }

    public void hideBottomProgress() {
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * This is the last position passed to onProgress(), or 0 before any tick.
     */
    public long getCurrentPosition() {
        return currentPositionMs;
    }

    public long getDurationTime() {
        return durationMs;
    }

    public AdAdapter getUniformAd() {
        return uniformAd;
    }

    public void setVideoExitFullScreenListener(VideoExitListener videoExitFullScreenListener) {
        this.exitListener = videoExitFullScreenListener;
    }

    public boolean isPlaying() {
        // Only STATE_PLAYING counts; preparing and buffering states return false.
        return state == STATE_PLAYING;
    }

    public void setVolume(float left, float right) {
        // muted is true only when both channels are 0, so (0, 0.5) counts as sound on; without
        // mediaInterface only the flag is kept, and onPrepared applies it later.
        muted = left == 0f && right == 0f;
        if (mediaInterface != null) {
            mediaInterface.setVolume(left, right);
        }
    }

    /** Takes the audio focus while the video plays with sound, so the music pauses. */
    public void requestAudioFocus() {
        AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream, using the base player's focus listener.
        am.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonAudioFocus() {
        AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Uses the same listener as the request so the focus is released.
        am.abandonAudioFocus(onAudioFocusChangeListener);
    }

    public void setVideoSizeChangeListener(VideoSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The base player handles the new size first; then the listener is told.
        super.onVideoSizeChanged(width, height);
        if (sizeChangeListener != null) {
            sizeChangeListener.onVideoSizeChanged(width, height);
        }
    }

    public void setVideoSizeChange() {
        // Lays the ad buttons out again after a size change; scheduleLayoutAds itself only acts in
        // full screen with a textureView.
        if (adPlayer) {
            this.scheduleLayoutAds();
        }
    }
}
