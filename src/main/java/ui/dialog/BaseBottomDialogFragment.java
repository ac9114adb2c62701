/*
 * Base DialogFragment whose subclasses supply a layout id and may override three sizing hooks that
 * onStart reads. Dismiss, view destruction and onDismiss drop any exception the framework throws,
 * and onStart logs its exceptions. When the normal show throws, show falls back to an add that
 * tolerates state loss.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obrerel.lib.util.Logger;

public abstract class BaseBottomDialogFragment extends DialogFragment {
    /**
     * Always false, so the fallback in show only checks isAdded.
     */
    private boolean isShowPending() {
        return false;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public int getDialogWidth() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            // Returns 0 when the activity is missing, finishing or destroyed, and -1 when reading
            // the display fails. Because -1 equals MATCH_PARENT, that failure makes onStart give
            // the window full width.
            return 0;
        }
        int width = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, a 1080-pixel-wide display with the default ratio 0.89 gives 961.2,
            // which is truncated to 961.
            width = (int) (dm.widthPixels * getWidthRatio());
        } catch (Exception e) {
            return -1;
        }
        return width;
    }

    protected float getWidthRatio() {
        return 0.89f;
    }

    /**
     * With the default true, onStart fills the screen and never reads useScreenWidth or
     * getDialogWidth.
     */
    protected boolean isMatchParent() {
        return true;
    }

    protected boolean useScreenWidth() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Android requires window features to be requested before the window gets content, so
            // this runs before the layout is inflated and attached.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog == null) return;
            Window window = dialog.getWindow();
            if (window == null) return;
            // A fully transparent background replaces the window's default one, so only the
            // inflated layout draws.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams params = window.getAttributes();
            if (params == null) return;
            if (isMatchParent()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                if (useScreenWidth()) {
                    params.width = getDialogWidth();
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            window.setAttributes(params);
        } catch (Exception e) {
            Logger.e("activity finish");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Fragment fragment = manager.findFragmentByTag(tag);
            // If this same instance is already registered under the tag, commitNow removes it
            // synchronously so that super.show can add it again.
            if (fragment == this) {
                manager.beginTransaction().remove(fragment).commitNow();
            }
            super.show(manager, tag);
        } catch (Exception e) {
            try {
                // Fallback when show throws, as it does after the host has saved state. The
                // fragment is added only if it is not already attached, using a commit that
                // tolerates state loss, and any failure here is dropped.
                if (!isAdded() && !isShowPending()) {
                    manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
