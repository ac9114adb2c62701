/*
 * Drives the bottom play bar: a swipeable pager of playlist tracks, play/pause, playlist and
 * favourite buttons, a progress bar, and an anchor ad slot. Player callbacks arrive through
 * playerListener, which is registered in onResume and cleared in onPause. Swipes that settle on a
 * new page step the player with next or previous, and the pager is locked for a short time after
 * each one. refreshPlaylist rebuilds the pages from the player's playlist and realigns the pager
 * to the selected track. refreshAds and showAnchorAd attach or resume the anchor ad from
 * AnchorAdController, and event bus observers link the bar to notifications from other screens.
 */
package app.playbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.PlayerListener;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.PlaylistPopup;
import com.obrerel.kit.widget.BottomView.BottomPlayBarViewPager;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.equalizer.activity.AudioEffectActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.podcast.EpisodeDetailActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.AnchorAdController;
import app.ads.AudioAdManager;
import app.ads.ExposureTracker;
import ads.AdAdapter;
import ads.AdResult;
import ads3.BannerAdHandler;
import ads4.BannerAdSlot;
import ads2.FacebookBannerAdAdapter;
import skin.SkinManager;
import app.evl.tracking.EvlTracker;

public class PlayBarFragment extends Fragment
        implements View.OnClickListener {
    /**
     * Pager page most recently reported by onPageSelected. It is compared with lastPosition once
     * the scroll goes idle.
     */
    int currentPage = 0;
    public static String FRESH_SKIN_KEY = "onFreshSkinToPlayList";
    /**
     * Pager page that matches the player's selected track, as set by refreshPlaylist or by the
     * last settled swipe. It starts at -1, so no page equals it before the first refresh.
     */
    int lastPosition = -1;
    private View rootView;
    private BottomPlayBarViewPager bottomViewPager;
    private ImageView playButton, playListButton, favouriteButton;
    private ProgressBar progressBar, loadingButton;
    private View controlView, playView;
    private BottomPlayBarAdapter pagerAdapter;
    private PlaylistPopup blurDialog;
    /**
     * The same list instance is cleared and refilled on each refresh, then passed to the adapter,
     * which is created on the first refresh only.
     */
    private List<Item> items;
    private Activity activity;
    private boolean isEqualizerMode;
    /**
     * True only between the end of refreshAds in onResume and the next onPause. refreshIfResumed
     * uses it to skip refreshes while the fragment is not resumed.
     */
    private boolean adReady = false;
    private ConstraintLayout adContainer;
    private AdView adView;
    private BPAdNativeInfo.BPAdBean adData;
    private ExposureTracker adTracker;
    private AdAdapter anchorAd;
    private Observer<AdResult> anchorObserver;
    private BPJZVideoPlayer videoPlayer;
    // 视频音量
    private ImageView voiceButton;
    /**
     * Turns a finished swipe into a player step. Nothing happens until the scroll state returns to
     * idle.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int position,
                                   float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is the pager's idle state, so drags and settling animations are ignored.
            if (state != 0) {
                return;
            }
            // A swipe that settles back on the page it started from does not change the track.
            if (lastPosition != currentPage) {
                if (getPlayer().getPlaylist() == null || getPlayer().getPlaylist().size() == 0) {
                    return;
                }
                // The pager is locked at once to stop a second swipe from skipping twice. After
                // UNLOCK_DELAY the runnable sets the lock from the audio ad manager's canSkip for
                // the seconds played so far.
                bottomViewPager.setIsLock(true);
                lockRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Removes any queued copy of this runnable before it sets the lock.
                        MAIN_HANDLER.removeCallbacks(this);
                        bottomViewPager.setIsLock(AudioAdManager.getInstance().canSkip(getPlayer().getPlayedSeconds()));
                    }
                };
                MAIN_HANDLER.postDelayed(lockRunnable, UNLOCK_DELAY);

                if (bottomViewPager.isHandSwipe()) {
                    PreferenceUtils.putBoolean("is_commplete_teach", true);
                    bottomViewPager.setIsHandSwip(false);
                }
                // count is the number of real pages: the playlist items plus one when an audio ad
                // is present. With 3 items and no ad, pages 1 to 3 hold tracks, and pages 0 and 4
                // are the wrap pages.
                int count = getPlayer().getPlaylist().getItemList().size();
                if (AudioAdManager.getInstance().getAudioAd() != null) {
                    count = count + 1;
                }
                // Pages 0 and count + 1 wrap around to the other end of the playlist
                if (currentPage == 0) {
                    bottomViewPager.setCurrentItem(count, false);
                    getPlayer().previous(false);
                } else if (currentPage == count + 1) {
                    bottomViewPager.setCurrentItem(1, false);
                    getPlayer().next();
                } else {
                    // On a normal page the swipe direction picks the step. A page lower than
                    // lastPosition means the user swiped back.
                    if (currentPage < lastPosition) {
                        getPlayer().previous(false);
                    } else {
                        getPlayer().next();
                    }
                }
                // Read back from the pager after any wrap jump. In the 3-item example, settling on
                // page 4 stores 1, not 4.
                lastPosition = bottomViewPager.getCurrentItem();
            }
        }

    };
    /**
     * 防止重复切歌，延时自动解锁的时间
     */
    private static final long UNLOCK_DELAY = 400;
    /**
     * The most recent unlock runnable. It is kept so onDestroy can remove it from the shared
     * handler.
     */
    private Runnable lockRunnable;
    /**
     * Static, so every instance posts to the same main-thread handler.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Player callbacks that keep the play button, loading spinner and progress bar in step with
     * playback. They only arrive while the fragment is resumed.
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onPlayModeChanged(int playMode) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Returns without touching the bar when there is no playlist or no selected track.
            if (PalmMusicPlayer.getInstance().getPlaylist() == null) return;
            Item item = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
            if (item == null) return;
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            if (item instanceof MusicFile) {
                MusicFile musicItem = (MusicFile) item;
                // MusicFile and audio ad durations are divided by 1000, while Episode durations
                // are used as they are. For example, a MusicFile duration of 215000 gives a max of
                // 215.
                progressBar.setMax(musicItem.getDuration() / 1000);
            } else if (item instanceof Episode) {
                Episode episode = (Episode) item;
                progressBar.setMax(episode.getDuration());
            } else if (item instanceof BPAudioAdBean) {
                BPAudioAdBean audioAd = (BPAudioAdBean) item;
                progressBar.setMax(audioAd.getDuration() / 1000);
            }
            // The spinner is hidden here for every loading change. isLoading true shows the pause
            // icon, and false shows the play icon.
            loadingButton.setVisibility(View.INVISIBLE);
            if (isLoading) {
                showPauseButton();
            } else {
                showPlayButton();
            }
        }

        @Override
        public void onBufferChanged(int percent) {
            // Converts the buffer percentage into bar units. For example, 50 percent with a max of
            // 240 gives a secondary progress of 120.
            int secondProgress = (int) (percent / 100.0f * progressBar.getMax());
            progressBar.setSecondaryProgress(secondProgress);
        }

        // Always returns true. It only updates the buttons according to isLoading.
        @Override
        public boolean onTrackStarted(Item item) {
            // While the new track is still loading, the spinner is shown over the highlighted
            // pause icon.
            if (getPlayer().isLoading()) {
                showPauseHighlight();
                loadingButton.setVisibility(View.VISIBLE);
            } else {
                loadingButton.setVisibility(View.INVISIBLE);
                showPauseButton();
            }
            PreferenceUtils.putBoolean("is_click_play_btn", true);
            return true;
        }

        @Override
        public void onError(int error, String extra) {
            if(!TextUtils.isEmpty(extra)) {
                ToastUtils.postToastText(extra);
            }
        }

        @Override
        public void onPositionChanged(int position) {
            // The position is used directly as progress, in the same units as the max set in
            // onLoadingChanged and syncProgress.
            progressBar.setProgress(position);
            //移除顺切解锁标识
            bottomViewPager.setIsLock(AudioAdManager.getInstance().canSkip(getPlayer().getPlayedSeconds()));
            if (activity instanceof PodcastDetailActivity) {
                ((PodcastDetailActivity) activity).notifyProgressChanged();
            } else if (activity instanceof EpisodeDetailActivity) {
                EpisodeDetailActivity episodeDetailActivity = (EpisodeDetailActivity) activity;
                // EpisodeDetailActivity is refreshed only for a positive position.
                if (position > 0) {
                    episodeDetailActivity.refreshPlaybackProgress();
                }
            }
        }

        @Override
        public void onStopped() {
            showPlayButton();
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
            }
            loadingButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPaused() {
            showPlayButton();
            loadingButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResumed() {

            // If the player is not yet playing when it resumes, the bar shows the highlighted
            // pause icon and the spinner.
            if (getPlayer().isPlaying()) {
                showPauseButton();
                loadingButton.setVisibility(View.INVISIBLE);
            } else {
                showPauseHighlight();
                loadingButton.setVisibility(View.VISIBLE);
            }
        }

    };

    private void bindClicks() {

        playButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
    }

    /**
     * Tears down whatever ad is currently shown and then attaches the ad from result. The
     * container is hidden when result is null, marked closed, or the anchor slot is VIP-blocked,
     * or when the adapter gives no view.
     */
    private void showAnchorAd(AdResult result) {
        releaseAdViews();
        AdcManager.getInstance().releaseProcess(anchorAd);
        adContainer.removeAllViews();
        ExposureTracker.stop(adTracker);
        // The teardown above runs first in every case, so the previous ad's views, process and
        // exposure tracker are released even when nothing new is shown.
        if (result == null || result.isClosed() || AdcManager.getInstance().isVipBlocked("lite-anchor")) {
            adContainer.setVisibility(View.GONE);
        } else {
            // Keeping the adapter lets refreshAds tell whether the controller still holds this
            // same ad, and lets onPause and onDestroy pause or destroy it.
            anchorAd = result.getAdapter();
            result.getAdapter().showWithTag(activity, "lite-anchor");
            adView = result.getAdapter().getView(getActivity());
            if (adView != null) {
                videoPlayer = adView.getVideoPlayer();
                voiceButton = adView.getVideoVoiceBt();
                View.OnClickListener closeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marking the result closed makes a later refreshAds call showAnchorAd
                        // with this closed holder, which then keeps the container hidden.
                        result.setClosed(true);
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        AdcManager.getInstance().releaseProcess(anchorAd);
                        AdEventReporter.onAdViewClosed(adView, anchorAd);
                    }
                };

                adView.setCloseListener(closeClickListener);
                View closeView = adView.getCloseView();
                if (closeView != null) {
                    closeView.setOnClickListener(closeClickListener);
                }
                AnchorAdController.getInstance().showAd(activity, null);
                AdPlaybackUtil.resume(anchorAd);
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                // Exposure tracking starts only after the view is attached and visible.
                adTracker = ExposureTracker.startForAd(result);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Detaches the ad's video player and ad view from their parents and removes their listeners.
     * It nulls both fields, so it can run again without effect.
     */
    private void releaseAdViews() {
        if (videoPlayer != null) {
            videoPlayer.reset();
            videoPlayer.resetListeners();
            ViewGroup vp = (ViewGroup) videoPlayer.getParent();
            if (vp != null) {
                vp.removeView(videoPlayer);
            }
            videoPlayer = null;
        }
        if (adView != null) {
            adView.setOnAdViewClickListener(null);
            adView.setCloseListener(null);
            adView.setVideoPlayer(null);
            View closeView = adView.getCloseView();
            if (closeView != null) {
                closeView.setOnClickListener(null);
            }
            ViewGroup vp = (ViewGroup) adView.getParent();
            if (vp != null) {
                vp.removeView(adView);
            }
            adView = null;
        }
    }

    /**
     * A prepared player that is not playing is shown as loading: highlighted pause icon with the
     * spinner. An unprepared player shows the plain play icon.
     */
    private void refreshPlayState() {
        if (getPlayer().isPrepared()) {
            if (getPlayer().isPlaying()) {
                showPauseButton();
                loadingButton.setVisibility(View.INVISIBLE);
            } else {
                showPauseHighlight();
                loadingButton.setVisibility(View.VISIBLE);
            }
        } else {
            showPlayButton();
            loadingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looked up from the singleton on each call, so the bar always works with the controller that
     * is current at the time.
     */
    private PlayerController2 getPlayer() {
        return PalmMusicPlayer.getInstance().getPlayerController();
    }

    /**
     * Copies the video player's muted flag onto the ad view and updates its voice button to match.
     */
    private void syncVideoMute() {
        if (adView != null && videoPlayer != null) {
            adView.setVideoMute(videoPlayer.muted);
            adView.setVideoVoiceBtStatus();
        }
    }

    private Observer<Boolean> liveStartObserver;

    /**
     * The null check registers the observer only once per fragment instance. It is tied to the
     * fragment lifecycle and also removed in onDestroy.
     */
    private void observeStartOver() {
        if (liveStartObserver == null) {
            liveStartObserver = this::onLiveStartOver;
            LiveEventBus.get("live_start_over", Boolean.class).observe(this, liveStartObserver);
        }
    }

    /**
     * Registered on each onCreateView with the view lifecycle owner, so each registration ends
     * when that view is destroyed.
     */
    private void observeMusicToggle() {
        LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause", Boolean.class)
                .observe(getViewLifecycleOwner(), this::onMusicPlayPause);
    }

    private void observeFullscreenExit() {
        LiveEventBus.get("notification_broadcast_action_ad_video_exit_fullScreen", Integer.class)
                .observe(getViewLifecycleOwner(), this::onFullscreenExit);
    }

    /**
     * Stores isFromSkin in the arguments under FRESH_SKIN_KEY.
     */
    public static PlayBarFragment newInstance(boolean isFromSkin) {
        Bundle args = new Bundle();
        args.putBoolean(FRESH_SKIN_KEY, isFromSkin);
        PlayBarFragment fragment = new PlayBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onFullscreenExit(Integer v) {
        syncVideoMute();
    }

    /**
     * A playlist change rebuilds the pages only if the fragment is resumed, and it always shows
     * the controls again.
     */
    private void onPlaylistChanged(String from) {
        refreshIfResumed(false);
        onLiveStartOver(false);
    }

    /**
     * Looks up the views inside bottomBar and binds the listeners. onCreateView calls it only when
     * rootView is first inflated.
     */
    public void initViews(View bottomBar) {
        bottomViewPager = bottomBar.findViewById(R.id.bottom_viewpager);
        bottomViewPager.addOnPageChangeListener(pageListener);

        playButton = bottomBar.findViewById(R.id.bottom_play_button);
        playListButton = bottomBar.findViewById(R.id.play_btn_list);
        favouriteButton = bottomBar.findViewById(R.id.play_btn_favourite);
        progressBar = bottomBar.findViewById(R.id.play_progressbar);
        loadingButton = bottomBar.findViewById(R.id.playBarLoadingBtn);
        controlView = bottomBar.findViewById(R.id.playctrlView);
        playView = bottomBar.findViewById(R.id.bottom_play_view);
        adContainer = bottomBar.findViewById(R.id.ad_constraint_layout);
        bindClicks();
        // Playlist change events are observed in every host: MainActivity no longer refreshes the bar itself.
        LiveEventBus.get("playing.music.changed.action", String.class).observe(this, this::onPlaylistChanged);
        observeStartOver();
    }

    /**
     * In equalizer mode only the progress bar tint is updated, with the fixed equalizer colour.
     * The favourite icon, button tints and pager stay as they are.
     */
    public void applySkin() {
        if (isEqualizerMode) {
            updateProgressDrawable();
            return;
        }
        if (this.getPlayer().getPlaylist() != null) {
            UiUtils.updateFavoriteIcon(getActivity(), favouriteButton,
                    getPlayer().getPlaylist().getSelectedTrack(), false);
        }

        SkinManager skinManager = SkinManager.getInstance();
        skinManager.setBackgroundColor(playView, getResources().getColor(R.color.transparent));
        // The Dark theme tints the playlist button and the spinner with imgColor1. Any other theme
        // uses imgColor2.
        if ("Dark".equals(skinManager.getThemeName())) {
            skinManager.setImageTint(playListButton, SkinAttribute.imgColor1);
            loadingButton.getIndeterminateDrawable().setColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_ATOP);
        } else {
            skinManager.setImageTint(playListButton, SkinAttribute.imgColor2);
            loadingButton.getIndeterminateDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        }
        updateProgressDrawable();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the button states from the audio ad state and FM mode. Unless forceSkip is set, it
     * then rebuilds the pager pages and moves the pager to the selected track without animation.
     */
    public void refreshPlaylist(boolean forceSkip) {
        // When canPause returns true, the play and loading buttons are dimmed to 30 percent alpha.
        boolean isLimit = AudioAdManager.getInstance().canPause();
        playButton.setAlpha(isLimit ? 0.3f : 1f);
        loadingButton.setAlpha(isLimit ? 0.3f : 1f);

        // In FM mode the favourite button takes the place of the playlist button.
        if (FavoriteFmHelper.isFmPlaying()) {
            playListButton.setVisibility(View.GONE);
            favouriteButton.setVisibility(View.VISIBLE);
            UiUtils.updateFavoriteIcon(getActivity(), favouriteButton,
                    getPlayer().getPlaylist().getSelectedTrack(), false);
        } else {
            // While an audio ad is present, the playlist button stays visible but dimmed, and its
            // click listener is removed.
            if (AudioAdManager.getInstance().getAudioAd() != null) {
                playListButton.setVisibility(View.VISIBLE);
                playListButton.setOnClickListener(null);
                playListButton.setAlpha(0.3f);
                favouriteButton.setVisibility(View.GONE);
            } else {
                playListButton.setVisibility(View.VISIBLE);
                playListButton.setOnClickListener(this);
                playListButton.setAlpha(1f);
                favouriteButton.setVisibility(View.GONE);
            }
        }

        // With forceSkip set, only the button states above change. The pages, pager position and
        // progress are left as they are.
        if (forceSkip) {
            return;
        }
        Playlist playlist = getPlayer().getPlaylist();
        int currentPosition = 0;
        if (items == null) {
            items = new ArrayList();
        }else{
            items.clear();
        }
        if (playlist != null && !playlist.isEmpty()) {
            items.addAll(playlist.getItemList());
            currentPosition = playlist.getSelectedIndex();
        }
        if (pagerAdapter == null) {
            pagerAdapter = new BottomPlayBarAdapter(activity, items, isEqualizerMode);
            bottomViewPager.setAdapter(pagerAdapter);
            pagerAdapter.setViewPager(bottomViewPager);
        } else {
            pagerAdapter.setItems(items);
            pagerAdapter.notifyDataSetChanged();
        }
        // The selected index is shifted past the leading page or pages. With no audio ad, index 2
        // maps to page 3. With an enabled audio ad, two pages come before the tracks, so index 2
        // maps to page 4.
        if (playlist != null && currentPosition >= 0) {
            if (AudioAdManager.getInstance().getAudioAd() != null) {
                if (AudioAdManager.getInstance().isEnabled()) {
                    currentPosition++;
                    //在首位插入了两个 position 为0 ， 所以最后role到当前位置，position++；
                    currentPosition++;
                    lastPosition = currentPosition;
                } else {
                    currentPosition++;
                    // 在首位插入了一个 position 为0 ， 所以最后role到当前位置，position++；
                    lastPosition = currentPosition;
                }
            } else {
                currentPosition++;
                // 在首位插入了一个 position 为0 ， 所以最后role到当前位置，position++；
                lastPosition = currentPosition;
            }
            bottomViewPager.setCurrentItem(currentPosition, false);
        }
        bottomViewPager.resetTouch();
        // The pager is locked whenever canSkip is true for the seconds played so far.
        if (AudioAdManager.getInstance().canSkip(getPlayer().getPlayedSeconds())) {
            bottomViewPager.setIsLock(true);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        syncProgress();
    }

    /**
     * When isLiving is true, the controls are hidden, the player is paused, and true is posted to
     * the music play/pause channel that onMusicPlayPause listens to.
     */
    public void onLiveStartOver(boolean isLiving) {
        if (isLiving) {
            controlView.setVisibility(View.GONE);
            PalmMusicPlayer.getInstance().getPlayerController().pause();
            LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause").post(true);
        } else {
            controlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless adReady is set, which means the fragment is between the end of onResume
     * and onPause.
     */
    public void refreshIfResumed(boolean forceSkip) {
        if (adReady) {
            refreshPlaylist(forceSkip);
            if (blurDialog != null) {
                blurDialog.refresh(getActivity());
            }
        }
    }

    /**
     * Sends an analytics event for the selected track. Nothing is sent when there is no playlist
     * or selected track, or when that track is an audio ad.
     */
    private void reportPlayEvent(String eventID) {
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        Item item = null;
        if (playlist != null) {
            item = playlist.getSelectedTrack();
        }
        if (item != null) {
            if (item instanceof BPAudioAdBean) {
                return;
            }
            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            evtData.setItemID(item.getItemID());
            evtData.setItemType(item.getBeanType());
            EvlEvent evt = EvlEventFactory.create(eventID, evtData);
            EvlTracker.getInstance().sendEvent(evt);
        }

    }

    /**
     * Performs a click on the play button, so it toggles playback.
     */
    public void clickPlayButton() {
        if (playButton != null) {
            playButton.performClick();
        }
    }

    private View.OnAttachStateChangeListener attachListener;

    /**
     * Hides the anchor ad for any non-zero state, otherwise marks it visible again.
     */
    public void onAdStateChanged(int state) {
        if (state != 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            AdcManager.getInstance().releaseProcess(anchorAd);
            AnchorAdController.getInstance().setVisible(false);
        } else {
            AnchorAdController.getInstance().setVisible(true);
        }
    }

    /**
     * Called last in onResume. It hides the slot when the VIP block applies. Otherwise it
     * re-registers the anchor observer and either shows a new ad or resumes the current one. It
     * always ends by setting adReady.
     */
    private void refreshAds() {
        if (AdcManager.getInstance().isVipBlocked("lite-anchor")) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            AdcManager.getInstance().releaseProcess(anchorAd);
            AnchorAdController.getInstance().setVisible(false);
        } else {
            if (adView != null) {
                adData = adView.getBpAdData();
            }
            if (videoPlayer != null && adView != null) {
                adView.setVideoMute(videoPlayer.muted);
                adView.setVideoVoiceBtStatus();
            }
            if (anchorObserver == null) {
                anchorObserver = ad -> {
                    showAnchorAd(ad);
                };
                // observeForever is not bound to a lifecycle, so onPause and onDestroy remove this
                // observer by hand. Each resume registers it again.
                LiveEventBus.get("notification_ad_anchor_success", AdResult.class)
                        .observeForever(anchorObserver);
                AdResult anchorHolder = AnchorAdController.getInstance().getAdHolder();
                if (anchorHolder != null) {
                    showAnchorAd(anchorHolder);
                } else {
                    AnchorAdController.getInstance().requestAd();
                }
            } else {
                LiveEventBus.get("notification_ad_anchor_success", AdResult.class)
                        .observeForever(anchorObserver);
                AdResult anchorHolder = AnchorAdController.getInstance().getAdHolder();
                // A new view is built when the controller's holder is missing, closed, has no
                // adapter, or holds a different adapter than the one shown. Otherwise the current
                // ad is resumed in place.
                if (anchorHolder == null || anchorHolder.isClosed() || anchorHolder.getAdapter() == null
                        || anchorAd != anchorHolder.getAdapter()) {
                    showAnchorAd(anchorHolder);
                } else {
                    // The same ad is still showing: resume it instead of rebuilding the view
                    AdPlaybackUtil.resume(anchorAd);
                    AdUtils.resumeAdVideo(videoPlayer, voiceButton, true, adData);
                    if (adView != null && adView.getBpWebView() != null) {
                        adView.getBpWebView().adVisibleChange(1);
                    }
                    if (anchorHolder.getAdapter() instanceof BannerAdHandler || anchorHolder.getAdapter() instanceof FacebookBannerAdAdapter || anchorHolder.getAdapter() instanceof BannerAdSlot) {
                        anchorHolder.getAdapter().getView(getActivity());
                    }
                    ExposureTracker.resume(adTracker);
                    AnchorAdController.getInstance().showAd(activity, null);
                }
            }
            AnchorAdController.getInstance().setVisible(true);
        }
        adReady = true;
    }

    /**
     * Keeps the host activity for the adapter, popups and ads. Hosting inside AudioEffectActivity
     * switches the bar into equalizer mode.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        isEqualizerMode = activity instanceof AudioEffectActivity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bottom_play_button:
                PlayerController2 player = PalmMusicPlayer.getInstance().getPlayerController();
                // With no playlist, the play button starts playback of local files instead.
                if (player.getPlaylist() == null) {
                    PalmMusicPlayer.getInstance().playLocalFiles(null);
                    return;
                }
                reportPlayEvent("PLAYBAR_PLAYBUTTON_CLICK");
                // A playing player is paused. Otherwise the selected track plays. The posted boolean
                // reaches onMusicPlayPause, which passes it to the ad video's mute setters.
                if (player.isPrepared()) {
                    player.pause();
                    LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause").post(false);
                } else {
                    player.playSelected(false);
                    LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause").post(true);
                }
                break;
            case R.id.play_btn_list:
                Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                if (playlist == null || playlist.getItemList().size() == 0) {
                    ToastUtils.showToastResId(R.string.playlist_no_song);
                } else {
                    reportPlayEvent("PLAYBAR_PLAYLISTBUTTON_CLICK");
                    // The popup is created on first use and reused after that, so
                    // refreshIfResumed, onResume and onDestroy can all reach it.
                    if (blurDialog == null) {
                        blurDialog = new PlaylistPopup();
                    }
                    blurDialog.show(activity, true);
                }
                break;
            case R.id.play_btn_favourite:
                // An item that is still downloading cannot be toggled.
                Item item = getPlayer().getPlaylist().getSelectedTrack();
                if (item instanceof MusicFile) {
                    if (DownloadStatusHelper.isDownloading(((MusicFile) item).getMusicID())) {
                        return;
                    }
                }
                // A user who is not logged in sees the login dialog, with source 2, and the item
                // is not toggled.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(getActivity(), 2);
                    return;
                }
                UserManager.getInstance().getFavoriteCache().toggleItem(item);

                if (UserManager.getInstance().isLoggedIn()) {
                    Item track = getPlayer().getPlaylist().getSelectedTrack();
                    if (track == null) {
                        return;
                    }
                    UiUtils.updateFavoriteIcon(getActivity(), favouriteButton, track, true);

                    // After the toggle, the track's new favourite state is posted as T or F with
                    // -1 in the other fields.
                    if (UserManager.getInstance().getFavoriteCache().isFavorite(track.getItemID(), "MUSIC")) {
                        LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class)
                                .post(new SyncMusicItemBean(track.getItemID(), -1, -1, -1, "T"));

                    } else {
                        LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class)
                                .post(new SyncMusicItemBean(track.getItemID(), -1, -1, -1, "F"));
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Unlike the other two icon states, this one leaves the background unchanged.
     */
    private void showPauseHighlight() {
        playButton.setImageResource(R.drawable.btn_playpage_pause_h);
        playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    private void showPauseButton() {
        playButton.setImageResource(R.drawable.btn_playpage_pause);
        playButton.setBackgroundResource(R.drawable.bg_common_circle);
        // The cast depends on bg_common_circle loading as a GradientDrawable, because it is the
        // background set on the line before.
        GradientDrawable gd = (GradientDrawable) playButton.getBackground();
        gd.setColor(SkinAttribute.bgColor5);
        playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    private void showPlayButton() {
        playButton.setImageResource(R.drawable.btn_playpage_play);
        playButton.setBackgroundResource(R.drawable.bg_common_circle);
        GradientDrawable gd = (GradientDrawable) playButton.getBackground();
        gd.setColor(SkinAttribute.bgColor5);
        playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The inflated root view is kept across view recreation. On later calls it is detached from
     * its old parent instead of being inflated again, so initViews runs only once.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_play_ctrl_bar, container, false);
            initViews(rootView);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        // These two observers are bound to the view lifecycle, so they are registered again for
        // each new view.
        observeMusicToggle();
        observeFullscreenExit();
        return rootView;
    }

    /**
     * Releases everything the fragment registered or holds: the bus observers, the page listener,
     * the pending unlock runnable, the popup, the adapter, the items, the anchor ad and the ad
     * views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (anchorObserver != null) {
            LiveEventBus.get("notification_ad_anchor_success", AdResult.class)
                    .removeObserver(anchorObserver);
        }
        anchorObserver = null;
        if (liveStartObserver != null) {
            LiveEventBus.get("live_start_over", Boolean.class).removeObserver(liveStartObserver);
        }
        liveStartObserver = null;
        if (bottomViewPager != null) {
            bottomViewPager.resetTouch();
            if (pageListener != null) {
                bottomViewPager.removeOnPageChangeListener(pageListener);
            }
        }
        // MAIN_HANDLER is static and shared by every instance, so only this fragment's lockRunnable
        // is removed.
        if (lockRunnable != null) {
            MAIN_HANDLER.removeCallbacks(lockRunnable);
        }
        if (blurDialog != null) {
            blurDialog.release();
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        if (items != null) {
            items.clear();
        }
        // Nulling the listener fields cuts their references to this fragment.
        playerListener = null;
        pageListener = null;
        if (videoPlayer != null && attachListener != null) {
            videoPlayer.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        if (anchorAd != null) {
            anchorAd.destroy();
        }
        ExposureTracker.stop(adTracker);
        releaseAdViews();
    }

    /**
     * Reverses onResume. It clears adReady, stops player callbacks, hides the anchor ad, removes
     * the forever observer, and pauses the ad's video, web view and exposure tracking.
     */
    @Override
    public void onPause() {
        super.onPause();
        adReady = false;
        PalmMusicPlayer.getInstance().setPlayerListener(null);
        AnchorAdController.getInstance().setVisible(false);
        if (anchorObserver != null) {
            LiveEventBus.get("notification_ad_anchor_success", AdResult.class)
                    .removeObserver(anchorObserver);
        }
        AdUtils.resetAdPlayer(videoPlayer);
        AdPlaybackUtil.pause(anchorAd);
        if (adView != null && adView.getBpWebView() != null) {
            adView.getBpWebView().adVisibleChange(0);
        }
        ExposureTracker.pause(adTracker);
        // All Jzvd players are released, but only when an ad video player is attached.
        if (videoPlayer != null) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * The player listener is set first so that callbacks during the refresh reach the bar.
     * refreshAds runs last because it is what sets adReady.
     */
    @Override
    public void onResume() {
        super.onResume();
        PalmMusicPlayer.getInstance().setPlayerListener(playerListener);
        if (blurDialog != null) {
            blurDialog.resume();
        }
        refreshPlaylist(false);
        refreshPlayState();
        applySkin();
        refreshAds();
    }

    /**
     * Makes the bar's max match the selected track's duration and corrects its progress only when
     * it has drifted. With no selected track, the bar is reset to zero.
     */
    private void syncProgress() {
        PlayerController2 player = PalmMusicPlayer.getInstance().getPlayerController();
        if (player.getPlaylist() == null || progressBar == null) {
            return;
        }
        Item item = player.getPlaylist().getSelectedTrack();
        if (item == null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            return;
        }
        int position = progressBar.getProgress();
        int duration = progressBar.getMax();
        if (item instanceof MusicFile) {
            MusicFile musicItem = (MusicFile) item;
            // setMax is called only when the derived duration differs from the current max.
            if (duration != musicItem.getDuration() / 1000) {
                progressBar.setMax(musicItem.getDuration() / 1000);
            }
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            if (duration != episode.getDuration()) {
                progressBar.setMax(episode.getDuration());
            }
        } else if (item instanceof BPAudioAdBean) {
            BPAudioAdBean audioAd = (BPAudioAdBean) item;
            if (duration != audioAd.getDuration() / 1000) {
                progressBar.setMax(audioAd.getDuration() / 1000);
            }
        }
        // A difference of one unit is tolerated. With the bar at 10, a player position of 11
        // leaves it unchanged, while 12 sets it to 12.
        if (player.getPosition() - position > 1 || position - player.getPosition() > 1) {
            progressBar.setProgress(player.getPosition());
        }
    }

    /**
     * Re-reads the video player from the ad view. When that video is playing, the play flag is
     * passed as the mute flag, so music starting mutes the ad video.
     */
    private void onMusicPlayPause(boolean play) {
        if (adView != null) {
            videoPlayer = adView.getVideoPlayer();
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                adView.setVideoMute(play);
                adView.setVideoVoiceBtStatus();
                AdUtils.setMute(videoPlayer, play);
            }
        }
    }

    /**
     * Loads a fresh copy of the progress drawable from the application context and tints its third
     * layer. It then sets that layer as the progress layer before applying the drawable to the
     * bar.
     */
    private void updateProgressDrawable() {
        Drawable drawable = ContextCompat.getDrawable(
                MusicApplication.getInstance(),
                R.drawable.play_progreebar);
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Layer index 2 is used as the progress layer. The tint is the fixed imgColor2_b
            // colour in equalizer mode and the skin's imgColor2 otherwise.
            Drawable layerProgress = layerDrawable.getDrawable(2);
            layerProgress.setColorFilter(
                    isEqualizerMode ? ContextCompat.getColor(MusicApplication.getInstance(), R.color.imgColor2_b)
                            : SkinAttribute.imgColor2,
                    PorterDuff.Mode.SRC_ATOP);
            layerDrawable.setDrawableByLayerId(android.R.id.progress, layerProgress);
            progressBar.setProgressDrawable(layerDrawable);
        }
    }
}
