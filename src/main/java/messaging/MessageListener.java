package messaging;

import com.obrerel.storage.db.Message;

/**
 * Registered with MessageManager.addPopup; told of each message that arrives flagged to pop up.
 */
public interface MessageListener {
    default void onPopMessage(Message message) {
    }
}
