/*
 * Sends content to WhatsApp with an explicit ACTION_SEND intent and reports the outcome from
 * onActivityResult rather than on launch, unlike the other channels here. share reports
 * not-installed when the app cannot be launched, and an error if starting the intent throws. Text
 * only is sent when there is no image path or the share type is link.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrerel.lib.util.ImagePathUtils;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.AppUtils2;

public class WhatsAppShareChannel extends ShareChannel {

    private Activity activity;

    public WhatsAppShareChannel(int requestCode) {
        super(requestCode);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void share(ShareContent content, String trackTag) {
        super.share(content, trackTag);
        if (AppUtils2.isAppLaunchable("com.whatsapp", activity)) {
            Uri shareUri = buildShareUri(content.getUrl());
            Intent intent = new Intent(Intent.ACTION_SEND);
            // In the image case the text still goes in EXTRA_TEXT and the title in EXTRA_SUBJECT,
            // as in the text case.
            if (imagePath == null || content.getShareType().equals("link")) {
                intent.setType("text/plain");
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, ImagePathUtils.getShareUri(imagePath, activity));
                intent.setType("image/*");
            }
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, content.getDescr() + " " + shareUri.toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                if (listener != null) listener.onError(requestCode);
            }
        } else if (listener != null) {
            listener.onNotInstalled(requestCode);
        }
    }

    @Override
    public boolean isInstalled() {
        return AppUtils2.isAppLaunchable("com.whatsapp", activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null) return;
        // RESULT_OK maps to success with the tag stored by share, RESULT_CANCELED maps to cancel,
        // and any other code maps to error.
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess(requestCode, trackTag);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(requestCode);
        } else {
            listener.onError(requestCode);
        }
    }

    @Override
    public String getSrModel() {
        return "byWH";
    }

    @Override
    public void release() {
        activity = null;
    }
}
