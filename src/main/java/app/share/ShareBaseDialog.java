/*
 * Base dialog that closes itself when its host BaseActivity is destroyed. It does this with a
 * lifecycle observer that show() registers and dismiss() removes. It also builds an encoded
 * tracking string from the page and tag that subclasses set.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.TrackPoint;
import com.google.gson.Gson;

public class ShareBaseDialog extends Dialog {

    protected String trackTag;
    protected String trackPage;
    protected Context context;
    private LifecycleEventObserver lifecycleObserver;

    public ShareBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        registerLifecycleObserver();
    }

    /**
     * Only ON_DESTROY acts, and only while the dialog is showing.
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * A null context or one that is not a BaseActivity gets no observer, so such a dialog is not
     * dismissed on destroy.
     */
    private void registerLifecycleObserver() {
        if (context == null) {
            return;
        }

        if (!(context instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) context;
        lifecycleObserver = this::onLifecycleEvent;
        baseActivity.getLifecycle().addObserver(lifecycleObserver);
    }

    private void unregisterLifecycleObserver() {
        if (null != context && lifecycleObserver != null) {
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                baseActivity.getLifecycle().removeObserver(lifecycleObserver);
            }
        }
    }

    /**
     * Serializes a TrackPoint of trackPage and trackTag to JSON with Gson and returns it encoded
     * by ContentCodec.encode.
     */
    public String getEncryptedTrackPoint() {
        TrackPoint trackPoint = new TrackPoint(trackPage, trackTag);
        Gson gson = new Gson();
        String listJson = gson.toJson(trackPoint);
        String trackPointDES3 = ContentCodec.encode(listJson);
        new StringBuilder().append("TrackerPoint json").append(listJson).append(" trackPointDES3 ").append(trackPointDES3);
        return trackPointDES3;
    }

    /**
     * True only for a non-null activity that is neither destroyed nor finishing.
     */
    public boolean isActivityAlive(BaseActivity activity) {
        if (activity != null) {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // show() registers the observer again, so a dialog shown again after dismiss is still
        // closed on activity destroy.
        unregisterLifecycleObserver();
    }

    @Override
    public void show() {
        // Removing the observer before adding it again keeps one registration across repeated show
        // calls.
        unregisterLifecycleObserver();
        registerLifecycleObserver();
        super.show();
    }
}
