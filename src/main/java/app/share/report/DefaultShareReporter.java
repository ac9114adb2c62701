package app.share.report;

import com.obrerel.ui.share.control.ShareContent;

import app.listener.ShareTracker;

/**
 * No behaviour of its own; makes the shared reporting usable as a ShareTracker.
 */
public class DefaultShareReporter extends ShareEventReporter implements ShareTracker {

    public DefaultShareReporter(ShareContent shareContent) {
        super(shareContent);
    }
}
