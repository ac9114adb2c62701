/*
 * Stateless view helpers: screen and view measurement, login gating, a waiting dialog, window
 * dimming, favorite icon styling and a rounded background. Login and favorite state come from the
 * UserManager singleton, and themed colors come from SkinAttribute's static fields.
 */
package com.obrerel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class UiUtils {

    /**
     * Reads the default display's metrics, so the width is in pixels for that display.
     */
    public static int getScreenWidth(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Measures with UNSPECIFIED on both axes, so the result is the view's desired width with no
     * parent limit; the call also overwrites the view's measured size.
     */
    public static int getViewWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * Same unconstrained measurement as getViewWidth, but returns the height.
     */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Passes source 0 to the login dialog.
     */
    public static void requireLogin(Activity context, View.OnClickListener clickListener) {
        runIfLoggedIn(context, clickListener, 0);
    }

    /**
     * When logged in, the listener is called with a null view, so listeners must not rely on their
     * argument. Otherwise the login dialog is shown for the given source and the listener does not
     * run.
     */
    public static void runIfLoggedIn(Activity context, View.OnClickListener clickListener, int source) {
        if (UserManager.getInstance().isLoggedIn()) {
            clickListener.onClick(null);
        } else {
            LoginDialogHelper.showLoginDialogForSource(context, source);
        }
    }

    /**
     * The dialog is already showing on return, and the caller keeps the reference to dismiss it.
     * Touches outside it do not cancel it.
     */
    public static Dialog showWaitingDialog(Activity context, String text) {
        Dialog dlg = new Dialog(context, R.style.dialog);
        dlg.setContentView(R.layout.dialog_common_waiting);
        TextView popupContent = (TextView) dlg.findViewById(R.id.popup_content);
        popupContent.setText(text);
        popupContent.setTextColor(Color.WHITE);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        return dlg;
    }

    /**
     * Same mechanism as NetworkTipDialog.setWindowAlpha, applied to any activity.
     */
    public static void setActivityAlpha(Activity context, float alpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Sets the favorite icon to match the item's cached favorite state.
     */
    public static void updateFavoriteIcon(Context context, ImageView fv, Item item, boolean showToast) {
        // Null items and ad beans leave the icon unchanged.
        if (item == null || item instanceof BPAudioAdBean) {
            return;
        }
        // Nothing changes until the favorite cache is loaded.
        if (UserManager.getInstance().getFavoriteCache() == null) {
            return;
        }

        // Favorites are matched by item ID and bean type. The toast, when requested, names the
        // state the item is now in.
        if (UserManager.getInstance().getFavoriteCache().isFavorite(item.getItemID(), item.getBeanType())) {
            if (showToast) {
                ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
            }
            fv.setImageResource(R.drawable.btn_favorite_p);
        } else {
            if (showToast) {
                ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
            }
            // SRC_ATOP keeps the empty icon's shape and recolours it with the skin color; the
            // filled icon is used as is.
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_favorite_n);
            drawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
            fv.setImageDrawable(drawable);
        }
    }

    /**
     * A MusicFile yields its local ID for third-party music and its platform ID otherwise; every
     * other case returns an empty string.
     */
    public static String getItemId(Item item) {
        if (item instanceof MusicFile) {
            MusicFile file = (MusicFile) item;
            if (file != null) {
                return file.isThirdPartMusic() ? file.getLocalMusicID() : file.getPlatformMusicID();
            }
        } else if (item instanceof Episode) {
            ((Episode) item).getEpisodeID();
        }

        return "";
    }

    /**
     * Corner radius and stroke width are raw pixels, not dp; the fill follows the current skin
     * color.
     */
    public static GradientDrawable createRoundedBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10);
        background.setColor(SkinAttribute.imgColor5);
        background.setStroke(1, 0x20FFFFFF);
        return background;
    }

}
