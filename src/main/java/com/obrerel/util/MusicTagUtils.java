/*
 * Keeps a tag display mode in preferences, caches it in a static field, and maps an item's
 * free-download and subscribe flags to a tag type on a CommonTagView.
 */
package com.obrerel.util;

import com.obrerel.kit.function.CommonTagView;
import com.obrerel.model.Item;

import prefs.PreferenceUtils;

public class MusicTagUtils {


    /**
     * -1 means not loaded yet; the first getTagShowType call reads the preference, defaulting to
     * 4.
     */
    private static int tagShowType = -1;

    public static int getTagShowType() {
        if (tagShowType == -1) {
            tagShowType = PreferenceUtils.getInt("music_permission_tag_show_type", 4);
        }
        return tagShowType;
    }

    /**
     * A 0 is stored as 4, so both reach the switch's default branch, which sets tag type -1.
     */
    public static void setTagShowType(int showType) {
        if (showType == 0) {
            showType = 4;
        }
        PreferenceUtils.putInt("music_permission_tag_show_type", showType);
        MusicTagUtils.tagShowType = showType;
    }


    public static void applyTagType(CommonTagView tagView, Item itemBease) {
        if (tagView == null || itemBease == null) {
            return;
        }
        // Mode 1 shows type 1 only for subscribable items that are not free. Mode 2 shows type 0
        // only for free items. Mode 3 prefers 0 for free items, then 1 for subscribable ones.
        // Every other mode sets -1.
        switch (MusicTagUtils.getTagShowType()) {
            case 1:
                if (!itemBease.isAbleFreeDownload() && itemBease.isAbleSubscribe()) {
                    tagView.setTagType(1);
                } else {
                    tagView.setTagType(-1);
                }
                break;
            case 2:
                if (itemBease.isAbleFreeDownload()) {
                    tagView.setTagType(0);
                } else {
                    tagView.setTagType(-1);
                }
                break;
            case 3:
                if (itemBease.isAbleFreeDownload()) {
                    tagView.setTagType(0);
                } else {
                    if (itemBease.isAbleSubscribe()) {
                        tagView.setTagType(1);
                    } else {
                        tagView.setTagType(-1);
                    }
                }
                break;
            default:
                tagView.setTagType(-1);
                break;
        }
    }

}
