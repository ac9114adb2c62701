package app.core;

/**
 * A one-shot callback carrying one value, handed to dialogs, adapters and helpers.
 */
public interface ActionCallback {
    void onAction(Object data);
}
