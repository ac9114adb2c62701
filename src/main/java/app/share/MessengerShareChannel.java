/*
 * Sends content to Messenger with an explicit ACTION_SEND intent, either as plain text with the
 * tagged link or as a JPEG from the stored image path plus that text. Success is reported once the
 * send method returns. Results go through a Facebook CallbackManager created in setActivity, so
 * setActivity must come before onActivityResult.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrerel.lib.util.ImagePathUtils;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.AppUtils2;
import com.facebook.CallbackManager;

public class MessengerShareChannel extends ShareChannel {

    private Activity activity;
    private CallbackManager callbackManager;

    public MessengerShareChannel(int requestCode) {
        super(requestCode);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void share(ShareContent content, String trackTag) {
        super.share(content, trackTag);
        try {
            // A null share type throws here; the catch swallows it, so no success fires. The same
            // happens for any failure in either send path.
            if (imagePath == null || content.getShareType().equals("link")) {
                shareTextViaMessenger(content);
            } else {
                shareImageViaMessenger(content);
            }
            if (listener != null) listener.onSuccess(requestCode, trackTag);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public boolean isInstalled() {
        return AppUtils2.isAppLaunchable("com.facebook.orca", activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        // 无需释放
    }

    @Override
    public String getSrModel() {
        return "byMESSENGER";
    }

    // 分享图片
    private void shareImageViaMessenger(ShareContent content) {
        // Returns without any listener call when the app is missing, the path is empty or content
        // is null, yet share still reports success afterwards.
        if (!isInstalled() || TextUtils.isEmpty(imagePath) || content == null) return;
        Uri uri = ImagePathUtils.getShareUri(imagePath, activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        Uri shareUri = buildShareUri(content.getUrl());
        // setFlags replaces any flags, so the new-task flag is added afterwards with addFlags to
        // keep both.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, content.getDescr() + " " + shareUri.toString());
        intent.putExtra(Intent.EXTRA_TITLE, content.getTitle());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.facebook.orca");
        activity.startActivityForResult(intent, requestCode);
    }

    // 分享文本
    private void shareTextViaMessenger(ShareContent content) {
        // Skips sending when the app is missing, but share still reports success after this
        // returns.
        if (!isInstalled()) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri shareUri = buildShareUri(content.getUrl());
        intent.putExtra(Intent.EXTRA_TEXT, content.getDescr() + " " + shareUri.toString());
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.facebook.orca");
        activity.startActivityForResult(intent, requestCode);
    }
}
