/*
 * Builds a library home screen: a list whose single header holds a local-music preview, a
 * download-queue counter, a two-tab entry pager with a sliding title background, and a native ad
 * slot. Local files are read on an IO thread and shown on the main thread, up to three at a time.
 * The first file's cover colour tints a top gradient, and that gradient fades as the list scrolls.
 * A ViewPager2, a MagicIndicator navigator and a page callback share the tab state. onAttach must
 * run before onViewCreated, which builds every view. onActivityCreated then registers the page
 * callback. setTrackActive requests ads through AdcManager, and the static AdLoadListener writes
 * each result back into this fragment's fields.
 */
package com.obrerel.ui.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.AnchorAdController;
import app.ads.ExposureTracker;
import app.ads.InterstitialAdManager;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import ads.AdAdapter;
import ads.AdResult;
import ui.badge.BadgeConfig;
import app.core.TrackedFragment;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.LibHead;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.follow.FollowMoreActivity;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.library.adapter.LibHeadPagerAdapter;
import com.obrerel.ui.library.adapter.LibraryHomeAdapter;
import com.obrerel.ui.library.adapter.LibraryHomeMusicAdapter;
import com.obrerel.ui.library.helper.LibraryTabHeads;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import ui.font.NunitoFonts;
import app.image.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import playback.stats.PlaybackStats;
import app.rx.android.MainThreadScheduler;
import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import app.rx.Schedulers;
import skin.ColorGradient;
import skin.SkinManager;

public class LibraryHomeFragment extends TrackedFragment implements View.OnClickListener, OnItemClickListener {
    /**
     * Tab titles in pager order. The array length sets the tab count for the navigator and for
     * both badge loops. Index 0 is reported as FavouriteMusic and any other index as
     * FavouritePodcasts.
     */
    private final int[] titleResIds = new int[]{
            R.string.library_title_favourite_music,
            R.string.library_title_my_Podcasts
    };

    @BindColor(R.color.color_00DDEA)
    int localMusicDefaultBgColor;
    @BindView(R.id.rcv_library_home)
    RecyclerView rcvLibraryHome;
    @BindView(R.id.vTop)
    View vTop;

    private View headerView;
    private FrameLayout localMusicTitleLayout;
    private FrameLayout localMusicLayout;
    private View coverTop1;
    private View coverTop2;
    private RelativeLayout localMusicContainer;
    private TextView noSongTipText;
    private TextView noSongDiscoverText;
    private ImageView localPlayButton;
    private FrameLayout downloadingStatusLayout;
    private TextView downloadStatusText;
    private RoundImageView firstCoverImage;
    private RecyclerView localMusicRecycler;
    private FrameLayout adLayout;
    private View scrollTitleLayout;
    private View scrollTitleView;
    private MagicIndicator tabIndicator;
    private ViewPager2 entryPager;

    /**
     * Width of one tab slot in pixels, set in onViewCreated. It is used both as the width of the
     * sliding title background and as its scroll step per page.
     */
    private int pageWidth;
    /**
     * Despite the name, this holds 4dp converted to pixels. Corner radii are multiples of it.
     */
    private int cornerRadiusDp;
    private int topBarHeightDp;
    private LibHeadPagerAdapter pagerAdapter;
    private LibraryHomeMusicAdapter localMusicAdapter;
    private MainActivity mainActivity;
    private View rootView;
    /**
     * Last top-gradient colour applied by setTopBackground. It stays 0 until a colour is first
     * set.
     */
    private int cachedBgColor;
    private BroadcastReceiver mediaScanReceiver;
    /**
     * Subscription of the latest local-music load. onDestroy disposes it so a late result does not
     * touch destroyed views.
     */
    private Disposable loadDisposable;
    private AdView adView;
    private AdAdapter nativeAd;
    private ExposureTracker adPresenter;
    /**
     * Attach listener installed on the current ad video player. Every path that replaces or
     * releases the ad removes it first, so a stale player does not keep a callback.
     */
    private View.OnAttachStateChangeListener attachStateListener;
    public BPJZVideoPlayer adVideoPlayer;
    private ImageView videoVoiceButton;
    private BPAdNativeInfo.BPAdBean adData;
    CommonNavigator tabNavigator;
    RecyclerView.OnScrollListener scrollListener;
    /**
     * Skin colour and theme name captured when the views were built or last restyled. refreshSkin
     * compares against them to decide whether backgrounds must be redrawn.
     */
    private int cachedSkinColor;
    private String cachedUserId;
    /**
     * Handle of the ad display request in flight or last completed. AdcManager releases it before
     * a new request or on teardown.
     */
    private AdLoader2 adLoader;

