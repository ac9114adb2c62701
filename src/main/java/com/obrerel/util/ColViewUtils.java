/*
 * Shared helpers for showing and opening a Col. They pick a fallback icon from the col's type and
 * sex, fetch its cover or artist image through ItemCache and ImageLoader, fill name, owner and
 * play-count text views, and start the detail or chart-more screens. Each image loader first asks
 * ItemCache for a cached detail of the same col and prefers it over the passed object.
 * onColClicked joins the click-tracking helper to navigation, binding the tracking event before
 * the screen is started.
 */
package com.obrerel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.Ower;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.chart.activity.ChartArtistOrAlbumMoreActivity;
import com.obrerel.ui.chart.activity.ChartMoreActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import com.galviza.obrerel.lite.R;

public class ColViewUtils {

    /**
     * Returns the drawable used for a col image as a default. For colType 2 the sex comes from the
     * col itself, otherwise from its owner; "F" maps to the woman icon, "G" to the group icon, and
     * anything else to the man icon, including a null or empty value or a missing owner. Example:
     * colType 1 with owner sex "G" gives icon_siger_group_bg.
     */
    public static int getDefaultIconRes(Col col) {
        int iconId;
        // Type 2 is the type that onColClicked sends to the artist detail page, so its sex field
        // is read directly from the col.
        if (col.getColType() == 2) {
            String sex = col.getSex();
            if (TextUtils.isEmpty(sex)) {
                iconId = R.drawable.icon_siger_man_b;
            } else {
                if ("F".equals(sex)) {
                    iconId = R.drawable.icon_siger_woman_b;
                } else {
                    if ("G".equals(sex)) {
                        iconId = R.drawable.icon_siger_group_bg;
                    } else {
                        iconId = R.drawable.icon_siger_man_b;
                    }
                }
            }
        } else {
            // Both conditions check for a null owner, so a col without an owner falls through to
            // the man icon.
            Ower owner = col.getOwner();
            if (owner != null && "F".equals(owner.getSex())) {
                iconId = R.drawable.icon_siger_woman_b;
            } else {
                if (owner != null && "G".equals(owner.getSex())) {
                    iconId = R.drawable.icon_siger_group_bg;
                } else {
                    iconId = R.drawable.icon_siger_man_b;
                }
            }
        }
        return iconId;
    }

    /**
     * Handles a tap on a col. The click event is bound first; then colType 2 opens the artist
     * detail screen by col ID, and every other type opens the col detail page with the whole
     * object. sourceEvtData travels with either screen.
     */
    public static void onColClicked(
            View view,
            Context context,
            Col col,
            String columnName,
            String colGrpId,
            SourceEvtData sourceEvtData) {
        trackColClick(context, view, col, columnName, colGrpId);
        if (col.getColType() != 2) {
            DetailColActivity.startColPageSimple(context, col, sourceEvtData);
        } else {
            ArtistsDetailActivity.launchAndTrack(context, col.getColID(), sourceEvtData);
        }
    }

    /**
     * Opens the full chart list for a group. The arguments go into a Bundle stored under the extra
     * "data", and sourceEvtData is added as its own extra. context must be an Activity, because it
     * is cast for startActivityForResult; any other Context throws ClassCastException. The request
     * code is -1, and a negative code means no result is delivered back.
     */
    public static void openChartMore(
            Context context,
            String groupName,
            String groupValue,
            String chartId,
            String colGrpId,
            int layout,
            boolean isCharts,
            String groupType,
            int discoveryContentId,
            int discoveryContentType,
            String discoveryContentName,
            SourceEvtData sourceEvtData) {
        switch (layout) {
            // Layouts 10 and 11 open the artist-or-album list, which also receives the group type
            // and the discovery content id, type and name.
            case 11:
            case 10:
                {
                    Bundle bun = new Bundle();
                    Intent intent = new Intent(context, ChartArtistOrAlbumMoreActivity.class);
                    bun.putString("grpID", chartId);
                    bun.putString("titleName", groupName);
                    bun.putString("groupValue", groupValue);
                    bun.putString("colGrpID", colGrpId);
                    bun.putInt("layout", layout);
                    bun.putBoolean("isCharts", isCharts);
                    bun.putString("groupType", groupType);
                    bun.putInt("discovery_content_id", discoveryContentId);
                    bun.putInt("contentType", discoveryContentType);
                    bun.putString("contentName", discoveryContentName);
                    intent.putExtra("data", bun);
                    intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                    ((Activity) context).startActivityForResult(intent, -1);
                    break;
                }
            // Every other layout opens the plain chart list with only the six shared keys, so
            // ChartMoreActivity never receives groupType or the discovery fields.
            default:
                {
                    Bundle bun = new Bundle();
                    Intent intent = new Intent(context, ChartMoreActivity.class);
                    bun.putString("grpID", chartId);
                    bun.putString("titleName", groupName);
                    bun.putString("groupValue", groupValue);
                    bun.putString("colGrpID", colGrpId);
                    bun.putInt("layout", layout);
                    bun.putBoolean("isCharts", isCharts);
                    intent.putExtra("data", bun);
                    intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                    ((Activity) context).startActivityForResult(intent, -1);
                    break;
                }
        }
    }

