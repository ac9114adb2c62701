/*
 * Shows a full-screen confirmation dialog over a BaseActivity, themes its texts, dividers and card
 * to the current skin, and finishes the activity when the user confirms. The cancel button only
 * dismisses; the confirm button finishes the activity unless it is already destroyed, then
 * dismisses.
 */
package com.obrerel.util;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import skin.SkinManager;

public class ExitConfirmDialog extends Dialog {

    BaseActivity activity;

    public ExitConfirmDialog(BaseActivity context) {
        super(context, R.style.Dialog_Fullscreen);
        activity = context;
        // Window setup runs before setContentView, so the layout is inflated into the already
        // configured window.
        LoginDialogHelper.setupDialogWindow(this, context, R.color.black);

        setContentView(R.layout.exit_confim_dialog);
        if (getWindow() != null) {
            Window window = getWindow();
            window.setWindowAnimations(R.style.AnimNoExitBottom);
        }
        // 初始化View
        TextView tvTip = findViewById(R.id.tvTip);
        TextView tvYes = findViewById(R.id.tvYes);
        TextView tvCancel = findViewById(R.id.tvCancel);

        ThemeStyler.setTextTint(context, tvTip);
        ThemeStyler.setTextColorByTheme(context, tvYes);
        ThemeStyler.setDividerColor(context, findViewById(cn.jzvd.R.id.line1));
        ThemeStyler.setDividerColor(context, findViewById(R.id.line2));
        ThemeStyler.setCardBackground(context, findViewById(R.id.llMain));

        SkinManager.getInstance().setTextColor2(tvCancel, SkinAttribute.imgColor2);
        tvCancel.setOnClickListener(v -> dismiss());
        tvYes.setOnClickListener(
                v -> {
                    // Finishing is skipped for an activity that is already destroyed, yet the
                    // dialog is still dismissed either way.
                    if(!ImageLoader.isContextDestroyed(activity)){
                        activity.finish();
                    }
                    dismiss();
                });
    }
}
