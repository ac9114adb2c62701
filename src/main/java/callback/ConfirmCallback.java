package callback;

/**
 * Told once a pending check (such as a permission refresh) has confirmed.
 */
public interface ConfirmCallback {
    void onConfirm();
}
