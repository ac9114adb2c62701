/*
 * Shows two user lists, following and followers, as pages of a ViewPager under two header tabs,
 * with a play bar fragment placed below them. The static start method packs the follow type, afid
 * and an optional flag into the extras, and onCreate reads them back to build both
 * FollowUserFragment pages and pick the opening page. Tab clicks, page selection and the initial
 * setup all call updateTabStyles, so the enlarged bold tab follows the visible page. When paging
 * settles, onPageShow is called on the last selected fragment, and onResume reports a visit when
 * the screen was opened from library home.
 */
package com.obrerel.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.TrackedFragment;
import app.evl.tracking.EvlTracker;
import app.playbar.PlayBarFragment;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

import ui.font.NunitoFonts;

import java.util.ArrayList;
import java.util.List;

public class FollowMoreActivity extends TransBaseActivity implements View.OnClickListener {
	TextView followingTab;
	TextView followersTab;

	ViewPager viewPager;
	List<TrackedFragment> fragments;
	TrackedFragment currentFragment;
	private List<String> pageTitles;
	private boolean isFromLibraryHome;
	ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * The varargs flag is stored only when exactly one value is passed; with none or several, the
	 * extra is absent and onCreate reads false.
	 */
	public static void start(Context context, String type, String afid, boolean... isFromLibraryHome) {
		Bundle bundle = new Bundle();
		bundle.putString("followType", type);
		bundle.putString("afid", afid);
		if (isFromLibraryHome != null && isFromLibraryHome.length == 1) {
			bundle.putBoolean("isFromLibraryHome", isFromLibraryHome[0]);
		}
		ActivityLauncher.startActivity(context, FollowMoreActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		// Tab clicks restyle the header first and then move the pager; if the page actually
		// changes, onPageSelected applies the same styling again.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.txtFollowing:
			updateTabStyles(followingTab, followersTab);
			viewPager.setCurrentItem(0);
			break;
		case R.id.txtFollowers:
			updateTabStyles(followersTab, followingTab);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_more_main);

		Intent intent = getIntent();
		isFromLibraryHome = intent.getBooleanExtra("isFromLibraryHome", false);
		// Stays 0 only for followType "following"; any other value, including a missing extra,
		// opens page 1.
		int curPage = 0;
		String followType = intent.getStringExtra("followType");
		String afid = intent.getStringExtra("afid");
		findViewById(R.id.btn_back).setOnClickListener(this);
		followingTab = findViewById(R.id.txtFollowing);
		followersTab = findViewById(R.id.txtFollowers);
		followingTab.setOnClickListener(this);
		followersTab.setOnClickListener(this);

		viewPager = findViewById(R.id.viewpager);

		// commitAllowingStateLoss lets the transaction commit even after the activity state has
		// been saved, where commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true),
				"PlayCtrlBarFragment").commitAllowingStateLoss();

		FollowUserFragment fragmentFollowings = new FollowUserFragment();
		FollowUserFragment fragmentFollowers = new FollowUserFragment();
		// List order below is fixed (following at index 0), so only setPosition values, the
		// initial tab style and curPage depend on followType; for example "followers" gives the
		// following page position 1, the followers page position 0, and opens page 1.
		if ("following".equals(followType)) {
			fragmentFollowings.setPosition(0);
			fragmentFollowers.setPosition(1);
			updateTabStyles(followingTab, followersTab);
		} else {
			fragmentFollowings.setPosition(1);
			fragmentFollowers.setPosition(0);
			updateTabStyles(followersTab, followingTab);
			curPage = 1;
		}

		Bundle followingData = new Bundle();
		followingData.putString("followType", "following");
		followingData.putString("afid", afid);
		fragmentFollowings.setArguments(followingData);

		Bundle followerData = new Bundle();
		followerData.putString("followType", "followers");
		followerData.putString("afid", afid);
		fragmentFollowers.setArguments(followerData);

		// Index 0 must stay following and 1 followers, matching pageTitles and the tab mapping in
		// onClick and onPageSelected.
		this.fragments = new ArrayList<>();
		fragments.add(fragmentFollowings);
		fragments.add(fragmentFollowers);

		pageTitles = new ArrayList<>();
		pageTitles.add(getResources().getString(R.string.profile_following));
		pageTitles.add(getResources().getString(R.string.followers));
		TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments,
				pageTitles);
		viewPager.setAdapter(adapter);
		// This runs before the listener is added, so the opening page never reaches onPageSelected
		// and currentFragment stays null until the user changes page.
		viewPager.setCurrentItem(curPage);

		pageChangeListener=new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// onPageShow is called only once scrolling has settled, and only after some page
				// has been selected through this listener.
				if (currentFragment != null && state == ViewPager.SCROLL_STATE_IDLE) {
					currentFragment.onPageShow();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentFragment = fragments.get(position);
				if (position == 0) {
					updateTabStyles(followingTab, followersTab);
				} else {
					updateTabStyles(followersTab, followingTab);
				}
			}
		};
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the anonymous listener, which holds references to this activity's fields.
		viewPager.removeOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isFromLibraryHome) {
			// Formats to "LIB_TAB_FavouriteMusic_TAB_Artists_VISIT" and is reported on every
			// resume, not only the first.
			String pageName = "LIB_TAB_%1$s_TAB_%2$s_VISIT";
			String library = "FavouriteMusic";
			String artist = "Artists";
			EvlTracker.getInstance().reportVisit(String.format(pageName, library, artist));
		}
	}

	/**
	 * Argument order matters: the first view gets 16sp bold in textColor4, the second 14sp normal
	 * in textColor7.
	 */
	private void updateTabStyles(TextView selectedTab, TextView deselectedTab) {
		deselectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		NunitoFonts.applyTypeface(deselectedTab, Typeface.NORMAL);
		NunitoFonts.applyTypeface(selectedTab, Typeface.BOLD);

		SkinManager.getInstance().setTextColor2(selectedTab, SkinAttribute.textColor4);
		SkinManager.getInstance().setTextColor2(deselectedTab, SkinAttribute.textColor7);
	}
}
