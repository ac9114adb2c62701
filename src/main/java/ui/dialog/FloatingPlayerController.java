package ui.dialog;

/**
 * Visibility of the floating player control. Views that take its place on screen (the download
 * hint) hide it. This version shows no floating player, so only the requested state is kept.
 */
public final class FloatingPlayerController {
    private static boolean visible;

    private FloatingPlayerController() {
    }

    public static void setVisible(boolean visible) {
        FloatingPlayerController.visible = visible;
    }
}
