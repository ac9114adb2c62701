/*
 * Keeps a registry of share channels keyed by integer request code and routes activity results to
 * them. Channels are added only by initHandlers, which builds each one against the given Activity;
 * until it runs, every lookup returns null and the other methods do nothing. setShareCallback
 * installs one listener on every registered channel, and release tears them all down.
 * onActivityResult first handles Facebook SDK request codes when AppFlags.daemonsStopped is set.
 * It then falls back to looking up the channel by the request code itself.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;

import app.core.AppFlags;

import prefs.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareCallbackManager {
    /**
     * Request code to channel; a later put under the same code replaces the earlier channel.
     */
    private Map<Integer, ShareChannel> handlers = new HashMap<Integer, ShareChannel>();

    /**
     * Returns null for any code with no registered channel.
     */
    public ShareChannel getHandler(int handlerId) {
        return handlers.get(handlerId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook SDK results arrive under the SDK's own request codes rather than a channel key,
        // so the code saved in preferences decides the receiver. For example, an SDK code with the
        // saved value 300 goes to the channel under 300 and returns. With no saved value the
        // default -1 matches neither this branch nor the next.
        if (AppFlags.daemonsStopped && FacebookSdk.isFacebookRequestCode(requestCode) && getHandler(300) != null && PreferenceUtils.getInt("current_share_request_code", -1) == 300) {
            getHandler(300).onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (AppFlags.daemonsStopped && FacebookSdk.isFacebookRequestCode(requestCode) && getHandler(308) != null && PreferenceUtils.getInt("current_share_request_code", -1) == 308) {
            getHandler(308).onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Otherwise the request code is the map key itself; codes with no channel are ignored.
        ShareChannel handler = getHandler(requestCode);
        if (handler == null) {
            return;
        }
        handler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each channel is built in its own try block, so an exception from one skips only that channel
     * and the rest are still registered.
     */
    public void initHandlers(Activity activity) {
        try {
            FacebookShare facebookHandler = new FacebookShare(300);
            facebookHandler.setActivity(activity);
            handlers.put(300, facebookHandler);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            SmsShareChannel smsHandler = new SmsShareChannel(313);
            smsHandler.setActivity(activity);
            handlers.put(313, smsHandler);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            MessengerShareChannel messengerShareChannel = new MessengerShareChannel(312);
            messengerShareChannel.setActivity(activity);
            handlers.put(312, messengerShareChannel);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            InstagramShareChannel instagramShareChannel = new InstagramShareChannel(310);
            instagramShareChannel.setActivity(activity);
            handlers.put(310, instagramShareChannel);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            FacebookStoryShare facebookStoryShare = new FacebookStoryShare(308);
            // This channel is set up through init instead of setActivity.
            facebookStoryShare.init(activity);
            handlers.put(308, facebookStoryShare);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            WhatsAppShareChannel whatsAppShare = new WhatsAppShareChannel(302);
            whatsAppShare.setActivity(activity);
            handlers.put(302, whatsAppShare);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            // Both copy-link channels share one try block and are put only after both are set up,
            // so a failure in either leaves neither 304 nor 305 registered.
            CopyLinkShare copyLinkShare = new CopyLinkShare(304);
            copyLinkShare.setActivity(activity);
            CopyLinkShareChannel copyLinkShareChannel = new CopyLinkShareChannel(305);
            copyLinkShareChannel.setActivity(activity);
            handlers.put(304, copyLinkShare);
            handlers.put(305, copyLinkShareChannel);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void release() {
        Iterator<ShareChannel> it = handlers.values().iterator();
        while (it.hasNext()) {
            ShareChannel shareChannel = it.next();
            shareChannel.release();
        }
    }

    public void setShareCallback(ShareResultListener callback) {
        // Only channels already in the map get the listener, so this must follow initHandlers.
        Iterator<ShareChannel> it = handlers.values().iterator();
        while (it.hasNext()) {
            ShareChannel shareChannel = it.next();
            shareChannel.setListener(callback);
        }
    }
}
