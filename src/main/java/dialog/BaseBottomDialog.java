/*
 * Subclasses supply a layout and may override three hooks. onCreateView applies the no-title and
 * cancel settings before it inflates the layout. Once the dialog window exists, onStart stretches
 * it across the screen, pins it to the bottom and dims what lies behind it by getDimAmount.
 */
package dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment shown at the bottom of the screen, full width, with the layout, dim amount and
 * dismiss behaviour its subclass gives.
 */
public abstract class BaseBottomDialog extends DialogFragment {

    protected abstract int getLayoutResId();

    /**
     * Ranges from 0 (no dimming) to 1 (fully dark). It takes effect only together with the
     * FLAG_DIM_BEHIND flag that onStart adds.
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean isOutsideTouchDismissible() {
        return true;
    }

    protected boolean isCancelableOnBack() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog can be null when the fragment is not shown as a dialog; only the cancelable
        // flag is applied then.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(isOutsideTouchDismissible());
        }
        setCancelable(isCancelableOnBack());
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = getDimAmount();
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
