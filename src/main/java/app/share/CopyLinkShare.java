/*
 * Copies a share link to the system clipboard and reports success to the listener right away.
 * setActivity must be called before share, because the clipboard service is taken from that
 * activity.
 */
package app.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CopyLinkShare extends ShareChannel {

    private Activity activity;

    public CopyLinkShare(int requestCode) {
        super(requestCode);
    }

    @Override
    public void share(com.obrerel.ui.share.control.ShareContent shareContent, String trackTag) {
        super.share(shareContent, trackTag);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Uri uri = buildShareUri(shareContent.getUrl());
        // The clip's label is the content title, and its text is the link built by buildShareUri
        // from the content URL.
        ClipData clip = ClipData.newPlainText(shareContent.getTitle(), uri.toString());
        clipboard.setPrimaryClip(clip);
        if (listener != null) {
            listener.onSuccess(requestCode, trackTag);
        }
    }

    @Override
    public void release() {
        activity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    public String getSrModel() {
        return "COPYLINK";
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
