/*
 * Binds the five annotated views of ColsMorePeopleActivity by resource id in the constructor and
 * clears them in unbind. Utils.findRequiredViewAsType throws if a view is missing or has the wrong
 * type, so the layout must contain all five ids.
 */
package com.obrerel.ui.home.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class ColsMorePeopleActivity_ViewBinding implements Unbinder {
    private ColsMorePeopleActivity target;

    public ColsMorePeopleActivity_ViewBinding(ColsMorePeopleActivity target, View source) {
        this.target = target;

        target.mPager = Utils.findRequiredViewAsType(source, R.id.fragment_pager, "field 'mPager'", ViewPager.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", AlwaysMarqueeTextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
        target.searchButton = Utils.findRequiredViewAsType(source, R.id.ib_search_follower, "field 'searchButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        // The target reference doubles as the bound flag. A second unbind finds it null and
        // throws, and the activity's view fields are nulled so the activity stops holding those
        // views.
        ColsMorePeopleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPager = null;
        target.mTabs = null;
        target.title = null;
        target.btnBack = null;
        target.searchButton = null;
    }
}
