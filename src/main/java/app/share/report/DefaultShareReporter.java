package app.share.report;

import com.obrerel.ui.share.control.ShareContent;

/**
 * No behaviour of its own; the shared reporting as a ResultListener for the share dialog.
 */
public class DefaultShareReporter extends ShareEventReporter {

    public DefaultShareReporter(ShareContent shareContent) {
        super(shareContent);
    }
}
