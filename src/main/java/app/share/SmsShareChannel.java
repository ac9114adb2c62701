/*
 * Shares content by SMS or through a chooser. With an image path, it opens a chooser for an
 * ACTION_SEND intent that carries the image when a content URI can be made. Without one, it opens
 * the SMS composer with the text prefilled. Success is reported right after the activity starts,
 * and onActivityResult does nothing.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrerel.lib.util.ImagePathUtils;
import com.obrerel.ui.share.control.ShareContent;

public class SmsShareChannel extends ShareChannel {

    private Activity activity;

    public SmsShareChannel(int requestCode) {
        super(requestCode);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void share(ShareContent content, String trackTag) {
        super.share(content, trackTag);
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                shareByChooser(content);
            } else {
                shareBySms(content);
            }
            if (listener != null) listener.onSuccess(requestCode, trackTag);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 短信分享无回调
    }

    @Override
    public void release() {
        // 无需释放
    }

    @Override
    public String getSrModel() {
        return "byTEXT";
    }

    // 文本短信分享
    private void shareBySms(ShareContent content) {
        if (content == null) return;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri shareUri = buildShareUri(content.getUrl());
        String share_Content = content.getDescr() + " " + shareUri.toString();
        // The smsto scheme targets messaging apps, and sms_body carries the description and tagged
        // link as prefilled text.
        intent.setData(Uri.parse("smsto:" + ""));
        intent.putExtra("sms_body", share_Content);
        activity.startActivity(intent);
    }

    // 图片+文本 chooser 分享
    private void shareByChooser(ShareContent content) {
        if (content == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = ImagePathUtils.getShareUri(imagePath, activity);
        // If the path cannot be turned into a content URI, the intent falls back to plain text, so
        // the chooser still offers text targets.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        Uri shareUri = buildShareUri(content.getUrl());
        intent.putExtra(Intent.EXTRA_TEXT, content.getDescr() + " " + shareUri.toString());
        if (uri != null) intent.putExtra("sms_body", content.getDescr() + " " + shareUri.toString());
        // The chooser title uses the raw URL without the srModel tags, while the extras carry the
        // tagged one.
        activity.startActivity(Intent.createChooser(intent, content.getDescr() + " " + content.getUrl()));
    }
}
