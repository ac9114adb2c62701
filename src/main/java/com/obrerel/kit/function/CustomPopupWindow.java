package com.obrerel.kit.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obrerel.util.popupwindow.PopupWindowCompat;

/**
 * Drop-down popup built from a layout: the search screens show their suggestion list in it under
 * the search field.
 */
public class CustomPopupWindow extends PopupWindowCompat {

    private CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    /** Shows the popup under the anchor; a popup already showing stays as it is. */
    public void show(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private int width;
        private int height;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public CustomPopupWindow build() {
            View contentView = LayoutInflater.from(context).inflate(layoutId, null);
            return new CustomPopupWindow(contentView, width, height);
        }
    }
}
