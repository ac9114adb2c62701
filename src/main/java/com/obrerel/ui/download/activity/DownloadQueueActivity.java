/*
 * Shows the downloads screen. A logged-out user sees only the queue fragment, placed in a
 * container. A logged-in user gets a two-page ViewPager2, queue then history, with a
 * MagicIndicator tab strip kept in step by a page-change callback; that callback also asks the
 * history page to reload whenever scrolling settles on it. dispatchTouchEvent locks paging during
 * mostly vertical gestures, and setEditMode and updateSelectCount turn the header into a selection
 * bar. Back and the done button first act on the history page's select mode, and onDestroy
 * unregisters the callback and drops the page list.
 */
package com.obrerel.ui.download.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.fragment.DownloadHistoryFragment;
import com.obrerel.ui.download.fragment.DownloadQueueFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import com.obrerel.lib.util.DensityUtils;

public class DownloadQueueActivity extends TransBaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_select_count)
    TextView tvSelectCount;
    @BindView(R.id.mi_downloads)
    MagicIndicator miDownloads;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.vp_downloads)
    ViewPager2 vpDownloads;
    @BindView(R.id.tv_done)
    TextView tvDone;

    /**
     * Index 0 holds the queue page and index 1 the history page. It stays null when the user is
     * logged out, and the null checks in onBackPressed, onClick and onDestroy rely on that.
     */
    List<BaseAdFragment> fragments;
    /**
     * Kept so onDestroy can unregister the same instance that registerPageListener registered.
     */
    ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_queue);
        ButterKnife.bind(this);
        setupContent();
    }

    /**
     * Gives ViewPager2 the prebuilt fragment instances by position instead of creating new ones,
     * so the page count is the list size, two here.
     */
    private static class FragmentAdapter extends FragmentStateAdapter {
        private final List<BaseAdFragment> fragments;

        public FragmentAdapter(FragmentActivity fragmentActivity, List<BaseAdFragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already in the list, which setupContent may have swapped for a
            // fragment the fragment manager restored.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

    }

    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new PagerAdapterBase() {
            @Override
            public int getCount() {
                // Fixed at two to match the queue and history pages built in setupContent.
                return 2;
            }

            @Override
            public IndicatorView createHeaderView(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 14dp width set below rather than sizing
                // it to the title text.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setRoundRadius(DensityUtils.dpToPx(context, 5.0));
                linePagerIndicator.setLineWidth(DensityUtils.dpToPx(context, 14.0));
                linePagerIndicator.setLineHeight(DensityUtils.dpToPx(context, 4.0));
                linePagerIndicator.setColors(SkinAttribute.imgColor2);
                return linePagerIndicator;
            }

            @Override
            public TitleView createItemView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Index 0 gets the queue title and any other index the download history title.
                colorTransitionPagerTitleView.setText(index == 0 ? R.string.library_queue_title : R.string.library_download_history_title);
                colorTransitionPagerTitleView.setTextSize(14);
                colorTransitionPagerTitleView.setNormalColor(SkinAttribute.textColor6);
                colorTransitionPagerTitleView.setSelectedColor(SkinAttribute.textColor2);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title only moves the pager; the page-change callback then
                        // moves the indicator.
                        vpDownloads.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        miDownloads.setNavigator(commonNavigator);
    }

    private void registerPageListener() {
        // Every callback forwards to the indicator, so its line and title colours follow the
        // pager's scroll position.
        vpDownloads.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (miDownloads != null)
                    miDownloads.onPageScrollStateChanged(state);
                // Each time scrolling settles on the history page, its requestLoad(null) runs again.
                if (state == ViewPager2.SCROLL_STATE_IDLE && vpDownloads.getCurrentItem() == 1) {
                    fragments.get(1).requestLoad(null);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (miDownloads != null)
                    miDownloads.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (miDownloads != null)
                    miDownloads.onPageSelected(position);
            }
        });
    }

    private void setupContent() {
        // The header starts in its non-edit state: no selection count, the downloads title, and
        // the done button (labelled add here) hidden until setEditMode(true).
        tvSelectCount.setText(null);
        tvTitle.setText(R.string.downloads);
        tvDone.setText(R.string.add);
        tvDone.setVisibility(View.GONE);
        if (!UserManager.getInstance().isLoggedIn()) {
            miDownloads.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            // With no tabs or divider, the queue fragment goes straight into the container, and
            // commitAllowingStateLoss lets the commit go ahead even if state was already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_queue_container, new DownloadQueueFragment()).commitAllowingStateLoss();
        } else {
            miDownloads.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            fragments = new ArrayList<>(2);
            fragments.add(new DownloadQueueFragment());
            fragments.add(new DownloadHistoryFragment());
            // Fragments the manager already holds, such as after recreation, replace the new
            // instances in their matching slot, so later calls like requestLoad, setSelectMode and
            // deleteSelected reach those instances.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof DownloadQueueFragment) {
                    fragments.set(0, (BaseAdFragment) restored);
                } else if (restored instanceof DownloadHistoryFragment) {
                    fragments.set(1, (BaseAdFragment) restored);
                }
            }
            vpDownloads.setAdapter(new FragmentAdapter(this, fragments));
            registerPageListener();
            setupIndicator();
            // The optional "page" extra picks the starting tab: 0 (the default) for the queue, 1
            // for history.
            int page = getIntent().getIntExtra("page", 0);
            vpDownloads.setCurrentItem(page);
        }
    }

    /**
     * Touch-down coordinates of the current gesture, compared against each move and reset to 0 on
     * ACTION_UP.
     */
    private int downX, downY;

    /**
     * Set by setEditMode; while it is true, lifting a finger leaves paging disabled.
     */
    private boolean editMode;

    /**
     * Runs before any child sees the touch. Once a move goes further vertically than horizontally,
     * paging stays locked for the rest of the gesture. For example, a move of dx=10, dy=40 locks
     * it. Paging is re-enabled only on ACTION_UP, and not while in edit mode.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are truncated to whole pixels before they are compared.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                //纵向滑动距离大于横向时禁止ViewPager翻页
                if (Math.abs(moveX - downX) < Math.abs(moveY - downY)) {
                    vpDownloads.setUserInputEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                vpDownloads.setUserInputEnabled(!editMode);
                break;
        }
        // The event is always passed on, so children still get every touch; only the pager's own
        // swiping is affected.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True turns the header into a selection bar: the songs title, a visible done button, hidden
     * tabs and divider, and locked paging. False restores the normal header and paging. Either way
     * the selection count is cleared.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        tvSelectCount.setText(null);
        if (editMode) {
            tvTitle.setText(R.string.songs);
            tvDone.setVisibility(View.VISIBLE);
            miDownloads.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            vpDownloads.setUserInputEnabled(false);
        } else {
            tvTitle.setText(R.string.downloads);
            tvDone.setVisibility(View.GONE);
            miDownloads.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            vpDownloads.setUserInputEnabled(true);
        }
    }

    /**
     * Zero clears the text. For example, 1 picks the singular string and 3 the plural one, and "3"
     * is passed to replace {$targetNumber} in it.
     */
    public void updateSelectCount(int count) {
        if (count == 0) {
            tvSelectCount.setText(null);
            return;
        }
        String target = getString(count == 1 ? R.string.replace_total_songs_count_single : R.string.replace_total_songs_count);
        tvSelectCount.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", String.valueOf(count), target));
    }

    @Override
    public void onBackPressed() {
        // When logged in, back first leaves the history page's select mode and consumes the press;
        // only if it is not in select mode does the activity handle back as usual.
        if (fragments != null && fragments.size() > 0) {
            DownloadHistoryFragment fragment = ((DownloadHistoryFragment) fragments.get(1));
            if (fragment != null && fragment.isSelectMode()) {
                fragment.setSelectMode(false);
                return;
            }
        }
        super.onBackPressed();
    }

    @OnClick({R.id.btn_back, R.id.tv_done})
    public void onClick(View view) {
        // Back goes through onBackPressed. Done deletes the history page's selected items only
        // while that page is in select mode, and does nothing when logged out.
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_done:
                if (fragments != null && fragments.size() > 0) {
                    DownloadHistoryFragment fragment = ((DownloadHistoryFragment) fragments.get(1));
                    if (fragment != null && fragment.isSelectMode()) {
                        fragment.deleteSelected();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a visit every time the screen returns to the foreground, not only when it is
        // first opened.
        EvlTracker.getInstance().reportVisit("DOWNLOADS_VISIT");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cleanups are skipped when logged out, since neither the callback nor the list was
        // ever set.
        if (vpDownloads != null && pageChangeCallback != null) {
            vpDownloads.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

}
