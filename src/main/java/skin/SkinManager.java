/*
 * Keeps one shared manager that copies every colour from a ColorModle into static SkinAttribute
 * fields, then applies those colours to views as backgrounds, tints and text colours. The copying
 * call must run before the view helpers, which otherwise read whatever SkinAttribute already
 * holds. The theme name is fixed to "Dark" and the type to 0, so each dark-or-light choice takes
 * its dark branch and the type 2 or 3 tint is never chosen.
 */
package skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.storage.cache.DrawableCache2;
import com.obrerel.ui.skin.modle.ColorModle;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ShapeDrawables;
import com.galviza.obrerel.lite.R;

public class SkinManager {

    /**
     * Holds the last colour written by applyBackgroundColor; nothing else here sets it.
     */
    public int backgroundColor;

    private SkinManager() {
    }

    /**
     * The JVM creates the instance on the first getInstance call, and class initialisation
     * guarantees this happens only once across threads.
     */
    private static final class SingletonHolder {
        private static final SkinManager instance = new SkinManager();
    }

    public static SkinManager getInstance() {
        return SingletonHolder.instance;
    }

    public void applyBlackTheme() {
        ColorModle colorModle = ColorModle.newBlackColorModel(MusicApplication.getInstance().getApplicationContext());
        setColorModle(colorModle);
    }


    private void applyColorModle(ColorModle colorModle) {
        // A null model leaves every SkinAttribute value unchanged and raises no error.
        if (colorModle == null) {
            return;
        }

        SkinAttribute.setColorModle(colorModle);
        // Alpha is reset to 0 on each apply rather than copied from the model.
        SkinAttribute.alpha = 0;
        SkinAttribute.textColor1 = colorModle.getTextColor1();
        SkinAttribute.textColor2 = colorModle.getTextColor2();
        SkinAttribute.textColor3 = colorModle.getTextColor3();
        SkinAttribute.textColor4 = colorModle.getTextColor4();
        SkinAttribute.textColor5 = colorModle.getTextColor5();
        SkinAttribute.textColor6 = colorModle.getTextColor6();
        SkinAttribute.textColor7 = colorModle.getTextColor7();
        SkinAttribute.textColor8 = colorModle.getTextColor8();
        SkinAttribute.textColor9 = colorModle.getTextColor9();
        SkinAttribute.textColor10 = colorModle.getTextColor10();
        SkinAttribute.textColor11 = colorModle.getTextColor11();
        SkinAttribute.imgColor1 = colorModle.getImgColor1();
        SkinAttribute.imgColor2 = colorModle.getImgColor2();
        SkinAttribute.imgColor2_01 = colorModle.getImgColor2_01();
        SkinAttribute.imgColor2_02 = colorModle.getImgColor2_02();
        SkinAttribute.imgColor3 = colorModle.getImgColor3();
        SkinAttribute.imgColor3_01 = colorModle.getImgColor3_01();
        SkinAttribute.imgColor4 = colorModle.getImgColor4();
        SkinAttribute.imgColor5 = colorModle.getImgColor5();
        SkinAttribute.imgColor6 = colorModle.getImgColor6();
        SkinAttribute.imgColor7 = colorModle.getImgColor7();
        SkinAttribute.imgColor8 = colorModle.getImgColor8();
        SkinAttribute.imgColor9 = colorModle.getImgColor9();
        SkinAttribute.imgColor10 = colorModle.getImgColor10();
        SkinAttribute.imgColor11 = colorModle.getImgColor11();
        SkinAttribute.imgColor12 = colorModle.getImgColor12();
        SkinAttribute.imgColor13 = colorModle.getImgColor13();
        SkinAttribute.imgColor14 = colorModle.getImgColor14();
        SkinAttribute.imgColor15 = colorModle.getImgColor15();
        SkinAttribute.bgColor1 = colorModle.getBgColor1();
        SkinAttribute.bgColor2 = colorModle.getBgColor2();
        SkinAttribute.bgColor3 = colorModle.getBgColor3();
        SkinAttribute.bgColor4 = colorModle.getBgColor4();
        SkinAttribute.bgColor5 = colorModle.getBgColor5();
        SkinAttribute.bgColor6 = colorModle.getBgColor6();
        SkinAttribute.bgColor7 = colorModle.getBgColor7();
    }

    /**
     * Always returns "Dark".
     */
    public String getThemeName() {
        return "Dark";
    }

    public int getThemeType() {
        return 0;
    }

