package app.screenshot;

/** Events of ScreenshotObserver. */
public final class ScreenshotEvents {

    private ScreenshotEvents() {
    }

    /** Told of a new screenshot by its file path: onBegin first, then onFinish. */
    public interface Listener {
        void onBegin(String path);

        void onFinish(String path);
    }
}
