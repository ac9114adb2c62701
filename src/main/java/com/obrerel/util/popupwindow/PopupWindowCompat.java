/*
 * PopupWindow subclass whose showAsDropDown, on API 24 and later, limits the popup height to the
 * space between the anchor's bottom edge and the bottom of the activity's content area, so a tall
 * or full-height popup does not run past it. Every branch ends in the superclass showAsDropDown
 * through a private helper.
 */
package com.obrerel.util.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.navbar.NavigationBarUtils;

public class PopupWindowCompat extends PopupWindow {


    public PopupWindowCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupWindowCompat() {
        super();
    }

    public PopupWindowCompat(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    private void showAsDropDownCompat(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // WRAP_CONTENT heights are left alone, while MATCH_PARENT (-1) and fixed heights are
        // checked. The content height can only be read when the content view's context is an
        // Activity.
        if (Build.VERSION.SDK_INT >= 24 && getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if(getContentView().getContext() instanceof Activity) {
                int screenHeight=(NavigationBarUtils.getContentHeight((Activity) getContentView().getContext()));
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int anchorHeight=screenHeight-location[1]-anchor.getHeight(); //计算出anchor在屏幕中离底部的距离
                // Example: content height 2000, anchor top 300 and anchor height 100 give 1600. An
                // 800 px popup keeps its size, while MATCH_PARENT (not above 0) or 1800 is resized
                // to 1600.
                if(getHeight()>0&&getHeight()<anchorHeight){ //如果Popupwindow的高度小于离底部的距离，则使用他的Size
                    showAsDropDownCompat(anchor, xoff, yoff, gravity);
                }else{ //否则使用anchor 离底部计算出的高度
                    this.setHeight(anchorHeight);
                    showAsDropDownCompat(anchor, xoff, yoff, gravity);
                }
            } else {
                showAsDropDownCompat(anchor, xoff, yoff, gravity);
            }
        } else {
            showAsDropDownCompat(anchor, xoff, yoff, gravity);
        }
    }
}
