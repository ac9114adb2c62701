/*
 * Builds and tracks native ad views for one ad, with one AdView per activity keyed by the
 * activity's hash code. On the first showAd for an activity, a container is inflated with an inner
 * layout chosen by appSource, and a setup method picked from mode and adLayout fills it. The OMID
 * session is opened once, then video, close button and clicks are wired and the view is stored.
 * Later showAd and reattachWebView calls only move the shared webView into that activity's
 * container. removeAdView tears down one activity's view, while release ends the session, tears
 * down every view and resets saved video progress.
 */
package app.ads.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.transsnet.adsession.AdSession;

import cn.jzvd.JZUtils;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.iab.omid.library.transsnet.adsession.CreativeType;
import com.iab.omid.library.transsnet.adsession.media.Position;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.ads.AnchorAdController;
import app.iab.OmidAdSessions;
import app.outline.RoundOutlineProvider;
import ads.AdListener2;

public class NativeAdController extends AdPlacement2 {

    /** Key = Activity#hashCode() */
    private SparseArray<AdView> adViews;
    /**
     * There is one session for the whole controller, created on the first showAd and finished only
     * in release. Each shown or reattached AdView is registered with it in turn.
     */
    private AdSession adSession;
    /**
     * This is created together with adSessionEvents on the first successful session setup. It is
     * handed to the video player and to the listener's onMediaStart.
     */
    private com.iab.omid.library.transsnet.adsession.media.MediaEvents mediaEvents;
    private com.iab.omid.library.transsnet.adsession.AdEvents adSessionEvents;

    public NativeAdController(AdSpace adSpace, AdPlacement placement, OfflineAdBean bpAdBean) {
        super(adSpace, placement, bpAdBean);
    }

    /**
     * releaseWv is true when a single activity's view is removed, and then the shared webView is
     * only detached from this view's container. When it is false, as from release, the web view
     * itself is released. The 1x1 web view is released in both cases. Listeners, the close view,
     * the video player and the outline are cleared, and the view is removed from its parent and
     * emptied.
     */
    private void releaseAdView(AdView adView, boolean releaseWv) {
        if (adView == null) return;
        adView.setOutlineProvider(null);
        ImageView nativeMainImage = adView.findViewById(R.id.native_main_image);
        if (nativeMainImage != null) {
            nativeMainImage.setImageDrawable(null);
        }
        BPJZVideoPlayer videoPlayer = adView.getVideoPlayer();
        if (videoPlayer != null) {
            videoPlayer.reset();
            videoPlayer.resetListeners();
            ViewGroup videoParent = (ViewGroup) videoPlayer.getParent();
            if (videoParent != null) {
                videoParent.removeView(videoPlayer);
            }
        }

        BPWebView webView = adView.getBpWebView();
        if (!releaseWv) {
            releaseWebView(webView);
        } else if (webView != null
                && adView.getFlWebContainer() != null
                && webView.getParent() == adView.getFlWebContainer()) {
            // The container is cleared only while the web view still sits in this view's
            // container, so a web view already moved to another activity is left where it is.
            adView.getFlWebContainer().removeAllViews();
        }
        releaseWebView(adView.getWv1X1());

        View closeView = adView.getCloseView();
        if (closeView != null) {
            closeView.setOnClickListener(null);
        }
        adView.setCloseView(null);
        adView.setCloseListener(null);
        adView.setOnAdViewClickListener(null);
        adView.setVideoPlayer(null);

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        adView.removeAllViews();
    }

    @Override
    public boolean isAnchorVideo() {
        // Layouts 4 and 5 both count here. release uses this to reset saved playback progress.
        return 4 == adLayout
                || 5 == adLayout;
    }

