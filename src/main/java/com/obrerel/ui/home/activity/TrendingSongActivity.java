/*
 * Shows trending songs as a row of tag tabs over a ViewPager, one TrendingSongFragment per tag
 * fetched from the server. onCreate finds the views and reads title and categoryId in initViews,
 * then initPlayCtrlBar reads the other extras, adds the play bar and calls loadTags. A non-empty
 * tag list makes migrateMasterData build the tabs, the fragments and the pager in that order; the
 * page listener and setupPager both index into fragments. Empty, error and loading views come from
 * ViewStubs inflated on first use, and onDestroy detaches the pager and navigator and drops the
 * lists.
 */
package com.obrerel.ui.home.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import app.core.TrackedFragment;
import app.indicator.MagicIndicatorBinder;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import com.obrerel.lib.util.DensityUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.home.fragment.TrendingSongFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import skin.ColorGradient;
import skin.SkinManager;
import ui.font.NunitoFonts;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import trending.TrendingTracker;

public class TrendingSongActivity extends TransBaseActivity implements View.OnClickListener {

   private TextView titleView;
   private ImageView backButton;
   private MagicIndicator magicIndicator;
   private ViewPager viewPager;

   private ViewPager.OnPageChangeListener pageListener;
   /**
    * Null until tags arrive; holds one fragment per tag in tab order, so tab and page indexes
    * match.
    */
   private List<TrackedFragment> fragments;
   private List<TrendingHomeBean.Tag> tags;
   /**
    * Follows the selected page; set by setupPager and by the page listener.
    */
   private TrackedFragment currentFragment;
   View emptyView;
   View errorView;
   View loadingView;
   TextView emptyText;
   TextView emptyButton;
   private String title;
   private TrendingHomeBean bean;
   private String intentFlag;
   @BindView(R.id.empty_layout_stub)
   ViewStub emptyLayout;

   @BindView(R.id.error_layout_stub)
   ViewStub errorLayout;

   @BindView(R.id.loading_progressbar_stub)
   ViewStub loadbar;

   /**
    * Start tab from the "position" extra; setupPager resets it to 0 when it is past the last tab.
    */
   private int position = 0;
   /**
    * Read from the intent in initViews, default 0; used for visit tracking and passed to each
    * fragment.
    */
   public int categoryId = 0;

   @Override
   public void onClick(View view) {
      // Only the back button is handled; the empty-view button also uses this listener and does
      // nothing here.
      switch (view.getId()) {
         case R.id.btn_back:
            finish();
            break;

      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_trending_song);
      ButterKnife.bind(this);
      // initViews must run first: it finds the pager and indicator and reads title and categoryId,
      // all of which the tag callback uses.
      initViews();
      initPlayCtrlBar();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (viewPager != null) {
         viewPager.clearOnPageChangeListeners();
         viewPager.setAdapter(null);
      }

      if (magicIndicator != null) {
         // The navigator is only set once tags load, so it may be null here; magicIndicator is
         // nulled only when a navigator was set.
         CommonNavigator lastNavigator = (CommonNavigator) magicIndicator.getNavigator();
         if (lastNavigator != null) {
            lastNavigator.setAdapter(null);
            magicIndicator.setNavigator(null);
            magicIndicator = null;
         }
      }

      if (fragments != null) {
         fragments.clear();
         fragments = null;
      }
      if (pageListener != null) {
         pageListener = null;
      }

      if (currentFragment != null) {
         currentFragment = null;
      }

      tags = null;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Tracked on every resume; categoryId is 0 if the extra was missing.
      TrendingTracker.trackMoreVisit(categoryId);
   }

   private void initPlayCtrlBar() {
      // These extras are read before loadTags starts, and buildFragments passes bean and
      // intentFlag to each fragment.
      position = getIntent().getIntExtra("position", 0);
      bean = (TrendingHomeBean) getIntent().getSerializableExtra("bean");
      intentFlag = getIntent().getStringExtra("intent_flag");
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
              .commitAllowingStateLoss();
      loadTags();
   }

