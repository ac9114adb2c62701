package app.search.evt;

import android.widget.TextView;

/**
 * Told when the search list binds the discoveries title, so the host can anchor its guide to it.
 */
public interface HotSearchTrackListener {
    void onTitleBound(TextView title);
}
