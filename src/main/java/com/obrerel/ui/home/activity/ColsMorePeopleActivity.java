/*
 * Shows the people of one group in two swipeable tabs, with a title bar, back and search buttons,
 * and a play-control bar at the bottom. onCreate reads the group id and title from the launching
 * intent, then setupViews wires the tab strip to a ViewPager whose adapter lazily creates one
 * fragment per tab. Each fragment receives the group id, its own PageWindow cache held by this
 * activity, and getSourceData().
 */
package com.obrerel.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.People;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.artist.fragment.MorePeopleOtherFragment;
import com.obrerel.ui.artist.fragment.MorePeopleVerifiedFragment;
import com.obrerel.ui.follow.FollowerSearchActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.playbar.PlayBarFragment;

public class ColsMorePeopleActivity extends TransBaseActivity implements View.OnClickListener {
   @BindView(R.id.fragment_pager)
   ViewPager mPager;
   @BindView(R.id.tabs)
   PagerSlidingTabStrip mTabs;
   @BindView(R.id.tv_title)
   AlwaysMarqueeTextView title;
   @BindView(R.id.btn_back)
   ImageButton btnBack;
   @BindView(R.id.ib_search_follower)
   ImageButton searchButton;
   /**
    * Titles in tab order: index 0 labels the verified tab and index 1 labels the others tab,
    * matching the positions getItem handles.
    */
   private int[] tabTitles = {R.string.verified, R.string.others};
   private MorePeopleVerifiedFragment verifiedFragment;
   private MorePeopleOtherFragment otherFragment;
   private String groupId;
   /**
    * Each tab has its own cache, owned by the activity and passed into that tab's fragment when
    * the fragment is first created.
    */
   private PageWindow<People> verifiedCache = new PageWindow<>(12);
   private PageWindow<People> otherCache = new PageWindow<>(12);
   private String titleName;

   private void setupViews() {
      mTabs.setTextColor(SkinAttribute.textColor6);
      mTabs.setIndicatorColor(SkinAttribute.textColor5);
      mTabs.setUnderlineColor(SkinAttribute.imgColor2);
      mTabs.setSelectedTextColor(SkinAttribute.textColor2);
      title.setText(titleName);
      searchButton.setOnClickListener(this);
      btnBack.setOnClickListener(this);
      PeoplePagerAdapter adapter = new PeoplePagerAdapter(getSupportFragmentManager());
      // A limit of 2 covers both pages, so neither tab's page is torn down while the user swipes
      // between them.
      mPager.setOffscreenPageLimit(2);
      mPager.setAdapter(adapter);
      // Must come after setAdapter, because the strip takes its tab count and titles from the
      // pager's adapter.
      mTabs.setViewPager(mPager);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()){
         case R.id.btn_back:
            finish();
            break;
         case R.id.ib_search_follower:
            // A negative request code makes this behave like a plain startActivity, so
            // onActivityResult is not called for it.
            startActivityForResult(new Intent(this, FollowerSearchActivity.class), -1);
            break;
         default:break;
      }
   }


   class PeoplePagerAdapter extends FragmentStatePagerAdapter {

      public PeoplePagerAdapter(FragmentManager fm) {
         // Mode 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible tab's fragment
         // reaches the resumed state.
         super(fm,1);
      }

      @Override
      public int getCount() {
         return tabTitles.length;
      }

      @Override
      public CharSequence getPageTitle(int position) {
         // The modulo keeps the index inside the two titles, so position 2 would map back to the
         // verified title.
         return getString(tabTitles[position % tabTitles.length]);
      }

      @Override
      public Fragment getItem(int position) {
         // Position 0 is the verified tab and every other position is the others tab. Each
         // fragment is built once and stored in a field, so later calls return the same instance
         // with the same cache.
         if (position == 0) {
            if (verifiedFragment == null) {
               verifiedFragment = MorePeopleVerifiedFragment.newInstance(groupId,verifiedCache,getSourceData());
            }
            return verifiedFragment;
         } else {
            if (otherFragment == null) {
               otherFragment = MorePeopleOtherFragment.newInstance(groupId,otherCache,getSourceData());
            }
            return otherFragment;
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.people_more_layout);
      ButterKnife.bind(this);
      // The launching intent must carry a bundle under "data", because it is read here without a
      // null check.
      Bundle data = getIntent().getBundleExtra("data");
      groupId = data.getString("grpID");
      titleName = data.getString("titleName");

      // Runs after groupId and titleName are read, because setupViews shows the title and the
      // adapter passes groupId to the fragments.
      setupViews();
      // The commit does not throw if the activity state has already been saved.
      getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar,
                            PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
   }

}
