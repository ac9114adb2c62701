/*
 * Native ad for VAST material that keeps one AdView per activity, keyed by the activity's
 * hashCode. Calling loadAd again on the same activity reuses that view instead of inflating a new
 * one. For audio VAST ads a shared vastContainer is moved into the current view's fl_vast_parent;
 * otherwise the cover or main image is loaded. The measurement session is started by
 * startAudioSession, which replaces any earlier one, while loadAd only re-registers each new view
 * with an existing session. onActivityDestroyed frees one activity's view, and release frees all
 * of them along with the session and the container.
 */
package app.ads.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.AdEventReporter;
import app.image.ImageLoader;
import com.iab.omid.library.transsnet.adsession.AdSession;
import com.iab.omid.library.transsnet.adsession.AdEvents;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.mall.view.BPWebView;
import com.iab.omid.library.transsnet.adsession.CreativeType;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;
import com.galviza.obrerel.lite.R;

import app.iab.OmidAdSessions;

public class VastNativeAd extends BaseNativeAd {
    /**
     * Dropped in release.
     */
    private Bitmap coverBitmap;

    private AdSession omidAdSession;
    private AdEvents adEvents;
    private MediaEvents mediaEvents;
    /**
     * Created lazily in loadAd and set to null again by release, so every reader checks for null.
     */
    private SparseArray<AdView> adViewsByActivity;

    // Vast Audio专用：共享的 vastView 容器
    private FrameLayout vastContainer;
    // 封面变化标记：强制重新加载网络封面
    private boolean needsCoverRefresh;

    public VastNativeAd(AdSpace adSpace, AdPlacement adPlacement, AdScene adScene, OfflineAdBean bean) {
        super(adSpace, adPlacement, adScene, bean);
    }

    /**
     * A null view is ignored. The shared vastContainer is detached only when asked and only when
     * it currently sits in this view's fl_vast_parent, so it stays available for other views. The
     * view is then removed from its parent and emptied.
     */
    private void releaseAdView(AdView adView, boolean removeVastContainer) {
        if (adView == null) return;
        adView.setOutlineProvider(null);
        adView.setOnAdViewClickListener(null);

        ImageView image = adView.findViewById(R.id.native_main_image);
        if (image != null) {
            image.setImageDrawable(null);
        }

        // Vast Audio 的 vastContainer 解绑
        if (removeVastContainer && vastContainer != null && adView.getFlVastParent() != null
                && vastContainer.getParent() == adView.getFlVastParent()) {
            adView.getFlVastParent().removeAllViews();
        }

        BPWebView wv1X1 = adView.getWv1X1();
        releaseWebView(wv1X1);

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        adView.removeAllViews();
    }

    @Override
    public boolean isAdReady() {
        // Ready once prepared is set, even if the base check says otherwise.
        return prepared || super.isAdReady();
    }

