/*
 * Adds template-specific reporting to the shared share reporter. Template clicks and screenshots
 * become click-triggered events carrying the item fields, and it can close the dialog it was
 * given.
 */
package app.share.report;

import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.ui.share.control.ShareContent;

import app.share.ShareBottomDialog;

public class TemplateShareReporter extends ShareEventReporter {

    private final ShareBottomDialog shareView;

    public TemplateShareReporter(ShareContent shareContent, ShareBottomDialog shareView) {
        super(shareContent);
        this.shareView = shareView;
    }

    /**
     * Records the chosen template name with the item fields under the ITEM category.
     */
    public void reportTemplateClick(String templateName) {
        new StringBuilder().append("clickShareTemplatesBtn ").append(templateName);
        EvtData data = new EvtData();
        data.setShareTemplate(templateName);
        data.setItemID(itemId);
        data.setItemType(itemType);
        data.setNetworkState();
        reportEvent(data, "POP_SHARE_TEMPLATE_CLICK", "ITEM");
    }

    public void dismissShareView(String platformBtn){
        // Closes the dialog only when one was given and it is still showing.
        if (shareView != null && shareView.isShowing()) {
            shareView.dismiss();
        }
    }

    public void reportScreenshot(){
        // The shot source is SHARE_PAGE when the dialog reports a random template, and
        // SHARE_TEMPLATE otherwise, including when no dialog was given.
        boolean isRandomTemplate = shareView != null && shareView.isRandomTemplate();
        final String shotSource = isRandomTemplate ? "SHARE_PAGE" : "SHARE_TEMPLATE";

        EvtData data = new EvtData();
        data.setShotSource(shotSource);
        data.setItemID(itemId);
        data.setItemType(itemType);
        data.setNetworkState();
        // Unlike the other share events, this one uses the ACT category.
        reportEvent(data, "SHARE_SCREENSHOT", "ACT");
    }

}
