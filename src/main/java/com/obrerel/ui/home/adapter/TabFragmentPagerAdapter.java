/*
 * Serves a fixed list of fragments and their titles to a ViewPager. Returning POSITION_NONE makes
 * every page rebuild on notifyDataSetChanged, and item IDs come from each fragment's hash rather
 * than its index.
 */
package com.obrerel.ui.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.core.TrackedFragment;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<TrackedFragment> fragments;
		private List<String> titles;
		/**
		 * Width fraction for every page except the last. At 1f, every page fills the whole pager.
		 */
		private float sidePageWidth = 1f;

		public TabFragmentPagerAdapter(FragmentManager fm, List<TrackedFragment> fragments, List<String> titles) {
			// Only the fragment currently on screen is resumed; the other loaded fragments stop at
			// the started state.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles == null ? null : titles.get(position);
		}

		@Override
		public float getPageWidth(int position) {
			return fragments != null && fragments.size() -1 == position ? 1f : sidePageWidth;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments == null ? null : fragments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// give an ID different from position when position has been changed
			return  fragments.get(position).hashCode();
		}
}
