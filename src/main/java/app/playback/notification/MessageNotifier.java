/*
 * Posts the fixed new-message key as an event on its own LiveEventBus channel, skipping it while
 * MusicApplication has no instance.
 */
package app.playback.notification;

import com.obrerel.common.base.MusicApplication;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class MessageNotifier {

    public static void postMessageEvent() {
        if (MusicApplication.getInstance() == null) {
            return;
        }
        LiveEventBus.get("notification_broadcast_action_to_message_new").post("notification_broadcast_action_to_message_new");
    }

}