    private void loadLocalMusic() {
        // The list is built on the IO scheduler and delivered on the main thread, because
        // onLocalMusicLoaded changes views. Each call replaces the stored disposable with the
        // newest load.
        loadDisposable = Observable.<List<MusicFile>>create(emitter -> emitLocalMusic(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(list -> onLocalMusicLoaded(list));
    }

    private void updateBadges(int selectedPos) {
        if (tabNavigator == null) return;
        // The red dot stays hidden on the selected tab and on tabs that LibraryTabHeads says have
        // no dot. For example, with selectedPos 1 and a dot pending on tab 0, only tab 0's dot
        // shows. The cast assumes the title views were built by setupTabNavigator.
        for (int i = 0; i < titleResIds.length; i++) {
            BadgePagerTitleView badge = (BadgePagerTitleView) tabNavigator.getPagerTitleView(i);
            badge.getBadgeView().setVisibility((i == selectedPos || !LibraryTabHeads.hasDotInTab(i)) ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshTabColors() {
        if (tabNavigator == null || entryPager == null) return;
        int selectedPos = entryPager.getCurrentItem();
        // A skin refresh also counts as a visit to the current tab.
        trackTabVisit(selectedPos);
        for (int i = 0; i < titleResIds.length; i++) {
            BadgePagerTitleView badge = (BadgePagerTitleView) tabNavigator.getPagerTitleView(i);
            SimplePagerTitleView pagerTitleView = badge != null ? (SimplePagerTitleView) badge.getInnerPagerTitleView() : null;
            // A missing inner title stops the whole loop, so any later tabs keep their old
            // colours.
            if (pagerTitleView == null) return;
            if (selectedPos == i) {
                pagerTitleView.setTextColor(SkinAttribute.textColor2);
            } else {
                pagerTitleView.setTextColor(SkinAttribute.textColor3);
            }
            // Normal and selected colours are reset as well as the current text colour, so later
            // page-scroll colour transitions use the new skin.
            pagerTitleView.setNormalColor(SkinAttribute.textColor3);
            pagerTitleView.setSelectedColor(SkinAttribute.textColor2);
        }
    }

    private void releaseAds() {
        if (adVideoPlayer != null && attachStateListener != null) {
            adVideoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            attachStateListener = null;
        }

        // The display request, the native ad object and exposure tracking are released in that
        // order. The fields keep their references afterwards.
        AdcManager.getInstance().releaseDisplay(adLoader);
        AdcManager.getInstance().releaseProcess(nativeAd);
        ExposureTracker.stop(adPresenter);
    }

    private void observeVideoExitFullscreen() {
        // Bound to this fragment's lifecycle, so events arrive only while it is active. When the
        // ad video leaves full screen, the player's mute flag is copied back to the ad view and
        // its voice button is redrawn.
        LiveEventBus.get("notification_broadcast_action_ad_video_exit_fullScreen", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer s) {
                if (adView != null && adVideoPlayer != null) {
                    adView.setVideoMute(adVideoPlayer.muted);
                    adView.setVideoVoiceBtStatus();
                }
            }
        });
    }

    private void updateScrollTitleBackground() {
        // The cast requires that any existing background is a GradientDrawable. A missing
        // background is replaced with a new one, so the shape can be restyled on every skin
        // change.
        GradientDrawable drawable = (GradientDrawable) scrollTitleView.getBackground();
        if (drawable == null) {
            drawable = new GradientDrawable();
        }
        drawable.setColor(SkinAttribute.imgColor12);
        // Five times the 4dp unit gives a 20dp corner radius. The stroke is 0.5dp wide in the
        // skin's outline colour.
        drawable.setCornerRadius(cornerRadiusDp * 5);
        drawable.setStroke(DensityUtils.dpToPx(mainActivity, 0.5f), SkinAttribute.imgColor13);
        scrollTitleView.setBackground(drawable);
    }

    private void updateLocalMusicBackgrounds() {
        // The two cover-stack backgrounds are recoloured without a null check, so the header
        // layout must give them GradientDrawable backgrounds.
        GradientDrawable background = (GradientDrawable) coverTop1.getBackground();
        background.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_14ffffff));
        background = (GradientDrawable) coverTop2.getBackground();
        background.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_1effffff));

