/*
 * Share reporting for an item id and type given directly rather than read from share content.
 */
package app.share.report;

/**
 * 指定分享item 的上报
 */
public class FixedItemShareReporter extends ShareEventReporter{
    public FixedItemShareReporter(String itemId, String itemType) {
        super(null);
        this.itemId = itemId;
        this.itemType = itemType;
    }
}
