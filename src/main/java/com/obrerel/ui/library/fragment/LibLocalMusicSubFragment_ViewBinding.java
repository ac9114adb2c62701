/*
 * Binds ten views of LibLocalMusicSubFragment by id: three category TextViews, the top operation
 * view, the RecyclerView, the slide view, the reward tip view, and two ViewStubs for the loading
 * bar and the phone-permission prompt. The stubs are bound as stubs, so the fragment must inflate
 * them itself before their content exists. Each lookup is required, so the layout must contain
 * every one of these ids with a matching type. unbind nulls all ten fields and the target
 * reference, and it may be called only once.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.kit.widget.boomkit.RewardedSubTipView;
import com.galviza.obrerel.lite.R;

public class LibLocalMusicSubFragment_ViewBinding implements Unbinder {
  private LibLocalMusicSubFragment target;

  public LibLocalMusicSubFragment_ViewBinding(LibLocalMusicSubFragment target, View source) {
    this.target = target;

    target.tvCateAll = Utils.findRequiredViewAsType(source, R.id.tv_cate_all, "field 'tvCateAll'", TextView.class);
    target.tvCateDownloads = Utils.findRequiredViewAsType(source, R.id.tv_cate_downloads, "field 'tvCateDownloads'", TextView.class);
    target.tvCateLocal = Utils.findRequiredViewAsType(source, R.id.tv_cate_local, "field 'tvCateLocal'", TextView.class);
    target.tovMusic = Utils.findRequiredViewAsType(source, R.id.tov_music, "field 'tovMusic'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'slideView'", SlideView.class);
    // Bound without a type cast, so this field only needs the view to exist and may be any View
    // subclass.
    target.mHorizonScrollView = Utils.findRequiredView(source, R.id.horizon_scroll_view, "field 'mHorizonScrollView'");
    target.vRewardSubTip = Utils.findRequiredViewAsType(source, R.id.v_reward_sub_tip, "field 'vRewardSubTip'", RewardedSubTipView.class);
    target.vsPhonePermission = Utils.findRequiredViewAsType(source, R.id.vs_phone_permission, "field 'vsPhonePermission'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LibLocalMusicSubFragment target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared in the same order they were bound, so every field set in the
    // constructor is released.
    target.tvCateAll = null;
    target.tvCateDownloads = null;
    target.tvCateLocal = null;
    target.tovMusic = null;
    target.recyclerView = null;
    target.loadBar = null;
    target.slideView = null;
    target.mHorizonScrollView = null;
    target.vRewardSubTip = null;
    target.vsPhonePermission = null;
  }
}
