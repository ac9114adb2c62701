package app.share;

/**
 * Told when the share card is tapped; the share sheet then toggles its bottom panel.
 */
public interface ShareViewListener {
    void onAction();
}
