/*
 * Connects seven clickable views in the activity's layout to the activity's single onClick
 * handler, giving each its own debouncing listener. The constructor looks up each view by id,
 * keeps it in a field and installs the listener. unbind later uses those fields to detach every
 * listener and drop the references. The target field also records whether unbind has already run,
 * so unbind works only once and throws on a second call.
 */
package com.obrerel.ui.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class AudioSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value means the bindings were
   * already released.
   */
  private AudioSettingActivity target;

  private View btnBackView;

  /**
   * Holds the view with id rl_streaming_lite. The field names do not all match the ids they hold.
   */
  private View rlStreamingViewId;

  private View llStreamingPremiumViewId;

  private View llDownloadPremiumViewId;

  private View rlDownloadStandardViewId;

  private View rlStreamingStandardViewId;

  private View rlDownloadLiteViewId;

  public AudioSettingActivity_ViewBinding(AudioSettingActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView throws if the id is absent from source, so a layout missing
    // any of these ids fails here. The text argument only describes the binding in that error
    // message.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    // Butter Knife's debouncing listener ignores a click that arrives right after another one
    // before dispatch is re-enabled. This keeps double taps from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_streaming_lite, "method 'onClick'");
    rlStreamingViewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_streaming_standard, "method 'onClick'");
    rlStreamingStandardViewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_streaming_premium, "method 'onClick'");
    llStreamingPremiumViewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_download_lite, "method 'onClick'");
    rlDownloadLiteViewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_download_standard, "method 'onClick'");
    rlDownloadStandardViewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_download_premium, "method 'onClick'");
    llDownloadPremiumViewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second call. Every field below would already be null and dereferencing it
    // would fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener breaks the link from the view back to the activity before the
    // reference is dropped.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    rlStreamingViewId.setOnClickListener(null);
    rlStreamingViewId = null;
    rlStreamingStandardViewId.setOnClickListener(null);
    rlStreamingStandardViewId = null;
    llStreamingPremiumViewId.setOnClickListener(null);
    llStreamingPremiumViewId = null;
    rlDownloadLiteViewId.setOnClickListener(null);
    rlDownloadLiteViewId = null;
    rlDownloadStandardViewId.setOnClickListener(null);
    rlDownloadStandardViewId = null;
    llDownloadPremiumViewId.setOnClickListener(null);
    llDownloadPremiumViewId = null;
  }
}
