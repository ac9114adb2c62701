/*
 * Inflates a tip banner with a white-to-tinted gradient background and a black rounded allow
 * button, and lets callers set its text and a permission type. setPermissionInfo picks the
 * impression, allow and close event ids for that type, and the tracker reports them from
 * setVisibility and onClick. Call setPermissionInfo before making the view visible, or no
 * impression is sent. Close hides the view and stores a per-type preference flag. Allow runs a
 * caller-set listener, or opens the app's permission settings when none is set.
 */
package com.obrerel.biz.permission;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.evl.tracking.EvlTracker;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.util.PermissionUtils;
import com.galviza.obrerel.lite.R;
import prefs.PreferenceUtils;

// Tip banner asking the user to grant a permission; reports impress/click events per permission type
public class PhonePermissionTipView extends ConstraintLayout {
    /**
     * Set by setPermissionInfo and used in two places: the closed-flag preference key and the
     * settings screen opened on allow.
     */
    private int permissionType;
    @BindView(R.id.tv_tip_1)
    TextView tvTip1;
    @BindView(R.id.tv_permission_info)
    TextView tvPermissionInfo;
    @BindView(R.id.tv_allow)
    View tvAllow;

    //entity ids
    private String impressEventId;
    private String ctaEventId;
    private String closeEventId;

    /**
     * Limits the impression to one report per view instance, however often the view is shown.
     */
    boolean impressReported;

    public PhonePermissionTipView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PhonePermissionTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhonePermissionTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by every constructor, so views built in code and views built from XML get the same
     * layout, bindings, padding and backgrounds.
     */
    private void initView(Context context) {
        //set view background
        LayoutInflater.from(context).inflate(R.layout.view_storage_permission_tip, this);
        // Must follow inflate, because the binding looks up the tip, info, allow and close views
        // among the inflated children.
        ButterKnife.bind(this);
        int padding = DensityUtils.dpToPx(context, 9.0F);
        setPaddingRelative(padding, padding, padding, padding);

        int toColor = ContextCompat.getColor(context, R.color.color_BAFBFF);
// 创建一个新的 GradientDrawable
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(new int[]{0xffffffff, toColor});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        setBackground(gradientDrawable);

        //set button background
        GradientDrawable gradientButton = new GradientDrawable();
        gradientButton.setCornerRadius(DensityUtils.dpToPx(context, 20.0F));
        gradientButton.setColor(0xff000000);
        tvAllow.setBackground(gradientButton);


    }

    @OnClick({R.id.iv_close, R.id.tv_allow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                EvlTracker.getInstance().reportClick(closeEventId);
                setVisibility(GONE);
                // The key includes the type, so closing the banner for type 712 writes
                // phone_permission_tip_closed_712 and leaves the flags for other types alone.
                PreferenceUtils.putBoolean("phone_permission_tip_closed_" + permissionType, true);
                break;
            case R.id.tv_allow:
                EvlTracker.getInstance().reportClick(ctaEventId);
                // A caller-set listener replaces the default jump to settings; the allow click is
                // reported either way.
                if (allowClickListener != null) {
                    allowClickListener.onClick(view);
                } else {
                    // Requires the view's context to be an Activity, otherwise this cast throws
                    // ClassCastException.
                    PermissionUtils.openAppPermissionSettings((Activity) getContext(), permissionType);
                }
        }
    }

    private OnClickListener allowClickListener;

    public void setOnAllowClickListener(OnClickListener clickListener) {
        allowClickListener = clickListener;
    }

    public void setPermissionInfo(int permissionType, @StringRes int permissionInfo) {
        this.permissionType = permissionType;
        tvPermissionInfo.setText(permissionInfo);

        //设置埋点数据
        switch (permissionType) {
            case 711:
                impressEventId = "VIDEORIGHTXGUIDE_IMPRESS";
                ctaEventId = "VIDEORIGHTXGUIDECTA_CLICK";
                closeEventId = "VIDEORIGHTXGUIDECLOSE_CLICK";
                break;
            case 712:
                impressEventId = "AUVIRIGHTGUIDE_IMPRESS";
                ctaEventId = "AUVIRIGHTGUIDECTA_CLICK";
                closeEventId = "AUVIRIGHTGUIDECLOSE_CLICK";
                break;
            case 713:
                impressEventId = "VIDEORIGHTGUIDE_IMPRESS";
                ctaEventId = "VIDEORIGHTGUIDECTA_CLICK";
                closeEventId = "VIDEORIGHTGUIDECLOSE_CLICK";
                break;
            case 714:
                impressEventId = "NOTIFICATIONRIGHTGUIDE_IMPRESS";
                ctaEventId = "NOTIFICATIONRIGHTGUIDECTA_CLICK";
                closeEventId = "NOTIFICATIONRIGHTGUIDECLOSE_CLICK";
                break;
        }

    }

    public void setTvTip1(@StringRes int tip1) {
        tvTip1.setText(tip1);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reports only on a change to VISIBLE, only once, and only after setPermissionInfo has
        // chosen an impression id.
        if (visibility == View.VISIBLE && !impressReported && !TextUtils.isEmpty(impressEventId)) {
            impressReported = true;
            EvlTracker.getInstance().reportImpress(impressEventId);
        }
    }
}
