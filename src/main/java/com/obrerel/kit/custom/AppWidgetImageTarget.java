/*
 * Glide target that loads an image into one view inside app-widget RemoteViews. When the load
 * fails, it puts a bundled default icon into that view and pushes the RemoteViews to the stored
 * widget ids.
 */
package com.obrerel.kit.custom;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.AppWidgetTarget;
import com.galviza.obrerel.lite.R;

public class AppWidgetImageTarget extends AppWidgetTarget {
    private final int[] appWidgetIds;
    private final int imageViewId;
    private final RemoteViews remoteViews;
    private final Context context;

    public AppWidgetImageTarget(Context context, int width, int height, int iconSize, RemoteViews remoteViews, int... appWidgetIds) {
        super(context, width, height, iconSize, remoteViews, appWidgetIds);
        this.context = context;
        // The fourth constructor argument goes to Glide's AppWidgetTarget in the view-id position.
        // It is kept here as the id of the image view to reset on failure.
        this.imageViewId = iconSize;
        this.remoteViews = remoteViews;
        this.appWidgetIds = appWidgetIds;
    }

    private void update() {
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        remoteViews.setImageViewResource(imageViewId, R.drawable.default_col_icon);
        update();
    }
}
