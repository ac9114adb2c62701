/*
 * Links the activity's four bound fields to views looked up by id under the given root, and nulls
 * them on unbind. Each lookup is required and typed: a missing view or a view of the wrong class
 * makes the constructor throw, with the field name in the message.
 */
package com.obrerel.ui.play;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.galviza.obrerel.lite.R;

public class ChangeCoverActivity_ViewBinding implements Unbinder {
    private ChangeCoverActivity target;

    @UiThread
    public ChangeCoverActivity_ViewBinding(ChangeCoverActivity target, View source) {
        this.target = target;

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", RelativeLayout.class);
    }

    /**
     * The target is cleared before its fields, so a second unbind throws IllegalStateException
     * instead of running twice.
     */
    @Override
    public void unbind() {
        ChangeCoverActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.tabs = null;
        target.pager = null;
        target.tabLayout = null;
    }
}
