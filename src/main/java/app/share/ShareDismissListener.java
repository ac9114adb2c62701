package app.share;

/**
 * Shows a loading state while a share is prepared, then dismisses the share panel.
 */
public interface ShareDismissListener {

  void showLoading();

  void dismiss();
}
