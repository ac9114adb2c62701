/*
 * Connects DownloadQueueActivity's annotated fields to views found under a source view, and wires
 * the back and done buttons to its onClick through debouncing listeners. The constructor does all
 * the binding at once, and each lookup is required, so a missing id fails there with a message
 * naming the field. unbind undoes this once: it nulls the activity's fields and removes both
 * listeners, and a second call throws.
 */
package com.obrerel.ui.download.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DownloadQueueActivity_ViewBinding implements Unbinder {
  private DownloadQueueActivity target;

  private View btnBackView;

  private View tvDoneView;

  public DownloadQueueActivity_ViewBinding(final DownloadQueueActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
    target.miDownloads = Utils.findRequiredViewAsType(source, R.id.mi_downloads, "field 'miDownloads'", MagicIndicator.class);
    target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
    target.vpDownloads = Utils.findRequiredViewAsType(source, R.id.vp_downloads, "field 'vpDownloads'", ViewPager2.class);
    // tv_done is both a field and a click target, so it is looked up once, cast separately, and
    // kept in tvDoneView so unbind can reach it.
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'tvDone' and method 'onClick'");
    target.tvDone = Utils.castView(view, R.id.tv_done, "field 'tvDone'", TextView.class);
    tvDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_back has no field; the view is kept only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadQueueActivity target = this.target;
    // target doubles as the bound flag, so a null value means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelectCount = null;
    target.miDownloads = null;
    target.vLine = null;
    target.vpDownloads = null;
    target.tvDone = null;

    tvDoneView.setOnClickListener(null);
    tvDoneView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
