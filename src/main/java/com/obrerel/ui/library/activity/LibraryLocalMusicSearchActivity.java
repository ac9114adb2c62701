/*
 * Lets the user search local music across three pager tabs (songs, artists, albums), each backed
 * by a fragment that receives every keyword. Typed text flows through a PublishSubject throttled
 * to about one value per 300 ms into search. The keyboard search action calls search at once, and
 * both paths end in doSearch with needCheck false. Cache, finished-download and favorite events
 * instead rerun the text in the edit box with needCheck true. onCreate must bind views before
 * initViews builds the fragments, pager, tab indicator and listeners, and onDestroy disposes the
 * subscription and drops the fragment list.
 */
package com.obrerel.ui.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.emoj.EmojiconEditText;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.model.DownloadStatus;
import com.obrerel.ui.library.fragment.LibLocalSearchAAFragment;
import com.obrerel.ui.search.fragment.SearchLocalMusicFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import com.obrerel.lib.util.DensityUtils;
import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import playback.stats.PlaybackStats;
import app.playbar.PlayBarFragment;
import app.rx.android.MainThreadScheduler;
import app.evl.tracking.EvlTracker;
import app.indicator.MagicIndicatorBinder;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class LibraryLocalMusicSearchActivity extends TransBaseActivity {

    @BindView(R.id.mi_local_search)
    MagicIndicator miLocalSearch;
    @BindView(R.id.fragment_pager)
    ViewPager mViewPager;
    @BindView(R.id.et_title)
    EmojiconEditText mSearchEditText;

    /**
     * Tab labels in pager order. The indicator takes its tab count from this array, while the
     * pager takes its count from fragments, so both must hold three entries in the same order.
     */
    private int[] tabTitles = new int[]{R.string.songs, R.string.artists, R.string.albums};
    /**
     * Holds the three tab fragments, indexed by pager position. onDestroy sets this to null, and
     * the pager adapter's getCount then reports zero pages.
     */
    private List<BaseAdFragment> fragments = new ArrayList<>(tabTitles.length);

    private String searchKeyword;
    /**
     * Receives every text change; initSearchSubject throttles it before it reaches search.
     */
    private PublishSubject<String> searchSubject;
    /**
     * Subscription to the throttled subject. onDestroy disposes it so that late emissions stop
     * reaching search.
     */
    private Disposable searchDisposable;

    /**
     * Stays true until the first onResume, which shows the keyboard; every later resume hides it
     * instead.
     */
    private boolean firstResume = true;
    private InputMethodManager inputMethodManager;
    /**
     * Fragment of the selected page. onPageSelected sends onHide to the old one and swaps in the
     * new one, and onShow fires when scrolling settles.
     */
    private BaseAdFragment currentFragment;

    /**
     * 创建fragment实例
     */
    private void initFragments() {
        // Re-creates the list if onDestroy nulled it, and clear keeps the list at exactly three
        // entries after the adds below.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        BaseAdFragment songsFragment = SearchLocalMusicFragment.newInstance(new SourceEvtData("Lib_Search_Songs", "Local_Search_Songs"), 1);
        // Each fragment gets its pager index. The order of the adds here is the tab order used by
        // getItem, onPageSelected and the title click handler.
        songsFragment.setPosition(0);
        fragments.add(songsFragment);
        // The same fragment class serves both remaining tabs, told apart by the boolean flag
        // (false here, true for the albums tab).
        BaseAdFragment artistsFragment = LibLocalSearchAAFragment.newInstance(false,
                new SourceEvtData("Lib_Search_Artists", "Lib_Search_Artists"));
        artistsFragment.setPosition(1);
        fragments.add(artistsFragment);
        BaseAdFragment albumsFragment = LibLocalSearchAAFragment.newInstance(true,
                new SourceEvtData("Lib_Search_Albums", "Lib_Search_Albums"));
        albumsFragment.setPosition(2);
        fragments.add(albumsFragment);
    }

    public static void start(Context context) {
        ActivityLauncher.startActivity(context, LibraryLocalMusicSearchActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_local_music_search);
        // Binding must come before initViews, which dereferences mViewPager, mSearchEditText and
        // miLocalSearch.
        ButterKnife.bind(this);
        initViews();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // Tries to show the keyboard for the search box, and any exception from the input
            // service is swallowed so startup continues.
            if (inputMethodManager.isActive() && mSearchEditText != null) {
                inputMethodManager.showSoftInputFromInputMethod(mSearchEditText.getWindowToken(), InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
        }

        // Each observer is tied to this activity's lifecycle through observe(this, ...) and reruns
        // the current text with needCheck true. searchCurrentKeyword does nothing when the box is
        // empty.
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
                .observe(this, new Observer<PlaybackStats>() {
                    @Override
                    public void onChanged(PlaybackStats s) {
                        searchCurrentKeyword();
                    }
                });
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus s) {
                // Only the download-finished action triggers a refresh; other status updates are
                // ignored.
                if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(s.getAction())) {
                    searchCurrentKeyword();
                }
            }
        });
        LiveEventBus.get("notification_favorite_change", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        searchCurrentKeyword();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page listener from initViews, which reads fragments, before fragments is set
        // to null.
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
        // Stops throttled text from reaching doSearch, which loops over fragments, after the list
        // is gone.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        fragments = null;
    }

    private void initViews() {
        // commitAllowingStateLoss lets the play bar be added even if state was already saved, at
        // the cost of losing this transaction on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();

        initFragments();
        // Page 0 is shown first, so currentFragment starts as the songs fragment without waiting
        // for onPageSelected.
        currentFragment = fragments.get(0);
        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(
                getSupportFragmentManager());
        // With three pages, a limit of three keeps every fragment alive, so doSearch can update
        // tabs that are not on screen.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);

        initMagicIndicator();

        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != mSearchEditText && null != inputMethodManager) {
                            inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        }
                        onBackPressed();
                    }
                });

        // Must run before the text watcher below is added, because onTextChanged pushes into
        // searchSubject.
        initSearchSubject();

        SpannableString ss = new SpannableString(getResources().getString(R.string.enter_keywords));
        // Size 12 with dip set to true means 12dp. The span covers only the hint, so typed text
        // keeps its own size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSearchEditText.setHint(new SpannedString(ss));
        mSearchEditText.requestFocus();
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME search action or an Enter key event. An empty box returns false
                // so the editor's default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchKeyword = v.getText().toString();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        return false;
                    }
                    // Searches at once, bypassing the throttle, then hides the keyboard.
                    search(searchKeyword);
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is pushed, including clearing to empty. throttleLatest turns a
                // burst into at most about one search per 300 ms, always ending with the latest
                // text.
                searchSubject.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // NameInputFilter runs first, then the text is capped at 24 characters.
        mSearchEditText.setFilters(
                new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(24)});
        findViewById(R.id.ib_clear).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Setting empty text fires onTextChanged, so after the throttle the
                        // fragments are searched with an empty keyword.
                        mSearchEditText.setText("");
                        hideKeyboard();
                    }
                });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The old fragment gets onHide before the newly selected one becomes current.
                if (currentFragment != null)
                    currentFragment.onHide();
                currentFragment = fragments.get(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // onShow is sent whenever scrolling comes to rest, which includes a drag that
                // settles back on the same page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentFragment.onShow();
                }
            }
        });

    }

    /**
     * Serves the fragments already built in initFragments by position and never creates new ones.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within tabTitles even if fragments held more entries than
            // there are titles.
            return getString(tabTitles[position % tabTitles.length]);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

    }

    /**
     * Reads the edit box rather than searchKeyword, so a refresh reflects whatever is currently
     * typed; an empty box skips the refresh.
     */
    private void searchCurrentKeyword() {
        String s = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(s))
            return;
        doSearch(s, true);
    }

    private void search(String keyword) {
        doSearch(keyword, false);
    }

    /**
     * needCheck is true for event-driven refreshes from searchCurrentKeyword and false for user
     * searches through search.
     */
    private void doSearch(String keyword, boolean needCheck) {
        this.searchKeyword = keyword;

        for (BaseAdFragment fragment : fragments) {
            // Each fragment is dispatched by its class, so a fragment of any other type would
            // receive nothing.
            if (fragment instanceof SearchLocalMusicFragment) {
                ((SearchLocalMusicFragment) fragment).filterLocalMusic(keyword, needCheck);
            } else if (fragment instanceof LibLocalSearchAAFragment) {
                ((LibLocalSearchAAFragment) fragment).search(keyword, needCheck);
            }
        }
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        PagerAdapterBase adapter = new PagerAdapterBase() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IndicatorView createHeaderView(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // Sizes are given in dp and converted to pixels for this context. For example, the
                // 14dp line at density 2 is 28 px wide.
                indicator.setRoundRadius(DensityUtils.dpToPx(context, 5));
                indicator.setLineWidth(DensityUtils.dpToPx(context, 14));
                indicator.setLineHeight(DensityUtils.dpToPx(context, 4));
                indicator.setColors(SkinAttribute.imgColor2);
                return indicator;
            }

            @Override
            public TitleView createItemView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(tabTitles[index]);
                titleView.setTextSize(14);
                titleView.setNormalColor(SkinAttribute.textColor6);
                titleView.setSelectedColor(SkinAttribute.textColor2);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tab that is already selected scrolls its list to the top
                        // instead of switching pages.
                        if (mViewPager.getCurrentItem() == index) {
                            fragments.get(index).scrollToTop();
                            return;
                        }
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        };
        commonNavigator.setAdapter(adapter);
        miLocalSearch.setNavigator(commonNavigator);
        MagicIndicatorBinder.bind(miLocalSearch, mViewPager);
    }

    private void initSearchSubject() {
        searchSubject = PublishSubject.create();
        // throttleLatest emits the first value at once, then at most the latest value per 300 ms
        // window. For example, typing a, ab and abc within 100 ms searches "a" at once and then
        // "abc" when the window closes.
        searchSubject.throttleLatest(300, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that onDestroy can dispose it. onError and onComplete are
                        // empty, and this activity never completes or fails the subject.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(String t) {
                        search(t);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume focuses the box and opens the keyboard. Every later resume clears
        // focus, forces the soft input hidden and ignores any exception from that.
        if (null != mSearchEditText && null != inputMethodManager && firstResume) {
            mSearchEditText.requestFocus();
            firstResume = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchEditText, 0);
        } else if (mSearchEditText != null) {
            mSearchEditText.clearFocus();
            try {
                if (!isFinishing() && !isDestroyed())
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.SHOW_FORCED);
            } catch (Exception exception) {

            }
        }
        // Reported on every resume, not once per creation.
        EvlTracker.getInstance().reportVisit("LIB_SEARCH_VISIT");
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only when an input method is active. HIDE_NOT_ALWAYS leaves a keyboard that
            // was shown with SHOW_FORCED in place.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }
}
