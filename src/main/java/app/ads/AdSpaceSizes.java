/*
 * Computes ad container sizes in dp for each space name and memoizes them in static maps. Height
 * defaults to the standard banner height. Width defaults to the screen width in dp. Listed spaces
 * override these, mostly with dimension resources converted from px and with a close button gap
 * and a fixed margin subtracted from the width. The lite-library-playhome-1 space instead derives
 * both sizes from AppFlags.launchCount, loaded lazily from the "new_cal_size_key" preference. A
 * non-positive result is still stored, but the lookup ignores it, so it is recomputed on the next
 * call.
 */
package app.ads;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.util.AppUtils2;
import com.google.android.gms.ads.AdSize;
import com.galviza.obrerel.lite.R;

import java.util.HashMap;
import java.util.Map;

import app.core.AppFlags;
import prefs.PreferenceUtils;

public class AdSpaceSizes {
    private static final Map<String, Integer> widthCache = new HashMap<>();
    private static final Map<String, Integer> heightCache = new HashMap<>();

    public static int getAdHeight(String spaceName) {
        Map<String, Integer> cache = heightCache;
        Integer adHeight = cache.get(spaceName);
        // Only positive cached values are returned. A 0 stored for lite-library-playhome-1 before
        // its size preference exists gets recomputed later.
        if (adHeight != null && adHeight > 0) {
            return adHeight;
        }
        adHeight = AdSize.BANNER.getHeight();
        if ("lite-library".equals(spaceName) || "lite-search".equals(spaceName) || "lite-discover-music-1".equals(spaceName) || "lite-discover-buzz-2".equals(spaceName) || "lite-discover-buzz-7".equals(spaceName)) {
            int statusBarDimen = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_library_container_height);
            adHeight = DensityUtils.pxToDp(MusicApplication.getInstance(), statusBarDimen);
        } else if ("lite-playlist-detail".equals(spaceName)) {
            int statusBarDimen = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_playlist_detail_container_height);
            adHeight = DensityUtils.pxToDp(MusicApplication.getInstance(), statusBarDimen);
        } else if ("lite-library-playhome-1".equals(spaceName)) {
            // The value is read from preferences only while the in-memory field is still 0. The
            // read result is kept in the shared AppFlags field.
            if (AppFlags.launchCount == 0) {
                AppFlags.launchCount = PreferenceUtils.getInt("new_cal_size_key", 0);
            }
            int statusBarDimen = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_music_playing_content_top);
            adHeight = 0;
            // The height is launchCount minus the resource offset, both in px, converted to dp.
            // With no stored value, the height stays 0.
            if (AppFlags.launchCount > 0) {
                adHeight = DensityUtils.pxToDp(MusicApplication.getInstance(), (AppFlags.launchCount - statusBarDimen));
            }
        } else if ("lite-comment-list".equals(spaceName)) {
            int statusBarDimen = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_comments_container_height);
            adHeight = DensityUtils.pxToDp(MusicApplication.getInstance(), statusBarDimen);
        } else if ("lite-startup".equals(spaceName)) {
            int statusBarDimen = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_startup_container_height);
            adHeight = DensityUtils.pxToDp(MusicApplication.getInstance(), statusBarDimen);
        }
        cache.put(spaceName, adHeight);
        return adHeight;
    }

    public static int getAdWidth(String spaceName) {
        Map<String, Integer> cache = widthCache;
        Integer adWidth = cache.get(spaceName);
        if (adWidth != null && adWidth > 0) {
            return adWidth;
        }
        // AppFlags.PHONE_WIDTH is used when positive; otherwise the measured screen width is used.
        // For example, 1080 px at density 3 gives 360 dp.
        int widthDp = DensityUtils.pxToDp(MusicApplication.getInstance(), (AppFlags.PHONE_WIDTH > 0 ? AppFlags.PHONE_WIDTH : AppUtils2.getScreenWidth()));
        adWidth = widthDp;
        // lite-anchor uses its own close button dimension; all other spaces share the default one.
        int statusBarDimen = MusicApplication.getInstance().getResources().getDimensionPixelSize("lite-anchor".equals(spaceName) ? R.dimen.ad_anchor_btn_close_space : R.dimen.ad_btn_close_space);
        int closeBtnSpace = DensityUtils.pxToDp(MusicApplication.getInstance(), statusBarDimen);
        if ("lite-anchor".equals(spaceName)) {
            adWidth = widthDp - closeBtnSpace - 14;
        } else if ("lite-library".equals(spaceName) || "lite-search".equals(spaceName) || "lite-discover-music-1".equals(spaceName) || "lite-discover-buzz-2".equals(spaceName) || "lite-discover-buzz-7".equals(spaceName)) {
            // For example, with 360 dp of screen width and a close gap that converts to 24 dp, the
            // width is 360 − 24 − 28 = 308 dp.
            adWidth = widthDp - closeBtnSpace - 28;
        } else if ("lite-playlist-detail".equals(spaceName)) {
            adWidth = widthDp - closeBtnSpace - 28;
        } else if ("lite-library-playhome-1".equals(spaceName)) {
            if (AppFlags.launchCount == 0) {
                AppFlags.launchCount = PreferenceUtils.getInt("new_cal_size_key", 0);
            }
            adWidth = 0;
            if (AppFlags.launchCount > 0) {
                // Here launchCount alone, converted from px, is the width. No close gap or margin
                // applies, and the width is 0 while no value is stored.
                adWidth = DensityUtils.pxToDp(MusicApplication.getInstance(), AppFlags.launchCount);
            }
        } else if ("lite-comment-list".equals(spaceName)) {
            adWidth = widthDp - closeBtnSpace - 14;
        } else if ("lite-startup".equals(spaceName)) {
            //full screen
        }
        // Spaces not matched above keep the full screen width in dp, and so does lite-startup.
        cache.put(spaceName, adWidth);
        return adWidth;
    }
}
