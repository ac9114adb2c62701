/*
 * Pairs a badge anchor with an integer offset. Both are set once in the constructor and read only
 * through getters.
 */
package ui.badge;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;

public class BadgeConfig {

    private BadgeAnchor anchor;
    private int offset;

    public BadgeConfig(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BadgeAnchor getAnchor() {
        return anchor;
    }

    public int getOffset() {
        return offset;
    }
}
