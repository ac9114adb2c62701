/*
 * Builds and binds the on-screen view for a native ad from its offline ad bean, picking a layout
 * from the placement address and then a content stub from the bean's format and ad type. loadAd is
 * the entry point. It finishes any earlier measurement session, then either hands the
 * "lite-playlist-detail" address to showContainerAd or inflates the generic container and fills it
 * itself. Both paths assign adView before calling startOmidSession, because that method registers
 * adView with a new Open Measurement (OMID) session. The MediaEvents it creates then go to the
 * video player and, through reportAdClick, to the tracker. release undoes all of this and drops
 * the view, listeners, tracker and pending handler messages.
 */
package app.ads.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.iab.OmidAdSessions;
import app.outline.RoundOutlineProvider;
import com.iab.omid.library.transsnet.adsession.AdSession;
import com.iab.omid.library.transsnet.adsession.AdEvents;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.iab.omid.library.transsnet.adsession.CreativeType;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;
import com.iab.omid.library.transsnet.adsession.media.Position;
import com.iab.omid.library.transsnet.adsession.media.VastProperties;
import com.galviza.obrerel.lite.R;

public class AnchorNativeAd extends BaseNativeAd {
    /**
     * The current OMID session, if any. loadAd and release finish it before it is replaced or
     * dropped, so at most one session per instance stays open.
     */
    private AdSession omidAdSession;
    /**
     * Event handles created from omidAdSession. They stay null whenever no session was created,
     * and callers pass them on as they are.
     */
    private AdEvents adEvents;
    private MediaEvents mediaEvents;

    public AnchorNativeAd(AdSpace adSpace, AdPlacement adPlacement, OfflineAdBean bean) {
        super(adSpace, adPlacement, bean);
    }

    private void initImageBanner(AdView adView) {
        // A ViewStub can be inflated only once, so this works only on a freshly inflated
        // container.
        View contentView = ((ViewStub) adView.findViewById(R.id.vs_anchor_image_banner)).inflate();
        ImageView image = contentView.findViewById(R.id.native_main_image);
        loadMainImage(image);
    }

    /**
     * lite-playlist-detail
     */
    private void showContainerAd(Activity activity, String addressId) {
        // Picks the inner layout by placement address and the "BP" key. The result is inflated
        // into the container below.
        int layoutId = AdLayoutIds.getLayoutId(addressId, "BP");
        AdView containerView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        // Assigned before startOmidSession runs, because that method registers the adView field
        // with the session.
        adView = containerView;
        containerView.setAdParams(addressId, "BP", adPlacement.getFormat());
        View contentView = LayoutInflater.from(activity).inflate(layoutId, containerView, false);
        containerView.addView(contentView);
        containerView.setBpAdData(adBean);

        // Branch order matters: web material wins over adType 6, and adType 6 wins over
        // formatType. A web bean with adType 6 therefore goes to bindWebLayout, which picks the
        // banner stub unless formatType is 5.
        if (isWebMaterial()) {
            bindWebLayout(containerView);
        } else if (adType == 6) {
            initImageBanner(containerView);
        } else if (formatType == 1) {
            bindSmallImageLayout(containerView);
        } else if (formatType == 2 || formatType == 3) {
            bindVideoLayout(containerView);
        }
        // The close button is looked up in the inner content view rather than in a stub, so every
        // branch shares it.
        ImageView closeImage = contentView.findViewById(R.id.ad_close);
        containerView.setCloseView(closeImage);
        containerView.getBpWebView();
        containerView.getBpWebView();
        // Runs after the branch binding, so the session registers the fully built container.
        startOmidSession(activity);

        BPJZVideoPlayer player = containerView.getVideoPlayer();
        // A player exists only when a branch attached one, for example bindVideoLayout. It then
        // gets the MediaEvents of the session just started, which are null if creation failed.
        if (player != null) {
            player.setIABMediaEvents(mediaEvents);
            AdUtils.setupVideoAd(MusicApplication.getInstance(), player, adBean, this);
            AdUtils.setMuteWithEvents(player, true, false);
        }

        containerView.setOnAdViewClickListener(new AdView.OnAdViewClickListener() {
            @Override
            public void onAdClick(boolean viewVisibility, int clickType) {
                // Clicks reported while the view was not visible are ignored.
                if (!viewVisibility) {
                    return;
                }
                reportAdClick();
                // Reads the player from the adView field at click time instead of capturing a
                // local.
                BPJZVideoPlayer player = adView.getVideoPlayer();
                if (player != null && player.getVisibility() == View.VISIBLE) {
                    // Positions are divided by 1000 as floats, so 12500 becomes 12.5. Progress is
                    // reported only while the player is visible.
                    player.reportValidProgress(10, player.getCurrentPosition() / 1000f,
                            player.getDurationTime() / 1000f);
                }
            }
        });
        // Created after the session so that reportAdClick can hand the tracker this session's
        // MediaEvents.
        tracker = createTracker();
        AdEventReporter.reportClientFilled(adSpace, adPlacement, this);
    }

