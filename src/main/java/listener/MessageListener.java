package listener;

/**
 * The pop-up message listener under the name the message screens import.
 */
public interface MessageListener extends messaging.MessageListener {
}
