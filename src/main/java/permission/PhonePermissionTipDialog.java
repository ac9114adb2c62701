/*
 * Shows a bottom dialog that explains a permission and offers an allow button. configure must run
 * before show, because requestType, tipResId and listener drive view setup, click handling and
 * impression events. show adds the fragment directly through a transaction and returns whether the
 * add went through. A click on either the allow or close view dismisses the dialog, and only allow
 * reaches the listener.
 */
package permission;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;

import dialog.BaseBottomDialog;
import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;

import java.lang.reflect.Field;

public class PhonePermissionTipDialog extends BaseBottomDialog implements View.OnClickListener{
    private TipActionListener listener;
    private int requestType;
    private int tipResId;

    public interface TipActionListener {
        void onAllowClicked(int requestCode);
    }

    @Override
    protected float getDimAmount() {
        return 1f;
    }

    @Override
    protected boolean isOutsideTouchDismissible() {
        return false;
    }

    @Override
    protected boolean isCancelableOnBack() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_phone_permission_tip;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the allow view logs a CTA click, for 714 or 712, and notifies the listener; the
        // close view goes straight to dismiss.
        if (id == R.id.tv_allow) {
            if (requestType == 714){
                EvlTracker.getInstance().reportClick("NOTIFICATIONRIGHTARTISTCTA_CLICK");
            }else if (requestType == 712) {
                EvlTracker.getInstance().reportClick("AUVIRIGHTPOPUPGUIDECTA_CLICK");
            }
            if (listener != null) {
                listener.onAllowClicked(requestType);
            }
        }
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tip = view.findViewById(R.id.tv_permission_tip);
        // A tipResId of 0 keeps the text from the layout.
        if (tipResId != 0) {
            tip.setText(tipResId);
        }

        int cornerDp = 12, allowButtonOffsetDp = 70;
        int cornerPx = DensityUtils.dpToPx(MusicApplication.getInstance(), cornerDp);
        int bottomPx = DensityUtils.dpToPx(MusicApplication.getInstance(), allowButtonOffsetDp);

        GradientDrawable contentGradient = new GradientDrawable();
        contentGradient.setCornerRadius(cornerPx);
        contentGradient.setColor(Color.WHITE);
        view.findViewById(R.id.cl_root).setBackground(contentGradient);

        // The trailing 0 is a fully transparent color, so the top band fades from the two tints to
        // nothing.
        int[] gradientColors = new int[]{ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_A9EBEF), ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_C7EEF0), 0};

        GradientDrawable topGradient = new GradientDrawable();
        topGradient.setCornerRadius(cornerPx);
        topGradient.setColors(gradientColors);
        contentGradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        view.findViewById(R.id.v_top_bg).setBackground(topGradient);


        View allowText = view.findViewById(R.id.tv_allow);
        GradientDrawable allowGradient = new GradientDrawable();
        allowGradient.setColor(Color.BLACK);
        // The 70 dp value, converted to pixels, is the allow button's corner radius.
        allowGradient.setCornerRadius(bottomPx);
        allowText.setBackground(allowGradient);
        allowText.setOnClickListener(this);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public boolean show(Activity activity) {
        // Returns false without showing when the activity is destroyed or is not a
        // FragmentActivity, since a support fragment manager is needed.
        if (ImageLoader.isContextDestroyed(activity) || !(activity instanceof FragmentActivity)) {
            return false;
        }
        // Reset the DialogFragment state flags so the fragment can be added directly
        try {
            // If these fields cannot be reached, the exception is ignored and the add below still
            // runs.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (Exception e) {
        }
        // commitAllowingStateLoss lets the add proceed even after the activity has saved its
        // state. The impression is logged only when the commit call does not throw.
        try {
            ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction().add(this, "phone_permission_tip").commitAllowingStateLoss();
            if (requestType == 714){
                EvlTracker.getInstance().reportImpress("NOTIFICATIONRIGHTARTIST_IMPRESS");
            }else if (requestType == 712) {
                EvlTracker.getInstance().reportImpress("AUVIRIGHTPOPUPGUIDE_IMPRESS");
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stores the values read when the view is created and clicked, and returns this so the call
     * can chain into show.
     */
    public PhonePermissionTipDialog configure(int requestType, int tipResId, TipActionListener listener) {
        this.requestType = requestType;
        this.tipResId = tipResId;
        this.listener = listener;
        return this;
    }
}
