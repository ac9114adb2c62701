package app.share;

/**
 * Told when a share panel has been dismissed.
 */
public interface ShareDismissListener2 {
    void onDismiss();
}
