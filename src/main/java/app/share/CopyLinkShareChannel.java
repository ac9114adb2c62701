/*
 * Shares the content's description and tagged link as plain text through the system chooser. The
 * activity must be set with setActivity before share runs, and release clears it.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrerel.ui.share.control.ShareContent;
import com.galviza.obrerel.lite.R;

public class CopyLinkShareChannel extends ShareChannel {
    Activity activity;
    public CopyLinkShareChannel(int requestCode) {
        super(requestCode);
    }

    public void setActivity(final Activity activity) {
        this.activity=activity;
    }
    @Override
    public void share(ShareContent content,String trackTag) {
        super.share(content,trackTag);
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri shareUri = buildShareUri(content.getUrl());
        share.putExtra(Intent.EXTRA_TEXT, content.getDescr()+" "+shareUri.toString());
        share.setType("text/plain");
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
        // Success is reported as soon as the chooser starts, not when the user picks a target.
        // onActivityResult is empty, so no later result is delivered.
        if(listener!=null){
            listener.onSuccess(requestCode,trackTag);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    @Override
    public void release() {
        activity=null;
    }

    @Override
    public String getSrModel() {
        return "COPYLINK";
    }
}
