/*
 * Hosts a three-page player screen (play info, player cover, lyrics) in a ViewPager2, with tab
 * titles above whose alpha follows the scroll. Loading is a chain: readIntentExtras asks for
 * privacy consent only when the launch intent's URI has a scheme, then checks permissions, then
 * waits for the app to start if needed, then resolves the intent URI on the io scheduler, and
 * finally builds or refreshes the pages and may start playback 800 ms later. The fields
 * hasValidIntentData, isLocalFile, mediaPath and isRemoteMedia carry the parse result into the
 * pages and playback. The collapsibleBannerOpened flag gates tab clicks, pager input and the
 * swipe-down close. Page selections and track visits are reported as tracking events on a
 * background thread.
 */
package com.obrerel.ui.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.privacy.PrivacyAcceptCallback;
import com.obrerel.biz.privacy.PrivacyManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.ContentUriUtils;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.equalizer.activity.AudioEffectActivity;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.AppForegroundTracker;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import app.databinding.PlayCoverBinding;
import app.databinding.TopTitleBindingBase;

import java.util.ArrayList;
import java.util.List;

import app.lyric.PlayerCoverFragment;
import app.lyric.LyricFragment;

import app.ads.AudioAdManager;

import app.widget.OnPageChangeListener;
import app.widget.PageScrollDispatcher;

import app.core.ActionCallback;
import app.core.AppFlags;
import app.core.AppInitializer;
import app.core.BaseAdFragment;
import app.core.GuideCallback;

import app.manager.ActivityStack;
import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;
import analytics.AppEventTracker;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import com.obrerel.lib.util.AppConfig;
import prefs.PreferenceUtils;

/**
 * Public setters and queries let other code drive the banner state, the background image and the
 * swipe and pager gestures that this activity owns.
 */
public class MusicPlayerCoverActivity extends TransBaseActivity {
    public final String className = getClass().getName();
    /**
     * Kept so that onDestroy can unregister the same callback that registerPageChangeCallback
     * added.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private PlayCoverBinding binding;
    private List<BaseAdFragment> pages;
    /**
     * Index i matches pager page i: 0 info, 1 cover, 2 lyrics.
     */
    private TextView[] tabViews;
    /**
     * Makes the visit report and the songs-limit dialog in onResume run once per instance.
     */
    private boolean firstResume = true;
    private boolean fmFirstIn;
    private String fmType;
    /**
     * This package is launched from the equalizer button when it can be launched; otherwise
     * AudioEffectActivity opens.
     */
    private String equalizerPackage = "com.reallytek.boommaxx";

    /**
     * Written by parseIntentUri: the decoded path for a file URI, otherwise the whole URI string
     * with isRemoteMedia set to true.
     */
    private String mediaPath;
    private boolean isRemoteMedia;
    /**
     * True only after parseIntentUri found data on the intent; it decides whether the pages are
     * told of external playback and whether delayedPlay runs.
     */
    private boolean hasValidIntentData;
    private boolean isLocalFile;
    /**
     * True while the last onPageScrolled offset was non-zero.
     */
    private boolean pageScrolling;
    private MusicFile localFile = null;
    /**
     * Read from "formType_key"; onNewIntent treats value 3 as a request to press play on the cover
     * page.
     */
    private int formType = 0;
    private String pageSource;
    /**
     * While true, tab clicks are ignored and both pager input and the swipe-down close stay off,
     * whatever else asks to enable them.
     */
    private boolean collapsibleBannerOpened;
    private GuideCallback playerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PlayCoverBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Portrait is locked on every API level except 26 exactly.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This can run the whole load chain at once when consent, permissions and app start are
        // already in place, so it runs before setupViews.
        readIntentExtras();
        setupViews();

