/*
 * Builds a non-focusable popup that shows a permission message from a string resource. It inflates
 * the layout, sets the text and size, and puts a rounded white-to-tint gradient behind the
 * content. isBlack chooses between a dimmed backdrop of full screen height and a plain window only
 * as tall as the content.
 */
package permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;

import app.ads.DisplayUtils;

public class PermissionRequestPopup extends PopupWindow {

    private TextView messageView;

    public PermissionRequestPopup(Context context, int messageResId, boolean isBlack) {
        super(context);
        initView(context,messageResId,isBlack);
    }

    private void initView(Context context,int messageResId, boolean isBlack) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_permission_request, null);
        messageView = view.findViewById(R.id.tv_permission_info);
        messageView.setText(messageResId);
        setContentView(view);
        // Both specs of 0 are UNSPECIFIED, so the content reports its natural height, which the
        // non-black branch reads below.
        view.measure(0,0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The black variant spans the whole screen height behind a translucent color; the other
        // wraps the measured content over a colorless ColorDrawable.
        if (isBlack){
            setHeight(DisplayUtils.getScreenHeight(context));
            setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.color_99000000)));
        }else {
            setHeight(view.getMeasuredHeight());
            setBackgroundDrawable(new ColorDrawable());
        }
        // Not focusable, so key events such as back keep going to the window underneath.
        setFocusable(false);
        setAnimationStyle(R.style.FadePopWindow);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // The gradient runs left to right, from white to the tint, with 8 dp corners.
        int[] colors = new int[]{Color.WHITE, ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_BAFBFF)};
        gradientDrawable.setColors(colors);
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 8));
        view.findViewById(R.id.cl_content).setBackground(gradientDrawable);
    }
}