    @SuppressLint("InflateParams")
    @Override
    public void showAd(Activity activity, String appSource) {
        super.showAd(activity, appSource);

        // If this activity already has an AdView, nothing is inflated again. The shared web view
        // is only moved into that view's container when it currently sits elsewhere.
        int hashCode = activity.hashCode();
        if (adViews != null) {
            AdView adView = adViews.get(hashCode);
            if (adView != null) {
                if (adView.getFlWebContainer() != null && webView != null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != adView.getFlWebContainer()) {
                        // The old parent is emptied completely, not just of the web view.
                        if (parent != null) parent.removeAllViews();
                        attachWebView(webView);
                        adView.getFlWebContainer().removeAllViews();
                        adView.getFlWebContainer().addView(webView);
                    }
                }
                return;
            }
        }

        // The container is inflated with a null root, so it has no parent until a caller adds it.
        // The inner layout is inflated with attachToRoot false and added by hand.
        AdView adView =
                (AdView)
                        LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        adView.setAdParams(appSource, "BP", placement.getFormat());
        View layout =
                LayoutInflater.from(activity)
                        .inflate(AdLayoutIds.getLayoutId(appSource, "BP"), adView, false);
        adView.addView(layout);

        adView.setBpAdData(bpAdBean);

        // Web layouts take precedence. Otherwise adLayout 1 goes to setupAnchorImageSmall, 6 to
        // setupAnchorImageBanner, and 4 or 5 to setupAnchorVideo. Any other value leaves every
        // stub uninflated.
        if (isWebLayout()) {
            setupWebLayout(adView);
        } else {
            if (1 == adLayout) {
                setupAnchorImageSmall(adView);
            } else if (6 == adLayout) {
                setupAnchorImageBanner(adView);
            } else if (4 == adLayout
                    || 5 == adLayout) {
                setupAnchorVideo(adView);
            }
        }

        ImageView btClose = layout.findViewById(R.id.ad_close);
        adView.setCloseView(btClose);

        adView.getBpWebView();
        adView.getBpWebView();

        // The session is set up before the video player is configured, so mediaEvents already
        // exists when it is passed to setIABMediaEvents on the first show.
        initOmidSession(activity, adView);

        if (adView.getVideoPlayer() != null) {
            BPJZVideoPlayer videoPlayer = adView.getVideoPlayer();
            videoPlayer.setIABMediaEvents(mediaEvents);
            AdUtils.setupVideoAd(
                    MusicApplication.getInstance(),
                    videoPlayer,
                    bpAdBean,
                    this);
            AdUtils.setMuteWithEvents(videoPlayer, true, false);
        }

        adjustCloseButton(adView.getCloseView());
        bindClickListener(adView);

        // The listener is rebuilt on each full show, replacing any earlier one.
        adListener = createAdListener();

        if (adViews == null) {
            adViews = new SparseArray<>();
        }
        // The view is stored only after every setup step has run, so getAdView and findVideoPlayer
        // never see a half-built view.
        adViews.put(hashCode, adView);

