/*
 * Callback for changes to work status, reported by tag.
 */
package app.work.callback;

import androidx.work.WorkInfo;

/**
 * description：任务状态回调
 */
public interface WorkStatusListener {
    void onWorkResult(String tag, WorkInfo workStatus);

    void onWorkRemoved(String tag);
}
