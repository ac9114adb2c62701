/*
 * Shows a full-screen popup that holds a list. Tapping the masker or the margin view dismisses it.
 * After the first layout pass, the list is capped at 5/8 of the popup height, and the margin view
 * takes the height given through setMarginHeight.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galviza.obrerel.lite.R;

import skin.SkinManager;

public class FolderPopup extends PopupWindow implements View.OnClickListener {
    private ListView listView;
    private final View margin, masker;
    /**
     * Only read on the first layout, so setMarginHeight has to be called before the popup is first
     * laid out.
     */
    private int marginHeight;

    public FolderPopup(Context context, BaseAdapter adapter) {
        super(context);

        final View root = View.inflate(context, R.layout.pop_folder, null);

        masker = root.findViewById(R.id.masker);
        masker.setOnClickListener(this);
        margin = root.findViewById(R.id.margin);
        margin.setOnClickListener(this);
        listView = root.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setContentView(root);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        SkinManager.getInstance().applyBackgroundColor(listView);

        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent background is set alongside focusable and outside-touchable, so the
        // popup takes focus and reacts to touches outside it.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.EqPopWindow);

        // Limit the list to 5/8 of the popup height once laid out
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the height cap and margin are applied once
                // per popup rather than on every layout.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // For example, with a root height of 1600 px the cap is 1000. A list measured at
                // 1200 is cut to 1000, while a list at 600 stays at 600.
                final int hmax = root.getHeight() * 5 / 8;
                final int h = listView.getHeight();

                ViewGroup.LayoutParams lp = listView.getLayoutParams();
                lp.height = Math.min(h, hmax);
                listView.setLayoutParams(lp);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) margin.getLayoutParams();
                params.height = marginHeight;
                margin.setLayoutParams(params);
            }
        });
    }

    public void setMarginHeight(int marginHeight) {
        this.marginHeight = marginHeight;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
