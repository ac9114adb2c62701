/*
 * Handles a tap on one song tag title: it records the tag as the adapter's current song page and
 * asks it to load that tag's songs into the chart.
 */
package com.obrerel.ui.home.adapter;

import android.view.View;

class TagClickListener implements View.OnClickListener{
    final TagPagerAdapter owner;
    final int position;

    TagClickListener(TagPagerAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NewMusicHomeTrendingAdapter NewMusicHomeTrendingAdapter = owner.adapter;
        // Changing tag raises newPage and rewinds the chart to page 0; tapping the current tag
        // again keeps the chart's page.
        if (NewMusicHomeTrendingAdapter.currentSongPage != position) {
            NewMusicHomeTrendingAdapter.newPage = true;
            NewMusicHomeTrendingAdapter.currentSongTagPage = 0;
        }
        NewMusicHomeTrendingAdapter.currentSongPage = position;
        NewMusicHomeTrendingAdapter.loadPagerData(owner.navigator, owner.ex, owner.bean, position);
    }
}
