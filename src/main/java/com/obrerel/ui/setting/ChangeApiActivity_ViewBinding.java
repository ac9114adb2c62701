/*
 * Connects ChangeApiActivity to its inflated layout and routes clicks on its views back to the
 * activity. The constructor looks up each view by id in the source view and stores it in a field
 * of the activity. For the clickable views, it also keeps a private reference and attaches a
 * debouncing listener that calls target.onClick with the clicked view. unbind reverses this: it
 * clears the activity's fields and detaches every listener, and it can run only once per binding.
 * The constructor must run before unbind; a second unbind throws.
 */
package com.obrerel.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

/**
 * Holds the bound activity and the clickable views for as long as the binding lives, so that
 * unbind can undo exactly what the constructor set up.
 */
public class ChangeApiActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here as its "already cleared"
   * marker.
   */
  private ChangeApiActivity target;

  /**
   * Each view* field keeps a clickable view only so that unbind can remove its listener later.
   * Clearing it in unbind also drops the listener's captured reference to the activity.
   */
  private View viewTxtCurrentApiValue;

  private View viewTxtCurrenHomeDisplayMode;

  private View viewTxtImeiValue;

  private View viewTxtImsiValue;

  private View viewTxtDeviceModelValue;

  private View viewTxtGaidValue;

  private View viewTxtFcmToken;

  private View viewTxtMd5DeviceCode;

  private View viewTxtDeviceId;

  private View viewTvCpuCores;

  private View viewTvCpuFrequency;

  private View viewTvRam;

  /**
   * This field and the five below hold views that are bound for clicks only; the activity gets no
   * field for them.
   */
  private View viewBtnBack;

  private View viewLayouChangeEVL;

  private View viewLayoutCacheManagerment;

  private View viewTestUwncLayout;

  private View viewLayouDownloadTag;

  private View viewTestAd;

  /**
   * Binds 17 activity fields and 18 click listeners from source; every id is required, so a layout
   * that lacks one fails here instead of later.
   */
  public ChangeApiActivity_ViewBinding(final ChangeApiActivity target, View source) {
    // Assigned first so that the binding is live before any lookup can fail, and so that unbind
    // can later tell a live binding from a cleared one.
    this.target = target;

    View view;
    // The description string is what the library puts in its exception message if the id is absent
    // from source.
    view = Utils.findRequiredView(source, R.id.txtCurrentApiValue, "field 'txtCurrentApiValue' and method 'onClick'");
    // castView checks that the found view is a TextView and fails with the field description if it
    // is not.
    target.txtCurrentApiValue = Utils.castView(view, R.id.txtCurrentApiValue, "field 'txtCurrentApiValue'", TextView.class);
    viewTxtCurrentApiValue = view;
    // DebouncingOnClickListener drops rapid repeated clicks and passes the rest through doClick,
    // so a double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The layout id ends in Value but the field does not; both names are used as they stand.
    view = Utils.findRequiredView(source, R.id.txtCurrenHomeDisplayModeValue, "field 'txtCurrenHomeDisplayMode' and method 'onClick'");
    target.txtCurrenHomeDisplayMode = Utils.castView(view, R.id.txtCurrenHomeDisplayModeValue, "field 'txtCurrenHomeDisplayMode'", TextView.class);
    viewTxtCurrenHomeDisplayMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These two fields are display-only: findRequiredViewAsType does the lookup and the cast in
    // one call, and no listener or private reference is kept.
    target.txtEvlUploadThreshold = Utils.findRequiredViewAsType(source, R.id.txtEvlUploadThreshold, "field 'txtEvlUploadThreshold'", TextView.class);
    target.txtDownloadTag = Utils.findRequiredViewAsType(source, R.id.txtDownloadTag, "field 'txtDownloadTag'", TextView.class);
    // From here to tv_ram, each block follows the same pattern: required lookup, cast into the
    // activity field, remember the view, forward clicks to the shared onClick.
    view = Utils.findRequiredView(source, R.id.txtImeiValue, "field 'txtImeiValue' and method 'onClick'");
    target.txtImeiValue = Utils.castView(view, R.id.txtImeiValue, "field 'txtImeiValue'", TextView.class);
    viewTxtImeiValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtImsiValue, "field 'txtImsiValue' and method 'onClick'");
    target.txtImsiValue = Utils.castView(view, R.id.txtImsiValue, "field 'txtImsiValue'", TextView.class);
    viewTxtImsiValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtDeviceModelValue, "field 'txtDeviceModelValue' and method 'onClick'");
    target.txtDeviceModelValue = Utils.castView(view, R.id.txtDeviceModelValue, "field 'txtDeviceModelValue'", TextView.class);
    viewTxtDeviceModelValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtGaidValue, "field 'txtGaidValue' and method 'onClick'");
    target.txtGaidValue = Utils.castView(view, R.id.txtGaidValue, "field 'txtGaidValue'", TextView.class);
    viewTxtGaidValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFcmToken, "field 'txtFcmToken' and method 'onClick'");
    target.txtFcmToken = Utils.castView(view, R.id.txtFcmToken, "field 'txtFcmToken'", TextView.class);
    viewTxtFcmToken = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtMd5DeviceCode, "field 'txtMd5DeviceCode' and method 'onClick'");
    target.txtMd5DeviceCode = Utils.castView(view, R.id.txtMd5DeviceCode, "field 'txtMd5DeviceCode'", TextView.class);
    viewTxtMd5DeviceCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtDeviceId, "field 'txtDeviceId' and method 'onClick'");
    target.txtDeviceId = Utils.castView(view, R.id.txtDeviceId, "field 'txtDeviceId'", TextView.class);
    viewTxtDeviceId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The CPU and RAM views use snake_case ids, while their fields are in camelCase.
    view = Utils.findRequiredView(source, R.id.tv_cpu_cores, "field 'tvCpuCores' and method 'onClick'");
    target.tvCpuCores = Utils.castView(view, R.id.tv_cpu_cores, "field 'tvCpuCores'", TextView.class);
    viewTvCpuCores = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cpu_frequency, "field 'tvCpuFrequency' and method 'onClick'");
    target.tvCpuFrequency = Utils.castView(view, R.id.tv_cpu_frequency, "field 'tvCpuFrequency'", TextView.class);
    viewTvCpuFrequency = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ram, "field 'tvRam' and method 'onClick'");
    target.tvRam = Utils.castView(view, R.id.tv_ram, "field 'tvRam'", TextView.class);
    viewTvRam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Three more display-only fields; like 74 and 75, they need nothing undone in unbind except
    // nulling.
    target.tvPhoneLevel = Utils.findRequiredViewAsType(source, R.id.tv_phone_level, "field 'tvPhoneLevel'", TextView.class);
    target.txtStaticAddrValue = Utils.findRequiredViewAsType(source, R.id.txtStaticAddrValue, "field 'txtStaticAddrValue'", TextView.class);
    target.txtCacheManagerment = Utils.findRequiredViewAsType(source, R.id.txtCacheManagerment, "field 'txtCacheManagerment'", TextView.class);
    // The description names only the method because the view is never stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The layout rows below take clicks the same way; target.onClick must tell them apart by
    // v.getId().
    view = Utils.findRequiredView(source, R.id.layouChangeEVL, "method 'onClick'");
    viewLayouChangeEVL = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutCacheManagerment, "method 'onClick'");
    viewLayoutCacheManagerment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.test_uwnc_layout, "method 'onClick'");
    viewTestUwncLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layouDownloadTag, "method 'onClick'");
    viewLayouDownloadTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Last binding; after this line the activity's annotated fields are all non-null.
    view = Utils.findRequiredView(source, R.id.test_ad, "method 'onClick'");
    viewTestAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Must be called at most once, after which the activity must not read any of the bound fields.
   */
  @Override
  public void unbind() {
    ChangeApiActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the clearing work, so even if a later step throws, the binding counts as
    // cleared.
    this.target = null;

    // Sets all 17 activity fields to null, including the five display-only ones that never had a
    // listener.
    target.txtCurrentApiValue = null;
    target.txtCurrenHomeDisplayMode = null;
    target.txtEvlUploadThreshold = null;
    target.txtDownloadTag = null;
    target.txtImeiValue = null;
    target.txtImsiValue = null;
    target.txtDeviceModelValue = null;
    target.txtGaidValue = null;
    target.txtFcmToken = null;
    target.txtMd5DeviceCode = null;
    target.txtDeviceId = null;
    target.tvCpuCores = null;
    target.tvCpuFrequency = null;
    target.tvRam = null;
    target.tvPhoneLevel = null;
    target.txtStaticAddrValue = null;
    target.txtCacheManagerment = null;

    // Detaching each listener releases the anonymous listener, which holds the final target from
    // the constructor; nulling the field then releases the view itself.
    viewTxtCurrentApiValue.setOnClickListener(null);
    viewTxtCurrentApiValue = null;
    viewTxtCurrenHomeDisplayMode.setOnClickListener(null);
    viewTxtCurrenHomeDisplayMode = null;
    viewTxtImeiValue.setOnClickListener(null);
    viewTxtImeiValue = null;
    viewTxtImsiValue.setOnClickListener(null);
    viewTxtImsiValue = null;
    viewTxtDeviceModelValue.setOnClickListener(null);
    viewTxtDeviceModelValue = null;
    viewTxtGaidValue.setOnClickListener(null);
    viewTxtGaidValue = null;
    viewTxtFcmToken.setOnClickListener(null);
    viewTxtFcmToken = null;
    viewTxtMd5DeviceCode.setOnClickListener(null);
    viewTxtMd5DeviceCode = null;
    viewTxtDeviceId.setOnClickListener(null);
    viewTxtDeviceId = null;
    viewTvCpuCores.setOnClickListener(null);
    viewTvCpuCores = null;
    viewTvCpuFrequency.setOnClickListener(null);
    viewTvCpuFrequency = null;
    viewTvRam.setOnClickListener(null);
    viewTvRam = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewLayouChangeEVL.setOnClickListener(null);
    viewLayouChangeEVL = null;
    viewLayoutCacheManagerment.setOnClickListener(null);
    viewLayoutCacheManagerment = null;
    viewTestUwncLayout.setOnClickListener(null);
    viewTestUwncLayout = null;
    viewLayouDownloadTag.setOnClickListener(null);
    viewLayouDownloadTag = null;
    viewTestAd.setOnClickListener(null);
    viewTestAd = null;
  }
}