        // Finishing by swipe calls finish directly, so it skips the video-back check and the
        // remote-listener unbind done in onBackPressed.
        binding.swipeDownLayout.setOnSildingFinishListener(this::finish);
        binding.coverTop.setClickListener(new PlayerControlClickListener());
        setSwipeGestureEnabled(true);
    }

    /**
     * Registers a one-shot start callback with AppInitializer, starts the app and waits for user
     * readiness; parseIntentUri runs from onReady. Callers are checkPermissionsAndStart when the
     * app is not started yet, and the permission result.
     */
    private void bindPlayerService() {
        AdcManager.getInstance().init(MusicApplication.getInstance());
        // An existing listener is reused, so repeated calls do not stack callbacks.
        if (playerListener == null)
            playerListener = new GuideCallback() {
                @Override
                public void onReady() {
                    // onReady can arrive after the activity is gone. The callback is cleared
                    // before the intent is read so it cannot show the pages a second time.
                    if (ImageLoader.isContextDestroyed(MusicPlayerCoverActivity.this)) return;
                    playerListener = null;
                    AppInitializer.getInstance().setCallback(null);
                    parseIntentUri();
                }
            };
        AppInitializer.getInstance().setCallback(playerListener);
        AppInitializer.getInstance().startApp();
        AppInitializer.getInstance().whenUserReady(MusicPlayerCoverActivity.this, true);
    }

    /**
     * Highlighting tab 1 matches the cover page that showPages selects. An offscreen limit of 2
     * keeps all three pages alive from the middle page. Input stays off until showPages decides
     * based on the audio ad.
     */
    private void setupViews() {
        initTabs();
        updateTabAlpha(1);
        binding.scenePager.setOffscreenPageLimit(2);
        setPagerInputEnabled(false);

        reportUserActivity();
    }

    /**
     * Each tab click passes its own fixed index, copied into a local that the lambda can capture.
     */
    private void initTabs() {
        tabViews = new TextView[3];
        TopTitleBindingBase titleBinding = binding.coverTop;
        tabViews[0] = titleBinding.discoverTitle;
        tabViews[1] = titleBinding.musicTitle;
        tabViews[2] = titleBinding.lyricsTitle;
        for (int i = 0; i < 3; i++) {
            int index = i;
            tabViews[i].setOnClickListener(v -> onTabClicked(index, v));
        }
    }

    /**
     * The default differs by build: false when AppUtils3.isAndroidBuild() is true, otherwise true.
     * When this returns false, start does nothing.
     */
    private static boolean isCloseScreenOpened() {
        return AppUtils3.isAndroidBuild() ?
                PreferenceUtils.getBoolean("preferences_key_close_play_screen_opened", false) :
                PreferenceUtils.getBoolean("preferences_key_close_play_screen_opened", true);
    }

    /**
     * Serves as the permission dialog's other action; its argument is ignored and the screen
     * closes through onBackPressed.
     */
    private void onSlideFinish(Object ignored) {
        onBackPressed();
    }

    /**
     * Taps do nothing while the banner is open, while pager input is off, or before pages exist.
     */
    private void onTabClicked(int index, View view) {
        if (collapsibleBannerOpened || !binding.scenePager.isUserInputEnabled()) return;
        if (pages != null && pages.size() > 0)
            binding.scenePager.setCurrentItem(index);
    }

    /**
     * Reads the form type and FM flags, then starts the load chain. Any exception, the load chain
     * included, is caught and dropped.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            formType = intent.getIntExtra("formType_key", 0);
            this.fmFirstIn = intent.getBooleanExtra("FM_FIRST_IN", false);
            fmType = intent.getStringExtra("TYPE_FM");
            // A playing FM session overrides the intent's FM type.
            if (FavoriteFmHelper.isFmPlaying())
                fmType = "TYPE_FM";

            checkPrivacyThenLoad();
        } catch (Exception ignored) {
        }
    }

    /**
     * The list order is fixed and the casts in other methods depend on it: index 0
     * MusicPlayInfoFragment, 1 PlayerCoverFragment, 2 LyricFragment.
     */
    private void createPageFragments() {
        pages = new ArrayList<>(3);
        MusicPlayInfoFragment playInfoFragment = MusicPlayInfoFragment.newInstance(fmType, hasValidIntentData);
        PlayerCoverFragment coverFragment = PlayerCoverFragment.newInstance(fmType, fmFirstIn, hasValidIntentData, isLocalFile, formType);
        LyricFragment lyricFragment = LyricFragment.newInstance(fmType);
        pages.add(playInfoFragment);
        pages.add(coverFragment);
        pages.add(lyricFragment);
    }

    /**
     * Both observers are tied to this activity's lifecycle. They are registered once, from the
     * branch of showPages that first builds the pages.
     */
    private void registerEvents() {
        DownloadStatusNotifier.observe(this, this::onDownloadStatusChanged);
        LiveEventBus.get("playing.music.changed.action", String.class).observe(this, this::onPlayingMusicChanged);
    }

    /**
     * Forwards download progress to the cover page; it is ignored until all three pages exist.
     */
    private void onDownloadStatusChanged(DownloadStatus status) {
        if (pages == null || pages.size() < 3) return;
        PlayerCoverFragment playerFragment = (PlayerCoverFragment) pages.get(1);
        playerFragment.onDownloadStatusChanged(status.getDownloadFile(), status.getAction());
    }

    /**
     * With no playlist, a toast is shown and the screen closes. When an audio ad becomes the
     * selected track off the cover page, the pager jumps to the cover page. Otherwise each page is
     * told whether it is the visible one; for example, on page 2 the info page gets false and the
     * lyrics page gets true.
     */
    private void onPlayingMusicChanged(String track) {
        Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
        if (playlist == null) {
            ToastUtils.showToastResId(com.galviza.obrerel.lite.R.string.no_music);
            onBackPressed();
            return;
        }
        if (pages == null || pages.size() < 3) return;
        int selected = binding.scenePager.getCurrentItem();
        if (selected != 1 && playlist.getSelectedTrack() instanceof BPAudioAdBean) {
            binding.scenePager.setCurrentItem(1);
            ((PlayerCoverFragment) pages.get(1)).refreshPlayerUi();
        } else {
            ((MusicPlayInfoFragment) pages.get(0)).onPlayerVisibilityChanged(selected == 0);
            ((PlayerCoverFragment) pages.get(1)).refreshPlayerUi();
            ((LyricFragment) pages.get(2)).onTrackShown(selected == 2);
        }
    }

    /**
     * Set by checkPrivacyThenLoad and by parseIntentUri, the latter on the io thread. Only true is
     * ever assigned, so once a schemed intent arrives, later intents also go through the consent
     * branch.
     */
    boolean hasUriScheme = false;

    /**
     * Consent is asked only for launches carrying a URI with a scheme. AppConfig.init runs before
     * the stored consent flag is read. Only acceptance is handled here: it stores the flag, posts
     * the "notification_granted_permissions" event, and continues to the permission check.
     */
    private void checkPrivacyThenLoad() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getScheme()))
                hasUriScheme = true;
        }
        if (hasUriScheme) {
            AppConfig.init();
            if (PreferenceUtils.getBoolean("private_policy_and_eula", false))
                checkPermissionsAndStart();
            else {
                PrivacyManager.getInstance().showPolicyDialog(this, 0, new PrivacyAcceptCallback() {
                    @Override
                    public void onAccept() {
                        PreferenceUtils.putBoolean("private_policy_and_eula", true);
                        LiveEventBus.get("notification_granted_permissions").post(null);
                        checkPermissionsAndStart();
                    }
                });
            }
        } else
            checkPermissionsAndStart();
    }

    /**
     * A local file plays as a one-item list at index 0, with source "FileFolder" and no ad
     * trigger. Any other source goes to playFromUri with the parsed path and the remote flag.
     * Called only through delayedPlay.
     */
    private void playCurrentMedia() {
        if (isLocalFile) {
            List<Item> playResList = new ArrayList<>(1);
            playResList.add(this.localFile);
            PlayParamBean playParamBean = new PlayParamBean();
            playParamBean.setSelected(0);

            SourceEvtData source = new SourceEvtData("FileFolder", "FileFolder");
            playParamBean.setSourceEvtData(source);
            playParamBean.setTrackListType(0);
            playParamBean.setOkResultHandler(-1);
            playParamBean.setOnlyForPremiumHanlder(-1);
            playParamBean.setTriggerAd(false);

            PalmMusicPlayer.getInstance().playWithParams(playResList, playParamBean);
        } else {
            PalmMusicPlayer.getInstance().playFromUri(mediaPath, isRemoteMedia);
        }
    }

    /**
     * Each selection starts a new thread, so the player and tracker lookups stay off the main
     * thread.
     */
    private void reportPageSelected(int index) {
        new Thread(() -> reportPlayerVisit(index)).start();
    }

    /**
     * Maps index 1 to DET_PLAYER_VISIT, 2 to DET_PLAYER_RIGHT_VISIT and every other index to
     * DET_PLAYER_LEFT_VISIT. Only tracks whose bean type is "MUSIC" are reported; a null playlist
     * or null track sends nothing.
     */
    private static void reportPlayerVisit(int index) {
        String pageSource = index == 1 ? "DET_PLAYER_VISIT" :
                index == 2 ? "DET_PLAYER_RIGHT_VISIT" :
                        "DET_PLAYER_LEFT_VISIT";
        Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
        if (playlist != null) {
            Item track = playlist.getSelectedTrack();
            if (track == null) return;
            EvtData evtData = new EvtData();
            if ("MUSIC".equals(track.getBeanType())) {
                MusicFile musicFile = (MusicFile) track;
                // Third-party tracks carry artist ID, artist, name and partner channel.
                if (musicFile.isThirdPartMusic()) {
                    evtData.setArtistID(musicFile.getArtistID());
                    String artistName = musicFile.getArtist();
                    evtData.setArtistName(artistName);
                    String itemName = musicFile.getName();
                    evtData.setLocalItemName(itemName);
                    // Copies the artist name that was just set two lines above.
                    evtData.setLocalItemArtist(evtData.getArtistName());
                    evtData.setPartner(musicFile.getChannel());
                }
                // Runs after the third-party block, so for a track that is both, the meta title,
                // or else the name, replaces the local item name.
                if (musicFile.isLocal()) {
                    String itemName = musicFile.getMetaTitle();
                    evtData.setLocalItemName(TextUtils.isEmpty(itemName) ? musicFile.getName() : itemName);
                    String itemArtist = musicFile.getArtist();
                    if (!TextUtils.isEmpty(itemArtist)) evtData.setLocalItemArtist(itemArtist);
                }
                // A missing collection ID is sent as "0".
                evtData.setColID(playlist.getColID() == null ? "0" : playlist.getColID());
                // Third-party tracks are identified by their local music ID, all others by their
                // item ID.
                evtData.setItemID(musicFile.isThirdPartMusic() ? musicFile.getLocalMusicID() : musicFile.getItemID());
                evtData.setItemType(musicFile.getBeanType());
                evtData.setRcmdEngine(musicFile.getRcmdEngine());
                evtData.setRcmdEngineVersion(musicFile.getRcmdEngineVersion());
                evtData.setNetworkState();
                EvlEvent event = EvlEventFactory.buildItemVisitEvent(pageSource, evtData);
                EvlTracker.getInstance().sendEvent(event);
            }
        }
    }

    /**
     * With permissions missing, OK requests them under code 198 and the other dialog action closes
     * the screen. Otherwise the intent URI is parsed at once when the app is already started, and
     * after the start that bindPlayerService waits for when it is not.
     */
    private void checkPermissionsAndStart() {
        AdcManager.getInstance().init(MusicApplication.getInstance());
        List<String> missingPermissions = PermissionUtils.getMissingPermissions(this, false);
        if (missingPermissions.size() > 0) {
            DialogHelper.showTranslucentOkDialog(this, getString(com.galviza.obrerel.lite.R.string.lack_of_permission_lite), new ActionCallback() {
                @Override
                public void onAction(Object result) {
                    // 198 is the request code checked in onRequestPermissionsResult
                    PermissionUtils.requestPermissions(MusicPlayerCoverActivity.this, missingPermissions, 198);
                }
            }, MusicPlayerCoverActivity.this::onSlideFinish);
        } else if (AppInitializer.getInstance().isStarted())
            parseIntentUri();
        else
            bindPlayerService();
    }

    /**
     * An "is_bp_click" launch skips URI parsing and shows the pages with hasValidIntentData
     * unchanged.
     */
    private void parseIntentUri() {
        Intent launchIntent = getIntent();
        if (launchIntent != null && launchIntent.getBooleanExtra("is_bp_click", false)) {
            showPages();
            return;
        }
        // URI resolution runs on the io scheduler and the result is delivered on the main thread.
        // An exception inside subscribe is caught there and emitted as an error.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    // A null intent or missing data URI emits false, so the pages show without
                    // playback.
                    if (launchIntent == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }
                    Uri uri = launchIntent.getData();
                    if (uri == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }
                    String scheme = uri.getScheme();
                    if (!TextUtils.isEmpty(scheme)) hasUriScheme = true;
                    isRemoteMedia = false;

                    ContentUriUtils.getPath(MusicApplication.getInstance(), uri);

                    if (scheme != null && scheme.equals("file")) {
                        mediaPath = uri.getPath();
                    } else {
                        mediaPath = uri.toString();
                        isRemoteMedia = true;
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        isValid -> {
                            // The activity may have closed while the URI was resolving, so late
                            // results are dropped.
                            if (isFinishing() || isDestroyed()) return;
                            hasValidIntentData = isValid;
                            if (!hasValidIntentData) {
                                showPages();
                                return;
                            }
                            // The player service is started before showPages and before the 800 ms
                            // delayed play.
                            MusicApplication.getInstance().startPlayerService(new Intent());
                            showPages();
                            delayedPlay();
                        },
                        throwable -> showPages());
        // Held in the inherited disposables container with the activity's other subscriptions.
        disposables.add(disposable);
    }

    private void delayedPlay() {
        // Posted on the inherited handler 800 ms after the player service is started.
        handler.postDelayed(this::playCurrentMedia, 800);
    }

    /**
     * The first call builds the dispatcher, the pages, the adapter, the callbacks and the event
     * observers. Later calls, such as after onNewIntent, only push the new source flags into the
     * existing pages and move back to the cover page. In both cases pager input is enabled only
     * when no audio ad is active.
     */
    private void showPages() {
        if (pages != null && pages.size() > 0) {
            ((MusicPlayInfoFragment) pages.get(0)).setExternal(hasValidIntentData);
            ((PlayerCoverFragment) pages.get(1)).setPlaySource(hasValidIntentData, isLocalFile, false, null);
            ((LyricFragment) pages.get(2)).resetLyricLoaded();
            if (binding.scenePager.getCurrentItem() != 1)
                binding.scenePager.setCurrentItem(1, false);
            setPagerInputEnabled(AudioAdManager.getInstance().getAudioAd() == null);
        } else {
            PageScrollDispatcher dispatcher = new PageScrollDispatcher();
            bindPageAlphaListener(dispatcher);
            createPageFragments();
            CoverPagerAdapter adapter = new CoverPagerAdapter(this, pages);
            binding.scenePager.setAdapter(adapter);
            binding.scenePager.setCurrentItem(1, false);
            registerPageChangeCallback(dispatcher);
            registerEvents();
            setPagerInputEnabled(AudioAdManager.getInstance().getAudioAd() == null);
        }
    }

    /**
     * Fades the two tabs around the scroll position. At offset 0.3 the tab at position drops to
     * 0.5 and the tab at nextPosition rises to 0.7; at offset 0.8 the tab at position gets 0.8 and
     * the tab at nextPosition gets 0.5.
     */
    private void bindPageAlphaListener(PageScrollDispatcher dispatcher) {
        dispatcher
                .setOnPageChangeListener(new OnPageChangeListener() {
                    private float scrollOffset;

                    @Override
                    public void onPageScrolled(int position, int nextPosition, float positionOffset) {
                        scrollOffset = positionOffset;
                        // Positions past the last tab are ignored, so the array is never indexed
                        // out of range by position.
                        if (position >= tabViews.length)
                            return;
                        if (positionOffset > 0.5f) {
                            tabViews[position].setAlpha(positionOffset);
                            tabViews[nextPosition].setAlpha(0.5f);
                        } else {
                            tabViews[position].setAlpha(0.5f);
                            tabViews[nextPosition].setAlpha(1.0f - positionOffset);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Swipe-down close is allowed only when the last offset was exactly 1 and
                        // the pager is idle; every other state turns it off.
                        setSwipeGestureEnabled(scrollOffset == 1 && state == ViewPager2.SCROLL_STATE_IDLE);
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }
                });
    }

    /**
     * Forwards ViewPager2 events to the dispatcher, which drives the tab fades. It also keeps
     * pageScrolling current and reports each selected page.
     */
    private void registerPageChangeCallback(PageScrollDispatcher dispatcher) {
        binding.scenePager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                handlePageScrollState(state, dispatcher);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageScrolling = positionOffset != 0f;
                dispatcher.dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                dispatcher.dispatchPageSelected(position);
                reportPageSelected(position);
                // Marks the info page as hidden each time the cover page is selected;
                // handlePageScrollState clears it again.
                if (position == 1 && pages.size() > 0)
                    pages.get(0).setHiddenInPager(true);
            }
        });
    }

    /**
     * When scrolling settles, the tab alpha snaps to the current page. Landing on the info page
     * clears the player's remote listener, tells that page it is shown, and marks it visible.
     */
    private void handlePageScrollState(int state, PageScrollDispatcher dispatcher) {
        dispatcher.dispatchScrollState(state);
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            int selected = binding.scenePager.getCurrentItem();
            updateTabAlpha(selected);
            if (selected == 0) {
                PalmMusicPlayer.getInstance().bindRemoteListener(null);
                pages.get(0).onPageShow();
                pages.get(0).setHiddenInPager(false);
            }
        }
    }

    /**
     * For example, current 1 gives alphas 0.5, 1 and 0.5.
     */
    private void updateTabAlpha(int current) {
        int tabLen = tabViews.length;
        for (int i = 0; i < tabLen; i++)
            tabViews[i].setAlpha(i == current ? 1f : 0.5f);
    }

    /**
     * setIntent runs first, so the load chain and the formType read both see the new intent.
     * Exceptions are caught and dropped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            checkPrivacyThenLoad();
            formType = intent.getIntExtra("formType_key", 0);
            // Form type 3 presses play on the existing cover page; before the pages exist, nothing
            // happens.
            if (formType == 3) {
                if (pages != null && pages.get(1) instanceof PlayerCoverFragment) {
                    ((PlayerCoverFragment) pages.get(1)).triggerPlayClick();
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Does nothing for a null activity or when the close-screen preference is off. Any open
     * instance is finished first, so only one remains. Only the first formType value is passed on.
     */
    public static void start(Activity activity, int... formType) {
        boolean closeScreenOpened = isCloseScreenOpened();
        if (activity == null || !closeScreenOpened) return;
        ActivityStack.getInstance().finishByClassName(MusicPlayerCoverActivity.class.getName());
        if (formType != null && formType.length > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("formType_key", formType[0]);
            ActivityLauncher.startActivity(activity, MusicPlayerCoverActivity.class, bundle);
        } else
            ActivityLauncher.startActivity(activity, MusicPlayerCoverActivity.class);
        activity.overridePendingTransition(com.galviza.obrerel.lite.R.anim.slide_in_to_bottom, com.galviza.obrerel.lite.R.anim.activity_fade_out);
    }

    /**
     * Unlike start, this skips the preference and null checks.
     */
    public static void startWithFormType(Activity activity, int formType) {
        ActivityStack.getInstance().finishByClassName(MusicPlayerCoverActivity.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("formType_key", formType);
        ActivityLauncher.startActivity(activity, MusicPlayerCoverActivity.class, bundle);
        activity.overridePendingTransition(com.galviza.obrerel.lite.R.anim.slide_in_to_bottom, com.galviza.obrerel.lite.R.anim.activity_fade_out);
    }


    /**
     * Enabling still leaves the gesture off while the banner is open.
     */
    public void setSwipeGestureEnabled(boolean enabled) {
        if (enabled)
            binding.swipeDownLayout.setSwipeGestureOpen(!collapsibleBannerOpened);
        else
            binding.swipeDownLayout.setSwipeGestureOpen(false);
    }

    /**
     * The first resume reports a cover-page visit, then shows the songs-limit dialog. The
     * collection is passed only when "belong_col_id" is non-empty; otherwise it is null, and the
     * count defaults to 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            reportPageSelected(1);
            int vipMusicCount = getIntent().getIntExtra("vip_music_count", 0);
            String belongColId = getIntent().getStringExtra("belong_col_id");
            Col col = null;
            if (!TextUtils.isEmpty(belongColId)) {
                col = new Col();
                col.setColID(belongColId);
            }
            DownloadPermissionSync.showSongsLimitDialog(vipMusicCount, col);
        }
    }

    /**
     * True when pageSource is contained in "lite-play-interstitial"; for example, "lite-play" and
     * the full string both match, and null gives false.
     */
    public boolean isInterstitialSource() {
        return pageSource != null && "lite-play-interstitial".contains(pageSource);
    }

    public boolean isSlidingEnabled() {
        return binding.swipeDownLayout.isTriggerSlide();
    }

    /**
     * Handles the equalizer and fold buttons in the title bar; rapid repeat clicks on either are
     * dropped.
     */
    private class PlayerControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.galviza.obrerel.lite.R.id.ib_equalizer) {
                if (AppUtils.isRapidClick()) {
                    return;
                }
                // Below API 24, multi-window mode is treated as off.
                boolean inMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
                if (!inMultiWindowMode) {
                    if (AppUtils2.isAppLaunchable(equalizerPackage, v.getContext())) {
                        AppUtils2.launchApp(equalizerPackage, v.getContext());
                    } else {
                        Intent intent = new Intent(v.getContext(), AudioEffectActivity.class);
                        startActivity(intent);
                    }
                } else
                    ToastUtils.showToastResId(com.galviza.obrerel.lite.R.string.not_support_multiscreen);
            } else if (id == com.galviza.obrerel.lite.R.id.playpage_fold) {
                if (AppUtils.isRapidClick()) {
                    return;
                }
                onBackPressed();
            }
        }
    }

    /**
     * Closing the banner re-enables pager input and the swipe gesture, because the flag is cleared
     * before both setters check it.
     */
    public void setCollapsibleBannerOpened(boolean opened) {
        new StringBuilder().append("setCollapsibleBannerOpened-->").append(opened);
        this.collapsibleBannerOpened = opened;
        setPagerInputEnabled(!opened);
        setSwipeGestureEnabled(!opened);
    }

    public boolean isPageScrolling() {
        return pageScrolling;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    /**
     * While the cover page's video player is playing, back goes to the video and the screen stays.
     * Otherwise the remote listener is cleared before the screen closes with the slide-out
     * animation.
     */
    @Override
    public void onBackPressed() {
        if (pages != null && pages.size() > 1 && pages.get(1) instanceof PlayerCoverFragment) {
            BPJZVideoPlayer videoPlayer = ((PlayerCoverFragment) pages.get(1)).getVideoPlayer();
            if (AdUtils.isPlayingVideo(videoPlayer)) {
                videoPlayer.onBackClick();
                return;
            }
        }
        PalmMusicPlayer.getInstance().bindRemoteListener(null);
        super.onBackPressed();
        overridePendingTransition(com.galviza.obrerel.lite.R.anim.activity_fade_in, com.galviza.obrerel.lite.R.anim.slide_out_to_bottom);
    }

    public void showBackgroundColor(int color) {
        binding.coverTop.titleLayout.setVisibility(View.VISIBLE);
        binding.playpageBgImage.setBackgroundColor(color);
    }

    /**
     * A bitmap takes precedence over the color; with no bitmap, a color of -1 leaves the
     * background as it was.
     */
    public void setBlurBackground(Bitmap bitmap, int color) {
        binding.coverTop.titleLayout.setVisibility(View.VISIBLE);
        if (bitmap != null)
            ImageLoader.loadImageWithColor(binding.playpageBgImage, bitmap, 0);
        else if (color != -1)
            ImageLoader.loadImageWithResource(binding.playpageBgImage, null, color, 0);
    }

    /**
     * Resets to a black background with the title bar hidden.
     */
    public void clearBackground() {
        binding.playpageBgImage.setBackgroundColor(Color.BLACK);
        binding.coverTop.titleLayout.setVisibility(View.GONE);
        binding.playpageBgImage.setImageBitmap(null);
    }

    /**
     * Hands the prebuilt fragment instances to ViewPager2. The count is fixed at 3 to match the
     * page list built in createFragment's source list.
     */
    static class CoverPagerAdapter extends FragmentStateAdapter {
        private final List<BaseAdFragment> pages;

        public CoverPagerAdapter(FragmentActivity activity, List<BaseAdFragment> pages) {
            super(activity);
            this.pages = pages;
        }

        @Override
        public Fragment createFragment(int position) {
            return pages.get(position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    /**
     * The system UI flags are reapplied on every focus change; exceptions are ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            applyStatusBarStyle();
        } catch (Exception ignore) {
        }
    }

    /**
     * On API 34 and up, when the navigation-bar bottom inset is under 50 px, translucent status is
     * cleared and navigation is hidden in sticky immersive mode. All other cases use a light
     * status bar with fullscreen, stable layout. For example, an inset of 0 gives the immersive
     * flags and an inset of 126 gives the defaults.
     */
    @Override
    protected void applyStatusBarStyle() {
        Window window = getWindow();
        int vis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                // Also stores the navigation-bar inset type in a shared static on AppUtils3.
                AppUtils3.navigationBarsType = WindowInsets.Type.navigationBars();
                Insets insets = windowInsets.getInsets(AppUtils3.navigationBarsType);
                if (insets.bottom < 50 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                } else {
                    vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
            } else {
                vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            }
        } else {
            vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        window.getDecorView().setSystemUiVisibility(vis);
    }

    public void setUnDispatchRect(Rect rect) {
        binding.swipeDownLayout.setUnDispatchChildViewRect(rect);
    }

    /**
     * Enabling still leaves the pager locked while the banner is open.
     */
    public void setPagerInputEnabled(boolean enabled) {
        if (enabled)
            binding.scenePager.setUserInputEnabled(!collapsibleBannerOpened);
        else
            binding.scenePager.setUserInputEnabled(false);
    }

    /**
     * Only launches from a file or content URI send a USER_ACT event with source "FileFolder";
     * these also turn off AppForegroundTracker. Any exception is dropped.
     */
    private void reportUserActivity() {
        try {
            Intent intent = getIntent();
            String scheme = null;
            if (intent.getData() != null) {
                scheme = intent.getData().getScheme();
            }
            String sourceName = getSchemeSourceName(scheme);
            if (!TextUtils.isEmpty(sourceName)) {
                AppForegroundTracker.enabled = false;
                EvlEvent event = EvlEventFactory.buildActSourceEvent(
                        "USER_ACT",
                        new EvtData().setActSource(sourceName)
                );
                EvlTracker.getInstance().sendEvent(event);
                AppEventTracker.reportAct();
                new StringBuilder().append("USER_ACT-->").append(sourceName);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For example, "content" or "file" give "FileFolder", while "https" or null give null.
     */
    private String getSchemeSourceName(String scheme) {
        if ("content".equals(scheme) || "file".equals(scheme)) {
            return "FileFolder";
        }
        return null;
    }

    /**
     * An app style above 36 is used in dp as the title bar's top margin; for example, 40 gives
     * dpToPx(40). Values of 36 or less keep the layout's margin.
     */
    @Override
    public void onAfterResume() {
        super.onAfterResume();
        int appSt = MusicApplication.getInstance().getAppStyle();
        if (appSt > 36) {
            RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) binding.coverTop.getRoot().getLayoutParams();
            layoutLp.topMargin = DensityUtils.dpToPx(this, appSt);
        }
    }

    /**
     * When this is the only activity on the stack, ControllerActivity is started with formType 1
     * before finishing, so closing the player opens it.
     */
    @Override
    public void finish() {
        if (ActivityStack.getInstance().getActivities().size() == 1) {
            try {
                Intent intent = new Intent(this, ControllerActivity.class);
                intent.putExtra("formType", 1);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
        super.finish();
        overridePendingTransition(com.galviza.obrerel.lite.R.anim.activity_fade_in, com.galviza.obrerel.lite.R.anim.slide_out_to_bottom);
    }

    /**
     * Detaches the adapter and the page callback, and clears the AppInitializer callback so a late
     * onReady cannot reach this instance. It then drops the pages and unbinds the layout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding.scenePager != null) {
            CoverPagerAdapter adapter = (CoverPagerAdapter) binding.scenePager.getAdapter();
            if (adapter != null)
                binding.scenePager.setAdapter(null);
            if (pageChangeCallback != null)
                binding.scenePager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        playerListener = null;
        AppInitializer.getInstance().setCallback(null);
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
    }

    /**
     * After request 198, the screen closes when AppFlags.maxRetries is positive; otherwise it
     * continues to bindPlayerService. The grant results do not change which path runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 198) {
            PermissionUtils.getMissingPermissions(MusicPlayerCoverActivity.this, false);
            if (AppFlags.maxRetries > 0)
                onBackPressed();
            else
                bindPlayerService();
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
