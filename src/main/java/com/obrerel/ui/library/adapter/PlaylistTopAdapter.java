/*
 * Renders category tags as colored pills and keeps one tag painted as selected. On binding, the
 * row whose layout position equals the saved "playlist_filter_select_result" value (default 0)
 * gets the selected colors, and every other row is reset to the normal colors. A click repaints
 * the previously selected view as normal, paints the clicked one as selected, and reports the tag
 * and its position to the optional TagClickListener. lastClickView is the state shared between
 * binding and clicks.
 */
package com.obrerel.ui.library.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.obrerel.model.playlist.CategoryTag;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import java.util.List;

import prefs.PreferenceUtils;
import skin.SkinManager;

public class PlaylistTopAdapter extends BaseCommonAdapter<CategoryTag> {
    private Context context;
    /**
     * The view currently painted as selected, so the next click can reset it; it is set both when
     * the saved row is bound and on each click.
     */
    private View lastClickView = null;

    public PlaylistTopAdapter(Context context, int taskLayout, List<CategoryTag> pmg) {
        super(taskLayout, pmg);
        this.context = context;
    }

    public interface TagClickListener {
        void onTagSelected(BaseViewHolderEx holder, CategoryTag categoryTag, int index);
    }

    /**
     * Optional; when it is null, clicks still recolor the tags but report nothing.
     */
    private TagClickListener onListListener ;

    public void setOnListListener(TagClickListener onListListener) {
        this.onListListener = onListListener;
    }

    @Override
    protected void convert(BaseViewHolderEx holder, CategoryTag categoryTag) {
        TextView view = (TextView) holder.getViewOrNull(R.id.category_name);

        view.setText(categoryTag.name);

        // Highlight the tag whose position was saved as the selected filter
        if (holder.layoutPosition() == PreferenceUtils.getInt("playlist_filter_select_result", 0)) {
            SkinManager.getInstance().setTextColor2(view, SkinAttribute.bgColor5);
            GradientDrawable myGrad = (GradientDrawable) view.getBackground();
            myGrad.setColor(SkinAttribute.imgColor2);
            lastClickView = view;
        } else {
            // Recycled holders would otherwise keep the selected colors from an earlier row, so
            // non-selected rows are explicitly repainted.
            view.setTextColor(SkinAttribute.textColor4);
            GradientDrawable myGrad = (GradientDrawable) view.getBackground();
            myGrad.setColor(SkinAttribute.imgColor9);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tag that is already selected skips the reset and just repaints it
                // as selected.
                if (lastClickView != null && lastClickView != v) {
                    SkinManager.getInstance().setTextColor2((TextView) lastClickView, SkinAttribute.textColor4);
                    GradientDrawable myGrad = (GradientDrawable) lastClickView.getBackground();
                    myGrad.setColor(SkinAttribute.imgColor9);
                }

                lastClickView = v;

                SkinManager.getInstance().setTextColor2((TextView) v, SkinAttribute.bgColor5);
                GradientDrawable myGrad = (GradientDrawable) v.getBackground();
                myGrad.setColor(SkinAttribute.imgColor2);

                if (onListListener != null) {
                    // The position is read at click time from the holder, not captured at bind
                    // time, so it follows the row's current place in the list.
                    onListListener.onTagSelected(holder, categoryTag, holder.layoutPosition());
                }
            }
        });

    }
}
