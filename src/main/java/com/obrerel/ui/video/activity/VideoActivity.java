/*
 * Shows video categories as tabbed pages. loadCategories fetches the category list on an io thread
 * and delivers it on the main thread, and onCatesLoaded passes a non-empty list to setupPager.
 * setupPager fills tabTitles and fragmentCache before it attaches VideoCatePagerAdapter, which
 * reads both. After a page change settles, the new page is activated and click and visit events
 * keyed on impressData are sent. The loading and error views are inflated from ViewStubs when
 * first needed, and a tap on the error view starts the fetch again.
 */
package com.obrerel.ui.video.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.VideoCate;
import com.obrerel.model.net.VideoCateBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.rx.android.MainThreadScheduler;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.evl.tracking.EvlTracker;
import app.video.VideoListFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoActivity extends TransBaseActivity implements View.OnClickListener {
   @BindView(R.id.btn_back)
   ImageButton btn_back;
   @BindView(R.id.error_layout_stub)
   ViewStub errorLayout;
   @BindView(R.id.line)
   View line;
   @BindView(R.id.loading_progressbar_stub)
   ViewStub loadBar;
   @BindView(R.id.pager)
   ViewPager pager;
   @BindView(R.id.tabs)
   PagerSlidingTabStrip tabs;
   @BindView(R.id.tv_title)
   AlwaysMarqueeTextView tvTitle;
   /**
    * Stays null until setupPager runs, so code that uses it before categories arrive must handle
    * null, as onResume does through its catch.
    */
   private VideoActivity.VideoCatePagerAdapter pagerAdapter;
   /**
    * Holds one title per category, in the same order as cates and the fragmentCache keys; the
    * adapter's count and titles come from this list.
    */
   private List<String> tabTitles = new ArrayList();
   // Category fragments by tab position, held softly and rebuilt by the adapter when collected
   private HashMap<Integer, SoftReference<VideoListFragment>> fragmentCache = new HashMap();
   /**
    * Points to the page currently shown. setupPager sets it to position 0 and onPageSelected
    * replaces it.
    */
   private SoftReference<VideoListFragment> currentFragmentRef;
   /**
    * Both views are null until the first show call inflates their stub; a ViewStub can be inflated
    * only once, so the inflated view is kept and reused.
    */
   private View loadingView;
   private View errorView;
   /**
    * Read from the "impressData" intent extra and null when the extra is absent, in which case
    * StringBuilder writes "null" into the track keys.
    */
   private String impressData;
   private String groupId;
   /**
    * The last non-empty category list loaded, kept so the adapter can rebuild a fragment whose
    * soft reference was cleared.
    */
   private List<VideoCate> cates;

   private void showLoading(boolean isVisible) {
      if (this.loadingView == null) {
         this.loadingView = this.loadBar.inflate();
      }

      // INVISIBLE rather than GONE, so the hidden view still keeps its layout space.
      this.loadingView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
   }

   private void showError(boolean isVisible) {
      if (this.errorView == null) {
         this.errorView = this.errorLayout.inflate();
      }

      if (isVisible) {
         this.errorView.setVisibility(View.VISIBLE);
         // A new listener replaces the old one each time the error view is shown. A tap hides the
         // error and runs the fetch again.
         this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               VideoActivity.this.errorView.setVisibility(View.INVISIBLE);
               VideoActivity.this.showLoading(true);
               VideoActivity.this.loadCategories();
            }
         });
      } else {
         this.errorView.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_video);
      // Binding must come before initViews, because initViews and everything after it use the
      // bound fields.
      ButterKnife.bind(this);
      this.impressData = this.getIntent().getStringExtra("impressData");
      this.groupId = this.getIntent().getStringExtra("groupID");
      this.initViews();
   }

   /**
    * Sent as a click event for any action. For example, impressID "A", cateName "Pop" and action
    * "VISIT" give the key "MH_MUSIC_CAT_A_MORE_TAB_Pop_VISIT", sent with the network state and
    * groupId.
    */
   private void reportCateTrack(String impressID, String cateName, String action) {
      String trackKey = this.buildTrackKey(impressID, cateName, action).toString();
      EvtData evtData = new EvtData();
      evtData.setNetworkState();
      evtData.setColGrpID(this.groupId);
      EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData(trackKey, evtData);
      EvlTracker.getInstance().sendEvent(evlEvent);
   }

   /**
    * Unlike reportCateTrack, this sends a visit event and takes the group id as an argument.
    */
   private void reportGroupEvent(String trackKey, String groupID) {
      EvtData evtData = new EvtData();
      evtData.setNetworkState();
      evtData.setColGrpID(groupID);
      EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData(trackKey, evtData);
      EvlTracker.getInstance().sendEvent(evlEvent);
   }

   /**
    * Both collections are cleared first, so a reload replaces the old tabs instead of adding to
    * them. Index i becomes both the tab position and the cache key.
    */
   private void buildCateFragments(List<VideoCate> cateList) {
      this.fragmentCache.clear();
      this.tabTitles.clear();

      for(int i = 0; i < cateList.size(); ++i) {
         this.tabTitles.add(cateList.get(i).getCateName());
         VideoListFragment fragment = VideoListFragment.newInstance(cateList.get(i).getCateID(), cateList.get(i).getCateName(), this.impressData);
         fragment.setPosition(i);
         // pageTitle gets impressData, not the category name.
         fragment.pageTitle = this.impressData;
         this.fragmentCache.put(i, new SoftReference(fragment));
      }

   }

   /**
    * The builder is returned unconverted and the caller calls toString.
    */
   private StringBuilder buildTrackKey(String impressID, String cateName, String action) {
      return (new StringBuilder()).append("MH_MUSIC_CAT_").append(impressID).append("_").append("MORE").append("_").append("TAB").append("_").append(cateName).append("_").append(action);
   }

   /**
    * For example, impressID "A" gives "MH_MUSIC_CAT_A_MORE_VISIT".
    */
   private String buildVisitKey(String impressID) {
      return "MH_MUSIC_CAT_" + impressID + "_MORE_VISIT";
   }

   /**
    * A null bean or an empty list only hides the loading view: the divider line, the pager and the
    * error view are left as they were.
    */
   private void onCatesLoaded(VideoCateBean cateBean) {
      this.showLoading(false);
      if (cateBean != null) {
         if (cateBean.getCates().size() != 0) {
            this.line.setVisibility(View.VISIBLE);
            this.cates = cateBean.getCates();
            this.setupPager(this.cates);
         }
      }
   }

   private void initViews() {
      this.tvTitle.setText(this.getString(R.string.videos));
      this.btn_back.setOnClickListener(this);
      // The fetch starts here and finishes asynchronously, so the pager is still empty when
      // onCreate returns.
      this.loadCategories();
      // commitAllowingStateLoss does not throw when the activity state has already been saved.
      this.getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
   }

   private void setupPager(List<VideoCate> cateList) {
      // Must run before the adapter is created, because getCount and getItem read tabTitles and
      // fragmentCache.
      this.buildCateFragments(cateList);
      this.pagerAdapter = new VideoActivity.VideoCatePagerAdapter(this.getSupportFragmentManager());
      this.pager.setAdapter(this.pagerAdapter);
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the margin is 4dp; at a density of 2.0 that is 8
      // pixels.
      int pageMargin = (int)TypedValue.applyDimension(1, 4.0F, this.getResources().getDisplayMetrics());
      this.pager.setPageMargin(pageMargin);
      this.pager.setCurrentItem(0);
      // onCatesLoaded only calls this with a non-empty list, so entry 0 exists, though its
      // referent can still be cleared later.
      this.currentFragmentRef = this.fragmentCache.get(0);
      this.tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            // The page being left gets setTrackActive(true). The reference then moves to the new
            // position, and all Jzvd videos are released so playback does not continue on a page
            // that is off screen.
            if (VideoActivity.this.currentFragmentRef != null && VideoActivity.this.currentFragmentRef.get() != null) {
               VideoActivity.this.currentFragmentRef.get().setTrackActive(true);
            }

            VideoActivity.this.currentFragmentRef = VideoActivity.this.fragmentCache.get(position);
            Jzvd.releaseAllVideos();
         }

         @Override
         public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, reactivate the shown page and report the tab click and visit
            if (state == 0) {
               if (VideoActivity.this.currentFragmentRef != null && VideoActivity.this.currentFragmentRef.get() != null) {
                  VideoActivity.this.currentFragmentRef.get().setTrackActive(false);
                  VideoActivity.this.currentFragmentRef.get().onPageShow();
               }

               // Both events go through reportCateTrack, so each is sent as a click event and only
               // the action suffix of the key differs.
               VideoActivity.this.reportCateTrack(VideoActivity.this.impressData, VideoActivity.this.pagerAdapter.getPageTitle(VideoActivity.this.pager.getCurrentItem()).toString(), "CLICK");
               VideoActivity.this.reportCateTrack(VideoActivity.this.impressData, VideoActivity.this.pagerAdapter.getPageTitle(VideoActivity.this.pager.getCurrentItem()).toString(), "VISIT");
            }

         }
      });
      this.tabs.setViewPager(this.pager);
   }

   /**
    * Results are observed on the main thread so the callbacks can touch views. The Disposable is
    * added to the inherited disposables collection.
    */
   private void loadCategories() {
      this.showLoading(true);
      ApiClient.getMainApi().getVideoCates().subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<VideoCateBean>() {
         @Override
         protected void onFailure(ResultException e) {
            // Neither callback touches views once the activity is finishing.
            if (!VideoActivity.this.isFinishing()) {
               VideoActivity.this.showLoading(false);
               VideoActivity.this.showError(true);
            }
         }

         @Override
         protected void onData(VideoCateBean data) {
            if (!VideoActivity.this.isFinishing()) {
               VideoActivity.this.onCatesLoaded(data);
            }
         }

         @Override
         public void onSubscribe(Disposable d) {
            VideoActivity.this.disposables.add(d);
         }
      });
   }

   // Releases the exposure trackers of all cached category fragments
   private void clearVisibilityTrackers() {
      // Null or cleared references, adapters and trackers are skipped, and any exception is
      // swallowed so onDestroy still runs its remaining steps.
      try {
         for (Integer key : this.fragmentCache.keySet()) {
            SoftReference<VideoListFragment> fragmentSoftReference = this.fragmentCache.get(key);
            if (fragmentSoftReference != null && fragmentSoftReference.get() != null) {
               TrackPointAdapter trackPointAdapter = fragmentSoftReference.get().adapter;
               if (trackPointAdapter != null) {
                  ExposureTracker exposureTracker = trackPointAdapter.mVisibilityTracker;
                  if (exposureTracker != null) {
                     exposureTracker.release();
                  }
               }
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Reapplies the underline and selected-text colors from SkinAttribute's static values on every
    * resume.
    */
   @Override
   public void onAfterResume() {
      super.onAfterResume();
      this.tabs.resetPositionOffset();
      this.tabs.setUnderlineColor(SkinAttribute.imgColor2);
      this.tabs.setSelectedTextColor(SkinAttribute.textColor2);
   }

   @Override
   public void onResume() {
      super.onResume();
      Jzvd.goOnPlayOnResume();

      // Before categories load, pagerAdapter is null, or an empty title list throws on get(). The
      // catch skips the tab visit in that case, but the group visit below is still sent.
      try {
         this.reportCateTrack(this.impressData, this.pagerAdapter.getPageTitle(this.pager.getCurrentItem()).toString(), "VISIT");
      } catch (Exception e) {
      }

      this.reportGroupEvent(this.buildVisitKey(this.impressData), this.groupId);
   }

   @Override
   public void onPause() {
      super.onPause();
      Jzvd.goOnPlayOnPause();
   }

   @Override
   protected void onDestroy() {
      // Trackers are released before the cache is cleared, because clearVisibilityTrackers reaches
      // them through the cache.
      super.onDestroy();
      this.clearVisibilityTrackers();
      if (this.fragmentCache != null) {
         this.fragmentCache.clear();
      }

      this.currentFragmentRef = null;
      this.pagerAdapter = null;
      Jzvd.releaseAllVideos();
   }

   @Override
   public void onBackPressed() {
      // Jzvd.backPress handles the press first; the activity's own back handling runs only when it
      // returns false.
      if (!Jzvd.backPress()) {
         super.onBackPressed();
      }

   }

   @Override
   public void onClick(View v) {
      // btn_back is the only view registered with this listener.
      if (v.getId() == R.id.btn_back) {
         this.finish();
      }

   }

   /**
    * Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page shown is resumed. As an
    * inner class, it reads the activity's tabTitles, fragmentCache, cates and impressData
    * directly.
    */
   class VideoCatePagerAdapter extends FragmentStatePagerAdapter {
      VideoCatePagerAdapter(FragmentManager fm) {
         super(fm, 1);
      }

      @Override
      public int getCount() {
         // The count changes only when buildCateFragments refills tabTitles.
         return VideoActivity.this.tabTitles.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
         return VideoActivity.this.tabTitles.get(position);
      }

      @Override
      public Fragment getItem(int position) {
         // Every position below getCount() has an entry from buildCateFragments, so only the referent can
         // be missing. A referent cleared by the collector is rebuilt with the same arguments and
         // cached again.
         VideoListFragment fragment = VideoActivity.this.fragmentCache.get(position).get();
         if (fragment == null) {
            fragment = VideoListFragment.newInstance(VideoActivity.this.cates.get(position).getCateID(), VideoActivity.this.cates.get(position).getCateName(), VideoActivity.this.impressData);
            fragment.setPosition(position);
            fragment.pageTitle = VideoActivity.this.impressData;
            VideoActivity.this.fragmentCache.put(position, new SoftReference(fragment));
         }

         return fragment;
      }
   }
}
