/*
 * Reports share-dialog analytics as a ResultListener. The constructor takes the item id and type
 * from the share content when its share object is an Item. onReady then sends an impression event
 * and onResult a button-click event, both through EvlTracker.sendEvent. Subclasses reuse
 * reportEvent for further click-triggered events and may set itemId and itemType themselves.
 */
package app.share.report;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.model.Item;
import com.obrerel.ui.share.control.ShareContent;

import app.evl.tracking.EvlTracker;
import app.listener.ResultListener;

/**
 * 分享事件上报
 */
public abstract class ShareEventReporter implements ResultListener {
    /**
     * Stays null when the share content is null or its object is not an Item, and is then passed
     * as null into event data.
     */
    protected String itemId;
    protected String itemType;

    public ShareEventReporter(ShareContent shareContent) {
        extractItem(shareContent);
    }

    private void extractItem(ShareContent shareContent) {
        // A null share content skips extraction. Subclasses such as FixedItemShareReporter pass
        // null and set the fields after calling super.
        if (shareContent != null) {
            final Object shareObj = shareContent.getShareObj();
            if (shareObj instanceof Item) {
                Item item = (Item) shareObj;
                this.itemId = item.getItemID();
                this.itemType = item.getBeanType();
            }
        }
    }


    /* BEGIN: 共用的埋点返回结果*/
    @Override
    public void onReady() {
        // The event is built by hand here because reportEvent always sets the trigger to CLICK,
        // while this one needs IMPRESS.
        EvtData data = new EvtData();
        data.setItemID(itemId);
        data.setItemType(itemType);
        data.setNetworkState();
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID("POP_SHARE_IMPRESS");
        evlEvent.setEvtCat("ITEM");
        evlEvent.setEvtTrigger("IMPRESS");
        evlEvent.setEvtData(data);
        new StringBuilder().append("showShareDialog evlEvent ").append(evlEvent.toString());
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    @Override
    public void onResult(String shareTemplate, String shareBtn) {
        new StringBuilder().append("clickShareBtn shareTemplate ").append(shareTemplate).append("  shareBtn ").append(shareBtn);
        EvtData data = new EvtData();
        data.setShareTemplate(shareTemplate);
        data.setShareButton(shareBtn);
        data.setItemID(itemId);
        data.setItemType(itemType);
        data.setNetworkState();
        reportEvent(data, "POP_SHARE_BUTTON_CLICK", "ITEM");
    }

    /**
     * The trigger is fixed to CLICK, and the caller supplies the id, the category and fully
     * prepared data.
     */
    protected void reportEvent(EvtData data, String evtID, String evtCat) {
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID(evtID);
        evlEvent.setEvtCat(evtCat);
        evlEvent.setEvtTrigger("CLICK");
        evlEvent.setEvtData(data);
        new StringBuilder().append("report evlEvent ").append(evlEvent.toString());
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

}