    public Drawable getDefaultImage(Context context) {
        // The drawable is cached in DrawableCache2, and the same object goes to every caller, so a
        // tint or bounds change made by one caller shows everywhere. context is used only on the
        // first load.
        Drawable defaultDrawable = DrawableCache2.getInstance().defaultDrawable;
        if (defaultDrawable == null) {
            defaultDrawable = context.getResources().getDrawable(R.drawable.blog_default_pic, null);
            DrawableCache2.getInstance().defaultDrawable = defaultDrawable;
            // The tint is set only when the drawable is first loaded, so a later colour model does
            // not retint the cached one. With type 0, the imgColor8 branch is the one taken.
            if (SkinManager.getInstance().getThemeType() == 2 || SkinManager.getInstance().getThemeType() == 3) {
                defaultDrawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            } else {
                defaultDrawable.setColorFilter(SkinAttribute.imgColor8, PorterDuff.Mode.SRC_ATOP);
            }
        }

        return defaultDrawable;
    }

    public Drawable setDefaultImage(Context context, ImageView imgvw, boolean radius) {
        // Only the background is changed here, with a radius read from the application's
        // resources; the returned drawable is for the caller to put into the view.
        if (radius) {
            imgvw.setBackground(ShapeDrawables.getRoundRectDrawable(
                    "round_5", MusicApplication.getInstance().getApplicationContext().getResources().
                            getDimensionPixelSize(R.dimen.radius_5dp)));
        }

        return getDefaultImage(context);

    }

    public void setBackgroundColor(View v, int color) {
        setBackground(v, color, null);
    }

    public void setBackground(View v, int color, Drawable drawable) {
        if (v == null)
            return;

        // A non-null drawable takes precedence and color is ignored; a null view is skipped.
        if (drawable != null)
            v.setBackground(drawable);
        else
            v.setBackgroundColor(color);
    }

    public void setBackgroundDrawable(View v, Drawable drawable) {
        // The 0 colour is used only when drawable is null, and as ARGB it is fully transparent.
        setBackground(v, 0, drawable);
    }

    public void setBackgroundFilter(View v, int color) {
        if (v != null) {
            // Tints the existing background in place with SRC_ATOP; if there is no background,
            // nothing happens.
            if (v.getBackground() != null)
                v.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public int applyBackgroundColor(View v) {
        backgroundColor = SkinAttribute.bgColor1;
        // A GradientDrawable is recoloured so that its shape and corners are kept; any other
        // background is replaced by a flat colour. v must not be null.
        if (v.getBackground() != null && v.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) (v.getBackground())).setColor(backgroundColor);
        } else {
            v.setBackgroundColor(backgroundColor);
        }

        return backgroundColor;
    }

    public void setImageTint(ImageView v, int colorFilter) {
        if (v != null) {
            v.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void applyDialogBackground(View rootview) {
        // With getThemeName fixed to "Dark", the R.color.color_dialog branch always runs. A stroke
        // width of 0 removes any border on a shaped background.
        if ("Dark".equals(getInstance().getThemeName())) {
            if (rootview.getBackground() != null && rootview.getBackground() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) (rootview.getBackground());
                gradientDrawable.setColor(MusicApplication.getInstance().getResources().getColor(R.color.color_dialog));
                gradientDrawable.setStroke(0, 0);
            } else {
                rootview.setBackgroundColor(MusicApplication.getInstance().getResources().getColor(R.color.color_dialog));
            }
        } else {
            if (rootview.getBackground() != null && rootview.getBackground() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) (rootview.getBackground());
                gradientDrawable.setColor(SkinAttribute.bgColor1);
                gradientDrawable.setStroke(0, 0);
            } else {
                rootview.setBackgroundColor(SkinAttribute.bgColor1);
            }
        }
    }

    public void setColorModle(ColorModle colorModle) {
        applyColorModle(colorModle);
    }

    public void setRoundedBackground(View v) {
        // Builds a new rounded drawable on each call, so the old background is replaced rather
        // than recoloured; the text colour is changed only for TextViews.
        boolean isAppDark = isDarkTheme();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 100.0F));
        gradientDrawable.setColor(isAppDark ? SkinAttribute.imgColor1 : SkinAttribute.imgColor2_01);
        v.setBackground(gradientDrawable);
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(isAppDark ? SkinAttribute.bgColor5 : Color.WHITE);
        }
    }

    public boolean isDarkTheme() {
        // TextUtils.equals also accepts null; here the result is always true.
        return TextUtils.equals(SkinManager.getInstance().getThemeName(), "Dark");
    }

    public void setTextColor2(TextView tv, int colorFilter) {
        if (tv != null) {
            tv.setTextColor(colorFilter);
        }
    }

    public void setEditChoseIcon(ImageView ivChoose, boolean isChose) {
        // Selected icons are tinted imgColor1 in the dark theme and imgColor2_01 otherwise, and
        // unselected ones get imgColor3. Unlike setImageTint, ivChoose must not be null here.
        if (isChose) {
            ivChoose.setImageResource(R.drawable.icon_edit_chose_p_2024);
            SkinManager.getInstance().setImageTint(ivChoose, isDarkTheme() ? SkinAttribute.imgColor1 : SkinAttribute.imgColor2_01);
        } else {
            ivChoose.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance().setImageTint(ivChoose, SkinAttribute.imgColor3);
        }
    }
}