    @Override
    public boolean isVideoOrAudio() {
        // True for formatType 2 or 3, the same values that bindVideoLayout and the player branches
        // in loadAd handle.
        return formatType == 2 || formatType == 3;
    }

    /**
     * 加载广告数据
     */
    @Override
    public void loadAd(Activity activity, String addressId) {
        // The base class runs first. Later steps read adBean, formatType and webView, which it is
        // expected to have prepared.
        super.loadAd(activity, addressId);
        //将上一个页面的AdSession destroy
        if (omidAdSession != null) {
            omidAdSession.finish();
            omidAdSession = null;
        }
        // Cleared with the session so no stale handles outlive it. startOmidSession refills them
        // only when a new session is actually created.
        adEvents = null;
        mediaEvents = null;
        // This address uses its own binding path and returns early, skipping the generic layout
        // handling below.
        if ("lite-playlist-detail".equals(addressId)) {
            showContainerAd(activity, addressId);
            return;
        }
        adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        int layoutId = AdLayoutIds.getLayoutId(addressId, "BP");
        View contentView = LayoutInflater.from(activity).inflate(layoutId, adView, false);
        adView.setAdParams(addressId, "BP", adPlacement.getFormat());
        adView.addView(contentView);
        adView.setBpAdData(adBean);
        View bottomContent = null;
        ImageView video_voice = null;
        BPJZVideoPlayer player = null;
        ImageView image = null;
        BPWebView wv_1x1 = null;
        FrameLayout fl_web_container = null;
        TextView native_sub_title = null, native_cta_btn = null;
        // The library item layout nests its content in a second stub, inflated as rv, whose
        // subtitle and CTA views are read afterwards. Other layouts keep those views directly on
        // contentView.
        if (layoutId == R.layout.ad_library_bp_item) {
            View rv = null;
            if (isWebMaterial()) {
                // formatType 1 or 4 uses the JS code stub and every other value uses the rich
                // media stub. For example, formatType 2 selects rich media.
                int id = formatType != 1 && formatType != 4 ? R.id.vs_ad_rich_media_layout : R.id.vs_ad_js_code_layout;
                rv = ((ViewStub) contentView.findViewById(id)).inflate();
                // Only the formatType 4 layout has a bottom area that can be collapsed later.
                if (formatType == 4) {
                    bottomContent = rv.findViewById(R.id.native_bottom_content);
                }
                fl_web_container = rv.findViewById(R.id.fl_web_container);
                // The shared webView must be detached from any earlier parent, or addView throws.
                // Note that removeAllViews clears every child of that old parent, not just the web
                // view.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeAllViews();
                }
                wv_1x1 = webView;
                setupWebView(wv_1x1);
                fl_web_container.addView(wv_1x1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Each of formatType 1, 2 and 3 inflates its own stub. Any other value leaves rv
                // null, so the subtitle and CTA lookups are skipped.
                if (formatType == 1) {
                    rv = ((ViewStub) contentView.findViewById(R.id.vs_ad_image_layout)).inflate();
                    image = rv.findViewById(R.id.native_main_image);
                } else if (formatType == 2) {
                    rv = ((ViewStub) contentView.findViewById(R.id.vs_ad_video_layout)).inflate();
                    player = rv.findViewById(R.id.native_main_video);
                    video_voice = rv.findViewById(R.id.native_video_voice);
                } else if (formatType == 3) {
                    rv = ((ViewStub) contentView.findViewById(R.id.vs_ad_audio_layout)).inflate();
                    player = rv.findViewById(R.id.native_main_video);
                    image = rv.findViewById(R.id.native_main_image);
                    video_voice = rv.findViewById(R.id.native_video_voice);
                }
            }
            if (rv != null) {
                native_sub_title = rv.findViewById(R.id.native_sub_title);
                native_cta_btn = rv.findViewById(R.id.native_cta_btn);
            }
            // Corners are rounded with a 5dp outline and clipped, except on the "lite-library"
            // address.
            if (!"lite-library".equals(addressId)) {
                contentView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(MusicApplication.getInstance(), 5.0F)));
                contentView.setClipToOutline(true);
            }
        } else {
            native_sub_title = contentView.findViewById(R.id.native_sub_title);
            native_cta_btn = contentView.findViewById(R.id.native_cta_btn);
            if (isWebMaterial()) {
                bottomContent = contentView.findViewById(R.id.native_bottom_content);
                // The root of this web stub is itself the FrameLayout, hence the direct cast.
                fl_web_container = (FrameLayout) ((ViewStub) contentView.findViewById(R.id.vs_ad_web_layout)).inflate();
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeAllViews();
                }
                wv_1x1 = webView;
                setupWebView(wv_1x1);
                fl_web_container.addView(wv_1x1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                if (formatType == 1) {
                    // The root of the image stub is the ImageView itself.
                    image = (ImageView) ((ViewStub) contentView.findViewById(R.id.vs_ad_image_layout)).inflate();
                } else if (formatType == 2) {
                    View rv = ((ViewStub) contentView.findViewById(R.id.vs_ad_video_layout)).inflate();
                    player = rv.findViewById(R.id.native_main_video);
                    video_voice = rv.findViewById(R.id.native_video_voice);
                } else if (formatType == 3) {
                    View rv = ((ViewStub) contentView.findViewById(R.id.vs_ad_audio_layout)).inflate();
                    player = rv.findViewById(R.id.native_main_video);
                    image = rv.findViewById(R.id.native_main_image);
                    video_voice = rv.findViewById(R.id.native_video_voice);
                }
            }
        }
        TextView native_title = contentView.findViewById(R.id.native_title);
        if (native_title != null) {
            native_title.setText(adBean.getDesc());
        }

        String adTitle = adBean.getAdTitle();
        String ctaButtonText = adBean.getCtaButtonText();
        // bottomContent is set only on web paths. It collapses only when both title and CTA are
        // empty. Otherwise both texts are set and the CTA hides when empty: title "X" with CTA ""
        // shows the subtitle and hides the button.
        if (bottomContent != null && TextUtils.isEmpty(adTitle) && TextUtils.isEmpty(ctaButtonText)) {
            bottomContent.setVisibility(View.GONE);
        } else {
            if (native_sub_title != null) {
                native_sub_title.setText(adTitle);
            }
            if (native_cta_btn != null) {
                native_cta_btn.setText(ctaButtonText);
                native_cta_btn.setVisibility(TextUtils.isEmpty(ctaButtonText) ? View.GONE : View.VISIBLE);
            }
        }

        ImageView closeImage = contentView.findViewById(R.id.ad_close);
        // Close view, CTA, mute state, player and web views are handed to the container. Pieces
        // that do not apply are passed as null, so an image ad passes a null player and web view.
        adView.setCloseView(closeImage);
        // 设置广告Ui点击数据
        adView.setCtaBt(native_cta_btn);
        adView.setCtaListener();
        adView.setVideoMute(true);
        adView.setVideoVoiceBt(video_voice);
        adView.setVideoPlayer(player);
        adView.setBpWebView(wv_1x1);
        adView.setFlWebContainer(fl_web_container);

        // Runs only after adView is fully configured, because the session registers it.
        startOmidSession(activity);

        // Web material renders through setupWebView, so no image is loaded for it here.
        if (!isWebMaterial()) {
            if (formatType == 1 && image != null) {
                loadMainImage(image);
            } else if ((formatType == 3 || formatType == 2) && player != null) {
                // Only the formatType 3 layout supplies an image, used as the cover next to the
                // player.
                loadMainImage(image);
                // For these two addresses the current play position is saved before the ad player
                // is set up.
                if ("lite-discover-buzz-2".equals(addressId) || "lite-discover-buzz-7".equals(addressId)) {
                    AdUtils.saveCurrentPlayPosition(addressId);
                }
                // The player receives the MediaEvents of the session just started, which are null
                // if creation failed.
                player.setIABMediaEvents(mediaEvents);
                AdUtils.setupVideoAd(activity, player, adBean, this);
                AdUtils.setMuteWithEvents(player, true, false);
            }
        }
        tracker = createTracker();
        adView.setOnAdViewClickListener(new AdView.OnAdViewClickListener() {
            @Override
            public void onAdClick(boolean viewVisibility, int clickType) {
                if (!viewVisibility) {
                    return;
                }
                reportAdClick();
                BPJZVideoPlayer player = adView.getVideoPlayer();
                if (player != null && player.getVisibility() == View.VISIBLE) {
                    player.reportValidProgress(10, player.getCurrentPosition() / 1000f,
                            player.getDurationTime() / 1000f);
                }
            }
        });
        // The filled event is reported only when an ad space is present.
        if (adSpace != null)
            AdEventReporter.reportClientFilled(adSpace, adPlacement, this);
    }

    /**
     * Sets up the OMID session, marked as video or native display creative based on the bean. Both
     * event objects are created before start(), as the OM SDK requires. The ad view and decor
     * layout are registered, then "loaded" and an impression are signalled right away. An
     * exception ends setup silently, leaving any fields already assigned.
     */
    private void startOmidSession(Activity activity) {
        try {
            boolean materialIsVideo = adBean.isVideoMaterialType();
            CreativeType creativeType = materialIsVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
            omidAdSession = OmidAdSessions.createAdSession(activity, null, creativeType, adBean);
            if (omidAdSession != null) {
                mediaEvents = MediaEvents.createMediaEvents(omidAdSession);
                adEvents = AdEvents.createAdEvents(omidAdSession);
                omidAdSession.registerAdView(adView);

                OmidAdSessions.registerDecorLayout(activity, omidAdSession);
                omidAdSession.start();
                if (materialIsVideo) {
                    // The first argument is the autoplay flag, taken from whether the device is on
                    // Wi-Fi. The media is declared non-skippable and standalone.
                    VastProperties video = VastProperties.createVastPropertiesForNonSkippableMedia(AppUtils3.isWifi(), Position.STANDALONE);
                    adEvents.loadedWithProperties(video);
                } else {
                    adEvents.loaded();
                }
                adEvents.impressionOccurred();
            }
        } catch (Exception e) {
        }
    }

    private void bindSmallImageLayout(AdView containerView) {
        // Inflates the small image stub. The CTA text hides when empty, and the subtitle shows the
        // title built as a label span.
        View contentView = ((ViewStub) containerView.findViewById(R.id.vs_anchor_image_small)).inflate();
        ImageView im = contentView.findViewById(R.id.native_main_image);
        TextView nativeSubTitle = contentView.findViewById(R.id.native_sub_title);
        TextView ctaButton = contentView.findViewById(R.id.native_cta_btn);
        ctaButton.setText(adBean.getCtaButtonText());
        ctaButton.setVisibility(TextUtils.isEmpty(adBean.getCtaButtonText()) ? View.GONE : View.VISIBLE);
        String title = adBean.getAdTitle();
        nativeSubTitle.setText(AdLabelSpans.buildLabel(MusicApplication.getInstance(), title));
        loadMainImage(im);
        containerView.setCtaBt(ctaButton);
        containerView.setCtaListener();
    }

    private void bindVideoLayout(AdView containerView) {
        // formatType 3 uses the audio stub. Every other value reaching here, in practice 2, uses
        // the video stub.
        int videoId = formatType == 3 ? R.id.vs_anchor_audio : R.id.vs_anchor_video;
        View contentView = ((ViewStub) containerView.findViewById(videoId)).inflate();
        ImageView im = contentView.findViewById(R.id.native_main_image);
        BPJZVideoPlayer player = contentView.findViewById(R.id.native_main_video);
        TextView nativeSubTitle = contentView.findViewById(R.id.native_sub_title);
        TextView ctaButton = contentView.findViewById(R.id.native_cta_btn);
        ImageView videoVoice = contentView.findViewById(R.id.native_video_voice);
        // A zero-radius outline with clipping keeps video drawing inside the player's bounds.
        player.setOutlineProvider(new RoundOutlineProvider(0.0F));
        player.setClipToOutline(true);
        containerView.setCtaBt(ctaButton);
        containerView.setCtaListener();
        containerView.setVideoVoiceBt(videoVoice);
        containerView.setVideoMute(true);
        containerView.setVideoPlayer(player);
        loadMainImage(im);
        ctaButton.setText(adBean.getCtaButtonText());
        ctaButton.setVisibility(TextUtils.isEmpty(adBean.getCtaButtonText()) ? View.GONE : View.VISIBLE);
        String title = adBean.getAdTitle();
        nativeSubTitle.setText(AdLabelSpans.buildLabel(MusicApplication.getInstance(), title));
    }

    private void bindWebLayout(AdView containerView) {
        // Stays -1 when no case matches. For example, formatType 3 without adType 6 returns early
        // and attaches no web view.
        int webLayoutResId = -1;
        if (5 == formatType) {
            webLayoutResId = R.id.vs_ad_web_layout_small;
        } else if (adType == 6) {
            webLayoutResId = R.id.vs_ad_web_layout_banner;
        } else if (formatType == 1 || formatType == 2) {
            webLayoutResId = R.id.vs_ad_web_layout_small;
        }
        if (webLayoutResId == -1) {
            return;
        }
        View contentView = ((ViewStub) containerView.findViewById(webLayoutResId)).inflate();
        // Only the small web layout has a subtitle and CTA to fill.
        if (webLayoutResId == R.id.vs_ad_web_layout_small) {
            TextView native_sub_title = contentView.findViewById(R.id.native_sub_title);
            TextView native_cta_btn = contentView.findViewById(R.id.native_cta_btn);
            native_cta_btn.setText(adBean.getCtaButtonText());
            native_cta_btn.setVisibility(TextUtils.isEmpty(adBean.getCtaButtonText()) ? View.GONE : View.VISIBLE);
            String title = adBean.getAdTitle();
            native_sub_title.setText(AdLabelSpans.buildLabel(MusicApplication.getInstance(), title));
            containerView.setCtaBt(native_cta_btn);
            containerView.setCtaListener();
        }
        FrameLayout fl_web_container = contentView.findViewById(R.id.fl_web_container);
        containerView.setFlWebContainer(fl_web_container);
        // The shared web view may still sit in a previous container, so its parent is emptied
        // before reuse.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        BPWebView wv_1x1 = webView;
        setupWebView(wv_1x1);
        // Clears the target container so it ends up holding only the web view.
        fl_web_container.removeAllViews();
        fl_web_container.addView(wv_1x1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        containerView.setBpWebView(webView);
    }

    /**
     * Each reported click also tells the tracker that media started, passing the current
     * MediaEvents, which may be null.
     */
    @Override
    public void reportAdClick() {
        super.reportAdClick();
        if (tracker != null)
            tracker.onMediaStart(mediaEvents);
    }

    /**
     * Teardown order: drop the event handles and finish the session, then unhook close and click
     * listeners, clear the image, reset the player and release both web views, then drop adView
     * and the tracker. Pending handler work is removed last.
     */
    @Override
    public void release() {
        adEvents = null;
        mediaEvents = null;
        if (omidAdSession != null) {
            omidAdSession.finish();
            omidAdSession = null;
        }
        if (adView != null) {
            View closeView = adView.getCloseView();
            if (closeView != null) {
                closeView.setOnClickListener(null);
            }
            adView.setCloseView(null);
            adView.setCloseListener(null);
            adView.setOnAdViewClickListener(null);
            ImageView image = adView.findViewById(R.id.native_main_image);
            if (image != null) {
                image.setImageDrawable(null);
            }
            BPJZVideoPlayer player = adView.getVideoPlayer();
            if (player != null) {
                player.reset();
                player.resetListeners();
            }
            BPWebView bpWebView = adView.getBpWebView();
            releaseWebView(bpWebView);
            BPWebView wv1X1 = adView.getWv1X1();
            releaseWebView(wv1X1);
            adView = null;
        }
        adListener = null;
        tracker = null;

        handler.removeCallbacksAndMessages(null);
    }
}