    /**
     * Delegates to loadColImageWithSuffix with a fixed size suffix.
     */
    public static void loadColThumbnail(Context context, Col col, ImageView iv) {
        loadColImageWithSuffix(col, iv, "_150_150.");
    }

    /**
     * Resolves the image URL in this order: the artist of the col detail cached in ItemCache, then
     * the artist of the passed col, then the col's own icon id. Each one forwards size to
     * getSmIconIdOrLowIconId and turns the result into a URL with buildImageUrl. When none
     * applies, imgUrl stays null.
     */
    public static void loadColImage(Context context, Col col, ImageView iv, String size) {
        int defRes = getDefaultIconRes(col);
        String imgUrl = null;
        // The cache lookup is keyed by item ID and local col ID, so two col objects with the same
        // pair read the same cached detail.
        Col colDetail =
                ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
        if (colDetail != null && colDetail.getArtist() != null) {
            imgUrl =
                    ItemCache.getInstance()
                            .buildImageUrl(colDetail.getArtist().getSmIconIdOrLowIconId(size));
        } else if (col.getArtist() != null) {
            imgUrl =
                    ItemCache.getInstance()
                            .buildImageUrl(col.getArtist().getSmIconIdOrLowIconId(size));
        } else if (col.getSmIconIdOrLowIconId() != null) {
            // This branch is chosen by the no-argument icon id, but the sized one is what goes
            // into the URL.
            imgUrl = ItemCache.getInstance().buildImageUrl(col.getSmIconIdOrLowIconId(size));
        }
        // The default resource from getDefaultIconRes is passed on every call, whether or not a
        // URL was found.
        ImageLoader.loadImageWithColor(iv, imgUrl, defRes);
    }

    /**
     * Uses the same lookup order and null fallback as loadColImage, forwarding the suffix string
     * unchanged.
     */
    public static void loadColImageWithSuffix(Col col, ImageView iv, String sizeSuffix) {
        int defRes = getDefaultIconRes(col);
        String artistUrl = null;
        Col colDetail =
                ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
        if (colDetail != null && colDetail.getArtist() != null) {
            artistUrl =
                    ItemCache.getInstance()
                            .buildImageUrl(
                                    colDetail.getArtist().getSmIconIdOrLowIconId(sizeSuffix));
        } else if (col.getArtist() != null) {
            artistUrl =
                    ItemCache.getInstance()
                            .buildImageUrl(col.getArtist().getSmIconIdOrLowIconId(sizeSuffix));
        } else if (col.getSmIconIdOrLowIconId() != null) {
            artistUrl = ItemCache.getInstance().buildImageUrl(col.getSmIconIdOrLowIconId(sizeSuffix));
        }
        ImageLoader.loadImageWithColor(iv, artistUrl, defRes);
    }

    /**
     * Loads the col cover through buildMediaUrl rather than buildImageUrl and never looks at the
     * artist. It uses the cached detail's icon id whenever a detail exists, otherwise the passed
     * col's, both with the fixed suffix. The placeholder Drawable is given to ImageLoader in place
     * of an icon resource.
     */
    public static void loadColSquareImage(
            Context context,
            Col col,
            ImageView iv,
            int width,
            int height,
            int radius,
            Drawable placeholder) {
        String imageUrl = null;
        Col colDetail =
                ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
        if (colDetail != null) {
            imageUrl =
                    ItemCache.getInstance()
                            .buildMediaUrl(
                                    colDetail.getSmIconIdOrLowIconId("_200_200."));
        } else {
            imageUrl =
                    ItemCache.getInstance()
                            .buildMediaUrl(col.getSmIconIdOrLowIconId("_200_200."));
        }
        ImageLoader.loadImageSized(iv, imageUrl, placeholder, width, width);
    }

