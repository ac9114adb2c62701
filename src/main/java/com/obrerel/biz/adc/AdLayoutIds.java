/*
 * Looks up the item layout that renders a native ad for a given ad space and source type (BP, FB
 * or GO). A static table built once at class load maps each space name to a small source-to-layout
 * map. Several spaces share one inner map, and lite-play-audio has only a BP entry.
 */
package com.obrerel.biz.adc;

import com.galviza.obrerel.lite.R;

import java.util.HashMap;
import java.util.Map;

public class AdLayoutIds {
    /**
     * Maps a space name to its source-type map. The library group's inner map is a single instance
     * registered under five keys.
     */
    private static final Map<String, Map<String, Integer>> layoutsBySpace;

    static {
        layoutsBySpace = new HashMap<>();

        // startup 启动广告位
        Map<String, Integer> layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_guide_bp_item);
        layouts.put("FB", R.layout.ad_guide_fb_item);
        layouts.put("GO", R.layout.ad_guide_go_item);
        layoutsBySpace.put("lite-startup", layouts);

        // library 本地页-1 广告布局
        layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_library_bp_item);
        layouts.put("FB", R.layout.ad_library_fb_item);
        layouts.put("GO", R.layout.ad_library_go_item);
        layoutsBySpace.put("lite-discover-buzz-2", layouts);
        layoutsBySpace.put("lite-discover-buzz-7", layouts);
        layoutsBySpace.put("lite-discover-music-1", layouts);
        layoutsBySpace.put("lite-library", layouts);
        layoutsBySpace.put("lite-search", layouts);

        // localmusic 本地音乐
        layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_localmusic_bp_item);
        layouts.put("FB", R.layout.ad_localmusic_fb_item);
        layouts.put("GO", R.layout.ad_localmusic_go_item);
        layoutsBySpace.put("lite-playlist-detail", layouts);

        // comments 评论列表
        layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_comments_bp_item);
        layouts.put("FB", R.layout.ad_comments_fb_item);
        layouts.put("GO", R.layout.ad_comments_go_item);
        layoutsBySpace.put("lite-comment-list", layouts);

        // play_home 首页播放条
        layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_music_playing_bp_item);
        layouts.put("FB", R.layout.ad_music_playing_fb_item);
        layouts.put("GO", R.layout.ad_music_playing_go_item);
        layoutsBySpace.put("lite-library-playhome-1", layouts);

        // play_home 首页播放条 音频电台
        layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_music_playing_audio_bp);
        layoutsBySpace.put("lite-play-audio", layouts);

        layouts = new HashMap<>();
        layouts.put("BP", R.layout.ad_anchor_bp_item);
        layouts.put("FB", R.layout.ad_anchor_fb_item);
        layouts.put("GO", R.layout.ad_anchor_go_item);
        layoutsBySpace.put("lite-anchor", layouts);
    }

    /**
     * Returns -1 when the space is not listed or has no layout for sourceType, for example
     * lite-play-audio with FB. -1 is not a valid resource ID, so callers need to test for it
     * before inflating.
     */
    public static int getLayoutId(String space, String sourceType) {
        Map<String, Integer> layouts = layoutsBySpace.get(space);
        Integer layout = layouts == null ? null : layouts.get(sourceType);
        return layout == null ? -1 : layout;
    }
}