   private void setupTabs() {
      CommonNavigator commonNavigator = new CommonNavigator(this);
      commonNavigator.setScrollPivotX(0.35f);
      commonNavigator.setIndicatorOnTop(true);
      commonNavigator.setAdapter(new PagerAdapterBase() {
         @Override
         public int getCount() {
            // Zero tabs while tags is null, as it is before loading and after onDestroy.
            return tags == null ? 0 : tags.size();
         }

         @Override
         public IndicatorView createHeaderView(Context context) {
            // No indicator line is drawn; the selected tab is marked by its own background and
            // text color.
            return null;
         }

         @Override
         public TitleView createItemView(Context context, final int position) {
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context,false);
            simplePagerTitleView.setText(tags.get(position).name);
            GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.round_bg_14ffffff);
            shape.setColor(SkinAttribute.imgColor4);
            SkinManager.getInstance().setBackgroundDrawable(simplePagerTitleView, shape);
            simplePagerTitleView.setNormalColor(SkinAttribute.textColor3);
            NunitoFonts.applyTypeface(simplePagerTitleView, 1);
            simplePagerTitleView.setSelectedColor(SkinAttribute.textColor2);
            simplePagerTitleView.setTextSize(12);
            simplePagerTitleView.setNormalBackground(shape);

            GradientDrawable selectedBg = (GradientDrawable) context.getResources().getDrawable(R.drawable.round_bg_selected);
            // Selected tabs get imgColor2 with its alpha scaled by 0.3 as fill and a 1-pixel
            // stroke in the full color.
            int alphaColor = ColorGradient.withScaledAlpha(0.3f, SkinAttribute.imgColor2);
            selectedBg.setColor(alphaColor);
            selectedBg.setStroke(1, SkinAttribute.imgColor2);
            simplePagerTitleView.setSelectBackground(selectedBg);
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // position here is this tab's index, captured when the tab view is created.
                  viewPager.setCurrentItem(position);
               }
            });
            return simplePagerTitleView;
         }
      });

      magicIndicator.setNavigator(commonNavigator);
      LinearLayout titleContainer = commonNavigator.getTitleContainer();
      // Dividers go only between tabs; the ColorDrawable below has no color set, so it adds a 10
      // dp transparent gap through its intrinsic width.
      titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

      ColorDrawable dividerDrawable = new ColorDrawable() {
         @Override
         public int getIntrinsicWidth() {
            return DensityUtils.dpToPx(TrendingSongActivity.this, 10);
         }
      };

      titleContainer.setDividerDrawable(dividerDrawable);
      // Binding last lets the tab strip follow pager scrolls and selection once both are set up.
      MagicIndicatorBinder.bind(magicIndicator, viewPager);
   }

   private void initViews() {
      titleView = (TextView) findViewById(R.id.tv_title);
      title = getIntent().getStringExtra("title");
      titleView.setText(title);
      backButton = (ImageView) findViewById(R.id.btn_back);
      magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
      viewPager = (ViewPager) findViewById(R.id.fragment_pager);
      backButton.setOnClickListener(this);
      addPageListener();
      if (getIntent() != null) {
         categoryId = getIntent().getIntExtra("categoryId", 0);
      }
   }

   private void buildFragments() {
      // Leaves fragments null when there are no tags; migrateMasterData only calls this with a
      // non-empty list.
      if (tags == null || tags.isEmpty()) return;
      fragments = new ArrayList<>(tags.size());
      for (TrendingHomeBean.Tag tag : tags) {
         TrendingSongFragment fragment = new TrendingSongFragment();
         fragment.setTag(tag);
         // The screen title is passed as the category name.
         fragment.setCategory(title);
         fragment.setCategoryId(categoryId);
         fragment.setItem(bean);
         fragment.setFrom(intentFlag);
         fragments.add(fragment);
      }
   }

   private void setupPager() {
      // Keeps one page on each side of the current one alive.
      viewPager.setOffscreenPageLimit(1);
      TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, null);
      viewPager.setAdapter(adapter);

      // A position past the last tab falls back to the first tab.
      if (position >= fragments.size()) {
         position = 0;
      }
      // Set directly because onPageSelected fires only when the page changes, which may not happen
      // when starting on tab 0.
      currentFragment = fragments.get(position);
      viewPager.setCurrentItem(position);
   }

   private void showEmpty(boolean show) {
      if (emptyView == null) {
         emptyView = emptyLayout.inflate();
      }
      // The child views are looked up and their texts set on every call, whether showing or
      // hiding.
      emptyButton = (TextView) emptyView.findViewById(R.id.bt_empty_tx);
      emptyText = (TextView) emptyView.findViewById(R.id.empty_tx);
      emptyButton.setText(getString(R.string.playlist_add_music));
      emptyButton.setSingleLine();
      emptyText.setText(getString(R.string.playlist_more_music_info));
      if (show) {
         emptyView.setVisibility(View.VISIBLE);
         emptyButton.setOnClickListener(this);
      } else {
         emptyView.setVisibility(View.GONE);
      }
      // Runs in both branches, so the button is never visible and only the text shows.
      emptyButton.setVisibility(View.INVISIBLE);
   }

   private void addPageListener() {
      pageListener = new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
            // Pages exist only after setupPager, which runs after buildFragments, so fragments is
            // filled whenever this fires.
            currentFragment = fragments.get(position);
            if (currentFragment != null) {
               currentFragment.setTrackActive(true);
            }
         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }
      };
      viewPager.addOnPageChangeListener(pageListener);
   }


   void loadTags() {

      // The spinner is shown before the request; a failure swaps it for the error view, whose tap
      // calls back here.
      showLoading(true);
      ApiClient.getMainApi().getTrendingTags().subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
              .subscribe(new ErrorObserver<BaseBean<ArrayList<TrendingHomeBean.Tag>>>() {
                 @Override
                 protected void onFailure(ResultException e) {
                    showLoading(false);
                    showError(true);
                 }

                 @Override
                 protected void onData(BaseBean<ArrayList<TrendingHomeBean.Tag>> m) {
                    migrateMasterData(m);
                 }
              });

   }

   private void migrateMasterData(BaseBean<ArrayList<TrendingHomeBean.Tag>> m) {
      // A result arriving after the activity closes is dropped, since its views and fragment
      // manager may no longer be used.
      if (isFinishing() || isDestroyed()) return;
      showLoading(false);
      // A null or empty list shows the empty view instead of tabs.
      if (m != null && m.data != null && !m.data.isEmpty()) {
         tags = m.data;
         // setupTabs reads tags, and setupPager needs fragments filled by buildFragments, so this
         // order matters.
         setupTabs();
         buildFragments();
         setupPager();
      } else {
         showEmpty(true);
      }
   }

   private void showLoading(boolean show) {
      if (loadbar == null) {
         return;
      }
      if (loadingView == null) {
         loadingView = loadbar.inflate();
      }
      // INVISIBLE keeps the space in the layout, unlike GONE used for the empty view.
      loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
   }

   private void showError(boolean show) {
      if (errorView == null) {
         errorView = errorLayout.inflate();
      }
      if (show) {
         errorView.setVisibility(View.VISIBLE);
         // A new listener replaces the old one each time; loadTags shows the spinner itself.
         errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               errorView.setVisibility(View.INVISIBLE);
               loadTags();
            }
         });
      } else {
         errorView.setVisibility(View.INVISIBLE);
      }
   }

}
