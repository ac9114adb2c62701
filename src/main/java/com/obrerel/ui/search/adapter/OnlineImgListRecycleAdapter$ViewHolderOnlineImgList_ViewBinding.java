/*
 * Connects the three views of one online-image grid cell to the fields of ViewHolderOnlineImgList
 * and later clears them. The constructor looks up each view by id, and findRequiredView fails when
 * the layout does not have it. unbind drops the holder first, so a second call throws instead of
 * clearing twice.
 */
package com.obrerel.ui.search.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class OnlineImgListRecycleAdapter$ViewHolderOnlineImgList_ViewBinding implements Unbinder {
  private OnlineImgListRecycleAdapter.ViewHolderOnlineImgList target;

  @UiThread
  public OnlineImgListRecycleAdapter$ViewHolderOnlineImgList_ViewBinding(
      OnlineImgListRecycleAdapter.ViewHolderOnlineImgList target, View source) {
    this.target = target;

    target.imgOnline = Utils.findRequiredViewAsType(source, R.id.img_online, "field 'imgOnline'", ImageView.class);
    target.selectImg = Utils.findRequiredViewAsType(source, R.id.select_img, "field 'selectImg'", ImageView.class);
    target.selectCoverLayout = Utils.findRequiredView(source, R.id.select_cover_layout, "field 'selectCoverLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OnlineImgListRecycleAdapter.ViewHolderOnlineImgList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgOnline = null;
    target.selectImg = null;
    target.selectCoverLayout = null;
  }
}
