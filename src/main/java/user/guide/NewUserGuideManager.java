/*
 * Counts plays for a user whose play counter was non-negative and who was offline when the state
 * was loaded. Once 600 plays are counted while the guide flag is on, it shows a one-time dialog
 * asking to turn on network data. loadState must run first to read the flag and counter from
 * preferences. Running the prompt path sets the counter to -10 and persists it, which stops all
 * later counting.
 */
package user.guide;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;
import app.manager.ActivityStack;
import prefs.PreferenceUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.util.AppUtils3;
import com.galviza.obrerel.lite.R;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 新用户弹窗设置开启网络
 */
public class NewUserGuideManager {
    private boolean guideEnabled;
    private int playCount;
    private boolean eligible;

    private NewUserGuideManager() {
    }

    public static NewUserGuideManager getInstance() {
        return InstanceHolder.instance;
    }

    private Activity findTopFragmentActivity() {
        List<SoftReference<Activity>> softs = ActivityStack.getInstance().getActivities();
        Activity topAct = null;
        // Walks from the newest entry to the oldest and stops at the first live FragmentActivity.
        // If none matches, the entry at index 0 is returned whatever its type, and an empty stack
        // yields null.
        for (int i = softs.size() - 1; i >= 0; --i) {
            topAct = softs.get(i).get();
            if (topAct instanceof FragmentActivity && !ImageLoader.isContextDestroyed(topAct)) {
                break;
            }
        }
        return topAct;
    }

    private void promptNetworkSettings() {
        // The preference is re-read only when the in-memory flag is true, so a flag already false
        // in memory stays false.
        if (guideEnabled) {
            guideEnabled = PreferenceUtils.getBoolean("new_guide_user_play", false);
        }
        if (!guideEnabled) {
            return;
        }
        //一次性功能
        playCount = -10;
        // -10 is persisted before the network check, so the feature is used up even when the
        // device is online and no dialog appears.
        PreferenceUtils.putInt("new_guide_user_play_time", -10);
        if (AppUtils3.isNetworkConnected()) {
            return;
        }

        Activity activity = findTopFragmentActivity();
        // No dialog is shown while the app is in the background or no activity is available.
        if (activity == null || !MusicApplication.getInstance().isInForeground()){
            return;
        }
        DialogHelper.showNetworkDialog(activity,
                activity.getString(R.string.set_network_title),
                activity.getString(R.string.set_network_content),
                activity.getString(R.string.turn_on_data), null);
    }

    public void loadState() {
        guideEnabled = PreferenceUtils.getBoolean("new_guide_user_play", false);
        playCount = PreferenceUtils.getInt("new_guide_user_play_time", 0);
        // Nothing shown here ever resets eligible to false once it is true.
        if (playCount >= 0 && !AppUtils3.isNetworkConnected()) {
            eligible = true;
        }
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public void setGuideEnabled(boolean guideEnabled) {
        this.guideEnabled = guideEnabled;
    }


    public void countPlay() {
        // Counting stops at 600. For example, a count of 599 becomes 600 and the prompt runs on
        // that same call.
        if (guideEnabled && eligible && (playCount >= 0 && playCount < 600)) {
            playCount = playCount + 1;
        }
        // After the prompt path has run, playCount is -10, so this check fails and the prompt does
        // not repeat.
        if (playCount >= 600) {
            promptNetworkSettings();
        }
    }

    private static class InstanceHolder {
        private static final NewUserGuideManager instance = new NewUserGuideManager();
    }
}