        background = (GradientDrawable) downloadingStatusLayout.getBackground();
        if (background == null) {
            background = new GradientDrawable();
        }
        // 1.5 × 4dp gives a 6dp corner radius for the download badge, and 2 × 4dp below gives 8dp
        // for the local-music card.
        background.setCornerRadius(cornerRadiusDp * 1.5f);
        background.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_4Dffffff));
        downloadingStatusLayout.setBackground(background);

        background = (GradientDrawable) localMusicLayout.getBackground();
        if (background == null) {
            background = new GradientDrawable();
        }
        background.setCornerRadius(cornerRadiusDp * 2);
        background.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_33ffffff));
        localMusicLayout.setBackground(background);
    }

    private void setupTabNavigator() {
        tabNavigator = new CommonNavigator(mainActivity);
        // Adjust mode makes the titles share the navigator's width, and titleResIds.length decides
        // how many titles there are.
        tabNavigator.setAdjustMode(true);
        tabNavigator.setAdapter(new PagerAdapterBase() {
            @Override
            public int getCount() {
                return titleResIds.length;
            }

            @Override
            public IndicatorView createHeaderView(Context context) {
                return null;
            }

            @Override
            public TitleView createItemView(Context context, int index) {
                BadgePagerTitleView pagerTitleView = new BadgePagerTitleView(context);
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context, false);
                colorTransitionPagerTitleView.setPadding(0, 0, 0, 0);
                // The font style code 5 is passed through to NunitoFonts unchanged.
                NunitoFonts.applyTypeface(colorTransitionPagerTitleView, 5);
                colorTransitionPagerTitleView.setText(titleResIds[index]);
                colorTransitionPagerTitleView.setTextSize(16f);
                colorTransitionPagerTitleView.setNormalColor(SkinAttribute.textColor3);
                colorTransitionPagerTitleView.setSelectedColor(Color.WHITE);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tab that is already shown does nothing and is not reported.
                        // Only a real page change sends the click event.
                        if (entryPager.getCurrentItem() != index) {
                            entryPager.setCurrentItem(index);
                            // EVL 点击上报:
                            // LIB_TAB_FavouriteMusic_CLICK / LIB_TAB_FavouritePodcasts_CLICK
                            EvlTracker.getInstance().reportClick(String.format("LIB_TAB_%s_CLICK",
                                    index == 0 ? "FavouriteMusic" : "FavouritePodcasts"));
                        }
                    }
                });
                pagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView);
                ImageView badgeView = new ImageView(context);
                badgeView.setImageResource(R.drawable.red_dot_6dp);
                // entryPager must already be set, because each title reads the current page when
                // it is created. That is why setupTabNavigator runs after onViewCreated has looked
                // up the pager.
                badgeView.setVisibility((index == entryPager.getCurrentItem() || !LibraryTabHeads.hasDotInTab(index)) ? View.GONE : View.VISIBLE);
                pagerTitleView.setBadgeView(badgeView);
                pagerTitleView.setXBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_RIGHT, 0));
                pagerTitleView.setYBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_TOP, 0));
                // Auto-cancel is off, so tapping a title does not clear its dot. Only updateBadges
                // hides it, once the page settles.
                pagerTitleView.setAutoCancelBadge(false);
                return pagerTitleView;
            }
        });
        tabIndicator.setNavigator(tabNavigator);
    }

    private void registerListeners() {
        // The fragment itself is the click handler for these five header views, and onClick tells
        // them apart by view id.
        noSongDiscoverText.setOnClickListener(this);
        localPlayButton.setOnClickListener(this);
        localMusicTitleLayout.setOnClickListener(this);
        downloadingStatusLayout.setOnClickListener(this);
        localMusicLayout.setOnClickListener(this);

        // A display-mode change only affects rows for local files. The preview is redrawn only
        // when at least one of its items is local, and an empty preview is never redrawn.
        LiveEventBus.get("local_music_display_files_type", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                boolean isOther = false;
                for (MusicFile musicFile : localMusicAdapter.getData()) {
                    if (musicFile.isLocal()) {
                        isOther = true;
                        break;
                    }
                }
                if (isOther) {
                    localMusicAdapter.notifyDataSetChanged();
                }
            }
        });

        // A cache change can add or remove files and change the queue, so both the preview and the
        // download counter are refreshed.
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observe(this, new Observer<PlaybackStats>() {
            @Override
            public void onChanged(PlaybackStats playbackStats) {
                loadLocalMusic();
                updateDownloadStatus();
            }
        });

        // Register a broadcast receiver to listen for MEDIA_SCANNER_FINISHED action
        mediaScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadLocalMusic();
            }
        };
        // Media-scanner-finished broadcasts carry a file URI. An intent filter without a data
        // scheme would not match intents that carry data, so the file scheme is added.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        // Registered on the host activity, not on the fragment. onDestroy unregisters it from the
        // same activity.
        mainActivity.registerReceiver(mediaScanReceiver, filter, Context.RECEIVER_EXPORTED);

    }

    /**
     * Runs on the background scheduler. Emits at most the first 3 files; an empty list is passed on
     * unchanged and a null one as an empty list, as RxJava takes no null item. subList returns a
     * view over the list from DownloadCacheManager, not a copy.
     */
    private static void emitLocalMusic(ObservableEmitter<List<MusicFile>> emitter) throws Exception {
        // The status string "All" is passed to DownloadCacheManager as it stands, and the play
        // button below uses the same query.
        List<MusicFile> musicFiles = DownloadCacheManager.getInstance().getMusicByStatus2("All");
        if (musicFiles != null && musicFiles.size() > 0) {
            // Keep only the first 3 entries
            musicFiles = musicFiles.subList(0, Math.min(3, musicFiles.size()));
        }

        emitter.onNext(musicFiles != null ? musicFiles : new ArrayList<>());
        emitter.onComplete();
    }

    private void onLocalMusicLoaded(List musicFiles) throws Exception {
        // The adapter gets the new list before the empty and filled states are switched, so an
        // empty result also clears the old rows.
        localMusicAdapter.setList(musicFiles);
        MusicFile first = null;
        if (musicFiles != null && !musicFiles.isEmpty()) {
            localMusicContainer.setVisibility(View.VISIBLE);
            noSongTipText.setVisibility(View.GONE);
            noSongDiscoverText.setVisibility(View.GONE);
            first = (MusicFile) musicFiles.get(0);

            // The first file's cover is loaded with the "_120_120." size suffix, with the default
            // local-music icon shown while it loads or if it fails.
            ImageLoader.loadImageWithResource(firstCoverImage, CoverCache.getMusicCover(first, "_120_120."), R.drawable.icon_library_local_music_default, 0);
        } else {
            localMusicContainer.setVisibility(View.GONE);
            noSongTipText.setVisibility(View.VISIBLE);
            noSongDiscoverText.setVisibility(View.VISIBLE);
        }

        // An empty list removes the gradient, because setTopBackground(0) clears it. A local first
        // file uses the fixed default colour. Otherwise the cover's own colour is used, falling
        // back to that default.
        if (first == null) {
            setTopBackground(0);
        } else if (first.isLocal()) {
            setTopBackground(localMusicDefaultBgColor);
        } else {
            setTopBackground(first.getCoverColor(localMusicDefaultBgColor));
        }

        // Each completed load, including the first one from onViewCreated, asks the activity to
        // register its permission callback.
        mainActivity.registerPermissionCallback();
    }

    private void refreshAdapters() {
        if (pagerAdapter != null) {
            // Rebinding the pager pages lets their entries pick up new dot and data state, and
            // then the tab dots are recomputed for the current page.
            pagerAdapter.notifyDataSetChanged();
        }
        if (entryPager != null) {
            updateBadges(entryPager.getCurrentItem());
        }
    }

    private void requestAd() {
        // The previous ad's attach listener and display request are released before a new request
        // starts, so only one loader is held at a time.
        if (adVideoPlayer != null && attachStateListener != null) {
            adVideoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            attachStateListener = null;
        }
        AdcManager.getInstance().releaseDisplay(adLoader);
        // The listener holds this fragment through a WeakReference, so a slow ad request does not
        // keep a destroyed fragment in memory.
        adLoader = AdcManager.getInstance().startDisplayDefault("lite-library", new AdLoadListener(this));
    }

    private void refreshSkin() {
        refreshTabColors();
        // && binds tighter than ||. Backgrounds are redrawn when a non-empty cachedUserId differs
        // from the theme name, or whenever the skin colour has changed. For example, a colour
        // change alone is enough even when cachedUserId is empty.
        if (!TextUtils.isEmpty(cachedUserId) && !cachedUserId.equals(SkinManager.getInstance().getThemeName()) || cachedSkinColor != SkinAttribute.imgColor2) {
            cachedSkinColor = SkinAttribute.imgColor2;
            cachedUserId = SkinManager.getInstance().getThemeName();
            ((LibraryHomeAdapter) rcvLibraryHome.getAdapter()).getHeaderLayout();
            updateLocalMusicBackgrounds();
            updateScrollTitleBackground();
            pagerAdapter.notifyDataSetChanged();
        }

        // The list's top padding comes from the app style. Theme type 2 sets it to zero.
        int paddingTop = MusicApplication.getInstance().getAppStyle();
        if (SkinManager.getInstance().getThemeType() == 2) {
            paddingTop = 0;
        }
        rcvLibraryHome.setPadding(0, paddingTop, 0, 0);
    }

    private void setTopBackground(int baseColor) {
        // A call with the colour already cached returns early and does no work.
        if (cachedBgColor == baseColor) {
            return;
        }

        // Zero means no background. It removes the drawable and leaves cachedBgColor unchanged.
        if (baseColor == 0) {
            vTop.setBackground(null);
            return;
        }
        // The colour's alpha is scaled by 0.5, and the scaled value is what gets cached. For
        // example, an opaque colour with alpha 255 becomes alpha 127 or 128, depending on how the
        // scaling rounds.
        baseColor = ColorGradient.withScaledAlpha(0.5f, baseColor);
        // The gradient drawable is loaded fresh each time, then set to run from the tinted colour
        // to transparent.
        GradientDrawable topBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.music_home_top_bg);
        topBackground.setColors(new int[]{baseColor, Color.TRANSPARENT});
        vTop.setBackground(topBackground);
        cachedBgColor = baseColor;
    }

    private void updateTopAlpha(RecyclerView recyclerView) {
        // With no gradient set there is nothing to fade, so the alpha is left as it is.
        if (vTop.getBackground() == null) {
            return;
        }
        // The gradient fades fully over 50dp of scrolling. At a density of 3, fullMetric is 150px,
        // so an offset of 75px gives alpha 0.5. Any offset of 150px or more is clamped to 0 below.
        // The int offset is divided by a float, so the result is not truncated.
        float fullMetric = DensityUtils.dpToPx(getActivity(), 50);

        // 顶部布局随滚动变化
        float alpha = 1 - recyclerView.computeVerticalScrollOffset() / fullMetric;
        if (alpha < 0) {
            alpha = 0;
        }
        vTop.setAlpha(alpha);

    }

    private void attachVideoListeners() {
        if (adVideoPlayer != null) {
            // The listener is kept in attachStateListener so that releaseAds and requestAd can
            // remove it later.
            adVideoPlayer.addOnAttachStateChangeListener(attachStateListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Jzvd jzvd = adVideoPlayer;
                    if (jzvd != null) {
                        cn.jzvd.JZDataSource dataSource = jzvd.jzDataSource;
                        // Work happens only when the player's data source still holds its current
                        // URL. The resume step is skipped when screen is 1.
                        if (dataSource != null && dataSource.containsTheUrl(dataSource.getCurrentUrl())) {
                            if (adVideoPlayer.screen != 1) {
                                if (adView != null) {
                                    // Before resuming, the ad data is refreshed from the current
                                    // ad view, so the resume call gets the latest ad.
                                    adData = adView.getBpAdData();
                                }
                                AdUtils.resumeAdVideo(adVideoPlayer, videoVoiceButton, true, adData);
                            }
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Jzvd jzvd = adVideoPlayer;
                    if (jzvd != null) {
                        cn.jzvd.JZDataSource dataSource = jzvd.jzDataSource;
                        // On detach, the player is reset unless screen is 1, so an ad scrolled out
                        // of view stops playing.
                        if (dataSource != null && dataSource.containsTheUrl(dataSource.getCurrentUrl())) {
                            BPJZVideoPlayer player = adVideoPlayer;
                            if (player.screen != 1) {
                                AdUtils.resetAdPlayer(player);
                            }
                        }
                    }
                }
            });
        }
    }

    private void setAdView(AdView view) {
        // Old content is always removed first. A null view hides the slot and releases the whole
        // ad, and a non-null view is shown in its place.
        adLayout.removeAllViews();
        if (view == null) {
            adLayout.setVisibility(View.GONE);
            releaseAds();
            adView = null;
        } else {
            adLayout.addView(view);
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    private void trackTabVisit(int position) {
        // Any position other than 0 is reported as the podcasts tab, so position 1 sends
        // LIB_TAB_FavouritePodcasts_VISIT.
        String tabTag = position == 0 ? "FavouriteMusic" : "FavouritePodcasts";
        EvlTracker.getInstance().reportVisit(String.format("LIB_TAB_%s_VISIT", tabTag));
    }

    private void updateDownloadStatus() {
        int queueSize = DownloadManager.getInstance().getQueueSize();
        // An empty queue always hides the counter. A non-empty queue shows its size, but only
        // while at least one local music file exists. For example, a queue of 2 with no local
        // files stays hidden.
        if (queueSize == 0) {
            downloadingStatusLayout.setVisibility(View.GONE);
            return;
        }
        downloadStatusText.setText(String.valueOf(queueSize));
        downloadingStatusLayout.setVisibility(DownloadCacheManager.getInstance().getLocalMusicCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag only decides whether the pager pages and tab dots are refreshed. Nothing is
     * scrolled here.
     */
    public void refreshData(boolean refreshToTop) {
        loadLocalMusic();
        updateDownloadStatus();
        if (refreshToTop) {
            refreshAdapters();
        }
    }

    public void refreshAll() {
        updateDownloadStatus();
        refreshAdapters();
    }

    public void refreshLists() {
        refreshAdapters();
    }

    public void refreshDownloadStatus() {
        updateDownloadStatus();
    }

    public BPJZVideoPlayer getVideoPlayer() {
        return adVideoPlayer;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before onActivityCreated, so entryPager is already set when the
        // callback is registered.
        entryPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws. Every later step relies on
        // mainActivity being set here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_downloading_status:
                ActivityLauncher.startActivity(mainActivity, DownloadQueueActivity.class);
                break;
            case R.id.fl_local_music_title:
            case R.id.fl_local_music:
                // EVL 点击上报: LIB_LOCAL_CLICK
                EvlTracker.getInstance().reportClick("LIB_LOCAL_CLICK");
                LibraryLocalMusicNewActivity.start(mainActivity, 0);
                // Opening local music from the title or the card sends the same click event and
                // interstitial trigger 4.
                InterstitialAdManager.getInstance().triggerInterstitial(4);
                break;
            case R.id.iv_local_play:
                // EVL 点击上报: LIB_LOCALEX_BUT_PLAY_CLICK
                EvlTracker.getInstance().reportClick("LIB_LOCALEX_BUT_PLAY_CLICK");
                // The play button queues the full "All" list, not just the three shown in the
                // preview.
                List<MusicFile> musicFiles = DownloadCacheManager.getInstance().getMusicByStatus2("All");
                PlayCheckerTempBean playCheckerTempBean = PalmMusicPlayer.getInstance().checkAndPlayList(musicFiles, 1, null, new SourceEvtData("Lib_Local_Directly", null));
                int result = playCheckerTempBean.getResult();
                if (result == 0) {
                    PalmMusicPlayer.openPlayerScreen(mainActivity, playCheckerTempBean);
                } else if (result == -1) {
                    ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                }
                InterstitialAdManager.getInstance().triggerInterstitialDefault();
                break;
            case R.id.tv_no_song_discover:
                // The discover link does not open a screen itself. It posts 0 on the
                // Jump_to_the_home_key bus channel.
                LiveEventBus.get("Jump_to_the_home_key").post(0);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation. The first inflation binds ButterKnife
        // and records the skin colour and theme name for refreshSkin.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_library_home, container, false);
            ButterKnife.bind(this, rootView);
            cachedSkinColor = SkinAttribute.imgColor2;
            cachedUserId = SkinManager.getInstance().getThemeName();
        } else {
            // A reused root may still sit in its old container, and a view can have only one
            // parent. It is detached before being returned, or adding it again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localMusicAdapter != null) {
            localMusicAdapter.unRegisterReceiver();
        }

        if (mediaScanReceiver != null) {
            // Unregister the media scan broadcast receiver
            try {
                mainActivity.unregisterReceiver(mediaScanReceiver);
                mediaScanReceiver = null;
            } catch (Exception e) {
            }
        }

        if (rcvLibraryHome != null) {
            rcvLibraryHome.clearOnScrollListeners();
        }

        if (entryPager != null) {
            entryPager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }

        // Ad resources are released before the pending local-music load is disposed.
        releaseAds();

        try {
            if (loadDisposable != null && !loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The clicked item's name string id chooses the destination screen and the tab index that
        // is reported and opened.
        LibHead head = (LibHead) adapter.getData().get(position);
        if (head == null) return;
        switch (head.getNameId()) {
            case R.string.downloads:
                LibraryTabHeads.reportPodcastTabClick(1);
                LibraryFavouritePodcastActivity.launch(mainActivity, 1);
                break;
            case R.string.library_title_favourite_albums:
                LibraryTabHeads.reportFavouriteTabClick(3);
                LibraryFavouriteMusicActivity.start(mainActivity, 3);
                break;
            case R.string.library_title_favourite_playlists:
                LibraryTabHeads.reportFavouriteTabClick(1);
                LibraryFavouriteMusicActivity.start(mainActivity, 1);
                break;
            case R.string.library_title_favourite_songs:
                LibraryTabHeads.reportFavouriteTabClick(0);
                LibraryFavouriteMusicActivity.start(mainActivity, 0);
                break;
            case R.string.library_title_favourite_videos:
                LibraryTabHeads.reportFavouriteTabClick(4);
                LibraryFavouriteMusicActivity.start(mainActivity, 4);
                break;
            case R.string.library_title_followed_artists:
                LibraryTabHeads.reportFavouriteTabClick(5);
                // Followed artists needs a signed-in user. Without one, a login dialog is shown
                // with source 2 and the screen is not opened.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(mainActivity, 2);
                    break;
                }
                FollowMoreActivity.start(mainActivity, "following", null, true);
                break;
            case R.string.library_title_my_playlists:
                LibraryTabHeads.reportFavouriteTabClick(2);
                LibraryFavouriteMusicActivity.start(mainActivity, 2);
                break;
            case R.string.library_title_updates:
                LibraryTabHeads.reportPodcastTabClick(0);
                LibraryFavouritePodcastActivity.launch(mainActivity, 0);
                break;
            case R.string.tab_favourite_episodes:
                LibraryTabHeads.reportPodcastTabClick(3);
                LibraryFavouritePodcastActivity.launch(mainActivity, 3);
                break;
            case R.string.tab_podcasts_followed:
                LibraryTabHeads.reportPodcastTabClick(2);
                LibraryFavouritePodcastActivity.launch(mainActivity, 2);
                break;
        }

        // The four podcast entries trigger interstitial 6, and every other entry triggers 5. An id
        // matching no case above still triggers 5 and still runs the dot cleanup below.
        if (head.getNameId() == R.string.library_title_updates ||
                head.getNameId() == R.string.downloads ||
                head.getNameId() == R.string.tab_podcasts_followed ||
                head.getNameId() == R.string.tab_favourite_episodes) {
            InterstitialAdManager.getInstance().triggerInterstitial(6);
        } else {
            InterstitialAdManager.getInstance().triggerInterstitial(5);
        }

        // A dot is cleared once per entry. The row's dot view is hidden at once, and the
        // activity's library dot is recomputed from all tabs.
        if (head.isShowDot()) {
            head.setShowDot(false);
            ((ImageView) adapter.getViewByPosition(position, R.id.iv_red_dot)).setVisibility(View.GONE);
            mainActivity.setLibraryDot(LibraryTabHeads.hasAnyDot());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Created with the fragment and shared with onActivityCreated and onDestroy. onDestroy
     * unregisters it and sets it to null.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            tabIndicator.onPageScrollStateChanged(state);
            // Dots and visit tracking update only when scrolling settles, not on every
            // intermediate page.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                int currentPage = entryPager.getCurrentItem();
                updateBadges(currentPage);
                trackTabVisit(currentPage);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            //偏移滑动文字背景
            if (AppUtils2.isRtl(mainActivity)) {
                // The title background follows the swipe. With pageWidth 498 and a swipe halfway
                // from page 0, LTR calls scrollTo(-249, 0), which moves the background right,
                // while RTL uses +249.
                scrollTitleLayout.scrollTo(position * pageWidth + Math.round(positionOffset * pageWidth), 0);
            } else {
                scrollTitleLayout.scrollTo(-position * pageWidth - Math.round(positionOffset * pageWidth), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            tabIndicator.onPageSelected(position);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The main list uses an empty-item adapter, and all visible content sits in its header.
        rcvLibraryHome.setLayoutManager(new LinearLayoutManager(view.getContext()));
        BaseQuickAdapter<Integer, BaseViewHolderEx> adapter = new LibraryHomeAdapter(R.layout.item_library_home_empty);
        rcvLibraryHome.setAdapter(adapter);
        headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.header_library_home_new, null);
        cornerRadiusDp = DensityUtils.dpToPx(view.getContext(), 4);
        topBarHeightDp = DensityUtils.dpToPx(view.getContext(), 58);
        // Two tabs share the screen width minus 28dp. At 1080px wide and a density of 3, that
        // gives (1080 - 84) / 2 = 498px per tab.
        pageWidth = (AppUtils2.getScreenWidth() - DensityUtils.dpToPx(getContext(), 28)) / 2;
        localMusicTitleLayout = headerView.findViewById(R.id.fl_local_music_title);
        localMusicLayout = headerView.findViewById(R.id.fl_local_music);
        coverTop1 = headerView.findViewById(R.id.v_cover_top_1);
        coverTop2 = headerView.findViewById(R.id.v_cover_top_2);
        localMusicContainer = headerView.findViewById(R.id.rl_local_music);
        noSongTipText = headerView.findViewById(R.id.tv_no_song_tip);
        noSongDiscoverText = headerView.findViewById(R.id.tv_no_song_discover);
        localPlayButton = headerView.findViewById(R.id.iv_local_play);
        downloadingStatusLayout = headerView.findViewById(R.id.fl_downloading_status);
        downloadStatusText = headerView.findViewById(R.id.tv_download_status);
        localMusicRecycler = headerView.findViewById(R.id.rcv_local_music);
        firstCoverImage = headerView.findViewById(R.id.riv_first_cover);
        adLayout = headerView.findViewById(R.id.ad_layout);
        scrollTitleLayout = headerView.findViewById(R.id.fl_scroll_title);
        scrollTitleView = headerView.findViewById(R.id.v_scroll_title);
        FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) scrollTitleView.getLayoutParams();
        // The sliding background is resized to exactly one tab slot. The LayoutParams object is
        // changed in place.
        scrollLayoutParams.width = pageWidth;

        tabIndicator = headerView.findViewById(R.id.mi_pager_tabs);
        entryPager = headerView.findViewById(R.id.vp_business_entrance);
        pagerAdapter = new LibHeadPagerAdapter(this);
        entryPager.setAdapter(pagerAdapter);
        adapter.addHeaderView(headerView);
        localMusicRecycler.setLayoutManager(new LinearLayoutManager(mainActivity));
        // The adapter must be created before registerListeners, because the display-type observer
        // reads its data.
        localMusicRecycler.setAdapter(localMusicAdapter = new LibraryHomeMusicAdapter());
        localMusicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping a preview row acts like tapping the card, so it reaches the same onClick
                // branch.
                localMusicLayout.performClick();
            }
        });

        // The backgrounds are styled before the first load, so the card shapes exist before data
        // arrives.
        updateScrollTitleBackground();
        updateLocalMusicBackgrounds();
        loadLocalMusic();
        updateDownloadStatus();
        resetToFirstTab(false);

        rcvLibraryHome.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll callbacks are skipped once the activity context is destroyed, so the
                // alpha is not changed on a dead screen.
                if (!ImageLoader.isContextDestroyed(mainActivity)) {
                    updateTopAlpha(recyclerView);
                }
            }
        });

        // The navigator is built after the pager exists and its current item is set, because the
        // title views read entryPager.
        setupTabNavigator();
        registerListeners();
        observeVideoExitFullscreen();
        // The first tab's visit is reported once here, because no settle event fires for the
        // initial page.
        trackTabVisit(0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    public void releaseAdPresenter() {
        // Exposure tracking resumes only when the ad slot is visible, holds a view and has a
        // tracker.
        if (adLayout.getVisibility() == View.VISIBLE && adLayout.getChildCount() != 0 && adPresenter != null) {
            ExposureTracker.resume(adPresenter);
        }
    }

    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
        if (noSongDiscoverText != null) {
            noSongDiscoverText.setTextColor(SkinAttribute.bgColor5);
        }
    }

    public void syncAdVideo(boolean muted) {
        if (adView != null) {
            // The player is fetched again from the ad view. Mute is applied only while that player
            // is playing.
            adVideoPlayer = adView.getVideoPlayer();
            if (adVideoPlayer != null && adVideoPlayer.isPlaying()) {
                adView.setVideoMute(muted);
                adView.setVideoVoiceBtStatus();
                AdUtils.setMute(adVideoPlayer, muted);
            }
        }
    }

    public void resetToFirstTab(boolean needSmooth) {
        // The page changes only when it differs from 0. setCurrentItem(int) in ViewPager2 animates
        // the change.
        if (entryPager.getCurrentItem() != 0) {
            entryPager.setCurrentItem(0);
        }
    }

    @Override
    public void setTrackActive(boolean isActive) {
        // Calls are ignored once the activity is destroyed, or when the activity reports another
        // fragment as current.
        if (ImageLoader.isContextDestroyed(mainActivity)) {
            return;
        }
        if (mainActivity.getCurrentFragment() != null && this != mainActivity.getCurrentFragment()) {
            return;
        }
        super.setTrackActive(isActive);
        // With true, the ad is paused, its video reset, its web view told 0 and exposure paused.
        // All videos are released unless the anchor ad is playing. With false, the ad resumes, the
        // skin is rechecked and a new ad is requested, unless the "lite-library" slot is blocked,
        // in which case the slot is cleared.
        if (isActive) {
            AdPlaybackUtil.pause(nativeAd);
            AdUtils.resetAdPlayer(adVideoPlayer);
            if (adView != null && adView.getBpWebView() != null) {
                adView.getBpWebView().adVisibleChange(0);
            }
            ExposureTracker.pause(adPresenter);

            if (adVideoPlayer != null && !AnchorAdController.getInstance().isVideoPlaying(mainActivity)) {
                Jzvd.releaseAllVideos();
            }
        } else {
            AdPlaybackUtil.resume(nativeAd);
            refreshSkin();
            if (AdcManager.getInstance().isVipBlocked("lite-library")) {
                setAdView(null);
            } else {
                ExposureTracker.resume(adPresenter);
                requestAd();
            }
        }
    }

    /**
     * Static so that it holds no strong reference to the fragment. Each callback re-reads the weak
     * reference and gives up once the fragment is gone or no longer added.
     */
    private static class AdLoadListener implements AdRequestListener, View.OnClickListener {

        public WeakReference<LibraryHomeFragment> fragmentRef;

        public AdLoadListener(LibraryHomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private void removeAdView() {
            LibraryHomeFragment homeFragment = fragmentRef.get();
            if (homeFragment == null || !homeFragment.isAdded()) {
                return;
            }
            homeFragment.setAdView(null);
        }

        @Override
        public void onRequestFailed() {
            removeAdView();
        }

        @Override
        public void onAdLoaded(AdResult result) {
            LibraryHomeFragment homeFragment = fragmentRef.get();
            if (homeFragment == null || !homeFragment.isAdded()) {
                return;
            }
            // The previous native ad is released before its field is overwritten, so replacing an
            // ad does not leave it held.
            AdcManager.getInstance().releaseProcess(homeFragment.nativeAd);
            homeFragment.nativeAd = result.getAdapter();
            result.getAdapter().showWithTag(homeFragment.mainActivity, "lite-library");
            homeFragment.adView = result.getAdapter().getView();
            if (homeFragment.adView != null) {
                homeFragment.adVideoPlayer = homeFragment.adView.getVideoPlayer();
                homeFragment.videoVoiceButton = homeFragment.adView.getVideoVoiceBt();
                homeFragment.attachVideoListeners();
                // This listener also handles the close button. Closing reports the event and then
                // empties the slot.
                homeFragment.adView.setCloseListener(this);
                View closeView = homeFragment.adView.getCloseView();
                if (closeView != null) {
                    closeView.setOnClickListener(this);
                }
            }
            homeFragment.setAdView(homeFragment.adView);
            // Exposure tracking restarts for the new result. It starts paused when the activity
            // says popups should be skipped.
            ExposureTracker.stop(homeFragment.adPresenter);
            homeFragment.adPresenter = ExposureTracker.startForAd(result);
            if (homeFragment.mainActivity.shouldSkipPopups()) {
                ExposureTracker.pause(homeFragment.adPresenter);
            }
        }

        @Override
        public void onClick(View v) {
            LibraryHomeFragment homeFragment = fragmentRef.get();
            if (homeFragment == null || !homeFragment.isAdded()) {
                return;
            }
            AdEventReporter.onAdViewClosed(homeFragment.adView, homeFragment.nativeAd);
            removeAdView();
        }
    }
}
