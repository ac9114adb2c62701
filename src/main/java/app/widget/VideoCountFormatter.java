/*
 * Builds the video count label from a string resource, putting the count in place of
 * {$targetNumber} and adding a trailing space; counts above 1 use the plural resource, and 0, 1 or
 * negative counts use the single one.
 */
package app.widget;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;

public class VideoCountFormatter {
    public static String getVideoCountText(int count) {
        if (count > 1) {
            return FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "",
                MusicApplication.getAppContext().getString(R.string.replace_total_videos_count_download) + " ");
        } else {
            return FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "",
                MusicApplication.getAppContext().getString(R.string.replace_total_videos_single_count_download) + " ");
        }
    }
}