    /**
     * Same lookup as loadColSquareImage, with the caller's size suffix instead of the fixed one.
     */
    public static void loadColSquareImageWithSuffix(
            Context context,
            Col col,
            ImageView iv,
            int width,
            int height,
            int radius,
            Drawable placeholder,
            String sizeSuffix) {
        String imageUrl = null;
        Col colDetail =
                ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
        if (colDetail != null) {
            imageUrl =
                    ItemCache.getInstance().buildMediaUrl(colDetail.getSmIconIdOrLowIconId(sizeSuffix));
        } else {
            imageUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId(sizeSuffix));
        }
        ImageLoader.loadImageSized(iv, imageUrl, placeholder, width, width);
    }

    /**
     * Same lookup as loadColSquareImage, with one imageViewSize used for both target dimensions.
     */
    public static void loadColSquareImageSized(
            Context context,
            Col col,
            ImageView iv,
            int imageViewSize,
            Drawable placeholder) {
        String imageUrl = null;
        Col colDetail =
                ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
        if (colDetail != null) {
            imageUrl =
                    ItemCache.getInstance()
                            .buildMediaUrl(
                                    colDetail.getSmIconIdOrLowIconId("_200_200."));
        } else {
            imageUrl =
                    ItemCache.getInstance()
                            .buildMediaUrl(col.getSmIconIdOrLowIconId("_200_200."));
        }
        ImageLoader.loadImageSized(
                iv, imageUrl, placeholder, imageViewSize, imageViewSize);
    }

    /**
     * Combines the caller's suffix with a single square size; the lookup order matches the other
     * square loaders.
     */
    public static void loadColSquareImageWithSuffixSized(
            Context context,
            Col col,
            ImageView iv,
            int imageViewSize,
            Drawable placeholder,
            String sizeSuffix) {
        String imageUrl = null;
        Col colDetail =
                ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
        if (colDetail != null) {
            imageUrl =
                    ItemCache.getInstance().buildMediaUrl(colDetail.getSmIconIdOrLowIconId(sizeSuffix));
        } else {
            imageUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId(sizeSuffix));
        }
        ImageLoader.loadImageSized(
                iv, imageUrl, placeholder, imageViewSize, imageViewSize);
    }

    /**
     * A null col or a null name leaves the TextView's current text untouched; an empty name is
     * still set.
     */
    public static void setColName(Col col, TextView tv) {
        if (col == null) return;
        if (null != col.getName()) {
            tv.setText(col.getName());
        }
    }

    /**
     * Prefers the owner's user name, then the artist name. With neither, the text is left as it
     * is, and a null col returns at once.
     */
    public static void setColOwnerName(Col col, TextView tv) {
        if (col == null) return;
        Ower owner = col.getOwner();
        if (owner != null) {
            tv.setText(owner.getUserName());
        } else if (col.getArtist() != null) {
            tv.setText(col.getArtist().getName());
        }
    }

    /**
     * Shows the count as formatted by FormatUtils.formatCount. The drawable goes on the start
     * side, which is the left in left-to-right layouts and the right in right-to-left ones. A null
     * drawable leaves any existing compound drawables in place.
     */
    public static void setFormattedPlayCount(TextView tv, long count, Drawable playCountDrawable) {
        tv.setText(String.valueOf(FormatUtils.formatCount(count)));
        if (playCountDrawable != null) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(playCountDrawable, null, null, null);
        }
    }

    /**
     * Builds the click event for a col and binds it to view, keyed by the col's ID. The EvtData
     * carries the network state, the col ID and bean type, the recommendation engine and its
     * version, and the group ID.
     */
    public static void trackColClick(
            Context context, View view, Col col, String columnName, String colGrpId) {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setItemID(col.getColID());
        data.setItemType(col.getBeanType());
        data.setRcmdEngine(col.getRcmdEngine());
        data.setRcmdEngineVersion(col.getRcmdEngineVersion());
        data.setColGrpID(colGrpId);
        // The event name embeds columnName. For example, "Top" gives
        // "MH_MUSIC_CAT_Charts_MORE_CAT_Top_MORE_CLICK", and a null columnName puts the text null
        // in that place.
        EvlEvent event =
                EvlEventFactory.buildItemClickEvent("MH_MUSIC_CAT_Charts_MORE_CAT_" + columnName + "_MORE_CLICK", data);
        EvlTracker.getInstance().bindClickEventWithKey(view, String.valueOf(col.getColID()), event);
    }
}
