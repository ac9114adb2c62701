/*
 * Applies theme-dependent colours and shapes to dialog and login views. Every method picks its
 * colours from the skin's theme name, treating only the exact name "Dark" as dark and anything
 * else, including null, as light, then reads a colour resource from the given context. Most
 * results go through SkinManager setters; setStrokeColor, setHintColor and setCheckboxStyle change
 * the view directly. Selected states use SkinAttribute.imgColor2 as the accent colour regardless
 * of theme.
 */
package com.obrerel.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import skin.ColorGradient;
import skin.SkinManager;

public class ThemeStyler {

    /**
     * The view's current background must be a GradientDrawable, which is given the stroke in
     * place.
     */
    public static void setStrokeColor(Context context, View ratioBackground) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int strokeColor = isDark ? context.getResources().getColor(R.color.color_99FFFFFF) : context.getResources().getColor(R.color.color_333333);
        GradientDrawable drawable = (GradientDrawable) ratioBackground.getBackground();
        // DensityUtils converts the 1 dp width to pixels for the current screen.
        drawable.setStroke(DensityUtils.dpToPx(context, 1f), strokeColor);
    }


    /**
     * Unselected buttons get a fill and text colour chosen by theme. Selecting replaces the fill
     * with the accent and, in dark mode only, the text colour too, so light mode keeps its
     * unselected text colour on the accent.
     */
    public static void setLoginButtonStyle(BaseActivity context, TextView tvLoginButton, boolean isSelected) {
        int bgColor;
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        // 设置文字颜色
        if (isDark) {
            bgColor = context.getResources().getColor(R.color.color_33ffffff);
            tvLoginButton.setTextColor(context.getResources().getColor(R.color.color_99FFFFFF));

        } else {
            bgColor = context.getResources().getColor(R.color.color_cccccc);
            tvLoginButton.setTextColor(context.getResources().getColor(R.color.color_ffffffff));

        }
        if (isSelected) {
            bgColor = SkinAttribute.imgColor2;
            if (isDark) {
                tvLoginButton.setTextColor(context.getResources().getColor(R.color.bgColor5_b));
            }

        }
        // A mutable copy of the button shape from resources is recoloured and then applied through
        // SkinManager.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.dialog_login_btn_bg).mutate();
        drawable.setColor(bgColor);
        SkinManager.getInstance().setBackgroundDrawable(tvLoginButton, drawable);
    }

    /**
     * Same colour pair as setHintColor, but applied as text colour through SkinManager instead of
     * directly.
     */
    public static void setTextColorByTheme(BaseActivity context, TextView tvLoginButton) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int color = isDark ? context.getResources().getColor(R.color.color_99FFFFFF) : context.getResources().getColor(R.color.color_80111111);
        SkinManager.getInstance().setTextColor2(tvLoginButton, color);
    }

    /**
     * Builds a new drawable on each call with a 5 dp corner radius and a theme fill, so it does
     * not depend on the view's current background.
     */
    public static void setCardBackground(BaseActivity context, View llMain) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int bgColor = isDark ? context.getResources().getColor(R.color.color_333333) : context.getResources().getColor(R.color.color_ffffffff);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(context, 5));
        gradientDrawable.setColor(bgColor);
        SkinManager.getInstance().setBackgroundDrawable(llMain, gradientDrawable);
    }

    /**
     * Uses the same theme colour pair as setOverlayBackground and the unselected edit stroke, but
     * as the fill of a shape that ShapeDrawables builds with a 3 dp value.
     */
    public static void setRoundedBackground(BaseActivity context, View tvLoginButton) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int bgColor = isDark ? context.getResources().getColor(R.color.color_4Dffffff) : context.getResources().getColor(R.color.color_4D000000);
        GradientDrawable drawable = ShapeDrawables.createGradientDrawable(DensityUtils.dpToPx(context, 3f), bgColor, false);
        SkinManager.getInstance().setBackgroundDrawable(tvLoginButton, drawable);
    }

    public static void  setCodeEditBackground(BaseActivity context, View editText, boolean isSelected) {
         String currentTheme = SkinManager.getInstance().getThemeName();
         boolean isDark = TextUtils.equals("Dark", currentTheme);

         // 原始未选中状态颜色
         int defaultStrokeColor = isDark ? context.getResources().getColor(R.color.color_4Dffffff) : context.getResources().getColor(R.color.color_4D000000);

         // A mutable copy of the resource shape is recoloured, so other users of the same resource
         // keep their look.
         GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.verification_code_edit_bg).mutate();

         // The 2 dp radius overrides whatever radius the resource declares.
         drawable.setCornerRadius(DensityUtils.dpToPx(context, 2));

         if (isSelected) {
             // When selected, the accent at a 0.3 alpha scale fills the box and the full accent
             // draws the border. setStroke takes pixels, so both strokes here are 1 px wide at any
             // density.
             int selectedBgColor = ColorGradient.withScaledAlpha(0.3f, SkinAttribute.imgColor2);
             drawable.setColor(selectedBgColor);
             drawable.setStroke(1, SkinAttribute.imgColor2);
         } else {
             drawable.setColor(Color.TRANSPARENT);
             drawable.setStroke(1, defaultStrokeColor);
         }

         SkinManager.getInstance().setBackgroundDrawable(editText, drawable);
     }

    /**
     * Writes the hint colour straight onto the EditText, bypassing SkinManager.
     */
    public static void  setHintColor(BaseActivity context, EditText editText) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int color = isDark ? context.getResources().getColor(R.color.color_99FFFFFF) : context.getResources().getColor(R.color.color_80111111);

        editText.setHintTextColor(color);
    }


    /**
     * Shares its colour pair with setTextTint, tinting an image instead of text.
     */
    public static void setIconTint(BaseActivity context, ImageView imageView) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int color = isDark ? context.getResources().getColor(R.color.color_E6FFFFFF) : context.getResources().getColor(R.color.color_333333);
        SkinManager.getInstance().setImageTint(imageView, color);
    }

    public static void setTextTint(BaseActivity context, TextView textView) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int color = isDark ? context.getResources().getColor(R.color.color_E6FFFFFF) : context.getResources().getColor(R.color.color_333333);
        SkinManager.getInstance().setTextColor2(textView, color);
    }
    /**
     * Dividers use their own colour pair, set as a plain background colour through SkinManager
     * rather than as a shape.
     */
    public static void setDividerColor(BaseActivity context, View view) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int color = isDark ? context.getResources().getColor(R.color.color_1affffff) : context.getResources().getColor(R.color.color_1A000000);
        SkinManager.getInstance().setBackgroundColor(view, color);
    }
    /**
     * Fills the view with a flat theme colour, with no shape or corner radius.
     */
    public static void setOverlayBackground(BaseActivity context, View background) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        int bgColor = isDark ? context.getResources().getColor(R.color.color_4Dffffff) : context.getResources().getColor(R.color.color_4D000000);
        SkinManager.getInstance().setBackgroundColor(background, bgColor);
    }

    /**
     * When selected, an accent circle is drawn behind the check image. When unselected, a ring is
     * shown as the image itself and the background is cleared, so the two states use different
     * view layers.
     */
    public static void  setCheckboxStyle(BaseActivity context, ImageView checkbox, boolean isSelected) {
        if (isSelected) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A 45 dp radius exceeds half of the 16 dp size, so the shape draws as a circle.
            gradientDrawable.setCornerRadius(DensityUtils.dpToPx(context, 45f));
            gradientDrawable.setSize(DensityUtils.dpToPx(context, 16f), DensityUtils.dpToPx(context, 16f));
            gradientDrawable.setColor(SkinAttribute.imgColor2);
            checkbox.setBackground(gradientDrawable);
            checkbox.setImageResource(R.drawable.set_password_selected);


        } else {
            String currentTheme = SkinManager.getInstance().getThemeName();
            boolean isDark = TextUtils.equals("Dark", currentTheme);
            int strokeColor = isDark ? context.getResources().getColor(R.color.color_99FFFFFF) : context.getResources().getColor(R.color.color_80111111);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DensityUtils.dpToPx(context, 45f));
            gradientDrawable.setSize(DensityUtils.dpToPx(context, 16f), DensityUtils.dpToPx(context, 16f));
            gradientDrawable.setColor(Color.TRANSPARENT);
            // The ring width of 2 is also in pixels, not dp.
            gradientDrawable.setStroke(2, strokeColor);
            checkbox.setImageDrawable(gradientDrawable);
            checkbox.setBackground(null);
        }
        // The Boolean selection state is stored as the view's tag on both paths.
        checkbox.setTag(isSelected);

    }

    /**
     * Dark theme tints icon and title with one colour; light theme uses a separate colour for
     * each.
     */
    public static void  setButtonTint(BaseActivity context, ImageButton ibBack, TextView tvTitle) {
        String currentTheme = SkinManager.getInstance().getThemeName();
        boolean isDark = TextUtils.equals("Dark", currentTheme);
        if (isDark) {
            int color = context.getResources().getColor(R.color.color_E6FFFFFF);
            SkinManager.getInstance().setImageTint(ibBack, color);
            SkinManager.getInstance().setTextColor2(tvTitle, color);
        } else {
            int imageTint = context.getResources().getColor(R.color.color_666666);
            int textColor = context.getResources().getColor(R.color.color_333333);
            SkinManager.getInstance().setImageTint(ibBack, imageTint);
            SkinManager.getInstance().setTextColor2(tvTitle, textColor);
        }
    }
}