        // consumeShowChange is called only when adSpace is non-null because of short-circuiting.
        // The fill is reported only when that call returns true.
        if (adSpace != null && AnchorAdController.getInstance().consumeShowChange()) {
            AdEventReporter.reportClientFilled(adSpace, placement, this);
        }
    }

    @Override
    public void onPlaybackPause() {
        // After the base pause handling, mediaEvents is passed to the listener's onMediaStart. It
        // may be null if session setup failed.
        super.onPlaybackPause();
        AdListener2 lsn = adListener;
        if (lsn != null) lsn.onMediaStart(mediaEvents);
    }

    private void setupAnchorVideo(AdView adView) {
        // Layout 5 inflates the audio stub and layout 4 the video stub. Both must hold every id
        // looked up below, because none of the lookups is null-checked.
        View videoLayout = (View) ((ViewStub)
                        adView.findViewById(
                                5 == adLayout
                                        ? R.id.vs_anchor_audio
                                        : R.id.vs_anchor_video))
                .inflate();
        BPJZVideoPlayer nativeMainVideo = videoLayout.findViewById(R.id.native_main_video);
        ImageView nativeMainImage = videoLayout.findViewById(R.id.native_main_image);
        TextView kfMainDetailView = videoLayout.findViewById(R.id.native_sub_title);
        TextView kfMainBtView = videoLayout.findViewById(R.id.native_cta_btn);
        ImageView kfMainVoice = videoLayout.findViewById(R.id.native_video_voice);

        nativeMainVideo.setOutlineProvider(new RoundOutlineProvider(0f));
        nativeMainVideo.setClipToOutline(true);

        adView.setCtaBt(kfMainBtView);
        adView.setCtaListener();
        adView.setVideoVoiceBt(kfMainVoice);
        adView.setVideoMute(true);

        BPJZVideoPlayer player = nativeMainVideo;
        adView.setVideoPlayer(player);

        kfMainBtView.setText(bpAdBean.getCtaButtonText());
        // The CTA button is hidden when the bean's CTA text is null or empty, and shown otherwise.
        if (TextUtils.isEmpty(bpAdBean.getCtaButtonText())) {
            kfMainBtView.setVisibility(View.GONE);
        } else {
            kfMainBtView.setVisibility(View.VISIBLE);
        }
        kfMainDetailView.setText(AdLabelSpans.buildLabel(MusicApplication.getInstance(),bpAdBean.getAdTitle()));

        bindImage(nativeMainImage);
    }

    private void setupAnchorImageBanner(AdView adView) {
        // Only the main image is bound here, with no title, CTA or video setup.
        View imageBannerLayout = (View) ((ViewStub)
                        adView.findViewById(R.id.vs_anchor_image_banner))
                .inflate();
        ImageView nativeMainImage = imageBannerLayout.findViewById(R.id.native_main_image);
        bindImage(nativeMainImage);
    }

    private void bindClickListener(AdView adView) {
        // The lambda captures this particular adView, so each activity's clicks are handled
        // against that view's own player.
        adView.setOnAdViewClickListener(
                (bp, ctaClick) -> {
                    onAdViewClick(adView, bp, ctaClick);
                });
    }

    /**
     * The session is created on the first call and the given view is registered every time. Events
     * are created, the session is started, and loaded and impression are sent only while
     * mediaEvents is still null. Only layout 4 is reported as a video creative, so layout 5 goes
     * out as native display. Any exception is swallowed and can leave these fields null; the code
     * that uses them afterwards checks for null.
     */
    private void initOmidSession(Activity activity, AdView adView) {

        try {
            boolean isVideo = 4 == adLayout;
            if (adSession == null) {
                adSession =
                        OmidAdSessions.createAdSession(
                                activity,
                                null,
                                isVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY,
                                bpAdBean);
            }
            if (adSession != null) adSession.registerAdView(adView);

            if (mediaEvents == null && adSession != null) {
                mediaEvents = com.iab.omid.library.transsnet.adsession.media.MediaEvents.createMediaEvents(adSession);
                adSessionEvents = com.iab.omid.library.transsnet.adsession.AdEvents.createAdEvents(adSession);

                // The session has to be started before the loaded and impression events are sent.
                adSession.start();

                if (isVideo) {
                    // The video is described as non-skippable and standalone, with autoplay taken
                    // from whether the device is on Wi-Fi.
                    com.iab.omid.library.transsnet.adsession.media.VastProperties adEvents =
                            com.iab.omid.library.transsnet.adsession.media.VastProperties.createVastPropertiesForNonSkippableMedia(
                                    AppUtils3.isWifi(), Position.STANDALONE);
                    adSessionEvents.loadedWithProperties(adEvents);
                } else {
                    adSessionEvents.loaded();
                }
                adSessionEvents.impressionOccurred();
            }
        } catch (Exception e) {
        }
    }

    private void setupAnchorImageSmall(AdView adView) {
        View imageSmallLayout = (View) ((ViewStub)
                        adView.findViewById(R.id.vs_anchor_image_small))
                .inflate();
        ImageView nativeMainImage = imageSmallLayout.findViewById(R.id.native_main_image);
        TextView kfMainDetailView = imageSmallLayout.findViewById(R.id.native_sub_title);
        TextView kfMainBtView = imageSmallLayout.findViewById(R.id.native_cta_btn);

        // This follows the same CTA visibility rule as the video layout, and the button is then
        // registered with adView.
        kfMainBtView.setText(bpAdBean.getCtaButtonText());
        if (TextUtils.isEmpty(bpAdBean.getCtaButtonText())) {
            kfMainBtView.setVisibility(View.GONE);
        } else {
            kfMainBtView.setVisibility(View.VISIBLE);
        }

        kfMainDetailView.setText(AdLabelSpans.buildLabel(MusicApplication.getInstance(),bpAdBean.getAdTitle()));
        bindImage(nativeMainImage);

        adView.setCtaBt(kfMainBtView);
        adView.setCtaListener();
    }

    private void setupWebLayout(AdView adView) {

        // mode 5 forces the small web stub whatever adLayout is. Otherwise adLayout 6 picks the
        // banner stub and 1 or 4 the small one. Any other combination, for example adLayout 5 with
        // mode not 5, returns with no web container set.
        int wvInflatedId = -1;
        if (5 == mode) {
            wvInflatedId = R.id.vs_ad_web_layout_small;
        } else {
            if (6 == adLayout) {
                wvInflatedId = R.id.vs_ad_web_layout_banner;
            } else if (1 == adLayout
                    || 4 == adLayout) {
                wvInflatedId = R.id.vs_ad_web_layout_small;
            }
        }

        if (wvInflatedId == -1) return;
        View inflatedView = ((ViewStub) adView.findViewById(wvInflatedId)).inflate();
        // Only the small web stub has title and CTA views to fill.
        if (wvInflatedId == R.id.vs_ad_web_layout_small) {
            TextView kfMainDetailView = inflatedView.findViewById(R.id.native_sub_title);
            TextView kfMainBtView = inflatedView.findViewById(R.id.native_cta_btn);
            kfMainBtView.setText(bpAdBean.getCtaButtonText());
            if (TextUtils.isEmpty(bpAdBean.getCtaButtonText())) {
                kfMainBtView.setVisibility(View.GONE);
            } else {
                kfMainBtView.setVisibility(View.VISIBLE);
            }
            kfMainDetailView.setText(
                    AdLabelSpans.buildLabel(MusicApplication.getInstance(),bpAdBean.getAdTitle()));

            adView.setCtaBt(kfMainBtView);
            adView.setCtaListener();
        }
        FrameLayout flWebContainer = inflatedView.findViewById(R.id.fl_web_container);
        adView.setFlWebContainer(flWebContainer);

        // webView must be non-null here. It is detached from any previous parent and then added to
        // the new container at full size.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        attachWebView(webView);
        flWebContainer.removeAllViews();
        flWebContainer.addView(
                webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The web view is recorded on the view so releaseAdView can later find and detach it.
        adView.setBpWebView(webView);
    }

    private void onAdViewClick(AdView adView, boolean isClick, int clickType) {
        // Only real clicks go on. Playback is paused, and if the video is visible its position and
        // duration are divided by 1000 and reported with the value 10; for example, a position of
        // 12500 becomes 12.5.
        if (!isClick) return;
        onPlaybackPause();
        BPJZVideoPlayer videoPlayer = adView.getVideoPlayer();
        if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
            videoPlayer.reportValidProgress(
                    10,
                    videoPlayer.getCurrentPosition() / 1000f,
                    videoPlayer.getDurationTime() / 1000f);
        }
    }

    private void adjustCloseButton(View ibCloseBt) {
        // Only a visible close button is changed, and its layout params must be RelativeLayout
        // params. Layout 6 takes its width from the banner dimension and the others from the
        // anchor dimension. Non-banner layouts also get end padding of 7 × 2dp = 14dp, converted
        // to pixels.
        if (ibCloseBt != null && ibCloseBt.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) ibCloseBt.getLayoutParams();

            int minTapMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), 2f);
            int startMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), 5f);
            if (6 == adLayout) {
                layoutParams.width =
                        MusicApplication.getInstance()
                                .getResources()
                                .getDimensionPixelSize(R.dimen.ad_btn_close_space);
                ibCloseBt.setPaddingRelative(startMargin, 0, 0, 0);
            } else {
                layoutParams.width =
                        MusicApplication.getInstance()
                                .getResources()
                                .getDimensionPixelSize(R.dimen.ad_anchor_btn_close_space);
                ibCloseBt.setPaddingRelative(startMargin, 0, (minTapMargin * 7), 0);
            }
        }
    }

    public BPJZVideoPlayer findVideoPlayer(Activity activity) {
        // Returns null when the activity is null, when no views exist yet, or when none was shown
        // for that activity.
        AdView adView =
                activity != null && adViews != null ? adViews.get(activity.hashCode()) : null;
        return adView != null ? adView.getVideoPlayer() : null;
    }

    /**
     * Moves the shared web view into this activity's container if it sits elsewhere. That
     * activity's view then becomes the session's registered view, with its close view and the
     * passed closeButton as the only friendly obstructions. Nothing happens when no view was shown
     * for the activity.
     */
    public void reattachWebView(Activity activity, View closeButton) {
        AdView activityAdView = getAdView(activity);
        if (activityAdView == null) return;

        BPWebView webView = this.webView;
        if (webView != null && activityAdView.getFlWebContainer() != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != activityAdView.getFlWebContainer()) {
                if (parent != null) {
                    parent.removeAllViews();
                }
                activityAdView.getFlWebContainer().removeAllViews();
                activityAdView.getFlWebContainer()
                        .addView(
                                webView, new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        if (adSession != null) {
            adSession.registerAdView(activityAdView);
            // Obstructions are cleared first so those registered for an earlier activity do not
            // remain.
            adSession.removeAllFriendlyObstructions();

            OmidAdSessions.registerObstructions(
                    activity, adSession, activityAdView.getCloseView(), closeButton);
        }
    }

    @Override
    public void release() {
        // Release AdView & its related objects
        adSessionEvents = null;
        mediaEvents = null;
        // The session is finished and nulled, so a showAd after release would start a new one.
        if (adSession != null) {
            adSession.finish();
            adSession = null;
        }

        if (adViews != null) {
            for (int i = 0; i < adViews.size(); i++) {
                // Passing false makes releaseAdView release the shared web view as well, since no
                // activity keeps it after this.
                releaseAdView(adViews.valueAt(i), false);
            }
            adViews.clear();
            adViews = null;
        }

        BPAdNativeInfo.BPAdBean bean = getAdBean();
        // Saved progress for the media URL is reset to 0, so a later play starts from the
        // beginning.
        if (isAnchorVideo() && bean != null) {
            String url =
                    ItemCache.getInstance().buildMediaUrl(bean.getResourceURL());
            JZUtils.saveProgress(MusicApplication.getInstance(), url, 0L);
        }

        pendingAdView = null;
        adListener = null;
        // Pending handler callbacks are dropped so none run after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void removeAdView(Activity activity) {
        // Only this activity's view is torn down, and true keeps the shared web view for other
        // activities. For an activity with no view, releaseAdView gets null and returns at once.
        if (adViews == null) return;
        int hashCode = activity.hashCode();
        releaseAdView(adViews.get(hashCode), true);
        adViews.remove(hashCode);
    }

    @Override
    public AdView getCurrentAdView() {
        // Uses whichever activity AppAdUtils reports as current, and returns null when there is
        // none or no view was shown for it.
        Activity activity = AppAdUtils.getInstance().getCurrentActivity();
        return getAdView(activity);
    }

    @Override
    public AdView getAdView(Activity activity) {
        return activity != null && adViews != null ? adViews.get(activity.hashCode()) : null;
    }
}
