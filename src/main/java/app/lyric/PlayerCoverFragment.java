/*
 * Runs the cover page of a music player screen. It shows the selected playlist item's cover art,
 * title, artist, progress bar and action buttons, and replaces the cover area with a banner ad or
 * an audio ad while one is present. All playback state is read from the shared player through
 * getPlayer(), and playerListener pushes progress, buffering and play-state changes back into the
 * views while it is bound. setPlaybackListener binds it on resume and unbinds it on pause, but
 * only after prepareCoverView has run once. A PlayerHandler sequences the banner-ad work by
 * message code: 3 requests an ad, 1 reveals a loaded ad, 2 tears it down and 4 hides the banner
 * images. AdCallback receives ad results and close clicks and posts those messages back to the
 * handler.
 */
package app.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.PlayerListener;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.AddToPlaylistDialog;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.kit.widget.BlurCommonDialog.PlaylistPopup;
import com.obrerel.kit.widget.FullScreenCoverViewPager;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.Video;
import com.obrerel.model.net.EpisodeDetailBean;
import com.obrerel.model.net.MusicListBean;
import com.obrerel.model.net.MusicMutableBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.AudioAdManager;
import app.ads.ExposureTracker;
import app.ads.ui.VastNativeAd;
import app.core.ActionCallback;
import app.core.AppFlags;
import app.core.BaseAdFragment;
import app.databinding.MusicPlayCoverBinding;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.view.ImageViewHelper;
import app.widget.touch.TapGestureListener;
import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import ads3.CollapsibleBannerHandler;
import playback.stats.PlaybackStats;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class PlayerCoverFragment extends BaseAdFragment {
    /**
     * True only after onAdLoaded has attached a non-null ad view. requestAd and onAdFailed clear
     * it, and updateAdOverlay reveals the ad container only while it is true.
     */
    private boolean adLoaded;
    private PlaylistPopup playlistPopup;
    private Item selectedItem;
    private Handler handler;
    View rootView;
    /**
     * Set by casting the context in onAttach, so the host must be a MusicPlayerCoverActivity. Most
     * methods dereference it without a null check.
     */
    private MusicPlayerCoverActivity activity;
    /**
     * True from requestAd until AdCallback reports success or failure. resumeAdPlayback schedules
     * a fresh request when it is false, so a failed or finished request is retried on the next
     * resume.
     */
    private boolean adPending;
    /**
     * Set by refreshPlayerUi while the ad is hidden, so that the next resumeAdPlayback schedules
     * an ad request even if one is still pending.
     */
    private boolean refreshPending;
    /**
     * Adapter of the banner ad now on screen. It is handed to AdcManager.releaseProcess before it
     * is replaced in onAdLoaded and when releaseAdViews tears the banner down.
     */
    private AdAdapter adItem;
    private AdView adView;
    /**
     * Exposure session of the current banner. It is stopped before a new one starts, and it is
     * paused and resumed together with adVisible.
     */
    private ExposureTracker adSession;
    /**
     * Handle returned by startDisplayDefault. It is released before every new request and on
     * teardown, so at most one request is held at a time.
     */
    private AdLoader2 adRequest;
    /**
     * Created on the first requestAd and reused for every later request. It holds only a weak
     * reference to this fragment.
     */
    private AdCallback adCallback;
    /**
     * Background colour sent to the activity once the cover image has loaded or failed.
     * updateCoverForItem sets it from the selected item.
     */
    private int coverColor;
    public BPJZVideoPlayer adVideoPlayer;
    /**
     * Listener registered on the ad video player. It must be removed before adVideoPlayer is
     * dropped or a new ad is requested, or it would keep acting on the old player.
     */
    private View.OnAttachStateChangeListener attachListener;
    private ImageView videoVoiceButton;
    private boolean attachedToWindow;
    private BPAdNativeInfo.BPAdBean adData;
    ImageView bannerLeft;
    ImageView bannerRight;
    /**
     * Item id whose cover was last requested. loadCoverArt skips the load when the selected item
     * has the same id.
     */
    String lastItemId;
    /**
     * Time of the last notifyAudioStarted call, used to limit it to once per second.
     * pauseAdPlayback and refreshPlayerUi reset it to 0 so that the next display reports again.
     */
    private long lastAdShowTime;
    Dialog promptDialog;
    private View loadingView;
    private View errorView;
    MusicPlayCoverBinding binding;
    private String fmType;
    private boolean fmFirstIn;
    private boolean external;
    private boolean externalBpc;
    private int formType;
    /**
     * Guards against loading the cover twice for one refresh. The Glide callbacks set it, and
     * refreshPlayerUi and setPlaySource clear it.
     */
    private boolean coverLoaded;
    private int playMode;
    /**
     * Last seek bar value in whole seconds. onStopTrackingTouch multiplies it by 1000 for seekTo.
     */
    private int seekProgress;
    private boolean seeking = false;
    /**
     * True between resumeAdPlayback and pauseAdPlayback, that is, while the page is in front and
     * the ad may be seen.
     */
    private boolean adVisible = false;
    /**
     * Set in onAttach. checkAdDisplayDelay measures its 20-second window from this time.
     */
    long attachTime = 0L;
    /**
     * Makes the formType 2 shortcut click happen at most once per fragment instance.
     */
    boolean dialogShown = false;
    private boolean stateFlag = false;
    private boolean bannerHidden = false;
    /**
     * While a finger is down on a control, input to the activity's pager is disabled so that a
     * swipe does not take over the touch. On release, input is enabled again, and a click is
     * performed only if the gesture was a tap and the pager is not mid-scroll.
     */
    private TapGestureListener touchListener = new TapGestureListener(new TapGestureListener.TapListener() {
        @Override
        public void onTouchUp(View view, boolean isClick) {
            if (activity != null) {
                activity.setPagerInputEnabled(true);
            }
            if (isClick && !activity.isPageScrolling()) {
                view.performClick();
            }
        }

        @Override
        public void onTouchDown(View view) {
            if (activity != null) {
                activity.setPagerInputEnabled(false);
            }
        }
    });
    /**
     * setPlaybackListener does nothing while this is true. A resume that happens before layout has
     * finished therefore binds no listener and starts no ad work.
     */
    private boolean firstRun = true;

    /**
     * Holds the fragment weakly, so a delayed ad request (which can wait timeSpan seconds) does
     * not keep a closed fragment alive. A message is dropped if the fragment has been collected or
     * detached, or if its activity is destroyed.
     */
    private static class PlayerHandler extends Handler {
        WeakReference<PlayerCoverFragment> fragmentRef;

        public PlayerHandler(PlayerCoverFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerCoverFragment coverFragment = fragmentRef.get();
            if (coverFragment == null
                    || coverFragment.isDetached()
                    || ImageLoader.isContextDestroyed(coverFragment.activity)) {
                return;
            }
            // 4 hides the banner images, 3 starts an ad request, 1 shows a loaded ad and 2 removes
            // the ad and restores the cover.
            switch (msg.what) {
                case 4:
                    coverFragment.hideBanners();
                    break;
                case 3:
                    coverFragment.requestAd();
                    break;
                case 1:
                    coverFragment.updateAdOverlay();
                    break;
                case 2:
                    coverFragment.resetCoverOutline();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the ad loader's result and clicks on the ad's close controls. It holds the fragment
     * weakly and returns early if the fragment is detached or its activity is destroyed.
     */
    private static class AdCallback implements AdRequestListener, View.OnClickListener {
        private WeakReference<PlayerCoverFragment> fragmentRef;

        public AdCallback(PlayerCoverFragment coverFragment) {
            this.fragmentRef = new WeakReference<>(coverFragment);
        }

        /**
         * Clearing adPending lets the next resumeAdPlayback schedule a new request.
         */
        @Override
        public void onAdFailed() {
            PlayerCoverFragment coverFragment = this.fragmentRef.get();
            if (!(coverFragment == null
                    || coverFragment.isDetached()
                    || coverFragment.activity.isDestroyed())) {
                coverFragment.adLoaded = false;
                coverFragment.adPending = false;
            }
        }

        @Override
        public void onAdLoaded(AdResult result) {
            PlayerCoverFragment coverFragment = this.fragmentRef.get();
            if (coverFragment != null
                    && !coverFragment.isDetached()
                    && !coverFragment.activity.isDestroyed()) {
                // The request is over either way, so adPending is cleared before the steps below,
                // any of which may fail.
                coverFragment.adPending = false;
                try {
                    // The previous adapter is released before it is replaced, so two banner
                    // adapters are never held at once.
                    AdcManager.getInstance().releaseProcess(coverFragment.adItem);
                    coverFragment.adItem = result.getAdapter();
                    result.getAdapter().showWithTag(coverFragment.activity, "lite-library-playhome-1");
                    coverFragment.adView = result.getAdapter().getView();
                    // If the adapter returned no view, nothing is attached and adLoaded stays
                    // false, so updateAdOverlay keeps the cover shown.
                    if (coverFragment.adView != null) {
                        coverFragment.adVideoPlayer = coverFragment.adView.getVideoPlayer();
                        coverFragment.videoVoiceButton = coverFragment.adView.getVideoVoiceBt();
                        coverFragment.registerVideoAttachListener();
                        // Every close control routes to onClick below, which decides whether to
                        // tear the ad down.
                        coverFragment.adView.setCloseListener(this);
                        View hint = coverFragment.adView.findViewById(R.id.tv_close_hint);
                        if (hint != null) {
                            hint.setOnClickListener(this);
                        }
                        View closeView = coverFragment.adView.getCloseView();
                        if (closeView != null) {
                            closeView.setOnClickListener(this);
                        }
                        coverFragment.adLoaded = true;
                        // For collapsible banners, the open state is forwarded to the activity
                        // only while the reporting adapter is still the current one. The identity
                        // check drops callbacks from an ad that has since been replaced.
                        if (coverFragment.adItem instanceof CollapsibleBannerHandler) {
                            ((CollapsibleBannerHandler) coverFragment.adItem)
                                    .setCurrentAd(
                                            (adAdapter, b) -> {
                                                if (adAdapter == coverFragment.adItem) {
                                                    coverFragment.activity.setCollapsibleBannerOpened(b);
                                                }
                                            });
                        }
                        coverFragment.attachAdView(coverFragment.binding.coverLayout.adContainer, coverFragment.adView);
                        // Any pending teardown (message 2) is removed so that a close queued for
                        // the old ad cannot remove the ad just attached. Message 1 then reveals
                        // it.
                        coverFragment.handler.removeMessages(2);
                        coverFragment.handler.sendEmptyMessage(1);
                        // The old session is stopped and a new one started for this result. The
                        // new one is paused at once if another ad is showing or the player
                        // activity is not in front.
                        ExposureTracker.stop(coverFragment.adSession);
                        coverFragment.adSession = ExposureTracker.startForAd(result);
                        if (AppAdUtils.getInstance().isAdShowing()
                                || !(AppAdUtils.getInstance().getCurrentActivity()
                                        instanceof MusicPlayerCoverActivity)) {
                            ExposureTracker.pause(coverFragment.adSession);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * A tap on the close hint tears the ad down only when the placement is VIP-blocked;
         * otherwise it calls AppUtils2.disableSubscriptionPrompt and keeps the ad. Any other close
         * view always posts message 2. The close is reported in every case.
         */
        @Override
        public void onClick(View v) {
            PlayerCoverFragment coverFragment = this.fragmentRef.get();
            if (coverFragment != null
                    && !coverFragment.isDetached()
                    && !ImageLoader.isContextDestroyed(coverFragment.activity)) {
                if (v.getId() != R.id.tv_close_hint) {
                    coverFragment.handler.sendEmptyMessage(2);
                } else if (AdcManager.getInstance().isVipBlocked("lite-library-playhome-1")) {
                    coverFragment.handler.sendEmptyMessage(2);
                } else {
                    AppUtils2.disableSubscriptionPrompt(coverFragment.activity);
                }
                AdEventReporter.onAdViewClosed(coverFragment.adItem.getView(), coverFragment.adItem);
            }
        }
    }

    /**
     * Shows the pause glyph on a skin-coloured circle and hides the loading spinner. showPlayIcon
     * below does the same with the play glyph, and showPauseHighlight is the variant that shows
     * the spinner.
     */
    private void showPauseIcon() {
        if (binding != null && binding.controls.playButton != null) {
            binding.controls.playButton.setImageResource(R.drawable.btn_playpage_pause);
            binding.controls.playButton.setBackground(getResources().getDrawable(R.drawable.bg_common_circle));
            ((GradientDrawable) binding.controls.playButton.getBackground()).setColor(SkinAttribute.bgColor5);
            binding.controls.playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            binding.controls.loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    private void showPlayIcon() {
        if (binding != null && binding.controls.playButton != null) {
            binding.controls.playButton.setImageResource(R.drawable.btn_playpage_play);
            binding.controls.playButton.setBackground(getResources().getDrawable(R.drawable.bg_common_circle));
            ((GradientDrawable) binding.controls.playButton.getBackground()).setColor(SkinAttribute.bgColor5);
            binding.controls.playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            binding.controls.loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The fragment is passed as the lifecycle owner, so LiveEventBus stops delivering these events
     * when the fragment is destroyed.
     */
    private void observeLiveEvents() {
        LiveEventBus.get(
                        "notification_broadcast_action_ad_video_exit_fullScreen", Integer.class)
                .observe(
                        this,
                                integer -> {
                                    // On leaving full screen, the ad's mute state and voice button
                                    // are synced to the player's muted flag, which may have
                                    // changed in full screen.
                                    if (adView != null && !(adVideoPlayer == null)) {
                                        adView.setVideoMute(adVideoPlayer.muted);
                                        adView.setVideoVoiceBtStatus();
                                    }
                                });
        LiveEventBus.get(
                        "notification_broadcast_action_ad_music_play_or_pause", Boolean.class)
                .observe(this, this::onAdMusicPlayOrPause);
        LiveEventBus.get("LOCAL_EPISODE_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
                .observe(this, this::onLocalEpisodeCacheChanged);
    }

    /**
     * Called once layout is done, since it measures the seek touch area. It first clears firstRun,
     * then picks the data path. On the first FM entry it fetches the FM list. In FM mode
     * otherwise, and for non-external sources, it reads the existing playlist. For external
     * sources it only loads the cover.
     */
    private void prepareCoverView() {
        markNotInitial();
        if ("TYPE_FM".equals(fmType)) {
            if (fmFirstIn) {
                loadMusicList();
            } else {
                playFmOrPlaylist();
            }
        } else if (external || externalBpc) {
            loadCoverArt();
        } else {
            playFmOrPlaylist();
        }
        // The formType actions run only when no audio ad is playing. formType 1 opens the playlist
        // and formType 3 clicks the shortcut.
        if (AudioAdManager.getInstance().getAudioAd() == null) {
            if (formType == 1) {
                // Posting the click lets the button finish any pending work before performClick
                // runs.
                binding.controls.playlistButton.post(() -> clickPlaylistButton());
            } else if (formType == 3) {
                triggerPlayClick();
            }
        }
        // The seek touch area's bounds are handed to the activity in window coordinates. For
        // example, an area at (40, 900) measuring 1000×60 gives Rect(40, 900, 1040, 960).
        int[] outLocation = new int[2];
        binding.controls.seekTouchArea.getLocationInWindow(outLocation);
        int left = outLocation[0];
        int top = outLocation[1];
        int right = left + binding.controls.seekTouchArea.getMeasuredWidth();
        int bottom = outLocation[1] + binding.controls.seekTouchArea.getMeasuredHeight();
        activity.setUnDispatchRect(new Rect(left, top, right, bottom));
    }

    /**
     * Layer 2 of the thumb's LayerDrawable is tinted dark when AudioAdManager.canShowProgressBar()
     * is true and transparent otherwise. onResumeTrack tints layer 1.
     */
    private void updateSeekBarColor() {
        int color = AudioAdManager.getInstance().canShowProgressBar() ? ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_80000000) : Color.TRANSPARENT;
        ((GradientDrawable) ((LayerDrawable) binding.controls.seekBar.getThumb()).getDrawable(2)).setColor(color);
    }

    /**
     * Reapplies the appearance that depends on the audio ad to the play button, spinner, skip
     * controls and thumb. It runs at the end of updatePlayButtonState, so it follows every
     * play-state refresh.
     */
    private void updateControlAlpha() {
        boolean canPause = AudioAdManager.getInstance().canPause();
        binding.controls.playButton.setAlpha(canPause ? 0.3F : 1F);
        binding.controls.loadingProgress.setAlpha(!canPause ? 1F : 0.3F);
        updateSkipAlpha();
        updateSeekBarColor();
    }

    /**
     * Skip availability depends on the seconds already played. onPositionChanged calls this again
     * when the skip time is reached, so the controls change at that moment.
     */
    private void updateSkipAlpha() {
        boolean canSkip = AudioAdManager.getInstance().canSkip(getPlayer().getPlayedSeconds());
        binding.controls.nextButton.setAlpha(canSkip ? 0.3F : 1F);
        binding.controls.nextOverlay.setAlpha(!canSkip ? 1F : 0.3F);
    }

    /**
     * The attach listener is removed before the player reference is dropped, so it cannot fire on
     * a player this fragment no longer tracks. The request, adapter and exposure session are
     * released next, then the banner container is emptied and hidden.
     */
    private void releaseAdViews() {
        if (!(adVideoPlayer == null || attachListener == null)) {
            adVideoPlayer.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        if (!(adVideoPlayer == null)) {
            adVideoPlayer = null;
        }
        AdcManager.getInstance().releaseDisplay(adRequest);
        AdcManager.getInstance().releaseProcess(adItem);
        ExposureTracker.stop(adSession);
        if (!(binding == null || binding.coverLayout.adContainer == null)) {
            binding.coverLayout.adContainer.removeAllViews();
            binding.coverLayout.adContainer.setVisibility(View.GONE);
        }
        adItem = null;
        // While an audio ad is active, adView holds the audio ad's view set by showAdIfAvailable.
        // It is kept then and cleared only when no audio ad is present.
        if (!(adView == null || AudioAdManager.getInstance().getAudioAd() != null)) {
            adView.setOnAdViewClickListener(null);
            adView.setCloseListener(null);
            adView.setVideoPlayer(null);
            View closeView = adView.getCloseView();
            if (closeView != null) {
                closeView.setOnClickListener(null);
            }
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView = null;
        }
    }

    /**
     * Moves the ad view into target, filling it. A view can have only one
     * parent, so its current parent is emptied first; this also removes that parent's other
     * children. Target is cleared so only this ad is shown.
     */
    private void attachAdView(ViewGroup target, AdView adView) {
        if (adView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        target.removeAllViews();
        target.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyAdOutline(target, adView);
    }

    /**
     * Loads the cover once per item. It returns early if the activity is gone, there is no
     * playlist, a cover has already loaded since the last reset, or the selected item's id equals
     * lastItemId. Because of that last check, a refresh for the same track does not reload its
     * cover.
     */
    private void loadCoverArt() {
        Item item;
        if (activity != null) {
            if (!(activity.isFinishing() || activity.isDestroyed())) {
                Playlist playlist = getPlayer().getPlaylist();
                if (!(playlist == null || this.coverLoaded)) {
                    item = playlist.getSelectedTrack();
                    if (item == null || !TextUtils.equals(lastItemId, item.getItemID())) {
                        selectedItem = item;
                        if (item != null) {
                            lastItemId = item.getItemID();
                        }
                        // An audio ad has no cover, so the image and the activity background are
                        // cleared instead.
                        if (item instanceof BPAudioAdBean) {
                            binding.coverLayout.coverImage.setImageBitmap(null);
                            binding.coverLayout.coverImage.setVisibility(View.GONE);
                            activity.clearBackground();
                            return;
                        }
                        int visibility;
                        RoundImageView roundImageView = binding.coverLayout.coverImage;
                        // The cover image stays hidden while an ad covers its area.
                        if (hasCoverOverlay()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        roundImageView.setVisibility(visibility);
                        // Tablets request the larger _464_464. variant of the cover and phones the
                        // _200_200. variant.
                        String sizeSuffix = "_200_200.";
                        if (AppUtils2.isTablet()) {
                            sizeSuffix = "_464_464.";
                        }
                        // Both callbacks return false so Glide still sets the bitmap or
                        // placeholder itself. They only record that the cover is done and push
                        // coverColor to the activity.
                        ImageLoader.loadImageResized(binding.coverLayout.coverImage, CoverCache.loadItemCover(item, sizeSuffix), R.drawable.img_cover_default, new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (!(!isAdded() || isDetached() || activity.isFinishing() || activity.isDestroyed())) {
                                    coverLoaded = true;
                                    try {
                                        notifyActivityColor(coverColor);
                                    } catch (Exception unused) {
                                    }
                                    binding.coverLayout.coverImage.setVisibility(hasCoverOverlay() ? View.GONE : View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // onResourceReady also checks coverLoaded, so a second delivery
                                // for the same request does not notify the activity again.
                                if (!(!isAdded() || coverLoaded || isDetached() || activity.isFinishing() || activity.isDestroyed())) {
                                    coverLoaded = true;
                                    notifyActivityColor(coverColor);
                                    binding.coverLayout.coverImage.setVisibility(hasCoverOverlay() ? View.GONE : View.VISIBLE);
                                }
                                return false;
                            }
                        }, AppFlags.launchCount, AppFlags.launchCount);
                    }
                }
            }
        }
    }

    /**
     * The play button has three states. When the player is not prepared, it shows the play icon.
     * When it is prepared, loading and not yet playing, it shows the highlighted pause icon with
     * the spinner. Otherwise it shows the plain pause icon.
     */
    private void updatePlayButtonState() {
        if (getPlayer().isPrepared()) {
            if (getPlayer().isPlaying() || !getPlayer().isLoading()) {
                showPauseIcon();
            } else {
                showPauseHighlight();
            }
        } else {
            showPlayIcon();
        }
        updateControlAlpha();
    }

    /**
     * Seek bar values are whole seconds. MusicFile and audio ad durations are in milliseconds,
     * while Episode durations are in seconds and are scaled by 1000 first. Example: a 245 s
     * episode becomes 245000 ms and a max of 245. resetPosition true resets the position to the start;
     * otherwise the current player position is shown. A null item clears and disables the bar.
     */
    private void updateProgress(Item item, boolean resetPosition) {
        if (binding != null) {
            int duration = 0;
            boolean enabled = true;
            if (item == null) {
                binding.controls.seekBar.setProgress(0);
                binding.controls.seekBar.setSecondaryProgress(0);
                binding.controls.seekBar.setEnabled(false);
                return;
            }
            if (item instanceof MusicFile) {
                MusicFile musicFile = (MusicFile) item;
                // A downloaded copy is preferred, but it takes the playlist item's duration, so
                // the seek bar follows the duration the player is using.
                MusicFile music = DownloadCacheManager.getInstance().getMusic(musicFile.getMusicID());
                if (music == null) {
                    music = musicFile;
                }
                music.setDuration(musicFile.getDuration());
                duration = music.getDuration();
                // Local, third-party and externally played single files disable the seek bar when
                // the file path no longer points to a file.
                if (music.isThirdPartMusic() || music.isLocal() || music.isExternPlaySingleMusic()) {
                    if (!new File(music.getFilePath()).isFile()) {
                        enabled = false;
                    }
                }
            } else if (item instanceof Episode) {
                duration = ((Episode) item).getDuration() * 1000;
            } else if (item instanceof BPAudioAdBean) {
                duration = ((BPAudioAdBean) item).getDuration();
            }
            if (resetPosition) {
                binding.controls.currentTime.setText(FormatUtils.formatDuration(0L));
                binding.controls.totalTime.setText(FormatUtils.formatDuration(duration / 1000));
                binding.controls.seekBar.setProgress(0);
                binding.controls.seekBar.setSecondaryProgress(0);
            } else {
                binding.controls.currentTime.setText(FormatUtils.formatDuration(getPlayer().getPosition()));
                binding.controls.totalTime.setText(FormatUtils.formatDuration(duration / 1000));
                binding.controls.seekBar.setProgress(getPlayer().getPosition());
                binding.controls.seekBar.setSecondaryProgress((int) (getPlayer().getBufferPercent() / 100.0F * binding.controls.seekBar.getMax()));
            }
            // duration / 1000 truncates. For example, 245999 ms gives a max of 245.
            binding.controls.seekBar.setMax(duration / 1000);
            binding.controls.seekBar.setEnabled(enabled);
        }
    }

    /**
     * Sets the download, comment, MV, exclusive and add-to-playlist controls for a music file or
     * an episode; other item types and null are ignored. Platform status is taken from the
     * downloaded copy when one exists.
     */
    private void updateTrackInfoButtons(Item item) {
        if (item != null) {
            if (item instanceof MusicFile) {
                MusicFile musicFile = (MusicFile) item;
                boolean isPlatform = musicFile.isPlatform();
                Music music = DownloadCacheManager.getInstance().getMusic(musicFile.getMusicID());
                boolean effectivePlatform = music != null ? music.isPlatform() : isPlatform;
                binding.controls.downloadLabel.setText("");
                if (effectivePlatform) {
                    binding.artistName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.detail_singer_arrows_no_skin, 0);
                    // The download control has three states. An item queued for download shows the
                    // in-progress icon. An item not yet downloaded shows a free or VIP label with
                    // a matching icon, or the default icon. A downloaded item shows the finished
                    // icon.
                    if (DownloadManager.getInstance().isInQueue(musicFile.getMusicID(), "MUSIC")) {
                        binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_ing);
                        binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                        binding.controls.downloadProgress.setVisibility(View.GONE);
                    } else if (music == null) {
                        if (musicFile.isAbleFreeDownload()) {
                            binding.controls.downloadLabel.setText(R.string.free);
                            binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_60CF84));
                            binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                        } else if (musicFile.isAbleSubscribe()) {
                            binding.controls.downloadLabel.setText(R.string.vip);
                            binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_FF8519));
                            binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                        } else {
                            binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_default);
                        }
                        binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                        binding.controls.downloadProgress.setVisibility(View.GONE);
                    } else {
                        binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_finish);
                        binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    binding.controls.operationIcon.setImageResource(R.drawable.icon_musicplayer_more);
                    binding.controls.operationIcon.setVisibility(View.VISIBLE);
                    // The comment icon follows whatever count text is present at this moment.
                    // loadCommentCount clears the text and fills it in later from the network.
                    if (TextUtils.isEmpty(binding.controls.commentCountText.getText())) {
                        binding.controls.commentCountText.setVisibility(View.GONE);
                        binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message_0);
                    } else {
                        binding.controls.commentCountText.setVisibility(View.VISIBLE);
                        binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message);
                    }
                    binding.controls.commentIcon.setVisibility(View.VISIBLE);
                } else {
                    binding.controls.commentCountText.setVisibility(View.GONE);
                    binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message_local_music);
                    binding.controls.downloadIcon.setImageResource(R.drawable.icon_musicplayer_local_music);
                    binding.controls.downloadProgress.setVisibility(View.GONE);
                    binding.artistName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                            !externalBpc && !musicFile.isThirdPartMusic() ? 0 : R.drawable.detail_singer_arrows_no_skin, 0);
                    if (externalBpc || DownloadStatusHelper.isExternPlaying(musicFile.getMusicID())) {
                        binding.controls.favoriteIcon.setImageResource(R.drawable.btn_favorite_local);
                    }
                }
                // The MV button is shown when the item has a video whose source is not "YOUTUBE",
                // or when the downloaded copy has any video.
                if (!(musicFile.getVideo() == null || TextUtils.equals(musicFile.getVideo().getVideoSource(), "YOUTUBE"))
                        || (music != null && music.getVideo() != null)) {
                    binding.mvButton.setVisibility(View.VISIBLE);
                } else {
                    binding.mvButton.setVisibility(View.INVISIBLE);
                }
                // The exclusive tag is shown only when getExclusion() returns "T".
                if ("T".equals(musicFile.getExclusion())) {
                    binding.exclusiveTag.setVisibility(View.VISIBLE);
                    binding.exclusiveTag.setTagType(2);
                } else {
                    binding.exclusiveTag.setVisibility(View.INVISIBLE);
                }
                if (externalBpc || DownloadStatusHelper.isExternPlaying(musicFile.getMusicID())) {
                    binding.controls.addToPlaylist.setImageResource(R.drawable.icon_add_to_playlist_local_music);
                } else {
                    binding.controls.addToPlaylist.setImageResource(R.drawable.icon_dialog_add_to_playlist);
                }
            } else if (item instanceof Episode) {
                Episode episode = (Episode) item;
                Episode downloadedEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
                binding.controls.downloadLabel.setText("");
                binding.artistName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                if (DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE")) {
                    binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_ing);
                    binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                    binding.controls.downloadProgress.setVisibility(View.GONE);
                } else if (downloadedEpisode == null) {
                    if (episode.isAbleFreeDownload()) {
                        binding.controls.downloadLabel.setText(R.string.free);
                        binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_60CF84));
                        binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                    } else if (episode.isAbleSubscribe()) {
                        binding.controls.downloadLabel.setText(R.string.vip);
                        binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_FF8519));
                        binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                    } else {
                        binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_default);
                    }
                    binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                    binding.controls.downloadProgress.setVisibility(View.GONE);
                } else {
                    binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_finish);
                    binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                }
                binding.controls.operationIcon.setImageResource(R.drawable.icon_musicplayer_more);
                binding.controls.operationIcon.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(binding.controls.commentCountText.getText())) {
                    binding.controls.commentCountText.setVisibility(View.GONE);
                    binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message_0);
                } else {
                    binding.controls.commentCountText.setVisibility(View.VISIBLE);
                    binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message);
                }
                binding.controls.commentIcon.setVisibility(View.VISIBLE);
                binding.mvButton.setVisibility(View.INVISIBLE);
                binding.exclusiveTag.setVisibility(View.INVISIBLE);
                binding.controls.addToPlaylist.setImageResource(R.drawable.icon_add_to_playlist_local_music);
            }
        }
    }

    /**
     * Lets a larger area around the seek bar drive it. Touches are disabled for the activity's
     * swipe and pager while a finger is down. When AudioAdManager.canShowProgressBar() is true,
     * the touch is consumed and never reaches the seek bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSeekBarTouchListener() {
        binding.controls.seekTouchArea.setOnTouchListener(new View.OnTouchListener() {
            Rect hitRect = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    activity.setSwipeGestureEnabled(false);
                    activity.setPagerInputEnabled(false);
                } else if (action == MotionEvent.ACTION_UP) {
                    activity.setSwipeGestureEnabled(true);
                    activity.setPagerInputEnabled(true);
                }
                if (AudioAdManager.getInstance().canShowProgressBar()) {
                    return true;
                }
                if (!(binding == null || this.hitRect == null)) {
                    // hitRect is reused across events to avoid allocating a new one on each move.
                    binding.controls.seekBar.getHitRect(this.hitRect);
                    // Forward the touch to the seek bar at its vertical center, clamped to its width
                    float y = this.hitRect.top + this.hitRect.height() / 2.0F;
                    float x = event.getX() - this.hitRect.left;
                    // x is clamped to the bar's width. For example, with left 48 and width 900, a
                    // touch at x 20 becomes 0, a touch at 500 becomes 452, and a touch at 1000
                    // becomes 900.
                    if (x < 0.0f) {
                        x = 0.0f;
                    } else if (x > this.hitRect.width()) {
                        x = this.hitRect.width();
                    }
                    return PlayerCoverFragment.this.binding.controls.seekBar.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState()));
                }
                return true;
            }
        });
    }

    /**
     * The player is looked up again on every call, so callers always see the current proxy player.
     */
    private PlayerController2 getPlayer() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    /**
     * Acts only when both banner image views exist; otherwise it does nothing.
     */
    private void hideBanners() {
        if (!(bannerLeft == null || bannerRight == null)) {
            bannerHidden = false;
            ImageViewHelper.hideViews(null, bannerLeft, bannerRight);
        }
    }

    /**
     * Keys match newInstance. When no bundle is present, the fields keep their defaults (false,
     * null and 0). This runs on every onCreateView, so values set through setPlaySource are
     * replaced by the arguments whenever the view is created again.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.externalBpc = arguments.getBoolean("IS_EXTERNAL_BPC");
            this.external = arguments.getBoolean("IS_EXTERNAL");
            this.fmFirstIn = arguments.getBoolean("FM_FIRST_IN", false);
            this.fmType = arguments.getString("TYPE_FM");
            this.formType = arguments.getInt("formType_key", 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void updateCoverForItem() {
        Item item;
        Playlist playlist = getPlayer().getPlaylist();
        if (playlist != null) {
            item = playlist.getSelectedTrack();
        } else {
            item = null;
        }
        this.selectedItem = item;
        if (item instanceof BPAudioAdBean) {
            this.coverColor = Color.BLACK;
            activity.setPagerInputEnabled(false);
            binding.contentLayout.setOnTouchListener(this.touchListener);
            binding.songName.setVisibility(View.INVISIBLE);
            binding.artistName.setVisibility(View.INVISIBLE);
            binding.exclusiveTag.setVisibility(View.INVISIBLE);
            binding.mvButton.setVisibility(View.INVISIBLE);
            binding.controls.actionRow.setVisibility(View.INVISIBLE);
            binding.controls.playModeIcon.setVisibility(View.GONE);
            binding.controls.playlistButton.setVisibility(View.GONE);
            return;
        }
        if (item instanceof MusicFile) {
            // Music uses its own cover colour, falling back to the colour resource; episodes parse
            // their picture colour; any other item uses the colour resource.
            this.coverColor = ((MusicFile) this.selectedItem).getCoverColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_00FFFF));
        } else if (item instanceof Episode) {
            this.coverColor = AppUtils2.parseRgbColor(((Episode) item).getPicColor());
        } else {
            this.coverColor = ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_00FFFF);
        }
        activity.setPagerInputEnabled(true);
        binding.contentLayout.setOnTouchListener(null);
        binding.songName.setVisibility(View.VISIBLE);
        binding.artistName.setVisibility(View.VISIBLE);
        binding.exclusiveTag.setVisibility(View.VISIBLE);
        binding.mvButton.setVisibility(View.VISIBLE);
        binding.controls.actionRow.setVisibility(View.VISIBLE);
        // FM mode has no play-mode or playlist controls, so both stay hidden after the rest is
        // shown.
        if ("TYPE_FM".equals(this.fmType)) {
            binding.controls.playModeIcon.setVisibility(View.GONE);
            binding.controls.playlistButton.setVisibility(View.GONE);
            return;
        }
        binding.controls.playModeIcon.setVisibility(View.VISIBLE);
        binding.controls.playlistButton.setVisibility(View.VISIBLE);
    }

    /**
     * firstRun must be cleared before setPlaybackListener(true), which returns early while it is
     * still set.
     */
    private void markNotInitial() {
        this.firstRun = false;
        setPlaybackListener(true);
    }

    private void onAdMusicPlayOrPause(Boolean mute) {
        setAdMute(mute);
    }

    /**
     * The event's payload is not used. The current track is read again and its buttons refreshed,
     * except during an audio ad, when those controls are hidden.
     */
    private void onLocalEpisodeCacheChanged(PlaybackStats playbackStats) {
        Item selectedTrack;
        Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
        if (!(playlist == null || (selectedTrack = playlist.getSelectedTrack()) == null || AudioAdManager.getInstance().getAudioAd() != null)) {
            updateTrackInfoButtons(selectedTrack);
        }
    }

    /**
     * Runs when the player reports that its playlist is ready. It swaps the loading layout for the
     * content and shows a placeholder cover when no track is selected, then does a full refresh.
     */
    private void onPlaylistInit(String str) {
        if (!(activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded() || isDetached())) {
            binding.loadingLayout.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
            setLoadingVisible(false);
            if (getPlayer().getPlaylist() != null && getPlayer().getPlaylist().getSelectedTrack() == null) {
                ImageLoader.loadImageWithResource(binding.coverLayout.coverImage, null, R.drawable.img_cover_default, 0);
                activity.setBlurBackground(null, R.drawable.img_playpage_pic_default1);
            }
            refreshPlayerUi();
        }
    }

    /**
     * Hides the error view, shows the spinner and fetches the FM list again.
     */
    private void onRetryClick(View view) {
        this.errorView.setVisibility(View.INVISIBLE);
        setLoadingVisible(true);
        loadMusicList();
    }

    private void clickPlaylistButton() {
        binding.controls.playlistButton.performClick();
    }

    /**
     * Clears the count, then fetches comment data for the selected track unless an audio ad is
     * active. For music, the downloaded copy's platform id is used first, then the track's
     * platform id if the track is a platform track. Without either, only the badge is updated and
     * no request is made.
     */
    private void loadCommentCount() {
        Playlist playlist = getPlayer().getPlaylist();
        binding.controls.commentCountText.setText(null);
        binding.controls.commentCountText.setVisibility(View.GONE);
        boolean isLocal = false;
        if (playlist != null && (playlist.getSelectedTrack() instanceof MusicFile)) {
            Music music = (MusicFile) playlist.getSelectedTrack();
            if (music != null) {
                isLocal = music.isLocal();
            }
        }
        if (!isLocal) {
            binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message_0);
        }
        if (playlist != null) {
            Item selectedTrack = playlist.getSelectedTrack();
            if (selectedTrack != null && AudioAdManager.getInstance().getAudioAd() == null) {
                if (selectedTrack instanceof MusicFile) {
                    Music trackMusic = (MusicFile) selectedTrack;
                    Music downloadedMusic = DownloadCacheManager.getInstance().getMusic(trackMusic.getMusicID());
                    String platformMusicId = null;
                    if (downloadedMusic != null && Music.isPlatform(downloadedMusic.getMusicID())) {
                        platformMusicId = downloadedMusic.getMusicID();
                    } else if (TextUtils.isEmpty(trackMusic.getPlatformMusicID())) {
                        updateCommentBadge(downloadedMusic, trackMusic.getIsBoomSing(), trackMusic.getBoomSingPlays());
                        return;
                    } else if (trackMusic.isPlatform()) {
                        platformMusicId = trackMusic.getPlatformMusicID();
                    } else {
                        updateCommentBadge(downloadedMusic, trackMusic.getIsBoomSing(), trackMusic.getBoomSingPlays());
                        return;
                    }
                    updateCommentBadge(trackMusic, trackMusic.getIsBoomSing(), trackMusic.getBoomSingPlays());
                    // Both request subscriptions are added to the fragment's disposables. onData
                    // checks that the fragment and activity are still alive before touching views.
                    ApiClient.getMainApi().getMusicMutable(platformMusicId).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<MusicMutableBean>() {
                        @Override
                        protected void onFailure(ResultException resultException) {
                            Item item = selectedTrack;
                            if (item instanceof MusicFile) {
                                Music music = (MusicFile) item;
                                updateCommentBadge(music, music.getIsBoomSing(), music.getBoomSingPlays());
                                return;
                            }
                            binding.controls.boomSingCount.setVisibility(View.GONE);
                            binding.controls.boomSingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        protected void onData(MusicMutableBean musicMutableBean) {
                            if (musicMutableBean != null && !isDetached() && !activity.isFinishing() && !activity.isDestroyed()) {
                                int commentCount = musicMutableBean.getCommentCount();
                                // Counts of 1000 or more show "999+", zero or less hide the
                                // number, and anything else is shown as is. For example, 1234
                                // gives "999+" and 57 gives "57".
                                if (commentCount >= 1000) {
                                    binding.controls.commentCountText.setText("999+");
                                    binding.controls.commentCountText.setVisibility(View.VISIBLE);
                                    binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message);
                                } else if (commentCount <= 0) {
                                    binding.controls.commentCountText.setText(null);
                                    binding.controls.commentCountText.setVisibility(View.GONE);
                                    binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message_0);
                                } else {
                                    binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message);
                                    binding.controls.commentCountText.setVisibility(View.VISIBLE);
                                    binding.controls.commentCountText.setText("" + commentCount);
                                }
                                Item item = selectedTrack;
                                if (item instanceof Episode) {
                                    binding.controls.boomSingIcon.setVisibility(View.GONE);
                                    binding.controls.boomSingCount.setVisibility(View.GONE);
                                    binding.controls.commentEntry.setVisibility(View.VISIBLE);
                                } else if (item instanceof MusicFile) {
                                    updateCommentBadge((MusicFile) item, musicMutableBean.getIsBoomSing(), musicMutableBean.getBoomSingPlays());
                                }
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }
                    });
                } else if (selectedTrack instanceof Episode) {
                    Episode episode = (Episode) selectedTrack;
                    binding.controls.boomSingIcon.setVisibility(View.GONE);
                    binding.controls.boomSingCount.setVisibility(View.GONE);
                    binding.controls.commentEntry.setVisibility(View.VISIBLE);
                    // Episodes without a show are requested with show id "0".
                    String showID = "0";
                    if (episode.getBeShow() != null) {
                        showID = episode.getBeShow().getShowID();
                    }
                    ApiClient.getMainApi().getEpisodeDetail(showID, episode.getEpisodeID(), null).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<EpisodeDetailBean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            super.onSubscribe(disposable);
                            disposables.add(disposable);
                        }

                        @Override
                        protected void onFailure(ResultException resultException) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("onException: ");
                            sb.append(resultException);
                        }

                        @Override
                        protected void onData(EpisodeDetailBean episodeDetailBean) {
                            if (!isDetached() && !activity.isFinishing() && !activity.isDestroyed()) {
                                Episode data = episodeDetailBean.getData();
                                if (data != null) {
                                    long commentCount = data.getCommentCount();
                                    if (commentCount >= 1000) {
                                        binding.controls.commentCountText.setText("999+");
                                        binding.controls.commentCountText.setVisibility(View.VISIBLE);
                                        binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message);
                                    } else if (commentCount <= 0) {
                                        binding.controls.commentCountText.setText(null);
                                        binding.controls.commentCountText.setVisibility(View.GONE);
                                        binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message_0);
                                    } else {
                                        binding.controls.commentIcon.setImageResource(R.drawable.icon_musicplayer_message);
                                        binding.controls.commentCountText.setVisibility(View.VISIBLE);
                                        binding.controls.commentCountText.setText("" + commentCount);
                                    }
                                    if (selectedTrack instanceof Episode) {
                                        binding.controls.boomSingIcon.setVisibility(View.GONE);
                                        binding.controls.boomSingCount.setVisibility(View.GONE);
                                        binding.controls.commentEntry.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the loading state and fetches the FM list. On success, playFmList starts it if the
     * fragment and activity are still alive. On failure, the spinner is replaced by the retry view
     * inside the loading layout.
     */
    private void loadMusicList() {
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.INVISIBLE);
        setLoadingVisible(true);
        ApiClient.getMainApi().getFm().subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<MusicListBean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            protected void onData(MusicListBean musicListBean) {
                if (!isDetached()) {
                    if (!ImageLoader.isContextDestroyed(activity)) {
                        playFmList(musicListBean);
                    }
                }
            }

            @Override
            protected void onFailure(ResultException resultException) {
                if (!isDetached()) {
                    setLoadingVisible(false);
                    binding.loadingLayout.setVisibility(View.VISIBLE);
                    showRetryView(true);
                }
            }
        });
    }

    /**
     * fmType is the FM type (equal to "TYPE_FM" for FM), fmFirstIn marks the first FM entry,
     * external and externalBpc mark external and external BPC sources. formType: 1 opens the
     * playlist, 2 uses the timed shortcut click, 3 clicks the shortcut at once.
     */
    public static PlayerCoverFragment newInstance(String fmType, boolean fmFirstIn, boolean external, boolean externalBpc, int formType) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_FM", fmType);
        bundle.putBoolean("FM_FIRST_IN", fmFirstIn);
        bundle.putBoolean("IS_EXTERNAL", external);
        bundle.putBoolean("IS_EXTERNAL_BPC", externalBpc);
        bundle.putInt("formType_key", formType);
        PlayerCoverFragment coverFragment = new PlayerCoverFragment();
        coverFragment.setArguments(bundle);
        return coverFragment;
    }

    /**
     * When the player has no playlist yet, it shows loading and waits for the playlist-init event,
     * which calls onPlaylistInit. Otherwise it loads the cover, track info and comment count and
     * schedules an ad request. Each call made while the playlist is missing registers another
     * observer.
     */
    private void playFmOrPlaylist() {
        if (getPlayer().getPlaylist() == null) {
            binding.loadingLayout.setVisibility(View.VISIBLE);
            binding.contentLayout.setVisibility(View.INVISIBLE);
            setLoadingVisible(true);
            LiveEventBus.get("notification_player_play_list_init", String.class).observe(this, this::onPlaylistInit);
            return;
        }
        loadCoverArt();
        updateTrackUi();
        loadCommentCount();
        scheduleAdRefresh();
    }

    /**
     * Cancels any queued ad request (message 3) and clears lastAdShowTime so the next display
     * notifies again. It then pauses the adapter, resets a video player that is not an ad video,
     * tells the ad's web view it is hidden (0) and pauses the exposure session.
     */
    private void pauseAdPlayback() {
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeMessages(3);
        }
        lastAdShowTime = 0;
        this.adVisible = false;
        AdPlaybackUtil.pause(this.adItem);
        BPJZVideoPlayer videoPlayer = this.adVideoPlayer;
        if (!(videoPlayer == null || videoPlayer.isAdVideo())) {
            AdUtils.resetAdPlayer(this.adVideoPlayer);
        }
        AdView currentAdView = this.adView;
        if (!(currentAdView == null || currentAdView.getBpWebView() == null)) {
            this.adView.getBpWebView().adVisibleChange(0);
        }
        ExposureTracker.pause(this.adSession);
        BPJZVideoPlayer currentVideoPlayer = this.adVideoPlayer;
        if (currentVideoPlayer != null && !currentVideoPlayer.isAdVideo()) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * The reverse of pauseAdPlayback. It marks the ad visible, runs the formType 2 check,
     * refreshes adData from the view, resumes playback and tracking, and tells the web view it is
     * visible (1).
     */
    private void resumeAdPlayback() {
        this.adVisible = true;
        checkAdDisplayDelay();
        AdView currentAdView = this.adView;
        if (currentAdView != null) {
            this.adData = currentAdView.getBpAdData();
        }
        AdPlaybackUtil.resume(this.adItem);
        BPJZVideoPlayer videoPlayer = this.adVideoPlayer;
        if (!(videoPlayer == null || videoPlayer.isAdVideo())) {
            AdUtils.resumeAdVideo(this.adVideoPlayer, this.videoVoiceButton, true, this.adData);
        }
        AdView shownAdView = this.adView;
        if (!(shownAdView == null || shownAdView.getBpWebView() == null)) {
            this.adView.getBpWebView().adVisibleChange(1);
        }
        ExposureTracker.resume(this.adSession);
        // A new request is scheduled when a refresh is pending, when no request is outstanding, or
        // when the activity reports an interstitial source. After a successful load adPending is
        // false, so each resume schedules a new request after the placement's time span.
        if (this.refreshPending || !this.adPending || this.activity.isInterstitialSource()) {
            scheduleAdRefresh();
            this.refreshPending = false;
        }
        this.activity.setPageSource(null);
    }

    /**
     * An empty or missing list only loads the cover. Otherwise the list is played from index 0
     * with "Private_FM" as the event source, and the callback marks the playlist as FM and runs
     * playFmOrPlaylist again, which now finds the playlist.
     */
    private void playFmList(MusicListBean musicListBean) {
        binding.loadingLayout.setVisibility(View.GONE);
        binding.contentLayout.setVisibility(View.VISIBLE);
        List<Music> musics = musicListBean.getMusics();
        if (musics == null || musics.size() == 0) {
            loadCoverArt();
            return;
        }
        PlayParamBean playParamBean = new PlayParamBean();
        playParamBean.setSelected(0);
        playParamBean.setTrackListType(0);
        playParamBean.setSourceEvtData(new SourceEvtData("Private_FM", "Private_FM"));
        playParamBean.setOkResultHandler(-1);
        playParamBean.setOnlyForPremiumHanlder(1);
        playParamBean.setTriggerAd(false);
        playParamBean.setCallBack(new PlayParamBean.PlayCallback() {
            @Override
            public void playCallBack(PlayCheckerTempBean playCheckerTempBean) {
                PalmMusicPlayer.getInstance().getPlaylist().setPlayFm(true);
                PlayerCoverFragment.this.playFmOrPlaylist();
            }
        });
        PalmMusicPlayer.getInstance().playWithParams(MusicFile.newMusicFiles(musics), playParamBean);
    }

    /**
     * No request is made while another ad is showing or an audio ad is active. Otherwise the old
     * request's listener and handle are released and a new request is started with the shared
     * callback.
     */
    private void requestAd() {
        if (AppAdUtils.getInstance().isAdShowing() || AudioAdManager.getInstance().getAudioAd() != null) {
            return;
        }
        adLoaded = false;
        BPJZVideoPlayer videoPlayer = adVideoPlayer;
        if (!(videoPlayer == null || attachListener == null)) {
            videoPlayer.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        AdcManager.getInstance().releaseDisplay(adRequest);
        if (adCallback == null) {
            adCallback = new AdCallback(this);
        }
        adRequest = AdcManager.getInstance().startDisplayDefault("lite-library-playhome-1", adCallback);
        adPending = true;
    }

    /**
     * The delay is the placement's timeSpan in seconds, or 300 ms when the placement is missing or
     * its span is 0 or less. For example, a span of 30 gives 30000 ms. Any queued message 3 is
     * removed first so only one request waits. Nothing is scheduled while handler is null, before
     * onViewCreated or after onDestroy.
     */
    private void scheduleAdRefresh() {
        int timeSpan;
        if (handler != null) {
            AdSpace space = AdcManager.getInstance().getSpace("lite-library-playhome-1");
            if (space != null) {
                timeSpan = space.getTimeSpan();
            } else {
                timeSpan = 0;
            }
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, timeSpan <= 0 ? 300L : timeSpan * 1000L);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean showAdIfAvailable() {
        BPAudioAdBean audioAd = AudioAdManager.getInstance().getAudioAd();
        if (audioAd != null) {
            releaseAdViews();
            VastNativeAd ad = AudioAdManager.getInstance().getCurrentAdView();
            ad.loadAd(activity, "lite-play-audio");
            AdView adViewForActivity = ad.getAdViewForActivity(activity);
            adView = adViewForActivity;
            adViewForActivity.setOnTouchListener(touchListener);
            attachAdView(binding.coverLayout.audioAdContainer, adView);
            // notifyAudioStarted is sent at most once per second. For example, with lastAdShowTime
            // 0 the difference is large and it fires; a call 400 ms later is skipped. A negative
            // difference, when the clock moves back, also fires.
            long sinceLastShow = System.currentTimeMillis() - lastAdShowTime;
            if (sinceLastShow < 0 || sinceLastShow > 1000) {
                ad.notifyAudioStarted();
                lastAdShowTime = System.currentTimeMillis();
            }
            updateProgress(audioAd, false);
            updatePlayButtonState();
            binding.coverLayout.audioAdContainer.setVisibility(View.VISIBLE);
            return true;
        }
        binding.coverLayout.audioAdContainer.removeAllViews();
        binding.coverLayout.audioAdContainer.setVisibility(View.GONE);
        return false;
    }

    /**
     * When logged in, external items get the local icon, favourites the filled icon and others the
     * normal icon. When logged out, the normal icon is shown unless the source is external.
     */
    private void updateFavoriteIcon() {
        if (!isDetached() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            Item selectedTrack = getPlayer().getPlaylist().getSelectedTrack();
            if (UserManager.getInstance().isLoggedIn()) {
                if (selectedTrack == null) {
                    return;
                }
                if (this.externalBpc || DownloadStatusHelper.isExternPlaying(selectedTrack.getItemID())) {
                    binding.controls.favoriteIcon.setImageResource(R.drawable.btn_favorite_local);
                } else if (UserManager.getInstance().getFavoriteCache().isFavorite(selectedTrack.getItemID(), selectedTrack.getBeanType())) {
                    binding.controls.favoriteIcon.setImageResource(R.drawable.btn_favorite_p);
                } else {
                    binding.controls.favoriteIcon.setImageResource(R.drawable.cover_favorite_nor);
                }
            } else if (!this.externalBpc && (selectedTrack == null || !DownloadStatusHelper.isExternPlaying(selectedTrack.getItemID()))) {
                binding.controls.favoriteIcon.setImageResource(R.drawable.cover_favorite_nor);
            } else {
                binding.controls.favoriteIcon.setImageResource(R.drawable.btn_favorite_local);
            }
        }
    }

    /**
     * Fills title, artist, buttons, play mode and progress for the selected item. When nothing is
     * selected, both text fields show the unknown string and the seek bar is cleared.
     */
    private void updateTrackUi() {
        if (this.binding.artistName != null && !showAdIfAvailable()) {
            try {
                Playlist playlist = getPlayer().getPlaylist();
                Item item = null;
                if (playlist != null) {
                    item = getPlayer().getPlaylist().getSelectedTrack();
                }
                this.selectedItem = item;
                if (item == null) {
                    this.binding.artistName.setText(getString(R.string.unknown));
                    this.binding.songName.setText(getString(R.string.unknown));
                    updateProgress(null, true);
                } else {
                    updateTrackInfoButtons(item);
                    updateFavoriteIcon();
                    if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
                        this.playMode = PalmMusicPlayer.getInstance().getPlaylist().getPlayMode();
                    }
                    this.binding.controls.playModeIcon.setImageResource(FormatUtils.getPlayModeLockIcon(this.playMode, true));
                    // Name and artist come from the downloaded copy when one exists, otherwise
                    // from the playlist item.
                    Item music = DownloadCacheManager.getInstance().getMusic(this.selectedItem.getItemID());
                    if (music == null) {
                        music = this.selectedItem;
                    }
                    if (music instanceof MusicFile) {
                        this.binding.songName.setText(((MusicFile) music).getName());
                        String artist = ((MusicFile) music).getArtist();
                        if (!TextUtils.isEmpty(artist)) {
                            this.binding.artistName.setText(artist);
                        } else {
                            this.binding.artistName.setText(R.string.unknown);
                        }
                    } else if (music instanceof Episode) {
                        Episode episode = (Episode) music;
                        this.binding.songName.setText(episode.getTitle());
                        if (episode.getBeAuthor() != null) {
                            this.binding.artistName.setText(episode.getBeAuthor().getName());
                        } else {
                            this.binding.artistName.setText(getString(R.string.unknown));
                        }
                    }
                    if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
                        updateProgress(PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack(), false);
                    } else {
                        updateProgress(null, false);
                    }
                    updatePlayButtonState();
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Handles message 2. It drops the rounded clipping from the ad container, releases the ad and
     * shows the cover image again.
     */
    private void resetCoverOutline() {
        this.binding.coverLayout.adContainer.setOutlineProvider(null);
        releaseAdViews();
        this.binding.coverLayout.coverImage.setVisibility(View.VISIBLE);
    }

    private void updateCommentBadge(Music music, String isBoomSing, long boomSingPlays) {
        binding.controls.boomSingIcon.setVisibility(View.GONE);
        binding.controls.boomSingCount.setVisibility(View.GONE);
        binding.controls.commentEntry.setVisibility(View.VISIBLE);
    }

    /**
     * The loading view is inflated from its stub on first use. INVISIBLE keeps its space in the
     * layout.
     */
    private void setLoadingVisible(boolean visible) {
        if (this.loadingView == null) {
            this.loadingView = binding.loadingStub.getViewStub().inflate();
        }
        this.loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The error view is inflated on first use. Its click handler, set when it is shown, retries
     * the FM fetch.
     */
    private void showRetryView(boolean show) {
        if (this.errorView == null) {
            this.errorView = binding.errorStub.getViewStub().inflate();
        }
        if (show) {
            this.errorView.setVisibility(View.VISIBLE);
            this.errorView.setOnClickListener(v -> onRetryClick(v));
            return;
        }
        this.errorView.setVisibility(View.INVISIBLE);
    }

    private void notifyActivityColor(int color) {
        if (this.activity != null) {
            activity.showBackgroundColor(color);
        }
    }

    /**
     * When the ad video view is attached to the window and its source still contains the current
     * url, playback resumes with the current adData. When it is detached, the player is reset.
     * Full-screen playback is left alone in both directions.
     */
    private void registerVideoAttachListener() {
        BPJZVideoPlayer videoPlayer = this.adVideoPlayer;
        if (videoPlayer != null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    attachedToWindow = true;
                    BPJZVideoPlayer currentPlayer = adVideoPlayer;
                    if (currentPlayer != null) {
                        cn.jzvd.JZDataSource dataSource = currentPlayer.jzDataSource;
                        if (dataSource != null && dataSource.containsTheUrl(dataSource.getCurrentUrl()) && adVideoPlayer.screen != Jzvd.SCREEN_FULLSCREEN) {
                            if (adView != null) {
                                adData = adView.getBpAdData();
                            }
                            AdUtils.resumeAdVideo(adVideoPlayer, videoVoiceButton, true, adData);
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    attachedToWindow = false;
                    BPJZVideoPlayer currentPlayer = adVideoPlayer;
                    if (currentPlayer != null) {
                        cn.jzvd.JZDataSource dataSource = currentPlayer.jzDataSource;
                        if (dataSource != null && dataSource.containsTheUrl(dataSource.getCurrentUrl()) && adVideoPlayer.screen != Jzvd.SCREEN_FULLSCREEN) {
                            AdUtils.resetAdPlayer(adVideoPlayer);
                        }
                    }
                }
            };
            videoPlayer.addOnAttachStateChangeListener(attachListener);
        }
    }

    /**
     * For the "BP" ad format, the container is clipped to a rectangle with 5 dp rounded corners. A
     * new provider is installed only if the current one is the default background provider or
     * none, so an existing custom provider is kept. Other formats drop the provider.
     */
    private void applyAdOutline(View target, AdView adView) {
        if ("BP".equals(adView.getAdFormat())) {
            target.setClipToOutline(true);
            if (target.getOutlineProvider() == ViewOutlineProvider.BACKGROUND || target.getOutlineProvider() == null) {
                target.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, target.getWidth(), target.getHeight(), DensityUtils.dpToPx(MusicApplication.getInstance(), 5.0f));
                    }
                });
                return;
            }
            return;
        }
        target.setOutlineProvider(null);
    }

    /**
     * Handles message 1. Once an ad has loaded, its container is shown. The cover image underneath
     * stays visible only when the placement format is 9; for any other format, or format 0 when
     * adItem is null, it is hidden.
     */
    private void updateAdOverlay() {
        if (adLoaded) {
            int format = adItem != null ? adItem.getPlacement().getFormat() : 0;
            binding.coverLayout.adContainer.setVisibility(View.VISIBLE);
            binding.coverLayout.coverImage.setVisibility(format == 9 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies only to formType 2. The first resume within 20 s of attach clicks the shortcut and
     * sets dialogShown. Later resumes more than 20 s after attach dismiss and clear promptDialog.
     * If the first resume comes after 20 s, neither happens.
     */
    private void checkAdDisplayDelay() {
        if (this.formType == 2) {
            if (this.dialogShown) {
                if (System.currentTimeMillis() - this.attachTime > 20000) {
                    Dialog dialog = this.promptDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        this.promptDialog = null;
                    }
                }
                return;
            }
            if (System.currentTimeMillis() - this.attachTime < 20000) {
                this.dialogShown = true;
                triggerPlayClick();
            }
        }
    }

    private void showPauseHighlight() {
        if (this.binding != null && this.binding.controls.playButton != null) {
            this.binding.controls.playButton.setImageResource(R.drawable.btn_playpage_pause_h);
            this.binding.controls.playButton.setBackground(null);
            this.binding.controls.playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            this.binding.controls.loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes everything for the current item. The cover and ad flags are reset first, so
     * loadCoverArt and later ad callbacks start fresh. The ad request is scheduled now only if the
     * ad is visible; otherwise refreshPending makes the next resume schedule it.
     */
    public void refreshPlayerUi() {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && isAdded() && !isDetached() && this.binding.controls.loadingProgress != null) {
            this.lastAdShowTime = 0;
            if (!this.adVisible) {
                this.refreshPending = true;
            }
            this.coverLoaded = false;
            this.adPending = false;
            updateCoverForItem();
            updateTrackUi();
            loadCommentCount();
            loadCoverArt();
            if (this.adVisible) {
                scheduleAdRefresh();
            }
            if (getPlayer().isPlaying() || !getPlayer().isLoading()) {
                if (getPlayer().isPrepared()) {
                    showPauseIcon();
                } else {
                    showPlayIcon();
                }
            } else {
                showPauseHighlight();
            }
            PlaylistPopup popup = this.playlistPopup;
            if (popup != null) {
                // An open playlist popup is refreshed so it shows the new selection.
                popup.refresh(activity);
            }
        }
    }

    /**
     * Has no effect until prepareCoverView has cleared firstRun. When active, it binds
     * playerListener to the player, enables swipes, refreshes the track and resumes the ad. When
     * inactive, it unbinds the listener, disables swipes and pauses the ad.
     */
    public void setPlaybackListener(boolean active) {
        if (!this.firstRun) {
            if (active) {
                PalmMusicPlayer.getInstance().bindRemoteListener(this.playerListener);
                this.activity.setSwipeGestureEnabled(true);
                updateTrackUi();
                resumeAdPlayback();
                return;
            }
            PalmMusicPlayer.getInstance().bindRemoteListener(null);
            this.activity.setSwipeGestureEnabled(false);
            updatePlayButtonState();
            pauseAdPlayback();
        }
    }

    public BPJZVideoPlayer getVideoPlayer() {
        return this.adVideoPlayer;
    }

    /**
     * True while an audio ad is active, or while the banner container is visible and holds a view.
     * loadCoverArt uses it to keep the cover image hidden under an ad.
     */
    public boolean hasCoverOverlay() {
        if (AudioAdManager.getInstance().getAudioAd() != null) {
            return true;
        }
        return binding.coverLayout.adContainer.getVisibility() == View.VISIBLE && binding.coverLayout.adContainer.getChildCount() > 0;
    }

    /**
     * The click is posted so it runs after work already queued on the main thread. Any exception
     * from the click is ignored.
     */
    public void triggerPlayClick() {
        this.binding.controls.shortcutButton.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PlayerCoverFragment.this.binding.controls.shortcutButton.performClick();
                } catch (Exception unused) {
                }
            }
        });
    }

    /**
     * Updates the download control when a download event concerns the selected non-ad item; video
     * downloads are ignored. When an item is added to the queue, the in-progress icon is shown.
     * When a download finishes, the item is checked again: a stored copy shows the finished icon,
     * and a missing one shows the free or VIP label, or the default icon.
     */
    public void onDownloadStatusChanged(DownloadFile downloadFile, String action) {
        if (!(this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed() || !isAdded() || isDetached() || this.binding.controls.downloadIcon == null || downloadFile == null)) {
            if (!"VIDEO".equals(downloadFile.getItemType())) {
                Playlist playlist = getPlayer().getPlaylist();
                Item selectedTrack = playlist != null ? playlist.getSelectedTrack() : null;
                String itemID = downloadFile.getItemID();
                if (!(selectedTrack == null || (selectedTrack instanceof BPAudioAdBean))) {
                    if (itemID.equals(selectedTrack.getItemID())) {
                        this.binding.controls.downloadLabel.setText("");
                        if (action.equals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION")) {
                            this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_ing);
                            this.binding.controls.downloadProgress.setVisibility(View.GONE);
                        } else if (action.equals("BROADCAST_DOWNLOAD_FIN_ACTION")) {
                            this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_default);
                            if (selectedTrack instanceof MusicFile) {
                                MusicFile musicFile = (MusicFile) selectedTrack;
                                Music music = DownloadCacheManager.getInstance().getMusic(musicFile.getItemID());
                                if (music == null) {
                                    this.binding.controls.downloadProgress.setVisibility(View.GONE);
                                    if (this.selectedItem != null) {
                                        if (musicFile.isAbleFreeDownload()) {
                                            this.binding.controls.downloadLabel.setText(R.string.free);
                                            this.binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_60CF84));
                                            this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                                        } else if (musicFile.isAbleSubscribe()) {
                                            this.binding.controls.downloadLabel.setText(R.string.vip);
                                            this.binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_FF8519));
                                            this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                                        }
                                    }
                                    return;
                                }
                                this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_finish);
                                this.binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                                return;
                            } else if (selectedTrack instanceof Episode) {
                                Episode episode = (Episode) selectedTrack;
                                if (DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID()) == null) {
                                    this.binding.controls.downloadProgress.setVisibility(View.GONE);
                                    if (this.selectedItem != null) {
                                        if (episode.isAbleFreeDownload()) {
                                            this.binding.controls.downloadLabel.setText(R.string.free);
                                            this.binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_60CF84));
                                            this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                                        } else if (episode.isAbleSubscribe()) {
                                            this.binding.controls.downloadLabel.setText(R.string.vip);
                                            this.binding.controls.downloadLabel.setTextColor(getResources().getColor(R.color.color_FF8519));
                                            this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_freevip);
                                        }
                                    }
                                    return;
                                }
                                this.binding.controls.downloadIcon.setImageResource(R.drawable.btn_player_download_finish);
                                this.binding.controls.downloadIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than MusicPlayerCoverActivity makes this cast throw.
        this.activity = (MusicPlayerCoverActivity) context;
        this.attachTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The binding and root view live as long as the fragment, so a recreated view reuses them.
        // A view can have only one parent, so it is first removed from its old one.
        if (this.rootView == null) {
            this.binding = MusicPlayCoverBinding.inflate(inflater, group, false);
            this.rootView = this.binding.getRoot();
        } else {
            ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.rootView);
            }
        }
        readArguments();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared and queued handler messages dropped first, so no ad work runs
        // during teardown. The binding is unbound last because releaseAdViews still uses it.
        super.onDestroy();
        this.playerListener = null;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.playlistPopup != null) {
            this.playlistPopup.release();
        }
        releaseAdViews();
        VastNativeAd ad = AudioAdManager.getInstance().getCurrentAdView();
        if (ad != null) {
            ad.onActivityDestroyed(this.activity);
        }
        if (this.adCallback != null) {
            this.adCallback = null;
        }
        if (this.binding != null) {
            this.binding.unbind();
            this.binding = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebuilds the cover, track UI and cover art after the window mode changes. loadCoverArt does
     * nothing here once a cover has loaded, since coverLoaded is not reset.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateCoverForItem();
        updateTrackUi();
        loadCoverArt();
    }

    @Override
    public void onPause() {
        super.onPause();
        setPlaybackListener(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaylistPopup popup = this.playlistPopup;
        if (popup != null) {
            popup.resume();
        }
        // If the placement has become VIP-blocked, the ad is removed before playback UI resumes.
        if (AdcManager.getInstance().isVipBlocked("lite-library-playhome-1")) {
            resetCoverOutline();
        }
        setPlaybackListener(true);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The handler exists only from here on, so scheduleAdRefresh does nothing before the view
        // is created.
        this.handler = new PlayerHandler(this);
        updateCoverForItem();
        binding.setClickListener(new ControlClickListener());
        binding.coverLayout.setClickListener(new ControlClickListener());
        binding.controls.setClickListener(new ControlClickListener());
        // Sizing waits until the cover image is laid out. The cover image and both ad containers
        // share one LayoutParams, a square of AppFlags.launchCount per side, so ads occupy exactly
        // the cover's area. The footer takes the same width with wrap_content height.
        FullScreenCoverViewPager.runAfterLayout(binding.coverLayout.coverImage, new FullScreenCoverViewPager.OnReadyCallback() {
            @Override
            public void onReady() {
                if (PlayerCoverFragment.this.binding != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) PlayerCoverFragment.this.binding.coverLayout.coverImage.getLayoutParams();
                    layoutParams.height = layoutParams.width = AppFlags.launchCount;
                    PlayerCoverFragment.this.binding.coverLayout.coverImage.setLayoutParams(layoutParams);
                    PlayerCoverFragment.this.binding.coverLayout.adContainer.setLayoutParams(layoutParams);
                    PlayerCoverFragment.this.binding.coverLayout.audioAdContainer.setLayoutParams(layoutParams);
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) PlayerCoverFragment.this.binding.coverLayout.coverFooter.getLayoutParams();
                    layoutParams2.width = AppFlags.launchCount;
                    layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    PlayerCoverFragment.this.binding.coverLayout.coverFooter.setLayoutParams(layoutParams2);
                    PlayerCoverFragment.this.prepareCoverView();
                }
            }
        });
        binding.songName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        binding.songName.setMarqueeRepeatLimit(1);
        binding.songName.setSingleLine(true);
        // When AudioAdManager.canShowProgressBar() is true, touches on the bar itself are consumed
        // and swipe and pager input are disabled. Otherwise the bar handles them normally.
        binding.controls.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!AudioAdManager.getInstance().canShowProgressBar()) {
                    return false;
                }
                activity.setSwipeGestureEnabled(false);
                activity.setPagerInputEnabled(false);
                return true;
            }
        });
        binding.controls.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in whole seconds, so the time label shows the dragged position
                // directly.
                PlayerCoverFragment.this.seekProgress = progress;
                binding.controls.currentTime.setText(FormatUtils.formatDuration(PlayerCoverFragment.this.seekProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PlayerCoverFragment.this.activity.setSwipeGestureEnabled(false);
                PlayerCoverFragment.this.activity.setPagerInputEnabled(false);
                // While seeking is true, onPositionChanged leaves the thumb alone, so the user's drag
                // is not pulled back.
                PlayerCoverFragment.this.seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerCoverFragment.this.seeking = false;
                PlayerCoverFragment.this.activity.setSwipeGestureEnabled(true);
                PlayerCoverFragment.this.activity.setPagerInputEnabled(true);
                int secondaryProgress = seekBar.getSecondaryProgress();
                int max = seekBar.getMax();
                // Seeking beyond the buffered part is ignored while buffering is in progress
                if (secondaryProgress <= 0 || secondaryProgress >= max || PlayerCoverFragment.this.seekProgress <= secondaryProgress) {
                    PlayerCoverFragment.this.getPlayer().seekTo(PlayerCoverFragment.this.seekProgress * 1000);
                }
            }
        });
        setSeekBarTouchListener();
        // Every control shares touchListener, so pressing any of them stops the pager from taking
        // the gesture.
        binding.controls.getRoot().setOnTouchListener(this.touchListener);
        binding.controls.playlistButton.setOnTouchListener(this.touchListener);
        binding.controls.playButton.setOnTouchListener(this.touchListener);
        binding.controls.addToPlaylist.setOnTouchListener(this.touchListener);
        binding.controls.operationIcon.setOnTouchListener(this.touchListener);
        binding.controls.favoriteIcon.setOnTouchListener(this.touchListener);
        binding.controls.playModeIcon.setOnTouchListener(this.touchListener);
        binding.controls.nextButton.setOnTouchListener(this.touchListener);
        binding.controls.previousButton.setOnTouchListener(this.touchListener);
        binding.controls.shortcutButton.setOnTouchListener(this.touchListener);
        binding.controls.nextOverlay.setOnTouchListener(this.touchListener);
        binding.controls.boomSingIcon.setVisibility(View.GONE);
        binding.controls.boomSingCount.setVisibility(View.GONE);
        binding.controls.commentEntry.setVisibility(View.VISIBLE);
        observeLiveEvents();
    }

    /**
     * Resets coverLoaded so the next loadCoverArt can load again. isPlaySongList is stored in
     * external. All four values are replaced from the arguments at the next onCreateView.
     */
    public void setPlaySource(boolean isPlaySongList, boolean isExternalBpcForPlay, boolean isFirstInFM, String fmType) {
        this.coverLoaded = false;
        this.external = isPlaySongList;
        this.externalBpc = isExternalBpcForPlay;
        this.fmFirstIn = isFirstInFM;
        this.fmType = fmType;
    }

    /**
     * The player is read again from adView, and mute is changed only while the ad video is
     * playing.
     */
    public void setAdMute(boolean mute) {
        if (this.adView != null) {
            this.adVideoPlayer = this.adView.getVideoPlayer();
            if (this.adVideoPlayer != null && this.adVideoPlayer.isPlaying()) {
                this.adView.setVideoMute(mute);
                this.adView.setVideoVoiceBtStatus();
                AdUtils.setMute(this.adVideoPlayer, mute);
            }
        }
    }

    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
        // Applies the skin colour to the spinner, to layer 2 of the progress drawable and to layer
        // 1 of the thumb.
        this.binding.controls.loadingProgress.getProgressDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        ((LayerDrawable) this.binding.controls.seekBar.getProgressDrawable()).getDrawable(2).setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        ((GradientDrawable) ((LayerDrawable) this.binding.controls.seekBar.getThumb()).getDrawable(1)).setColor(SkinAttribute.imgColor2);
    }

    /**
     * Dispatches clicks by view id. The selected track is read at click time. Most actions return
     * early on a rapid repeat click, the previous button being the exception.
     */
    private class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v != null) {
                Item selectedTrack = null;
                if (getPlayer().getPlaylist() != null) {
                    selectedTrack = getPlayer().getPlaylist().getSelectedTrack();
                }

                switch (v.getId()) {
                    case R.id.add_to_playlist:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        // Only music can be added, and only for a logged-in user with a local
                        // collection cache; otherwise the login dialog opens. Episodes show a
                        // toast instead.
                        if (selectedTrack instanceof MusicFile) {
                            LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
                            if (localColCache != null && UserManager.getInstance().isLoggedIn()) {
                                AddToPlaylistDialog.showAddMusicDialog(activity, null, (MusicFile) selectedTrack, localColCache);
                            } else {
                                LoginDialogHelper.showLoginDialogForSource(activity, 2);
                            }
                        } else if (selectedTrack instanceof Episode) {
                            ToastUtils.showToastResId(R.string.podcast_can_not_added_playlist);
                        }
                        break;
                    case R.id.fl_download:
                        // Banners are hidden before any check, and the click event is sent before
                        // type checks. Non-platform music and items already downloaded go no
                        // further.
                        hideBanners();
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        if (selectedTrack == null) {
                            return;
                        }

                        SourceEvtData data = new SourceEvtData();
                        data.setDownloadSource("Play_Home");
                        data.setClickSource("Play_Home");
                        EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK", data);
                        if (selectedTrack instanceof MusicFile) {
                            Music music = (MusicFile) selectedTrack;
                            if (!music.isPlatform()) {
                                return;
                            }

                            if (DownloadCacheManager.getInstance().isMusicDownloaded(music.getMusicID())) {
                                ToastUtils.showToastResId(R.string.song_have_been_downloaded);
                                return;
                            }

                            MusicOperateDialog.checkAndDownload(activity, music, null, data);
                        } else if (selectedTrack instanceof Episode) {
                            Episode episode = (Episode) selectedTrack;
                            if (DownloadCacheManager.getInstance().isEpisodeDownloaded(episode.getEpisodeID())) {
                                ToastUtils.showToastResId(R.string.podcast_download_episode_is_downloaded);
                                return;
                            }

                            EpisodeDialogHelper.startDownload(activity, episode, data);
                        }
                        break;
                    case R.id.playpage_favorites:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        // External items cannot be favourited. Toggling requires login, and the
                        // current item's state is then read back to choose the toast, icon and "T"
                        // or "F" broadcast.
                        if (selectedTrack == null || externalBpc || DownloadStatusHelper.isExternPlaying(selectedTrack.getItemID())) {
                            return;
                        }

                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialogForSource(activity, 2);
                            return;
                        }

                        UserManager.getInstance().getFavoriteCache().toggleItem(selectedTrack);
                        if (UserManager.getInstance().isLoggedIn()) {

                            Item currentItem = getPlayer().getPlaylist().getSelectedTrack();
                            if (currentItem == null) {
                                return;
                            }

                            if (UserManager.getInstance().getFavoriteCache().isFavorite(currentItem.getItemID(), currentItem.getBeanType())) {
                                if (AppUtils2.shouldShowPromptLevel2()) {
                                    ToastUtils.showFavouriteToast(R.string.add_to_my_favourites, true);
                                } else {
                                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                                }

                                binding.controls.favoriteIcon.setImageResource(R.drawable.btn_favorite_p);
                                LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class).post(new SyncMusicItemBean(currentItem.getItemID(), -1, -1, -1, "T"));
                            } else {
                                ToastUtils.showFavouriteToast(R.string.remove_from_my_favourites, false);
                                binding.controls.favoriteIcon.setImageResource(R.drawable.cover_favorite_nor);
                                LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class).post(new SyncMusicItemBean(currentItem.getItemID(), -1, -1, -1, "F"));
                            }
                        }

                        if (activity != null) {
                            // RESULT_OK tells the caller that favourites changed.
                            activity.setResult(Activity.RESULT_OK);
                        }
                        break;
                    case R.id.playpage_siger:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        if (selectedTrack instanceof MusicFile) {
                            Music singMusic = (MusicFile) selectedTrack;
                            if (singMusic.getBeArtist() != null) {
                                ArtistsDetailActivity.launchAndTrack(activity, "" + singMusic.getBeArtist().getColID(), new SourceEvtData("Play_Home", "Play_Home"));
                            }
                        }
                        break;
                    case R.id.rl_comment:
                        if (selectedTrack == null) {
                            return;
                        }

                        // Music opens comments only when it has a platform id and is a platform
                        // track; the downloaded copy's flag wins. Episodes open comments by
                        // episode id with no rapid-click check.
                        Intent intent = new Intent(activity, CommentActivity.class);
                        if (selectedTrack instanceof MusicFile) {
                            Music music = (MusicFile) selectedTrack;
                            if (TextUtils.isEmpty(music.getPlatformMusicID())) {
                                return;
                            }

                            boolean isPlatform = music.isPlatform();
                            Music downloadedMusic = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
                            if (downloadedMusic != null) {
                                isPlatform = downloadedMusic.isPlatform();
                            }

                            if (isPlatform && !AppUtils.isRapidClick()) {
                                intent.putExtra("targetID", music.getPlatformMusicID());
                                intent.putExtra("targetType", "MUSIC");
                                startActivity(intent);
                            }

                            return;
                        }

                        if (selectedTrack instanceof Episode) {
                            intent.putExtra("targetID", ((Episode) selectedTrack).getEpisodeID());
                            intent.putExtra("targetType", "EPISODE");
                            startActivity(intent);
                        }
                        break;
                    case R.id.playpage_list:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                        if (playlist != null && playlist.getItemList().size() != 0) {
                            // One popup is created and reused for later clicks. An empty or
                            // missing playlist shows a toast instead.
                            if (playlistPopup == null) {
                                playlistPopup = new PlaylistPopup();
                            }

                            playlistPopup.show(activity, false);
                        } else {
                            ToastUtils.showToastResId(R.string.playlist_no_song);
                        }
                        break;
                    case R.id.playpage_mode:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        if (PalmMusicPlayer.getInstance().getProxyPlayer() == null) {
                            return;
                        }

                        // The icon is not changed here; playerListener.onPlayModeChanged updates
                        // it and shows the toast.
                        PalmMusicPlayer.getInstance().getProxyPlayer().switchPlayMode();
                        break;
                    case R.id.playpage_mv:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        if (getPlayer().getPlaylist() == null || selectedTrack == null) {
                            return;
                        }

                        if (selectedTrack instanceof MusicFile) {
                            Music songMusic = (MusicFile) selectedTrack;
                            if (songMusic.getVideo() != null) {
                                Video video = songMusic.getVideo();
                                NavigationUtils.openVideoDetail(activity, video.getVideoSource(), video.getVideoID(), true, null);
                                // Music is paused because the video detail screen is opened.
                                getPlayer().pause();
                            }
                        }
                        break;
                    case R.id.playpage_next:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        getPlayer().next();
                        break;
                    case R.id.playpage_operation:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        if (selectedTrack == null) {
                            return;
                        }

                        SourceEvtData sourceEvtData = new SourceEvtData();
                        sourceEvtData.setSingSource("Play_Home");
                        sourceEvtData.setDownloadSource("Play_Home");
                        sourceEvtData.setClickSource("Play_Home");
                        if (selectedTrack instanceof MusicFile) {
                            MusicOperateDialog.createMusicDialog(
                                    activity,
                                    null,
                                    (MusicFile) selectedTrack,
                                    null,
                                    null,
                                    activity.getString(R.string.remove_form_downloaded_single_song),
                                    new ActionCallback() {
                                        @Override
                                        public void onAction(Object result) {
                                            updateFavoriteIcon();
                                            if (activity != null) {
                                                activity.setResult(Activity.RESULT_OK);
                                            }
                                        }
                                    },
                                    sourceEvtData
                            );
                        } else if (selectedTrack instanceof Episode) {
                            EpisodeDialogHelper.showEpisodeDialog(
                                    activity,
                                    (Episode) selectedTrack,
                                    false,
                                    2,
                                    new ActionCallback() {
                                        @Override
                                        public void onAction(Object result) {
                                            if (result instanceof Boolean) {
                                                boolean like = (Boolean) result;
                                                if (like) {
                                                    binding.controls.favoriteIcon.setImageResource(R.drawable.btn_favorite_p);
                                                } else {
                                                    binding.controls.favoriteIcon.setImageResource(R.drawable.cover_favorite_nor);
                                                }

                                                if (activity != null) {
                                                    activity.setResult(Activity.RESULT_OK);
                                                }
                                            }
                                        }
                                    },
                                    sourceEvtData,
                                    0
                            );
                        }
                        break;
                    case R.id.playpage_play:
                        if (AppUtils.isRapidClick()) {
                            return;
                        }

                        // Pausing music unmutes the ad video, and starting music mutes it, so the
                        // two do not play sound together.
                        if (getPlayer().isPrepared()) {
                            getPlayer().pause();
                            setAdMute(false);
                        } else {
                            getPlayer().playSelected(false);
                            setAdMute(true);
                        }
                        break;
                    case R.id.playpage_previous:
                        getPlayer().previous(true);
                        break;
                }

            }
        }
    }

    /**
     * Bound to the player only between setPlaybackListener(true) and setPlaybackListener(false).
     * Each callback writes the player's state into the controls.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onLoadingChanged(boolean loading) {
            if (loading) {
                PlayerCoverFragment.this.showPauseIcon();
            } else {
                PlayerCoverFragment.this.showPlayIcon();
            }
            PlayerCoverFragment playerCoverFragment = PlayerCoverFragment.this;
            playerCoverFragment.updateProgress(playerCoverFragment.getPlayer().getPlaylist().getSelectedTrack(), false);
        }

        @Override
        public void onStateChanged(int playbackState) {
        }

        @Override
        public boolean onTrackStarted(Item item) {
            return true;
        }

        @Override
        public void onPlayModeChanged(int playMode) {
            MusicPlayCoverBinding coverBinding = PlayerCoverFragment.this.binding;
            if (coverBinding != null) {
                ImageView imageView = coverBinding.controls.playModeIcon;
                if (imageView != null) {
                    imageView.setImageResource(FormatUtils.getPlayModeLockIcon(playMode, true));
                    ToastUtils.showToastResId(FormatUtils.getPlayModeStringRes(playMode));
                }
            }
        }

        @Override
        public void onBufferChanged(int bufferingPercent) {
            if (PlayerCoverFragment.this.binding != null) {
                // Buffer percent is scaled to the bar's seconds. For example, 40 percent with max
                // 245 gives 98.
                PlayerCoverFragment.this.binding.controls.seekBar.setSecondaryProgress((int) (bufferingPercent / 100.0f * PlayerCoverFragment.this.binding.controls.seekBar.getMax()));
            }
        }

        @Override
        public void onError(int error, String message) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.postToastText(message);
            }
        }

        @Override
        public void onPositionChanged(int positionSeconds) {
            Item selectedTrack = PlayerCoverFragment.this.getPlayer().getPlaylist() != null ? PlayerCoverFragment.this.getPlayer().getPlaylist().getSelectedTrack() : null;
            // While the spinner is visible, the total time is set again from the track. Music and
            // audio-ad durations are in milliseconds; episode durations are already in seconds.
            if (positionSeconds > 0) {
                if (PlayerCoverFragment.this.binding != null && PlayerCoverFragment.this.binding.controls.loadingProgress.getVisibility() == View.VISIBLE) {
                    if (selectedTrack instanceof MusicFile) {
                        PlayerCoverFragment.this.binding.controls.totalTime.setText(FormatUtils.formatDuration(((MusicFile) selectedTrack).getDuration() / 1000));
                    } else if (selectedTrack instanceof Episode) {
                        PlayerCoverFragment.this.binding.controls.totalTime.setText(FormatUtils.formatDuration(((Episode) selectedTrack).getDuration()));
                    } else if (selectedTrack instanceof BPAudioAdBean) {
                        PlayerCoverFragment.this.binding.controls.totalTime.setText(FormatUtils.formatDuration(((BPAudioAdBean) selectedTrack).getDuration() / 1000));
                    }
                }
            }
            // The position is clamped to the track length before display. For example, music of
            // 245000 ms reported at 247 s shows 245. Episodes are compared in seconds. Nothing
            // moves while the user is dragging.
            if (!PlayerCoverFragment.this.seeking) {
                if (selectedTrack instanceof MusicFile) {
                    MusicFile musicFile = (MusicFile) selectedTrack;
                    if (musicFile.getDuration() > 0 && positionSeconds > musicFile.getDuration() / 1000) {
                        positionSeconds = musicFile.getDuration() / 1000;
                    }
                } else if (selectedTrack instanceof Episode) {
                    Episode episode = (Episode) selectedTrack;
                    if (episode.getDuration() > 0 && positionSeconds > episode.getDuration()) {
                        positionSeconds = episode.getDuration();
                    }
                } else if (selectedTrack instanceof BPAudioAdBean) {
                    BPAudioAdBean audioAdBean = (BPAudioAdBean) selectedTrack;
                    if (audioAdBean.getDuration() > 0 && positionSeconds > audioAdBean.getDuration() / 1000) {
                        positionSeconds = audioAdBean.getDuration() / 1000;
                    }
                    int playedSeconds = PlayerCoverFragment.this.getPlayer().getPlayedSeconds();
                    if (AudioAdManager.getInstance().isAtSkipTime(playedSeconds)) {
                        PlayerCoverFragment.this.updateSkipAlpha();
                    }
                }
                if (PlayerCoverFragment.this.binding != null) {
                    PlayerCoverFragment.this.binding.controls.currentTime.setText(FormatUtils.formatDuration(positionSeconds));
                    PlayerCoverFragment.this.binding.controls.seekBar.setProgress(positionSeconds);
                }
            }
        }

        @Override
        public void onStopped() {
            PlayerCoverFragment playerCoverFragment = PlayerCoverFragment.this;
            // A stop resets the bar and time to the start and shows the play icon.
            playerCoverFragment.updateProgress(playerCoverFragment.getPlayer().getPlaylist().getSelectedTrack(), true);
            PlayerCoverFragment.this.showPlayIcon();
        }

        @Override
        public void onPaused() {
            PlayerCoverFragment.this.showPlayIcon();
        }

        @Override
        public void onResumed() {
            if (PlayerCoverFragment.this.getPlayer().isPlaying() || !PlayerCoverFragment.this.getPlayer().isLoading()) {
                PlayerCoverFragment.this.showPauseIcon();
            } else {
                PlayerCoverFragment.this.showPauseHighlight();
            }
        }
    };

}
