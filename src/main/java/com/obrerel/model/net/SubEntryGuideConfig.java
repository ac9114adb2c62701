/*
 * Decides whether to show a tip dialog for a given screen number, using two comma-separated config
 * strings; it also carries a link. Each check splits its string once on first use and caches the
 * pieces in a list. It then tests whether the screen number, written as text, is among them.
 */
package com.obrerel.model.net;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SubEntryGuideConfig implements Serializable {
    private String fullscreenConf;
    private String interstitialsConf;
    private String link;
    /**
     * Filled on the first shouldTipDialogWhenBtnCloseClicked call with a non-empty fullscreenConf
     * and reused on later calls.
     */
    private List<String> fullscreenConfList;
    private List<String> interstitialsConfList;

    public String getFullscreenConf() {
        return fullscreenConf;
    }

    public String getInterstitialsConf() {
        return interstitialsConf;
    }

    public String getLink() {
        return link;
    }


    public void setFullscreenConf(String fullscreenConf) {
        this.fullscreenConf = fullscreenConf;
    }

    public void setInterstitialsConf(String interstitialsConf) {
        this.interstitialsConf = interstitialsConf;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean shouldTipDialogWhenBtnCloseClicked(int curScreen) {
        // An empty or null config means no screen qualifies.
        if (TextUtils.isEmpty(fullscreenConf)) return false;
        try {
            if (fullscreenConfList == null) {
                fullscreenConfList = Arrays.asList(fullscreenConf.split(","));
            }
            // Matches whole pieces only: with "1,3", screen 3 gives true and screen 13 gives
            // false, and a piece with a space such as " 3" does not match 3.
            return fullscreenConfList.contains(String.valueOf(curScreen));
        } catch (Exception ignore) {
            // Any exception during splitting or lookup returns false instead of propagating.
            return false;
        }

    }

    /**
     * Same steps as the fullscreen check, using interstitialsConf and its own cached list.
     */
    public boolean showTipDialogWhenIntersAdClosed(int curScreen) {
        if (TextUtils.isEmpty(interstitialsConf)) return false;
        try {
            if (interstitialsConfList == null) {
                interstitialsConfList = Arrays.asList(interstitialsConf.split(","));
            }
            return interstitialsConfList.contains(String.valueOf(curScreen));
        } catch (Exception ignore) {
            return false;
        }

    }
}
