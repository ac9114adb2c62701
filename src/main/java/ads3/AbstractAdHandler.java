/*
 * Shared base for the Google Mobile Ads handlers: it starts the SDK once, keeps the app's mute
 * state in step with the SDK, and names the mediation network that filled an ad. initSdk runs
 * MobileAds.initialize on an io thread, then on the main thread marks the SDK ready, posts
 * "init_end" on LiveEventBus and preloads startup ads. Subclasses check sdkReady in tryLoad before
 * loading. createAdRequest passes any change in mute state to the SDK before each request.
 * getMediationSource caches a network name derived from the subclass's getMediationAdapterName
 * until clearMediationSource resets it.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jeremyliao.liveeventbus.LiveEventBus;

import ads.AdAdapter;
import app.ads.OfflineAdManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class AbstractAdHandler extends AdAdapter {

    /**
     * Set to true by logInitStatus or by onComplete, whichever runs first; subclass tryLoad fails
     * with code -16 while it is false.
     */
    public static volatile boolean sdkReady = false;
    private static long initStartTime;
    /**
     * Start-up progress as used here: 0 is not started or restarting, 1 is running, 2 is done and
     * 3 is failed (set in onError).
     */
    public static volatile int initState = 0;
    /**
     * Makes the check-and-set to 1 inside subscribe atomic, so two initSdk calls that both passed
     * the unlocked checks start the SDK only once.
     */
    private static final Object initLock = new Object();

    /**
     * Last mute value passed to MobileAds.setAppMuted; createAdRequest compares against it and
     * calls the SDK only when the value changes.
     */
    private static boolean muted = false;
    /**
     * Cached network name, filled lazily by getMediationSource and reset by clearMediationSource.
     */
    private String mediationSource;

    public AbstractAdHandler(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);
    }

    /**
     * Returns at once when start-up is done. It also returns when a run began less than 10 s ago;
     * otherwise (not started, failed, running for 10 s or more, or dt <= 0) it starts again. For
     * example, with a start at t=1000, a call at t=4000 gives dt 3000 and returns, while a call at
     * t=12000 gives dt 11000 and starts a new attempt.
     */
    public static void initSdk(Context context) {

        if (initState == 2) {
            return;
        }

        if (initState == 1) {
            long dt = System.currentTimeMillis() - initStartTime;
            if (dt > 0 && dt < 10_000) { // initialization timeout is 10s
                return;
            }
        }
        initState = 0;
        initStartTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<Object>() {
                       @Override
                       public void subscribe(ObservableEmitter<Object> emitter) {
                           // The checks above run without the lock, so this second check under
                           // initLock decides the single winner; a losing subscriber returns
                           // without completing, so onComplete does not run for its attempt.
                           synchronized (initLock){
                               if (initState == 1 || initState == 2) {
                                   return;
                               } else {
                                   initState = 1;
                               }
                           }
                           // initialize returns before the SDK finishes and calls logInitStatus
                           // later, so onComplete below can run before the adapters report.
                           MobileAds.initialize(context, AbstractAdHandler::logInitStatus);
                           // Starts the SDK muted when ad mute is on or music is playing, and
                           // records it in muted so the next createAdRequest sees no change.
                           if (AbstractAdHandler.isAppMuted()) {
                               muted = true;
                               MobileAds.setAppMuted(true);
                           }
                           emitter.onComplete();
                       }
                   }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // State 3 matches neither early return in initSdk, so the next call
                        // retries. "init_end" is posted on both paths, so anything waiting on it
                        // is released on failure too.
                        initState = 3;
                        // post event after sdk init fail
                        LiveEventBus.get("init_end").post(null);
                    }

                    @Override
                    public void onComplete() {
                        // sdkReady may already be true here, because logInitStatus sets it when
                        // the SDK callback fires; whichever runs first opens tryLoad.
                        sdkReady = true;
                        initState = 2;
                        new StringBuilder().append("0-->").append(System.currentTimeMillis() - initStartTime);

                        // When no network type is cached yet, getNetworkType2 is called, and the
                        // message below reads the result back through getCachedNetworkType.
                        if (TextUtils.isEmpty(AppUtils3.getCachedNetworkType())) {
                            AppUtils3.getNetworkType2();
                            new StringBuilder().append("SDK init all complete, but networkType is null, reset it, now is ")
                                    .append(AppUtils3.getCachedNetworkType());
                        }
                        // post event after sdk init complete
                        LiveEventBus.get("init_end").post(null);
                        // Startup ads are preloaded only on the success path; onError does not
                        // preload them.
                        OfflineAdManager.preloadStartupAds(true);
                    }
                });
    }

    /**
     * SDK completion callback: marks the SDK ready and reads the states of the Google and Facebook
     * mediation adapters, each null when its key is absent from the status map.
     */
    private static void logInitStatus(InitializationStatus initializationStatus) {
        sdkReady = true;
        initState = 2;

        AdapterStatus googleAdStatus = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
        AdapterStatus metaAdStatus = initializationStatus.getAdapterStatusMap().get("com.google.ads.mediation.facebook.FacebookMediationAdapter");
        AdapterStatus.State googleAdsState = googleAdStatus != null ? googleAdStatus.getInitializationState() : null;
        AdapterStatus.State metaAdsState = metaAdStatus != null ? metaAdStatus.getInitializationState() : null;

        new StringBuilder().append("Go Initialization complete,  googleAdsState = ").append(googleAdsState)
                .append(", metaAdsState = ").append(metaAdsState).append(", time = ")
                .append(System.currentTimeMillis() - initStartTime);
    }

    /**
     * True when the ad mute setting is on or the music player is playing, so ads start muted while
     * music is playing.
     */
    private static boolean isAppMuted() {
        return AdUtils.isAdMuted() || PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying();
    }

    /**
     * For "lite-library-playhome-1" the rule is always align-start; for other spaces it is
     * align-end, applied only in RTL layouts, and LTR layouts are left untouched. It visits
     * NativeAdView, then its FrameLayout children, then their RelativeLayout children, and adds
     * the rule to each child there; deeper views are not visited.
     */
    public static void adjustLayoutRules(Activity activity, String spaceName, NativeAdView adView) {
        int rule;
        if ("lite-library-playhome-1".equals(spaceName)) {
            rule = RelativeLayout.ALIGN_PARENT_START;
        } else {
            boolean rtl = AppUtils2.isRtl(activity);
            if (rtl) {
                rule = RelativeLayout.ALIGN_PARENT_END;
            } else {
                return;
            }
        }
        int cn = adView.getChildCount();
        for (int i = 0; i < cn; i++) {
            View fl = adView.getChildAt(i);
            if (!(fl instanceof FrameLayout)) {
                continue;
            }
            int gn = ((FrameLayout) fl).getChildCount();
            for (int j = 0; j < gn; j++) {
                View rl = ((FrameLayout) fl).getChildAt(j);
                if (!(rl instanceof RelativeLayout)) {
                    continue;
                }
                int rn = ((RelativeLayout) rl).getChildCount();
                for (int k = 0; k < rn; k++) {
                    View child = ((RelativeLayout) rl).getChildAt(k);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    // setLayoutParams after addRule makes the child request a new layout that uses
                    // the added rule.
                    lp.addRule(rule, RelativeLayout.TRUE);
                    child.setLayoutParams(lp);
                }
            }
        }
    }
    /**
     * No-op defaults; BannerAdHandler overrides these to pause and resume its banner.
     */
    @Override
    public void pauseAd() {}

    @Override
    public void resumeAd() {}

    @Override
    public void showWithTag(Activity activity, String tag) {
        new StringBuilder().append("render-ad 广告展示 ==> AdSpaceName = ").append(tag)
                .append(", adSource = ").append(placement.getSource()).append(", mediationSource = ").append(getMediationSource())
                .append(", format = ").append(placement.getFormat()).append(", adPlacementId = ").append(placement.getPlacementID());
    }

    /**
     * Checks the mute state again before each request. Example: muted is false and music starts,
     * so the next call sees true, calls setAppMuted(true) and stores true; later calls while music
     * keeps playing skip the SDK call.
     */
    protected AdRequest createAdRequest() {
        boolean appMuted = isAppMuted();
        if (muted != appMuted) {
            muted = appMuted;
            try {
                MobileAds.setAppMuted(appMuted);
            } catch (Exception ignored) {
            }
            new StringBuilder().append("Request  GoAd, muted changed to ").append(appMuted);
        }
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityResume(Activity activity) {}
    @Override
    public String getAdBodyText(int type) {
        return null;
    }
    @Override
    public String getAdHeadline(int type) {
        return null;
    }
    /**
     * Type 0 selects the space's impression collect list and any other value selects the click
     * list; returns null when there is no current space.
     */
    protected List<String> getCollectData(int type) {
        AdSpace space = currentSpace;
        if(space == null){
            return null;
        }
        return type == 0 ? space.getCollectImpressionData() : space.getCollectClickData();
    }

    /**
     * Class name of the mediation adapter that served the latest response, or null when there is
     * none.
     */
    public abstract String getMediationAdapterName();

    @Override
    public AdView getView(Activity activity) {
        return null;
    }

    /**
     * Derives a name only for source "GM" and only while nothing is cached. Names containing
     * "admob" become "Admob" and names containing ".facebook" become "FAN"; other names are kept
     * whole. For example, "com.google.ads.mediation.facebook.FacebookMediationAdapter" becomes
     * "FAN". An empty adapter name is not cached, so the next call tries again; other sources
     * return the cached value, initially null.
     */
    @Override
    public String getMediationSource() {
        String aName;
        if("GM".equals(placement.getSource()) && TextUtils.isEmpty(mediationSource)){
            aName = getMediationAdapterName();
            if(!TextUtils.isEmpty(aName)){
                if(aName.contains("admob")){
                    aName = "Admob";
                }else if(aName.contains(".facebook")){
                    aName = "FAN";
                }
                mediationSource = aName;
            }
        }
        return mediationSource;
    }

    /**
     * Default allows loading; an override returning true makes tryLoad fail with -10.
     */
    protected boolean isSdkVersionUnsupported() {
        return false;
    }

    /**
     * True only when the derived mediation source is "FAN".
     */
    public boolean isFacebookSource() {
        return TextUtils.equals(getMediationSource(), "FAN");
    }

    /**
     * Forces the next getMediationSource call to derive the name again from the current response.
     */
    protected void clearMediationSource(){
        mediationSource = null;
    }
}
