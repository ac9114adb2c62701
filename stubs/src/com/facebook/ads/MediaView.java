// Stand-in for Facebook Audience Network (not served by any registry): a native ad's media; it shows the
// placeholder ad once an ad is registered with it.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showPlaceholder(String placementId) {
        removeAllViews();
        addView(StandInAudienceNetwork.placeholder(getContext(), placementId),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        removeAllViews();
    }
}
