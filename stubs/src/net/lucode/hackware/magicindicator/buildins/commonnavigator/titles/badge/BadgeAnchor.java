// Stand-in for MagicIndicator (not served by any registry): where a badge is placed relative to the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    CONTENT_TOP,
    CONTENT_RIGHT
}