    @Override
    public void loadAd(Activity activity, String addressId) {
        super.loadAd(activity, addressId);

        // Views are keyed by the activity's hashCode.
        int activityId = activity.hashCode();
        if (adViewsByActivity != null) {
            AdView cachedView = adViewsByActivity.get(activityId);
            if (cachedView != null) {
                // 封面变化时强制重新加载网络图片
                if (needsCoverRefresh) {
                    ImageView coverImage = cachedView.findViewById(R.id.native_main_image);
                    // Reloads the cover only when the image has no drawable.
                    if (coverImage != null && coverImage.getDrawable() == null) {
                        ImageLoader.loadImageWithColor(coverImage,
                                ItemCache.getInstance().buildMediaUrl(adBean.getMaterialCoverUrl()), R.drawable.default_col_icon);
                    }
                }
                // A reused view keeps its existing listener, and no new filled event is reported
                // for it.
                return;
            }
        }

        AdView adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(activity).inflate(
                AdLayoutIds.getLayoutId(addressId, "BP"), adView, false);
        adView.addView(contentView);
        adView.setAdParams(addressId, "BP", adPlacement.getFormat());

        ImageView image = contentView.findViewById(R.id.native_main_image);
        TextView native_sub_title = contentView.findViewById(R.id.native_sub_title);
        TextView native_cta_btn = contentView.findViewById(R.id.native_cta_btn);
        FrameLayout fl_vast_parent = contentView.findViewById(R.id.fl_vast_parent);
        View bottom_title = contentView.findViewById(R.id.native_bottom_title);
        adView.setFlVastParent(fl_vast_parent);
        adView.setBpAdData(adBean);
        adView.setCtaBt(native_cta_btn);
        adView.setCtaListener();
        // These views are dereferenced without null checks, so the chosen layout must contain all
        // of them.
        native_sub_title.setText(adBean.getAdTitle());
        native_cta_btn.setText(adBean.getCtaButtonText());
        native_cta_btn.setVisibility(TextUtils.isEmpty(adBean.getCtaButtonText()) ? View.GONE : View.VISIBLE);
        // The bottom title area hides only when both the CTA text and the ad title are empty.
        if (TextUtils.isEmpty(adBean.getCtaButtonText()) && TextUtils.isEmpty(adBean.getAdTitle())) {
            bottom_title.setVisibility(View.GONE);
        }

        if (adBean.isVastAudio()) {
            // Audio：复用 vastContainer
            // 封面变化时走封面加载分支
            if (vastContainer != null && !needsCoverRefresh) {
                // The shared container can belong to only one parent, so it is detached from the
                // previous view before being added here.
                if (vastContainer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) vastContainer.getParent()).removeAllViews();
                }
                fl_vast_parent.addView(vastContainer);
            } else {
                ImageLoader.loadImageWithColor(image,
                        ItemCache.getInstance().buildMediaUrl(adBean.getMaterialCoverUrl()), R.drawable.default_col_icon);
            }
        } else {
            loadMainImage(image);
        }

        // When a session already exists, the new view replaces the registered one, earlier
        // friendly obstructions are dropped, and the decor layout is registered again for this
        // activity.
        if (omidAdSession != null) {
            omidAdSession.registerAdView(adView);
            omidAdSession.removeAllFriendlyObstructions();
            OmidAdSessions.registerDecorLayout(activity, omidAdSession);
        }
        tracker = createTracker();
        adView.setOnAdViewClickListener(new AdView.OnAdViewClickListener() {
            @Override
            public void onAdClick(boolean viewVisibility, int clickType) {
                if (!viewVisibility) {
                    return;
                }
                reportAdClick();
                // Besides the ad click, the event is also reported to the shared music player's
                // proxy player.
                PalmMusicPlayer.getInstance().getProxyPlayer().reportAdEvent(10);
            }
        });

        if (adViewsByActivity == null) {
            adViewsByActivity = new SparseArray<>();
        }
        // Caches the view so later loadAd calls for the same activity take the early return above.
        adViewsByActivity.put(activityId, adView);
        if (adSpace != null)
            AdEventReporter.reportClientFilled(adSpace, adPlacement, this);
    }

    @Override
    public void reportAdClick() {
        super.reportAdClick();
        if (tracker != null) {
            tracker.onMediaStart(mediaEvents);
        }
    }

    /**
     * Null until startAudioSession creates a session, and null again after release.
     */
    public MediaEvents getMediaEvents() {
        return mediaEvents;
    }

    /**
     * Finishes any previous session first, then opens an AUDIO session on the application context.
     * Events are created before start(), then "loaded" and an impression are signalled
     * immediately. Failures are swallowed, leaving the fields as far as they were set.
     */
    public void startAudioSession(BPAdNativeInfo.BPAdBean ad) {
        if (omidAdSession != null) {
            omidAdSession.finish();
            omidAdSession = null;
        }
        try {
            omidAdSession = OmidAdSessions.createAdSession(MusicApplication.getInstance(),
                    null, CreativeType.AUDIO, ad);
            if (omidAdSession != null) {
                adEvents = AdEvents.createAdEvents(omidAdSession);
                mediaEvents = MediaEvents.createMediaEvents(omidAdSession);
                omidAdSession.start();
                adEvents.loaded();
                adEvents.impressionOccurred();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the current AdEvents, which may be null, to the tracker's onFinish.
     */
    public void notifyAudioStarted() {
        if (tracker != null) {
            tracker.onFinish(adEvents);
        }
    }

    @Override
    public void release() {
        mediaEvents = null;
        adEvents = null;
        if (omidAdSession != null) {
            omidAdSession.finish();
            omidAdSession = null;
        }
        coverBitmap = null;

        // 清理所有 AdView
        if (adViewsByActivity != null) {
            // Each cached view is released without touching vastContainer, which is emptied and
            // detached separately below.
            for (int i = 0; i < adViewsByActivity.size(); i++) {
                releaseAdView(adViewsByActivity.valueAt(i), false);
            }
            adViewsByActivity.clear();
            adViewsByActivity = null;
        }
        // 清理共享的 vastContainer
        if (vastContainer != null) {
            vastContainer.removeAllViews();
            ViewGroup parent = (ViewGroup) vastContainer.getParent();
            if (parent != null) {
                parent.removeView(vastContainer);
            }
        }
        vastContainer = null;
        adListener = null;
        tracker = null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Nothing to do when no view was ever cached or release already ran.
        if (adViewsByActivity == null) return;

        int activityId = activity.hashCode();
        AdView adView = adViewsByActivity.get(activityId);
        // Passes true so the shared container leaves this activity's view and can be moved into
        // another.
        releaseAdView(adView, true);

        adViewsByActivity.remove(activityId);
    }

    @Override
    public AdView getCurrentAdView() {
        // Looks up the view for whichever activity is current, which yields null when none was
        // cached for it.
        Activity activity = AppAdUtils.getInstance().getCurrentActivity();
        return getAdViewForActivity(activity);
    }

    @Override
    public AdView getAdViewForActivity(Activity activity) {
        // Returns null before the first loadAd and after release. The activity must not be null,
        // because its hashCode is read.
        return adViewsByActivity != null ? adViewsByActivity.get(activity.hashCode()) : null;
    }
}
