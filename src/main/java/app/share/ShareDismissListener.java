package app.share;

/**
 * Any implementer supplies both close hooks; nothing here fixes which one callers invoke first.
 */
public interface ShareDismissListener {

  /** 关闭Dialog */
  void onRequestClose();

  void dismiss();
}
