/*
 * Shows a badge share card whose label states the shared item's play count as a milestone.
 * updatePlayCount reads the stream count from a Col or Music share object. For a Music that
 * reports zero, it uses the count passed to the constructor instead. setPlayCount maps the count
 * to a display string through fixed brackets, and above 99,999,999 it hands the count to
 * formatRoundedCount.
 */
package com.obrerel.ui.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.obrerel.lib.util.DensityUtils;
import app.share.ShareViewListener;

import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.BitmapUtils;
import com.galviza.obrerel.lite.R;

import java.text.DecimalFormat;

@SuppressLint("ViewConstructor")
public class BadgeShareView extends AlbumShareView {

    private TextView playCountView;
    /**
     * Used only for a Music share object whose stream count is zero; a Col count is always shown
     * as read.
     */
    private int fallbackPlayCount;

    public BadgeShareView(Context context, ShareContent shareContent,
            ShareViewListener shareViewListener, int fallbackPlayCount) {
        super(context, shareContent, shareViewListener);
        this.fallbackPlayCount = fallbackPlayCount;
        // Runs again once fallbackPlayCount is assigned. Any earlier call sees the field at 0, so
        // a zero-stream Music would show the lowest bracket until this line runs.
        updatePlayCount();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_item_viewpager_badge_share;
    }

    @Override
    protected int getDefaultCover() {
        return R.drawable.bg_share_default_img;
    }

    @Override
    protected void showNowPlayingDefault() {
        titleView.setText(R.string.share_badge_on_obrerel_lite);
        shareBgView.setImageResource(R.drawable.bg_badge_share);
        // The default cover gets 16dp rounded corners, converted to pixels for the current screen
        // density.
        coverView.setImageBitmap(BitmapUtils.toRoundedCorners(
                BitmapFactory.decodeResource(getResources(), getDefaultCover()),
                DensityUtils.dpToPx(context, 16.0)));
        applyDefaultMask();
    }

    @Override
    protected void initViews() {
        super.initViews();
        playCountView = findViewById(R.id.tv_num);
        // Needs playCountView, so it must come after the findViewById call above.
        updatePlayCount();
    }

    private void updatePlayCount() {
        // Stays 0 with no content, a null share object, or a share object that is neither Col nor
        // Music; setPlayCount then shows 1,000.
        long streamCount = 0L;
        if (content != null) {
            Object shareObj = content.getShareObj();
            if (null != shareObj) {
                if (shareObj instanceof Col) {
                    streamCount = ((Col) shareObj).getStreamCount();
                } else if (shareObj instanceof Music) {
                    streamCount = ((Music) shareObj).getStreamCount();
                    if (streamCount == 0) {
                        streamCount = fallbackPlayCount;
                    }
                }
            }
        }
        setPlayCount(streamCount);
    }

    private void setPlayCount(long count) {
        String displayCount;
        // Each bracket shows its lower milestone: 7,200 falls in 5,000 to 9,999 and shows 5,000,
        // and 60,000 shows 50,000. Anything up to 4,999, including 0 and negative values, shows
        // 1,000.
        if (count <= 4999L) {
            displayCount = "1,000";
        } else if (count <= 9999L) {
            displayCount = "5,000";
        } else if (count <= 49999L) {
            displayCount = "10,000";
        } else if (count <= 99999L) {
            displayCount = "50,000";
        } else if (count <= 499999L) {
            displayCount = "100,000";
        } else if (count <= 999999L) {
            displayCount = "500,000";
        } else if (count <= 4999999L) {
            displayCount = "1,000,000";
        } else if (count <= 9999999L) {
            displayCount = "5,000,000";
        } else if (count <= 49999999L) {
            displayCount = "10,000,000";
        } else if (count <= 99999999L) {
            displayCount = "50,000,000";
        } else {
            // Above 99,999,999 the fixed brackets end, and the count is cut to a leading 1 or 5
            // followed by zeros.
            displayCount = formatRoundedCount(count);
        }
        playCountView.setText(getContext().getString(R.string.share_badge_plays, displayCount));
    }

    // Keeps only the leading digit (as 1 or 5) followed by zeros, e.g. 734,000,000 -> 500,000,000
    private String formatRoundedCount(long count) {
        // Zeroes every digit after the first, so 1,234,567,890 becomes 1000000000. The replace
        // call swaps every occurrence of the first digit, which touches only the leading one
        // because all the others are now zero. Here the first digit is 1, which is under 5, so the
        // result formats as 1,000,000,000.
        char[] digits = String.valueOf(count).toCharArray();
        for (int i = 0; i < digits.length; i++) {
            if (i > 0) {
                digits[i] = '0';
            }
        }
        String roundedCount = new String(digits);
        if (roundedCount.length() > 0) {
            String first = roundedCount.substring(0, 1);
            String replacement = Integer.parseInt(first) < 5 ? "1" : "5";
            count = Long.parseLong(roundedCount.replace(first, replacement));
            DecimalFormat df = new DecimalFormat("#,###");
            return df.format(count);
        }
        return "";
    }
}
