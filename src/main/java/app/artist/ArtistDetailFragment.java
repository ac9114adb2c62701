/*
 * Shows one artist's detail page: a collapsing header, a follow button and a tab strip whose pages
 * are child fragments built from a PeopleInfoBean. The host calls setPeopleInfo, setInitialTab and
 * setSource before the view exists, because onCreateView runs bindViews once and bindViews reads
 * that state to draw the header and build the tabs. Header, tabs and follow button all read the
 * shared peopleInfo, artistInfo and user fields. These are refreshed when LiveEventBus brings a
 * follow change or an artist update, and are fetched again from the API after a login. Scrolling
 * the app bar cross-fades the expanded header into the toolbar title, and swiping the pager drives
 * the indicator, tracking events and each child's onPageShow.
 */
package app.artist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.CollapsingToolbarLayoutRound;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Artist;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.User;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.follow.FollowMoreActivity;
import com.obrerel.ui.home.VerifyInfoActivity;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ImageBlurUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import playback.stats.OperationResult;
import app.image.ImageLoader;
import io.reactivex.disposables.Disposable;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.share.ShareDialogs;
import skin.ColorGradient;
import skin.SkinManager;
import app.evl.tracking.EvlTracker;
import promo.config.VipIconUtils;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

/**
 * Handles every header click itself through onClick. The same fields serve whichever of the two
 * header variants is visible.
 */
