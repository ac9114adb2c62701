/*
 * Reacts to scrolling on a detail video page. Every scroll change asks the adapter to re-check
 * visibility. Reaching the exact bottom posts a task that shows the loading view and asks the
 * activity to load more comments. lastTriggerTime throttles these loads to one per 1.5 seconds.
 */
package video.detail.scroll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.obrerel.ui.video.activity.DetailVideoActivity;
import com.obrerel.ui.video.adapter.DetailVideoAdapter;

public class DetailVideoScrollListener implements NestedScrollView.OnScrollChangeListener {
    private NestedScrollView scrollView;
    private DetailVideoAdapter adapter;
    private long lastTriggerTime;
    private Activity activity;

    public DetailVideoScrollListener(Activity activity, NestedScrollView scrollView, DetailVideoAdapter adapter) {
        this.scrollView = scrollView;
        this.adapter = adapter;
        this.activity = activity;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        adapter.checkVisibility(0);

        // Scrolled to the bottom: load more, at most once every 1.5 seconds
        if ((scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))) {
            // Posting defers the work until after this scroll callback. The end and finishing
            // checks therefore run when the task executes, not when it was posted.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getViewPageCache().isReachedEnd()) {
                        return;
                    }
                    if (null == activity || activity.isFinishing()) return;

                    // lastTriggerTime starts at 0, so the first bottom event always passes.
                    if (System.currentTimeMillis() - lastTriggerTime > 1500) {
                        lastTriggerTime = System.currentTimeMillis();
                        if (adapter.getLoadingView() != null) {
                            adapter.getLoadingView().setVisibility(View.VISIBLE);
                        }
                        // Only a DetailVideoActivity loads comments; any other activity still gets
                        // the loading view shown.
                        if(activity instanceof DetailVideoActivity) ((DetailVideoActivity) activity).loadComments();
                    }
                }
            });

        }


    }
}