public class ArtistDetailFragment extends BaseAdFragment implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayoutRound collapsingToolbar;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private TextView titleText;
    private List<String> tabTitles;
    private View coverStartBg;
    private View coverCenterBg;
    private RelativeLayout artistInfoLayout;
    private ImageView artistCover;
    private ImageView artistCoverBg;
    private TextView artistName;
    private ImageView vipType;
    private ImageView vipSubscribe;
    private TextView followersSize;

    private TextView playCountText;
    private ImageView playCountIcon;

    private ImageView btnBack;
    private ImageView shareButton;
    private ImageView ivComment;

    private View backBg;
    private View shareBg;
    private View moreBgView;

    private RippleView followButton;
    private TextView followText;
    private ProgressBar followProgress;
    private RelativeLayout artistHeaderLayout;
    private View followCoverHead;
    private View topCoverBg;

    private ArtistSongsFragment songsFragment;
    private ArtistReleaseFragment releasesFragment;
    private ArtistPlaylistFragment playlistsFragment;
    private ArtistMoreFragment moreFragment;

    /**
     * Source model for the page; refreshArtistViews copies artistInfo and user out of it on every
     * refresh, so later changes must be written here to survive a refresh.
     */
    private PeopleInfoBean peopleInfo;
    private ArtistInfo artistInfo;
    private User user;
    /**
     * Cached artist sex code, used to pick the avatar placeholder; loadAvatar fills it only when
     * empty, while applyHeaderColors overwrites it whenever a user is present.
     */
    private String sex;
    /**
     * Lazily loaded on the first render in the following state and reused by later renders.
     */
    private Drawable followingBg;
    /**
     * Lazily loaded and then recoloured in place on each not-following render, so both header
     * variants share one mutated drawable.
     */
    private GradientDrawable followBg;
    private BaseActivity activity;
    private View rootView;

    // 无头部布局相关控件
    private View noHeaderBg;
    private RelativeLayout noHeaderLayout;
    private RelativeLayout noHeaderInfoLayout;
    private TextView noHeaderName;
    private ImageView noHeaderVipType;
    private ImageView noHeaderVipSubscribe;
    private ImageView noHeaderPlayCountIcon;
    private TextView noHeaderPlayCountText;
    private TextView noHeaderFollowersSize;
    private RippleView noHeaderFollowButton;
    private TextView noHeaderFollowText;
    private ProgressBar noHeaderFollowProgress;
    private View followCoverNoHead;

    // 标记是否有头部，true有头部，false无头部
    private boolean hasHeader = true;

    /**
     * Non-null once the tab strip has been built at least once; setupTabNavigator uses this to
     * bind the pager to the indicator only on the first build.
     */
    private CommonNavigator commonNavigator;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Index-aligned with tabTitles: position i in the pager, in the tab strip and in both lists is
     * the same tab.
     */
    private List<TrackedFragment> fragments;
    private String source;
    private int initialTab = 0; // 记录要显示的页面

    /**
     * The page tracked as visible; it starts as the initial tab and is replaced in onPageSelected.
     */
    private TrackedFragment currentFragment;
    /**
     * Header collapse progress from 0 (fully expanded) to 1 (collapsed to the toolbar), recomputed
     * on each app bar offset change.
     */
    private float scrollRatio;

    // 设置初始页面
    public void setInitialTab(int tabIndex) {
        // Must be set before onCreateView, since both the pager position and the songs/releases
        // pending-load flags read it during bindViews. The index counts only the tabs that are
        // actually built, so with no songs, 0 selects Releases.
        this.initialTab = tabIndex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The call order matters: observers are registered first, the header is drawn from peopleInfo,
     * and the fragment and title lists are built before the pager and tab strip that read them.
     * Listeners are attached last, once every view they touch is bound.
     */
    private void bindViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar_layout);
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);

        toolbar = rootView.findViewById(R.id.toolbar);
        // Clears the toolbar's own title; titleText carries the name instead and fades in with
        // scrollRatio.
        toolbar.setTitle("");

        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        viewPager = rootView.findViewById(R.id.fragment_pager);

        titleText = rootView.findViewById(R.id.title_text);
        coverStartBg = rootView.findViewById(R.id.cover_start_bg);
        coverCenterBg = rootView.findViewById(R.id.cover_center_bg);

        // 有头部布局控件绑定
        artistInfoLayout = rootView.findViewById(R.id.artist_info_layout);
        artistCover = rootView.findViewById(R.id.artist_cover);
        artistCoverBg = rootView.findViewById(R.id.artist_cover_bg);
        artistName = rootView.findViewById(R.id.artist_name);
        vipType = rootView.findViewById(R.id.vip_type);
        vipSubscribe = rootView.findViewById(R.id.vip_subscribe);
        playCountIcon = rootView.findViewById(R.id.play_count_iv);
        playCountText = rootView.findViewById(R.id.play_count_tv);
        followersSize = rootView.findViewById(R.id.followers_size);
        btnBack = rootView.findViewById(R.id.btn_back);
        shareButton = rootView.findViewById(R.id.bt_share);
        ivComment = rootView.findViewById(R.id.iv_comment);

        backBg = rootView.findViewById(R.id.back_bg);
        shareBg = rootView.findViewById(R.id.share_bg);
        moreBgView = rootView.findViewById(R.id.more_bg);

        followButton = rootView.findViewById(R.id.follow);
        followText = rootView.findViewById(R.id.txtFollow);
        followProgress = rootView.findViewById(R.id.progressFollow);

        artistHeaderLayout = rootView.findViewById(R.id.artist_header_layout);
        followCoverHead = rootView.findViewById(R.id.follow_cover_head);
        topCoverBg = rootView.findViewById(R.id.top_cover_bg);

        // 无头部布局控件绑定
        noHeaderBg = rootView.findViewById(R.id.artist_no_header_bg);
        noHeaderLayout = rootView.findViewById(R.id.artist_no_header_layout);
        noHeaderInfoLayout = rootView.findViewById(R.id.artist_no_header_info_layout);
        noHeaderName = rootView.findViewById(R.id.artist_no_header_name);
        noHeaderVipType = rootView.findViewById(R.id.vip_no_header_type);
        noHeaderVipSubscribe = rootView.findViewById(R.id.vip_no_header_subscribe);
        noHeaderPlayCountIcon = rootView.findViewById(R.id.play_count_no_header_iv);
        noHeaderPlayCountText = rootView.findViewById(R.id.play_count_no_header_tv);
        noHeaderFollowersSize = rootView.findViewById(R.id.followers_no_header_size);
        noHeaderFollowButton = rootView.findViewById(R.id.follow_no_header);
        noHeaderFollowText = rootView.findViewById(R.id.txtFollow_no_header);
        noHeaderFollowProgress = rootView.findViewById(R.id.progressFollow_no_header);
        followCoverNoHead = rootView.findViewById(R.id.follow_cover_no_head);

        // Registered before the first render so that follow changes posted from here on re-render
        // the header.
        observeFollowState();
        refreshArtistViews();

        // 初始化Fragments
        initFragments();

        setupViewPager();
        setupTabNavigator();

        setupListeners();
    }
    /**
     * Binds the fragment list to the pager and opens it on initialTab.
     */
    private void setupViewPager() {
        // 设置ViewPager
        TabFragmentPagerAdapter pagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialTab);
        // There are at most four tabs (songs, releases, playlists, more), so a limit of 4 keeps
        // every page alive and none is recreated when swiping.
        viewPager.setOffscreenPageLimit(4);
        // fragments.get throws when initialTab is outside the built tabs, for example 2 when only
        // two tabs exist; the exception is swallowed and currentFragment is left as it was.
        try {
            currentFragment = fragments.get(initialTab);
        } catch (Exception e) {
        }
        // Stops the collapsing layout from drawing its own title over the custom one.
        collapsingToolbar.setTitleEnabled(false);
    }

    private void observeFollowState() {
        // Observing with this fragment as the lifecycle owner ties delivery to its lifecycle; each
        // event just triggers a full header refresh.
        LiveEventBus.get("operation_profile_follow_or_not", OperationResult.class)
                .observe(this, this::onFollowStateChanged);
    }

    // 初始化Fragments
    private void initFragments() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // With no peopleInfo both lists stay empty, so even the always-present More tab is not
        // created and the pager and tab strip have no pages.
        if (peopleInfo == null) {
            return;
        }

        // Songs (Musics) - lib_songs
        List<Music> musics = peopleInfo.getMusics();
        if (musics != null && musics.size() > 0) {
            tabTitles.add(getResources().getString(R.string.lib_songs));
            songsFragment = new ArtistSongsFragment();
            songsFragment.setArtistInfo(artistInfo);
            songsFragment.setUser(user);
            // 如果初始页面是songs，则设置PendingReload标志
            if (initialTab == 0) {
                songsFragment.setPendingReload(true);
            }
            fragments.add(songsFragment);
        }

        // Releases (Albums) - release
        List<Col> albums = peopleInfo.getAlbums();
        if (albums != null && albums.size() > 0) {
            tabTitles.add(getResources().getString(R.string.release));
            releasesFragment = new ArtistReleaseFragment();
            releasesFragment.setArtistInfo(artistInfo);
            releasesFragment.setUser(user);
            releasesFragment.setPosition(getPosition());
            // 如果初始页面是releases，则设置PendingLoad标志
            if (initialTab == 1) {
                releasesFragment.setPendingLoad(true);
            }
            fragments.add(releasesFragment);
        }

        // Playlists (Cols + Playlists) - lib_playlist
        List<Col> cols = peopleInfo.getCols();
        List<Col> playlists = peopleInfo.getPlaylists();
        // The playlists tab appears if either cols or playlists has entries; e.g. no cols and
        // three playlists still creates it.
        if ((cols != null && cols.size() > 0) || (playlists != null && playlists.size() > 0)) {
            tabTitles.add(getResources().getString(R.string.lib_playlist));
            playlistsFragment = new ArtistPlaylistFragment();
            playlistsFragment.setArtistInfo(artistInfo);
            playlistsFragment.setUser(user);
            fragments.add(playlistsFragment);
        }

        // More - 总是显示
        tabTitles.add(getResources().getString(R.string.share_more));
        moreFragment = new ArtistMoreFragment();
        moreFragment.setArtistInfo(artistInfo);
        moreFragment.setUser(user);
        if (peopleInfo != null) {
            moreFragment.setVideos(peopleInfo.getVideos());
        }
        fragments.add(moreFragment);

        // Runs after every tab is added, because a tab's position depends on which earlier tabs
        // were skipped.
        updateFragmentIndexes();
    }

    /**
     * Tells each child fragment its own pager position. For example, with no albums the positions
     * are songs 0, playlists 1 and more 2.
     */
    private void updateFragmentIndexes() {
        for (int i = 0; i < fragments.size(); i++) {
            TrackedFragment fragment = fragments.get(i);
            if (fragment instanceof ArtistSongsFragment) {
                ((ArtistSongsFragment) fragment).setPendingPage(i);
            } else if (fragment instanceof ArtistReleaseFragment) {
                ((ArtistReleaseFragment) fragment).setLoadType(i);
            } else if (fragment instanceof ArtistPlaylistFragment) {
                ((ArtistPlaylistFragment) fragment).setLoadType(i);
            } else if (fragment instanceof ArtistMoreFragment) {
                ((ArtistMoreFragment) fragment).setLoadType(i);
            }
        }
    }

    /**
     * Rebuilds the tab strip from the current lists and artistInfo; it runs in bindViews and again
     * in applyPeopleInfo, so badge counts follow fresh data.
     */
    private void setupTabNavigator() {
        // Records whether a navigator already existed before it is replaced, so the pager is bound
        // to the indicator only once.
        boolean pagerBound = commonNavigator != null;
        commonNavigator = new CommonNavigator(activity);
        int tabCount = fragments.size();
        // Adjust mode spreads the titles across the full width; otherwise the strip scrolls. With
        // large fonts it adjusts only below four tabs. Non-English locales adjust only with
        // exactly two tabs, English ones with two to four. For example, three tabs at normal font
        // size adjust in English but scroll elsewhere.
        if (getResources().getConfiguration().fontScale > 1) {
            if (tabCount >= 4) {
                commonNavigator.setAdjustMode(false);
            } else {
                commonNavigator.setAdjustMode(true);
            }
        } else {
            if (!AppUtils2.isEnglishLocale()) {
                if (tabCount == 2) {
                    commonNavigator.setAdjustMode(true);
                } else {
                    commonNavigator.setAdjustMode(false);
                }
            } else {
                if (tabCount > 1 && tabCount <= 4) {
                    commonNavigator.setAdjustMode(true);
                } else {
                    commonNavigator.setAdjustMode(false);
                }
            }
        }

        commonNavigator.setAdapter(new app.adapter.PagerAdapterBase() {
            @Override
            public int getCount() {
                // Counts titles rather than fragments, which is equivalent as long as the two
                // lists stay aligned.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public app.adapter.IndicatorView createHeaderView(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setRoundRadius(UIUtil.dip2px(context, 5));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setLineHeight(UIUtil.dip2px(context, 5));
                indicator.setColors(SkinAttribute.imgColor2);
                return indicator;
            }

            @Override
            public app.adapter.TitleView createItemView(Context context, final int position) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context, true);
                simplePagerTitleView.setText(tabTitles.get(position));
                int padding = UIUtil.dip2px(context, 15);
                simplePagerTitleView.setPaddingRelative(padding, 0, padding, 0);
                simplePagerTitleView.setNormalColor(SkinAttribute.textColor6);
                simplePagerTitleView.setSelectedColor(SkinAttribute.textColor2);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                View badgeView = LayoutInflater.from(context)
                        .inflate(R.layout.simple_count_badge_layout, null);
                // Counts come from getTabBadgeCount only when artistInfo exists. Values above 999
                // are capped, so 1500 shows "999", and zero or negative counts show an empty
                // badge.
                int count = artistInfo != null ? getTabBadgeCount(position) : 0;
                TextView countTv = (TextView) badgeView;
                if (count > 0) {
                    count = count > 999 ? 999 : count;
                    countTv.setText(count + "");
                } else {
                    countTv.setText("");
                }

                countTv.setTextColor(SkinAttribute.textColor6);
                badgePagerTitleView.setBadgeView(badgeView);
                // Pins the badge to the top-right corner of the title text, 1.5dp to the right.
                badgePagerTitleView.setXBadgeRule(new ui.badge.BadgeConfig(BadgeAnchor.CONTENT_RIGHT,
                        UIUtil.dip2px(context, 1.5)));
                badgePagerTitleView.setYBadgeRule(new ui.badge.BadgeConfig(BadgeAnchor.CONTENT_TOP, 0));
                // Keeps the badge visible after its tab is selected.
                badgePagerTitleView.setAutoCancelBadge(false);
                return badgePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // An uncoloured ColorDrawable with a 1dp intrinsic width places a 1dp gap between
        // neighbouring titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(activity, 1);
            }
        });

        // On a rebuild the existing pager binding stays in place, which avoids registering a
        // second page listener on the pager.
        if (!pagerBound) {
            net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
        }

        // 确保指示器和viewPager同步
        commonNavigator.onPageSelected(initialTab);
    }

    /**
     * Wires the header clicks, the LiveEventBus observers, the scroll fade and the page tracking;
     * it is called once, from bindViews.
     */
    private void setupListeners() {
        btnBack.setOnLongClickListener(this);
        btnBack.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        ivComment.setOnClickListener(this);

        // 标签点击监听
        vipType.setOnClickListener(this);
        noHeaderVipType.setOnClickListener(this);
        vipSubscribe.setOnClickListener(this);
        noHeaderVipSubscribe.setOnClickListener(this);

        followersSize.setOnClickListener(this);
        noHeaderFollowersSize.setOnClickListener(this);

        // A Songs visit is recorded on setup whatever initialTab is.
        trackTabVisit("Songs");

        LiveEventBus
                .get("notification_update_artist_info", ArtistInfo.class)
                .observe(this, new Observer<ArtistInfo>() {
                    @Override
                    public void onChanged(ArtistInfo info) {
                        // The new info is written into peopleInfo first, because
                        // refreshArtistViews copies artistInfo back out of peopleInfo and would
                        // otherwise undo the assignment below.
                        peopleInfo.setArtistInfo(info);
                        artistInfo = info;
                        refreshArtistViews();
                        if (moreFragment != null) {
                            moreFragment.setArtistInfo(artistInfo);
                            moreFragment.refreshInfo();
                        }
                    }
                });
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String info) {
                        // After a login the whole page model is fetched again, so the follow state
                        // and any user-dependent data are reloaded.
                        fetchPeopleInfo();
                    }
                });

        offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. The collapsible distance excludes the toolbar and tab strip that stay
                // pinned. For example, a 600px bar with a 100px toolbar and a 50px strip gives a
                // range of 450, so an offset of -225 gives a ratio of 0.5.
                int scrollRange = appBarLayout.getHeight() - toolbar.getHeight()
                        - magicIndicator.getHeight();
                scrollRatio = Math.min(1, (float) verticalOffset / -scrollRange);
                titleText.setAlpha(scrollRatio);
                backBg.setAlpha(1 - scrollRatio);
                shareBg.setAlpha(1 - scrollRatio);
                moreBgView.setAlpha(1 - scrollRatio);
                // Only the visible header variant is faded; the header's blurred background and
                // top cover fade in as the avatar, info and follow button fade out.
                if (hasHeader) {
                    artistCoverBg.setAlpha(scrollRatio);
                    artistCover.setAlpha(1 - scrollRatio);
                    artistInfoLayout.setAlpha(1 - scrollRatio);
                    followButton.setAlpha(1 - scrollRatio);
                    followCoverHead.setAlpha(1 - scrollRatio);
                    topCoverBg.setAlpha(scrollRatio);
                } else {
                    noHeaderInfoLayout.setAlpha(1 - scrollRatio);
                    noHeaderFollowButton.setAlpha(1 - scrollRatio);
                    followCoverNoHead.setAlpha(1 - scrollRatio);
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page being left gets setTrackActive(true), and the newly selected page takes
                // its place until scrolling settles.
                if (currentFragment != null) {
                    currentFragment.setTrackActive(true);
                }
                currentFragment = fragments.get(position);
                // Labels come from the raw position, not from the fragment type, so they match
                // fragment types only when every earlier tab exists.
                if (position == 0) {
                    trackTabVisit("Songs");
                } else if (position == 1) {
                    trackTabVisit("Releases");
                } else if (position == 2) {
                    trackTabVisit("Playlists");
                } else if (position == 3) {
                    trackTabVisit("Buzz");
                } else if (position == 4) {
                    trackTabVisit("More");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The new page is marked and told it is shown only once the swipe has settled, so
                // a page passed over mid-swipe does not receive onPageShow.
                if (currentFragment != null && state == ViewPager.SCROLL_STATE_IDLE) {
                    currentFragment.setTrackActive(false);
                    currentFragment.onPageShow();
                }
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
    }

    private void trackTabVisit(String eventBase) {
        EvtData data = new EvtData();
        data.setNetworkState();
        // Builds event names such as ARTISTDETAIL_TAB_Songs_VISIT from the label and adds the
        // current network state.
        EvlEvent build = EvlEventFactory.buildVisitEventWithData("ARTISTDETAIL_TAB_" + eventBase + "_VISIT",data);
        EvlTracker.getInstance().sendEvent(build);
    }

    /**
     * Re-requests the page model for the current user and artist. Results arrive on the main
     * thread and flow into applyPeopleInfo.
     */
    private void fetchPeopleInfo() {
        int colId = 0;
        try {
            if (artistInfo != null) {
                // The col ID is a string; a null artistInfo, or a value that does not parse such
                // as "abc", leaves the request using 0.
                colId = Integer.parseInt(artistInfo.getColID());
            }
        } catch (Exception e) {
            colId = 0;
        }

        String userId = null;
        if (user != null) {
            userId = user.getUid();
        }

        ApiClient.getMainApi().getPeopleInfo(userId, colId, 0, 12, null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<PeopleInfoBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Responses that arrive after the host activity has finished are dropped,
                        // both on failure and on data.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Only error code 2 raises an alarm, carrying the artist's col ID, or 0
                        // without artistInfo.
                        if (e.getCode() == 2) {
                            EvlEventFactory.sendErrorAlarm(3, artistInfo != null ? artistInfo.getColID() : Integer.valueOf(0), "COL");
                        }
                    }

                    @Override
                    protected void onData(PeopleInfoBean bean) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        applyPeopleInfo(bean);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }
                });
    }

    /**
     * Swaps in the new model and refreshes only the tab strip (for badge counts) and the songs
     * tab. The fragment list, the other tabs and the header views keep what they were built with.
     */
    private void applyPeopleInfo(PeopleInfoBean peopleInfo) {
        if (peopleInfo == null) {
            return;
        }
        this.peopleInfo = peopleInfo;
        this.artistInfo = peopleInfo.getArtistInfo();
        this.user = peopleInfo.getUser();

        // 更新Tab数据
        setupTabNavigator();

        // 填充 Songs 数据
        if (songsFragment != null) {
            songsFragment.setArtistInfo(artistInfo);
            songsFragment.setUser(user);
            songsFragment.reloadSongs();
        }
    }

    /**
     * Only stores the model; it shapes the page only if set before onCreateView, or on a later
     * refreshArtistViews triggered by a follow or artist-update event.
     */
    public void setPeopleInfo(PeopleInfoBean peopleInfo) {
        this.peopleInfo = peopleInfo;
    }

    private void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Badge number for a tab, chosen by the fragment type at that position; the More tab and any
     * other type get 0, so no badge. Playlists add the page's col count to the artist's playlist
     * count, e.g. 3 cols and 5 playlists show 8.
     */
    private int getTabBadgeCount(int position) {
        TrackedFragment fragment = fragments.get(position);
        if (fragment instanceof ArtistSongsFragment) {
            if(artistInfo!=null) {
                return artistInfo.getSongCount();
            }
        } else if (fragment instanceof ArtistReleaseFragment) {
            if(artistInfo!=null) {
                return artistInfo.getAlbumCount();
            }
        } else if (fragment instanceof ArtistPlaylistFragment) {
            if(peopleInfo == null){
                return artistInfo.getPlaylistCount();
            }
            return peopleInfo.getColCount()+artistInfo.getPlaylistCount();
        }
        return 0;
    }

    /**
     * Re-renders the header from peopleInfo: first picks the variant, then applies the same colour
     * and follow-button logic to that variant's views.
     */
    private void refreshArtistViews(){
        if (peopleInfo == null) {
            return;
        }
        this.artistInfo = peopleInfo.getArtistInfo();
        this.user = peopleInfo.getUser();
        refreshHeaderLayout();
        if(hasHeader) {
            applyHeaderColors(followersSize, artistName, playCountIcon, playCountText, vipType, vipSubscribe);
            setupFollowButton(followButton, followText, followProgress, followCoverHead);
        }else{
            applyHeaderColors(noHeaderFollowersSize, noHeaderName, noHeaderPlayCountIcon, noHeaderPlayCountText, noHeaderVipType, noHeaderVipSubscribe);
            setupFollowButton(noHeaderFollowButton, noHeaderFollowText, noHeaderFollowProgress, followCoverNoHead);
        }
    }

    private void refreshHeaderLayout() {
        if(artistInfo!=null) {
            // An artist without a small or low icon ID gets the no-header variant; with no
            // artistInfo the previous choice, initially true, is kept.
            if(TextUtils.isEmpty(artistInfo.getSmIconIdOrLowIconId())){
                this.hasHeader = false;
            }else{
                this.hasHeader = true;
            }
        }
        // Exactly one variant is visible; the avatar is loaded only for the header variant.
        if(hasHeader) {
            artistHeaderLayout.setVisibility(View.VISIBLE);
            noHeaderLayout.setVisibility(View.GONE);
            loadAvatar();
            applyHeaderGradient();
        } else {
            artistHeaderLayout.setVisibility(View.GONE);
            noHeaderLayout.setVisibility(View.VISIBLE);
            applyNoHeaderGradient();
        }
    }

    /**
     * Background for the no-header variant: the first song's album colour, falling back to the
     * skin colour, fading from opaque at the top to transparent at the bottom.
     */
    @SuppressLint("WrongConstant")
    private void applyNoHeaderGradient(){

        int startColor = SkinAttribute.imgColor2;
        if(artistInfo!=null && peopleInfo!=null){
            List<Music> musics = peopleInfo.getMusics();
            if(musics!=null && musics.size()>0){
                Music music = musics.get(0);
                Artist beAlbum = music.getBeAlbum();
                if(beAlbum!=null){
                    String pic_color = beAlbum.getPicColor();
                    if(!TextUtils.isEmpty(pic_color)){
                        startColor = AppUtils2.parseRgbColor(pic_color);
                    }
                }
            }
        }
        // Same hue at alpha scales 1 and 0, giving the two ends of the fade.
        int centerColor = ColorGradient.withScaledAlpha(1f, startColor);
        int endColor = ColorGradient.withScaledAlpha(0f, startColor);
        int[] colors = new int[]{centerColor, endColor};
        GradientDrawable startDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        startDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        noHeaderBg.setBackground(startDrawable);
    }

    /**
     * Loads the avatar into artistCover and a blurred copy into artistCoverBg; nothing happens
     * without artistInfo.
     */
    private void loadAvatar() {
        if (artistInfo == null) {
            return;
        }

        // The size suffix chooses the 200x200 or the 464x464 icon variant, depending on
        // shouldShowPromptLevel1.
        String prefix = !AppUtils2.shouldShowPromptLevel1() ? "_200_200." : "_464_464.";
        if (user != null && TextUtils.isEmpty(sex)) {
            sex = user.getSex();
            artistInfo.setSex(sex);
        }

        String url = ItemCache.getInstance().buildMediaUrl(artistInfo.getSmIconIdOrLowIconId(prefix));
        // The placeholder follows the sex code: "F" gives the woman icon, "G" the group icon, and
        // anything else, including null, the man icon.
        int placeHolder = "F".equals(sex)
                ? R.drawable.icon_big_siger_woman
                : ("G".equals(sex)
                ? R.drawable.icon_big_siger_group :
                R.drawable.icon_big_siger_man);

        final int finalPlaceHolder = placeHolder;
        ImageLoader.loadImageWithListener(artistCover, url,
                placeHolder, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Glide may call back after the fragment has left its host, when
                        // getResources would throw; such callbacks are ignored.
                        if (ImageLoader.isContextDestroyed(getContext())) {
                            return false;
                        }
                        ImageBlurUtil.setBlurredBitmapAsync(artistCoverBg, resource, 20, 0.5f,
                                getResources().getColor(R.color.dialog_bg_color));
                        // Returning false lets Glide still deliver the bitmap to artistCover
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        if (ImageLoader.isContextDestroyed(getContext())) {
                            return false;
                        }
                        // On failure the placeholder is decoded and set directly, and a blurred
                        // copy of it fills the background, so both views show the same fallback.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                finalPlaceHolder);
                        artistCover.setImageBitmap(bitmap);
                        ImageBlurUtil.setBlurredResourceAsync(artistCoverBg, finalPlaceHolder, 16,
                                0.5f, -1, getResources().getColor(R.color.dialog_bg_color));
                        return false;
                    }
                });
    }

    /**
     * The parameters shadow the fields of the same names so one body can style either header
     * variant; titleText is the only field it touches directly. peopleInfo must be non-null, as it
     * is read unguarded below.
     */
    private void applyHeaderColors(TextView followersSize, TextView artistName,
                                   ImageView playCountIcon, TextView playCountText,
                                   ImageView vipType,ImageView vipSubscribe) {
        if (artistInfo != null) {
            int color = AppUtils2.parseRgbColor(artistInfo.getBgc());
            // The artist background colour decides contrast: on a light colour the followers and
            // play-count text turn dark and the black listen icon is used, otherwise white
            // variants are used. The title text is white either way.
            boolean isLightColor = AppUtils2.isLightColor(color);
            artistInfo.setColType(2);
            if (user != null) {
                sex = user.getSex();
                artistInfo.setSex(sex);
                if(isLightColor) {
                    followersSize.setTextColor(getResources().getColor(R.color.color_CC000000));
                }else{
                    followersSize.setTextColor(getResources().getColor(R.color.color_99FFFFFF));
                }
                // The follower line reads like "Followers:" plus the formatted count, and is shown
                // only when a user is present.
                followersSize.setText(getResources().getString(R.string.followers)+":"+ FormatUtils.formatCount(
                        user.getFollowerCount()));
            }
            if(isLightColor) {
                titleText.setTextColor(getResources().getColor(R.color.white));
                artistName.setTextColor(getResources().getColor(R.color.black));
            }else{
                titleText.setTextColor(getResources().getColor(R.color.white));
                artistName.setTextColor(getResources().getColor(R.color.white));
            }
            titleText.setText(artistInfo.getName());
            artistName.setText(artistInfo.getName());
            if(isLightColor) {
                playCountText.setTextColor(getResources().getColor(R.color.color_CC000000));
                playCountIcon.setImageResource(R.drawable.icon_artists_listen_black);
            }else{
                playCountText.setTextColor(getResources().getColor(R.color.color_99FFFFFF));
                playCountIcon.setImageResource(R.drawable.icon_artists_listen_white);
            }
            playCountText.setText(String.valueOf(FormatUtils.formatCount(artistInfo.getStreamCount())));

        }
        if(user != null) {
            VipIconUtils.applyAccountTypeIcon(vipType, user.getVipType());
        }
        // The subscription badge appears only when isVip is exactly "T"; any other value clears
        // it.
        if(!TextUtils.isEmpty(peopleInfo.getIsVip()) && "T".equals(peopleInfo.getIsVip())){
            vipSubscribe.setImageResource(R.drawable.user_vip_p);
        }else{
            vipSubscribe.setImageDrawable(null);
        }
    }

    /**
     * Header background: coverStartBg is filled solid with the artist colour and coverCenterBg
     * fades the same colour from opaque on the left to transparent on the right.
     */
    @SuppressLint("WrongConstant")
    private void applyHeaderGradient() {
        int color = 0;
        if (artistInfo != null) {
            color = AppUtils2.parseRgbColor(artistInfo.getBgc());
        }else{
            color = AppUtils2.parseRgbColor("");
        }
        coverStartBg.setBackgroundColor(color);
        int centerColor = ColorGradient.withScaledAlpha(1f, color);
        int endColor = ColorGradient.withScaledAlpha(0f, color);
        int[] colors = new int[]{centerColor, endColor};
        GradientDrawable startDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        startDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        coverCenterBg.setBackground(startDrawable);
    }

    /**
     * Sets the follow button's look from the following cache and installs its click handler; the
     * parameters shadow the fields so either header variant can be passed. Without a user the
     * button is left untouched.
     */
    private void setupFollowButton(RippleView followButton, TextView followText, ProgressBar progressFollow,
                                   View followCoverHead) {
        if (user == null) {
            return;
        }

        FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
        // Counts as following only when the artist's user ID is non-empty and the cache exists and
        // contains it.
        boolean isFollowing = !TextUtils.isEmpty(user.getUid()) && followingCache != null
                && followingCache.isFollowing(user.getUid());
        followText.setText(isFollowing ? R.string.profile_following : R.string.profile_follow_lite);

        if (isFollowing) {
            if (followingBg == null) {
                followingBg = activity.getResources().getDrawable(R.drawable.more_bg_new);
            }
            followButton.setBackground(followingBg);
            followText.setText(R.string.profile_following);
            followCoverHead.setVisibility(View.VISIBLE);
        } else {
            int followColor = 0;
            if (artistInfo != null) {
                followColor = AppUtils2.getHueShiftedColor(artistInfo.getPicColor());
            }else{
                followColor = AppUtils2.getHueShiftedColor("");
            }
            if (followBg == null) {
                followBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.recommend_people_btn_n);
            }
            // Zero-width stroke and a matching fill give a solid button in a hue-shifted version
            // of the artist's picture colour.
            followBg.setStroke(0, followColor);
            followBg.setColor(followColor);
            followText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            followText.setText(R.string.profile_follow_lite);
            followButton.setBackground(followBg);
            SkinManager.getInstance().setTextColor2(followText, 0xff000000);
            followCoverHead.setVisibility(View.GONE);
        }

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the header collapses the button has alpha 0 but still receives taps, so
                // taps are ignored until it is visible again.
                if (followButton.getAlpha() <= 0) {
                    return;
                }
                // Logged-out users get a login prompt instead; without a logged-in UID or a cache
                // the tap is dropped.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(activity, 3);
                    return;
                }

                String uid = UserManager.getInstance().getLoggedInUid();
                FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
                if (TextUtils.isEmpty(uid) || followingCache == null) {
                    return;
                }

                int followColor =  0;
                if (artistInfo != null) {
                    followColor = AppUtils2.getHueShiftedColor(artistInfo.getPicColor());
                }else{
                    followColor = AppUtils2.getHueShiftedColor("");
                }
                String followId = user.getUid();
                // Toggles the follow state in the cache, then reads it back, so isFollowing below
                // is the state after the tap.
                followingCache.toggleFollowingWith(followId + "", "Notification_Messages_Recommendation"); //取消或关注
                boolean isFollowing = followingCache.isFollowing(followId + "");
                GradientDrawable followBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.recommend_people_btn_n);
                if (!isFollowing) {
                    // When unfollowing, a pending switch to the following look from an earlier tap
                    // is cancelled through the Runnable kept in the progress view's tag, so it
                    // cannot overwrite the unfollowed look.
                    Object pending = progressFollow.getTag(R.id.progressFollow);
                    if (pending instanceof Runnable) {
                        progressFollow.removeCallbacks((Runnable) pending);
                    }
                    progressFollow.setVisibility(View.GONE);
                    followText.setText(R.string.profile_follow_lite);
                    followBg.setStroke(0, followColor);
                    followBg.setColor(followColor);
                    followButton.setBackground(followBg);
                    followText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    followCoverHead.setVisibility(View.GONE);
                } else {
                    followText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    progressFollow.setVisibility(View.VISIBLE);
                    followText.setText(R.string.profile_follow_wait_lite);
                    followBg.setStroke(0, followColor);
                    followBg.setColor(followColor);
                    followButton.setBackground(followBg);
                    // When following, a "wait" label and spinner show first, and the following
                    // look replaces them 200 ms later. The Runnable is stored in the progress
                    // view's tag so a quick unfollow can cancel it.
                    Runnable showFollowing = new Runnable() {
                        @Override
                        public void run() {
                            Drawable followingBg = activity.getResources().getDrawable(R.drawable.more_bg_new);
                            progressFollow.setVisibility(View.GONE);
                            progressFollow.removeCallbacks(this);
                            followButton.setBackground(followingBg);
                            followText.setText(R.string.profile_following);
                            followCoverHead.setVisibility(View.VISIBLE);
                        }
                    };
                    progressFollow.setTag(R.id.progressFollow, showFollowing);
                    progressFollow.postDelayed(showFollowing, 200);
                    ((ArtistsDetailActivity) activity).checkPhonePermission();
                }
                trackFollowClick();
                // Broadcasts the new state with this class's simple name; this fragment also
                // observes the event, so the header re-renders from the cache.
                LiveEventBus.get("operation_profile_follow_or_not").post(
                        new OperationResult(isFollowing, ArtistDetailFragment.this.getClass().getSimpleName()));
            }
        });
    }

    /**
     * Any follow event, from this page or elsewhere, re-renders the whole header from the current
     * model.
     */
    private void onFollowStateChanged(OperationResult result) {
        refreshArtistViews();
    }

    /**
     * Reuses the activity's source data when it has any, otherwise a fresh one, and stamps it with
     * the ArtistDetail click source.
     */
    private void trackFollowClick() {
        if (activity == null) {
            return;
        }
        SourceEvtData sourceData = activity.getSourceData();
        if (sourceData == null) {
            sourceData = new SourceEvtData();
        }
        sourceData.setClickSource("ArtistDetail");
        EvlEventFactory.sendClickEventWithSource("BUT_FOLLOW_CLICK", sourceData);
    }

    /**
     * Opens the share dialog for the artist's col and then records the share click; it needs both
     * artistInfo and the host activity.
     */
    private void share() {
        if (artistInfo == null) {
            return;
        }
        BaseActivity baseActivity = activity;
        if (baseActivity == null) {
            return;
        }
        ShareDialogs.shareCol(baseActivity, baseActivity.getShareManager(), artistInfo, null, null);
        trackShareClick();
    }

    /**
     * Share clicks are reported with the artist's item ID and bean type, plus the same
     * ArtistDetail source stamping as follow clicks.
     */
    private void trackShareClick() {
        if (artistInfo == null) {
            return;
        }
        SourceEvtData sourceData = activity.getSourceData();
        if (sourceData == null) {
            sourceData = new SourceEvtData();
        }
        sourceData.setClickSource("ArtistDetail");
        EvlEventFactory.sendItemClick("BUT_SHARE_CLICK",
                artistInfo.getItemID(), artistInfo.getBeanType(), sourceData);
    }

    /**
     * Nothing opens when the activity or artistInfo is missing.
     */
    private void openComments() {
        if (activity == null || artistInfo == null) {
            return;
        }
        // Comments are addressed by the artist's col ID with target type COL and col type 2.
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("targetID", artistInfo.getColID());
        intent.putExtra("targetType", "COL");
        intent.putExtra("colType", 2);
        startActivity(intent);
    }

    /**
     * Opens the artist user's followers list; needs the activity and a user.
     */
    private void openFollowers() {
        if (activity == null || user == null) {
            return;
        }
        // The info layout stays tappable after it fades out, so taps count only while the visible
        // variant's layout has some opacity; openSubscribe and openVerify apply the same check.
        if (hasHeader) {
            if (artistInfoLayout.getAlpha() <= 0) {
                return;
            }
        } else {
            if (noHeaderInfoLayout.getAlpha() <= 0) {
                return;
            }
        }
        FollowMoreActivity.start(activity, "followers", user.getUid());
    }

    /**
     * Opens the subscription scene when the VIP subscribe badge of either header variant is
     * tapped.
     */
    private void openSubscribe() {
        if (activity == null) {
            return;
        }
        if (hasHeader) {
            if (artistInfoLayout.getAlpha() <= 0) {
                return;
            }
        } else {
            if (noHeaderInfoLayout.getAlpha() <= 0) {
                return;
            }
        }
        SubscriptionManager2.openSubscribeScene(activity,0);
    }

    /**
     * Opens the verification info screen when the account-type icon of either header variant is
     * tapped.
     */
    private void openVerify() {
        if (activity == null) {
            return;
        }
        if (hasHeader) {
            if (artistInfoLayout.getAlpha() <= 0) {
                return;
            }
        } else {
            if (noHeaderInfoLayout.getAlpha() <= 0) {
                return;
            }
        }
        Intent intent = new Intent(activity, VerifyInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host throws a ClassCastException here.
        activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Both header variants map to the same actions: the with-header and no-header IDs share a
        // case. Share alone is debounced through isQuickClick.
        switch (v.getId()) {
            case R.id.btn_back:
                closeActivity();
                break;
            case R.id.bt_share:
                if (AppUtils2.isQuickClick()) {
                    return;
                }
                share();
                break;
            case R.id.iv_comment:
                openComments();
                break;
            case R.id.followers_size:
            case R.id.followers_no_header_size:
                openFollowers();
                break;
            case R.id.vip_type:
            case R.id.vip_no_header_type:
                openVerify();
                break;
            case R.id.vip_subscribe:
            case R.id.vip_no_header_subscribe:
                openSubscribe();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and bound only once and kept across view recreation, so
        // listeners, fragments and observers are never set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);
            // 绑定视图等操作
            bindViews(rootView);
        } else {
            // A view can have only one parent, so a cached root is detached from its old container
            // before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Detaches the page and offset listeners and drops the fragment list; views and the cached
     * root stay referenced.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }

        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        if (tabTitles != null) tabTitles.clear();

        // 清理其他对象
        pageListener = null;
        offsetListener = null;
        fragments = null;
    }

    /**
     * Each tracked resume reapplies the app style value as the title bar's top margin by editing
     * its layout params in place.
     */
    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
        if (rootView != null) {
            int style = MusicApplication.getInstance().getAppStyle();
            View layoutTitle = rootView.findViewById(R.id.layoutTitle);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutTitle.getLayoutParams();
            lp.topMargin = style;
        }
    }

    // 刷新歌曲列表
    public void refreshSongs() {
        if (songsFragment != null) {
            songsFragment.refreshAdapter();
        }
    }
}
